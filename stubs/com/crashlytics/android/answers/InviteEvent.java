// Stand-in for Answers (not served by any registry): an invite is a custom event with a method.
package com.crashlytics.android.answers;

public class InviteEvent extends CustomEvent {

    public InviteEvent() {
        super("Invite");
    }

    public InviteEvent putMethod(String method) {
        putCustomAttribute("method", method);
        return this;
    }

    @Override
    public InviteEvent putCustomAttribute(String key, String value) {
        super.putCustomAttribute(key, value);
        return this;
    }
}
