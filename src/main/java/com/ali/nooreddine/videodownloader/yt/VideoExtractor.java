/*
 * Each instance runs once as an AsyncTask. extract stores the two options and executes the task.
 * doInBackground downloads the page and builds a map from itag to YtFile, and onPostExecute hands
 * that map and the title to the subclass's onExtractionComplete. Only itags in the static FORMATS
 * table are kept: the formats list is always read, adaptiveFormats only when parseDashManifest is
 * set, and WebM streams only when includeWebM is set. videoMeta is written in the background and
 * read on the main thread afterwards.
 */
package com.ali.nooreddine.videodownloader.yt;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;

/**
 * Reads the streams of a YouTube link from the player response of its watch page, off the main
 * thread. onExtractionComplete runs on the main thread, with null streams when the page could not
 * be loaded or read, or lists no stream that can be downloaded as it is.
 */
public abstract class VideoExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {

    /**
     * Keyed by itag; a stream whose itag is missing here is skipped, whatever its url.
     */
    private static final SparseArray<Format> FORMATS = new SparseArray<>();

    static {
        // muxed video with audio
        addFormat(5, "flv", 240, false);
        addFormat(17, "3gp", 144, false);
        addFormat(18, "mp4", 360, false);
        addFormat(22, "mp4", 720, false);
        addFormat(36, "3gp", 240, false);
        addFormat(43, "webm", 360, false);
        // DASH video
        addFormat(160, "mp4", 144, true);
        addFormat(133, "mp4", 240, true);
        addFormat(134, "mp4", 360, true);
        addFormat(135, "mp4", 480, true);
        addFormat(136, "mp4", 720, true);
        addFormat(137, "mp4", 1080, true);
        addFormat(298, "mp4", 720, true);
        addFormat(299, "mp4", 1080, true);
        addFormat(264, "mp4", 1440, true);
        addFormat(266, "mp4", 2160, true);
        addFormat(278, "webm", 144, true);
        addFormat(242, "webm", 240, true);
        addFormat(243, "webm", 360, true);
        addFormat(244, "webm", 480, true);
        addFormat(247, "webm", 720, true);
        addFormat(248, "webm", 1080, true);
        // DASH audio
        addFormat(139, "m4a", -1, true);
        addFormat(140, "m4a", -1, true);
        addFormat(141, "m4a", -1, true);
        addFormat(171, "webm", -1, true);
        addFormat(249, "webm", -1, true);
        addFormat(250, "webm", -1, true);
        addFormat(251, "webm", -1, true);
    }

    private static void addFormat(int itag, String extension, int height, boolean dashContainer) {
        FORMATS.put(itag, new Format(itag, extension, height, dashContainer));
    }

    private boolean parseDashManifest;
    private boolean includeWebM;
    private VideoMeta videoMeta;

    public VideoExtractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        this.parseDashManifest = parseDashManifest;
        this.includeWebM = includeWebM;
        // An AsyncTask can execute only once, so a second extract on the same instance throws
        // IllegalStateException.
        execute(youtubeLink);
    }

    public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    @Override
    protected SparseArray<YtFile> doInBackground(String... links) {
        try {
            // ignoreContentType makes Jsoup return the body whatever its content type.
            String page = Jsoup.connect(links[0]).ignoreContentType(true).execute().body();
            // The watch page embeds the player response as JSON after this name; without the name
            // the page can't be read, and the result is null.
            int marker = page.indexOf("ytInitialPlayerResponse");
            if (marker < 0) {
                return null;
            }
            // JSONTokener parses one value from the first brace after the marker and stops at its
            // closing brace, so the script text after it is ignored; a value that is not an object
            // fails the cast and is caught below.
            JSONObject playerResponse = (JSONObject) new JSONTokener(
                    page.substring(page.indexOf('{', marker))).nextValue();
            JSONObject details = playerResponse.optJSONObject("videoDetails");
            // Set before the streamingData check, so the title reaches onExtractionComplete even
            // when the streams are null; a missing title stays null.
            videoMeta = new VideoMeta(details == null ? null : details.optString("title", null));
            JSONObject streamingData = playerResponse.optJSONObject("streamingData");
            if (streamingData == null) {
                return null;
            }
            SparseArray<YtFile> ytFiles = new SparseArray<>();
            addStreams(streamingData.optJSONArray("formats"), ytFiles);
            if (parseDashManifest) {
                addStreams(streamingData.optJSONArray("adaptiveFormats"), ytFiles);
            }
            // An empty map becomes null, so the callback has a single case for no usable stream.
            return ytFiles.size() > 0 ? ytFiles : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the streams of known itags that come with a plain url; those behind a signature
     * cipher are left out.
     */
    private void addStreams(JSONArray streams, SparseArray<YtFile> ytFiles) {
        if (streams == null) {
            return;
        }
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            // A null entry gets no format and an empty url, so the check below skips it.
            Format format = stream == null ? null : FORMATS.get(stream.optInt("itag"));
            // optString gives an empty string when url is absent, so a stream without a plain url
            // is dropped.
            String url = stream == null ? "" : stream.optString("url");
            // For example, itag 43 (webm, 360) with a url is kept only when includeWebM is set,
            // while itag 18 (mp4, 360) is kept whenever it has a url.
            if (format != null && !url.isEmpty() && (includeWebM || !format.getExtension().equals("webm"))) {
                // A repeated itag replaces the earlier entry, so the last stream with that itag
                // wins.
                ytFiles.put(format.getItag(), new YtFile(format, url));
            }
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        // Runs on the main thread; videoMeta is still null when the page failed before the player
        // response was parsed.
        onExtractionComplete(ytFiles, videoMeta);
    }
}
