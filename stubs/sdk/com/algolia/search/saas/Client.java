/*
 * Stand-in for the Algolia search client (com.algolia.search.saas), a search service that can't be
 * had here. Its indices search through the backend stand-in's search endpoint, at the address of
 * the system property "timesaverz.search.url" (default http://localhost:8765/).
 */
package com.algolia.search.saas;

/**
 * A client of the search service.
 */
public class Client {

    private final String applicationID;
    private final String apiKey;

    /**
     * Creates a client.
     *
     * @param applicationID the application id
     * @param apiKey        the search API key
     */
    public Client(String applicationID, String apiKey) {
        this.applicationID = applicationID;
        this.apiKey = apiKey;
    }

    /**
     * Returns an index of this client.
     *
     * @param indexName the index's name
     * @return the index
     */
    public Index getIndex(String indexName) {
        return new Index(this, indexName);
    }

    String getApplicationID() {
        return applicationID;
    }

    String getApiKey() {
        return apiKey;
    }
}
