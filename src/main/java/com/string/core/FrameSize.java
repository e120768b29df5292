package com.string.core;

import android.hardware.Camera;

/**
 * A camera frame size with its crop and score; sorting puts the best score first.
 */
public class FrameSize implements Comparable<FrameSize> {
	public final Camera.Size size;
	public final CropSpec crop;
	public final float score;

	public FrameSize(CameraController controller, Camera.Size size, CropSpec crop, float score) {
		this.size = size;
		this.crop = crop;
		this.score = score;
	}

	@Override
	public int compareTo(FrameSize other) {
		return Float.compare(other.score, score);
	}
}
