/*
 * Runs a two-step password reset for a client identified by a mobile number. First, Send or Resend
 * asks for confirmation and then posts the number to forgotClient. On success, that call hides the
 * first pane (scroll1) and shows the second (scroll2). Verify then checks the OTP and the new
 * password fields, and posts the number, OTP and password to verifyForgotClient. On success it
 * returns RESULT_OK to the caller after a one-second delay. Both steps read the number from the
 * same edtMobile field, so the value entered in step one must still be there when Verify is
 * pressed.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brisalin.client.R;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.CommonResponse;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPassword extends BaseActivity implements View.OnClickListener {
    private final String TAG = ForgotPassword.class.getSimpleName();
    private Toolbar mTopToolbar;
    private EditText edtMobile, edtPassword, edtConfirmPassword, edtOtp;
    private Activity mActivity;
    /**
     * scroll1 is the number-entry pane and scroll2 the OTP and new-password pane; forgotClient
     * only ever switches from the first to the second, and nothing here switches back.
     */
    private ScrollView scroll1, scroll2;
    private TextInputLayout tilMobile, tilPassword, tilConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mActivity = this;
        initView();
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edtPassword = findViewById(R.id.edtPassword);
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword);
        tilPassword = findViewById(R.id.tilPassword);
        tilConfirmPassword = findViewById(R.id.tilConfirmPassword);

        edtOtp = findViewById(R.id.edtOtp);

        scroll2 = findViewById(R.id.scroll2);
        scroll1 = findViewById(R.id.scroll1);
        edtMobile = findViewById(R.id.edtMobile);

        // All three buttons share this activity as their listener, and onClick dispatches on the
        // view id.
        findViewById(R.id.btnVerify).setOnClickListener(this);
        findViewById(R.id.btnResend).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Verify goes straight to forgotClientOtp, which does its own validation and does not
            // call isValid.
            case R.id.btnVerify:
                forgotClientOtp();
                break;
            // Resend and Send take the same path (number check, confirmation dialog, then
            // forgotClient) and differ only in the dialog text; dismissing the dialog or choosing
            // the negative button sends nothing.
            case R.id.btnResend:
                if (isValid()) {
                    CommonUtils.showDialog(mActivity, "Resend OTP", "Want to send email again?", "Yes", "No", (dialog, id) -> {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            forgotClient();
                        }
                    });
                }
                break;
            case R.id.btnSend:
                if (isValid()) {
                    CommonUtils.showDialog(mActivity, "Send", "The verification email will be sent to your registered email address", "Ok", "Cancel", (dialog, id) -> {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            forgotClient();
                        }
                    });
                }

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The up arrow enabled in initView arrives here as android.R.id.home and is treated like
        // Back; the superclass handler still runs afterwards.
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only requires a mobile number that is non-empty after trimming, so a value of spaces alone
     * fails; the format is not checked here.
     */
    private boolean isValid() {
        String mobileNo = edtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobileNo)) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_phone_no));
            return false;
        }
        return true;
    }

    private void forgotClient() {
        String mobileNo = edtMobile.getText().toString().trim();
        // The request is a multipart form with the single field cell_number.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("cell_number", mobileNo)
                .build();
        callRetrofit(ApiClient.getApiInterface(mActivity).forgotClient(body), true, new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // Retrofit gives a null body for a non-2xx response, and in that case nothing is
                // shown and the pane stays as it is.
                CommonResponse res = response.body();
                if (res != null) {
                    // Only the success code advances to the OTP pane, but the server's message is
                    // shown in both cases.
                    if (Constants.CODE_SUCCESS.equals(res.getSuccess())) {
                        scroll1.setVisibility(View.GONE);
                        scroll2.setVisibility(View.VISIBLE);
                    }
                    CommonUtils.showSnackBar(mActivity, res.getMessage());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

            }
        });
    }


    /**
     * The checks run in order (OTP, password, confirmation, match) and stop at the first failure,
     * so only one error is shown at a time.
     */
    private void forgotClientOtp() {
        String otp = edtOtp.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_otp));
            return;
        }
        // The password is not trimmed, so spaces count as part of it; for example "abc " and "abc"
        // fail the match check.
        String password = edtPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            tilPassword.setErrorEnabled(true);
            tilPassword.setError(getString(R.string.err_empty_password));
            edtPassword.requestFocus();
            return;
        } else
            tilPassword.setErrorEnabled(false);
        String cPassword = edtConfirmPassword.getText().toString();
        if (TextUtils.isEmpty(cPassword)) {
            tilConfirmPassword.setErrorEnabled(true);
            tilConfirmPassword.setError(getString(R.string.err_empty_c_password));
            edtConfirmPassword.requestFocus();
            return;
        }
        // This check runs only after both fields are non-empty; the confirm-field error is cleared
        // only once the two values match.
        if (!password.equals(cPassword)) {
            tilConfirmPassword.setErrorEnabled(true);
            tilConfirmPassword.setError(getString(R.string.err_password_not_match));
            edtConfirmPassword.requestFocus();
            return;
        } else
            tilConfirmPassword.setErrorEnabled(false);

        // The number is read again at submit time, so editing the field between the two steps
        // sends the new value alongside the OTP.
        String mobileNo = edtMobile.getText().toString().trim();

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("cell_number", mobileNo)
                .addFormDataPart("otp", otp)
                .addFormDataPart("newpassword", password)
                .build();
        callRetrofit(ApiClient.getApiInterface(mActivity).verifyForgotClient(body), true, new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse res = response.body();
                if (res != null) {
                    CommonUtils.showSnackBar(mActivity, res.getMessage());
                    if (Constants.CODE_SUCCESS.equals(res.getSuccess())) {
                        // On success, the message is shown first and the screen closes about 1000
                        // ms later with RESULT_OK; cancelling the timer inside its single task
                        // stops the Timer's thread after that one run.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                timer.cancel();
                                setResult(RESULT_OK);
                                finish();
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
