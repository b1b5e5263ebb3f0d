/*
 * Parses a response body into one post or a list of posts. Each JSON object goes through Gson for
 * the mapped fields. The content array is then copied in as its JSON text, because Gson skips the
 * transient content field.
 */
package com.veldavio.android.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldavio.android.models.db.Post;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.TypedInput;

/**
 * Reads posts from a server response. Each post keeps its content, the JSON array of content
 * elements, as text.
 */
public class PostConverter {

    private final Gson mGson = new Gson();

    public List<Post> convertBodyToPosts(TypedInput body) {
        List<Post> posts = new ArrayList<>();
        // The body must be a top-level JSON array; any other shape makes getAsJsonArray throw
        // IllegalStateException.
        for (JsonElement element : read(body).getAsJsonArray()) {
            posts.add(convert(element.getAsJsonObject()));
        }
        return posts;
    }

    public Post convertBodyToPost(TypedInput body) {
        return convert(read(body).getAsJsonObject());
    }

    private Post convert(JsonObject json) {
        Post post = mGson.fromJson(json, Post.class);
        // Content is set only when it is a JSON array. A missing content field or one of any other
        // type leaves it null, which ModelsConverter then leaves out so stored content is kept.
        if (json.has("content") && json.get("content").isJsonArray()) {
            post.setContent(json.get("content").toString());
        }
        return post;
    }

    private JsonElement read(TypedInput body) {
        // The body is decoded as UTF-8. Try-with-resources closes the reader and the stream
        // beneath it. An IOException becomes an unchecked IllegalStateException, and malformed
        // JSON makes the parser throw.
        try (Reader reader = new InputStreamReader(body.in(), "UTF-8")) {
            return new JsonParser().parse(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read posts", e);
        }
    }
}
