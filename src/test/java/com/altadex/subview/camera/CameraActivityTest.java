/*
 * Runs a local MJPEG camera and points the server's CAM1 url at the camera's port. It then opens
 * the Garden room's camera control, expecting a CameraActivity whose image view ends up holding a
 * bitmap as wide as the camera's frames. The @After stops the activity's thread and closes the
 * camera.
 */
package com.altadex.subview.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import camera.MjpegCamera;

import com.altadex.AppDriver;
import com.app.foxapp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	@Rule
	public final ExternalResource server = AppDriver.homeServer();
	private MjpegCamera camera;

	@After
	public void stop() throws Exception {
		CameraActivity.stopThread();
		camera.close();
	}

	@Test
	public void showsFramesFromTheCamera() throws Exception {
		camera = new MjpegCamera(0);
		// The url has to name the camera's actual port, which is read back with getPort.
		AppDriver.server.setValue("CAM1", "url", "http://127.0.0.1:" + camera.getPort() + "/");
		Activity a = AppDriver.control("Garden", "Camera");
		assertEquals(CameraActivity.class, a.getClass());
		ImageView view = a.findViewById(R.id.id_cameraview);
		// the screen redraws the latest frame every 100 ms
		AppDriver.waitUntil(() -> {
			// Each check advances the main looper's clock by 100 ms, enough for one redraw, so the
			// wait does not depend on wall time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return view.getDrawable() instanceof BitmapDrawable;
		});
		assertEquals(MjpegCamera.WIDTH, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
