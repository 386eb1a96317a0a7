/*
 * Drives the app's YouTube flow against the local site server, whose watch page offers muxed,
 * video-only, audio-only, webm and ciphered formats for any id. Each test starts the activity,
 * waits with settle for the expected state, then checks the alert text or the queued requests.
 */
package com.ali.nooreddine.videodownloader.yt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.widget.EditText;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.AppTest;
import com.ali.nooreddine.videodownloader.MainActivity;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class YouTubeTest extends AppTest {

    /**
     * Starts with no link, so the bonus is enabled before the YouTube link is typed into the URL
     * field.
     */
    private MainActivity startWithYouTubeBonus(String link) {
        MainActivity activity = start(null);
        enableYouTubeBonus(activity);
        ((EditText) activity.findViewById(R.id.url_field)).setText(link);
        return activity;
    }

    @Test
    public void dashVideoIsDownloadedWithItsAudio() {
        MainActivity activity = startWithYouTubeBonus(sites + "youtube.com/watch?v=yt1");
        settle(() -> qualityList() != null);
        // The served 1080 webm and the 720 format behind signatureCipher are left out of this
        // list.
        assertEquals(Arrays.asList("mp4 - 360p - With audio", "mp4 - 1080p", "m4a - Audio only"), qualityTitles());
        chooseQuality("mp4 - 1080p");
        // A video-only quality queues two requests: the video first, then the m4a audio.
        settle(() -> queued().size() == 2);
        List<DownloadManager.Request> requests = queued();
        assertEquals("YouTube video yt1.mp4", title(requests.get(0)));
        assertEquals(sites + "media/yt1-1080.mp4", url(requests.get(0)));
        assertEquals(sites + "media/yt1.m4a", url(requests.get(1)));
        String[] cached = new File(activity.getCacheDir().getPath()).list((dir, name) -> name.endsWith("_true"));
        assertEquals(1, cached.length);
    }

    @Test
    public void youTubeIsNotSupportedWithoutTheBonus() {
        start(sites + "youtube.com/watch?v=yt1");
        settle(() -> alert() != null);
        assertEquals("YouTube downloads are not supported.", alertMessage());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void youTubeLinkOfAnotherFormIsRejected() {
        startWithYouTubeBonus(sites + "youtube.com/channel/yt1");
        settle(() -> alert() != null);
        assertEquals("This is not a valid YouTube link.", alertMessage());
    }

    @Test
    public void watchPageWithoutPlayerResponseFailsToFetch() {
        // An id starting with "none" makes the server send a watch page without the player
        // response.
        startWithYouTubeBonus(sites + "youtube.com/watch?v=none1");
        settle(() -> alert() != null);
        assertEquals("Could not fetch the video from this link.", alertMessage());
    }
}
