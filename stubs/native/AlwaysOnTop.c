/*
 * libAlwaysOnTop: a small working replacement for the native library that GuiUtilities.Util.AlwaysOnTop
 * loads, written from its Java caller in this tree (not from the vendor's code). The caller uses it only
 * on runtimes without Window.setAlwaysOnTop, and only on Windows (isSupportedOs); there is no Windows
 * window to find by title here, so the call leaves every window as it is.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_GuiUtilities_Util_AlwaysOnTop_setAlwaysOnTopByTitle(JNIEnv *env, jclass cls,
        jstring title, jboolean onTop)
{
}
