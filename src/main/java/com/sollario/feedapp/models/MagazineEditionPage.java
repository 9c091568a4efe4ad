package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one entry of "magazineEditionPages". A "level" of "article" carries an article;
 * any other level is shown by its screenshot.
 */
public class MagazineEditionPage
{
    @SerializedName("section")
    @Expose
    public String section;

    @SerializedName("level")
    @Expose
    public String level;

    @SerializedName("screenshotUrl")
    @Expose
    public String screenshotUrl;

    @SerializedName("article")
    @Expose
    public Article article;
}
