package com.ali.nooreddine.videodownloader;

/**
 * Outcome of a permission request made through Utils.checkPermission.
 */
public interface PermissionHandler {

    void onGranted();

    void onDenied();
}
