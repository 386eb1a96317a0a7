package com.ali.nooreddine.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.download.DownloadFragment;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheDownloadScreenWithTheSharedLink() {
        MainActivity activity = start(sites + "nowhere.example/video/1");
        assertTrue(screen(activity) instanceof DownloadFragment);
        EditText urlField = activity.findViewById(R.id.url_field);
        assertEquals(sites + "nowhere.example/video/1", urlField.getText().toString());
        settle(() -> alert() != null);
        assertEquals(activity.getString(R.string.not_supported_url), alertMessage());
    }
}
