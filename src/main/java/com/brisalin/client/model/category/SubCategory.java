/*
 * One sub-category's id and display name. It has no setters, and it is Serializable so it travels
 * with its Category.
 */
package com.brisalin.client.model.category;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubCategory implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("sub_category_name")
    private String subCategoryName;

    public String getId() {
        return id;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }
}
