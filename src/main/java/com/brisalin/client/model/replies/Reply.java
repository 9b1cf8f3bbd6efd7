/*
 * A reply record that Gson fills and that has no setters. Every field is a string as sent, so the
 * estimate and the average rating are handled as text, not numbers.
 */
package com.brisalin.client.model.replies;

import com.google.gson.annotations.SerializedName;

/**
 * A service provider's reply to a request; is_accepted is "1" once the client accepted it.
 */
public class Reply {

    @SerializedName("id")
    private String id;
    /**
     * Accepting a reply sends this id together with the reply's id and the request id.
     */
    @SerializedName("service_provider_id")
    private String serviceProviderId;
    @SerializedName("estimate")
    private String estimate;
    @SerializedName("average_rating")
    private String averageRating;
    /**
     * RepliesReceived compares this field with "1". Any other value, including null, counts as not
     * accepted.
     */
    @SerializedName("is_accepted")
    private String isAccepted;
    @SerializedName("full_name")
    private String fullName;

    public String getId() {
        return id;
    }

    public String getServiceProviderId() {
        return serviceProviderId;
    }

    public String getEstimate() {
        return estimate;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getIsAccepted() {
        return isAccepted;
    }

    public String getFullName() {
        return fullName;
    }
}
