/*
 * Declares the app's calls to a single server script, request.php, where a fixed api query
 * parameter selects the operation. The paths are relative and resolve against the base URL set in
 * ApiClient, so every call passes through that client's header interceptor. Reads are GETs that
 * carry their values as query parameters. Writes are POSTs whose RequestBody is built by the
 * caller, so its encoding and field names are decided at the call site. Each method returns a
 * Retrofit Call that runs only when executed or enqueued, and Gson maps the JSON reply to the
 * named model.
 */
package com.brisalin.client.api;

import com.brisalin.client.model.AppVersion;
import com.brisalin.client.model.CommonResponse;
import com.brisalin.client.model.CreateRequest;
import com.brisalin.client.model.Login;
import com.brisalin.client.model.Profile;
import com.brisalin.client.model.Register;
import com.brisalin.client.model.category.Categories;
import com.brisalin.client.model.city.Cities;
import com.brisalin.client.model.notification.Notifications;
import com.brisalin.client.model.rating.Rating;
import com.brisalin.client.model.replies.Replies;
import com.brisalin.client.model.request.Request_;
import com.brisalin.client.model.request.Requests_;
import com.brisalin.client.model.specials.Special_;
import com.brisalin.client.model.specials.Specials;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("request.php?api=app_version")
    Call<AppVersion> getAppVersion();

    @POST("request.php?api=register_client")
    Call<Register> postRegister(@Body RequestBody params);

    @POST("request.php?api=verify_client")
    Call<CommonResponse> verifyClient(@Body RequestBody params);

    @POST("request.php?api=verify_otp_client")
    Call<CommonResponse> verifyOtpClient(@Body RequestBody params);

    @POST("request.php?api=forgot_password_client")
    Call<CommonResponse> forgotClient(@Body RequestBody params);

    @POST("request.php?api=verify_forgot_password_Client")
    Call<CommonResponse> verifyForgotClient(@Body RequestBody params);

    @POST("request.php?api=change_password_client")
    Call<CommonResponse> changePasswordClient(@Body RequestBody params);

    @GET("request.php?api=login_facebook_client")
    Call<Login> getFBLogin(@Query("token_facebook") String facebookId);

    @GET("request.php?api=login_client")
    Call<Login> getClientLogin(@Query("cell_number") String cellNumber, @Query("password") String password);

    @POST("request.php?api=update_profile_client")
    Call<Profile> updateProfileClient(@Body RequestBody params);

    @GET("request.php?api=get_all_categories")
    Call<Categories> getCategories();

    @GET("request.php?api=get_all_cities")
    Call<Cities> getCities();

    /**
     * The image upload reuses the Register response model from postRegister, so its result is read
     * through the same fields.
     */
    @POST("request.php?api=save_picture")
    Call<Register> uploadImg(@Body RequestBody img);

    /**
     * The open and old request lists share the Requests_ model and differ only in the api value.
     * The single-request variants below add a request_id and return Request_.
     */
    @GET("request.php?api=get_open_requests_client")
    Call<Requests_> getOpenRequests(@Query("client_id") String clientId);

    @GET("request.php?api=get_old_requests_client")
    Call<Requests_> getOldRequests(@Query("client_id") String clientId);

    @GET("request.php?api=get_open_request_client")
    Call<Request_> getOpenRequest(@Query("client_id") String clientId, @Query("request_id") String requestId);

    @GET("request.php?api=get_old_request_client")
    Call<Request_> getOldRequest(@Query("client_id") String clientId, @Query("request_id") String requestId);

    /**
     * Replies are fetched by request id alone, without the client id that the request lookups
     * send.
     */
    @GET("request.php?api=get_replies")
    Call<Replies> getReplies(@Query("request_id") String request_id);

    @POST("request.php?api=create_request")
    Call<CreateRequest> createRequest(@Body RequestBody params);

    /**
     * Specials are listed per city, while getSpecialClient below fetches a single special by its
     * own id into Special_.
     */
    @GET("request.php?api=get_specials_client")
    Call<Specials> getSpecialsClient(@Query("city_id") String city_id);

    @GET("request.php?api=get_special_client")
    Call<Special_> getSpecialClient(@Query("specials_id") String specials_id);

    @GET("request.php?api=call_me_specials")
    Call<CommonResponse> callMeSpecials(@Query("id") String id);

    @GET("request.php?api=get_notifications_client")
    Call<Notifications> getNotificationsClient(@Query("client_id") String clientId);

    /**
     * Ratings come from an action named after notifications, but the reply is mapped to Rating
     * rather than Notifications.
     */
    @GET("request.php?api=get_notifications_client_ratings")
    Call<Rating> getRatingsClient(@Query("client_id") String clientId);

    /**
     * Rating a provider and closing a request both send their fields in a body built by the
     * caller, and both return only the shared CommonResponse.
     */
    @POST("request.php?api=rate_service_provider")
    Call<CommonResponse> rateServiceProvider(@Body RequestBody params);

    @POST("request.php?api=close_request")
    Call<CommonResponse> closeRequest(@Body RequestBody params);

    /**
     * Accepting a reply is a GET with three query values: the request, the chosen reply and that
     * reply's service provider. Any of these passed as null is dropped from the URL.
     */
    @GET("request.php?api=accept_reply")
    Call<CommonResponse> acceptReply(@Query("request_id")String request_id,
                                     @Query("reply_id")String reply_id,
                                     @Query("service_provider_id")String service_provider_id);

}
