/*
 * Parses one JSON document, taken from the path in the system property, from
 * stubs/server/catalogue.json under the working directory or from the class path resource, and
 * index() turns it into linked maps of cities, areas, super-categories, categories, sub-categories
 * and variables, each child pointing back to its parent. While indexing, it writes
 * subcategoryPriority and variablePriority into the parsed JSON in file order, counting from 1. It
 * copies each sub-category's frequency and quantity plan rows with ids of sub.id * 10 + row
 * number, so row 3 of sub-category 42 gets 423. syncData, rateCard and search then only read these
 * maps. In search, the first word that names a city limits the hits to that city, and every other
 * word must begin some word of the super-category, category, sub-category or variable name.
 */
package com.norvevo.timesaverz.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The read-only service catalogue of the backend stand-in, loaded from the one data file
 * (catalogue.json): cities and areas, super-categories, categories, sub-categories, variables,
 * frequency and quantity plans, banners, coupons, agents, articles and the rest of the seed data.
 * It answers the catalogue questions the endpoints ask (what a city offers, rate cards, search).
 */
final class Catalogue {

    /** System property naming the data file; otherwise stubs/server/catalogue.json is used. */
    static final String DATA_PROPERTY = "timesaverz.server.data";

    /** The web host of the app's service links, the form ParseDeepLinkAsyncTask strips. */
    static final String SITE = "https://www.quickhelp.example/";

    final JsonObject root;
    final JsonObject app;
    final Map<Integer, City> cities = new LinkedHashMap<>();
    final Map<Integer, Area> areas = new LinkedHashMap<>();
    final Map<Integer, Super> supers = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Sub> subs = new LinkedHashMap<>();
    final Map<Integer, Var> vars = new LinkedHashMap<>();

    /** A served city and its areas. */
    static final class City {
        int id;
        String name;
        final List<Area> areas = new ArrayList<>();
    }

    /** One area of a city with its pin code. */
    static final class Area {
        int id;
        String name;
        int pinCode;
        City city;
    }

    /** A super-category and the cities that offer it. */
    static final class Super {
        int id;
        String name;
        JsonObject json;
        final Set<Integer> cityIDs = new LinkedHashSet<>();
        final List<Category> categories = new ArrayList<>();
    }

    /** A category (one service page) with its template and related content. */
    static final class Category {
        int id;
        String name;
        String template;
        Super parent;
        JsonObject json;
        final List<Sub> subs = new ArrayList<>();
        final List<JsonObject> reviews = new ArrayList<>();
        final List<String> videos = new ArrayList<>();

        /** The service name the app shows: category then super-category, "Plumber Repairs". */
        String serviceName() {
            return name + " " + parent.name;
        }
    }

    /** A sub-category with its variables, frequency rows and quantity rows. */
    static final class Sub {
        int id;
        String name;
        String description;
        Category parent;
        JsonObject json;
        final List<Var> vars = new ArrayList<>();
        final List<JsonObject> frequencies = new ArrayList<>();
        final List<JsonObject> quantities = new ArrayList<>();
        final Map<String, String> compare = new LinkedHashMap<>();
    }

    /** A priced variable of a sub-category. */
    static final class Var {
        int id;
        String name;
        int payNowCost;
        int discount;
        int earnedMinutes;
        Sub parent;
        JsonObject json;
    }

    private Catalogue(JsonObject root) {
        this.root = root;
        this.app = root.getAsJsonObject("app");
        index();
    }

    /**
     * Loads the catalogue from the system property's path, else from stubs/server/catalogue.json
     * under the working directory, else from the class path resource /catalogue.json.
     */
    static Catalogue load() throws IOException {
        String property = System.getProperty(DATA_PROPERTY);
        Path path = property != null && !property.isEmpty() ? Paths.get(property) : Paths.get("stubs", "server", "catalogue.json");
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                return new Catalogue(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        InputStream in = Catalogue.class.getResourceAsStream("/catalogue.json");
        if (in == null) {
            throw new IOException("Catalogue not found: " + path.toAbsolutePath() + " (set -D" + DATA_PROPERTY + ")");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Catalogue(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    private void index() {
        for (JsonElement e : root.getAsJsonArray("cities")) {
            JsonObject o = e.getAsJsonObject();
            City city = new City();
            city.id = o.get("cityID").getAsInt();
            city.name = o.get("cityName").getAsString();
            for (JsonElement a : o.getAsJsonArray("areas")) {
                Area area = new Area();
                area.id = a.getAsJsonObject().get("areaID").getAsInt();
                area.name = a.getAsJsonObject().get("areaName").getAsString();
                area.pinCode = a.getAsJsonObject().get("areaPinCode").getAsInt();
                area.city = city;
                city.areas.add(area);
                areas.put(area.id, area);
            }
            cities.put(city.id, city);
        }
        for (JsonElement e : root.getAsJsonArray("supercategories")) {
            JsonObject o = e.getAsJsonObject();
            Super s = new Super();
            s.id = o.get("supercategoryID").getAsInt();
            s.name = o.get("supercategoryName").getAsString();
            s.json = o;
            for (JsonElement c : o.getAsJsonArray("cities")) {
                s.cityIDs.add(c.getAsInt());
            }
            supers.put(s.id, s);
        }
        JsonObject frequencyPlans = root.getAsJsonObject("frequencyPlans");
        JsonObject quantityPlans = root.getAsJsonObject("quantityPlans");
        for (JsonElement e : root.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.id = o.get("categoryID").getAsInt();
            c.name = o.get("categoryName").getAsString();
            c.template = o.get("categoryTemplate").getAsString();
            c.parent = supers.get(o.get("supercategoryID").getAsInt());
            c.json = o;
            c.parent.categories.add(c);
            if (o.has("reviews")) {
                for (JsonElement r : o.getAsJsonArray("reviews")) {
                    c.reviews.add(r.getAsJsonObject());
                }
            }
            if (o.has("videos")) {
                for (JsonElement v : o.getAsJsonArray("videos")) {
                    c.videos.add(v.getAsString());
                }
            }
            categories.put(c.id, c);
            int subPriority = 0;
            for (JsonElement se : o.getAsJsonArray("subcategories")) {
                JsonObject so = se.getAsJsonObject();
                Sub sub = new Sub();
                sub.id = so.get("subcategoryID").getAsInt();
                sub.name = so.get("subcategoryName").getAsString();
                sub.description = str(so, "subcategoryDescription", sub.name);
                sub.parent = c;
                sub.json = so;
                so.addProperty("subcategoryPriority", ++subPriority);
                if (so.has("compare")) {
                    for (Map.Entry<String, JsonElement> entry : so.getAsJsonObject("compare").entrySet()) {
                        sub.compare.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                addPlanRows(frequencyPlans.getAsJsonArray(str(so, "frequency", "once")), "frequencyID", sub, sub.frequencies);
                if (so.has("quantities")) {
                    addPlanRows(quantityPlans.getAsJsonArray(so.get("quantities").getAsString()), "quantityID", sub, sub.quantities);
                }
                int varPriority = 0;
                for (JsonElement ve : so.getAsJsonArray("variables")) {
                    JsonObject vo = ve.getAsJsonObject();
                    Var v = new Var();
                    v.id = vo.get("variableID").getAsInt();
                    v.name = vo.get("variableName").getAsString();
                    v.payNowCost = vo.get("variablePayNowCost").getAsInt();
                    v.discount = num(vo, "discountReceived", 0);
                    v.earnedMinutes = num(vo, "earnedMinutes", 0);
                    v.parent = sub;
                    v.json = vo;
                    vo.addProperty("variablePriority", ++varPriority);
                    sub.vars.add(v);
                    vars.put(v.id, v);
                }
                c.subs.add(sub);
                subs.put(sub.id, sub);
            }
        }
    }

    /** Copies a plan's rows for the sub-category, numbered from its id, into the list. */
    private static void addPlanRows(JsonArray plan, String idKey, Sub sub, List<JsonObject> into) {
        int n = 0;
        for (JsonElement e : plan) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty(idKey, sub.id * 10 + (++n));
            row.add("subcategory", ref("subcategoryID", sub.id));
            into.add(row);
        }
    }

    static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    static int num(JsonObject o, String key, int fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }

    static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static JsonObject ref(String key, int id) {
        JsonObject o = new JsonObject();
        o.addProperty(key, id);
        return o;
    }

    /** Whether the city serves the category (through its super-category). */
    boolean offers(int cityID, Category category) {
        return category != null && category.parent.cityIDs.contains(cityID);
    }

    /** The city whose name matches, ignoring case, or null. */
    City cityByName(String name) {
        if (name == null) {
            return null;
        }
        for (City city : cities.values()) {
            if (city.name.equalsIgnoreCase(name.trim())) {
                return city;
            }
        }
        return null;
    }

    /** The lower-case, hyphenated form of a name used in service links: "2 BHK" -> "2-bhk". */
    static String slug(String name) {
        return name.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", "-");
    }

    /** The link of a service page, resolved by ParseDeepLinkAsyncTask; sub and variable may be null. */
    String serviceUrl(City city, Category category, Sub sub, Var var) {
        StringBuilder sb = new StringBuilder(SITE).append(slug(city.name)).append('/')
                .append(slug(category.parent.name)).append('/').append(slug(category.name));
        if (sub != null) {
            sb.append('/').append(slug(sub.name));
            if (var != null) {
                sb.append('/').append(slug(var.name));
            }
        }
        return sb.toString();
    }

    /** A link given in the data as a "super/category[/sub]" path, made absolute for the city. */
    String pathUrl(City city, String path) {
        return SITE + slug(city.name) + "/" + path;
    }

    /** The catalogue part of home/sync for a city, in the Gson names of model.ServiceObject. */
    JsonObject syncData(City city) {
        JsonArray supercategories = new JsonArray();
        JsonArray categoryArray = new JsonArray();
        JsonArray subcategories = new JsonArray();
        JsonArray variables = new JsonArray();
        JsonArray frequencies = new JsonArray();
        JsonArray quantities = new JsonArray();
        for (Super s : supers.values()) {
            if (!s.cityIDs.contains(city.id)) {
                continue;
            }
            JsonObject so = copied(s.json, "supercategoryID", "supercategoryName", "ratings", "votes", "customers", "agents", "tat",
                    "color", "supercategoryIcon", "showNewFlag", "supercategoryPriority");
            so.addProperty("active", true);
            supercategories.add(so);
            for (Category c : s.categories) {
                JsonObject co = copied(c.json, "categoryID", "categoryName", "categoryTemplate", "categoryIcon", "rateCardAvailable",
                        "comparable", "showNewFlag", "categoryPriority", "categoryRateCardNote", "additionalInputType",
                        "additionalInputMandatory", "additionalInputLabelName", "additionalInputLength", "categoryPrepaid");
                co.add("supercategory", ref("supercategoryID", s.id));
                co.addProperty("reviewsCount", c.reviews.size());
                co.addProperty("serviceVideoAvailable", !c.videos.isEmpty());
                co.addProperty("active", true);
                categoryArray.add(co);
                for (Sub sub : c.subs) {
                    JsonObject subo = new JsonObject();
                    subo.addProperty("subcategoryID", sub.id);
                    subo.addProperty("subcategoryName", sub.name);
                    subo.addProperty("subcategoryDescription", sub.description);
                    subo.addProperty("subcategoryGroupName", str(sub.json, "subcategoryGroupName", c.name));
                    subo.addProperty("minQuantity", num(sub.json, "minQuantity", 1));
                    subo.addProperty("maxQuantity", num(sub.json, "maxQuantity", 10));
                    subo.addProperty("subcategoryPriority", num(sub.json, "subcategoryPriority", 0));
                    subo.addProperty("preselectedSubcategory", flag(sub.json, "preselectedSubcategory"));
                    subo.add("category", ref("categoryID", c.id));
                    subo.addProperty("active", true);
                    subcategories.add(subo);
                    for (Var v : sub.vars) {
                        JsonObject vo = v.json.deepCopy();
                        vo.addProperty("discountReceived", v.discount);
                        vo.addProperty("earnedMinutes", v.earnedMinutes);
                        vo.addProperty("variablePayLaterCost", v.payNowCost + v.discount);
                        vo.add("subcategory", ref("subcategoryID", sub.id));
                        vo.addProperty("active", true);
                        variables.add(vo);
                    }
                    sub.frequencies.forEach(frequencies::add);
                    sub.quantities.forEach(quantities::add);
                }
            }
        }
        JsonArray banners = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (!inCity(b, city.id)) {
                continue;
            }
            JsonObject bo = new JsonObject();
            bo.add("bannerID", b.get("bannerID"));
            bo.add("bannerName", b.get("bannerName"));
            bo.addProperty("serviceURL", pathUrl(city, b.get("path").getAsString()));
            bo.addProperty("active", true);
            banners.add(bo);
        }
        JsonObject data = new JsonObject();
        data.add("supercategories", supercategories);
        data.add("categories", categoryArray);
        data.add("subcategories", subcategories);
        data.add("variables", variables);
        data.add("frequencies", frequencies);
        data.add("banners", banners);
        data.add("quantities", quantities);
        data.add("payment", app.get("payment"));
        data.add("serviceTax", app.get("serviceTax"));
        return data;
    }

    /** A new object with those of the keys that the data entry has. */
    private static JsonObject copied(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                o.add(key, from.get(key));
            }
        }
        return o;
    }

    /** Whether a data entry with a "cities" list covers the city (no list means every city). */
    static boolean inCity(JsonObject o, int cityID) {
        if (!o.has("cities")) {
            return true;
        }
        for (JsonElement c : o.getAsJsonArray("cities")) {
            if (c.getAsInt() == cityID) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rate card of a category, built from its sub-categories and variables: one group per
     * sub-category, one row per variable with the pay-now price, in model.RateCardDataNew names.
     */
    JsonArray rateCard(Category category) {
        JsonArray groups = new JsonArray();
        for (Sub sub : category.subs) {
            JsonObject group = new JsonObject();
            group.addProperty("groupName", sub.name);
            JsonArray items = new JsonArray();
            for (Var v : sub.vars) {
                JsonObject item = new JsonObject();
                item.addProperty("itemName", v.name);
                item.addProperty("itemCost", "&#8377; " + v.payNowCost);
                items.add(item);
            }
            group.add("items", items);
            groups.add(group);
        }
        return groups;
    }

    /**
     * Searches the variables of the catalogue as the search stand-in asks: one hit per city and
     * variable. A word naming a served city restricts the hits to that city; every other word
     * must begin a word of the service (super-category, category, sub-category or variable
     * name). Matched prefixes are wrapped in the given highlight tags.
     */
    JsonObject search(String query, String pre, String post, String host) {
        List<String> words = new ArrayList<>();
        City city = null;
        for (String w : (query == null ? "" : query).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (w.isEmpty()) {
                continue;
            }
            City named = cityByName(w);
            if (named != null && city == null) {
                city = named;
            } else {
                words.add(w);
            }
        }
        JsonArray hits = new JsonArray();
        if (!words.isEmpty()) {
            List<City> scope = city != null ? Collections.singletonList(city) : new ArrayList<>(cities.values());
            for (City c : scope) {
                for (Super s : supers.values()) {
                    if (!s.cityIDs.contains(c.id)) {
                        continue;
                    }
                    for (Category category : s.categories) {
                        for (Sub sub : category.subs) {
                            for (Var v : sub.vars) {
                                String text = (s.name + " " + category.name + " " + sub.name + " " + v.name).toLowerCase(Locale.ROOT);
                                if (!allMatch(text, words)) {
                                    continue;
                                }
                                JsonObject hit = new JsonObject();
                                hit.addProperty("objectID", c.id + "-" + v.id);
                                hit.addProperty("serviceName", category.serviceName());
                                hit.addProperty("serviceSubcategory", sub.name);
                                hit.addProperty("serviceVariable", v.name);
                                hit.addProperty("categoryName", category.name);
                                hit.addProperty("superCategoryName", s.name);
                                hit.addProperty("cityName", c.name);
                                hit.addProperty("serviceURL", serviceUrl(c, category, sub, v));
                                hit.addProperty("serviceIcon", host + "files/icons/" + category.json.get("categoryIcon").getAsInt() + ".png");
                                JsonObject highlight = new JsonObject();
                                highlight.add("serviceName", highlight(category.serviceName(), words, pre, post));
                                highlight.add("serviceSubcategory", highlight(sub.name, words, pre, post));
                                highlight.add("serviceVariable", highlight(v.name, words, pre, post));
                                highlight.add("categoryName", highlight(category.name, words, pre, post));
                                highlight.add("superCategoryName", highlight(s.name, words, pre, post));
                                hit.add("_highlightResult", highlight);
                                hits.add(hit);
                            }
                        }
                    }
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("hits", hits);
        result.addProperty("nbHits", hits.size());
        result.addProperty("page", 0);
        result.addProperty("nbPages", 1);
        result.addProperty("hitsPerPage", Math.max(hits.size(), 20));
        result.addProperty("query", query == null ? "" : query);
        return result;
    }

    private static boolean allMatch(String text, List<String> words) {
        List<String> tokens = new ArrayList<>();
        for (String t : text.split("[^\\p{L}\\p{N}]+")) {
            if (!t.isEmpty()) {
                tokens.add(t);
            }
        }
        for (String w : words) {
            boolean found = false;
            for (String t : tokens) {
                if (t.startsWith(w)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject highlight(String value, List<String> words, String pre, String post) {
        StringBuilder sb = new StringBuilder();
        List<String> matched = new ArrayList<>();
        int i = 0;
        while (i < value.length()) {
            if (!Character.isLetterOrDigit(value.charAt(i))) {
                sb.append(value.charAt(i++));
                continue;
            }
            int end = i;
            while (end < value.length() && Character.isLetterOrDigit(value.charAt(end))) {
                end++;
            }
            String token = value.substring(i, end);
            int best = 0;
            for (String w : words) {
                if (token.toLowerCase(Locale.ROOT).startsWith(w) && w.length() > best) {
                    best = w.length();
                }
            }
            if (best > 0) {
                sb.append(pre).append(token, 0, best).append(post).append(token.substring(best));
                matched.add(token);
            } else {
                sb.append(token);
            }
            i = end;
        }
        JsonObject o = new JsonObject();
        o.addProperty("value", sb.toString());
        o.addProperty("matchLevel", matched.isEmpty() ? "none" : "full");
        JsonArray matchedWords = new JsonArray();
        matched.forEach(matchedWords::add);
        o.add("matchedWords", matchedWords);
        return o;
    }
}
