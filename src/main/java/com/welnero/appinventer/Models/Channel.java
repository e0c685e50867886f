/*
 * Holds a channel parsed by Gson: its stream or page url and a numeric type, where TYPE_WEB marks
 * a page to be loaded.
 */
package com.welnero.appinventer.Models;

public class Channel {
    /** A channel whose web page carries the stream: the player loads the page and takes its m3u8. */
    public static final int TYPE_WEB = 3;

    private String url;
    /**
     * Has no setter: Gson fills it from the response, otherwise it stays 0.
     */
    private int type;

    public Channel() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }
}
