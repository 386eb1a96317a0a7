/*
 * IOException for a missing network connection, always reporting the same fixed message.
 */
package com.ali.nooreddine.videodownloader.api;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "No connectivity exception";
    }

}
