package com.string.core;

import android.hardware.Camera;

/**
 * Receives the camera's preview frames and hands each buffer back to the camera for the next frame.
 */
public class PreviewFrameCallback implements Camera.PreviewCallback {
	protected final CameraController controller;

	public PreviewFrameCallback(CameraController controller) {
		this.controller = controller;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data != null)
			camera.addCallbackBuffer(data);
	}
}
