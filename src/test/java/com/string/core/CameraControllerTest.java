/*
 * Walks a CameraController through creation, resume, a size change, pause, a second resume and
 * close on Robolectric's camera. Its private camera field is read by reflection to check which
 * Camera it holds at each step. A counting listener records each resize notification. No camera
 * exists before resume, and pause and close each release the camera held at that moment.
 */
package com.string.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CameraController on Robolectric's camera, with the native renderer's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
	private int resized;

	/**
	 * The controller does not expose its camera, so the private field named camera is read
	 * reflectively; renaming that field breaks this helper.
	 */
	private static Camera camera(CameraController controller) throws Exception {
		Field field = CameraController.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(controller);
	}

	@Test
	public void followsTheScreensLifecycle() throws Exception {
		CameraController controller = new CameraController(new CameraListener() {
			public void onResized() {
				resized++;
			}
		}, 800, 480);
		// Before resume there is no camera, and autofocus reports false.
		assertFalse(controller.startAutoFocus());
		assertNull(camera(controller));

		// resume opens a camera, starts the preview and calls onResized once. With an 800x480
		// view, the preview width is 320.
		controller.resume();
		Camera camera = camera(controller);
		assertNotNull(camera);
		assertEquals(1, resized);
		Camera.Size preview = camera.getParameters().getPreviewSize();
		assertEquals(320, preview.width);
		assertTrue(shadowOf(camera).isPreviewing());
		byte[] frame = new byte[16];
		shadowOf(camera).invokePreviewCallback(frame);
		// A frame delivered to the preview callback is added back as a callback buffer.
		assertTrue(shadowOf(camera).getAddedCallbackBuffers().contains(frame));

		// A size change notifies the listener again, and with a camera open autofocus now returns
		// true.
		controller.onSizeChanged(1024, 600);
		assertEquals(2, resized);
		assertTrue(controller.startAutoFocus());

		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		// Resuming after pause opens a new Camera rather than reusing the released one.
		Camera reopened = camera(controller);
		assertTrue(reopened != camera && !shadowOf(reopened).isReleased());
		// close releases the camera opened by the second resume.
		controller.close();
		assertTrue(shadowOf(reopened).isReleased());
	}
}
