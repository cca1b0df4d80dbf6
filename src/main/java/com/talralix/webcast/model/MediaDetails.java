package com.talralix.webcast.model;

/**
 * The parts of one media item to play: urls[i] is a stream URL or local path and keys[i] its
 * cache key, in part order.
 */
public class MediaDetails {

    private String[] urls;
    private String[] keys;

    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }
}
