/*
 * Shows a full-screen dialog holding a WebView that opens the mobile Facebook site so the user can
 * sign in. onCreate sets a frameless theme, onCreateDialog sets up the window, and onCreateView
 * builds the page and attaches two WebView listeners. One listener copies the current URL and load
 * progress into the address field and progress bar. The other checks every finished page, and on
 * one of two exact URLs it notifies the registered callback and closes the dialog. setCallback has
 * to be called before that page loads, or the success is not reported.
 */
package com.ali.nooreddine.videodownloader.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;

public class FacebookLoginDialog extends DialogFragment {

    /**
     * Both views are assigned in onCreateView and used by the WebView listeners, so they are
     * usable only after the view is created.
     */
    private ProgressBar webProgress;
    private EditText link_value;

    /**
     * Optional listener; when it is null, a successful login only dismisses the dialog.
     */
    private LoginCallback callback;

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null only when the fragment is shown as a dialog, which this call
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.facebook_login_webview, container, false);

        link_value = view.findViewById(R.id.link_value);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        WebView webView = view.findViewById(R.id.webview);
        webProgress = view.findViewById(R.id.progress_web);

        // The back arrow drawable follows layout direction, so it points backward in right-to-left
        // locales too.
        if (Utils.isRTL()) {
            toolbar.setNavigationIcon(R.drawable.ic_rtl_arrow_back_white_24dp);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }

        // The settings are applied before loadUrl, so the first page load already uses them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        link_value.setText("https://m.facebook.com/");
        webView.loadUrl("https://m.facebook.com/");
        // The bar is shown at once because onProgressChanged has not run yet for the first load.
        webProgress.setVisibility(View.VISIBLE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Runs on every progress tick, so the address field also follows redirects.
                link_value.setText(view.getUrl());

                // This shows the bar again when a new load starts after an earlier load hid it at
                // 100.
                if (newProgress < 100 && webProgress.getVisibility() == View.GONE) {
                    webProgress.setVisibility(View.VISIBLE);
                }

                webProgress.setProgress(newProgress);

                // At 100 the bar resets to 0 and hides, so the next load starts from an empty bar.
                if (newProgress == 100) {
                    webProgress.setProgress(0);
                    webProgress.setVisibility(View.GONE);
                }

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("Sam: WebView", consoleMessage.message());
                // Returning true marks the message as handled after it is written to logcat.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reaching the home page or the save-device page means the login went through
                if (url.equalsIgnoreCase("https://m.facebook.com/home.php") ||
                        url.equalsIgnoreCase("https://m.facebook.com/login/save-device/?login_source=login#_=_")) {
                    // The URL check above is an exact match that ignores case, so a page with any
                    // other query or fragment falls through to the else branch.
                    if (callback != null) {
                        callback.onLoginSuccess();
                    }

                    // The dialog is dismissed only while the fragment is attached and its activity
                    // is not finishing.
                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                        if (isAdded()) {
                            dismiss();
                        }
                    }
                } else {
                    // An info AlertDialog appears after each other finished page, including the
                    // starting page, unless the fragment has lost its activity.
                    if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.facebook_login))
                                .setMessage(getString(R.string.login_facebook_msg))
                                .setPositiveButton(getString(R.string.dialog_ok), ((dialog, which) -> dialog.dismiss()))
                                .show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The standard dialog enter and exit animation is applied to this window.
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The flag exists only from API 21, which is why the version check is needed.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        return dialog;
    }

    public interface LoginCallback {
        void onLoginSuccess();
    }

}
