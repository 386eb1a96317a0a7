/*
 * Sends a named custom event to Answers through its shared instance; the two-argument form sends
 * it with no attributes, and the three-argument form copies each Bundle entry in as an attribute.
 */
package com.ali.nooreddine.videodownloader;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Sends named events, with their parameters as attributes, to Answers. The context may be null.
 */
public class Analytics {

    public static void sendEvent(Context context, String eventName) {
        sendEvent(context, eventName, null);
    }

    public static void sendEvent(Context context, String eventName, Bundle params) {
        CustomEvent customEvent = new CustomEvent(eventName);
        if (params != null) {
            for (String key : params.keySet()) {
                // String.valueOf turns a null value into the text "null" and any other object into
                // its toString, since attributes are sent as text.
                customEvent.putCustomAttribute(key, String.valueOf(params.get(key)));
            }
        }
        Answers.getInstance().logCustom(customEvent);
    }
}
