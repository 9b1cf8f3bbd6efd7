/*
 * Shows one rating for a service request and, if it is not rated yet, lets the user submit two
 * star values. The rating comes either as Gson JSON under "rating" or, when "from" is present, as
 * separate extras built into an unrated item. Both paths assume ratingParameters and
 * ratingParameterIds hold two comma-separated values; the first is paired with rating1 and the
 * second with rating2. Submitting sends the two ids and stars in that order as repeated array
 * fields.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.CommonResponse;
import com.brisalin.client.model.Login;
import com.brisalin.client.model.rating.Rating_;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.brisalin.client.util.PreferenceUtil;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingDetail extends BaseActivity {

    private final String TAG = RatingDetail.class.getSimpleName();

    private Activity mActivity;
    private Login userInfo;

    private Toolbar mTopToolbar;
    private TextView txtRatingName1, txtRatingName2;
    private RatingBar rating1, rating2;
    private EditText edtRequestDes;
    private Button btnSubmit;

    /**
     * Filled in onCreate only when one of the two extras is present; callRateServiceProvider reads
     * it without a null check.
     */
    private Rating_ rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rating_detail);

        // ============================================================================================

        mActivity = this;

        // ============================================================================================

        initView();

        // ============================================================================================

        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info"))) {
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        }

        // ============================================================================================

        if (getIntent().hasExtra("rating") || getIntent().hasExtra("from")) {

            // "from" wins if both extras are present; the item is built from separate extras with
            // isRated "0", so it always opens for submission.
            if (getIntent().hasExtra("from")) {
                rating = new Rating_();
                rating.setIsRated("0");
                rating.setFullName(getIntent().getStringExtra("fullName"));
                rating.setServiceProviderId(getIntent().getStringExtra("serviceProviderId"));
                rating.setDescription(getIntent().getStringExtra("description"));
                rating.setRequestId(getIntent().getStringExtra("requestId"));
                rating.setRatingParameters(getIntent().getStringExtra("ratingParameters"));
                rating.setRatingParameterIds(getIntent().getStringExtra("ratingParameterIds"));
            } else
                rating = new Gson().fromJson(getIntent().getStringExtra("rating"), Rating_.class);

            // Safe to call without a check because initView has already set the toolbar as the
            // support action bar.
            getSupportActionBar().setTitle(rating.getFullName());
            edtRequestDes.setText(rating.getDescription());

            // Needs at least two comma-separated names or this throws: "Quality,Time" gives
            // "Quality" and "Time". The split is done again for each index.
            txtRatingName1.setText(rating.getRatingParameters().split(",")[0]);
            txtRatingName2.setText(rating.getRatingParameters().split(",")[1]);

            // Only "1" counts as rated; any other value, including null, shows the submit button.
            if ("1".equals(rating.getIsRated())) {

                if (!TextUtils.isEmpty(rating.getRatingParameters()) && !TextUtils.isEmpty(rating.getStars())) {
                    // Stars use the same order as the parameters, so "4.0,3.5" gives 4.0 on
                    // rating1 and 3.5 on rating2; setIsIndicator then makes both bars read-only.
                    rating1.setRating(Float.parseFloat(rating.getStars().split(",")[0]));
                    rating2.setRating(Float.parseFloat(rating.getStars().split(",")[1]));

                    rating1.setIsIndicator(true);
                    rating2.setIsIndicator(true);
                }

            } else {
                // The submit button is made visible only here, so a rated item shows no way to
                // submit from this code.
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }

        btnSubmit.setOnClickListener(v -> {
            float r1 = rating1.getRating();
            float r2 = rating2.getRating();

            // A value of 0 means the bar was not set, and both bars must be set before anything is
            // sent.
            if (r1 == 0 || r2 == 0) {
                CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_rating));
                return;
            }

            callRateServiceProvider();
        });
    }

    /**
     * Each array field is added twice, in order: id index 0 with rating1's stars, id index 1 with
     * rating2's. Swapping the order would pair a score with the wrong parameter.
     */
    private void callRateServiceProvider() {
        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("request_id", rating.getRequestId())
                .addFormDataPart("service_provider_id", rating.getServiceProviderId())
                .addFormDataPart("client_id", userInfo.getId())
                .addFormDataPart("rating_parameter_ids[]", rating.getRatingParameterIds().split(",")[0])
                .addFormDataPart("rating_parameter_ids[]", rating.getRatingParameterIds().split(",")[1])
                .addFormDataPart("stars[]", String.valueOf(rating1.getRating()))
                .addFormDataPart("stars[]", String.valueOf(rating2.getRating()));

        callRetrofit(ApiClient.getApiInterface(mActivity).rateServiceProvider(formBuilder.build()),
                true, new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        CommonResponse commonResponse = response.body();

                        if (commonResponse != null) {

                            if (Constants.CODE_SUCCESS.equals(commonResponse.getSuccess())) {
                                // Hiding the button after success stops a second submission from
                                // this screen; the bars stay editable.
                                btnSubmit.setVisibility(View.GONE);
                            }

                            // The server message appears for every non-null body; a failed call
                            // shows nothing.
                            CommonUtils.showSnackBar(mActivity, commonResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {

                    }
                });
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtRequestDes = findViewById(R.id.edtRequestDes);
        txtRatingName1 = findViewById(R.id.txtRatingName1);
        txtRatingName2 = findViewById(R.id.txtRatingName2);
        rating1 = findViewById(R.id.rating1);
        rating2 = findViewById(R.id.rating2);
        btnSubmit = findViewById(R.id.btnSubmit);
    }
}
