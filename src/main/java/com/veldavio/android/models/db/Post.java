/*
 * Holds one news post, filled by Gson from server JSON or by ModelsConverter from a provider row.
 * The four transient fields are skipped by Gson. Content is set by PostConverter from the raw
 * JSON. Language, favourite and read come only from the provider row, and ModelsConverter writes
 * the language from its own argument, not from this object.
 */
package com.veldavio.android.models.db;

import com.google.gson.annotations.SerializedName;
import com.veldavio.android.models.ReactionModel;

/**
 * A news post, as the server sends it and as the posts table keeps it. The content is the post's
 * JSON array of content elements, kept as text; PostConverter fills it.
 */
public class Post {

    @SerializedName("id")
    private Long mId;

    @SerializedName("title")
    private String mTitle;

    /**
     * Milliseconds since the epoch.
     */
    @SerializedName("publish_date")
    private long mPublishDate;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("img")
    private String mImg;

    @SerializedName("img_small")
    private String mImageSmall;

    /**
     * A boxed Integer, so a missing count stays null through JSON and through the provider instead
     * of turning into 0.
     */
    @SerializedName("views")
    private Integer mViews;

    @SerializedName("comments_count")
    private Integer mCommentCounts;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("trending")
    private boolean mTrending;

    @SerializedName("feed_reaction")
    private ReactionModel mFeedModel;

    /**
     * Stored and read back as a plain int. A missing value becomes 0.
     */
    @SerializedName("disable_reactions")
    private int mDisableReactions;

    /**
     * Filled from JSON, but ModelsConverter never writes it to the posts row. When read back it is
     * only set from the category passed to convertPostAndClose.
     */
    @SerializedName("category")
    private Category mCategory;

    /**
     * Transient, so Gson never reads it. PostConverter sets it to the JSON text of the content
     * array.
     */
    private transient String mContent;
    /**
     * Set from the provider's language column. Writes take the language from a separate argument.
     */
    private transient String mLang;
    /**
     * Local-only flags that exist only in the provider, never in server JSON.
     */
    private transient boolean mFavorite;
    private transient boolean mRead;

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getPublishDate() {
        return mPublishDate;
    }

    public void setPublishDate(long publishDate) {
        mPublishDate = publishDate;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getImg() {
        return mImg;
    }

    public void setImg(String img) {
        mImg = img;
    }

    public String getImageSmall() {
        return mImageSmall;
    }

    public void setImageSmall(String imageSmall) {
        mImageSmall = imageSmall;
    }

    public Integer getViews() {
        return mViews;
    }

    public void setViews(Integer views) {
        mViews = views;
    }

    public Integer getCommentCounts() {
        return mCommentCounts;
    }

    public void setCommentCounts(Integer commentCounts) {
        mCommentCounts = commentCounts;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public boolean isTrending() {
        return mTrending;
    }

    public void setTrending(boolean trending) {
        mTrending = trending;
    }

    public ReactionModel getFeedModel() {
        return mFeedModel;
    }

    public void setFeedModel(ReactionModel feedModel) {
        mFeedModel = feedModel;
    }

    public int getDisableReactions() {
        return mDisableReactions;
    }

    public void setDisableReactions(int disableReactions) {
        mDisableReactions = disableReactions;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public boolean getFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        mRead = read;
    }
}
