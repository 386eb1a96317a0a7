/*
 * Lists the files in the "Video Downloader" folder on external storage, sorts them into audio and
 * video, and passes both lists to the view. fetchAllVideosAndAudios runs the whole scan on the
 * calling thread. For each file, a MediaMetadataRetriever reads the duration and the audio and
 * video track flags, falling back to the file extension when the metadata can't be read.
 * Extensionless video files are renamed to ".mp4". Both lists are then sorted newest first by
 * last-modified time and delivered in one setVideos call.
 */
package com.ali.nooreddine.videodownloader.videos;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.ali.nooreddine.videodownloader.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class VideosPresenter {

    private VideosView view;
    private Context context;

    public VideosPresenter(VideosView view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void fetchAllVideosAndAudios() {
        listFiles();
    }

    /**
     * Builds a MediaModel for every entry in the folder, including subfolders and unreadable
     * files, since nothing filters the listing.
     */
    private void listFiles() {
        //get video directory
        String filePath =
                Environment.getExternalStorageDirectory().toString() + File.separator
                        + "Video Downloader";

        // Get the directory
        File mediaStorageDir = new File(filePath);

        // To hold the found videos and audios
        ArrayList<MediaModel> videos = new ArrayList<>();
        ArrayList<MediaModel> audios = new ArrayList<>();
        File[] files = mediaStorageDir.listFiles();
        // listFiles returns null when the folder is missing or can't be read; like an empty
        // folder, this skips the loop, and the view still receives two empty lists.
        if (!(files == null || files.length <= 0)) {
            for (File videoFile : files) {

                MediaModel mediaModel = new MediaModel();
                mediaModel.setName(videoFile.getName());

                boolean isAudio = false;
                String videoPath = videoFile.getPath();
                Uri uri = Uri.parse(videoFile.getAbsolutePath());
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(context, uri);
                    String durationStr =
                            mediaMetadataRetriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // HAS_AUDIO may be null
                    String hasAudioStr =
                            mediaMetadataRetriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    // HAS_VIDEO may be null
                    String hasVideoStr =
                            mediaMetadataRetriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                    // A file counts as audio only when it reports an audio track and no video
                    // track, e.g. "yes"/null gives audio, "yes"/"yes" gives video, and
                    // null/anything gives video.
                    isAudio = hasAudioStr != null && hasAudioStr
                            .equalsIgnoreCase("yes") &&
                            (hasVideoStr == null || !hasVideoStr.equalsIgnoreCase("yes"));
                    // A null or non-numeric duration makes parseInt throw NumberFormatException,
                    // so the duration stays 0.
                    int timeInMillisec = 0;
                    try {
                        timeInMillisec = Integer.parseInt(durationStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaModel.setDuration(timeInMillisec);
                    mediaModel.setAudio(isAudio);
                } catch (RuntimeException ex) {
                    // metadata unreadable, fall back to the file extension
                    ex.printStackTrace();
                    // contains, not endsWith, so "a.mp3.part" also counts as audio. On this path
                    // the model's duration is never set.
                    if (videoPath.contains(".mp3") || videoPath.contains(".m4a") ||
                            videoPath.contains(".aac")) {
                        isAudio = true;
                        mediaModel.setAudio(true);
                    }
                } finally {
                    // The retriever holds native resources until it is released.
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // file follows the name after any rename, so that the stored file, path and date
                // all refer to the same entry.
                File file = videoFile;
                // The dot test covers the whole path, so a dot in a parent folder also skips the
                // rename. A failed rename is logged, and file and path keep the old name.
                if (!isAudio && !videoPath.contains(".")) {
                    // For example, ".../Video Downloader/clip" becomes ".../Video
                    // Downloader/clip.mp4".
                    videoPath += ".mp4";
                    file = new File(videoPath);
                    boolean isRenamed = videoFile.renameTo(file);
                    Utils.printLog("VideosPresenter", "isRenamed: " + isRenamed);
                    if (!isRenamed) {
                        file = videoFile;
                        videoPath = videoFile.getPath();
                    }
                }
                mediaModel.setFile(file);
                // lastModified returns 0 for a file that can't be found, so such an entry sorts
                // last.
                mediaModel.setDateTaken(file.lastModified());
                mediaModel.setPath(videoPath);

                if (isAudio) {
                    audios.add(mediaModel);
                } else {
                    videos.add(mediaModel);
                }
            }
        }
        // The comparator takes its arguments reversed, giving descending order: dates 5 and 9 come
        // out as 9, then 5.
        if (audios.size() > 0) {
            // sort by date taken
            Collections.sort(audios, (o1, o2) -> Long.compare(o2.getDateTaken(), o1.getDateTaken()));
        }

        if (videos.size() > 0) {
            // sort by date taken
            Collections.sort(videos, (o1, o2) -> Long.compare(o2.getDateTaken(), o1.getDateTaken()));
        }
        // Called even when both lists are empty, so the view always gets a result.
        view.setVideos(videos, audios);
    }

}
