/*
 * Holds the user record that Gson fills from the annotated keys. Every field but id has a setter,
 * so screens can change the record in memory after parsing. id keeps the value the server sent.
 * cityName can be set but has no getter here.
 */
package com.brisalin.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's record, as the login responses send it and as it is stored under
 * "user_info".
 */
public class Login extends CommonResponse {

    /**
     * VerifyOtp sends this value as the form field "id".
     */
    @SerializedName("id")
    private String id;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("email")
    private String email;
    @SerializedName("cell_number")
    private String cellNumber;
    @SerializedName("city_id")
    private String cityId;
    @SerializedName("city_name")
    private String cityName;

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
