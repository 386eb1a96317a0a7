/*
 * Queues downloads found while browsing with the system DownloadManager, saving them to a "Video
 * Downloader" folder on shared external storage. It reports progress and problems to the view and
 * logs an analytics event for each accepted URL. The file name is guessed from the URL,
 * Content-Disposition and MIME type, then has its slashes replaced so it stays a single path
 * segment.
 */
package com.ali.nooreddine.videodownloader.browse;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.Analytics;

import java.io.File;

public class BrowseWebViewPresenter {

    private Context context;
    private BrowseWebViewCallBack view;

    public BrowseWebViewPresenter(Context context, BrowseWebViewCallBack view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Returns the DownloadManager id, or -1 when the URL is rejected (DownloadManager takes only
     * HTTP and HTTPS) or enqueue fails. The interstitial is requested before the URL is checked.
     */
    public long downloadVideo(String url, String contentDisposition, String mimeType, boolean shouldTry) {
        long downloadId = -1;
        view.showInterstitialAds();
        // The URL must be non-empty, match the web URL pattern and be an http or https URL before
        // anything is queued.
        if (url != null && !url.isEmpty() && Patterns.WEB_URL.matcher(url).matches() && URLUtil.isNetworkUrl(url)) {
            view.showToastMessage(context.getString(R.string.downloading));
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            fileName = toFileName(fileName, url);
            Uri source = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(source);
            // Wi-Fi or mobile data are allowed, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(fileName);
            // The notification stays visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            try {
                // setDestinationInExternalPublicDir throws IllegalStateException when it cannot
                // use the public directory; the catch falls back to a file URI under the storage
                // root with the same folder name.
                request.setDestinationInExternalPublicDir(File.separator + "Video Downloader", fileName);
            } catch (IllegalStateException e) {
                File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Video Downloader" + "/");
                Uri fileUri = Uri.withAppendedPath(Uri.fromFile(f), fileName);
                request.setDestinationUri(fileUri);
            }
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadId = downloadManager.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
                view.showMessage(context.getString(R.string.something_wrong));
            }
            Bundle bundle = new Bundle();
            bundle.putString("item_name", fileName);
            bundle.putString("content_type", url);
            Analytics.sendEvent(context, "start_download_browse", bundle);
        }
        return downloadId;
    }

    /**
     * For example "a/b.mp4" becomes "a_b.mp4". An empty name, "." or ".." would point at a
     * directory, so the name is guessed again from the URL alone and cleaned the same way.
     */
    private static String toFileName(String name, String url) {
        String result = name.replace('/', '_').replace('\\', '_');
        if (result.isEmpty() || result.equals(".") || result.equals("..")) {
            result = URLUtil.guessFileName(url, null, null).replace('/', '_').replace('\\', '_');
        }
        return result;
    }
}
