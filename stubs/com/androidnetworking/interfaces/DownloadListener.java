// Stand-in for Fast Android Networking's DownloadListener (not served by the registries): told
// on the main thread when the downloaded file is complete, or why it failed.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError error);
}
