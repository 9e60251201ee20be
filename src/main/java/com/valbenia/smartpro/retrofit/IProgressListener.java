/*
 * Receives a progress value as an int; ApiClient keeps the current listener in a static field.
 */
package com.valbenia.smartpro.retrofit;

public interface IProgressListener {
    void onProgress(int progress);
}
