package com.caldatec.android.camera;

/**
 * Stands in for the camera device that the QR scanner (MipcaCaptureActivity) reads its preview
 * frames from. A frame is camera preview data in NV21 layout, so its first width * height bytes are
 * the luminance plane; a plain luminance frame of that size is also accepted. Nothing is captured
 * here: a frame arrives only when feedFrame is called, and it goes to the one pending request, as a
 * camera's one-shot preview callback does.
 */
public final class CameraFrameSource {

    /** Receives one preview frame. */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    private static final CameraFrameSource INSTANCE = new CameraFrameSource();

    private boolean open;
    private PreviewCallback pending;

    private CameraFrameSource() {
    }

    public static CameraFrameSource get() {
        return INSTANCE;
    }

    public synchronized void open() {
        open = true;
    }

    /** Releases the device; a pending request is dropped. */
    public synchronized void close() {
        open = false;
        pending = null;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /** Asks for the next frame; a later request replaces an earlier one. Ignored while closed. */
    public synchronized void requestPreviewFrame(PreviewCallback callback) {
        if (open) {
            pending = callback;
        }
    }

    /**
     * Hands a frame to the pending request, on the calling thread. Returns false, dropping the
     * frame, when the device is closed or nobody asked for a frame.
     */
    public boolean feedFrame(byte[] data, int width, int height) {
        PreviewCallback callback;
        synchronized (this) {
            if (!open || pending == null) {
                return false;
            }
            callback = pending;
            pending = null;
        }
        callback.onPreviewFrame(data, width, height);
        return true;
    }
}
