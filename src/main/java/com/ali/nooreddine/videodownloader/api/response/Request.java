/*
 * Wraps the files section found inside the config response's request object.
 */
package com.ali.nooreddine.videodownloader.api.response;

public class Request {

    public Files getFiles() {
        return files;
    }

    private Files files;


}
