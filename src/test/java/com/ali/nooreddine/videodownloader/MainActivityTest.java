/*
 * Drives MainActivity under Robolectric with helpers inherited from AppTest and checks where the
 * app lands on start and how back behaves. A link shared in at start should open the download
 * screen with that link in the field. For a site the app does not handle, the not-supported alert
 * should appear. The intro should run through its pages and not come back on a later start. Back
 * from another screen should return to download, and a second back should finish the activity.
 */
package com.ali.nooreddine.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.download.DownloadFragment;
import com.ali.nooreddine.videodownloader.intro.IntroScreen;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheDownloadScreenWithTheSharedLink() {
        MainActivity activity = start(sites + "nowhere.example/video/1");
        assertTrue(screen(activity) instanceof DownloadFragment);
        EditText urlField = activity.findViewById(R.id.url_field);
        assertEquals(sites + "nowhere.example/video/1", urlField.getText().toString());
        // The alert appears only once the fetch has run, so the test waits for it before it reads
        // the message.
        settle(() -> alert() != null);
        assertEquals(activity.getString(R.string.not_supported_url), alertMessage());
    }

    @Test
    public void introShowsItsPicturesOnceOnTheFirstStart() {
        MainActivity activity = start(null);
        IntroScreen intro = (IntroScreen) activity.getSupportFragmentManager().findFragmentByTag("introScreen");
        assertNotNull(intro);
        ImageView picture = intro.getView().findViewById(R.id.intro_image);
        Bitmap first = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        intro.getView().findViewById(R.id.intro_next).performClick();
        // assertNotSame compares object identity. After one tap on next, the image view must hold
        // a different bitmap object from the first page's.
        assertNotSame(first, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        intro.getView().findViewById(R.id.intro_next).performClick();
        intro.getView().findViewById(R.id.intro_next).performClick();
        idle();
        // Three taps on next leave the intro, and the fragment is gone once pending transactions
        // have run.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("introScreen"));
        // A second start in the same test must skip the intro, so finishing it the first time has
        // to persist across activity instances.
        assertNull(start(null).getSupportFragmentManager().findFragmentByTag("introScreen"));
    }

    @Test
    public void backFromAnotherScreenReturnsToDownload() {
        MainActivity activity = start(null);
        open(activity, R.id.nav_videos);
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof DownloadFragment);
        assertFalse(activity.isFinishing());
        // On the download screen back is not consumed, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
