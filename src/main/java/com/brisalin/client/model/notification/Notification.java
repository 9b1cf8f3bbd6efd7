/*
 * One notification: its text, its creation time as the server's string, and the id of the request
 * it concerns. Gson fills all three, and none has a setter.
 */
package com.brisalin.client.model.notification;

import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("description")
    private String description;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("request_id")
    private String requestId;

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getRequestId() {
        return requestId;
    }
}
