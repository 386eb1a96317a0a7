/*
 * Callbacks the videos screen implements: setVideos receives both sorted lists, and the other
 * methods act on one item or path.
 */
package com.ali.nooreddine.videodownloader.videos;

import com.ali.nooreddine.videodownloader.BaseView;

import java.util.ArrayList;

public interface VideosView extends BaseView {

    void setVideos(ArrayList<MediaModel> videosList,
                   ArrayList<MediaModel> audiosList);

    void deleteVideo(MediaModel mediaModel);

    void shareVideo(MediaModel item);

    void playVideo(String filePath);

    void playAudio(String filePath);
}
