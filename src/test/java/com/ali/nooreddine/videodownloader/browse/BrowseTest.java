/*
 * Exercises the browse screen: its list of sites, typed addresses, and files that a loaded page
 * starts to download. type() fills the address field, sends Enter and lets the main looper run.
 * loadedPage() asserts that the screen switched to BrowseWebView and returns the last URL recorded
 * by the WebView shadow. Downloads are checked through the queued requests, read with the
 * inherited queued(), title() and url() helpers.
 */
package com.ali.nooreddine.videodownloader.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.AppTest;
import com.ali.nooreddine.videodownloader.MainActivity;

import org.junit.Test;

public class BrowseTest extends AppTest {

    private void type(MainActivity activity, String address) {
        EditText field = activity.findViewById(R.id.link_value);
        field.setText(address);
        // Only an ACTION_DOWN Enter is sent, with no matching ACTION_UP, so the field must react
        // to the key-down alone.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private String loadedPage(MainActivity activity) {
        assertTrue(screen(activity) instanceof BrowseWebView);
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void siteOfTheListOpensInTheWebView() {
        MainActivity activity = startOn(R.id.nav_browse);
        RecyclerView list = activity.findViewById(R.id.browse_list);
        // Without the YouTube bonus the list holds two sites, and the one at position 1 opens the
        // Instagram home page.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("https://www.instagram.com/", loadedPage(activity));
    }

    @Test
    public void youTubeLeadsTheListOnceEnabled() {
        MainActivity activity = start(null);
        enableYouTubeBonus(activity);
        open(activity, R.id.nav_browse);
        RecyclerView list = activity.findViewById(R.id.browse_list);
        // Enabling the bonus adds a third entry, and it is placed first, at position 0.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("https://www.youtube.com/", loadedPage(activity));
    }

    @Test
    public void typedAddressOpensWithHttpAdded() {
        MainActivity activity = startOn(R.id.nav_browse);
        type(activity, "example.com/videos");
        // An address typed without a scheme gets http prefixed before it is loaded.
        assertEquals("http://example.com/videos", loadedPage(activity));
    }

    @Test
    public void invalidAddressIsIgnored() {
        MainActivity activity = startOn(R.id.nav_browse);
        type(activity, "not an address");
        // A value that does not parse as an address is not loaded, so the browse list stays on
        // screen.
        assertTrue(screen(activity) instanceof BrowseFragment);
    }

    @Test
    public void fileThePageDownloadsIsQueued() {
        MainActivity activity = startOn(R.id.nav_browse);
        type(activity, "example.com");
        WebView page = activity.findViewById(R.id.webview);
        // The queued title comes from the Content-Disposition filename, trip.mp4, not from the
        // last URL segment, page.mp4.
        shadowOf(page).getDownloadListener().onDownloadStart(sites + "media/page.mp4", "agent", "attachment; filename=\"trip.mp4\"", "video/mp4", 10);
        idle();
        assertEquals(1, queued().size());
        assertEquals("trip.mp4", title(queued().get(0)));
        assertEquals(sites + "media/page.mp4", url(queued().get(0)));
    }

    @Test
    public void linkWithoutHttpIsNotDownloaded() {
        MainActivity activity = startOn(R.id.nav_browse);
        type(activity, "example.com");
        WebView page = activity.findViewById(R.id.webview);
        // A download URL without the http scheme is dropped, so nothing reaches the queue.
        shadowOf(page).getDownloadListener().onDownloadStart("example.com/media/page.mp4", "agent", null, "video/mp4", 10);
        idle();
        assertTrue(queued().isEmpty());
    }
}
