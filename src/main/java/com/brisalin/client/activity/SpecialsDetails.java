/*
 * Shows one special and lets the user ask for a call about it. onCreate reads specialsId and wires
 * the Call me button. It then fetches the special, and both server calls send that same id.
 * getSpecial puts the title, amount and description into text views and loads the picture only
 * when the record names one. callMe only shows the server's message. Both calls run with the
 * progress dialog shown.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brisalin.client.R;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.CommonResponse;
import com.brisalin.client.model.specials.Special;
import com.brisalin.client.model.specials.Special_;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the special in "specialsId"; Call me asks the server to have its provider call the user.
 */
public class SpecialsDetails extends BaseActivity {
    private final String TAG = SpecialsDetails.class.getSimpleName();
    private Activity mActivity;
    private Toolbar mTopToolbar;
    private ImageView imgSpecial;
    private TextView txtTitle, txtAmount, txtDescription;
    /**
     * This comes from the intent extra and is null when the extra is missing.
     */
    private String specialsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specials_details);
        mActivity = this;
        initView();
        specialsId = getIntent().getStringExtra("specialsId");
        findViewById(R.id.btnCallMe).setOnClickListener(v -> callMe());
        getSpecial();
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imgSpecial = findViewById(R.id.imgItemSpecial);
        txtTitle = findViewById(R.id.txtItemSpecialTitle);
        txtAmount = findViewById(R.id.txtItemSpecialAmount);
        txtDescription = findViewById(R.id.txtDesc);
    }

    private void getSpecial() {
        callRetrofit(ApiClient.getApiInterface(mActivity).getSpecialClient(specialsId), true, new Callback<Special_>() {
            @Override
            public void onResponse(Call<Special_> call, Response<Special_> response) {
                Special_ res = response.body();
                // A null body, as for a non-2xx response, leaves the views as the layout drew
                // them.
                if (res != null) {
                    if (Constants.CODE_SUCCESS.equals(res.getSuccess())) {
                        Special special = res.getSpecial();
                        txtTitle.setText(special.getTitle());
                        // The amount is a String, so setText shows it as sent. It is not taken as
                        // a resource id the way an int would be.
                        txtAmount.setText(special.getAmount());
                        txtDescription.setText(special.getDescription());
                        // The image path and name are appended straight after the fixed base, so
                        // the path has to carry its own trailing slash. For example, "specials/"
                        // followed by "a.jpg".
                        if (special.getImageName() != null) {
                            // The placeholder animation stays in the image view until the load
                            // finishes.
                            Picasso.with(mActivity)
                                    .load("http://api.client-portal.example/" + special.getImagePath() + special.getImageName())
                                    .placeholder(R.drawable.progress_animation)
                                    .into(imgSpecial);
                        }
                    } else {
                        // On a failure code only the server's message appears, and the text views
                        // stay unfilled.
                        CommonUtils.showSnackBar(mActivity, res.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Special_> call, Throwable t) {

            }
        });
    }

    private void callMe() {
        callRetrofit(ApiClient.getApiInterface(mActivity).callMeSpecials(specialsId), true, new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // The message shows whatever the success code is. Nothing on the screen changes.
                if (response.body() != null) {
                    CommonUtils.showSnackBar(mActivity, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

            }
        });
    }
}
