/*
 * Lets the signed-in user change their password. It reads the stored user record, validates the
 * three fields in order and posts a multipart form through the inherited callRetrofit. If no user
 * record is stored, the user is logged out at creation. On a success code the screen closes itself
 * a second later, so the snackbar message stays visible.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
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

public class ChangePassword extends BaseActivity {
    private static final String TAG = ChangePassword.class.getSimpleName();
    private EditText edtOld, edtNew, edtConfirm;
    private TextInputLayout tilOld, tilNew, tilConfirm;
    private Toolbar mTopToolbar;
    private Login userInfo;
    private Activity mActivity;

    @Override
    protected void onCreate(final Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_change_password);
        mActivity = this;
        initView();
        findViewById(R.id.btnChange).setOnClickListener(view -> changePassword());
        // The user record is kept as JSON under "user_info". An empty value leaves userInfo null,
        // which triggers the logout below.
        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info")))
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        if (userInfo == null) CommonUtils.logout(mActivity);
    }

    /**
     * Checks run old, new, confirm, then match. The first failing field gets its error and focus
     * and the method returns, so one tap shows only one error. Example: old "a", new "b", confirm
     * "c" passes the empty checks but fails the match, so only the confirm field is marked.
     */
    private void changePassword() {
        String old = edtOld.getText().toString();
        if (TextUtils.isEmpty(old)) {
            tilOld.setErrorEnabled(true);
            tilOld.setError(getString(R.string.err_empty_old_password));
            edtOld.requestFocus();
            return;
        } else tilOld.setErrorEnabled(false);

        String _new = edtNew.getText().toString();
        if (TextUtils.isEmpty(_new)) {
            tilNew.setErrorEnabled(true);
            tilNew.setError(getString(R.string.err_empty_new_password));
            edtNew.requestFocus();
            return;
        } else tilNew.setErrorEnabled(false);

        String confirm = edtConfirm.getText().toString();
        if (TextUtils.isEmpty(confirm)) {
            tilConfirm.setErrorEnabled(true);
            tilConfirm.setError(getString(R.string.err_empty_c_password));
            edtConfirm.requestFocus();
            return;
        }
        // The comparison is exact and case-sensitive, so "Pass" and "pass" do not match.
        if (!_new.equals(confirm)) {
            tilConfirm.setErrorEnabled(true);
            tilConfirm.setError(getString(R.string.err_password_not_match));
            edtConfirm.requestFocus();
            return;
        } else tilConfirm.setErrorEnabled(false);

        // The form sends the stored user id with the old and new passwords; the confirm value is
        // only checked locally.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", userInfo.getId())
                .addFormDataPart("old_password", old)
                .addFormDataPart("new_password", _new);

        callRetrofit(ApiClient.getApiInterface(mActivity).changePasswordClient(builder.build()), true, new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse resp = response.body();
                // The server message is shown whether or not the change worked; only a success
                // code equal to Constants.CODE_SUCCESS closes the screen.
                if (resp != null) {
                    CommonUtils.showSnackBar(mActivity, resp.getMessage());
                    if (Constants.CODE_SUCCESS.equals(resp.getSuccess())) {
                        // Timer runs its task on a background thread, so closing goes through
                        // runOnUiThread; the 1000 ms delay lets the snackbar show first.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(ChangePassword.this::onBackPressed);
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

    /**
     * Setting the toolbar as the action bar with the up arrow enabled lets BaseActivity's home
     * handling act as back.
     */
    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        edtOld = findViewById(R.id.edtOld);
        edtNew = findViewById(R.id.edtNew);
        edtConfirm = findViewById(R.id.edtConfirm);
        tilOld = findViewById(R.id.tilOld);
        tilNew = findViewById(R.id.tilNew);
        tilConfirm = findViewById(R.id.tilConfirm);
    }
}
