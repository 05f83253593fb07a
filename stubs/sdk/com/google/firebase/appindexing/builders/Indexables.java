/*
 * Stand-in for Firebase App Indexing's builders (com.google.firebase.appindexing.builders), which
 * need Google Play services. Makes indexables.
 */
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

/**
 * Factory of indexables.
 */
public final class Indexables {

    private Indexables() {
    }

    /**
     * Returns a simple indexable with a name and a URL.
     *
     * @param name the name
     * @param url  the URL
     * @return the indexable
     */
    public static Indexable newSimple(String name, String url) {
        return new Indexable(name, url);
    }
}
