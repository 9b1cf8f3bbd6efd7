/*
 * A category with its name, image fields and nested sub-categories, which Gson maps from the
 * annotated keys. Being Serializable, it can be passed whole in an Intent or a Bundle. That works
 * because SubCategories and SubCategory are Serializable too.
 */
package com.brisalin.client.model.category;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("category_image")
    private String categoryImage;
    @SerializedName("category_path")
    private String categoryPath;
    /**
     * This is a nested object whose sub_category array holds the items. Gson leaves it null when
     * the key is absent.
     */
    @SerializedName("sub_categories")
    private SubCategories subCategories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public SubCategories getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(SubCategories subCategories) {
        this.subCategories = subCategories;
    }
}
