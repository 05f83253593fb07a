/*
 * Imitates the app's backend with in-memory maps that are seeded once from the Catalogue when the
 * object is built. dispatch first moves jobs on by the clock. It then picks a handler by method
 * and lower-cased path, serving HEAD as GET. Routes under /v5 and the Freecharge checksum route
 * need Basic credentials. A path known under another method gets 405. Any other path falls back to
 * search, stored files, the /pg/ gateway pages and the web pages. price leaves a Quote for each
 * user, which placeOrder uses to re-base discounted items and then drops. The package-level
 * accessors lock the same monitor as dispatch.
 */
package com.norvevo.timesaverz.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.norvevo.timesaverz.server.BackendServer.Request;
import com.norvevo.timesaverz.server.BackendServer.Response;
import com.norvevo.timesaverz.server.Catalogue.Area;
import com.norvevo.timesaverz.server.Catalogue.Category;
import com.norvevo.timesaverz.server.Catalogue.City;
import com.norvevo.timesaverz.server.Catalogue.Sub;
import com.norvevo.timesaverz.server.Catalogue.Super;
import com.norvevo.timesaverz.server.Catalogue.Var;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import static com.norvevo.timesaverz.server.Catalogue.flag;
import static com.norvevo.timesaverz.server.Catalogue.num;
import static com.norvevo.timesaverz.server.Catalogue.str;

/**
 * The in-memory state and the endpoints of the backend stand-in: users and OTPs, addresses,
 * leads, orders and jobs, transactions, coupons and minutes, support tickets, feedback. Every
 * endpoint of interfaces/APIEndpointInterface is a route here, answering in the Gson names of the
 * app's model classes. Requests are handled one at a time.
 */
final class Backend {

    private static final int FIRST_SLOT = 8;
    private static final int LAST_SLOT = 19;
    private static final int BOOKING_DAYS = 7;
    private static final int LEAD_HOURS = 2;
    private static final String SECRET = "timesaverz-stand-in";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern GSTIN = Pattern.compile("^[0-9]{2}[A-Z0-9]{13}$");
    private static final DateTimeFormatter ISO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final Catalogue cat;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final ZoneId zone = ZoneId.systemDefault();
    private final Map<String, Handler> routes = new HashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Address> addresses = new LinkedHashMap<>();
    private final Map<Integer, Job> jobs = new LinkedHashMap<>();
    private final Map<Integer, Lead> leads = new LinkedHashMap<>();
    private final Map<Long, Txn> transactions = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Quote> quotes = new HashMap<>();
    private final Map<String, JsonObject> agentReferrals = new LinkedHashMap<>();
    private int nextUserID = 2001;
    private int nextAddressID = 101;
    private int nextJobID = 1201;
    private int nextLeadID = 1;
    private long nextTransactionID = 700001;
    private int nextTicketID = 3001;
    private int nextOwnCouponID = 10001;
    private int nextExecutive;

    /** One endpoint. */
    interface Handler {
        Response handle(Request r) throws Exception;
    }

    /** A user: created unregistered by an OTP request, registered by sign-up. */
    static final class User {
        String id;
        String mobile;
        String name = "";
        String email = "";
        String gender = "";
        String dob = "";
        String doa = "";
        String gst = "";
        String referralCode;
        String referredBy;
        String pushID;
        boolean registered;
        boolean allowCOD = true;
        boolean appRated;
        int friendsReferred;
        final Map<String, String> social = new HashMap<>();
        final List<Minute> minutes = new ArrayList<>();
        final Set<String> usedCoupons = new HashSet<>();
        final List<JsonObject> ownCoupons = new ArrayList<>();

        int balance() {
            int sum = 0;
            for (Minute m : minutes) {
                sum += m.minutes;
            }
            return Math.max(0, sum);
        }
    }

    /** One entry of a user's minutes timeline. */
    static final class Minute {
        String eventName;
        String icon;
        int minutes;
        LocalDateTime at;
    }

    /** A saved address in an area. */
    static final class Address {
        int id;
        String userID;
        Area area;
        String text;
    }

    /** A lead: the single-checkout cart sent before the address step. */
    static final class Lead {
        int id;
        String userID;
        int cityID;
        JsonArray items;
        boolean converted;
    }

    /** A booked job, one per cart item of an order. */
    static final class Job {
        int id;
        String userID;
        int cityID;
        Area area;
        String address;
        Var var;
        String template;
        LocalDate date;
        int slot;
        int quantity = 1;
        int services = 1;
        boolean amc;
        boolean combo;
        int actual;
        int total;
        int discount;
        int minutesUsed;
        String remarks = "";
        String status = "Pending";
        String agentID;
        Integer rating;
        String feedback = "";
        String questions;
        String mode = "cash";
        boolean paid;
        boolean earned;
        String cancelReason;
        JsonArray customisations = new JsonArray();

        Category category() {
            return var.parent.parent;
        }

        boolean ongoing() {
            return "Pending".equals(status) || "Assigned".equals(status) || "In Progress".equals(status);
        }
    }

    /** A payment transaction of one or more jobs. */
    static final class Txn {
        long id;
        List<Integer> jobIDs = new ArrayList<>();
        int amount;
        String mode;
        String status = "pending";
        String reportedStatus;
    }

    /** A support ticket and its conversation. */
    static final class Ticket {
        String entryID;
        String ticketID;
        String userID;
        JsonObject category;
        String title;
        String text;
        int jobID;
        String status = "Open";
        boolean read = true;
        String executive;
        LocalDateTime raised;
        final List<JsonObject> chats = new ArrayList<>();
    }

    /** The prices of a user's cart as last quoted, so discounts can be re-based. */
    static final class Quote {
        String couponName = "";
        final Map<String, int[]> base = new HashMap<>();
    }

    /** The outcome of pricing a cart. */
    static final class Priced {
        JsonArray items = new JsonArray();
        int actual;
        int total;
        int couponDiscount;
        int couponID;
        String couponName = "";
        int minutesUsable;
        int minutesUsed;
        String error;
    }

    Backend(Catalogue catalogue) {
        this.cat = catalogue;
        registerRoutes();
        seed();
    }

    // ------------------------------------------------------------------ routing and helpers

    private void registerRoutes() {
        route("GET", "/v5/services/booking/leadbook", this::continueBooking);
        route("POST", "/v5/services/booking/order", this::placeOrder);
        route("POST", "/v5/services/booking/createlead", this::generateLead);
        route("POST", "/v5/services/booking/simpltoken", this::confirmSimpl);
        route("GET", "/v5/services/booking/dates", this::bookingDates);
        route("GET", "/v5/services/booking/ratecard", this::rateCard);
        route("GET", "/v5/services/coupons/offers", this::offers);
        route("POST", "/v5/services/coupons/apply", this::applyCoupon);
        route("GET", "/v5/services/booking/reorder", this::retryTransaction);
        route("GET", "/v5/services/booking/paynow", this::payNow);
        route("GET", "/v5/services/user/fetch", this::profile);
        route("PUT", "/v5/services/user/update", this::saveProfile);
        route("GET", "/v5/services/home/sync", this::homeSync);
        route("PUT", "/v5/services/start/update", this::startUpdate);
        route("PUT", "/v5/services/start/social_login", this::socialLogin);
        route("GET", "/v5/services/start/login", this::requestOtp);
        route("GET", "/v5/services/start/resendotp", this::resendOtp);
        route("PUT", "/v5/services/start", this::pushAndUpdates);
        route("PUT", "/v5/services/start/logout", this::logout);
        route("PUT", "/v5/services/user/updateAppRatingFlag", this::appRated);
        route("POST", "/v5/services/others/referagent", this::referAgent);
        route("GET", "/v5/services/addresses/fetch", this::fetchAddresses);
        route("PUT", "/v5/services/addresses/update", this::updateAddress);
        route("POST", "/v5/services/addresses/create", this::addAddress);
        route("DELETE", "/v5/services/addresses/delete", this::deleteAddress);
        route("GET", "/v5/services/addresses/areas", this::areas);
        route("GET", "/v5/services/addresses/fallback", this::validateCity);
        route("GET", "/v5/services/dashboard/status", this::myBookings);
        route("GET", "/v5/services/dashboard/alljobs", this::allJobs);
        route("GET", "/v5/services/others/callagent", this::callAgent);
        route("PUT", "/v5/services/dashboard/cancel", this::cancelJob);
        route("PUT", "/v5/services/dashboard/reschedule", this::reschedule);
        route("GET", "/v5/services/support/categories", this::supportCategories);
        route("GET", "/v5/services/support/tickets", this::supportTickets);
        route("GET", "/v5/services/support/chats", this::supportChats);
        route("POST", "/v5/services/support/image", this::supportImage);
        route("POST", "/v5/services/support/reply", this::supportReply);
        route("POST", "/v5/services/support/ticket", this::newTicket);
        route("GET", "/v5/services/related/compare", this::compare);
        route("GET", "/v5/services/related/prefill_first", this::compareFirst);
        route("GET", "/v5/services/related/prefill_second", this::compareSecond);
        route("GET", "/v5/services/related/articles", this::articles);
        route("GET", "/v5/services/related/singleblog", this::article);
        route("GET", "/v5/services/related/videos", this::videos);
        route("GET", "/v5/services/related/recommendations", this::recommendations);
        route("GET", "/v5/services/feedbacks/reviews", this::reviews);
        route("GET", "/v5/services/portfolio/summary", this::portfolio);
        route("GET", "/v5/services/notifications", this::notifications);
        route("GET", "/v5/services/minutes/details", this::minutes);
        route("POST", "/v5/services/minutes/redeem", this::redeemMinutes);
        route("POST", "/customerapi/v4/getTransactionID.php", this::legacyTransactionID);
        route("POST", "/pg/freecharge/generateChecksum.php", this::freechargeChecksum);
        route("GET", "/v5/services/user/dwd_coupon", this::referralCoupon);
        route("POST", "/v5/services/feedbacks/feedback", this::jobFeedback);
        route("POST", "/customerapi/v4/updateTransactionStatus.php", this::legacyTransactionStatus);
        route("POST", "/customerapi/v4/referAgent.php", this::legacyReferAgent);
        route("GET", "/v5/invoices/orders/sendreceipt", this::resendInvoice);
        route("GET", "/v5/services/booking/phonepeProfileRequestData", this::phonePeProfile);
        route("GET", "/v5/services/booking/phonepeChecksumData", this::phonePeChecksum);
        route("GET", "/v5/services/booking/phonepeUpdateTransactionData", this::phonePeStatus);
        route("POST", "/v5/services/user/updateGstNumber", this::updateGst);
        route("GET", "/v5/services/feedbacks/actions", this::pendingActions);
    }

    private void route(String method, String path, Handler handler) {
        routes.put(method + " " + path.toLowerCase(Locale.ROOT), handler);
    }

    /** Answers one request; synchronised, so state changes one request at a time. */
    synchronized Response dispatch(Request r) throws Exception {
        refreshJobs();
        String method = "HEAD".equals(r.method) ? "GET" : r.method;
        String lower = r.path.toLowerCase(Locale.ROOT);
        Handler handler = routes.get(method + " " + lower);
        if (handler != null) {
            if ((lower.startsWith("/v5/") || lower.equals("/pg/freecharge/generatechecksum.php")) && !authorized(r)) {
                return Response.error(401, "Authorization required");
            }
            return handler.handle(r);
        }
        for (String key : routes.keySet()) {
            if (key.endsWith(" " + lower)) {
                return Response.error(405, "Method " + r.method + " not allowed on " + r.path);
            }
        }
        if (lower.startsWith("/search/")) {
            return Response.json(200, cat.search(r.param("query"), def(r.param("highlightPreTag"), "<em>"),
                    def(r.param("highlightPostTag"), "</em>"), r.host).toString());
        }
        if (lower.startsWith("/files/")) {
            byte[] upload = uploads.get(r.path.substring("/files/".length()));
            if (upload != null) {
                return new Response(200, contentTypeOf(r.path), upload);
            }
            return new Response(200, "image/png", PNG);
        }
        if (lower.startsWith("/pg/")) {
            return paymentGateway(r, lower);
        }
        if ("GET".equals(method)) {
            Response page = page(r, lower);
            if (page != null) {
                return page;
            }
        }
        return Response.error(404, "No route for " + r.method + " " + r.path);
    }

    /** Routes under /v5 need a Basic Authorization header carrying user:password. */
    private static boolean authorized(Request r) {
        String header = r.headers.getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return decoded.indexOf(':') > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String def(String value, String fallback) {
        return value == null ? fallback : value;
    }

    private static String s(Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v.trim();
    }

    private static int i(Request r, String name) {
        try {
            return (int) Double.parseDouble(s(r, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long l(Request r, String name) {
        try {
            return Long.parseLong(s(r, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intOf(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** A JSON object from alternating keys and values. */
    private JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < keyValues.length; k += 2) {
            o.add((String) keyValues[k], tree(keyValues[k + 1]));
        }
        return o;
    }

    private JsonElement tree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof String) {
            return new JsonPrimitive((String) value);
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object item : (Collection<?>) value) {
                a.add(tree(item));
            }
            return a;
        }
        return gson.toJsonTree(value);
    }

    private long timestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /** The success envelope: status true, data, timestamp and, for lists, meta. */
    private Response ok(Object data) {
        JsonElement tree = tree(data);
        JsonObject o = obj("status", true, "timestamp", timestamp());
        if (tree.isJsonArray()) {
            o.add("meta", obj("total", tree.getAsJsonArray().size(), "count", tree.getAsJsonArray().size()));
        }
        o.add("data", tree);
        return Response.json(200, o.toString());
    }

    /** A failure the app shows: HTTP 200, status false and error.message (Retrofit drops non-2xx bodies). */
    private Response fail(String message) {
        return Response.json(200, obj("status", false, "timestamp", timestamp(),
                "error", obj("code", 400, "message", message)).toString());
    }

    private LocalDateTime now() {
        return LocalDateTime.now(zone);
    }

    private static String time12(int hour) {
        int h = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.ENGLISH, "%02d:00 %s", h, hour < 12 ? "AM" : "PM");
    }

    private static String contentTypeOf(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return lower.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    private String icon(String host, String name) {
        return host + "files/icons/" + name + ".png";
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject parseObject(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ seed data

    private void seed() {
        for (JsonElement e : cat.root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("userID").getAsString();
            u.mobile = o.get("userMobileNumber").getAsString();
            u.name = str(o, "userFullName", "");
            u.email = str(o, "userEmailAddress", "");
            u.gender = str(o, "userGender", "");
            u.dob = str(o, "userDOB", "");
            u.doa = str(o, "userDOA", "");
            u.gst = str(o, "gstNumber", "");
            u.referralCode = str(o, "userReferralCode", "TSZ" + u.id);
            u.allowCOD = !o.has("allowCOD") || o.get("allowCOD").getAsBoolean();
            u.registered = true;
            if (o.has("socialIDs")) {
                for (Map.Entry<String, JsonElement> s : o.getAsJsonObject("socialIDs").entrySet()) {
                    u.social.put(s.getKey(), s.getValue().getAsString());
                }
            }
            users.put(u.id, u);
            credit(u, "Sign Up Bonus", "signup", num(cat.app, "signUpBonusMinutes", 0), now().minusDays(30));
            for (JsonElement ae : o.getAsJsonArray("addresses")) {
                JsonObject ao = ae.getAsJsonObject();
                Address a = new Address();
                a.id = ao.get("addressID").getAsInt();
                a.userID = u.id;
                a.area = cat.areas.get(ao.get("areaID").getAsInt());
                a.text = ao.get("address").getAsString();
                addresses.put(a.id, a);
                nextAddressID = Math.max(nextAddressID, a.id + 1);
            }
            List<Integer> orderIDs = new ArrayList<>();
            for (JsonElement je : o.getAsJsonArray("orders")) {
                JsonObject jo = je.getAsJsonObject();
                Address a = firstAddress(u.id);
                Job j = new Job();
                j.id = nextJobID++;
                j.userID = u.id;
                j.var = cat.vars.get(jo.get("variableID").getAsInt());
                j.area = a.area;
                j.cityID = a.area.city.id;
                j.address = formatted(a);
                j.template = j.category().template;
                j.date = now().toLocalDate().plusDays(jo.get("days").getAsInt());
                j.slot = jo.get("slot").getAsInt();
                j.actual = j.var.payNowCost + j.var.discount;
                j.total = j.var.payNowCost;
                j.discount = j.var.discount;
                j.status = jo.get("status").getAsString();
                j.agentID = str(jo, "agentID", null);
                j.mode = str(jo, "transactionMode", "cash");
                j.paid = "Completed".equals(j.status) && "cash".equals(j.mode);
                if (jo.has("rating")) {
                    j.rating = jo.get("rating").getAsInt();
                    j.feedback = str(jo, "comment", "");
                }
                if ("Cancelled".equals(j.status)) {
                    j.cancelReason = "Changed my plans";
                }
                jobs.put(j.id, j);
                orderIDs.add(j.id);
                Txn t = newTxn(j.total, j.mode);
                t.jobIDs.add(j.id);
                t.status = j.paid ? "success" : "pending";
            }
            if (o.has("tickets")) {
                seedTickets(u, o.getAsJsonArray("tickets"), orderIDs);
            }
        }
    }

    /** A seeded user's support tickets: "order" is an index into the user's orders, "replies" follow the text. */
    private void seedTickets(User u, JsonArray list, List<Integer> orderIDs) {
        for (JsonElement te : list) {
            JsonObject to = te.getAsJsonObject();
            Ticket t = openTicket(u, supportCategory(to.get("categoryID").getAsInt()), to.get("title").getAsString(),
                    to.get("text").getAsString(), to.has("order") ? orderIDs.get(to.get("order").getAsInt()) : 0,
                    now().plusDays(to.get("days").getAsInt()));
            t.status = str(to, "status", "Open");
            int hours = 0;
            for (JsonElement re : to.getAsJsonArray("replies")) {
                JsonObject ro = re.getAsJsonObject();
                t.chats.add(obj("userType", ro.get("userType").getAsString(), "ticketAnswer", ro.get("ticketAnswer").getAsString(),
                        "replyTimestamp", t.raised.plusHours(++hours).format(STAMP)));
            }
        }
    }

    // ------------------------------------------------------------------ users and login

    private User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private User userOr(Request r) {
        return users.get(s(r, "userID"));
    }

    String lastOtp(String mobile) {
        synchronized (this) {
            return otps.get(mobile);
        }
    }

    String feedbackOf(int jobID) {
        synchronized (this) {
            Job j = jobs.get(jobID);
            return j == null || j.rating == null ? null
                    : obj("jobRating", j.rating, "additionalComments", j.feedback, "feedbackQuestions", j.questions).toString();
        }
    }

    private String newOtp(String mobile) {
        String otp;
        do {
            // a new OTP never repeats the one it replaces
            otp = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        } while (otp.equals(otps.get(mobile)));
        otps.put(mobile, otp);
        return otp;
    }

    private void credit(User u, String event, String icon, int minutes, LocalDateTime at) {
        if (minutes == 0) {
            return;
        }
        Minute m = new Minute();
        m.eventName = event;
        m.icon = icon;
        m.minutes = minutes;
        m.at = at;
        u.minutes.add(m);
    }

    private JsonObject userData(User u) {
        return obj("userID", u.id, "userFullName", u.name, "userEmailAddress", u.email,
                "userMobileNumber", u.mobile, "allowCOD", u.allowCOD);
    }

    private JsonArray addressList(String userID, Integer cityID) {
        JsonArray a = new JsonArray();
        for (Address address : addresses.values()) {
            if (address.userID.equals(userID) && (cityID == null || address.area.city.id == cityID)) {
                a.add(obj("addressID", address.id, "userAreaID", address.area.id, "userAddress", address.text,
                        "formattedAddress", formatted(address)));
            }
        }
        return a;
    }

    private static String formatted(Address a) {
        return a.text + " " + a.area.name + ". " + a.area.city.name + " - " + a.area.pinCode;
    }

    private Address firstAddress(String userID) {
        for (Address a : addresses.values()) {
            if (a.userID.equals(userID)) {
                return a;
            }
        }
        return null;
    }

    /** GET start/login: finds the user of the mobile (creating an unregistered one) and sends a new OTP. */
    private Response requestOtp(Request r) {
        String mobile = s(r, "mobile");
        if (!mobile.matches("[0-9]{10}")) {
            return fail("Please provide a valid 10-digit mobile number");
        }
        User u = userByMobile(mobile);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUserID++);
            u.mobile = mobile;
            users.put(u.id, u);
        }
        String otp = newOtp(mobile);
        int cityID = i(r, "cityID");
        return ok(obj("otp", otp, "isRegistered", u.registered, "userData", userData(u),
                "address", u.registered ? addressList(u.id, cat.cities.containsKey(cityID) ? cityID : null) : new JsonArray()));
    }

    /** GET start/resendotp: a fresh OTP for a number that asked for one before. */
    private Response resendOtp(Request r) {
        String mobile = s(r, "mobile");
        if (userByMobile(mobile) == null || !otps.containsKey(mobile)) {
            return fail("Please request an OTP first");
        }
        return ok(obj("otp", newOtp(mobile)));
    }

    /** PUT start/social_login: is this social account linked to a registered user? */
    private Response socialLogin(Request r) {
        String id = s(r, "id");
        String type = s(r, "type");
        if (id.isEmpty() || !(type.equals("userFacebookID") || type.equals("userGooglePlusID"))) {
            return fail("Unsupported social login");
        }
        for (User u : users.values()) {
            if (u.registered && id.equals(u.social.get(type))) {
                return ok(obj("isRegistered", true, "userData", userData(u), "address", addressList(u.id, null)));
            }
        }
        return ok(obj("isRegistered", false));
    }

    /**
     * PUT start/update, shared by three calls: sign-up (name, email, referral code), social
     * sign-in (links the social id to the OTP's user) and social sign-up (both).
     */
    private Response startUpdate(Request r) {
        User u = userOr(r);
        String socialID = s(r, "userSocialID");
        String type = s(r, "type");
        String mobile = s(r, "userMobileNumber");
        if (u == null) {
            return fail("Please request an OTP first");
        }
        if (!mobile.isEmpty() && !mobile.equals(u.mobile)) {
            User other = userByMobile(mobile);
            if (other != null && other != u) {
                return fail("This mobile number belongs to another account");
            }
            return fail("Please verify this mobile number with an OTP first");
        }
        boolean signUp = r.param("userFullName") != null || r.param("userEmailAddress") != null;
        if (!socialID.isEmpty()) {
            if (!(type.equals("userFacebookID") || type.equals("userGooglePlusID"))) {
                return fail("Unsupported social login");
            }
            for (User other : users.values()) {
                if (other != u && socialID.equals(other.social.get(type))) {
                    return fail("This account is already linked to another mobile number");
                }
            }
        }
        if (signUp) {
            String name = s(r, "userFullName");
            String email = s(r, "userEmailAddress");
            String referral = s(r, "userReferralCode");
            String error = nameEmailError(name, email);
            if (error != null) {
                return fail(error);
            }
            User referrer = null;
            if (!referral.isEmpty()) {
                for (User other : users.values()) {
                    if (other != u && other.registered && referral.equalsIgnoreCase(other.referralCode)) {
                        referrer = other;
                    }
                }
                if (referrer == null) {
                    return fail("Invalid referral code");
                }
            }
            u.name = name;
            u.email = email;
            if (!u.registered) {
                u.registered = true;
                u.referralCode = referralCode(u);
                credit(u, "Sign Up Bonus", "signup", num(cat.app, "signUpBonusMinutes", 0), now());
                if (referrer != null && u.referredBy == null) {
                    u.referredBy = referrer.id;
                    referrer.friendsReferred++;
                    credit(referrer, "Referral Bonus: " + u.name + " joined", "referral", num(cat.app, "referralBonusMinutes", 0), now());
                }
            }
        } else if (!u.registered) {
            return fail("Please sign up first");
        }
        if (!socialID.isEmpty()) {
            u.social.put(type, socialID);
        }
        return ok(obj("userID", u.id, "userReferralCode", u.referralCode));
    }

    /** What is wrong with a name and email address given for the profile, or null. */
    private static String nameEmailError(String name, String email) {
        if (name.isEmpty()) {
            return "Please provide your full name";
        }
        return EMAIL.matcher(email).matches() ? null : "Please provide a valid email address";
    }

    private String referralCode(User u) {
        String letters = u.name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        return (letters.isEmpty() ? "TSZ" : letters.substring(0, Math.min(6, letters.length()))) + u.id;
    }

    /** PUT start: stores the push id and says whether the sent app version is out of date. */
    private Response pushAndUpdates(Request r) {
        User u = userOr(r);
        String pushID = s(r, "pushID");
        if (u != null && !pushID.isEmpty()) {
            u.pushID = pushID;
        }
        long version = l(r, "version");
        long latest = num(cat.app, "latestVersion", 0);
        long forcedBelow = num(cat.app, "forcedBelowVersion", 0);
        return ok(obj("currentAppVersion", Math.max(version, latest), "ifPushIDUpdated", u != null && !pushID.isEmpty(),
                "updateStatus", obj("ifUpdateAvailable", version < latest, "updateVersionAvailable", latest,
                        "ifForcedUpdate", version < forcedBelow)));
    }

    void publishAppVersion(long latest, long forcedBelow) {
        synchronized (this) {
            cat.app.addProperty("latestVersion", latest);
            cat.app.addProperty("forcedBelowVersion", forcedBelow);
        }
    }

    /** PUT start/logout: forgets the push id of the user. */
    private Response logout(Request r) {
        User u = userOr(r);
        if (u == null || !u.mobile.equals(s(r, "mobile"))) {
            return fail("User not found");
        }
        u.pushID = null;
        return ok(obj());
    }

    private Response appRated(Request r) {
        User u = userOr(r);
        if (u == null) {
            return fail("User not found");
        }
        u.appRated = true;
        return ok(obj("isAndroidAppRated", true));
    }

    // ------------------------------------------------------------------ profile

    private JsonObject referralData(User u) {
        JsonObject dwd = cat.root.getAsJsonObject("dwdCoupon");
        int bonus = num(cat.app, "referralBonusMinutes", 0);
        return obj("userReferralCode", u.referralCode, "friendsReferred", String.valueOf(u.friendsReferred),
                "referralNoteHeader", "Refer friends, earn " + bonus + " minutes",
                "referralNoteBody", "Your friend gets Rs " + num(dwd, "discount", 0) + " off the first booking with your code "
                        + u.referralCode + ", and you earn " + bonus + " minutes when they sign up.",
                "shareReferralText", "Book home services on TimeSaverz with my code " + u.referralCode + " and get Rs "
                        + num(dwd, "discount", 0) + " off your first booking!");
    }

    private Response profile(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("User not found");
        }
        return ok(obj("userMobileNumber", u.mobile, "userEmailAddress", u.email, "userFullName", u.name,
                "userMinutes", u.balance(), "userGender", u.gender, "userDOB", u.dob, "userDOA", u.doa,
                "userAvatar", r.host + "files/avatars/" + u.id + ".png", "gstNumber", u.gst,
                "userReferralData", referralData(u)));
    }

    /** PUT user/update: the profile form, checked as a server would. */
    private Response saveProfile(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("User not found");
        }
        String mobile = s(r, "userMobileNumber");
        String email = s(r, "userEmailAddress");
        String name = s(r, "userFullName");
        if (!mobile.matches("[0-9]{10}")) {
            return fail("Please provide a valid 10-digit mobile number");
        }
        User other = userByMobile(mobile);
        if (other != null && other != u) {
            return fail("This mobile number belongs to another account");
        }
        String error = nameEmailError(name, email);
        if (error != null) {
            return fail(error);
        }
        for (String date : new String[]{s(r, "userDOB"), s(r, "userDOA")}) {
            if (!date.isEmpty()) {
                try {
                    LocalDate.parse(date, ISO_DATE);
                } catch (RuntimeException e) {
                    return fail("Dates must be in the form yyyy-MM-dd");
                }
            }
        }
        u.mobile = mobile;
        u.email = email;
        u.name = name;
        u.gender = s(r, "userGender");
        u.dob = s(r, "userDOB");
        u.doa = s(r, "userDOA");
        return ok(obj("userID", u.id));
    }

    private Response updateGst(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("User not found");
        }
        String gst = s(r, "gstNumber").toUpperCase(Locale.ROOT);
        if (!GSTIN.matcher(gst).matches()) {
            return fail("Please enter a valid 15-character GST number");
        }
        u.gst = gst;
        return ok("GST number " + gst + " saved");
    }

    // ------------------------------------------------------------------ catalogue endpoints

    /** GET home/sync: the city's catalogue plus the user's minutes and rating flag. */
    private Response homeSync(Request r) {
        City city = cat.cities.get(i(r, "cityID"));
        if (city == null) {
            return fail("We don't serve in this city yet");
        }
        JsonObject data = cat.syncData(city);
        // The review badge counts what the reviews endpoint lists: rated jobs too.
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject co = e.getAsJsonObject();
            co.addProperty("reviewsCount", reviewList(cat.categories.get(co.get("categoryID").getAsInt())).size());
        }
        User u = userOr(r);
        if (u != null && u.registered) {
            data.add("user", obj("userMinutes", u.balance(), "isAndroidAppRated", u.appRated));
        }
        JsonObject o = obj("status", true, "timestamp", timestamp(),
                "meta", obj("total", data.getAsJsonArray("categories").size(), "count", data.getAsJsonArray("categories").size()));
        o.add("data", data);
        return Response.json(200, o.toString());
    }

    private Category categoryOr(Request r, String name) {
        return cat.categories.get(i(r, name));
    }

    /** The bookable dates from today, with the slots still open (at least two hours ahead). */
    private JsonObject dateData() {
        LocalDateTime now = now();
        JsonArray dates = new JsonArray();
        DateTimeFormatter formatted = DateTimeFormatter.ofPattern("EEE-dd-MMM", Locale.ENGLISH);
        DateTimeFormatter humanized = DateTimeFormatter.ofPattern("EEE, dd MMM", Locale.ENGLISH);
        for (int d = 0; d < BOOKING_DAYS; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            JsonArray slots = new JsonArray();
            for (int h = FIRST_SLOT; h <= LAST_SLOT; h++) {
                if (date.atTime(h, 0).isBefore(now.plusHours(LEAD_HOURS))) {
                    continue;
                }
                slots.add(obj("formattedSlot", time12(h) + " - " + time12(h + 1), "actualSlot", h,
                        "actualFixedTime", String.format(Locale.ROOT, "%02d:00:00", h)));
            }
            if (slots.size() == 0) {
                continue;
            }
            dates.add(obj("formattedDate", date.format(formatted), "humanizedDate",
                    d == 0 ? "Today" : d == 1 ? "Tomorrow" : date.format(humanized),
                    "actualDate", date.format(ISO_DATE), "slots", slots,
                    "surgeFactor", date.getDayOfWeek() == DayOfWeek.SUNDAY ? 1.1 : 1.0));
        }
        return obj("dates", dates);
    }

    /** Whether a date and slot can still be booked. */
    private boolean bookable(LocalDate date, int slot) {
        LocalDateTime now = now();
        return date != null && slot >= FIRST_SLOT && slot <= LAST_SLOT && date.atTime(slot, 0).isAfter(now)
                && !date.isAfter(now.toLocalDate().plusDays(BOOKING_DAYS - 1));
    }

    private Response bookingDates(Request r) {
        Category c = categoryOr(r, "categoryID");
        City city = cat.cities.get(i(r, "cityID"));
        if (c == null || city == null || !cat.offers(city.id, c)) {
            return fail("This service is not available in your city");
        }
        return ok(dateData());
    }

    private Response rateCard(Request r) {
        Category c = categoryOr(r, "categoryID");
        if (c == null) {
            return fail("Service not found");
        }
        if (!flag(c.json, "rateCardAvailable")) {
            return fail("The rate card of " + c.serviceName() + " is not available");
        }
        return ok(cat.rateCard(c));
    }

    private JsonArray reviewList(Category c) {
        JsonArray a = new JsonArray();
        List<Job> rated = new ArrayList<>();
        for (Job j : jobs.values()) {
            if (j.category() == c && j.rating != null && !j.feedback.isEmpty()) {
                rated.add(j);
            }
        }
        rated.sort(Comparator.comparing((Job j) -> j.date).reversed());
        for (Job j : rated) {
            a.add(obj("userFullName", users.get(j.userID).name, "additionalComments", j.feedback, "jobRating", (float) j.rating));
        }
        c.reviews.forEach(a::add);
        return a;
    }

    private Response reviews(Request r) {
        Category c = categoryOr(r, "categoryID");
        return c == null ? fail("Service not found") : ok(reviewList(c));
    }

    private Response videos(Request r) {
        Category c = categoryOr(r, "categoryID");
        return c == null ? fail("Service not found") : ok(c.videos);
    }

    /** Other categories of the super-category, then the other super-categories, in the city. */
    private Response recommendations(Request r) {
        Category c = categoryOr(r, "categoryID");
        int cityID = i(r, "cityID");
        if (c == null || !cat.offers(cityID, c)) {
            return fail("Service not found");
        }
        JsonArray a = new JsonArray();
        for (Category other : c.parent.categories) {
            if (other != c) {
                a.add(obj("supercategoryID", other.parent.id, "categoryID", other.id, "type", "category"));
            }
        }
        for (Super s : cat.supers.values()) {
            if (s != c.parent && s.cityIDs.contains(cityID)) {
                a.add(obj("supercategoryID", s.id, "categoryID", 0, "type", "supercategory"));
            }
        }
        return ok(a);
    }

    private Response compareFirst(Request r) {
        Category c = categoryOr(r, "categoryID");
        if (c == null || !flag(c.json, "comparable")) {
            return fail("This service can't be compared");
        }
        JsonArray a = new JsonArray();
        for (Sub sub : c.subs) {
            if (!sub.compare.isEmpty()) {
                a.add(obj("subcategoryID", sub.id, "subcategoryName", sub.name, "groupID", c.id));
            }
        }
        return ok(a);
    }

    private Response compareSecond(Request r) {
        Sub first = cat.subs.get(i(r, "subcategoryID"));
        if (first == null || first.compare.isEmpty()) {
            return fail("This service can't be compared");
        }
        JsonArray a = new JsonArray();
        for (Sub sub : first.parent.subs) {
            if (sub != first && !sub.compare.isEmpty()) {
                a.add(obj("subcategoryID", sub.id, "subcategoryName", sub.name, "groupID", first.parent.id));
            }
        }
        return ok(a);
    }

    /** The comparison table of two sub-categories of one group: price, types and their features. */
    private Response compare(Request r) {
        Sub one = cat.subs.get(i(r, "subcategoryIDOne"));
        Sub two = cat.subs.get(i(r, "subcategoryIDTwo"));
        if (one == null || two == null || one == two) {
            return fail("Please select two different services");
        }
        if (one.parent != two.parent || one.parent.id != i(r, "groupID")) {
            return fail("These services can't be compared");
        }
        JsonArray rows = new JsonArray();
        rows.add(obj("name", "Starting Price", "valueOne", "Rs " + minPrice(one), "valueTwo", "Rs " + minPrice(two)));
        rows.add(obj("name", "Options", "valueOne", varNames(one), "valueTwo", varNames(two)));
        Set<String> keys = new java.util.LinkedHashSet<>(one.compare.keySet());
        keys.addAll(two.compare.keySet());
        for (String key : keys) {
            rows.add(obj("name", key, "valueOne", def(one.compare.get(key), "-"), "valueTwo", def(two.compare.get(key), "-")));
        }
        return ok(obj("subcategoryIDOne", one.id, "subcategoryNameOne", one.name, "groupIDOne", one.parent.id,
                "subcategoryIDTwo", two.id, "subcategoryNameTwo", two.name, "groupIDTwo", two.parent.id, "compareData", rows));
    }

    private static int minPrice(Sub sub) {
        int min = Integer.MAX_VALUE;
        for (Var v : sub.vars) {
            min = Math.min(min, v.payNowCost);
        }
        return min;
    }

    private static String varNames(Sub sub) {
        List<String> names = new ArrayList<>();
        for (Var v : sub.vars) {
            names.add(v.name);
        }
        return String.join(", ", names);
    }

    /** Articles whose tags or title share a word with the term, best matches first. */
    private Response articles(Request r) {
        String term = s(r, "term").toLowerCase(Locale.ROOT);
        TreeMap<Integer, List<JsonObject>> byScore = new TreeMap<>(Comparator.reverseOrder());
        for (JsonElement e : cat.root.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            StringBuilder text = new StringBuilder(a.get("title").getAsString());
            for (JsonElement tag : a.getAsJsonArray("tags")) {
                text.append(' ').append(tag.getAsString());
            }
            Set<String> words = new HashSet<>(java.util.Arrays.asList(text.toString().toLowerCase(Locale.ROOT).split("[^a-z0-9]+")));
            int score = 0;
            for (String w : term.split("[^a-z0-9]+")) {
                if (w.length() > 2 && words.contains(w)) {
                    score++;
                }
            }
            if (score > 0) {
                byScore.computeIfAbsent(score, k -> new ArrayList<>()).add(a);
            }
        }
        JsonArray list = new JsonArray();
        for (List<JsonObject> group : byScore.values()) {
            for (JsonObject a : group) {
                int id = a.get("id").getAsInt();
                list.add(obj("id", id, "title", a.get("title").getAsString(), "image", r.host + "files/articles/" + id + ".png",
                        "link", r.host + "articles/" + id));
            }
        }
        return ok(list);
    }

    private JsonObject articleById(int id) {
        for (JsonElement e : cat.root.getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Response article(Request r) {
        JsonObject a = articleById(i(r, "postID"));
        if (a == null) {
            return fail("Article not found");
        }
        return ok(obj("content", "<h2>" + a.get("title").getAsString() + "</h2>" + a.get("content").getAsString()));
    }

    private Response notifications(Request r) {
        City city = cat.cities.get(i(r, "cityID"));
        if (city == null) {
            return fail("We don't serve in this city yet");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : cat.root.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (!Catalogue.inCity(n, city.id)) {
                continue;
            }
            String url = n.has("url") ? n.get("url").getAsString() : cat.pathUrl(city, n.get("path").getAsString());
            list.add(obj("promotionID", n.get("promotionID").getAsString(), "promotionTitle", n.get("promotionTitle").getAsString(),
                    "promotionText", n.get("promotionText").getAsString(), "promotionUTMMedium", str(n, "promotionUTMMedium", ""),
                    "promotionCTATitle", n.get("promotionCTATitle").getAsString(), "promotionBaseURL", url,
                    "promotionImage", flag(n, "promotionImage")));
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ addresses and cities

    private Response fetchAddresses(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("User not found");
        }
        return ok(addressList(u.id, i(r, "cityID")));
    }

    private Response addAddress(Request r) {
        User u = userOr(r);
        Area area = cat.areas.get(i(r, "areaID"));
        String text = s(r, "address");
        if (u == null || !u.registered) {
            return fail("User not found");
        }
        String error = addressError(area, text);
        if (error != null) {
            return fail(error);
        }
        Address a = new Address();
        a.id = nextAddressID++;
        a.userID = u.id;
        a.area = area;
        a.text = text;
        addresses.put(a.id, a);
        JsonObject o = obj("status", true, "timestamp", timestamp(), "data", obj("addressID", a.id, "message", "Address added"));
        return Response.json(201, o.toString());
    }

    private Response updateAddress(Request r) {
        Address a = addresses.get(i(r, "addressID"));
        Area area = cat.areas.get(i(r, "areaID"));
        String text = s(r, "address");
        if (a == null) {
            return fail("Address not found");
        }
        String error = addressError(area, text);
        if (error != null) {
            return fail(error);
        }
        a.area = area;
        a.text = text;
        return ok("Address updated");
    }

    /** What is wrong with an address's area and text, or null. */
    private static String addressError(Area area, String text) {
        if (area == null) {
            return "Please select your area";
        }
        return text.length() < 10 ? "Please enter your full address (at least 10 characters)" : null;
    }

    private Response deleteAddress(Request r) {
        Address a = addresses.remove(i(r, "addressID"));
        return a == null ? fail("Address not found") : ok(obj("addressID", a.id));
    }

    private Response areas(Request r) {
        City city = cat.cities.get(i(r, "cityID"));
        if (city == null) {
            return fail("We don't serve in this city yet");
        }
        JsonArray a = new JsonArray();
        for (Area area : city.areas) {
            a.add(obj("areaID", area.id, "areaName", area.name, "areaPinCode", area.pinCode));
        }
        return ok(a);
    }

    /** GET addresses/fallback: the served city of a place name or pin code. */
    private Response validateCity(Request r) {
        String name = s(r, "cityName");
        String pin = s(r, "pinCode");
        City city = cat.cityByName(name);
        if (city == null) {
            for (JsonElement e : cat.root.getAsJsonArray("cities")) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("aliases")) {
                    for (JsonElement alias : o.getAsJsonArray("aliases")) {
                        if (alias.getAsString().equalsIgnoreCase(name)) {
                            city = cat.cities.get(o.get("cityID").getAsInt());
                        }
                    }
                }
            }
        }
        if (city == null && pin.matches("[0-9]{6}")) {
            for (Area area : cat.areas.values()) {
                if (String.valueOf(area.pinCode).equals(pin)) {
                    city = area.city;
                }
            }
            for (Area area : cat.areas.values()) {
                if (city == null && String.valueOf(area.pinCode).startsWith(pin.substring(0, 3))) {
                    city = area.city;
                }
            }
        }
        if (city == null) {
            return fail("We don't serve in " + (name.isEmpty() ? "your city" : name) + " yet");
        }
        return ok(obj("cityID", city.id, "cityName", city.name));
    }

    // ------------------------------------------------------------------ coupons, minutes, pricing

    private static String key(JsonObject item) {
        return num(item, "variableID", 0) + "|" + str(item, "jobDate", "") + "|" + num(item, "jobTime", 0) + "|"
                + num(item, "subcategoryID", 0);
    }

    /** The coupon named, as an offer object, or null with the reason in error[0]. */
    private JsonObject findCoupon(User u, City city, String name, String[] error) {
        JsonObject found = null;
        for (JsonElement e : cat.root.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("couponName").getAsString().equalsIgnoreCase(name)) {
                found = e.getAsJsonObject();
            }
        }
        for (JsonObject own : u.ownCoupons) {
            if (own.get("couponName").getAsString().equalsIgnoreCase(name)) {
                found = own;
            }
        }
        if (found == null) {
            for (User other : users.values()) {
                if (other.registered && other.referralCode != null && other.referralCode.equalsIgnoreCase(name)) {
                    if (other == u) {
                        error[0] = "You can't use your own referral code";
                        return null;
                    }
                    JsonObject dwd = cat.root.getAsJsonObject("dwdCoupon");
                    found = obj("couponID", String.valueOf(9000 + intOf(other.id) % 1000), "couponName", other.referralCode,
                            "couponDiscountAmount", num(dwd, "discount", 0), "couponMinimumAmountRule", 0,
                            "couponExpiryDate", "2099-12-31", "firstOrderOnly", true);
                }
            }
        }
        if (found == null) {
            error[0] = "Invalid coupon code";
            return null;
        }
        String couponName = found.get("couponName").getAsString().toUpperCase(Locale.ROOT);
        if (LocalDate.parse(str(found, "couponExpiryDate", "2099-12-31")).isBefore(now().toLocalDate())) {
            error[0] = "This coupon has expired";
        } else if (!Catalogue.inCity(found, city.id)) {
            error[0] = "This coupon is not valid in " + city.name;
        } else if (flag(found, "firstOrderOnly") && hasOrders(u)) {
            error[0] = "This coupon is valid on your first booking only";
        } else if (u.usedCoupons.contains(couponName) && (flag(found, "firstOrderOnly") || flag(found, "singleUse"))) {
            error[0] = "You have already used this coupon";
        }
        return error[0] == null ? found : null;
    }

    private boolean hasOrders(User u) {
        for (Job j : jobs.values()) {
            if (j.userID.equals(u.id) && !"Cancelled".equals(j.status)) {
                return true;
            }
        }
        return false;
    }

    /** Shares an amount over the weights in proportion, never more than a weight. */
    private static int[] share(int amount, int[] weights) {
        int[] out = new int[weights.length];
        long total = 0;
        for (int w : weights) {
            total += Math.max(0, w);
        }
        if (total == 0 || amount <= 0) {
            return out;
        }
        amount = (int) Math.min(amount, total);
        int given = 0;
        for (int k = 0; k < weights.length; k++) {
            out[k] = (int) (Math.max(0, weights[k]) * (long) amount / total);
            given += out[k];
        }
        for (int k = 0; given < amount && k < weights.length; k++) {
            if (out[k] < weights[k]) {
                out[k]++;
                given++;
                if (k == weights.length - 1 && given < amount) {
                    k = -1;
                }
            }
        }
        return out;
    }

    /**
     * Prices a cart: every item from its own price (or, when it carries a discount from an
     * earlier quote, the price before that discount), then the coupon, shared over the items it
     * covers, then minutes (1 minute = Rs 1, up to minutesMaxPercent of what is left).
     */
    private Priced price(User u, City city, JsonArray cart, String couponName, boolean useMinutes) {
        Priced p = new Priced();
        Quote previous = quotes.get(u.id);
        int n = cart.size();
        int[] base = new int[n];
        int[] baseDiscount = new int[n];
        List<JsonObject> items = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            if (!cart.get(k).isJsonObject()) {
                p.error = "Your cart could not be read";
                return p;
            }
            JsonObject item = cart.get(k).getAsJsonObject().deepCopy();
            Var v = cat.vars.get(num(item, "variableID", 0));
            if (v == null) {
                p.error = "One of the services in your cart is no longer available";
                return p;
            }
            Category c = v.parent.parent;
            if (!cat.offers(city.id, c)) {
                p.error = c.serviceName() + " is not available in " + city.name;
                return p;
            }
            base[k] = num(item, "totalCost", 0);
            baseDiscount[k] = num(item, "discountReceived", 0);
            if ((num(item, "couponID", 0) > 0 || num(item, "minutesUsed", 0) > 0) && previous != null
                    && previous.base.containsKey(key(item))) {
                base[k] = previous.base.get(key(item))[0];
                baseDiscount[k] = previous.base.get(key(item))[1];
            }
            if (base[k] < 0) {
                p.error = "Your cart could not be priced";
                return p;
            }
            p.actual += num(item, "actualCost", base[k]);
            items.add(item);
        }
        int[] couponShare = new int[n];
        if (!couponName.isEmpty()) {
            String[] error = new String[1];
            JsonObject coupon = findCoupon(u, city, couponName, error);
            if (coupon == null) {
                p.error = error[0];
                return p;
            }
            int superID = num(coupon, "supercategoryID", 0);
            int[] eligible = new int[n];
            int eligibleTotal = 0;
            for (int k = 0; k < n; k++) {
                Var v = cat.vars.get(num(items.get(k), "variableID", 0));
                if (superID == 0 || v.parent.parent.parent.id == superID) {
                    eligible[k] = base[k];
                    eligibleTotal += base[k];
                }
            }
            if (eligibleTotal == 0) {
                p.error = "This coupon is not valid on the services in your cart";
                return p;
            }
            int minimum = num(coupon, "couponMinimumAmountRule", 0);
            if (eligibleTotal < minimum) {
                p.error = "Add services worth Rs " + (minimum - eligibleTotal) + " more to use this coupon";
                return p;
            }
            int discount = num(coupon, "couponDiscountAmount", 0);
            if (discount == 0) {
                discount = eligibleTotal * num(coupon, "couponDiscountPercent", 0) / 100;
                int cap = num(coupon, "maxDiscount", 0);
                if (cap > 0) {
                    discount = Math.min(discount, cap);
                }
            }
            couponShare = share(Math.min(discount, eligibleTotal), eligible);
            for (int k = 0; k < n; k++) {
                p.couponDiscount += couponShare[k];
                if (eligible[k] > 0) {
                    items.get(k).addProperty("couponID", intOf(coupon.get("couponID").getAsString()));
                }
            }
            p.couponName = coupon.get("couponName").getAsString().toUpperCase(Locale.ROOT);
            p.couponID = intOf(coupon.get("couponID").getAsString());
        }
        int[] left = new int[n];
        int leftTotal = 0;
        for (int k = 0; k < n; k++) {
            left[k] = base[k] - couponShare[k];
            leftTotal += left[k];
        }
        p.minutesUsable = Math.min(u.balance(), leftTotal * num(cat.app, "minutesMaxPercent", 100) / 100);
        int[] minuteShare = useMinutes ? share(p.minutesUsable, left) : new int[n];
        Quote quote = new Quote();
        quote.couponName = p.couponName;
        for (int k = 0; k < n; k++) {
            JsonObject item = items.get(k);
            quote.base.put(key(item), new int[]{base[k], baseDiscount[k]});
            if (couponShare[k] == 0) {
                item.addProperty("couponID", 0);
            }
            item.addProperty("discountReceived", baseDiscount[k] + couponShare[k]);
            item.addProperty("minutesUsed", minuteShare[k]);
            item.addProperty("totalCost", left[k] - minuteShare[k]);
            item.addProperty("cityID", city.id);
            p.minutesUsed += minuteShare[k];
            p.total += left[k] - minuteShare[k];
            p.items.add(item);
        }
        quotes.put(u.id, quote);
        return p;
    }

    /** POST coupons/apply: prices the cart with the coupon ("" for none) and the minutes choice. */
    private Response applyCoupon(Request r) {
        User u = userOr(r);
        City city = cat.cities.get(i(r, "cityID"));
        if (u == null || !u.registered) {
            return fail("Please log in to apply a coupon");
        }
        if (city == null) {
            return fail("We don't serve in this city yet");
        }
        JsonElement cart;
        try {
            cart = JsonParser.parseString(s(r, "cartItems"));
        } catch (RuntimeException e) {
            cart = null;
        }
        if (cart == null || !cart.isJsonArray() || cart.getAsJsonArray().size() == 0) {
            return fail("Your cart is empty");
        }
        boolean useMinutes = Boolean.parseBoolean(s(r, "useMinutes"));
        Priced p = price(u, city, cart.getAsJsonArray(), s(r, "couponName"), useMinutes);
        if (p.error != null) {
            return fail(p.error);
        }
        String message;
        if (!p.couponName.isEmpty()) {
            message = "Coupon " + p.couponName + " applied! You save Rs " + p.couponDiscount;
        } else if (p.minutesUsed > 0) {
            message = p.minutesUsed + " minutes applied";
        } else {
            message = "";
        }
        return ok(obj("actualCost", p.actual, "cartItems", p.items, "totalCost", p.total, "totalDiscount", p.actual - p.total,
                "displayMessage", message, "giftCardID", 0, "couponAppliedFlag", !p.couponName.isEmpty(),
                "totalMinutes", p.minutesUsable));
    }

    private Response offers(Request r) {
        City city = cat.cities.get(i(r, "cityID"));
        if (city == null) {
            return fail("We don't serve in this city yet");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : cat.root.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (!Catalogue.inCity(c, city.id) || LocalDate.parse(c.get("couponExpiryDate").getAsString()).isBefore(now().toLocalDate())) {
                continue;
            }
            Super s = cat.supers.get(num(c, "supercategoryID", 0));
            list.add(obj("couponOfferTitle", str(c, "couponOfferTitle", ""), "serviceName", s == null ? "All Services" : s.name,
                    "couponOfferDetails", str(c, "couponOfferDetails", ""), "couponID", c.get("couponID").getAsString(),
                    "couponName", c.get("couponName").getAsString(), "couponDiscountAmount", num(c, "couponDiscountAmount", 0),
                    "couponDiscountPercent", num(c, "couponDiscountPercent", 0),
                    "couponMinimumAmountRule", num(c, "couponMinimumAmountRule", 0), "couponCustomTitle", str(c, "couponCustomTitle", ""),
                    "couponExpiryDate", c.get("couponExpiryDate").getAsString()));
        }
        return ok(list);
    }

    private Response minutes(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("Please log in to see your minutes");
        }
        JsonArray timeline = new JsonArray();
        List<Minute> sorted = new ArrayList<>(u.minutes);
        sorted.sort(Comparator.comparing((Minute m) -> m.at).reversed());
        for (Minute m : sorted) {
            timeline.add(obj("eventName", m.eventName, "icon", r.host + "files/minutes/" + m.icon + ".png",
                    "minutes", m.minutes, "earnedAt", m.at.format(STAMP)));
        }
        JsonArray howTo = new JsonArray();
        for (JsonElement e : cat.root.getAsJsonArray("howToEarn")) {
            JsonObject h = e.getAsJsonObject();
            howTo.add(obj("eventName", h.get("eventName").getAsString(), "caption", str(h, "caption", ""),
                    "deepLinkURL", str(h, "url", ""), "recurringLimit", num(h, "recurringLimit", 0), "iconID", num(h, "iconID", 0),
                    "minutes", num(h, "minutes", 0), "totalActions", actions(u, str(h, "action", "")), "clicked", false));
        }
        return ok(obj("userMinutes", u.balance(), "minutesTimeline", timeline, "howToEarnMinutes", howTo));
    }

    private int actions(User u, String action) {
        int count = 0;
        switch (action) {
            case "signup":
                return u.registered ? 1 : 0;
            case "referral":
                return u.friendsReferred;
            case "order":
            case "feedback":
                for (Job j : jobs.values()) {
                    if (j.userID.equals(u.id) && ("order".equals(action) ? !"Cancelled".equals(j.status) : j.rating != null)) {
                        count++;
                    }
                }
                return count;
            default:
                return 0;
        }
    }

    /** POST minutes/redeem: turns whole hundreds of minutes into a personal coupon of that many rupees. */
    private Response redeemMinutes(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("User not found");
        }
        int amount = u.balance() / 100 * 100;
        if (amount == 0) {
            return fail("You need at least 100 minutes to redeem");
        }
        String code = "MIN" + u.id + (char) ('A' + u.ownCoupons.size() % 26);
        u.ownCoupons.add(obj("couponID", String.valueOf(nextOwnCouponID++), "couponName", code, "couponDiscountAmount", amount,
                "couponMinimumAmountRule", 0, "couponExpiryDate", now().toLocalDate().plusDays(90).format(ISO_DATE), "singleUse", true));
        credit(u, "Redeemed as coupon " + code, "redeem", -amount, now());
        return ok(obj("userMinutes", u.balance(), "displayMessage", "Coupon " + code + " worth Rs " + amount
                + " has been added to your account. Apply it in your cart."));
    }

    private Response referralCoupon(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("Please log in to see your referral coupon");
        }
        JsonObject dwd = cat.root.getAsJsonObject("dwdCoupon");
        return ok(obj("referralCouponName", u.referralCode, "title", str(dwd, "title", ""), "body", str(dwd, "body", "")));
    }

    // ------------------------------------------------------------------ orders and jobs

    /** POST booking/createlead: keeps the single-checkout cart so booking/{leadID} links can reopen it. */
    private Response generateLead(Request r) {
        JsonObject order = parseObject(s(r, "orderData"));
        if (order == null || !order.has("cartItems") || !order.get("cartItems").isJsonArray()
                || order.getAsJsonArray("cartItems").size() == 0) {
            return fail("Your cart is empty");
        }
        for (JsonElement e : order.getAsJsonArray("cartItems")) {
            if (!e.isJsonObject() || !cat.vars.containsKey(num(e.getAsJsonObject(), "variableID", 0))) {
                return fail("One of the services in your cart is no longer available");
            }
        }
        Lead lead = new Lead();
        lead.id = nextLeadID++;
        lead.userID = str(order, "userID", "");
        lead.cityID = num(order, "cityID", 0);
        lead.items = order.getAsJsonArray("cartItems");
        leads.put(lead.id, lead);
        return ok(obj("leadID", lead.id));
    }

    private Response continueBooking(Request r) {
        Lead lead = leads.get(intOf(s(r, "leadID").replaceAll("[^0-9].*$", "")));
        if (lead == null || lead.converted) {
            return fail("This booking link has expired");
        }
        JsonObject item = lead.items.get(0).getAsJsonObject().deepCopy();
        item.addProperty("id", 0);
        item.addProperty("cityID", lead.cityID);
        item.addProperty("couponID", 0);
        item.addProperty("minutesUsed", 0);
        return ok(item);
    }

    private Txn newTxn(int amount, String mode) {
        Txn t = new Txn();
        t.id = nextTransactionID++;
        t.amount = amount;
        t.mode = mode;
        transactions.put(t.id, t);
        return t;
    }

    /** POST booking/order: prices the cart again, books one job per item and opens a transaction. */
    private Response placeOrder(Request r) {
        JsonObject order = parseObject(s(r, "orderData"));
        if (order == null) {
            return fail("Your order could not be read");
        }
        User u = users.get(str(order, "userID", ""));
        if (u == null || !u.registered) {
            return fail("Please log in to place your order");
        }
        City city = cat.cities.get(num(order, "cityID", 0));
        if (city == null) {
            return fail("We don't serve in this city yet");
        }
        Area area = cat.areas.get(num(order, "areaID", 0));
        if (area == null || area.city != city) {
            return fail("Please select an address in " + city.name);
        }
        String jobAddress = str(order, "jobAddress", "");
        if (jobAddress.trim().isEmpty()) {
            return fail("Please select an address");
        }
        JsonArray cart = order.has("cartItems") && order.get("cartItems").isJsonArray() ? order.getAsJsonArray("cartItems") : new JsonArray();
        if (cart.size() == 0) {
            return fail("Your cart is empty");
        }
        String mode = str(order, "transactionMode", "cash").toLowerCase(Locale.ROOT);
        boolean hasCoupon = false;
        for (JsonElement e : cart) {
            if (!e.isJsonObject()) {
                return fail("Your cart could not be read");
            }
            JsonObject item = e.getAsJsonObject();
            LocalDate date;
            try {
                date = LocalDate.parse(str(item, "jobDate", ""), ISO_DATE);
            } catch (RuntimeException ex) {
                date = null;
            }
            if (!bookable(date, num(item, "jobTime", 0))) {
                return fail("The time slot chosen for " + str(item, "serviceName", "a service") + " is no longer available. Please choose another slot.");
            }
            Var v = cat.vars.get(num(item, "variableID", 0));
            if (v != null && "cash".equals(mode) && flag(v.parent.parent.json, "categoryPrepaid")) {
                return fail(v.parent.parent.serviceName() + " must be paid online");
            }
            hasCoupon |= num(item, "couponID", 0) > 0;
        }
        Quote quote = quotes.get(u.id);
        Priced p = price(u, city, cart, hasCoupon && quote != null ? quote.couponName : "",
                order.has("minutesUsed") && order.get("minutesUsed").getAsBoolean());
        if (p.error != null) {
            return fail(p.error);
        }
        List<String> ids = new ArrayList<>();
        Txn txn = newTxn(p.total, mode);
        for (JsonElement e : p.items) {
            JsonObject item = e.getAsJsonObject();
            Job j = new Job();
            j.id = nextJobID++;
            j.userID = u.id;
            j.cityID = city.id;
            j.area = area;
            j.address = jobAddress;
            j.var = cat.vars.get(num(item, "variableID", 0));
            j.template = str(item, "categoryTemplate", j.category().template);
            j.date = LocalDate.parse(str(item, "jobDate", ""), ISO_DATE);
            j.slot = num(item, "jobTime", 0);
            j.quantity = Math.max(1, num(item, "jobQuantity", 1));
            j.services = Math.max(1, num(item, "numberOfServices", 1));
            j.amc = num(item, "jobIsAMC", 0) == 1;
            j.combo = num(item, "jobIsCombo", 0) == 1;
            j.total = num(item, "totalCost", 0);
            j.actual = Math.max(j.total, num(item, "actualCost", j.total));
            j.discount = Math.max(0, j.actual - j.total);
            j.minutesUsed = num(item, "minutesUsed", 0);
            j.remarks = str(item, "jobRemarks", "");
            j.mode = mode;
            j.paid = j.total == 0;
            if (item.has("customisationData") && item.get("customisationData").isJsonArray()) {
                for (JsonElement ce : item.getAsJsonArray("customisationData")) {
                    JsonObject c = ce.getAsJsonObject();
                    j.customisations.add(obj("customisationType", str(c, "customisationType", "service"),
                            "customisationTypeID", num(c, "customisationTypeID", 0), "customisationName", str(c, "customisationName", ""),
                            "customisationQuantity", num(c, "customisationQuantity", 1), "customisationPrice", num(c, "customisationPrice", 0)));
                }
            }
            jobs.put(j.id, j);
            txn.jobIDs.add(j.id);
            ids.add(String.valueOf(j.id));
        }
        if (p.minutesUsed > 0) {
            credit(u, "Used on booking #" + String.join(", #", ids), "used", -p.minutesUsed, now());
        }
        if (!p.couponName.isEmpty()) {
            u.usedCoupons.add(p.couponName);
        }
        quotes.remove(u.id);
        for (Lead lead : leads.values()) {
            if (lead.userID.equals(u.id)) {
                lead.converted = true;
            }
        }
        boolean online = !"cash".equals(mode) && p.total > 0;
        if (!online) {
            txn.status = p.total == 0 ? "success" : "cod";
        }
        String message = "Thank you! Your booking is confirmed. A Timesaver will be assigned shortly."
                + (online ? " Please complete the payment of Rs " + p.total + "." : "");
        return ok(obj("transactionID", txn.id, "jobID", String.join(", ", ids), "transactionAmount", online ? p.total : 0,
                "displayMessage", message));
    }

    /**
     * Moves jobs on with the clock: an ongoing job whose slot has ended is completed, gets an
     * agent of its city if it had none, and earns its variable's minutes for the user.
     */
    private void refreshJobs() {
        LocalDateTime now = now();
        for (Job j : jobs.values()) {
            if (j.ongoing() && j.date.atTime(Math.min(23, j.slot + 1), 0).isBefore(now)) {
                j.status = "Completed";
                if (j.agentID == null) {
                    JsonObject agent = agentFor(j);
                    j.agentID = agent == null ? null : agent.get("agentID").getAsString();
                }
            }
            if ("Completed".equals(j.status) && !j.earned) {
                j.earned = true;
                User u = users.get(j.userID);
                credit(u, "Earned on " + j.category().serviceName() + " #" + j.id, "earned",
                        j.var.earnedMinutes * j.quantity, j.date.atTime(Math.min(23, j.slot + 1), 0));
            }
        }
    }

    private JsonObject agentFor(Job j) {
        JsonObject best = null;
        for (JsonElement e : cat.root.getAsJsonArray("agents")) {
            JsonObject a = e.getAsJsonObject();
            int superID = num(a, "supercategoryID", 0);
            if (num(a, "cityID", 0) == j.cityID && (superID == 0 || superID == j.category().parent.id)) {
                if (best == null || superID != 0) {
                    best = a;
                }
            }
        }
        return best;
    }

    private JsonObject agent(String agentID) {
        if (agentID == null) {
            return null;
        }
        for (JsonElement e : cat.root.getAsJsonArray("agents")) {
            if (e.getAsJsonObject().get("agentID").getAsString().equals(agentID)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String agentPhone(String agentID) {
        return "90000" + String.format(Locale.ROOT, "%05d", intOf(agentID));
    }

    private String timeHours(Job j) {
        return j.date.format(SHOWN_DATE) + ", " + time12(j.slot);
    }

    /** A job in the Gson names of model.JobData (most values as strings). */
    private JsonObject jobData(Job j) {
        Category c = j.category();
        JsonObject agent = agent(j.agentID);
        return obj("jobID", String.valueOf(j.id), "jobStatus", j.status, "categoryID", String.valueOf(c.id),
                "categoryName", c.name, "supercategoryID", String.valueOf(c.parent.id), "supercategoryName", c.parent.name,
                "subcategoryID", String.valueOf(j.var.parent.id), "subcategoryName", j.var.parent.name,
                "variableID", String.valueOf(j.var.id), "variableName", j.var.name,
                "variablePayNowCost", String.valueOf(j.var.payNowCost), "iconID", String.valueOf(c.json.get("categoryIcon").getAsInt()),
                "jobDate", j.date.format(ISO_DATE), "jobTime", time12(j.slot), "endTime", time12(j.slot + 1),
                "jobTimeHours", timeHours(j), "returnDate", "", "totalCost", String.valueOf(j.total),
                "discountReceived", String.valueOf(j.discount), "jobQuantity", String.valueOf(j.quantity),
                "jobIsCombo", j.combo ? "1" : "0", "jobIsAMC", j.amc ? "1" : "0",
                "amcAvailable", j.var.parent.frequencies.size() > 1 ? "1" : "0",
                "areaPinCode", String.valueOf(j.area.pinCode), "cityName", j.area.city.name, "cityID", j.cityID,
                "jobAddress", j.address, "workerID", agent == null ? "" : agent.get("agentID").getAsString(),
                "workerName", agent == null ? "" : agent.get("agentName").getAsString(),
                "workerMobileNumber", agent == null ? "" : agentPhone(j.agentID), "workerType", agent == null ? "" : "Timesaver",
                "agentExotelNumber", agent == null ? null : agentPhone(j.agentID),
                "jobRating", j.rating == null ? "0" : String.valueOf(j.rating), "ratingSubmitted", j.rating == null ? "0" : "1",
                "jobPaymentType", j.paid && !"cash".equals(j.mode) ? "paynow" : "paylater",
                "showPaymentButton", !j.paid && !"Cancelled".equals(j.status) && j.total > 0,
                "customisationData", j.customisations, "categoryTemplate", j.template,
                "jobDurationHours", num(j.var.parent.json, "durationHours", 0));
    }

    private List<Job> jobsOf(String userID) {
        List<Job> list = new ArrayList<>();
        for (Job j : jobs.values()) {
            if (j.userID.equals(userID)) {
                list.add(j);
            }
        }
        return list;
    }

    /** GET dashboard/status: the user's jobs as ongoing, completed and cancelled (status false when none). */
    private Response myBookings(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("Please log in to see your bookings");
        }
        List<Job> list = jobsOf(u.id);
        Comparator<Job> byTime = Comparator.comparing((Job j) -> j.date).thenComparingInt(j -> j.slot);
        JsonArray progress = new JsonArray();
        JsonArray completed = new JsonArray();
        JsonArray cancelled = new JsonArray();
        list.sort(byTime);
        for (Job j : list) {
            if (j.ongoing()) {
                progress.add(jobData(j));
            }
        }
        list.sort(byTime.reversed());
        for (Job j : list) {
            if ("Completed".equals(j.status)) {
                completed.add(jobData(j));
            } else if ("Cancelled".equals(j.status)) {
                cancelled.add(jobData(j));
            }
        }
        JsonObject data = obj("progress", progress, "completed", completed, "cancelled", cancelled);
        if (list.isEmpty()) {
            return Response.json(200, obj("status", false, "data", data, "error", obj("code", 404, "message", "You have no bookings yet")).toString());
        }
        return ok(data);
    }

    private Response allJobs(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("Please log in to see your bookings");
        }
        List<Job> list = jobsOf(u.id);
        list.sort(Comparator.comparing((Job j) -> j.date).thenComparingInt(j -> j.slot).reversed());
        JsonArray a = new JsonArray();
        for (Job j : list) {
            a.add(obj("jobID", j.id, "iconID", j.category().json.get("categoryIcon").getAsInt(), "formattedDate", j.date.format(SHOWN_DATE),
                    "jobFormattedTime", time12(j.slot), "serviceName", j.category().name + " - " + j.var.parent.name + " (" + j.var.name + ")",
                    "jobStatus", j.status, "jobTimeHours", timeHours(j)));
        }
        return ok(a);
    }

    private Job jobOr(Request r) {
        return jobs.get(intOf(s(r, "jobID")));
    }

    private Response callAgent(Request r) {
        Job j = jobOr(r);
        if (j == null) {
            return fail("Booking not found");
        }
        JsonObject agent = agent(j.agentID);
        if (agent == null || !j.ongoing()) {
            return fail("A Timesaver has not been assigned to this booking yet");
        }
        return ok("Connecting you to " + agent.get("agentName").getAsString() + ". You will receive a call on your registered number shortly.");
    }

    /** PUT dashboard/cancel: cancels an ongoing job of the user and gives back its minutes. */
    private Response cancelJob(Request r) {
        Job j = jobOr(r);
        User u = userOr(r);
        if (j == null || u == null || !j.userID.equals(u.id)) {
            return fail("Booking not found");
        }
        if (!"Pending".equals(j.status) && !"Assigned".equals(j.status)) {
            return fail("Only pending or assigned bookings can be cancelled");
        }
        String reason = s(r, "reason");
        if (reason.isEmpty()) {
            return fail("Please tell us why you are cancelling");
        }
        j.status = "Cancelled";
        j.cancelReason = reason;
        if (j.minutesUsed > 0) {
            credit(u, "Refund for cancelled booking #" + j.id, "refund", j.minutesUsed, now());
        }
        return ok(obj("jobID", String.valueOf(j.id), "message", str(cat.app, "defaultCancelMessage", "Cancelled")));
    }

    /** PUT dashboard/reschedule: step 1 lists the dates, step 2 moves the job to the chosen slot. */
    private Response reschedule(Request r) {
        if (i(r, "step") == 1) {
            return bookingDates(r);
        }
        Job j = jobOr(r);
        User u = userOr(r);
        if (j == null || u == null || !j.userID.equals(u.id)) {
            return fail("Booking not found");
        }
        if (!"Pending".equals(j.status) && !"Assigned".equals(j.status)) {
            return fail("Only pending or assigned bookings can be rescheduled");
        }
        LocalDate date;
        try {
            date = LocalDate.parse(s(r, "jobDate"), ISO_DATE);
        } catch (RuntimeException e) {
            return fail("Please choose a date");
        }
        int slot = i(r, "jobTime");
        if (!bookable(date, slot) || date.atTime(slot, 0).isBefore(now().plusHours(LEAD_HOURS))) {
            return fail("This slot is not available. Please choose another one.");
        }
        j.date = date;
        j.slot = slot;
        return ok(obj("jobDate", date.format(ISO_DATE), "formattedDate", date.format(SHOWN_DATE), "jobTimeHours", timeHours(j),
                "rescheduledMessage", "Your booking has been rescheduled"));
    }

    /** POST feedbacks/feedback: the rating of a completed job, once. */
    private Response jobFeedback(Request r) {
        Job j = jobOr(r);
        if (j == null) {
            return fail("Booking not found");
        }
        if (!"Completed".equals(j.status)) {
            return fail("You can rate a service once it is completed");
        }
        if (j.rating != null) {
            return fail("You have already rated this service");
        }
        int rating = i(r, "jobRating");
        if (rating < 0 || rating > 5) {
            return fail("The rating must be between 0 and 5");
        }
        String questions = s(r, "feedbackQuestions");
        if (!questions.isEmpty()) {
            try {
                if (!JsonParser.parseString(questions).isJsonArray()) {
                    return fail("Your answers could not be read");
                }
            } catch (RuntimeException e) {
                return fail("Your answers could not be read");
            }
        }
        j.rating = rating;
        j.feedback = s(r, "additionalComments");
        j.questions = questions;
        User u = users.get(j.userID);
        for (JsonElement e : cat.root.getAsJsonArray("howToEarn")) {
            if ("feedback".equals(str(e.getAsJsonObject(), "action", ""))) {
                credit(u, "Rated " + j.category().serviceName() + " #" + j.id, "feedback", num(e.getAsJsonObject(), "minutes", 0), now());
            }
        }
        return ok(obj("jobID", String.valueOf(j.id)));
    }

    /** GET feedbacks/actions: unpaid online jobs and unrated completed jobs of the user. */
    private Response pendingActions(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("User not found");
        }
        JsonArray payments = new JsonArray();
        JsonArray feedbacks = new JsonArray();
        for (Job j : jobsOf(u.id)) {
            if (!"Completed".equals(j.status)) {
                continue;
            }
            JsonObject agent = agent(j.agentID);
            String agentName = agent == null ? "" : agent.get("agentName").getAsString();
            int icon = j.category().json.get("categoryIcon").getAsInt();
            if (!j.paid && !"cash".equals(j.mode) && j.total > 0) {
                payments.add(obj("agentName", agentName, "categoryIcon", icon, "jobDate", j.date.format(SHOWN_DATE),
                        "jobID", j.id, "jobTime", time12(j.slot), "serviceName", j.category().serviceName(), "totalCost", j.total));
            }
            if (j.rating == null) {
                feedbacks.add(obj("jobDate", j.date.format(SHOWN_DATE), "agentName", agentName, "serviceName", j.category().serviceName(),
                        "jobTime", time12(j.slot), "jobID", j.id, "categoryIcon", icon));
            }
        }
        return ok(obj("payments", payments, "feedbacks", feedbacks));
    }

    private Response resendInvoice(Request r) {
        Job j = jobOr(r);
        if (j == null) {
            return fail("Booking not found");
        }
        if (!"Completed".equals(j.status)) {
            return fail("The invoice is available once the service is completed");
        }
        return ok("The invoice of booking #" + j.id + " has been sent to " + users.get(j.userID).email);
    }

    /** GET portfolio/summary: an agent's profile, gallery and the feedback of their jobs. */
    private Response portfolio(Request r) {
        JsonObject agent = agent(s(r, "agentID"));
        if (agent == null) {
            return fail("Agent not found");
        }
        String id = agent.get("agentID").getAsString();
        int orders = num(agent, "baseOrders", 0);
        int fullRatings = num(agent, "baseFullRatings", 0);
        double ratingSum = agent.get("baseRating").getAsDouble() * orders;
        int rated = orders;
        JsonArray feedback = new JsonArray();
        for (Job j : jobs.values()) {
            if (id.equals(j.agentID) && "Completed".equals(j.status)) {
                orders++;
                if (j.rating != null) {
                    ratingSum += j.rating;
                    rated++;
                    fullRatings += j.rating == 5 ? 1 : 0;
                    feedback.add(obj("jobRating", (float) j.rating, "userFullName", users.get(j.userID).name,
                            "additionalComments", j.feedback));
                }
            }
        }
        if (agent.has("reviews")) {
            // Reviews of earlier jobs, already counted in the base figures.
            feedback.addAll(agent.getAsJsonArray("reviews"));
        }
        JsonArray media = new JsonArray();
        for (int k = 1; k <= num(agent, "media", 0); k++) {
            String url = r.host + "files/agents/" + id + "/" + k + ".png";
            media.add(obj("mediaType", "image", "mediaURL", url, "thumbnailURL", url));
        }
        for (int k = 1; k <= num(agent, "videos", 0); k++) {
            String url = r.host + "files/agents/" + id + "/video" + k;
            media.add(obj("mediaType", "video", "mediaURL", url + ".mp4", "thumbnailURL", url + ".png"));
        }
        double average = rated == 0 ? 0 : Math.round(ratingSum / rated * 10) / 10.0;
        return ok(obj("agentData", obj("agentName", agent.get("agentName").getAsString(), "agentBio", str(agent, "agentBio", ""),
                "totalOrders", orders, "averageRating", average, "totalFullRatings", fullRatings),
                "mediaData", obj("count", media.size(), "media", media), "feedbackData", feedback));
    }

    private Response referAgent(Request r) {
        return referAgent(s(r, "agentMobile"), s(r, "agentName"), intOf(s(r, "categoryID")), s(r, "userID"), s(r, "referenceStatus"));
    }

    private Response referAgent(String mobile, String name, int categoryID, String userID, String status) {
        if (!users.containsKey(userID)) {
            return fail("Please log in to refer an agent");
        }
        if (!cat.categories.containsKey(categoryID)) {
            return fail("Please select a category");
        }
        if (name.isEmpty()) {
            return fail("Please enter the agent's name");
        }
        if (!mobile.matches("[0-9]{10}")) {
            return fail("Please enter a valid 10-digit mobile number");
        }
        if (agentReferrals.containsKey(mobile)) {
            return fail("This agent has already been referred");
        }
        agentReferrals.put(mobile, obj("agentName", name, "categoryID", categoryID, "userID", userID, "referenceStatus", status));
        return ok(obj("agentMobile", mobile));
    }

    private Response legacyReferAgent(Request r) {
        Response response = referAgent(s(r, "agentMobileNumber"), s(r, "agentName"), intOf(s(r, "categoryID")), s(r, "userID"), "");
        boolean success = new String(response.body, StandardCharsets.UTF_8).contains("\"status\":true");
        User u = userOr(r);
        return Response.json(200, obj("status", success ? "success" : "failure",
                "userReferralCode", u == null ? "" : u.referralCode).toString());
    }

    // ------------------------------------------------------------------ transactions

    boolean markPaid(long transactionID) {
        synchronized (this) {
            Txn t = transactions.get(transactionID);
            if (t == null) {
                return false;
            }
            t.status = "success";
            for (int id : t.jobIDs) {
                Job j = jobs.get(id);
                if (j != null) {
                    j.paid = true;
                    j.mode = "cash".equals(t.mode) ? "online" : t.mode;
                }
            }
            return true;
        }
    }

    private JsonObject txnData(Txn t) {
        return obj("transactionID", t.id, "transactionAmount", t.amount);
    }

    /** GET booking/paynow: a new transaction to pay one job online. */
    private Response payNow(Request r) {
        Job j = jobOr(r);
        if (j == null) {
            return fail("Booking not found");
        }
        if (j.paid) {
            return fail("This booking is already paid");
        }
        if ("Cancelled".equals(j.status)) {
            return fail("This booking was cancelled");
        }
        if (intOf(s(r, "transactionAmount")) != j.total) {
            return fail("The amount does not match the booking (Rs " + j.total + ")");
        }
        String mode = s(r, "transactionMode").toLowerCase(Locale.ROOT);
        Txn t = newTxn(j.total, mode.isEmpty() ? "online" : mode);
        t.jobIDs.add(j.id);
        return ok(txnData(t));
    }

    /** GET booking/reorder: a new transaction for the same jobs after a failed payment. */
    private Response retryTransaction(Request r) {
        Txn old = transactions.get(l(r, "transactionID"));
        if (old == null) {
            return fail("Transaction not found");
        }
        if ("success".equals(old.status)) {
            return fail("This transaction is already paid");
        }
        old.status = "retried";
        Txn t = newTxn(old.amount, old.mode);
        t.jobIDs.addAll(old.jobIDs);
        return ok(txnData(t));
    }

    private Response confirmSimpl(Request r) {
        Txn t = transactions.get(l(r, "transactionID"));
        if (t == null || s(r, "simplTransactionToken").isEmpty()) {
            return fail("Transaction not found");
        }
        return "success".equals(t.status) ? ok(obj("transactionID", t.id)) : fail("The payment could not be confirmed");
    }

    private Response phonePeProfile(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("User not found");
        }
        return phonePeRequest(obj("merchantUserId", u.id, "name", s(r, "userFullName"),
                "mobileNumber", s(r, "userMobileNumber")));
    }

    private Response phonePeChecksum(Request r) {
        Txn t = transactions.get(l(r, "transactionID"));
        if (t == null) {
            return fail("Transaction not found");
        }
        if (intOf(s(r, "amount")) != t.amount) {
            return fail("The amount does not match the transaction");
        }
        return phonePeRequest(obj("transactionId", String.valueOf(t.id), "amount", t.amount * 100,
                "merchantUserId", s(r, "userID")));
    }

    /** A PhonePe request: the payload in Base64 and its checksum. */
    private Response phonePeRequest(JsonObject payload) {
        String request = Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return ok(obj("request", request, "checksum", sha256(request + SECRET)));
    }

    private Response phonePeStatus(Request r) {
        Txn t = transactions.get(l(r, "transactionID"));
        if (t == null) {
            return fail("Transaction not found");
        }
        return "success".equals(t.status) ? ok(obj("transactionID", t.id, "transactionStatus", t.status))
                : fail("The payment has not been received");
    }

    private Response legacyTransactionID(Request r) {
        if (s(r, "apiKey").isEmpty()) {
            return Response.error(401, "apiKey required");
        }
        Job j = jobOr(r);
        if (j == null) {
            return Response.json(200, obj("status", "failure", "transactionID", "").toString());
        }
        Txn t = newTxn(intOf(s(r, "transactionAmount")), "online");
        t.jobIDs.add(j.id);
        return Response.json(200, obj("status", "success", "transactionID", String.valueOf(t.id)).toString());
    }

    /** The app reports a gateway result; it is recorded, but only the gateway's own word marks a payment. */
    private Response legacyTransactionStatus(Request r) {
        if (s(r, "apiKey").isEmpty()) {
            return Response.error(401, "apiKey required");
        }
        Txn t = transactions.get(l(r, "transactionID"));
        if (t == null) {
            return Response.json(200, obj("status", "failure", "userReferralCode", "").toString());
        }
        t.reportedStatus = s(r, "transactionStatus");
        User u = userByMobile(s(r, "mobileNumber"));
        return Response.json(200, obj("status", "success", "userReferralCode", u == null ? "" : u.referralCode).toString());
    }

    private Response freechargeChecksum(Request r) {
        String json = s(r, "requestJSON");
        if (parseObject(json) == null) {
            return fail("The payment request could not be read");
        }
        return Response.json(200, obj("status", true, "checksum", sha256(json + SECRET)).toString());
    }

    /** The /pg/ pages the gateways call back: checksums, signatures and Freecharge's result pages. */
    private Response paymentGateway(Request r, String lower) {
        TreeMap<String, String> params = new TreeMap<>(r.query);
        params.putAll(r.form);
        switch (lower) {
            case "/pg/generatechecksum.php":
            case "/pg/generatesignedrequest.php": {
                // The signature is a hex SHA-256 of the sorted parameters plus a fixed secret.
                // This differs from a CHECKSUMHASH made with Paytm's checksum kit, which salts the
                // hash and encrypts it with AES under the merchant key, so only the verify case
                // below can check this signature.
                String signature = sha256(params.toString() + SECRET);
                JsonObject o = obj("CHECKSUMHASH", signature, "signature", signature, "payt_STATUS", "1");
                params.forEach(o::addProperty);
                return Response.json(200, o.toString());
            }
            case "/pg/verifychecksum.php":
            case "/pg/verifysignature.php": {
                String given = params.containsKey("CHECKSUMHASH") ? params.remove("CHECKSUMHASH") : def(params.remove("signature"), "");
                boolean valid = sha256(params.toString() + SECRET).equals(given);
                return Response.json(200, obj("IS_CHECKSUM_VALID", valid ? "Y" : "N", "verified", valid).toString());
            }
            case "/pg/freecharge/success.php":
            case "/pg/freecharge/failure.php": {
                boolean success = lower.endsWith("success.php");
                long id = intOf(def(params.get("merchantTxnId"), "0"));
                if (success && transactions.containsKey(id)) {
                    markPaid(id);
                } else if (transactions.containsKey(id)) {
                    transactions.get(id).reportedStatus = "failure";
                }
                return html(200, success ? "Payment successful" : "Payment failed",
                        success ? "<p>Your payment was received. You can close this page.</p>"
                                : "<p>Your payment could not be completed. Please try again.</p>");
            }
            default:
                return Response.error(404, "No route for " + r.method + " " + r.path);
        }
    }

    // ------------------------------------------------------------------ support

    private JsonObject ticketData(Ticket t) {
        return obj("entryID", t.entryID, "ticketID", t.ticketID, "ticketQuestionTitle", t.title,
                "ticketRaisedTimestamp", t.raised.format(STAMP), "ticketQuestionText", t.text, "ticketAnswerStatus", t.status,
                "ticketReadStatus", t.read ? "read" : "unread", "adminFullName", t.executive,
                "ticketCategoryName", t.category.get("ticketCategoryName").getAsString());
    }

    private Response supportCategories(Request r) {
        return ok(cat.root.getAsJsonArray("supportCategories"));
    }

    private Response supportTickets(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("Please log in to see your tickets");
        }
        JsonArray a = new JsonArray();
        List<Ticket> list = new ArrayList<>();
        for (Ticket t : tickets.values()) {
            if (t.userID.equals(u.id)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((Ticket t) -> t.raised).reversed());
        list.forEach(t -> a.add(ticketData(t)));
        return ok(a);
    }

    private Response newTicket(Request r) {
        User u = userOr(r);
        if (u == null || !u.registered) {
            return fail("Please log in to raise a ticket");
        }
        JsonObject category = supportCategory(i(r, "categoryID"));
        if (category == null) {
            return fail("Please select a category");
        }
        String title = s(r, "question");
        String text = s(r, "description");
        if (title.isEmpty()) {
            return fail("Please enter a title");
        }
        if (text.isEmpty()) {
            return fail("Please describe your issue");
        }
        int jobID = i(r, "jobID");
        if (flag(category, "isCategoryJobRelated")) {
            Job j = jobs.get(jobID);
            if (j == null || !j.userID.equals(u.id)) {
                return fail("Please select the booking this is about");
            }
        }
        Ticket t = openTicket(u, category, title, text, jobID, now());
        return ok(obj("entryID", t.entryID, "ticketID", t.ticketID));
    }

    /** The support category of the id, or null. */
    private JsonObject supportCategory(int id) {
        JsonObject category = null;
        for (JsonElement e : cat.root.getAsJsonArray("supportCategories")) {
            if (e.getAsJsonObject().get("ticketCategoryID").getAsInt() == id) {
                category = e.getAsJsonObject();
            }
        }
        return category;
    }

    /** Opens a ticket of the user with the next executive, its text as the first chat. */
    private Ticket openTicket(User u, JsonObject category, String title, String text, int jobID, LocalDateTime raised) {
        Ticket t = new Ticket();
        t.entryID = String.valueOf(nextTicketID++);
        t.ticketID = "TSZ" + t.entryID;
        t.userID = u.id;
        t.category = category;
        t.title = title;
        t.text = text;
        t.jobID = jobID;
        t.raised = raised;
        JsonArray executives = cat.root.getAsJsonArray("supportExecutives");
        t.executive = executives.get(nextExecutive++ % executives.size()).getAsString();
        t.chats.add(obj("userType", "user", "ticketAnswer", text, "replyTimestamp", raised.format(STAMP)));
        tickets.put(t.entryID, t);
        return t;
    }

    private Response supportChats(Request r) {
        Ticket t = tickets.get(s(r, "entryID"));
        if (t == null) {
            return fail("Ticket not found");
        }
        t.read = true;
        return ok(obj("cce", obj("executiveName", t.executive), "chats", t.chats));
    }

    private Response supportReply(Request r) {
        Ticket t = tickets.get(s(r, "entryID"));
        User u = userOr(r);
        String answer = s(r, "replyAnswer");
        if (t == null || u == null || !t.userID.equals(u.id)) {
            return fail("Ticket not found");
        }
        if (answer.isEmpty()) {
            return fail("Please type a message");
        }
        t.chats.add(obj("userType", def(r.param("userType"), "user"), "ticketAnswer", answer, "replyTimestamp", now().format(STAMP)));
        t.status = "Open";
        return ok(obj("entryID", t.entryID));
    }

    /** POST support/image: stores the picture under /files/support/ and adds it to the chat. */
    private Response supportImage(Request r) {
        Ticket t = tickets.get(s(r, "entryID"));
        User u = userOr(r);
        if (t == null || u == null || !t.userID.equals(u.id)) {
            return fail("Ticket not found");
        }
        Request.Part image = null;
        for (Request.Part part : r.parts.values()) {
            if (part.fileName != null) {
                image = part;
            }
        }
        if (image == null || image.data.length == 0) {
            return fail("Please attach an image");
        }
        String ext = image.fileName.contains(".") ? image.fileName.substring(image.fileName.lastIndexOf('.')) : ".jpg";
        String name = "support/" + t.entryID + "-" + (t.chats.size() + 1) + ext.toLowerCase(Locale.ROOT);
        uploads.put(name, image.data);
        t.chats.add(obj("userType", def(r.param("userType"), "user"), "ticketAnswer", "image: " + r.host + "files/" + name,
                "replyTimestamp", now().format(STAMP)));
        return ok(obj("entryID", t.entryID, "image", r.host + "files/" + name));
    }

    // ------------------------------------------------------------------ web pages

    /** A web page with the title as its heading. */
    private static Response html(int status, String title, String body) {
        return Response.html(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The in-app web pages (WebViewActivity): terms, about, gift cards, business, payment links. */
    private Response page(Request r, String lower) {
        String name = escape(def(r.query.get("userFullName"), ""));
        String greeting = name.isEmpty() ? "" : "<p>Hello " + name + "!</p>";
        String[] segments = lower.substring(1).split("/");
        switch (segments[0]) {
            case "":
                return html(200, "TimeSaverz", "<p>Home services at your doorstep.</p>");
            case "terms-of-use":
            case "terms":
                return html(200, "Terms of Use", "<p>Bookings are subject to the availability of a Timesaver. "
                        + "Cancellations are free until the job is assigned.</p>");
            case "trust-and-safety":
                return html(200, "Trust & Safety", "<p>Every Timesaver is background-verified and trained. "
                        + "Verify an agent at /verifyagent/{agentID}.</p>");
            case "privacy-policy":
                return html(200, "Privacy Policy", "<p>We use your details only to deliver your bookings.</p>");
            case "about-us":
            case "about":
                return html(200, "About Us", "<p>TimeSaverz brings verified professionals for cleaning, "
                        + "repairs and beauty services to " + cat.cities.size() + " cities.</p>");
            case "faq":
                return html(200, "FAQ", "<p>You can reschedule or cancel a booking from My Bookings.</p>");
            case "careers":
                return html(200, "Careers", "<p>Join us as a Timesaver.</p>");
            case "gift-cards":
                return html(200, "Gift Cards", greeting + "<p>Gift cards of Rs 500, 1000 and 2000.</p>");
            case "experience-cards":
                return html(200, "Experience Cards", greeting + "<p>Gift a service experience.</p>");
            case "subscription-packages": {
                City city = cat.cities.get(intOf(def(r.query.get("cityID"), "0")));
                return html(200, "Subscription Packages", greeting + "<p>Save more with service packages"
                        + (city == null ? "" : " in " + escape(city.name)) + ".</p>");
            }
            case "b2b":
                return html(200, "Timesaverz for Business", "<p>Facility services for offices and societies.</p>");
            case "2016-review":
                return html(200, "Year In Review", "<p>" + jobs.size() + " bookings and counting.</p>");
            case "dosti-wali-diwali":
                return html(200, "Dosti Wali Diwali", "<p>" + escape(str(cat.root.getAsJsonObject("dwdCoupon"), "body", "")) + "</p>");
            case "verifyagent": {
                JsonObject agent = segments.length > 1 ? agent(segments[1]) : null;
                return html(agent == null ? 404 : 200, "Verify Agent", agent == null ? "<p>No such agent.</p>"
                        : "<p>" + escape(agent.get("agentName").getAsString()) + " is a verified Timesaver.</p>");
            }
            case "payment": {
                Job j = segments.length > 1 ? jobs.get(intOf(segments[1])) : null;
                if (j == null) {
                    return html(404, "Complete Your Payment", "<p>This payment link is not valid.</p>");
                }
                return html(200, "Complete Your Payment", "<p>" + escape(j.category().serviceName()) + " (booking #" + j.id
                        + ")</p><p>" + (j.paid ? "This booking is paid." : "Amount due: Rs " + j.total) + "</p>");
            }
            case "articles": {
                JsonObject a = segments.length > 1 ? articleById(intOf(segments[1])) : null;
                return a == null ? html(404, "Article", "<p>Not found.</p>")
                        : html(200, a.get("title").getAsString(), a.get("content").getAsString());
            }
            default:
                return null;
        }
    }
}
