/*
 * Stand-in for the Algolia search client (com.algolia.search.saas), a search service that can't be
 * had here. searchSync asks the backend stand-in: GET {host}search/{indexName}?query=..
 * &highlightPreTag=..&highlightPostTag=.., where host is the system property
 * "timesaverz.search.url" (default http://localhost:8765/), and returns its JSON answer
 * ({"hits":[...],"nbHits":N}). A non-2xx answer, an I/O failure or unreadable JSON is an
 * AlgoliaException.
 */
package com.algolia.search.saas;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A searchable index.
 */
public class Index {

    private static final String SEARCH_URL_PROPERTY = "timesaverz.search.url";
    private static final String DEFAULT_SEARCH_URL = "http://localhost:8765/";
    private static final int TIMEOUT_MILLIS = 15000;

    private final Client client;
    private final String indexName;

    Index(Client client, String indexName) {
        this.client = client;
        this.indexName = indexName;
    }

    /**
     * Searches the index, blocking; call it off the main thread.
     *
     * @param query the query
     * @return the answer, with "hits" and "nbHits"
     * @throws AlgoliaException if the search failed
     */
    public JSONObject searchSync(Query query) throws AlgoliaException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(searchUrl(query));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("X-Algolia-Application-Id", client.getApplicationID());
            connection.setRequestProperty("X-Algolia-API-Key", client.getApiKey());
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new AlgoliaException("Search failed: HTTP " + status, status);
            }
            InputStream in = connection.getInputStream();
            try {
                return new JSONObject(read(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new AlgoliaException("Search failed: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new AlgoliaException("Search answer is not JSON: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String searchUrl(Query query) throws UnsupportedEncodingException {
        String host = System.getProperty(SEARCH_URL_PROPERTY, DEFAULT_SEARCH_URL);
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        StringBuilder url = new StringBuilder(host)
                .append("search/").append(URLEncoder.encode(indexName, "UTF-8").replace("+", "%20"))
                .append("?query=").append(encode(query.getQuery()));
        if (query.getHighlightPreTag() != null) {
            url.append("&highlightPreTag=").append(encode(query.getHighlightPreTag()));
        }
        if (query.getHighlightPostTag() != null) {
            url.append("&highlightPostTag=").append(encode(query.getHighlightPostTag()));
        }
        return url.toString();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
