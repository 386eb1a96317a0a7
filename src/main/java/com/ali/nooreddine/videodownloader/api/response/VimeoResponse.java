/*
 * Top-level video config response; its request object leads to the files.
 */
package com.ali.nooreddine.videodownloader.api.response;

public class VimeoResponse {

    public Request getRequest() {
        return request;
    }

    private Request request;


}
