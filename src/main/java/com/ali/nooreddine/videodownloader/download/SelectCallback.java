/*
 * Callback that receives the single chosen VideoQuality through onVideoSelect.
 */
package com.ali.nooreddine.videodownloader.download;

import com.ali.nooreddine.videodownloader.model.VideoQuality;

public interface SelectCallback {
    void onVideoSelect(VideoQuality videoQuality);
}
