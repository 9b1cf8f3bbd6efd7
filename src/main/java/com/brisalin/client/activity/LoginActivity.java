/*
 * Signs a client in, either with a mobile number and password or through Facebook, and stores the
 * server's Login response as JSON under the preference key user_info. The Facebook path has
 * several steps: the button starts LoginManager, and its result comes back through
 * onActivityResult into callbackManager and fbLoginCallback. A Graph "me" request then fetches id,
 * name and email, and performFBLogin sends the id to the server. If the server answers with the
 * fail code, SignUpActivity opens prefilled with the Facebook details. When the activity was
 * started with a "from" extra, success is reported to the caller as RESULT_OK rather than opening
 * Dashboard.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.Login;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.brisalin.client.util.PreferenceUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = LoginActivity.class.getSimpleName();
    private Button btnFBLogin, btnLogin, btnSignUp;
    private EditText edtPassword, edtPhone;
    private CallbackManager callbackManager;
    private Activity mActivity;
    /**
     * Set in onCreate when the launching intent carries any "from" extra (its value is ignored);
     * it decides whether success returns a result or opens Dashboard.
     */
    private boolean isFromSet = false;
    /**
     * Request code for SignUpActivity, used only when isFromSet is true, so that a finished
     * registration can close this screen as well.
     */
    private final int REQUEST_REGISTER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;
        // The callback must be registered with this manager, because onActivityResult hands
        // Facebook's result to callbackManager, which then calls fbLoginCallback.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, fbLoginCallback);
        initView();
        findViewById(R.id.txtForgotPassword).setOnClickListener(view -> {
            startActivity(new Intent(mActivity, ForgotPassword.class));
        });
        if (getIntent().hasExtra("from"))
            isFromSet = true;
    }

    /**
     * Only the Facebook id goes to the server; name and email are used only to prefill sign-up
     * when the server does not know the id.
     */
    private void performFBLogin(final String name, final String email, final String id) {
        callRetrofit(ApiClient.getApiInterface(mActivity).getFBLogin(id), true, new retrofit2.Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                Login res = response.body();
                if (res != null) {
                    // The success code logs in, and the fail code is treated as an unregistered
                    // Facebook user; any other code, or a null body, does nothing.
                    if (res.getSuccess().equals(Constants.CODE_SUCCESS)) {
                        PreferenceUtil.saveData(mActivity, "user_info", new Gson().toJson(response.body()));
                        gotoNextActivity(res);
                    } else if (res.getSuccess().equals(Constants.CODE_FAIL)) {
                        Intent intent = new Intent(mActivity, SignUpActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("email", email);
                        intent.putExtra("id", id);
                        // With isFromSet, sign-up is started for a result and is told it came from
                        // login, so onActivityResult can pass RESULT_OK back through this
                        // activity.
                        if (isFromSet) {
                            intent.putExtra("from", "login");
                            startActivityForResult(intent, REQUEST_REGISTER);
                        } else
                            startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {

            }
        });
    }

    /**
     * The Login argument is not read; only isFromSet chooses between returning RESULT_OK to the
     * caller and opening Dashboard with FLAG_ACTIVITY_CLEAR_TOP, and both branches finish this
     * activity.
     */
    private void gotoNextActivity(Login login) {
        if (isFromSet)
            setResult(RESULT_OK);
        else
            startActivity(new Intent(mActivity, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * The number is trimmed but the password is not; the number is checked first, so an empty
     * number is reported even if the password is empty too.
     */
    private void performLogin() {
        String mobileNo = edtPhone.getText().toString().trim();
        String password = edtPassword.getText().toString();
        if (TextUtils.isEmpty(mobileNo)) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_phone_no));
            edtPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_password));
            edtPassword.requestFocus();
            return;
        }
        callRetrofit(ApiClient.getApiInterface(mActivity).getClientLogin(mobileNo, password), true, new retrofit2.Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                Login res = response.body();
                if (res != null) {
                    if (Constants.CODE_SUCCESS.equals(res.getSuccess())) {
                        // The whole response body is stored as JSON under user_info;
                        // NotificationsActivity reads this key back into a Login and logs out if
                        // it is missing.
                        PreferenceUtil.saveData(mActivity, "user_info", new Gson().toJson(response.body()));
                        gotoNextActivity(res);
                    } else if (Constants.CODE_FAIL.equals(res.getSuccess())) {
                        CommonUtils.showSnackBar(mActivity, res.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {

            }
        });
    }

    private FacebookCallback<LoginResult> fbLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            String accessToken = loginResult.getAccessToken().getToken();
            CommonUtils.log(TAG, "AccessToken received");
            if (TextUtils.isEmpty(accessToken))
                CommonUtils.showDialog(mActivity, "Login unsuccessful", "Something went wrong, please try again.", "Ok", null);
            // The Graph request runs asynchronously, so performFBLogin is called later from
            // onCompleted, not from within onSuccess.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    CommonUtils.log(TAG, "GraphResponse:" + response.toString());
                    // A failed request gives no object.
                    if (object == null) return;
                    try {
                        // getString throws JSONException when a field is absent, for example
                        // email, and the catch then skips performFBLogin, so no server login
                        // happens.
                        String name = object.getString("name");
                        String email = object.getString("email");
                        String id = object.getString("id");
                        performFBLogin(name, email, id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            Bundle parameters = new Bundle();
            // Limits the "me" response to the three fields read in onCompleted.
            parameters.putString("fields", "id, name, email");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    };

    private void initView() {
        btnFBLogin = findViewById(R.id.btnFBLogin);
        btnLogin = findViewById(R.id.btnLogin);
        edtPassword = findViewById(R.id.edtPassword);
        edtPhone = findViewById(R.id.edtMobile);
        btnSignUp = findViewById(R.id.btn_signup);
        btnFBLogin.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFBLogin:
                // Requests the email and public_profile permissions; the outcome reaches
                // fbLoginCallback only through the forwarding in onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("email", "public_profile"));
                break;
            case R.id.btnLogin:
                performLogin();
                break;
            case R.id.btn_signup:
                startActivity(new Intent(mActivity, SignUpActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook SDK first, whatever the request code, so its
        // callback fires even when the REQUEST_REGISTER check below does not match.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // A successful registration launched from the fail branch of performFBLogin counts as a
        // login, and this screen passes RESULT_OK on to its own caller.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
