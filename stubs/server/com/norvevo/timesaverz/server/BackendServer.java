package com.norvevo.timesaverz.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the TimeSaverz app's backend (the server behind interfaces/APIEndpointInterface),
 * which can't be had. A plain JDK HTTP server (com.sun.net.httpserver) with in-memory state seeded
 * from stubs/server/catalogue.json: it serves every endpoint the app calls, the search endpoint of
 * the Algolia stand-in (GET /search/{index}?query=...), the in-app web pages, /files/... images and
 * the /pg/... payment helper endpoints.
 *
 * <p>Start it with {@code java com.norvevo.timesaverz.server.BackendServer [port]} (default 8765)
 * or in-process with {@link #start(int)}; every instance has its own fresh state. The data file is
 * read from the system property {@code timesaverz.server.data}, else from
 * {@code stubs/server/catalogue.json} under the working directory, else from the class path
 * resource {@code /catalogue.json}.
 */
public final class BackendServer {

    private static final String TAG = "BackendServer";

    /** The port the app's base_url names. */
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Backend backend;

    private BackendServer(HttpServer http, ExecutorService executor, Backend backend) {
        this.http = http;
        this.executor = executor;
        this.backend = backend;
    }

    /**
     * Starts the server from the command line.
     *
     * @param args optional port (default 8765)
     * @throws IOException when the port can't be bound or the data file can't be read
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final BackendServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(TAG + ": TimeSaverz backend stand-in listening on http://localhost:" + server.getPort() + "/");
    }

    /**
     * Starts a server with fresh state on localhost.
     *
     * @param port the port, or 0 for any free one
     * @return the running server
     * @throws IOException when the port can't be bound or the data file can't be read
     */
    public static BackendServer start(int port) throws IOException {
        Backend backend = new Backend(Catalogue.load());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "timesaverz-backend");
            t.setDaemon(true);
            return t;
        });
        BackendServer server = new BackendServer(http, executor, backend);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** Stops the server and its threads. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** @return the bound port */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /** @return the base URL of this server, "http://localhost:PORT/" */
    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    /**
     * The OTP last generated for a mobile number (by requestOTP or resendotp), as the app's SMS
     * would carry it.
     *
     * @param mobile the 10-digit mobile number
     * @return the 4-digit OTP, or null if none was requested
     */
    public String getLastOtp(String mobile) {
        return backend.lastOtp(mobile);
    }

    /**
     * The rating stored for a job (feedbacks/feedback), as the app sent it.
     *
     * @param jobID the job
     * @return JSON with jobRating, additionalComments and feedbackQuestions, or null when unrated
     */
    public String getJobFeedback(int jobID) {
        return backend.feedbackOf(jobID);
    }

    /**
     * Publishes a release of the app, as the store and the server's release settings would: the
     * start call (updatePushIDAndCheckUpdates) then offers an update to older versions, forced
     * below the given one.
     *
     * @param latest      the version code of the newest release
     * @param forcedBelow versions below this one must update
     */
    public void publishAppVersion(long latest, long forcedBelow) {
        backend.publishAppVersion(latest, forcedBelow);
    }

    /**
     * Test switch of the payment stand-ins: marks a transaction as paid by its gateway, so its
     * jobs count as paid online and status checks report success. Nothing else marks one paid.
     *
     * @param transactionID the id placeOrder, paynow or reorder returned
     * @return whether the transaction exists
     */
    public boolean setTransactionPaid(long transactionID) {
        return backend.markPaid(transactionID);
    }

    private void handle(HttpExchange exchange) {
        Response response;
        try {
            Request request = Request.read(exchange);
            response = backend.dispatch(request);
        } catch (Throwable t) {
            response = Response.error(500, "Server error: " + t);
            t.printStackTrace();
        }
        try {
            Headers headers = exchange.getResponseHeaders();
            headers.set("Content-Type", response.contentType);
            byte[] body = response.body;
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(response.status, head || body.length == 0 ? -1 : body.length);
            if (!head && body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (IOException e) {
            System.err.println(TAG + ": could not answer " + exchange.getRequestURI() + ": " + e);
        } finally {
            exchange.close();
        }
    }

    /** One parsed request: method, normalised path, query, form fields and multipart parts. */
    static final class Request {
        String method;
        String path;
        String host;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        Headers headers;

        /** A multipart part: its field name, file name (or null) and bytes. */
        static final class Part {
            String name;
            String fileName;
            String contentType;
            byte[] data;

            String text() {
                return new String(data, StandardCharsets.UTF_8);
            }
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request r = new Request();
            r.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            r.headers = exchange.getRequestHeaders();
            // The request target as sent: java.net.URI would read "//pg/x" (base_url + "/pg/x") as
            // an authority, so the path is cut from the raw text instead.
            String target = exchange.getRequestURI().toString();
            String rawQuery = null;
            int hash = target.indexOf('#');
            if (hash >= 0) {
                target = target.substring(0, hash);
            }
            int question = target.indexOf('?');
            if (question >= 0) {
                rawQuery = target.substring(question + 1);
                target = target.substring(0, question);
            }
            if (target.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
                int slash = target.indexOf('/', target.indexOf("://") + 3);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            String path = decode(target.isEmpty() ? "/" : target).replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            r.path = path;
            String hostHeader = r.headers.getFirst("Host");
            r.host = "http://" + (hostHeader != null ? hostHeader : "localhost:" + exchange.getLocalAddress().getPort()) + "/";
            parseUrlEncoded(rawQuery, r.query);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = r.headers.getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, contentType, r);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
            }
            return r;
        }

        /** A field from the form body, a text part, or the query string, in that order. */
        String param(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            Part part = parts.get(name);
            if (part != null && part.fileName == null) {
                return part.text();
            }
            return query.get(name);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static void parseUrlEncoded(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    into.put(key, value);
                }
            }
        }

        private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
        private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
        private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

        /**
         * Splits a multipart body. The part name is read from name="..." and a filename="..."
         * anywhere in the disposition marks a file, which also covers Retrofit's PartMap keys
         * that carry their own filename attribute.
         */
        private static void parseMultipart(byte[] body, String contentType, Request r) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (!m.find()) {
                return;
            }
            byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2;
                Part part = new Part();
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        Matcher nm = NAME.matcher(line);
                        part.name = nm.find() ? nm.group(1) : "";
                        Matcher fm = FILE_NAME.matcher(line);
                        part.fileName = fm.find() ? fm.group(1) : null;
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring("content-type:".length()).trim();
                    }
                }
                part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                if (part.name != null) {
                    r.parts.put(part.name, part);
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** A response: status code, content type and body bytes. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Response html(int status, String html) {
            return new Response(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Response error(int status, String message) {
            com.google.gson.JsonObject error = new com.google.gson.JsonObject();
            error.addProperty("code", status);
            error.addProperty("message", message);
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("status", false);
            o.add("error", error);
            return json(status, o.toString());
        }
    }
}
