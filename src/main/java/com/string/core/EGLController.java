package com.string.core;

import android.opengl.EGL14;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * StringOGL EGL Engine Controller.
 * Manages EGL display, surface, and context using Java.
 * Sets EGL environment for use of the C++ StringOGL engine.
 * Requires the GL ES version.
 */
public class EGLController {

	static {
		System.loadLibrary("NativeStringOGL");
	}
	
	private EGL10 egl = null;
	private EGLDisplay display;
	private EGLSurface surface;
	private EGLConfig config;
	private EGLContext context;
	private GL10 gl;

	/**
	 * Creates a controller with a new EGL display, config and context for the given GL ES version.
	 */
	public EGLController(int glesVersion)
	{
		egl = (EGL10)EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		config = chooseConfig(egl, display, glesVersion);
		if (config == null)
			throw new IllegalArgumentException("Cannot find an EGL config which matches the given parameters.");
		initialize(glesVersion, display, config, null, null);
	}

	/**
	 * Used to create a controller out of an existing EGL environment.
	 */
	public EGLController(int glesVersion, EGLDisplay display, EGLConfig config, EGLContext context, EGLSurface surface) {
		initialize(glesVersion, display, config, context, surface);
	}

	/**
	 * Finds an EGL config which matches the given attributes.
	 * @param egl the EGL instance.
	 * @param display the EGL display.
	 * @param glesVersion The version of GL ES required (must be 1.0 or avove).
	 * @return the best matching EGL config.
	 */
	private static EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, int glesVersion) {
		// Get configurations which support the required OpenGL ES version.
		int renderableType = (glesVersion >= 20) ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT;
		int[] attribs = {
				EGL10.EGL_RENDERABLE_TYPE, renderableType,
				EGL10.EGL_NONE };

		// Get the number of configs which match the required attributes.
		int[] configCount = new int[1];
		egl.eglChooseConfig(display, attribs, null, 0, configCount);

		EGLConfig[] configs = new EGLConfig[configCount[0]];
		egl.eglChooseConfig(display, attribs, configs, configCount[0], configCount);

		// Iterate through compatible configs and get the most compatible.
		EGLConfig bestConfig = null;
		float bestNonConformance = Float.MAX_VALUE;
		int[] curConfigProperty = new int[1];

		for (EGLConfig curConfig : configs) {
			// Skip non GL_ES2 renderables if OpenGL ES 2.0 is required.
			egl.eglGetConfigAttrib(display, curConfig, EGL10.EGL_RENDERABLE_TYPE, curConfigProperty);
			boolean hasGLES1 = (curConfigProperty[0] & EGL14.EGL_OPENGL_ES_BIT) != 0;
			boolean hasGLES2 = (curConfigProperty[0] & EGL14.EGL_OPENGL_ES2_BIT) != 0;
			if (glesVersion < 20) {
				if (hasGLES1 == false) continue;
			} else {
				if (hasGLES2 == false) continue;
			}
			
			// Determines how closely the config matches the magic number... It sums the difference between the magic number and the config values. Best config scores as 0.
			float nonConformance = 0.0f;

			// Attempt to get a 565 surface.
			egl.eglGetConfigAttrib(display, curConfig, EGL10.EGL_RED_SIZE, curConfigProperty);
			nonConformance += Math.abs(5 - curConfigProperty[0]);
			egl.eglGetConfigAttrib(display, curConfig, EGL10.EGL_GREEN_SIZE, curConfigProperty);
			nonConformance += Math.abs(6 - curConfigProperty[0]);
			egl.eglGetConfigAttrib(display, curConfig, EGL10.EGL_BLUE_SIZE, curConfigProperty);
			nonConformance += Math.abs(5 - curConfigProperty[0]);
			egl.eglGetConfigAttrib(display, curConfig, EGL10.EGL_ALPHA_SIZE, curConfigProperty);
			nonConformance += Math.abs(0 - curConfigProperty[0]);
			
			// Attempt to get a 16-bit depth buffer.
			egl.eglGetConfigAttrib(display, curConfig, EGL10.EGL_STENCIL_SIZE, curConfigProperty);
			nonConformance += Math.abs(0 - curConfigProperty[0]) * 0.1d;
			egl.eglGetConfigAttrib(display, curConfig, EGL10.EGL_DEPTH_SIZE, curConfigProperty);
			nonConformance += (curConfigProperty[0] == 0) ? 1000 : Math.abs(16 - curConfigProperty[0]);

			// Set this as the best available config if none have previously been chosen.
			if ((nonConformance < bestNonConformance) || (bestConfig == null)) {
				bestNonConformance = nonConformance;
				bestConfig = curConfig;
			}
		}

		return bestConfig;
	}

	/**
	 * Sets up this EGL controller.
	 * @param glesVersion the GL ES version.
	 * @param display the EGL display.
	 * @param config the EGL config.
	 * @param context the EGL context.
	 * @param surface the EGL surface.
	 */
	private void initialize(int glesVersion, EGLDisplay display, EGLConfig config, EGLContext context, EGLSurface surface) {
		// Retrieve display, or create default display use.
		if (egl == null) {
			egl = (EGL10)EGLContext.getEGL();
			if (display != null)
				this.display = display;
			else
				this.display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			egl.eglInitialize(this.display, version);
		}

		// Retrieve config.
		if (config != null)
			this.config = config;
		else {
			int[] attribs = { EGL10.EGL_RENDERABLE_TYPE, (glesVersion >= 20) ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT, EGL10.EGL_NONE };

			int[] configCount = new int[1];
			egl.eglChooseConfig(this.display, attribs, null, 0, configCount);

			if (configCount[0] <= 0)
				throw new RuntimeException("No usable EGL configs found, probably bad GL version.");

			EGLConfig[] configs = new EGLConfig[configCount[0]];
			egl.eglChooseConfig(this.display, attribs, configs, configCount[0], configCount);

			this.config = configs[0];
		}

		// Retrieve context, or create one from requested attributes.
		if (context != null)
			this.context = context;
		else {
			int[] attribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, glesVersion / 10, EGL10.EGL_NONE };

			this.context = egl.eglCreateContext(this.display, this.config, EGL10.EGL_NO_CONTEXT, attribs);
			if ((this.context == null) || (this.context == EGL10.EGL_NO_CONTEXT))
				throw new RuntimeException("Unable to create EGL context");
		}

		if (surface != null) {
			setSurface(null, surface);
		}
	}

	/**
	 * Propagates the EGL display and surface to the string OGL C++ environment for use of OpenGL ES commands.
	 * @param display the EGL display.
	 * @param surface the EGL surface.
	 * @return true if successful.
	 */
	public native static boolean configSetEGLDisplaySurface(Object display, Object surface);

	/**
	 * Assigns an EGL surface to this context.
	 * @param holder the surface holder (required if no surface is provided).
	 * @param surface the EGL surface or null; with neither, the current surface is released.
	 */
	public final void setSurface(SurfaceHolder holder, EGLSurface surface) {
		if ((holder == null) && (surface == null)) {
			if ((this.surface != null) && (this.surface != EGL10.EGL_NO_SURFACE)) {
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, this.surface);
				this.surface = EGL10.EGL_NO_SURFACE;
			}
		} else {
			// A surface being re-assigned is released first.
			if ((this.surface != null) && (this.surface != EGL10.EGL_NO_SURFACE) && (this.surface != surface))
				egl.eglDestroySurface(display, this.surface);
			if (surface != null) {
				this.surface = surface;
			} else {
				if (holder == null) {
					throw new IllegalArgumentException("Cannot create surface from null holder.");
				} else {
					this.surface = egl.eglCreateWindowSurface(display, config, holder, null);

					if ((this.surface == null) || (this.surface == EGL10.EGL_NO_SURFACE)) {
						throw new RuntimeException("Unable to create EGL surface");
					}
				}
			}

			if (!egl.eglMakeCurrent(display, this.surface, this.surface, context))
				throw new RuntimeException("Unable to make EGL current");
		}

		// Alert string OGL and get ourselves a GL object.
		if (!configSetEGLDisplaySurface(display, this.surface))
			throw new RuntimeException("Failed to set EGL context in StringOGL.");
		gl = (GL10)context.getGL();
	}

	/**
	 * Checks if the current surface is ready.
	 * @return true if the surface is initialized, false otherwise.
	 */
	public final boolean isSurfaceReady()
	{
		return (surface != null) && (surface != EGL10.EGL_NO_SURFACE);
	}

	/**
	 * Gets the GL instance.
	 * @return GL instance.
	 */
	public final GL10 getGL() {
		return gl;
	}

	/**
	 * Gets the config associated with the EGL context.
	 */
	public final EGLConfig getConfig() {
		return config;
	}

	/**
	 * Frees all used OpenGL and EGL resources.
	 */
	@Override
	public void finalize() {
		if (egl != null) {
			if (!configSetEGLDisplaySurface(null, null))
				throw new RuntimeException("Failed to de-initialize EGL in StringOGL.");

			if ((surface != null) && (surface != EGL10.EGL_NO_SURFACE)) {
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				surface = EGL10.EGL_NO_SURFACE;
			}

			if ((context != null) && (context != EGL10.EGL_NO_CONTEXT)) {
				egl.eglDestroyContext(display, context);
				context = EGL10.EGL_NO_CONTEXT;
			}

			if ((display != null) && (display != EGL10.EGL_NO_DISPLAY)) {
				egl.eglTerminate(display);
				display = EGL10.EGL_NO_DISPLAY;
			}

			egl = null;
			gl = null;
		}
	}
}
