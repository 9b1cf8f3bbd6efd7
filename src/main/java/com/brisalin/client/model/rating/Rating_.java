/*
 * Gson fills the eight string fields from the annotated keys. Every field except stars also has a
 * setter, so an entry can be changed locally after parsing, while stars stays exactly what the
 * server sent. This class neither splits nor checks the comma-separated strings, so any number of
 * values is kept as received.
 */
package com.brisalin.client.model.rating;

import com.google.gson.annotations.SerializedName;

/**
 * A service provider the client can rate, or has rated, for one request. rating_parameters and
 * rating_parameter_ids hold two comma-separated values, stars the two ratings once rated.
 */
public class Rating_ {

    /**
     * The flag stays the server's string and is never turned into a boolean here, so callers
     * compare it as text.
     */
    @SerializedName("is_rated")
    private String isRated;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("service_provider_id")
    private String serviceProviderId;
    @SerializedName("description")
    private String description;
    @SerializedName("request_id")
    private String requestId;
    /**
     * The names and ids arrive as two separate strings. Nothing in this class ties one to the
     * other, so a caller that pairs them relies on the server keeping their order.
     */
    @SerializedName("rating_parameters")
    private String ratingParameters;
    @SerializedName("rating_parameter_ids")
    private String ratingParameterIds;
    /**
     * This field has no setter, so only a parse can fill it. It is null for an entry the server
     * sent without stars.
     */
    @SerializedName("stars")
    private String stars;

    public String getIsRated() {
        return isRated;
    }

    public void setIsRated(String isRated) {
        this.isRated = isRated;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(String serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRatingParameters() {
        return ratingParameters;
    }

    public void setRatingParameters(String ratingParameters) {
        this.ratingParameters = ratingParameters;
    }

    public String getRatingParameterIds() {
        return ratingParameterIds;
    }

    public void setRatingParameterIds(String ratingParameterIds) {
        this.ratingParameterIds = ratingParameterIds;
    }

    public String getStars() {
        return stars;
    }
}
