/*
 * Clears SessionManager's static uploadStarted flag while holding the SessionManager class lock,
 * so threads that read the flag under that lock see the reset.
 */
package com.pelvalia.localytics;

/**
 * Run by SessionUploader when it ends, so that the next startUpload can start another upload.
 */
class UploadCallback implements Runnable {

    final SessionManager manager;

    UploadCallback(SessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (SessionManager.class) {
            SessionManager.uploadStarted = false;
        }
    }
}
