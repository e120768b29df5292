package com.string.core;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.Log;

import com.string.core.previews.StringPreview;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Controller for Android camera.
 * Connects Android camera to OpenGL ES string-based renderer.
 * Supports auto-focus.
 */
public class CameraController implements Camera.AutoFocusCallback, CameraLifecycle {
static { System.loadLibrary("NativeStringOGL"); }
	public static boolean fillFrame = true;

	private CameraListener listener = null;
	private Camera camera = null;
	private FrameSize previewSize = null;
	private List<FrameSize> previewSizes = null;
	private int viewWidth, viewHeight;
	private boolean started = false;
	private byte[][] previewBuffers = {null, null};
	private boolean autoFocusing = false;

	/**
	 * Pause counter of this camera. <br>
	 * 0 means the camera is open and active; a positive value is the number
	 * of pending pauses.
	 */
	private int openCount = 1;

	public CameraController(CameraListener listener, int width, int height) {
		this.listener = listener;
		viewWidth = width;
		viewHeight = height;

		// Open the camera immediately.
		if (openCount <= 0)
		{
			openCamera();
		}
	}

	/*
	 * 
	 * Camera frame chooser.
	 * 
	 * Chooses the camera frame buffer size automatically: every supported
	 * size is scored by how close its cropped area is to the target area for
	 * the current quality level and by how much of the frame is cropped away.
	 */

	private native static boolean Resize(int frameWidth, int frameHeight, float fov, boolean initGL, int initW, int initH, boolean fitH, int offsetX, int offsetY, int croppedX, int croppedY);

	private List<FrameSize> chooseSizes(List<Camera.Size> sizes, float idealAspect, boolean fill, boolean rect) {
		// Calculate ideal area, scaled to the level of quality of StringOGL at
		// which we are targeting.
		int idealArea;
		switch (CropSpec.getQuality())
		{
		case Low:
			idealArea = 80000 /* pixels */;
			break;
		default:
			idealArea = 140000 /* pixels */;
			break;
		case High:
			idealArea = 200000 /* pixels */;
			break;
		}

		// Score all supported sizes.
		List<FrameSize> results = new Vector<FrameSize>();
		for (int i = 0; i < sizes.size(); ++i)
		{
			Camera.Size cameraSize = sizes.get(i);
			float nativeAspect = (float)cameraSize.width / (float)cameraSize.height;
			float idealSizeAspect = nativeAspect;

			// Calculate the area with ideal aspect which we will crop to.
			PointF idealSize = new PointF(cameraSize.width, cameraSize.height);
			if (fill)
			{
				// Fit vertically (width).
				if (idealAspect > nativeAspect)
				{
					idealSize = new PointF(cameraSize.width, cameraSize.width / idealAspect);
				}
				else
				// Fit horizontally (height).
				{
					idealSize = new PointF(cameraSize.height * idealAspect, cameraSize.height);
				}
				idealSizeAspect = idealAspect;
			}

			// The region within the cropped area that we actually aim to ever
			// utilize fully. Edges should be skimmed at best.
			// Its currently set to 80%.
			PointF idealCrop = new PointF(idealSize.x * 0.80f, idealSize.y * 0.80f);

			// Width of the crop region: the ideal area at the ideal aspect,
			// clamped between the inner region and the full ideal size.
			float cropArea = (float)Math.sqrt(idealArea * idealSizeAspect);
			cropArea = Math.max(idealCrop.x, Math.min(idealSize.x, cropArea));

			// Final desired size.
			PointF crop = new PointF(cropArea, cropArea / idealSizeAspect);

			// Align crop region to even numbers always.
			int align = rect ? 2 : 1;

			// Get the cropped area that preserves the specified aspect ratio.
			PointF offset = new PointF(((float)cameraSize.width - crop.x) * 0.5f, ((float)cameraSize.height - crop.y) * 0.5f);

			// Create new crop specification.
			Point cropOffset = new Point((int)(offset.x / (float)align + 0.5f) * align, (int)(offset.y / (float)align + 0.5f) * align);
			CropSpec cropSpec = new CropSpec(this, cropOffset, new Point(cameraSize.width - cropOffset.x * 2, cameraSize.height - cropOffset.y * 2));

			assert cropSpec.offset.x >= 0 && cropSpec.offset.y >= 0;

			// Calculate score.
			float score = -(Math.abs(idealArea - cropSpec.size.x * cropSpec.size.y) + Math.abs(cameraSize.width * cameraSize.height - cropSpec.size.x * cropSpec.size.y) * 0.5f);

			// Enter result [Camera.Size, CropSpec, Score]
			FrameSize result = new FrameSize(this, cameraSize, cropSpec, score);
			results.add(result);

			// Ensure no decimals remain.
			assert !rect || (cropSpec.size.x & 1 | cropSpec.size.y & 1 | cropSpec.offset.x & 1 | cropSpec.offset.y & 1) == 0;

			// Log message.
			Log.i("StringOGL", "Frame setup: capture res " + cameraSize.width + "x" + cameraSize.height + ", cropped res " + cropSpec.size.x + "x" + cropSpec.size.y + ", aspect divergence " + String.format("%.2f", ((float)cropSpec.size.x / (float)cropSpec.size.y / idealSizeAspect - 1.0f) * 100.0f) + "%, score " + score);
		}

		// Sort results by score.
		Collections.sort(results);

		return results;
	}

	private void setOptimalPreviewSize(int width, int height) {
		if (camera == null)
			throw new RuntimeException("Can't set optimal preview size while camera is not open.");

		// Skip reconfiguration when the new size is the previous size with swapped dimensions.
		boolean sizeChanged = !((width == viewHeight) && (height == viewWidth));
		viewWidth = width;
		viewHeight = height;
		
		if (!sizeChanged) return;

		// Read size list and current camera parameters.
		Camera.Parameters params = camera.getParameters();
		if (params == null)
			throw new RuntimeException("Failed to retrieve camera parameters.");
		
		List<String> focusModes = params.getSupportedFocusModes();
		
		for (String focusMode: focusModes) {
		    if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
		        Log.i("CameraController.setOptimalPreviewSize", "Auto-focus supported.");
		        params.setFocusMode(focusMode);
		        break;
		    }
		}

		// Retrieve viewport aspect ratio and make it landscape (aspect >= 1).
		float aspect = (float)width / (float)height;
		if (aspect < 1)
			aspect = 1 / aspect;

		// Choose the sizes in priority order.
		previewSizes = chooseSizes(params.getSupportedPreviewSizes(), aspect, fillFrame, true);

		// Set up camera buffers.
		FrameSize defSize = previewSizes.get(0);
		int bpp = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
		int bufferSize = defSize.size.width * bpp * defSize.size.height / 8;
		camera.stopPreview();
		camera.setPreviewCallbackWithBuffer(null);
		previewBuffers[0] = new byte[bufferSize];
		previewBuffers[1] = new byte[bufferSize];
		camera.addCallbackBuffer(previewBuffers[0]);
		camera.addCallbackBuffer(previewBuffers[1]);
		
		// Find the highest resolution we can display.
		int size;
		for (size = 0; size < previewSizes.size(); ++size)
		{
			FrameSize fs = previewSizes.get(size);
			params.setPreviewSize(fs.size.width, fs.size.height);
			camera.setParameters(params);
			
			// Set frame listener.
			try { camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(this)); camera.startPreview(); } catch (Exception e) { Log.w("CameraController.setOptimalPreviewSize", "Failed to start preview, dropping to a lower format."); continue; }
			
			break;
		}
		if (size >= previewSizes.size())
			throw new RuntimeException("No valid camera resolutions found.");
		previewSize = previewSizes.get(size);
		
		// Try to get 30 FPS preview, where the camera offers it.
		List<Integer> rates = params.getSupportedPreviewFrameRates();
		if (rates != null && rates.contains(30)) {
			params.setPreviewFrameRate(30);
			camera.setParameters(params);
		}
	}

	private void applyResize() {
		// Retrieve frame size.
		int sizeW = previewSize.size.width, sizeH = previewSize.size.height;
		
		// Get camera FOV.
		float FOV = getFov();
		
		// Calculate crop pixel specification.
		int[] crop = { previewSize.crop.offset.x, previewSize.crop.offset.y, previewSize.crop.size.x, previewSize.crop.size.y };

		// Set string resolution.
		if (!Resize(sizeW, sizeH, FOV, false, viewWidth, viewHeight, fillFrame, crop[0], crop[1], crop[2], crop[3]))
			throw new RuntimeException("Failed to resize string.");
		else listener.onResized();
	}
	
	/**
	 * Returns the aspect ratio of the current camera.
	 * @return aspect ratio (w/h) of the camera.
	 */
	private float getAspect()
	{
		try // to get the aspect ratio of the camera
		{
			Camera.Parameters parameters = camera.getParameters();
			double vFOV = parameters.getVerticalViewAngle() * (Math.PI / 180.0d) * 0.5;
			double hFOV = parameters.getHorizontalViewAngle() * (Math.PI / 180.0d) * 0.5;

			return (float)(Math.tan(hFOV) / Math.tan(vFOV));
		}
		catch (Exception e) // assume a 4:3 aspect ratio (common)
		{
			Log.w("CameraController.getAspect", "Failed to get cameras aspect ratio, defaulting to 4:3.");
			return (4.0f / 3.0f); // 4:3 is common
		}
	}

	/**
	 * Returns the field-of-view angle used for rendering.
	 * @return field-of-view angle in degrees.
	 */
	private float getFov()
	{
		try // to get the field of view of the camera
		{
			double vFOV = camera.getParameters().getVerticalViewAngle();
			double hFOV = camera.getParameters().getHorizontalViewAngle();
			if (getAspect() < (float)((double)previewSize.size.width / (double)previewSize.size.height))
			{
				// The frame is cropped from the sensor's height: its vertical angle follows from the horizontal one.
				double hFOVRadians = hFOV * (Math.PI / 180.0d) * 0.5;
				double tanV = Math.tan(hFOVRadians) * previewSize.size.height / previewSize.size.width;
				vFOV = 2.0d * Math.atan(tanV) * (180.0d / Math.PI);
			}
			return (float)vFOV;
		}
		catch (Exception e)
		{
			Log.w("CameraController.getFov", "Failed to get cameras field-of-view, defaulting to 45.");
			return 45.0f;
		}
	}
	
	/**
	 * Closes the camera.
	 *
	 */
	private void releaseCamera()
	{
		if (camera != null)
		{
			if (autoFocusing)
				stopAutoFocus();
			camera.release();
			camera = null;
		}
	}
	/**
	 * Called when this view changes size.
	 * @param width the view width.
	 * @param height the view height.
	 */
	@Override
	public final void onSizeChanged(int width, int height) {
		if ((camera == null) || ((width == viewWidth) && (height == viewHeight))) return;

		// tweak camera parameters to match that of the resized view
		setOptimalPreviewSize(width, height);

		// resize string to match the new view
		applyResize();
	}

	/**
	 * Start a camera auto-focus.
	 * @return false if auto-focus could not be started.
	 */
	public final boolean startAutoFocus() {
		if (autoFocusing) return true;
		if (camera == null) return false;

		Camera.Parameters params = camera.getParameters();
		if (params == null) return false;
		if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) return false; // not suppored
		
		camera.autoFocus(this);
		
		autoFocusing = true;
		Log.i("CameraController.autoFocus", "Auto-focus started.");
		
		return true;
	}
	
	/**
	 * Fills/fits the string to the camera sensor.
	 * @param fill true means fill the entire view, false means fit the entire sensor.
	 * @return true if successful.
	 */
	public final boolean setFillFrame(boolean fill)
	{
		fillFrame = fill;
		
		// retrigger a resolution reset and force a string resize
		setOptimalPreviewSize(viewWidth, viewHeight);
		applyResize();
		
		return true;
	}

	/**
	 * Aborts a camera auto-focus (may call back).
	 *
	 */
	public final void stopAutoFocus() {
		if (autoFocusing) {
			if (camera != null)
				camera.cancelAutoFocus();
			autoFocusing = false;
			Log.i("CameraController.cancelAutoFocus", "Auto-focus cancelled.");
		}
	}

	/**
	 * Called when this view has been resized (via onSizeChanged).
	 * @param width the view width.
	 * @param height the view height.
	 */
	@Override
	public final void onResize(int width, int height) {
		onSizeChanged(width, height);
	}
	
	/**
	 * Opens the camera.
	 * If no camera is open, opens to the first available camera.
	 * Sets up the camera image format and strings accordingly.
	 *
	 */
	public final void openCamera()
	{
		if (camera == null)
		{
			try
			{
				camera = Camera.open();
			}
			catch (Exception e)
			{
				Log.w("CameraController.open", "Failed to open camera.");
				camera = null;
				return;
			}
			
			// Reset all camera parameters.
			setOptimalPreviewSize(viewWidth, viewHeight);
			applyResize();
		}
    	
		camera.setPreviewCallbackWithBuffer(new StringPreview(this));
		camera.startPreview();
	}
	
	/**
	 * Pauses the camera and stops updating frames.
	 *
	 */
	@Override
	public final void pause()
	{
		if (openCount == 0)
			releaseCamera();
		++openCount;
	}
	
	/**
	 * Resumes from a pause.
	 * However, if there were no pause() calls, camera is immediately opened.
	 *
	 */
	@Override
	public final void resume()
	{
		--openCount;
		if (openCount == 0)
		{
			openCamera();
		}
	}
	
	/**
	 * Closes the camera.
	 *
	 */
	@Override
	public final void close()
	{
		releaseCamera();
	}
	
	/**
	 * Finalizes the camera controller.
	 *
	 */
	@Override
	public void finalize()
	{
		listener = null;
		releaseCamera();
	}

	/**
	 * Called when the camera completes auto-focus.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Log.i("CameraController.onAutoFocus", "Auto-focus completed " + (success ? "" : "un-") + "succefully.");
		
		// auto-focus is complete
		autoFocusing = false;
	}
}
