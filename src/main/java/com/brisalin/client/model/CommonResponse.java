package com.brisalin.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every server response carries: success is Constants.CODE_SUCCESS or CODE_FAIL, and
 * message is the text shown to the user.
 */
public class CommonResponse {

    @SerializedName("success")
    private String success;
    @SerializedName("message")
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
