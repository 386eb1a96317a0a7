/*
 * Adds to DownloadView the callbacks for a cleaned title, a page to load and a ready media URI.
 */
package com.ali.nooreddine.videodownloader.download;

import android.net.Uri;

public interface DownloadFragmentViewInterAction extends DownloadView {

    void setVideoTitle(String title);

    void loadUrlWebView(String copied_url);

    void setVideoURI(Uri videoUri, String outputType);


}
