// Stand-in for Fast Android Networking's UploadProgressListener (not served by the registries):
// told on the main thread how many bytes of the request body have been written so far.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
