// Stand-in for Answers (not served by any registry): writes each event to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }

    public void logInvite(InviteEvent event) {
        logCustom(event);
    }
}
