/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which needs Google Play
 * services. Something the user does in the app; made by Actions.
 */
package com.google.firebase.appindexing;

/**
 * A user action on a piece of content.
 */
public final class Action {

    private final String type;
    private final String name;
    private final String url;

    /**
     * Creates an action.
     *
     * @param type the action type, such as "ViewAction"
     * @param name the content's name
     * @param url  the content's URL
     */
    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return type + "{name=" + name + ", url=" + url + "}";
    }
}
