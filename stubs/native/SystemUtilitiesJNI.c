/*
 * libSystemUtilitiesJNI: a small working replacement for the native library that
 * com.syrobex.systemutilities.lib.SystemUtilities loads, written from its Java callers in this tree (not
 * from the vendor's code). Disk space and cluster size come from statvfs, available memory from
 * /proc/meminfo and sysinfo, isAdmin from the effective user id. The Windows-only calls answer plainly:
 * the system drive is %SystemDrive% if set, else the root "/"; no foreground window thread is attached
 * (-1), so nothing is detached.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/statvfs.h>
#include <sys/sysinfo.h>
#include <unistd.h>

/* statvfs of the path, 0 if it fails. */
static int statPath(JNIEnv *env, jstring path, struct statvfs *info)
{
    const char *chars;
    int ok;
    if (path == NULL)
        return 0;
    chars = (*env)->GetStringUTFChars(env, path, NULL);
    if (chars == NULL)
        return 0;
    ok = statvfs(chars, info) == 0;
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return ok;
}

static jlong blockSize(const struct statvfs *info)
{
    return info->f_frsize != 0 ? (jlong) info->f_frsize : (jlong) info->f_bsize;
}

/* Bytes the user may still write on the path's file system; 0 if the path cannot be read. */
JNIEXPORT jlong JNICALL Java_com_syrobex_systemutilities_lib_SystemUtilities_getFreeDiskSpace(JNIEnv *env,
        jclass cls, jstring path)
{
    struct statvfs info;
    return statPath(env, path, &info) ? (jlong) info.f_bavail * blockSize(&info) : 0;
}

JNIEXPORT jlong JNICALL Java_com_syrobex_systemutilities_lib_SystemUtilities_getTotalDiskSpace(JNIEnv *env,
        jclass cls, jstring path)
{
    struct statvfs info;
    return statPath(env, path, &info) ? (jlong) info.f_blocks * blockSize(&info) : 0;
}

/* The unit files take space in on the path's file system. */
JNIEXPORT jlong JNICALL Java_com_syrobex_systemutilities_lib_SystemUtilities_getClusterSize(JNIEnv *env,
        jclass cls, jstring path)
{
    struct statvfs info;
    return statPath(env, path, &info) ? blockSize(&info) : 0;
}

/* Memory that can still be committed: available RAM (MemAvailable, else free RAM) plus free swap. */
JNIEXPORT jlong JNICALL Java_com_syrobex_systemutilities_lib_SystemUtilities_getVirtualMemoryAvailable(JNIEnv *env,
        jclass cls)
{
    struct sysinfo info;
    jlong available = -1;
    char line[256];
    FILE *meminfo = fopen("/proc/meminfo", "r");
    if (meminfo != NULL) {
        long long kb;
        while (fgets(line, sizeof line, meminfo) != NULL) {
            if (sscanf(line, "MemAvailable: %lld kB", &kb) == 1) {
                available = (jlong) kb * 1024;
                break;
            }
        }
        fclose(meminfo);
    }
    if (sysinfo(&info) != 0)
        return available < 0 ? 0 : available;
    if (available < 0)
        available = (jlong) info.freeram * info.mem_unit;
    return available + (jlong) info.freeswap * info.mem_unit;
}

JNIEXPORT jboolean JNICALL Java_com_syrobex_systemutilities_lib_SystemUtilities_isAdmin(JNIEnv *env, jclass cls)
{
    return geteuid() == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_syrobex_systemutilities_lib_SystemUtilities_getSystemDrive(JNIEnv *env,
        jclass cls)
{
    const char *drive = getenv("SystemDrive");
    return (*env)->NewStringUTF(env, drive != NULL ? drive : "/");
}

JNIEXPORT jlong JNICALL Java_com_syrobex_systemutilities_lib_SystemUtilities_attachForegroundWindowThread(JNIEnv *env,
        jclass cls)
{
    return -1;
}

JNIEXPORT jboolean JNICALL Java_com_syrobex_systemutilities_lib_SystemUtilities_detachThread(JNIEnv *env,
        jclass cls, jlong threadId)
{
    return JNI_FALSE;
}
