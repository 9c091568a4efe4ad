/*
 * A plain Gson model of one article record. Each field is filled from the JSON key named in its
 * SerializedName, including "Last Updated", which has a space, and a nested list of Image records.
 */
package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Article
{
    /**
     * Expose only matters when Gson is built to exclude fields that lack it.
     */
    @SerializedName("Headline")
    @Expose
    public String headline;

    @SerializedName("Summary")
    @Expose
    public String summary;

    @SerializedName("Description")
    @Expose
    public String description;

    @SerializedName("Author")
    @Expose
    public String author;

    @SerializedName("Section")
    @Expose
    public String section;

    @SerializedName("Last Updated")
    @Expose
    public String lastUpdated;

    @SerializedName("articleguid")
    @Expose
    public String articleguid;

    @SerializedName("Buzzword")
    @Expose
    public String buzzword;

    @SerializedName("ShareLink")
    @Expose
    public String shareLink;

    @SerializedName("PublishDateTime")
    @Expose
    public String publishDateTime;

    @SerializedName("UniqueID")
    @Expose
    public String uniqueid;

    @SerializedName("ArticleLogo")
    @Expose
    public String articleLogo;

    @SerializedName("ArticleColour")
    @Expose
    public String articleColour;

    @SerializedName("SectionColor")
    @Expose
    public String sectionColor;

    /**
     * Parsed as a list of Image objects, and left null when the key is absent.
     */
    @SerializedName("Images")
    @Expose
    public ArrayList<Image> images;
}
