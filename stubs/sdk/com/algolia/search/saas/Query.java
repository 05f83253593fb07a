/*
 * Stand-in for the Algolia search client (com.algolia.search.saas), a search service that can't be
 * had here. The text searched and how matches are highlighted.
 */
package com.algolia.search.saas;

/**
 * A search query.
 */
public class Query {

    private final String query;
    private String highlightPreTag;
    private String highlightPostTag;

    /**
     * Creates a query.
     *
     * @param query the text to search for
     */
    public Query(String query) {
        this.query = query;
    }

    /**
     * Sets the text put before each highlighted match.
     *
     * @param tag the text, such as "&lt;b&gt;"
     * @return this query
     */
    public Query setHighlightPreTag(String tag) {
        highlightPreTag = tag;
        return this;
    }

    /**
     * Sets the text put after each highlighted match.
     *
     * @param tag the text, such as "&lt;/b&gt;"
     * @return this query
     */
    public Query setHighlightPostTag(String tag) {
        highlightPostTag = tag;
        return this;
    }

    String getQuery() {
        return query;
    }

    String getHighlightPreTag() {
        return highlightPreTag;
    }

    String getHighlightPostTag() {
        return highlightPostTag;
    }
}
