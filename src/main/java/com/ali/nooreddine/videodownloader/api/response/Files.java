/*
 * Read-only holder for the list of progressive entries in a video config response.
 */
package com.ali.nooreddine.videodownloader.api.response;

import java.util.List;

public class Files {

    public List<Progressive> getProgressive() {
        return progressive;
    }

    private List<Progressive> progressive;

}
