package com.pelvalia.data.cache;

import java.io.FileInputStream;

/**
 * Callback interface for reporting either load error or completion.
 */
interface LoadCallback {

    /**
     * The receiver owns stream and must close it; fileUrl is the file's absolute path.
     */
    void onLoaded(String url, FileInputStream stream, String fileUrl); 

    void onFailed(String url);
}
