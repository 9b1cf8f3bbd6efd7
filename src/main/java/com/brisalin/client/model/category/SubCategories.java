/*
 * Holds a category's sub_category array. It is Serializable, so a Category that carries it
 * serializes whole.
 */
package com.brisalin.client.model.category;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubCategories implements Serializable {

    @SerializedName("sub_category")
    private List<SubCategory> subCategory;

    public List<SubCategory> getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(List<SubCategory> subCategory) {
        this.subCategory = subCategory;
    }
}
