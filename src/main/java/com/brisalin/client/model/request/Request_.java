/*
 * A single-request response: the shared success code and message plus the request object stored
 * under the key "request".
 */
package com.brisalin.client.model.request;

import com.brisalin.client.model.CommonResponse;
import com.google.gson.annotations.SerializedName;

public class Request_ extends CommonResponse {

    @SerializedName("request")
    private Request request;

    public Request getRequest() {
        return request;
    }
}
