/*
 * A single-special response. SpecialsDetails reads getSpecial() only after it has checked the
 * success code.
 */
package com.brisalin.client.model.specials;

import com.brisalin.client.model.CommonResponse;
import com.google.gson.annotations.SerializedName;

public class Special_ extends CommonResponse {

    @SerializedName("special")
    private Special special;

    public Special getSpecial() {
        return special;
    }
}
