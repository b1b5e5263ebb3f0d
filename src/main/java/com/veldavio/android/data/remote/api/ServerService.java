/*
 * Declares the Retrofit endpoints of the app's servers: category, post and deleted-post reads,
 * push delivery receipts, config fetches and device registration. Methods with a return type block
 * the calling thread until the response arrives. getConfigs instead takes a Callback and returns
 * at once, delivering its result asynchronously.
 */
package com.veldavio.android.data.remote.api;

import com.veldavio.android.models.ConfigItem;
import com.veldavio.android.models.RegIdResponse;
import com.veldavio.android.models.db.Category;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * The app's servers. Posts come back as raw responses, which PostConverter reads with their
 * content.
 */
public interface ServerService {

    @GET("/categories")
    List<Category> getCategories();

    /**
     * slug fills the path, page and per_page become query parameters, and every entry of params is
     * appended as another query parameter.
     */
    @GET("/posts/{slug}")
    Response getPostsByCategory(@Path("slug") String slug, @Query("page") int page, @Query("per_page") int postPerPage,
                                @QueryMap Map<String, String> params);

    @GET("/post/{id}")
    Response getPost(@Path("id") long postId);

    @GET("/deleted_posts")
    List<Long> getDeletedPosts();

    @FormUrlEncoded
    @POST("/push/delivered")
    Response sendPushDelivered(@Field("push_id") String pushId);

    @GET("/configs")
    void getConfigs(@Query("version") String version, Callback<List<ConfigItem>> callback);

    @FormUrlEncoded
    @POST("/registration")
    RegIdResponse sendRegistration(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/registration/edit")
    RegIdResponse editRegistration(@FieldMap Map<String, String> params);
}
