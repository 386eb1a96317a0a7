package com.ali.nooreddine.videodownloader;

import android.app.Dialog;
import android.app.DownloadManager;

import org.junit.Test;

/**
 * The app's start, outside the plain test run: mvn -B test -Dtest=Start [-Dlink=LINK]
 * Starts MainActivity in Robolectric, with the link shared into it, against the sites stand-in
 * (the address it prints), lets it run until it settles, and prints what the screen shows.
 */
public class Start extends AppTest {

    @Test
    public void run() throws InterruptedException {
        System.out.println("Sites stand-in: " + sites);
        MainActivity activity = start(System.getProperty("link"));
        String last = "";
        long end = System.currentTimeMillis() + 30000;
        for (long stableSince = System.currentTimeMillis(); System.currentTimeMillis() < end; Thread.sleep(100)) {
            idle();
            String now = describe(activity);
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 2000) {
                break;
            }
        }
        System.out.println(last);
    }

    private static String describe(MainActivity activity) {
        StringBuilder out = new StringBuilder("=== Screen: ").append(screen(activity).getClass().getSimpleName()).append('\n');
        out.append(texts(activity.getWindow().getDecorView()));
        for (Dialog dialog : shownDialogs()) {
            out.append("=== Dialog\n").append(texts(dialog.getWindow().getDecorView()));
        }
        out.append("=== Downloads queued\n");
        for (DownloadManager.Request request : queued()) {
            out.append(title(request)).append(" <- ").append(url(request)).append('\n');
        }
        return out.toString();
    }
}
