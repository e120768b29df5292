package com.string.core;

/**
 * Told when the renderer has been resized to the camera's frames.
 */
public interface CameraListener {
	void onResized();
}
