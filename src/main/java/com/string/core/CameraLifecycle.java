package com.string.core;

/**
 * Lifecycle of a camera that follows its view and its screen.
 */
public interface CameraLifecycle {
	void onSizeChanged(int width, int height);

	void onResize(int width, int height);

	void pause();

	void resume();

	void close();
}
