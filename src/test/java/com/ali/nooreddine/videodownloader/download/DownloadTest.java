/*
 * Covers the download screen's fetch of a shared or typed link for each site it handles. Each test
 * checks one of three outcomes: an alert on failure, a quality list when the site offers several
 * streams, or the request queued for download with its title and URL. fetch() starts the activity
 * with the link shared in and stores it in the field that the assertions and message() read.
 * message() waits for an alert before it returns the expected string. settleOnQueued() waits for
 * an exact number of queued requests.
 */
package com.ali.nooreddine.videodownloader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.AppTest;
import com.ali.nooreddine.videodownloader.MainActivity;
import com.ali.nooreddine.videodownloader.browse.BrowseWebView;
import com.ali.nooreddine.videodownloader.login.FacebookLoginDialog;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;

import java.time.Duration;

import java.util.Arrays;
import java.util.HashSet;

public class DownloadTest extends AppTest {

    /**
     * Set by each test through fetch() or start() before any helper reads it.
     */
    private MainActivity activity;

    private void fetch(String link) {
        activity = start(link);
    }

    private String message(int id) {
        // Java evaluates assertEquals arguments left to right, so this wait runs before the
        // alertMessage() call beside it reads the dialog.
        settle(() -> alert() != null);
        return activity.getString(id);
    }

    private void settleOnQueued(int count) {
        settle(() -> queued().size() == count);
    }

    @Test
    public void pasteButtonFetchesTheLinkOnTheClipboard() {
        activity = start(null);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", sites + "instagram.com/p/clip1/"));
        // The paste button takes the link from the clipboard's primary clip, which is set to an
        // Instagram post just above.
        activity.findViewById(R.id.paste_clip).performClick();
        settleOnQueued(1);
        // The title joins the site name with the post id, so clip1 becomes "Instagram video
        // clip1.mp4".
        assertEquals("Instagram video clip1.mp4", title(queued().get(0)));
        assertEquals(sites + "media/clip1.mp4", url(queued().get(0)));
    }

    @Test
    public void downloadShowsThePreviewAndTheAds() {
        // The shown count is read before the fetch because it is static and carries over from
        // earlier tests; only the rise of one is asserted.
        int interstitials = InterstitialAd.getShownCount();
        fetch(sites + "vm.tiktok.com/ad1/");
        settleOnQueued(1);
        assertEquals(interstitials + 1, InterstitialAd.getShownCount());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.rect_ad_view)).getText().toString());
        View icon = activity.findViewById(R.id.controller_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, make a tap on the
        // controller icon.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing the main looper one second lets playback start and the icon hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((VideoView) activity.findViewById(R.id.videoView)).isPlaying());
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void instagramPictureIsNotAVideo() {
        fetch(sites + "instagram.com/p/photo1/");
        settle(() -> alert() != null);
        // A post that is a picture gives a "Not a Video" alert and queues nothing.
        assertEquals("Not a Video", alertMessage());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void siteAnswering404FailsToFetch() {
        fetch(sites + "instagram.com/explore/");
        assertEquals(message(R.string.fetching_video_failure), alertMessage());
    }

    @Test
    public void tikTokLinkIsDownloadedUnderItsId() {
        fetch(sites + "vm.tiktok.com/tk42/");
        settleOnQueued(1);
        // TikTok files are named after the id in the short link with no site prefix, so tk42
        // becomes tk42.mp4.
        assertEquals("tk42.mp4", title(queued().get(0)));
    }

    @Test
    public void tikTokPageWithoutVideoFailsToFetch() {
        fetch(sites + "vm.tiktok.com/none1/");
        assertEquals(message(R.string.fetching_video_failure), alertMessage());
    }

    @Test
    public void dailyMotionOffersItsQualitiesButAuto() {
        fetch(sites + "dailymotion.com/video/x7dm");
        settle(() -> qualityList() != null);
        // The qualities are compared as sets because only their membership is asserted. The auto
        // entry is left out, which leaves 380p and 720p.
        assertEquals(new HashSet<>(Arrays.asList("380p", "720p")), new HashSet<>(qualityTitles()));
        chooseQuality("720p");
        settleOnQueued(1);
        assertEquals("DailyMotion video x7dm.mp4", title(queued().get(0)));
        // Choosing 720p queues that stream's own URL, x7dm-720.mp4.
        assertEquals(sites + "media/x7dm-720.mp4", url(queued().get(0)));
    }

    @Test
    public void dailyMotionConfigWithoutThePlayerStatementIsRead() {
        fetch(sites + "dailymotion.com/video/bare1");
        settle(() -> qualityList() != null);
        // A config without the player statement still yields the same two qualities.
        assertEquals(new HashSet<>(Arrays.asList("380p", "720p")), new HashSet<>(qualityTitles()));
    }

    @Test
    public void vimeoOffersItsProgressiveStreams() {
        fetch("https://vimeo.com/7788");
        settle(() -> qualityList() != null);
        // Vimeo's list is compared in order, with 360p before 720p.
        assertEquals(Arrays.asList("360p", "720p"), qualityTitles());
        chooseQuality("360p");
        settleOnQueued(1);
        assertEquals("7788.mp4", title(queued().get(0)));
    }

    @Test
    public void vimeoWithoutNetworkFailsToFetch() {
        activity = start(null);
        // The active network info is cleared before the link is typed into the url field, so the
        // fetch starts with no network and must fail.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((android.widget.EditText) activity.findViewById(R.id.url_field)).setText("https://vimeo.com/7788");
        assertEquals(message(R.string.fetching_video_failure), alertMessage());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void tweetWithSeveralVariantsOffersThemByResolution() {
        fetch("https://twitter.com/someone/status/1234");
        settle(() -> qualityList() != null);
        // Variants are titled by resolution and listed from the highest, 1280x720 and then
        // 640x360.
        assertEquals(Arrays.asList("1280x720", "640x360"), qualityTitles());
        chooseQuality("640x360");
        settleOnQueued(1);
        // Tweet titles are "Tweet " followed by the status id.
        assertEquals("Tweet 1234.mp4", title(queued().get(0)));
        assertEquals(sites + "media/1234-360.mp4", url(queued().get(0)));
    }

    @Test
    public void tweetWithOneVariantIsDownloadedDirectly() {
        // The query after the status id is not part of the id. With a single variant no list is
        // shown and it is queued at once.
        fetch("https://twitter.com/someone2/status/4321?s=20");
        settleOnQueued(1);
        assertEquals(sites + "media/4321-360.mp4", url(queued().get(0)));
    }

    @Test
    public void facebookVideoIsFoundInThePageAndDownloaded() {
        fetch("https://m.facebook.com/story.php?id=9");
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://m.facebook.com/story.php?id=9", shadowOf(webView).getLastLoadedUrl());
        // The test fires onPageFinished itself. The client then loads a script URL naming
        // processHTML, so the page's HTML comes back through the interface registered as
        // DownloadFragment.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.facebook.com/story.php?id=9");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("processHTML"));
        DownloadFragment.MyJavaScriptInterface page = (DownloadFragment.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("DownloadFragment");
        // HTML that contains an inlineVideo element makes the fragment load a second script aimed
        // at that element.
        page.processHTML("<div data-sigil=\"inlineVideo\"></div>");
        idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("inlineVideo"));
        // The interface is called the way the page script would call it, with the video URL and
        // the id 9.
        page.processVideo(sites + "media/fb9.mp4", "9");
        settleOnQueued(1);
        assertEquals(sites + "media/fb9.mp4", url(queued().get(0)));
    }

    @Test
    public void facebookPageAskingToLogInOpensTheLoginDialog() {
        fetch("https://m.facebook.com/story.php?id=9");
        WebView webView = activity.findViewById(R.id.webview);
        ((DownloadFragment.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("DownloadFragment"))
                .processHTML("<a>Log In</a>");
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("facebookLogin"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("facebookLogin") instanceof FacebookLoginDialog);
    }

    @Test
    public void facebookVideoThatFailsToLoadOpensItInBrowse() {
        fetch("https://m.facebook.com/watch/?v=9");
        WebView webView = activity.findViewById(R.id.webview);
        // A console message containing "failed to load video" moves the user to the browse screen
        // with the same link loaded.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("failed to load video", "page", 1, ConsoleMessage.MessageLevel.LOG));
        idle();
        assertTrue(screen(activity) instanceof BrowseWebView);
        WebView page = activity.findViewById(R.id.webview);
        assertEquals("https://m.facebook.com/watch/?v=9", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void facebookVideoWithoutAValidLinkIsNotDownloaded() {
        fetch("https://m.facebook.com/story.php?id=9");
        WebView webView = activity.findViewById(R.id.webview);
        ((DownloadFragment.MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("DownloadFragment"))
                .processVideo("blob:story", "9");
        assertEquals(message(R.string.no_valid_url), alertMessage());
        assertTrue(queued().isEmpty());
    }
}
