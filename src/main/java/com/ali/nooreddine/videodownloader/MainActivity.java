/*
 * Hosts the app's screens in frame_container and swaps them through showFragment, which sets the
 * arguments bundle and replaces the current fragment. The bottom navigation's listener maps each
 * menu item to a new fragment. openBrowseFragment lets a screen jump to the browser with a url. A
 * fresh start opens the download screen with any shared link and, on the first run, the intro
 * dialog.
 */
package com.ali.nooreddine.videodownloader;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.browse.BrowseFragment;
import com.ali.nooreddine.videodownloader.download.DownloadFragment;
import com.ali.nooreddine.videodownloader.intro.IntroScreen;
import com.ali.nooreddine.videodownloader.settings.SettingsFragment;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.ali.nooreddine.videodownloader.videos.VideosFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The start. frame_container shows one screen at a time, chosen in the bottom navigation; the
 * download screen comes first and is where Back leads from every other screen.
 */
public class MainActivity extends AppCompatActivity {

    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigation = findViewById(R.id.navigation);
        // Each selection builds a new fragment, so a screen's state is not kept between visits;
        // returning true marks the selected item as checked.
        navigation.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            Bundle bundle = new Bundle();
            Fragment fragment;
            if (id == R.id.nav_browse) {
                fragment = new BrowseFragment();
            } else if (id == R.id.nav_videos) {
                fragment = new VideosFragment();
            } else if (id == R.id.nav_settings || id == R.id.nav_premium) {
                fragment = new SettingsFragment();
                // Premium and Settings open the same screen; the loadRewardExtra flag tells it
                // which of the two items was chosen.
                bundle.putBoolean("loadRewardExtra", id == R.id.nav_premium);
            } else {
                // Any other item, nav_download included, falls back to the download screen.
                fragment = new DownloadFragment();
            }
            showFragment(fragment, bundle);
            return true;
        });
        // Skipped on recreation, where the fragment manager restores the screen already shown, so
        // that screen is not replaced by a new download screen.
        if (savedInstanceState == null) {
            openDownloadFragment(getIntent());
            // firstRun reads as true when it was never saved, so the intro shows on the first
            // launch only; the flag is cleared right after show is called, not when the intro
            // closes.
            if (Utils.readFromSharedPreferencesBoolean("firstRun", true)) {
                new IntroScreen().show(getSupportFragmentManager(), "introScreen");
                Utils.saveToSharedPreferencesBoolean("firstRun", false);
            }
        }
    }

    /**
     * A link shared into the app (text/plain) goes to the download screen as shareableUrlExtra.
     */
    private void openDownloadFragment(Intent intent) {
        Bundle bundle = new Bundle();
        if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())
                && "text/plain".equals(intent.getType())) {
            // Any intent other than a text/plain share leaves the bundle empty.
            bundle.putString("shareableUrlExtra", intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        showFragment(new DownloadFragment(), bundle);
    }

    public void openBrowseFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("urlExtra", url);
        // Checks the browse item directly instead of calling setSelectedItemId, so the selection
        // listener does not also build a BrowseFragment without the url.
        navigation.getMenu().findItem(R.id.nav_browse).setChecked(true);
        showFragment(new BrowseFragment(), bundle);
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after the activity's state was saved;
     * if the activity is then restored, that change is lost.
     */
    private void showFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Only the download screen lets Back leave the activity; elsewhere, selecting nav_download
        // goes through the listener, which opens a new DownloadFragment.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DownloadFragment) {
            super.onBackPressed();
        } else {
            navigation.setSelectedItemId(R.id.nav_download);
        }
    }
}
