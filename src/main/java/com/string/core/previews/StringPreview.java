package com.string.core.previews;

import com.string.core.CameraController;
import com.string.core.PreviewFrameCallback;

/**
 * The preview callback of an open camera: each frame is handed on, which returns its buffer to the camera.
 */
public class StringPreview extends PreviewFrameCallback {

	public StringPreview(CameraController controller) {
		super(controller);
	}
}
