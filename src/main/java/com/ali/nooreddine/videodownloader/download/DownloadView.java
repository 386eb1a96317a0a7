/*
 * Adds to BaseView one call that presents several VideoQuality choices with a shared title for
 * selection.
 */
package com.ali.nooreddine.videodownloader.download;

import com.ali.nooreddine.videodownloader.BaseView;
import com.ali.nooreddine.videodownloader.model.VideoQuality;

import java.util.List;

public interface DownloadView extends BaseView {
    void showCustomizedQualityDialog(List<VideoQuality> videoQualities, String title);
}
