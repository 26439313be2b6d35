/*
 * libMelvaVoJNI: a small working replacement for the native library that Viewer.Imaging.Dataset.PixelArray
 * and Viewer.Util.CDBurningUtilities load, written from their Java callers in this tree (not from the
 * vendor's code).
 *
 * PixelArray: 16-bit samples in memory from malloc. Images are pixel interleaved: pixel p, sample c
 * lies at p * samplesPerPixel + c. In the copy methods srcOffset/destOffset are pixel indexes,
 * srcXOffset/destXOffset the step between pixels, numPixels the pixels copied and numRows the samples
 * per pixel. Values handed out as int are unsigned (0 to 65535). copyPixelsToShortArray and
 * copyPixelsFromShortArray take a handle from vtk.vtkDataArray.GetVoidPointer (an array and an element
 * index, see stubs/vtk/vtkDataArray.java) and copy the whole buffer to or from that array's samples.
 *
 * CDBurningUtilities: this machine has no CD/DVD recorder it can drive, so every call reports that:
 * no drive, no media, no burn folder, and burn fails with -1.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jint size;          /* number of 16-bit samples */
    jshort pixels[];
} PixelStore;

static jfieldID gPointerField;
static jlong gTotalBytes;
static jint gTotalBuffers;

static void throwNew(JNIEnv *env, const char *className, const char *message)
{
    jclass c = (*env)->FindClass(env, className);
    if (c != NULL)
        (*env)->ThrowNew(env, c, message);
}

/* The store of an allocated PixelArray, or NULL with an exception pending. */
static PixelStore *storeOf(JNIEnv *env, jobject self)
{
    PixelStore *store = (PixelStore *) (intptr_t) (*env)->GetLongField(env, self, gPointerField);
    if (store == NULL)
        throwNew(env, "java/lang/NullPointerException", "PixelArray is not allocated");
    return store;
}

/* True if samples [start, start + count) lie in the store; else throws. */
static int inRange(JNIEnv *env, PixelStore *store, jlong start, jlong count)
{
    if (start < 0 || count < 0 || start + count > store->size) {
        throwNew(env, "java/lang/ArrayIndexOutOfBoundsException", "Pixel index outside PixelArray");
        return 0;
    }
    return 1;
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_nativeInitClass(JNIEnv *env, jclass cls)
{
    gPointerField = (*env)->GetFieldID(env, cls, "mNativePointer", "J");
}

JNIEXPORT jlong JNICALL Java_Viewer_Imaging_Dataset_PixelArray_getTotalAllocatedBytes(JNIEnv *env, jclass cls)
{
    return __atomic_load_n(&gTotalBytes, __ATOMIC_SEQ_CST);
}

JNIEXPORT jint JNICALL Java_Viewer_Imaging_Dataset_PixelArray_getTotalAllocatedBuffers(JNIEnv *env, jclass cls)
{
    return __atomic_load_n(&gTotalBuffers, __ATOMIC_SEQ_CST);
}

JNIEXPORT jlong JNICALL Java_Viewer_Imaging_Dataset_PixelArray_nativeAllocate(JNIEnv *env, jobject self, jint imageSize)
{
    PixelStore *store;
    if (imageSize < 0) {
        throwNew(env, "java/lang/IllegalArgumentException", "Negative PixelArray size");
        return 0;
    }
    store = calloc(1, sizeof(PixelStore) + (size_t) imageSize * sizeof(jshort));
    if (store == NULL) {
        throwNew(env, "java/lang/OutOfMemoryError", "Cannot allocate PixelArray");
        return 0;
    }
    store->size = imageSize;
    __atomic_add_fetch(&gTotalBytes, (jlong) imageSize * sizeof(jshort), __ATOMIC_SEQ_CST);
    __atomic_add_fetch(&gTotalBuffers, 1, __ATOMIC_SEQ_CST);
    return (jlong) (intptr_t) store;
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_nativeRelease(JNIEnv *env, jobject self, jlong nativePtr)
{
    PixelStore *store = (PixelStore *) (intptr_t) nativePtr;
    if (store == NULL)
        return;
    __atomic_sub_fetch(&gTotalBytes, (jlong) store->size * sizeof(jshort), __ATOMIC_SEQ_CST);
    __atomic_sub_fetch(&gTotalBuffers, 1, __ATOMIC_SEQ_CST);
    free(store);
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_setPixelValues(JNIEnv *env, jobject self,
        jshortArray pixelValues, jint srcOffset, jint dstOffset, jint numPixels)
{
    PixelStore *store = storeOf(env, self);
    if (store != NULL && inRange(env, store, dstOffset, numPixels))
        (*env)->GetShortArrayRegion(env, pixelValues, srcOffset, numPixels, store->pixels + dstOffset);
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_nativeGetPixelValues(JNIEnv *env, jobject self,
        jint offset, jshortArray newPixels, jint start, jint length)
{
    PixelStore *store = storeOf(env, self);
    if (store != NULL && inRange(env, store, offset, length))
        (*env)->SetShortArrayRegion(env, newPixels, start, length, store->pixels + offset);
}

/* The short[] samples and element index that a vtkDataArray.GetVoidPointer handle stands for. */
static jshortArray vtkSamplesOf(JNIEnv *env, jlong handle, jint *index)
{
    jclass dataArray = (*env)->FindClass(env, "vtk/vtkDataArray");
    jmethodID fromPointer, javaArray;
    jobject target;
    if (dataArray == NULL)
        return NULL;
    fromPointer = (*env)->GetStaticMethodID(env, dataArray, "FromVoidPointer", "(J)Lvtk/vtkDataArray;");
    if (fromPointer == NULL)
        return NULL;
    target = (*env)->CallStaticObjectMethod(env, dataArray, fromPointer, handle);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    if (target == NULL) {
        throwNew(env, "java/lang/NullPointerException", "No vtkDataArray for this pointer");
        return NULL;
    }
    javaArray = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), "GetJavaArray", "()[S");
    if (javaArray == NULL)
        return NULL;
    *index = (jint) handle;
    return (jshortArray) (*env)->CallObjectMethod(env, target, javaArray);
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_copyPixelsToShortArray(JNIEnv *env, jobject self,
        jlong pixelAddress)
{
    PixelStore *store = storeOf(env, self);
    jint index = 0;
    jshortArray samples;
    if (store == NULL)
        return;
    samples = vtkSamplesOf(env, pixelAddress, &index);
    if (samples != NULL)
        (*env)->SetShortArrayRegion(env, samples, index, store->size, store->pixels);
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_copyPixelsFromShortArray(JNIEnv *env, jobject self,
        jlong pixelAddress)
{
    PixelStore *store = storeOf(env, self);
    jint index = 0;
    jshortArray samples;
    if (store == NULL)
        return;
    samples = vtkSamplesOf(env, pixelAddress, &index);
    if (samples != NULL)
        (*env)->GetShortArrayRegion(env, samples, index, store->size, store->pixels);
}

JNIEXPORT jint JNICALL Java_Viewer_Imaging_Dataset_PixelArray_getPixel(JNIEnv *env, jobject self, jint offset)
{
    PixelStore *store = storeOf(env, self);
    if (store == NULL || !inRange(env, store, offset, 1))
        return 0;
    return store->pixels[offset] & 0xffff;
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_setPixel(JNIEnv *env, jobject self, jint offset,
        jshort value)
{
    PixelStore *store = storeOf(env, self);
    if (store != NULL && inRange(env, store, offset, 1))
        store->pixels[offset] = value;
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_fill(JNIEnv *env, jobject self, jshort pixelValue)
{
    PixelStore *store = storeOf(env, self);
    jint i;
    if (store == NULL)
        return;
    for (i = 0; i < store->size; i++)
        store->pixels[i] = pixelValue;
}

/* Writes each of numPixels values numRows times in a row: values a b with 3 give a a a b b b. */
JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_setReplicatedPixelValues(JNIEnv *env, jobject self,
        jshortArray pixelValues, jint srcOffset, jint dstOffset, jint numPixels, jint numRows)
{
    PixelStore *store = storeOf(env, self);
    jshort *values;
    jint i, r;
    if (store == NULL || !inRange(env, store, dstOffset, (jlong) numPixels * numRows))
        return;
    values = malloc((size_t) (numPixels > 0 ? numPixels : 1) * sizeof(jshort));
    if (values == NULL) {
        throwNew(env, "java/lang/OutOfMemoryError", "Cannot allocate pixel values");
        return;
    }
    (*env)->GetShortArrayRegion(env, pixelValues, srcOffset, numPixels, values);
    if (!(*env)->ExceptionCheck(env)) {
        for (i = 0; i < numPixels; i++)
            for (r = 0; r < numRows; r++)
                store->pixels[dstOffset + i * numRows + r] = values[i];
    }
    free(values);
}

/*
 * An image of numRows rows of numCols pixels, each pixel width samples, from the start of the buffer:
 * the pixels of each row are put in reverse order (a left-right flip), each pixel's samples kept.
 */
JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_reverseColumns(JNIEnv *env, jobject self,
        jint width, jint numRows, jint numCols)
{
    PixelStore *store = storeOf(env, self);
    jint row, left, right, c;
    if (store == NULL || width < 0 || !inRange(env, store, 0, (jlong) width * numRows * numCols))
        return;
    for (row = 0; row < numRows; row++) {
        jshort *line = store->pixels + (size_t) row * numCols * width;
        for (left = 0, right = numCols - 1; left < right; left++, right--) {
            for (c = 0; c < width; c++) {
                jshort t = line[left * width + c];
                line[left * width + c] = line[right * width + c];
                line[right * width + c] = t;
            }
        }
    }
}

/* The same image as reverseColumns: the rows are put in reverse order (a top-bottom flip). */
JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_reverseRows(JNIEnv *env, jobject self,
        jint width, jint numRows, jint numCols)
{
    PixelStore *store = storeOf(env, self);
    size_t rowLength = (size_t) numCols * (width > 0 ? width : 0);
    jint top, bottom;
    size_t i;
    if (store == NULL || width < 0 || !inRange(env, store, 0, (jlong) width * numRows * numCols))
        return;
    for (top = 0, bottom = numRows - 1; top < bottom; top++, bottom--) {
        jshort *a = store->pixels + top * rowLength;
        jshort *b = store->pixels + bottom * rowLength;
        for (i = 0; i < rowLength; i++) {
            jshort t = a[i];
            a[i] = b[i];
            b[i] = t;
        }
    }
}

/* True if the pixels first, first + step, ... (count of them, samples each) lie in the store. */
static int stepsInRange(JNIEnv *env, PixelStore *store, jint first, jint step, jint count, jint samples)
{
    jlong last;
    if (count <= 0 || samples <= 0)
        return 1;
    last = (jlong) first + (jlong) (count - 1) * step;
    return inRange(env, store, (first < last ? first : last) * (jlong) samples, 0)
        && inRange(env, store, (first > last ? first : last) * (jlong) samples, samples);
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_nativeCopyPixels(JNIEnv *env, jobject self,
        jint srcOffset, jint srcXOffset, jobject destPixelArray, jint destOffset, jint destXOffset,
        jint numPixels, jint numRows)
{
    PixelStore *src = storeOf(env, self);
    PixelStore *dst;
    jint i, c;
    if (src == NULL || (dst = storeOf(env, destPixelArray)) == NULL)
        return;
    if (!stepsInRange(env, src, srcOffset, srcXOffset, numPixels, numRows)
            || !stepsInRange(env, dst, destOffset, destXOffset, numPixels, numRows))
        return;
    for (i = 0; i < numPixels; i++)
        for (c = 0; c < numRows; c++)
            dst->pixels[(size_t) (destOffset + i * destXOffset) * numRows + c] =
                src->pixels[(size_t) (srcOffset + i * srcXOffset) * numRows + c];
}

JNIEXPORT void JNICALL Java_Viewer_Imaging_Dataset_PixelArray_copyPixelsToInt(JNIEnv *env, jobject self,
        jint srcOffset, jint srcXOffset, jintArray destintArray, jint destOffset, jint destXOffset,
        jint numPixels, jint numRows)
{
    PixelStore *src = storeOf(env, self);
    jint length, i, c;
    jint *dst;
    if (src == NULL || !stepsInRange(env, src, srcOffset, srcXOffset, numPixels, numRows))
        return;
    if (numPixels <= 0 || numRows <= 0)
        return;
    length = (*env)->GetArrayLength(env, destintArray);
    {
        jlong last = (jlong) destOffset + (jlong) (numPixels - 1) * destXOffset;
        jlong low = destOffset < last ? destOffset : last;
        jlong high = destOffset > last ? destOffset : last;
        if (low < 0 || (high + 1) * numRows > length) {
            throwNew(env, "java/lang/ArrayIndexOutOfBoundsException", "Index outside destination array");
            return;
        }
    }
    dst = (*env)->GetPrimitiveArrayCritical(env, destintArray, NULL);
    if (dst == NULL)
        return;
    for (i = 0; i < numPixels; i++)
        for (c = 0; c < numRows; c++)
            dst[(size_t) (destOffset + i * destXOffset) * numRows + c] =
                src->pixels[(size_t) (srcOffset + i * srcXOffset) * numRows + c] & 0xffff;
    (*env)->ReleasePrimitiveArrayCritical(env, destintArray, dst, 0);
}

/* CDBurningUtilities: no recorder. */

JNIEXPORT jboolean JNICALL Java_Viewer_Util_CDBurningUtilities_hasRecordableDrive(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_Viewer_Util_CDBurningUtilities_hasMedia(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_Viewer_Util_CDBurningUtilities_isMediaRecordable(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_Viewer_Util_CDBurningUtilities_getBurnFolderPath(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jlong JNICALL Java_Viewer_Util_CDBurningUtilities_getFreeMediaSpace(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_Viewer_Util_CDBurningUtilities_getRecorderDriveLetter(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_Viewer_Util_CDBurningUtilities_eject(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_Viewer_Util_CDBurningUtilities_burn(JNIEnv *env, jclass cls, jstring volLable)
{
    return -1;
}
