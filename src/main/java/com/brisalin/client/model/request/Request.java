/*
 * A request record that Gson fills and that has no setters. Each field is kept as a string. The
 * category icon comes as two parts, a path and a name, and the request's photos also come as a
 * path and a name list. The reply count is text as well, so it must be parsed before any
 * arithmetic.
 */
package com.brisalin.client.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * A client's request. count is the number of replies; img_name holds the photo names,
 * comma-separated, under img_path.
 */
public class Request {

    @SerializedName("id")
    private String id;
    @SerializedName("count")
    private String count;
    @SerializedName("description")
    private String description;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("category_img_path")
    private String categoryImgPath;
    @SerializedName("category_img_name")
    private String categoryImgName;
    /**
     * The flag stays the server's string, and this class does not interpret it.
     */
    @SerializedName("call_me")
    private String callMe;
    /**
     * Splitting on commas gives one name per photo. For example, "a.jpg,b.jpg" gives two, each to
     * be placed under imgPath.
     */
    @SerializedName("img_name")
    private String imgName;
    @SerializedName("img_path")
    private String imgPath;

    public String getId() {
        return id;
    }

    public String getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImgPath() {
        return categoryImgPath;
    }

    public String getCategoryImgName() {
        return categoryImgName;
    }

    public String getCallMe() {
        return callMe;
    }

    public String getImgName() {
        return imgName;
    }

    public String getImgPath() {
        return imgPath;
    }
}
