/*
 * Tests the rate-the-app prompt, a RateTheApp dialog fragment that shows over the download screen.
 * returnToDownload() goes to Settings and back, so the download screen comes up again. prompt()
 * returns the AlertDialog of the fragment found by its tag. The prompt's state is kept in shared
 * preferences under openRatingDialog, timeOfRating and neverShowRatingAgain, which the tests set
 * and read directly.
 */
package com.ali.nooreddine.videodownloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.AppTest;
import com.ali.nooreddine.videodownloader.MainActivity;

import org.junit.Test;

public class RateTheAppTest extends AppTest {

    /** Leaves the download screen for Settings and comes back. */
    private MainActivity returnToDownload(MainActivity activity) {
        open(activity, R.id.nav_settings);
        activity.onBackPressed();
        idle();
        return activity;
    }

    private AlertDialog prompt(MainActivity activity) {
        return (AlertDialog) ((RateTheApp) activity.getSupportFragmentManager().findFragmentByTag("RateTheApp")).getDialog();
    }

    @Test
    public void promptShowsAfterADownloadAndRateOpensTheStore() {
        MainActivity activity = start(sites + "vm.tiktok.com/rate1/");
        // One completed download queued is what the first test relies on to make the prompt due.
        settle(() -> queued().size() == 1);
        AlertDialog prompt = prompt(returnToDownload(activity));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.agapps.videodownloader"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        // Registering an activity for the market intent gives the rate button a store app to open.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void dismissRemembersTheTimeAndTheCheckboxStopsItForGood() {
        Utils.saveToSharedPreferencesBoolean("openRatingDialog", true);
        MainActivity activity = start(null);
        AlertDialog prompt = prompt(activity);
        ((CheckBox) prompt.findViewById(R.id.rate_check)).setChecked(true);
        // A zero time lies far in the past, so the fresh time written on dismiss stands out in the
        // check below.
        Utils.saveToSharedPreferencesLong("timeOfRating", 0);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Dismissing stores the current time, so the value read back must be within five seconds
        // of now.
        assertTrue(System.currentTimeMillis() - Utils.readFromSharedPreferencesLong("timeOfRating") < 5000);
        assertTrue(Utils.readFromSharedPreferencesBoolean("neverShowRatingAgain", false));
        // Both flags are put back in their due state, so only neverShowRatingAgain can keep the
        // prompt from showing on return.
        Utils.saveToSharedPreferencesBoolean("openRatingDialog", true);
        Utils.saveToSharedPreferencesLong("timeOfRating", 0);
        assertNull(returnToDownload(activity).getSupportFragmentManager().findFragmentByTag("RateTheApp"));
    }

    @Test
    public void promptIsNotDueSoonAfterTheLastOne() {
        Utils.saveToSharedPreferencesBoolean("openRatingDialog", true);
        // A prompt one minute ago is too recent, so none shows even with openRatingDialog set.
        Utils.saveToSharedPreferencesLong("timeOfRating", System.currentTimeMillis() - 60000);
        assertNull(start(null).getSupportFragmentManager().findFragmentByTag("RateTheApp"));
    }
}
