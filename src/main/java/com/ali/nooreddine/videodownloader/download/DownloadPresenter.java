/*
 * Turns a pasted video link into something the view can play or download. fetchVideo picks a
 * source from the number Utils.getVideoType returns, logs that choice, and hands off to one
 * fetcher per source. Most fetchers work off the main thread, through a raw Thread, a Retrofit
 * enqueue or an AsyncTask, and scrape or query the source. Each produces either a VideoQuality
 * list for the quality dialog or a single URI and title for direct use. Most failures go through
 * fetchingFailed. The constructor's view and context are the only shared state, and the
 * Thread-based fetchers call the view from their background threads.
 */
package com.ali.nooreddine.videodownloader.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.api.RetrofitClient;
import com.ali.nooreddine.videodownloader.api.response.Progressive;
import com.ali.nooreddine.videodownloader.api.response.VimeoResponse;
import com.ali.nooreddine.videodownloader.api.vimeo.GetVimeoVideo;
import com.ali.nooreddine.videodownloader.model.InstagramVideo;
import com.ali.nooreddine.videodownloader.model.TikTokVideo;
import com.ali.nooreddine.videodownloader.model.VideoQuality;
import com.ali.nooreddine.videodownloader.model.daily.DailyVideoQuality;
import com.ali.nooreddine.videodownloader.model.daily.DailyVideoResponse;
import com.ali.nooreddine.videodownloader.twitter.TwitterUtil;
import com.ali.nooreddine.videodownloader.utils.Json;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.ali.nooreddine.videodownloader.yt.YtDownloadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import twitter4j.ExtendedMediaEntity;
import twitter4j.TwitterException;

/**
 * Holds no per-request state, so each fetchVideo call starts an independent fetch that reports
 * only through the view.
 */
public class DownloadPresenter {

    /**
     * Receives every loader, message and result callback from all fetchers, including calls made
     * from worker threads.
     */
    private DownloadFragmentViewInterAction view;
    private Context context;

    public DownloadPresenter(DownloadFragmentViewInterAction view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Shows the loader first, so each branch that ends synchronously (a rejected YT link, or an
     * unknown type) must hide it again itself. The "Video Type" label is chosen per branch and may
     * be overwritten before logging.
     */
    public void fetchVideo(String url) {
        view.showLoader();
        HashMap<String, String> map = new HashMap<>();
        int type = Utils.getVideoType(url);
        if (type == 1) {
            map.put("Video Type", "YT");

            // Only these three URL forms are accepted, so a link such as "youtube.com/shorts/abc"
            // is typed as YT but gets the not_valid_yt_link message.
            if (url.contains("://youtu.be/") || url.contains("youtube.com/watch?v=") || url.contains("youtube.com/playlist?list")) {
                if (Utils.ytEnabled()) {
                    fetchYtLocally(url);
                    // Overwrites the "YT" label, so the logged value tells enabled and disabled
                    // attempts apart.
                    map.put("Video Type", "YT Enabled");
                } else {
                    view.hideLoader();
                    map.put("Video Type", "YT Disabled");
                    view.showMessage(context.getString(R.string.not_supported));
                }
            } else {
                view.hideLoader();
                view.showMessage(context.getString(R.string.not_valid_yt_link));
            }
        } else if (type == 2) {
            map.put("Video Type", "Facebook");
            // The loader shown above is not hidden on this path by this method.
            view.loadUrlWebView(url);
        } else if (type == 3) {
            map.put("Video Type", "Twitter");
            new GetTwitterVideo(url).execute();
        } else if (type == 4) {
            map.put("Video Type", "Instagram");
            getInstagramVideo(url);
        } else if (type == 5) {
            map.put("Video Type", "TikTok");
            getTikTokVideo(url);
        } else if (type == 6) {
            map.put("Video Type", "Vimeo");
            getVimeoVideo(url);
        } else if (type == 7) {
            map.put("Video Type", "DailyMotion");
            getDailyMotionVideo(url);
        } else {
            map.put("Video Type", "Unknown");
            // Only unrecognised links have the raw URL attached to the KPI event.
            map.put("url", url);
            view.hideLoader();
            view.showMessage(context.getString(R.string.not_supported_url));
        }

        // Runs right after dispatch, before any asynchronous fetch finishes, so it records the
        // attempt and not its outcome.
        Utils.logKPI(context, "Fetching Video", map);
    }

    /**
     * Delegates the whole fetch to YtDownloadManager, passing the view so the manager can report
     * results itself; the loader is already shown by fetchVideo.
     */
    private void fetchYtLocally(String url) {

        view.showLoader();

        YtDownloadManager ytDownloadManager = new YtDownloadManager(context,
                url,
                view);

        ytDownloadManager.fetchYt();
    }

    private void getDailyMotionVideo(String url) {
        String videoUrl = null;

        if (url.contains("/video/"))
            videoUrl = url.replace("/video/", "/embed/video/") + "?autoplay=1";
        else
            videoUrl = url;
        final String pageUrl = videoUrl;
        // Resolved before the thread starts, so the worker needs only the captured string for its
        // failure path.
        final String failureMessage = context.getString(R.string.fetching_video_failure);

        new Thread(() -> {
            String title = null;
            List<VideoQuality> videoQualities = null;
            try {
                Document doc = Jsoup.connect(pageUrl).get();
                Elements titleElement = doc.select("title");
                // The page title becomes every quality's title; it stays null when the page has no
                // <title>.
                if (titleElement != null && titleElement.size() > 0)
                    title = titleElement.iterator().next().text();
                else
                    title = null;
                Elements script_elements = doc.select("script");
                for (Element element : script_elements) {
                    // The player configuration is a JavaScript assignment inside one of the page's
                    // script tags, and only that script is parsed.
                    if (element.data().contains("var config =")) {
                        // fetch the video data
                        String jsonData = element.data();
                        if (jsonData != null) {
                            // Strips the "try {" wrapper, the assignment and all semicolons and
                            // newlines, so the remaining text begins with the object literal.
                            String jsonFinal = jsonData.replace("try {", "").replace("var config = ", "").replace(";</script>", "").replace(";", "").replace("\n", "").replace("\n", "");
                            // The config object ends before the "window.playerV5" statement; only
                            // the text before it is parsed, or all of it when there is none.
                            int endIndex = jsonFinal.indexOf("window.playerV5");
                            String json = jsonFinal.substring(0, endIndex < 0 ? jsonFinal.length() : endIndex).trim();
                            try {
                                // org.json is used only to check for the "metadata" key; Gson then
                                // maps the same text into DailyVideoResponse.
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.has("metadata")) {
                                    DailyVideoResponse videoResponse = new Gson().fromJson(json,
                                            new TypeToken<DailyVideoResponse>() {
                                            }.getType());

                                    if (videoResponse != null && videoResponse.getMetadata() != null && videoResponse.getMetadata().getQualities() != null && videoResponse.getMetadata().getQualities().size() > 0) {
                                        HashMap<String, List<DailyVideoQuality>> qualities = videoResponse.getMetadata().getQualities();
                                        videoQualities = new ArrayList<>();

                                        Iterator<HashMap.Entry<String, List<DailyVideoQuality>>> it = qualities.entrySet().iterator();
                                        while (it.hasNext()) {
                                            HashMap.Entry<String, List<DailyVideoQuality>> pair = it.next();
                                            // Each quality key except "auto" becomes one
                                            // VideoQuality. The key, such as "720", is used as its
                                            // quality label.
                                            if (!pair.getKey().equals("auto")) {
                                                VideoQuality quality = new VideoQuality();
                                                quality.setTitle(title);
                                                quality.setQuality(pair.getKey());

                                                // When several entries of one quality have an mp4
                                                // type, the last one wins. If none has an mp4 type,
                                                // the quality is still added with no URL or mime.
                                                for (DailyVideoQuality dailyVideoQuality : pair.getValue()) {
                                                    if (dailyVideoQuality.getType().contains("mp4")) {
                                                        quality.setUrl(dailyVideoQuality.getUrl());
                                                        quality.setMime(dailyVideoQuality.getType());
                                                    }
                                                }
                                                videoQualities.add(quality);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse error here skips only this script; the loop continues
                                // with the remaining scripts.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A network or parse failure in Jsoup discards any partial list, which forces the
                // failure path below.
                videoQualities = null;
                e.printStackTrace();
            }

            if (videoQualities != null && videoQualities.size() > 0) {
                String mTitle = "";
                // Without a usable page title, the current epoch milliseconds as a digit string
                // serve as the title.
                if (title == null || title.isEmpty())
                    mTitle += System.currentTimeMillis();
                else
                    mTitle = title;
                view.showCustomizedQualityDialog(videoQualities, mTitle);
            } else {
                // Also hides the loader, so the call below repeats that harmlessly on the failure
                // path.
                fetchingFailed(pageUrl, failureMessage);
            }

            // Runs after either outcome, still on the worker thread.
            view.hideLoader();
        }).start();
    }

    /**
     * Fetches Vimeo's player configuration through Retrofit and turns each progressive file into a
     * VideoQuality. The callbacks run after enqueue returns, so this method itself returns
     * immediately.
     */
    private void getVimeoVideo(String url) {
        if (url != null && !url.isEmpty()) {
            String videoId = Utils.getVimeoVideoId(url);
            // The base URL can be overridden by the "vimeo_url" shared preference and otherwise
            // falls back to the player host. A client is built on every call.
            String endPoint = Utils.readFromSharedPreferencesString("vimeo_url", "https://player.vimeo.com/");
            Retrofit retrofit = RetrofitClient.getClient(endPoint, context);
            GetVimeoVideo data = retrofit.create(GetVimeoVideo.class);

            Call<VimeoResponse> query = data.getVideo(videoId);
            query.enqueue(new Callback<VimeoResponse>() {
                @Override
                public void onResponse(Call<VimeoResponse> call, Response<VimeoResponse> response) {
                    // A non-2xx reply only shows the message and sends no analytics event, unlike
                    // the other failure paths.
                    if (response.isSuccessful()) {
                        VimeoResponse vimeoVideoResponse = response.body();
                        // Every link of the chain down to a non-empty progressive list must be
                        // present; otherwise the result counts as a failed fetch.
                        if (vimeoVideoResponse != null &&
                                vimeoVideoResponse.getRequest() != null &&
                                vimeoVideoResponse.getRequest().getFiles() != null &&
                                vimeoVideoResponse.getRequest().getFiles().getProgressive() != null &&
                                vimeoVideoResponse.getRequest().getFiles().getProgressive().size() > 0) {
                            String title = "";
                            List<Progressive> progressives = vimeoVideoResponse
                                    .getRequest().getFiles().getProgressive();
                            List<VideoQuality> videoQualities = new ArrayList<>();
                            for (Progressive progressive : progressives) {
                                VideoQuality quality = new VideoQuality();
                                // Each quality is titled with its own id. The dialog title ends up
                                // as the id of the last progressive entry.
                                quality.setTitle(progressive.getId());
                                title = progressive.getId();
                                quality.setUrl(progressive.getUrl());
                                quality.setQuality(progressive.getQuality());
                                quality.setWidth(progressive.getWidth());
                                quality.setHeight(progressive.getHeight());
                                quality.setFps(progressive.getFps());
                                quality.setMime(progressive.getMime());
                                videoQualities.add(quality);
                            }

                            String mTitle = title;
                            // The fallback matches the other fetchers: epoch milliseconds when no
                            // id was found.
                            if (title == null || title.isEmpty())
                                mTitle = "" + System.currentTimeMillis();

                            view.showCustomizedQualityDialog(videoQualities, mTitle);
                        } else {
                            fetchingFailed(url, context.getString(R.string.fetching_video_failure));
                        }
                    } else {
                        view.showMessage(context.getString(R.string.fetching_video_failure));
                    }
                    // Hides the loader on all three response outcomes. The transport-failure
                    // callback below relies on fetchingFailed to do the same.
                    view.hideLoader();
                }

                @Override
                public void onFailure(Call<VimeoResponse> call, Throwable t) {
                    fetchingFailed(url, context.getString(R.string.fetching_video_failure));
                }
            });
        } else {
            // A null or empty URL fails at once, before any request is built.
            fetchingFailed(url, context.getString(R.string.fetching_video_failure));
        }
    }

    /**
     * Scrapes a TikTok share page for the JSON assigned to window.__INIT_PROPS__. It follows
     * "/share/video/:id", then "videoData", then "itemInfos" to reach the video's id, URLs and
     * metadata.
     */
    private void getTikTokVideo(String tikTokUrl) {
        final String failureMessage = context.getString(R.string.fetching_video_failure);
        new Thread(() -> {
            TikTokVideo tikTokVideo = null;
            try {
                Document doc_tikTok = Jsoup.connect(tikTokUrl).get();
                Elements script_tiktok_elements = doc_tikTok.select("script");
                String injectedPostJson = null;
                // Created before the scan, so the object is non-null whenever the page loads;
                // success is decided only by whether URLs were collected.
                tikTokVideo = new TikTokVideo();
                for (Element element : script_tiktok_elements) {
                    if (element.data().contains("window.__INIT_PROPS__")) {
                        String videoInfos = element.data();
                        if (videoInfos != null) {
                            // Drops the assignment prefix and every semicolon, leaving the object
                            // literal for JSONObject.
                            injectedPostJson = videoInfos.replace("window.__INIT_PROPS__ = ", "").replace(";</script>", "").replace(";", "");
                            try {
                                JSONObject jsonObject = new JSONObject(injectedPostJson);
                                if (jsonObject.has("/share/video/:id")) {
                                    JSONObject itemInfos = Json.getJsonObject_FromJsonObject(
                                            Json.getJsonObject_FromJsonObject(
                                                    Json.getJsonObject_FromJsonObject(
                                                            jsonObject, "/share/video/:id"
                                                    ), "videoData"
                                            ), "itemInfos"
                                    );
                                    // The item's id, not a caption, becomes the title shown to the
                                    // user.
                                    tikTokVideo.setTitle(Json.getString_FromJsonObject(itemInfos, "id"));
                                    JSONObject videoObject = Json.getJsonObject_FromJsonObject(itemInfos, "video");
                                    JSONArray urls = Json.getJsonArray_FromJsonObject(videoObject, "urls");
                                    JSONObject videoMeta = Json.getJsonObject_FromJsonObject(videoObject, "videoMeta");
                                    if (urls != null) {
                                        List<String> videoUrls = new ArrayList<>();
                                        // Only the URL list grows per pass; the metadata setters
                                        // receive the same values on every pass. With an empty
                                        // array, duration, size and ratio stay unset.
                                        for (int i = 0; i < urls.length(); i++) {
                                            videoUrls.add(Json.getString_FromJsonArray(urls, i));
                                            tikTokVideo.setDuration(Json.getInteger_FromJsonObject(videoMeta, "duration"));
                                            tikTokVideo.setHeight(Json.getInteger_FromJsonObject(videoMeta, "height"));
                                            tikTokVideo.setWidth(Json.getInteger_FromJsonObject(videoMeta, "width"));
                                            tikTokVideo.setRatio(Json.getInteger_FromJsonObject(videoMeta, "ratio"));
                                        }
                                        tikTokVideo.setVideoUrls(videoUrls);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only the first collected URL is used, and ".mp4" is passed as the extension whatever
            // the actual format is.
            if (tikTokVideo != null && tikTokVideo.getVideoUrl() != null && !tikTokVideo.getVideoUrl().isEmpty()) {
                // present video
                view.setVideoTitle(tikTokVideo.getTitle());
                view.setVideoURI(Uri.parse(tikTokVideo.getVideoUrl().get(0)), ".mp4");
            } else {
                fetchingFailed(tikTokUrl, failureMessage);
            }

            // Hides the loader on both outcomes; on failure this repeats the hide done inside
            // fetchingFailed.
            view.hideLoader();
        }).start();
    }

    /**
     * Reads the post JSON that an Instagram page assigns to window._sharedData and takes the video
     * URL, size and first caption from entry_data.PostPage.
     */
    private void getInstagramVideo(String instagramLink) {
        new Thread(() -> {
            // Declared inside the worker because a non-video post replaces it with "Not a Video".
            String failureMessage = context.getString(R.string.fetching_video_failure);
            InstagramVideo instagramVideo = null;
            try {
                Document doc_Instagram = Jsoup.connect(instagramLink).get();
                Elements script_Instagram_elements = doc_Instagram.select("script");
                String injectedPostJson = null;
                instagramVideo = new InstagramVideo();
                for (Element element : script_Instagram_elements) {
                    if (element.data().contains("window._sharedData")) {
                        String sharedData = element.data();
                        if (sharedData != null) {
                            // 21 is the 18 characters of "window._sharedData" plus the 3 of " = ".
                            // This assumes that exact spacing after the last occurrence of the
                            // marker.
                            int startIndex = sharedData.lastIndexOf("window._sharedData") + 21;
                            // startIndex passes the length only when fewer than 3 characters
                            // follow the marker. In that case the marker is removed from the whole
                            // text instead of taking a substring.
                            injectedPostJson = (sharedData.length() - startIndex) < 0 ? sharedData.replace("window._sharedData", "") : sharedData.substring(startIndex);
                            injectedPostJson = injectedPostJson.replace(";</script>", "").replace(";", "");
                            try {
                                JSONObject jsonObject = new JSONObject(injectedPostJson);
                                if (jsonObject.has("entry_data")) {
                                    JSONObject entry_data = Json.getJsonObject_FromJsonObject(jsonObject, "entry_data");
                                    JSONArray PostPage = Json.getJsonArray_FromJsonObject(entry_data, "PostPage");
                                    if (PostPage != null) {
                                        // Each PostPage entry is examined. A later video entry
                                        // overwrites the fields set by an earlier one.
                                        for (int i = 0; i < PostPage.length(); i++) {
                                            JSONObject postObject = Json.getJsonObject_FromJsonArray(PostPage, i);
                                            if (postObject != null) {
                                                JSONObject graphQL = Json.getJsonObject_FromJsonObject(postObject, "graphql");
                                                JSONObject shortcode_media = Json.getJsonObject_FromJsonObject(graphQL, "shortcode_media");
                                                JSONObject dimensions = Json.getJsonObject_FromJsonObject(shortcode_media, "dimensions");
                                                boolean is_video = Json.getBoolean_FromJsonObject(shortcode_media, "is_video");
                                                if (is_video) {
                                                    instagramVideo.setWidth(Json.getInteger_FromJsonObject(dimensions, "width"));
                                                    instagramVideo.setHeight(Json.getInteger_FromJsonObject(dimensions, "height"));
                                                    instagramVideo.setVideoUrl(Json.getString_FromJsonObject(shortcode_media, "video_url"));
                                                    JSONObject edge_media_to_caption = Json.getJsonObject_FromJsonObject(shortcode_media, "edge_media_to_caption");
                                                    JSONArray jsonEdges = Json.getJsonArray_FromJsonObject(edge_media_to_caption, "edges");
                                                    // Only the first caption edge is used as the title.
                                                    // A post without captions keeps a null title.
                                                    if (jsonEdges.length() > 0) {
                                                        JSONObject jsonEdge = Json.getJsonObject_FromJsonArray(jsonEdges, 0);
                                                        JSONObject node = Json.getJsonObject_FromJsonObject(jsonEdge, "node");
                                                        instagramVideo.setTitle(Json.getString_FromJsonObject(node, "text"));
                                                    }
                                                } else {
                                                    // Used only if no video URL is found, since a later
                                                    // video entry makes the success check below pass.
                                                    failureMessage = "Not a Video";
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (instagramVideo != null && instagramVideo.getVideoUrl() != null && !instagramVideo.getVideoUrl().isEmpty()) {
                view.setVideoTitle(instagramVideo.getTitle());
                view.setVideoURI(Uri.parse(instagramVideo.getVideoUrl()), ".mp4");
            } else {
                fetchingFailed(instagramLink, failureMessage);
            }

            view.hideLoader();
        }).start();
    }

    /**
     * The shared failure path: hides the loader, shows the message, and sends a "fetching_failed"
     * analytics event with the source URL under "content_type".
     */
    private void fetchingFailed(String url, String failureMessage) {
        view.hideLoader();
        view.showMessage(failureMessage);

        Bundle params = new Bundle();
        params.putString("content_type", url);
        Analytics.sendEvent(context,
                "fetching_failed",
                params);
    }

    /**
     * Resolves a tweet's video variants through twitter4j. doInBackground parses the tweet id and
     * queries the API; onPostExecute, on the main thread, picks a failure, a quality dialog or a
     * direct download by the number of variants.
     */
    private class GetTwitterVideo extends AsyncTask<Void, Void, List<VideoQuality>> {

        private String url;
        /**
         * Written by doInBackground and read by onPostExecute, which runs after it.
         */
        private String title;

        GetTwitterVideo(String url) {
            this.url = url;
        }

        @Override
        protected List<VideoQuality> doInBackground(Void... voids) {
            String id = url;

            if (url.contains("/")) {
                id = url.substring(url.lastIndexOf("/") + 1);
            }

            Pattern digits = Pattern.compile("\\d+");
            Pattern letterS = Pattern.compile("s", Pattern.CASE_INSENSITIVE);

            // If the last segment holds a digit run and the URL any 's', the first digit run in
            // that segment becomes the id. The match ignores case, so "https" alone satisfies it.
            Matcher digitsMatcher = digits.matcher(id);
            Matcher letterSMatcher = letterS.matcher(url);
            if (digitsMatcher.find() && letterSMatcher.find()) {
                id = digitsMatcher.group();
            }

            // When no digit run was found, the segment is trimmed at the first '?', lowercase 's'
            // or '=' instead. For example, "789s" is cut to "789".
            if (id.contains("?")) {
                id = id.substring(0, id.indexOf("?"));
            }

            if (id.contains("s")) {
                id = id.substring(0, id.indexOf("s"));
            }

            if (id.contains("=")) {
                id = id.substring(0, id.indexOf("="));
            }

            List<VideoQuality> videoQualities = new ArrayList<>();
            try {
                // A non-numeric id throws NumberFormatException, which the outer catch logs as a
                // non-fatal error together with the URL and the id. API errors are only printed.
                long tweetId = Long.parseLong(id);
                try {
                    twitter4j.Status status = TwitterUtil.getInstance().getTwitter().showStatus(tweetId);
                    title = status.getText();
                    for (ExtendedMediaEntity extendedMediaEntity : status.getExtendedMediaEntities()) {
                        for (int index = 0; index < extendedMediaEntity.getVideoVariants().length; index++) {
                            VideoQuality videoQuality = new VideoQuality();
                            // Only variants whose content type contains "video" are kept, each
                            // with its bitrate. A VideoQuality is built on every pass but added
                            // only for those variants.
                            if (extendedMediaEntity.getVideoVariants()[index].getContentType().contains("video")) {
                                videoQuality.setUrl(extendedMediaEntity.getVideoVariants()[index].getUrl());
                                videoQuality.setMime(extendedMediaEntity.getVideoVariants()[index].getContentType());
                                videoQuality.setBitrate(extendedMediaEntity.getVideoVariants()[index].getBitrate());
                                videoQualities.add(videoQuality);
                            }
                        }
                    }
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.logNonFatalError(e,
                        "DownloadPresenter GetTwitterVideo",
                        "Twitter Url",
                        url,
                        "Twitter Id",
                        id);
            }
            // Never null; an empty list signals failure to onPostExecute.
            return videoQualities;
        }

        @Override
        protected void onPostExecute(List<VideoQuality> videoQualities) {
            super.onPostExecute(videoQualities);
            // Hides the loader before branching; on the failure branch fetchingFailed repeats the
            // hide.
            view.hideLoader();

            if (this.title == null || this.title.isEmpty())
                this.title = "" + System.currentTimeMillis();

            // No variants means failure, more than one opens the quality dialog, and exactly one
            // is handed straight to the view with ".mp4".
            if (videoQualities.size() == 0) {
                // fetching failure
                fetchingFailed(url, context.getString(R.string.fetching_video_failure));
            } else if (videoQualities.size() > 1) {
                // show selection dialog
                view.showCustomizedQualityDialog(videoQualities, title);
            } else {
                // direct download
                view.setVideoTitle(title);
                view.setVideoURI(Uri.parse(videoQualities.get(0).getUrl()), ".mp4");
            }
        }
    }

}
