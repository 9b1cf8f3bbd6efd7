/*
 * A city as the server sends it, plus a local tick flag. Gson fills the four annotated fields and
 * skips transient ones, so checked is false after every parse. The constructor builds a city from
 * its id and name alone, which leaves both image fields null.
 */
package com.brisalin.client.model.city;

import com.google.gson.annotations.SerializedName;

public class City {

    @SerializedName("id")
    private String id;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("city_image_name")
    private String cityImageName;
    @SerializedName("city_image_path")
    private String cityImagePath;
    /**
     * Ticked in the request form's city dialog; not part of the server's data.
     */
    private transient boolean checked;

    public City(String id, String cityName) {
        this.id = id;
        this.cityName = cityName;
    }

    public String getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityImageName() {
        return cityImageName;
    }

    public String getCityImagePath() {
        return cityImagePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
