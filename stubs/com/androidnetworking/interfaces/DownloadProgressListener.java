// Stand-in for Fast Android Networking's DownloadProgressListener (not served by the
// registries): told on the main thread how many bytes of the file have been written so far
// (totalBytes is -1 when the server does not say the length).
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
