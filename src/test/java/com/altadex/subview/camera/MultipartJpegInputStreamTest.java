package com.altadex.subview.camera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;

import javax.imageio.ImageIO;

/** The MJPEG camera path (http:// camera URLs): the parts of the multipart stream. */
@RunWith(RobolectricTestRunner.class)
public class MultipartJpegInputStreamTest {

	/** Parts without Content-Length end at the next boundary, which is not part of the image. */
	@Test(expected = EOFException.class)
	public void partsWithoutLengthEndAtTheBoundary() throws Exception {
		BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpg);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < 2; i++) {
			body.write("--b\r\nContent-Type: image/jpeg\r\n\r\n".getBytes());
			jpg.writeTo(body);
			body.write("\r\n".getBytes());
		}
		body.write("--b--\r\n".getBytes());
		MultipartJpegInputStream stream = new MultipartJpegInputStream(new ByteArrayInputStream(body.toByteArray()),
				MultipartJpegInputStream.boundaryOf("multipart/x-mixed-replace; boundary=\"--b\""));
		assertEquals(8, stream.readMultipartJpegFrame().getWidth());
		assertEquals(6, stream.readMultipartJpegFrame().getHeight());
		stream.readMultipartJpegFrame();
	}
}
