package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One blog article related to a service (fetchArticleData); its id fetches the content.
 */
public class ArticleData {

    /**
     * The article's post id; 0 means it cannot be opened.
     */
    @Expose
    @SerializedName("id")
    private int id;

    /**
     * The article's title.
     */
    @Expose
    @SerializedName("title")
    private String title;

    /**
     * The URL of the article's image; may be empty.
     */
    @Expose
    @SerializedName("image")
    private String image;

    /**
     * The article's web address.
     */
    @Expose
    @SerializedName("link")
    private String link;

    /**
     * @return the article's post id; 0 means it cannot be opened.
     */
    public int getId() {
        return id;
    }

    /**
     * @return the article's title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the URL of the article's image; may be empty.
     */
    public String getImage() {
        return image;
    }

    /**
     * @return the article's web address.
     */
    public String getLink() {
        return link;
    }
}
