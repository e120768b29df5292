package com.string.core;

import android.graphics.Point;

/**
 * The region of a camera frame that is used: its offset and size in pixels.
 */
public class CropSpec {
	/** How many pixels the renderer is given: Low, Medium or High. */
	public enum Quality {
		Low, Medium, High
	}

	private static Quality quality = Quality.Medium;

	public final Point offset;
	public final Point size;

	public CropSpec(CameraController controller, Point offset, Point size) {
		this.offset = offset;
		this.size = size;
	}

	public static Quality getQuality() {
		return quality;
	}
}
