/*
 * Base class for Robolectric tests. Before each test it starts a local HTTP server and points the
 * app's Twitter and Vimeo base URLs at it. Its static helpers start MainActivity, move between
 * screens, run the main looper, and read shown dialogs, the quality list, the DownloadManager
 * queue and the screen's texts. The app's worker threads run outside the main looper, so settle
 * polls a condition while idling, instead of idling once.
 */
package com.ali.nooreddine.videodownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sites.SiteServer;

/**
 * Runs the app from MainActivity against the sites stand-in, with helpers to wait for the app's
 * worker threads and to read what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Base URL of the local server with a trailing slash, reset before every test; site paths are
     * appended to it, as in sites + "player.vimeo.com/".
     */
    protected static String sites;

    @Before
    public void pointAtSites() throws Exception {
        // The sites.port system property, 0 when unset, is passed to SiteServer.start, and the URL
        // uses the port that start returns.
        sites = "http://127.0.0.1:" + SiteServer.start(Integer.getInteger("sites.port", 0)) + "/";
        // twitter4j reads its REST base URL from this system property, so the app's Twitter API
        // calls go to the local server.
        System.setProperty("twitter4j.restBaseURL", sites + "api.twitter.com/1.1/");
        // Stored under vimeo_url in the app's shared preferences through Utils.
        Utils.saveToSharedPreferencesString("vimeo_url", sites + "player.vimeo.com/");
    }

    /** Starts the app, with the link shared into it when not null. */
    public static MainActivity start(String sharedLink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (sharedLink != null) {
            // The same action, type and extra that MainActivity.openDownloadFragment looks for, so
            // the link reaches the download screen as shareableUrlExtra.
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, sharedLink);
        }
        // setup takes the activity through create, start, resume and visible; idle then runs the
        // fragment commit and other posted work.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens a screen of the bottom navigation, as a tap on it does. */
    public static void open(MainActivity activity, int navigationItem) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(navigationItem);
        // setSelectedItemId calls the navigation listener as a tap does; idle runs the fragment
        // replacement it commits.
        idle();
    }

    /** Starts the app on a screen of the bottom navigation. */
    public static MainActivity startOn(int navigationItem) {
        MainActivity activity = start(null);
        open(activity, navigationItem);
        return activity;
    }

    /** Five taps on the version in Settings, then back to the download screen. */
    public static void enableYouTubeBonus(MainActivity activity) {
        open(activity, R.id.nav_settings);
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.app_version).performClick();
        }
        // Back from Settings selects nav_download, which opens a new download screen.
        activity.onBackPressed();
        idle();
    }

    public static void idle() {
        // Runs every task already due on the main looper; it does not wait for background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, while the app's worker threads run. */
    public static void settle(BooleanSupplier done) {
        // Gives up after 20 seconds, checking about every 20 ms; done is checked after each idle,
        // so work posted by finished threads runs first.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when done never held within the 20 seconds.
        fail("the app did not settle");
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The last alert shown that is still showing, the loader left out. */
    public static AlertDialog alert() {
        // Later dialogs overwrite earlier ones, so the last showing dialog in the list wins.
        AlertDialog alert = null;
        for (Dialog dialog : shownDialogs()) {
            // ProgressDialog extends AlertDialog, so the loader has to be excluded explicitly.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                alert = (AlertDialog) dialog;
            }
        }
        return alert;
    }

    public static String alertMessage() {
        AlertDialog dialog = alert();
        // Null when no alert shows; otherwise the message recorded by Robolectric's shadow, turned
        // into text.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The rows of the quality dialog, when it shows. */
    public static RecyclerView qualityList() {
        AlertDialog dialog = alert();
        return dialog == null ? null : dialog.findViewById(R.id.recycler_view);
    }

    /** The row titles of the quality dialog. */
    public static List<String> qualityTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = qualityList();
        // A missing dialog gives an empty list instead of a failure.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).itemView.findViewById(R.id.quality_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the row of the quality dialog that has this title. */
    public static void chooseQuality(String title) {
        RecyclerView list = qualityList();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = row(list, i);
            if (title.equals(((TextView) row.itemView.findViewById(R.id.quality_title)).getText().toString())) {
                row.itemView.performClick();
                return;
            }
        }
        // The failure message lists the titles found, so it shows what the dialog offered.
        fail("no quality " + title + " in " + qualityTitles());
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Binds a fresh holder through the adapter instead of reading the RecyclerView's laid-out
        // children, so any position works, and a click on it runs the listener set during binding.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    public static List<DownloadManager.Request> queued() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        List<DownloadManager.Request> requests = new ArrayList<>();
        int count = shadowOf(manager).getRequestCount();
        // Robolectric's shadow counts the requests but returns them by id, so ids are scanned from
        // 0 until count requests are found, giving up 10 ids past the count; with 2 requests, ids
        // 0 to 11 at most are tried.
        for (long id = 0; requests.size() < count && id < count + 10; id++) {
            if (shadowOf(manager).getRequest(id) != null) {
                requests.add(shadowOf(manager).getRequest(id));
            }
        }
        return requests;
    }

    public static String title(DownloadManager.Request request) {
        // String.valueOf makes a missing title read as "null" instead of throwing.
        return String.valueOf(shadowOf(request).getTitle());
    }

    public static String url(DownloadManager.Request request) {
        return String.valueOf(shadowOf(request).getUri());
    }

    /** The texts of the shown views under root, one per line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty field shows its hint in brackets; a field whose hint is URL reads as [URL].
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        // Depth first in child order, so the lines follow the order of the layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        // getShownDialogs includes every dialog shown during the test, dismissed ones too, so only
        // those still showing are kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }
}
