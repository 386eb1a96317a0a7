/*
 * Gives every screen the BaseView operations: a blocking progress dialog, alerts, toasts and an
 * interstitial ad. Each operation goes through runOnUi, which posts the UI work to the hosting
 * activity. It skips the work when the fragment is detached or the activity is finishing. The
 * loader is created on the first show and kept for later shows and hides, so one dialog serves the
 * whole screen.
 */
package com.ali.nooreddine.videodownloader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.function.Consumer;

/**
 * Base of the app's screens. Every BaseView call may come from a worker thread, so the UI work is
 * run on the UI thread of the hosting activity, and dropped once there is none.
 */
public class BaseFragment extends Fragment implements BaseView {

    /**
     * Created by the first showLoader and reused after that; it is only touched inside runOnUi
     * actions, so only on the UI thread.
     */
    private ProgressDialog loader;

    @Override
    public void showLoader() {
        showLoader(null);
    }

    public void showLoader(String message) {
        runOnUi(activity -> {
            if (loader == null) {
                loader = new ProgressDialog(activity);
                // Not cancelable, so Back or a tap outside can't close it; only hideLoader does.
                loader.setCancelable(false);
            }
            // Replaces any message from an earlier call; showLoader() passes null, so the dialog
            // shows no text.
            loader.setMessage(message);
            // A second showLoader while the dialog is open only updates the message and does not
            // call show again.
            if (!loader.isShowing()) {
                loader.show();
            }
        });
    }

    @Override
    public void hideLoader() {
        runOnUi(activity -> {
            if (loader != null && loader.isShowing()) {
                loader.dismiss();
            }
        });
    }

    @Override
    public void showMessage(String message) {
        runOnUi(activity -> new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .show());
    }

    @Override
    public void showToastMessage(String message) {
        runOnUi(activity -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showInterstitialAds() {
        // Checked before any UI work, so nothing is posted when Utils.isAdMobAdsEnabled() is
        // false.
        if (!Utils.isAdMobAdsEnabled()) {
            return;
        }
        runOnUi(activity -> {
            InterstitialAd interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ad_unit_key));
            // The ad shows as soon as it has loaded; a failed load shows nothing, because
            // onAdFailedToLoad is not overridden.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        });
    }

    /**
     * The activity is read once on the calling thread and captured, so the posted action uses that
     * activity even if the fragment detaches before the action runs.
     */
    private void runOnUi(Consumer<FragmentActivity> action) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> action.accept(activity));
        }
    }
}
