/*
 * libVoxarLib: a small working replacement for the native library that
 * com.syrobex.integration.voxar.VoxarProxy loads, written from its Java callers in this tree (not from the
 * vendor's code). The bridge starts and drives a third-party Windows 3D program, which this machine does
 * not have: it is never connected, and every call that needs the program throws VoxarProxyException,
 * which the callers (MelvaVo.VoxarProxyWorker) log and hand back as the task's failure.
 */
#include <jni.h>

static void notAvailable(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "com/syrobex/integration/voxar/VoxarProxyException");
    if (c != NULL)
        (*env)->ThrowNew(env, c, "The Voxar 3D application is not available on this system");
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarConstruct(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarStart(JNIEnv *env, jobject self,
        jstring appPath, jstring args)
{
    notAvailable(env);
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarConnect(JNIEnv *env, jobject self,
        jint firstChanceTimeout)
{
    notAvailable(env);
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarDisconnect(JNIEnv *env, jobject self)
{
    notAvailable(env);
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarAdvise(JNIEnv *env, jobject self,
        jobject importer, jobject events)
{
    notAvailable(env);
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarUnAdvise(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarLoadImages(JNIEnv *env, jobject self,
        jobjectArray images, jboolean allowDuplicates)
{
    notAvailable(env);
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarClearContent(JNIEnv *env, jobject self,
        jboolean broadcastOneEvent)
{
    notAvailable(env);
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarStop(JNIEnv *env, jobject self)
{
    notAvailable(env);
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarKill(JNIEnv *env, jobject self)
{
    notAvailable(env);
}

JNIEXPORT jboolean JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarIsConnected(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarDLLVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "none (Voxar 3D not available)");
}

JNIEXPORT void JNICALL Java_com_syrobex_integration_voxar_VoxarProxy_VoxarDestroy(JNIEnv *env, jobject self)
{
}
