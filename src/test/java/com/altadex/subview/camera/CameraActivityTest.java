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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private final MjpegCamera camera;

	public CameraActivityTest() throws Exception {
		camera = new MjpegCamera(0);
	}

	@After
	public void stop() throws Exception {
		CameraActivity.stopThread();
		camera.close();
		AppDriver.server.stop();
	}

	@Test
	public void showsFramesFromTheCamera() throws Exception {
		AppDriver.startServer().setValue("CAM1", "url", "http://127.0.0.1:" + camera.getPort() + "/");
		Activity a = AppDriver.control("Garden", "Camera");
		assertEquals(CameraActivity.class, a.getClass());
		ImageView view = a.findViewById(R.id.id_cameraview);
		AppDriver.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return view.getDrawable() instanceof BitmapDrawable;
		});
		assertEquals(MjpegCamera.WIDTH, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
