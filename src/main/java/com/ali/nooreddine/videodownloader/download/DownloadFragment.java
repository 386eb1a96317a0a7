/*
 * Turns a pasted or shared link into a video file queued with the system DownloadManager. Text in
 * the URL field goes to the presenter, which answers through the view callbacks with one of three
 * things: a direct media URI (setVideoURI), a list of qualities (showCustomizedQualityDialog) or a
 * page to scrape (loadUrlWebView). Scraping runs in the WebView, whose injected scripts call back
 * into MyJavaScriptInterface and end either with a media URL or with the page handed to the browse
 * screen. The fields url and title carry state between these paths and startDownload. onResume
 * drives the ads and the rating prompt.
 */
package com.ali.nooreddine.videodownloader.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.Analytics;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.MainActivity;
import com.ali.nooreddine.videodownloader.login.FacebookLoginDialog;
import com.ali.nooreddine.videodownloader.model.VideoQuality;
import com.ali.nooreddine.videodownloader.utils.RateTheApp;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class DownloadFragment extends BaseFragment implements DownloadFragmentViewInterAction {

    private Button download_btn;
    private TextInputEditText url_field;
    private VideoView videoView;
    private ImageView controller_icon;
    /**
     * Created in onCreate, which runs before onCreateView, so the watcher and callbacks installed
     * there can always reach it.
     */
    private DownloadPresenter presenter;
    private WebView webview;
    private TextInputEditText video_title;
    /**
     * Media URL that startDownload enqueues. Every edit of the URL field clears it. It is set
     * again only by setVideoURI or the public startDownload, so an edit drops the previous link.
     */
    private String url;
    /**
     * Name used for the saved file. It is filled from the page title, setVideoTitle or the title
     * field, and startDownload falls back to NewVideo.
     */
    private String title;
    /**
     * Link passed in through the shareableUrlExtra argument; it is pasted into the field once the
     * view exists.
     */
    private String shareableUrl = null;
    /**
     * Last page loaded by loadUrlWebView. It is reused to reload after login and to open the
     * browse screen when scraping fails.
     */
    private String facebookUrl;

    private AdView rect_ad_view;
    /**
     * Chosen by the consent callback; false adds the non-personalized extras to each rect ad
     * request.
     */
    private boolean mShowPersonalAds = true;
    /**
     * Set once the video-finding script has been injected, so onPageFinished does not send the
     * HTML to processHTML again for the same link; pasteUrlIntoField resets it.
     */
    private boolean facebookFetched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DownloadPresenter(this, getActivity());

        if (getArguments() != null) {
            this.shareableUrl = getArguments().getString("shareableUrlExtra");
        }

    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.download_view, container, false);
        url_field = rootView.findViewById(R.id.url_field);
        webview = rootView.findViewById(R.id.webview);
        download_btn = rootView.findViewById(R.id.download_btn);
        Button paste_btn = rootView.findViewById(R.id.paste_clip);
        videoView = rootView.findViewById(R.id.videoView);
        controller_icon = rootView.findViewById(R.id.controller_icon);
        video_title = rootView.findViewById(R.id.video_title);
        rect_ad_view = rootView.findViewById(R.id.rect_ad_view);
        // Stays disabled until a media URI arrives in setVideoURI or startDownload(Uri, ...).
        download_btn.setEnabled(false);
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

            // A confirmed single tap toggles playback, and the controller icon is visible only
            // while paused.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    controller_icon.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    controller_icon.setVisibility(View.GONE);
                }
                return true;
            }
        };
        final GestureDetector gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);

        // The icon starts disabled until a video is set. Both views feed the same detector and
        // consume every touch by returning true.
        controller_icon.setEnabled(false);
        videoView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });
        controller_icon.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });
        // Reads only the first clipboard item. A missing clip or a non-text item passes null,
        // which pasteUrlIntoField ignores.
        paste_btn.setOnClickListener(view -> {
            if (getContext() != null) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                String clipboardText = null;
                if (clipboard != null && clipboard.hasPrimaryClip()) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    if (item != null && item.getText() != null) {
                        clipboardText = item.getText().toString();
                    }
                }
                pasteUrlIntoField(clipboardText);
            }
        });
        url_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit discards the previous title and media URL, so the download button finds
                // no valid url until a new fetch answers.
                video_title.setVisibility(View.GONE);
                video_title.setText("");
                title = null;
                url = null;
                String inputUrl = url_field.getText().toString().trim();
                if (Patterns.WEB_URL.matcher(inputUrl).matches()) {
                    presenter.fetchVideo(inputUrl);
                } else if (inputUrl.contains("https://")) {
                    inputUrl = inputUrl.substring(inputUrl.indexOf("https://"));
                    if (Patterns.WEB_URL.matcher(inputUrl).matches()) {
                        url_field.setText(inputUrl);
                    }
                } else if (inputUrl.contains("http://")) {
                    inputUrl = inputUrl.substring(inputUrl.indexOf("http://"));
                    if (Patterns.WEB_URL.matcher(inputUrl).matches()) {
                        url_field.setText(inputUrl);
                    }
                }
            }
        });

        // A manual download always uses the .mp4 extension and a visible notification.
        download_btn.setOnClickListener(view -> startDownload(".mp4", false));
        // JavaScript must be on for the injected scripts. The interface name DownloadFragment is
        // the window.DownloadFragment object those scripts call.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.addJavascriptInterface(new MyJavaScriptInterface(), "DownloadFragment");
        // Cookies are accepted so the WebView keeps page sessions between loads, including the
        // reload that follows the login dialog.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();

        webview.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                // The scraping script logs this exact text when no inline video is found, so the
                // console is how that failure reaches Java; the page is then opened in the browse
                // screen.
                if (cm.message().contains("failed to load video")) {
                    openBrowseFragment(facebookUrl);
                }
                return super.onConsoleMessage(cm);
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            // Each finished load hides the loader. A page whose title equals the literal checked
            // below goes to the browse screen instead of being scraped, but only while the
            // fragment is attached. Otherwise, until facebookFetched is set, the full html markup
            // is sent to processHTML.
            public void onPageFinished(WebView view, String url) {
                hideLoader();
                title = view.getTitle();
                if (title != null && title.equals("Facebook Watch")) {
                    if (isAdded()) {
                        openBrowseFragment(facebookUrl);
                    }
                    return;
                }
                if (!facebookFetched) {
                    webview.loadUrl("javascript: window.DownloadFragment.processHTML(document.getElementsByTagName('html')[0].innerHTML);");
                }
            }

            public void onLoadResource(WebView view, String url) {
            }
        });
        // Runs after all listeners are installed, so the shared link triggers the watcher and the
        // fetch.
        if (shareableUrl != null && !shareableUrl.isEmpty()) {
            pasteUrlIntoField(shareableUrl);
        }
        return rootView;
    }

    /**
     * Setting the field text fires the watcher, which starts the fetch. The link is then logged
     * and copied back to the clipboard. Null or empty input only resets facebookFetched.
     */
    public void pasteUrlIntoField(String urlValue) {
        facebookFetched = false;
        if (urlValue != null && !urlValue.isEmpty()) {
            url_field.setText(urlValue);
            Bundle bundle = new Bundle();
            bundle.putString("content_type", urlValue);
            Analytics.sendEvent(getContext(), "paste_success", bundle);
            video_title.setText("");
            if (getContext() != null) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Source Text", urlValue);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        }
    }

    /**
     * Returns the DownloadManager id, or -1 when url is missing or invalid or when the enqueue
     * fails. ext gets a leading dot when it has none: 'mp4' becomes '.mp4', while '.webm' and ''
     * stay as they are.
     */
    private long startDownload(@Nullable String ext, boolean isSilentNotification) {
        if (ext != null && !ext.isEmpty() && !ext.contains(".")) {
            ext = "." + ext;
        }
        long downloadId = -1;
        if (url == null || url.isEmpty() || !Patterns.WEB_URL.matcher(url).matches()) {
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                showMessage(getString(R.string.no_valid_url));
            }
            return downloadId;
        }
        // Ads and the toast run only after the URL check passes.
        showInterstitialAds();
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            showToastMessage(getString(R.string.downloading));
        }

        // A non-empty title field overrides title, so a name typed there wins over the scraped
        // one. When both are empty the file is named NewVideo and the field shows it.
        String titleValue = video_title.getText().toString();

        if (!titleValue.isEmpty()) {
            title = titleValue;
        }
        if (title == null || title.isEmpty()) {
            title = "NewVideo";
            video_title.setText(title);
        }
        Uri videoUriPath = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(videoUriPath);
        // Wi-Fi, mobile, roaming and metered networks are all allowed. Charging is not required, a
        // setting that exists only from API 24.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresCharging(false);
        }
        request.setAllowedOverMetered(true);
        request.setTitle(title + ext);
        // Silent requests, used for the separate audio stream, are hidden from notifications and
        // from the Downloads UI.
        if (isSilentNotification) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(false);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        request.allowScanningByMediaScanner();

        // The public-directory destination throws IllegalStateException when that directory cannot
        // be used. The fallback builds a Video Downloader folder under the external storage root
        // as a file URI.
        try {
            request.setDestinationInExternalPublicDir(File.separator + "Video Downloader",
                    title + ext);
        } catch (IllegalStateException ignore) {
            request.setDestinationUri(Uri.withAppendedPath(
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Video Downloader/")),
                    title + ext));
        }
        DownloadManager manager = null;
        // Any failure here leaves downloadId at -1. Only a successful enqueue sets the
        // openRatingDialog flag that onResume reads.
        try {
            manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = manager.enqueue(request);
            Utils.saveToSharedPreferencesBoolean("openRatingDialog", true);
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                showMessage(getString(R.string.something_wrong));
            }
        }
        // send logs to Analytics Events Dashboard
        Bundle bundle = new Bundle();
        bundle.putString("item_name", title);
        bundle.putString("content_type", url);
        Analytics.sendEvent(getContext(), "start_download", bundle);
        return downloadId;
    }

    @Override
    public void setVideoURI(final Uri videoUriPath, @Nullable String ext) {
        // url is stored on the calling thread, which can be a WebView JavaScript thread, while all
        // view work is posted to the UI thread. Reaching this method also starts the download at
        // once with a visible notification.
        hideLoader();
        if (videoUriPath != null) {
            // extract url
            url = videoUriPath.toString();
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // enable the download button and show the player view
                    download_btn.setEnabled(true);
                    videoView.setVideoURI(videoUriPath);
                    // Moves to 300 ms without starting playback, and the icon is shown so a tap
                    // can play it.
                    videoView.seekTo(300);
                    videoView.requestFocus();
                    controller_icon.setVisibility(View.VISIBLE);
                    controller_icon.setEnabled(true);
                    // start downloading
                    startDownload(ext, false);
                });
            }
        }
    }

    /**
     * Same preview setup as setVideoURI, but done on the calling thread, so it must be called on
     * the UI thread. It returns the download id so callers can pair a video download with its
     * audio download.
     */
    public long startDownload(Uri uri, @Nullable String ext, boolean isSilentNotification) {
        hideLoader();
        url = uri.toString();
        download_btn.setEnabled(true);
        videoView.setVideoURI(uri);
        videoView.seekTo(300);
        videoView.requestFocus();
        controller_icon.setVisibility(View.VISIBLE);
        controller_icon.setEnabled(true);
        return startDownload(ext, isSilentNotification);
    }

    /**
     * Removes characters unsafe in file names, emoji and symbol ranges, newlines and brackets,
     * then keeps at most 50 characters; null is ignored. The first pass deletes characters such as
     * : ? / and the second turns @ + [ ] ' into spaces. For example, "Cat's [clip]!" becomes "Cat
     * s  clip " once the third pass drops the '!'.
     */
    @Override
    public void setVideoTitle(final String rawTitle) {
        if (rawTitle != null) {
            String newTitle = rawTitle.replaceAll("[\\\\><\"|*?%:#/]", "");
            String regex = "[#@|?*<\":>+\\[\\]/']";
            newTitle = newTitle.replaceAll(regex, " ");
            String punctuation = "[#@؟!,،']";
            newTitle = newTitle.replaceAll(punctuation, "");
            newTitle = newTitle.replaceAll("[\u2190-\u21FF]|[\u2600-\u26FF]|[\u2700-\u27BF]|[\u3000-\u303F]|[\\x{1F300}-\\x{1F64F}]|[\\x{1F680}-\\x{1F6FF}]", "");
            newTitle = newTitle.replaceAll("\n", "");
            newTitle = newTitle.replaceAll("\\(", "");
            newTitle = newTitle.replaceAll("\\)", "");

            if (newTitle.length() > 50) {
                newTitle = newTitle.substring(0, 50);
            }
            title = newTitle;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    video_title.setVisibility(View.VISIBLE);
                    video_title.setText(title);
                });
            }
        }
    }

    @Override
    public void loadUrlWebView(String url) {
        // Remembered so the login callback and the browse hand-off reuse the same page;
        // onPageFinished hides the loader again.
        this.facebookUrl = url;
        showLoader();
        webview.loadUrl(url);
    }

    @Override
    public void showCustomizedQualityDialog(final List<VideoQuality> videoQualityList, final String title) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            getActivity().runOnUiThread(() -> {
                FragmentActivity mActivity = getActivity();
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.select_quality_title))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.cancel())
                        .create();
                // Sorts by highest bitrate first. With bitrates 500 and 1000, comparing
                // videoQuality=500 to t1=1000 returns 1, so 1000 is listed before 500.
                Collections.sort(videoQualityList, (videoQuality, t1) -> {
                    long x = t1.getBitrate();
                    long y = videoQuality.getBitrate();
                    return (x < y) ? -1 : ((x == y) ? 0 : 1);
                });
                LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = layoutInflaterAndroid.inflate(R.layout.video_option_view, null);
                alertDialog.setView(mView);
                RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                // On a pick the title is cut to 55 characters and cleaned. Entries with isYt true
                // download the video directly, plus the audio silently as a second request when an
                // audio URL exists. The two ids are then cached as 'videoId-audioId_true', for
                // example '12-13_true'. Other entries go through setVideoURI, with '.mp4' when the
                // mime mentions mp4 and no extension otherwise.
                VideoOptionAdapter adapter = new VideoOptionAdapter(getContext(), videoQualityList,
                        quality -> {
                            setVideoTitle(title.length() > 55 ? title.substring(0, 55) : title);
                            if (quality.isYt()) {
                                String videoUrl = quality.getUrl();
                                String ext = "." + quality.getMime();
                                String key = "" + startDownload(Uri.parse(videoUrl), ext, false);
                                key = key + "-";
                                if (quality.getAudioUrl() != null && !quality.getAudioUrl().isEmpty()) {
                                    key += startDownload(Uri.parse(quality.getAudioUrl()), quality.getAudioExt(), true);
                                    key += "_true";
                                }
                                if (quality.getAudioUrl() != null && !quality.getAudioUrl().isEmpty()) {
                                    Utils.cacheDownloadIds(key, getContext());
                                }

                            } else {
                                String mime = ".mp4";
                                if (quality.getMime() != null && !quality.getMime().isEmpty()) {
                                    mime = quality.getMime().toLowerCase();
                                }
                                String ext = "";
                                if (mime.contains("mp4")) {
                                    ext = ".mp4";
                                }
                                if (quality.getUrl() != null) {
                                    setVideoURI(Uri.parse(quality.getUrl()), ext);
                                } else {
                                    showMessage(getString(R.string.something_wrong));
                                }
                            }
                            alertDialog.dismiss();
                        });
                recyclerView.setAdapter(adapter);
                alertDialog.show();
            });
        }

    }

    /**
     * The host activity must be a MainActivity, because of the cast.
     */
    private void openBrowseFragment(String url) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((MainActivity) getActivity()).openBrowseFragment(url);
        }
    }

    /**
     * Injected page scripts call these methods on a WebView background thread rather than the UI
     * thread, which is why view work is posted.
     */
    class MyJavaScriptInterface {

        @JavascriptInterface
        public void processVideo(String videoUrl, String videoId) {
            setVideoURI(Uri.parse(videoUrl), ".mp4");
            setVideoTitle(title);

        }

        @JavascriptInterface
        public void processHTML(final String html) {

            if (html.toLowerCase().contains("log in")) {
                hideLoader();
                if (getActivity() != null) {
                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                    Fragment prev = supportFragmentManager.findFragmentByTag("facebookLogin");
                    if (prev != null) {
                        fragmentTransaction.remove(prev);
                    }
                    FacebookLoginDialog facebookLoginDialog = new FacebookLoginDialog();
                    facebookLoginDialog.setCallback(() -> {
                        showLoader();
                        webview.loadUrl(facebookUrl);
                    });
                    if (!facebookLoginDialog.isAdded()) {
                        facebookLoginDialog.show(fragmentTransaction, "facebookLogin");
                    }
                }
            } else {
                webview.post(() -> {
                    // Set before injecting so that later page-finished events for this link skip
                    // processHTML.
                    facebookFetched = true;
                    // The script finds div elements whose data-sigil contains inlineVideo, parses
                    // their data-store JSON and passes src and videoID to processVideo for each
                    // match. If none match, it logs the failure text that the console handler
                    // watches for.
                    webview.loadUrl("javascript:var el = document.querySelectorAll('div[data-sigil]');\n" +
                            "var found = 'false';\n" +
                            "for(var i=0;i<el.length; i++) {\n" +
                            "var sigil = el[i].dataset.sigil;\n" +
                            "if(sigil.indexOf('inlineVideo') > -1){\n" +
                            "var jsonData = JSON.parse(el[i].dataset.store);" +
                            "\n" +
                            "console.log(jsonData['src']);\n" +
                            "" +
                            "window.DownloadFragment.processVideo(jsonData['src'],jsonData['videoID']);\n" +
                            "found = 'true';}}\n" +
                            "if(found == 'false'){console.log('failed to load video');}");
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestAds();
        boolean neverShowAgain = Utils.readFromSharedPreferencesBoolean("neverShowRatingAgain", false);
        boolean openRatingDialog = Utils.readFromSharedPreferencesBoolean("openRatingDialog", false);
        if (!neverShowAgain && openRatingDialog) {
            int appRaterRemindMeMillis = getResources().getInteger(R.integer.app_rater_remind_me_milliseconds);
            long savedTimeOfRating = Utils.readFromSharedPreferencesLong("timeOfRating");
            if (savedTimeOfRating < System.currentTimeMillis() - appRaterRemindMeMillis) {
                RateTheApp ratingThisApp = new RateTheApp();
                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && !ratingThisApp.isAdded()) {
                    ratingThisApp.show(getActivity().getSupportFragmentManager(), "RateTheApp");
                    Analytics.sendEvent(getContext(), "show_app_rater");
                    Utils.saveToSharedPreferencesBoolean("openRatingDialog", false);
                    Utils.saveToSharedPreferencesLong("timeOfRating", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Does nothing when AdMob ads are off. The rect ad listener is attached only when that slot is
     * enabled, but the consent check, which loads the ad, runs either way.
     */
    private void requestAds() {
        if (!Utils.isAdMobAdsEnabled()) {
            return;
        }
        if (Utils.isRectAdMobEnabled()) {
            initializeAdMobRectAds();
        }
        checkAdConsent();
    }


    /**
     * Only PERSONALIZED and NON_PERSONALIZED lead to a load; any other status, or a failed update,
     * leaves the ad unloaded.
     */
    private void checkAdConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        String[] publisherIds = {getString(R.string.admob_publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("MainActivity", "onConsentInfoUpdated, Consent Status = ${consentStatus.name}");
                switch (consentStatus) {
                    case PERSONALIZED:
                        mShowPersonalAds = true;
                        loadAdMobRectAds();
                        break;
                    case NON_PERSONALIZED:
                        mShowPersonalAds = false;
                        loadAdMobRectAds();
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.d("MainActivity", "onFailedToUpdateConsentInfo: " + errorDescription);
            }

        });
    }

    /**
     * Closing an ad loads a fresh one through loadAdMobRectAds.
     */
    public void initializeAdMobRectAds() {
        rect_ad_view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("mAdView", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                loadAdMobRectAds();
            }


            @Override
            public void onAdOpened() {
            }

        });
    }

    /**
     * Skipped while the activity is gone or finishing. Without personal consent, the request
     * carries the non-personalized extras bundle.
     */
    public void loadAdMobRectAds() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            AdRequest adRequest;
            if (!mShowPersonalAds) {
                adRequest = new AdRequest.Builder().addTestDevice("A4BF5EFCC7F17F1201F0F1C24CF4722C").addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                        .build();
            } else {
                adRequest = new AdRequest.Builder().addTestDevice("A4BF5EFCC7F17F1201F0F1C24CF4722C")
                        .build();
            }
            rect_ad_view.loadAd(adRequest);
        }
    }

    /**
     * npa=1 is the AdMob network extra that asks for non-personalized ads.
     */
    private Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
