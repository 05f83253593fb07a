/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which needs Google Play
 * services. Content of the app that could be found in search; made by Indexables.
 */
package com.google.firebase.appindexing;

/**
 * A piece of the app's content, with a name and a URL.
 */
public final class Indexable {

    private final String name;
    private final String url;

    /**
     * Creates an indexable.
     *
     * @param name its name
     * @param url  its URL
     */
    public Indexable(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Indexable{name=" + name + ", url=" + url + "}";
    }
}
