/*
 * Wraps the category list two levels deep, so the list is reached through
 * getCategories().getCategory().
 */
package com.brisalin.client.model.category;

import com.brisalin.client.model.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Categories extends CommonResponse {

    @SerializedName("categories")
    private Categories_ categories;

    public Categories_ getCategories() {
        return categories;
    }

    public static class Categories_ {
        @SerializedName("category")
        private List<Category> category;

        public List<Category> getCategory() {
            return category;
        }
    }
}
