/*
 * View type for the browser screen; adds nothing beyond DownloadView's methods.
 */
package com.ali.nooreddine.videodownloader.browse;

import com.ali.nooreddine.videodownloader.download.DownloadView;

public interface BrowseWebViewCallBack extends DownloadView {
}
