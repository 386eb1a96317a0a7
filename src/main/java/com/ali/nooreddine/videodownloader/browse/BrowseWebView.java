/*
 * Builds a browser screen. It has a toolbar whose back arrow follows the layout direction, an
 * address field that mirrors the page's URL, a progress bar, and a JavaScript-enabled WebView that
 * opens the urlExtra argument. The WebView's download listener hands each file to a presenter made
 * with this fragment as its callback.
 */
package com.ali.nooreddine.videodownloader.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.model.VideoQuality;
import com.ali.nooreddine.videodownloader.utils.Utils;

import java.util.List;

/**
 * A page of a site, opened from the browse list. Files the page starts to download are queued
 * through BrowseWebViewPresenter.
 */
public class BrowseWebView extends BaseFragment implements BrowseWebViewCallBack {

    private BrowseWebViewPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.facebook_login_webview, container, false);
        // A new presenter is made each time the view is created, bound to the current context.
        presenter = new BrowseWebViewPresenter(getContext(), this);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        EditText link_value = rootView.findViewById(R.id.link_value);
        ProgressBar webProgress = rootView.findViewById(R.id.progress_web);
        WebView webView = rootView.findViewById(R.id.webview);

        toolbar.setNavigationIcon(Utils.isRTL() ? R.drawable.ic_rtl_arrow_back_white_24dp : R.drawable.ic_arrow_back_white_24dp);
        // The arrow goes through the activity's own Back handling; nothing happens once the
        // fragment is detached.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps and redirects inside this WebView instead of
        // handing them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Updated on every progress step, so the field follows redirects and link taps;
                // the bar hides once progress reaches 100.
                link_value.setText(view.getUrl());
                webProgress.setProgress(newProgress);
                webProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // Each download the page starts goes to the presenter with its url, Content-Disposition
        // header and MIME type.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                presenter.downloadVideo(url, contentDisposition, mimeType, true));

        // With no arguments or no urlExtra, the WebView stays blank and the address field stays
        // empty.
        String url = getArguments() != null ? getArguments().getString("urlExtra") : null;
        if (url != null) {
            link_value.setText(url);
            webView.loadUrl(url);
        }
        return rootView;
    }

    /**
     * Nothing hands this view a quality list: a page's downloads reach the presenter as single
     * files.
     */
    @Override
    public void showCustomizedQualityDialog(List<VideoQuality> videoQualities, String title) {
    }
}
