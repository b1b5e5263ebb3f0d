// Part of the stand-in for the app's own servers (see StubServer and README): the served data,
// read from the data folder, and what clients have sent since the server started.
package com.veldavio.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServerData {

    private final JsonArray mCategories;
    private final List<JsonObject> mPosts = new ArrayList<>();
    private final JsonArray mApps;
    private final JsonArray mConfigs;
    private final List<Long> mDeletedPostIds = new ArrayList<>();
    private final Map<String, Map<String, String>> mRegistrations = new LinkedHashMap<>();
    private final List<String> mDeliveries = new ArrayList<>();
    private Map<String, String> mLastPostsQuery;
    private final List<JsonObject> mTrackerEvents = new ArrayList<>();
    private long mNextUserId = 1001;
    private final File mImages;

    private ServerData(File folder) throws IOException {
        mCategories = read(folder, "categories.json").getAsJsonArray();
        // A post's age in the data becomes a publish date before the server's start.
        long now = System.currentTimeMillis();
        for (JsonElement element : read(folder, "posts.json").getAsJsonArray()) {
            JsonObject post = element.getAsJsonObject();
            post.addProperty("publish_date", now - post.remove("age_minutes").getAsLong() * 60000);
            mPosts.add(post);
        }
        mImages = new File(folder, "images");
        mApps = read(folder, "apps.json").getAsJsonArray();
        mConfigs = read(folder, "configs.json").getAsJsonArray();
    }

    static ServerData load(File folder) throws IOException {
        return new ServerData(folder);
    }

    private static JsonElement read(File folder, String name) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(folder, name).toPath()), "UTF-8")) {
            return new JsonParser().parse(reader);
        }
    }

    //->Served data
    public synchronized JsonArray categories() {
        return mCategories.deepCopy();
    }

    /**
     * One page of the category's posts, newest first; "latest" holds every post. With trending on,
     * page 1 of "latest" starts with the trending posts, flagged, and the page leaves them out.
     * Short posts come without content.
     */
    public synchronized JsonArray posts(String slug, int page, int perPage, boolean shortPosts, boolean showTrending) {
        Long categoryId = null;
        for (JsonElement category : mCategories) {
            if (category.getAsJsonObject().get("slug").getAsString().equals(slug)) {
                categoryId = category.getAsJsonObject().get("id").getAsLong();
            }
        }
        JsonArray result = new JsonArray();
        if (categoryId == null) {
            return result;
        }
        boolean latest = "latest".equals(slug);
        boolean trendingFirst = latest && page == 1 && showTrending;
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : mPosts) {
            if (latest || post.getAsJsonArray("categories").contains(new JsonParser().parse(String.valueOf(categoryId)))) {
                posts.add(post);
            }
        }
        Collections.sort(posts, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("publish_date").getAsLong(), a.get("publish_date").getAsLong());
            }
        });
        if (trendingFirst) {
            for (JsonObject post : posts) {
                if (post.get("trending").getAsBoolean()) {
                    result.add(served(post, shortPosts, true));
                }
            }
        }
        int from = Math.max(0, (page - 1) * perPage);
        for (int i = from; i < Math.min(posts.size(), from + perPage); i++) {
            if (!(trendingFirst && posts.get(i).get("trending").getAsBoolean())) {
                result.add(served(posts.get(i), shortPosts, false));
            }
        }
        return result;
    }

    /**
     * The full post, or null for an unknown id.
     */
    public synchronized JsonObject post(long id) {
        for (JsonObject post : mPosts) {
            if (post.get("id").getAsLong() == id) {
                return served(post, false, false);
            }
        }
        return null;
    }

    private static JsonObject served(JsonObject post, boolean shortPost, boolean trending) {
        JsonObject copy = post.deepCopy();
        copy.remove("categories");
        copy.addProperty("trending", trending);
        if (shortPost) {
            copy.remove("content");
        }
        return copy;
    }

    /**
     * The image file of the data folder, or null.
     */
    File image(String name) {
        File file = new File(mImages, name);
        return file.isFile() && file.getParentFile().equals(mImages) ? file : null;
    }

    public synchronized JsonArray deletedPostIds() {
        JsonArray ids = new JsonArray();
        for (Long id : mDeletedPostIds) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * The post is no longer served and is listed among the deleted ones.
     */
    public synchronized void deletePost(long id) {
        for (int i = 0; i < mPosts.size(); i++) {
            if (mPosts.get(i).get("id").getAsLong() == id) {
                mPosts.remove(i);
                break;
            }
        }
        mDeletedPostIds.add(id);
    }

    public synchronized JsonArray apps() {
        return mApps.deepCopy();
    }

    public synchronized JsonArray configs() {
        return mConfigs.deepCopy();
    }

    public synchronized void setConfig(String name, String value) {
        for (JsonElement config : mConfigs) {
            if (config.getAsJsonObject().get("name").getAsString().equals(name)) {
                config.getAsJsonObject().addProperty("value", value);
            }
        }
    }
    //<-Served data

    //->What clients sent
    /**
     * A token that is registered already is refused.
     */
    synchronized boolean register(Map<String, String> params) {
        String token = params.get("token");
        if (token == null || mRegistrations.containsKey(token)) {
            return false;
        }
        mRegistrations.put(token, params);
        return true;
    }

    synchronized boolean editRegistration(Map<String, String> params) {
        String token = params.get("token");
        if (token == null) {
            return false;
        }
        mRegistrations.put(token, params);
        return true;
    }

    public synchronized Map<String, Map<String, String>> registrations() {
        return new LinkedHashMap<>(mRegistrations);
    }

    synchronized void addDelivery(String pushId) {
        mDeliveries.add(pushId);
    }

    public synchronized List<String> deliveries() {
        return new ArrayList<>(mDeliveries);
    }

    synchronized void setLastPostsQuery(Map<String, String> query) {
        mLastPostsQuery = query;
    }

    /** The query parameters of the last post list request. */
    public synchronized Map<String, String> lastPostsQuery() {
        return mLastPostsQuery;
    }

    /**
     * An install gets a new user id in cohort 1.
     */
    synchronized JsonObject trackEvent(JsonObject event) {
        mTrackerEvents.add(event);
        JsonObject answer = new JsonObject();
        if ("install".equals(event.get("event").getAsString())) {
            answer.addProperty("user_id", mNextUserId++);
            answer.addProperty("cohort_id", 1);
            answer.addProperty("version", 1);
        }
        return answer;
    }

    public synchronized List<JsonObject> trackerEvents(String name) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : mTrackerEvents) {
            if (event.get("event").getAsString().equals(name)) {
                events.add(event);
            }
        }
        return events;
    }
    //<-What clients sent
}
