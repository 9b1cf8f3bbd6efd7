/*
 * A two-level wrapper whose outer and inner keys are both cities, so the list is
 * getCities().getmCities().
 */
package com.brisalin.client.model.city;

import com.brisalin.client.model.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Cities extends CommonResponse {

    @SerializedName("cities")
    private Cities_ cities;

    public Cities_ getCities() {
        return cities;
    }

    public static class Cities_ {
        @SerializedName("cities")
        private List<City> mCities;

        public List<City> getmCities() {
            return mCities;
        }
    }
}
