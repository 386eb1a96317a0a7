/*
 * Receives item taps as a URL plus whether it names an app to launch.
 */
package com.ali.nooreddine.videodownloader.browse;

public interface BrowseView {

    void onItemClick(String url, boolean isOpenApp);
}
