/*
 * Stand-in for Firebase App Indexing's builders (com.google.firebase.appindexing.builders), which
 * need Google Play services. Makes user actions.
 */
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

/**
 * Factory of common actions.
 */
public final class Actions {

    private Actions() {
    }

    /**
     * Returns a view action on the given content.
     *
     * @param name the content's name
     * @param url  the content's URL
     * @return the action
     */
    public static Action newView(String name, String url) {
        return new Action("ViewAction", name, url);
    }
}
