/*
 * Covers the settings and premium screens. Switches should keep their state, and the link rows
 * should start the right intents. The tutorial should reopen the intro, and a hidden tap count on
 * the version should unlock YouTube. On the premium screen, a rewarded video should grant timed
 * YouTube premium. tap() clicks a view and returns the next started activity recorded by the
 * shadow, so successive calls take the intents in the order they were started.
 */
package com.ali.nooreddine.videodownloader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.AppTest;
import com.ali.nooreddine.videodownloader.MainActivity;
import com.ali.nooreddine.videodownloader.download.DownloadFragment;
import com.ali.nooreddine.videodownloader.intro.IntroScreen;
import com.ali.nooreddine.videodownloader.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class SettingsTest extends AppTest {

    private Intent tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void switchesKeepTheirState() {
        MainActivity activity = startOn(R.id.nav_settings);
        ((Switch) activity.findViewById(R.id.settings_vibrate)).setChecked(true);
        ((Switch) activity.findViewById(R.id.settings_sound)).setChecked(false);
        // Back leaves settings, and reopening builds new switches that must read back the saved
        // state.
        activity.onBackPressed();
        open(activity, R.id.nav_settings);
        assertTrue(((Switch) activity.findViewById(R.id.settings_vibrate)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.settings_sound)).isChecked());
    }

    @Test
    public void linksStartTheirIntents() {
        MainActivity activity = startOn(R.id.nav_settings);
        Intent share = tap(activity, R.id.settings_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The shared text must end with the store id of the app's package.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("id=com.agapps.videodownloader"));
        Intent feedback = tap(activity, R.id.send_feedback);
        // Feedback is wrapped in a chooser whose inner intent has the email MIME type
        // message/rfc822.
        assertEquals("message/rfc822", ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(activity.getString(R.string.privacy_policy_link), tap(activity, R.id.privacy_policy).getDataString());
        assertEquals(activity.getString(R.string.fb_page_link), tap(activity, R.id.follow_us_fb).getDataString());
        assertEquals(activity.getString(R.string.tw_page_link), tap(activity, R.id.follow_us_tw).getDataString());
    }

    @Test
    public void tutorialOpensTheIntro() {
        MainActivity activity = startOn(R.id.nav_settings);
        activity.findViewById(R.id.settings_tutorial).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("introScreen") instanceof IntroScreen);
        // After the tutorial opens, firstRun reads false even though the default passed in is
        // true.
        assertFalse(Utils.readFromSharedPreferencesBoolean("firstRun", true));
    }

    @Test
    public void fifthTapOnTheVersionEnablesYouTube() {
        MainActivity activity = startOn(R.id.nav_settings);
        // Four taps leave YouTube off. The fifth tap turns it on with a congratulation toast, and
        // any later tap reports that the user is already special.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.app_version).performClick();
        }
        assertFalse(Utils.ytEnabled());
        activity.findViewById(R.id.app_version).performClick();
        assertTrue(Utils.ytEnabled());
        assertEquals(activity.getString(R.string.congrats_special_user), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.app_version).performClick();
        assertEquals(activity.getString(R.string.already_special_user), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumEntryShowsTheRewardedVideoAndARewardGivesPremiumTime() {
        MainActivity activity = startOn(R.id.nav_premium);
        // 700 ms on the main looper lets the premium screen create its loading dialog for the
        // rewarded video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ProgressDialog loader = null;
        // The last ProgressDialog in the shown list is kept, so dialogs of other types shown
        // earlier are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                loader = (ProgressDialog) dialog;
            }
        }
        assertNotNull(loader);
        assertEquals(activity.getString(R.string.loading_rewarded_video), shadowOf(loader).getMessage().toString());
        // The loader is no longer showing, but it stays in the shown-dialogs record.
        assertFalse(loader.isShowing());
        assertFalse(Utils.ytEnabled());

        ((SettingsFragment) screen(activity)).onRewarded(() -> 3);
        assertTrue(Utils.ytEnabled());
        long left = Utils.readFromSharedPreferencesLong("yt_premium_time") - System.currentTimeMillis();
        // The stored expiry lies three days after the reward was taken, so the time left is at
        // most three days and under one minute less than that.
        assertTrue(left > TimeUnit.DAYS.toMillis(3) - 60000 && left <= TimeUnit.DAYS.toMillis(3));
        // A remainder just under three days reads as 2 days, 23 hours and 59 minutes, so partial
        // minutes are not rounded up.
        assertEquals("YouTube premium: 2 days, 23 hours and 59 minutes left",
                ((TextView) activity.findViewById(R.id.premium_expiry)).getText().toString());
    }

    @Test
    public void leavingPremiumBeforeTheAdLoadsGoesBackToDownload() {
        MainActivity activity = startOn(R.id.nav_premium);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Back is pressed before the 700 ms have passed, and the screen must still be download
        // after they run out.
        assertTrue(screen(activity) instanceof DownloadFragment);
    }
}
