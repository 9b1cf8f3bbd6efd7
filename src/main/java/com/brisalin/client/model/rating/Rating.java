/*
 * A response wrapper holding the ratings.rating array of Rating_ entries. The list is reached with
 * getRatings().getRating().
 */
package com.brisalin.client.model.rating;

import com.brisalin.client.model.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Rating extends CommonResponse {

    @SerializedName("ratings")
    private Ratings ratings;

    public Ratings getRatings() {
        return ratings;
    }

    public static class Ratings {
        @SerializedName("rating")
        private List<Rating_> rating;

        public List<Rating_> getRating() {
            return rating;
        }
    }
}
