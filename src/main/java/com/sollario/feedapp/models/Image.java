/*
 * A Gson model of one article image that maps the Image, ImageCaption and ThumbnailImage keys to
 * string fields.
 */
package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image
{
    @SerializedName("Image")
    @Expose
    public String image;

    @SerializedName("ImageCaption")
    @Expose
    public String imageCaption;

    @SerializedName("ThumbnailImage")
    @Expose
    public String thumbnailImage;
}
