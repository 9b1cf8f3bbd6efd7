/*
 * Checks a one-time code for the stored user. onCreate parses the "user_info" JSON into a Login.
 * verifyOtp rejects blank input, then posts the user's id and the code as a multipart form. On a
 * success code a Timer waits one second. Its task then hops to the UI thread to set the result and
 * finish, because the Timer runs its task on its own thread.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.CommonResponse;
import com.brisalin.client.model.Login;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.brisalin.client.util.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Takes the code that verify_client sent for the signed-in user and checks it with the server. On
 * success it returns RESULT_OK to the profile a second later, so the message stays visible.
 */
public class VerifyOtp extends BaseActivity {
    private final String TAG = VerifyOtp.class.getSimpleName();
    private Activity mActivity;
    private Toolbar mTopToolbar;
    private EditText edtOtp;
    /**
     * This stays null when nothing is stored. verifyOtp reads its id, so the screen expects a
     * signed-in user.
     */
    private Login userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        mActivity = this;
        initView();
        // CommonUtils.logout stores an empty string, so only a non-empty value is parsed as the
        // user's JSON.
        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info")))
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        findViewById(R.id.btnVerify).setOnClickListener(v -> verifyOtp());
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edtOtp = findViewById(R.id.edtOtp);
    }

    private void verifyOtp() {
        // The input is trimmed so that whitespace-only input counts as empty. For example, "  "
        // becomes "" and shows the error.
        String otp = edtOtp.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_otp));
            return;
        }
        // FORM makes this a multipart/form-data body with two fields: id and otp.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", userInfo.getId())
                .addFormDataPart("otp", otp)
                .build();
        callRetrofit(ApiClient.getApiInterface(mActivity).verifyOtpClient(body), true, new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse res = response.body();
                if (res != null) {
                    // The server's message shows for both outcomes. Only a success starts the
                    // delayed return.
                    CommonUtils.showSnackBar(mActivity, res.getMessage());
                    if (Constants.CODE_SUCCESS.equals(res.getSuccess())) {
                        // The task is scheduled once, 1000 ms after the success message appears.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Cancelling after the single run lets the Timer's own thread end.
                                timer.cancel();
                                // run() executes on the Timer thread. setResult and finish are
                                // posted to the UI thread.
                                runOnUiThread(() -> {
                                    setResult(RESULT_OK);
                                    finish();
                                });
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

            }
        });
    }
}
