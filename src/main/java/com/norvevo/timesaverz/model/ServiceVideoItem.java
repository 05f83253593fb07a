/*
 * Holds a single service video URL with a getter and setter.
 */
package com.norvevo.timesaverz.model;

public class ServiceVideoItem {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
