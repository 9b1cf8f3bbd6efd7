/*
 * The list response where specials wraps a special array, so the list is
 * getSpecials().getSpecial().
 */
package com.brisalin.client.model.specials;

import com.brisalin.client.model.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Specials extends CommonResponse {

    @SerializedName("specials")
    private Specials_ specials;

    public Specials_ getSpecials() {
        return specials;
    }

    public static class Specials_ {
        @SerializedName("special")
        private List<Special> special;

        public List<Special> getSpecial() {
            return special;
        }
    }
}
