/*
 * Stand-in for kdu_jni.Kdu_sample_allocator (the JPEG 2000 codec's Java binding), which no package registry serves:
 * a small working replacement written from its callers in this tree (not from the vendor's
 * code). It hands memory to line buffers in two steps: every buffer is pre-created, then the allocator is finalized, then the buffers are created.
 */
package kdu_jni;

public class Kdu_sample_allocator {
    private boolean finalized = false;
    private int requestedSamples = 0;

    public Kdu_sample_allocator() {
    }

    public void Finalize() throws KduException {
        finalized = true;
    }

    /**
     * Releases the memory, so the allocator can be used again from the pre-create step.
     */
    @Override
    public void finalize() {
        finalized = false;
        requestedSamples = 0;
    }

    void preCreate(int samples) throws KduException {
        if (finalized) {
            throw Kdu_global.error("Line buffer pre-created after the sample allocator was finalized");
        }
        // This stub only counts the samples, while the codec's allocator reserves this room for
        // the line buffers.
        requestedSamples += samples;
    }

    void checkFinalized() throws KduException {
        if (!finalized) {
            throw Kdu_global.error("Line buffer created before the sample allocator was finalized");
        }
    }
}
