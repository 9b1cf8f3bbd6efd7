/*
 * The request list response, where requests wraps a request array. The list is
 * getRequests().getRequest(), and it is null when the server omits it.
 */
package com.brisalin.client.model.request;

import com.brisalin.client.model.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Requests_ extends CommonResponse {

    @SerializedName("requests")
    private Requests requests;

    public Requests getRequests() {
        return requests;
    }

    public static class Requests {
        @SerializedName("request")
        private List<Request> request;

        public List<Request> getRequest() {
            return request;
        }
    }
}
