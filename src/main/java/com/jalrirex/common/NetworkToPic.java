package com.jalrirex.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class NetworkToPic {

	/** The picture as JPEG bytes for an upload; null when there is no picture. */
	public static byte[] getBytes(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
