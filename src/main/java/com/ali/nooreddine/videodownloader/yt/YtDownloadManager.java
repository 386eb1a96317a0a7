/*
 * Fetches the downloadable streams for one stored url and offers them in a quality dialog. fetchYt
 * shows the loader and starts an anonymous VideoExtractor. Its onExtractionComplete callback hides
 * the loader whatever the outcome. A null result sends an analytics event and shows a failure
 * message. Otherwise each returned stream becomes a VideoQuality with a dialog title and file
 * name, and the list goes to the dialog together with the video title.
 */
package com.ali.nooreddine.videodownloader.yt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.download.DownloadView;
import com.ali.nooreddine.videodownloader.model.VideoQuality;

import java.util.ArrayList;
import java.util.List;

public class YtDownloadManager {

    /**
     * The three fields are set only in the constructor and are read later from inside the
     * extraction callback.
     */
    private Context context;
    private DownloadView callBack;
    private String url;

    public YtDownloadManager(Context context, String url, DownloadView callback) {
        this.context = context;
        this.url = url;
        this.callBack = callback;
    }

    /**
     * The anonymous extractor keeps a reference to this manager and its context for as long as the
     * extraction runs; the lint warning about that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchYt() {
        callBack.showLoader();

        new VideoExtractor(context) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles,
                                             VideoMeta videoMeta) {
                // as long as the result returns stop loading screen
                callBack.hideLoader();
                // A null map means the extraction failed; the event records the requested url
                // under the "content_type" key.
                if (ytFiles == null) {
                    // send analytics
                    Bundle params = new Bundle();
                    params.putString("content_type", url);
                    Analytics.sendEvent(
                            context,
                            "yt_failure_update",
                            params);

                    callBack.showMessage(context.getString(R.string.fetching_video_failure));
                } else {
                    // show download dialog
                    List<VideoQuality> videoList = new ArrayList<>();
                    // SparseArray keeps its keys sorted, so the list follows ascending key order
                    // and not insertion order.
                    for (int i = 0; i < ytFiles.size(); i++) {
                        YtFile ytFile = ytFiles.valueAt(i);
                        VideoQuality videoQuality = new VideoQuality();
                        videoQuality.setYt(true);
                        videoQuality.setMime(ytFile.getFormat().getExtension());
                        // The height is stored as a string, so a height of 720 is stored as "720".
                        videoQuality.setHeight(ytFile.getFormat().getHeight() + "");
                        videoQuality.setUrl(ytFile.getUrl());

                        StringBuilder title = new StringBuilder();

                        title.append(ytFile.getFormat().getExtension());
                        title.append(" - ");

                        // if it's a dash container
                        if (ytFile.getFormat().isDashContainer() &&
                                ytFile.getFormat().getHeight() > 0 &&
                                ytFiles.get(140) != null &&
                                ytFiles.get(140).getUrl() != null &&
                                !ytFiles.get(140).getUrl().isEmpty() &&
                                ytFiles.get(140).getFormat() != null &&
                                ytFiles.get(140).getFormat().getExtension() != null &&
                                !ytFiles.get(140).getFormat().getExtension().isEmpty()) {
                            // pair the dash video with the itag 140 audio stream
                            videoQuality.setAudioUrl(ytFiles.get(140).getUrl());
                            // get audio extension
                            videoQuality.setAudioExt(ytFiles.get(140).getFormat().getExtension());
                        }
                        // A negative height marks an audio-only stream, for example "m4a - " plus
                        // the audio-only label. A height of 0 takes the other branch and reads
                        // "0p".
                        if (ytFile.getFormat().getHeight() < 0) {
                            title.append(context.getString(R.string.dg_audio_only));
                        } else {
                            title.append(ytFile.getFormat().getHeight());
                            // These six itags get the with-audio label, e.g. itag 22 at height 720
                            // gives "mp4 - 720p - " plus that label; any other itag just ends in
                            // "p".
                            if (ytFile.getFormat().getItag() == 17 ||
                                    ytFile.getFormat().getItag() == 36 ||
                                    ytFile.getFormat().getItag() == 5 ||
                                    ytFile.getFormat().getItag() == 43 ||
                                    ytFile.getFormat().getItag() == 18 ||
                                    ytFile.getFormat().getItag() == 22) {
                                title.append("p - ");
                                title.append(context.getString(R.string.dg_with_audio));
                            } else {
                                title.append("p");
                            }
                        }
                        videoQuality.setDialogTitle(title.toString());
                        // The file name joins the raw meta title with the dialog title, e.g. "Clip
                        // - mp4 - 720p". It is built before the empty-title fallback below, so
                        // that fallback doesn't reach file names.
                        videoQuality.setFileName(videoMeta.getTitle() + " - " + title);

                        videoList.add(videoQuality);
                    }

                    String title = videoMeta.getTitle();
                    // A missing or empty title is replaced by the current time in milliseconds,
                    // written as a decimal string.
                    if (title == null || title.isEmpty()) {
                        title = System.currentTimeMillis() + "";
                    }
                    callBack.showCustomizedQualityDialog(videoList, title);
                }
            }
        }.extract(url, true, false);
    }
}
