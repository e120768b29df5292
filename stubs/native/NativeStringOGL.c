/* Stand-in for the native string renderer NativeStringOGL (not rebuilt): it checks and keeps what it is given. */
#include <jni.h>

static struct {
    jint frameW, frameH, viewW, viewH, offX, offY, cropW, cropH;
    jfloat fov;
    jboolean initGL, fill;
} size;
static jobject display, surface;

JNIEXPORT jboolean JNICALL Java_com_string_core_CameraController_Resize(JNIEnv *env, jclass cls,
        jint frameW, jint frameH, jfloat fov, jboolean initGL, jint viewW, jint viewH, jboolean fill,
        jint offX, jint offY, jint cropW, jint cropH)
{
    if (frameW <= 0 || frameH <= 0 || viewW <= 0 || viewH <= 0 || cropW <= 0 || cropH <= 0
            || offX < 0 || offY < 0 || offX + cropW > frameW || offY + cropH > frameH)
        return JNI_FALSE;
    size.frameW = frameW; size.frameH = frameH; size.fov = fov; size.initGL = initGL;
    size.viewW = viewW; size.viewH = viewH; size.fill = fill;
    size.offX = offX; size.offY = offY; size.cropW = cropW; size.cropH = cropH;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_string_core_EGLController_configSetEGLDisplaySurface(JNIEnv *env, jclass cls,
        jobject newDisplay, jobject newSurface)
{
    if (display) (*env)->DeleteGlobalRef(env, display);
    if (surface) (*env)->DeleteGlobalRef(env, surface);
    display = newDisplay ? (*env)->NewGlobalRef(env, newDisplay) : NULL;
    surface = newSurface ? (*env)->NewGlobalRef(env, newSurface) : NULL;
    return JNI_TRUE;
}
