/*
 * Registers a new account. The form can be prefilled from intent extras, and the user picks a city
 * from a spinner that getAllCities fills from the server. performSignup then checks each field in
 * turn and, if all pass, posts a multipart form. mCities is shared by the spinner adapter and the
 * request builder, and selectedCityPosition indexes into it. On a success code the response is
 * saved to preferences as JSON, and the screen either hands RESULT_OK back to its caller or opens
 * Dashboard; leaving by back or the toolbar home button also calls CommonUtils.logoutFB.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.adapter.CityAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.Register;
import com.brisalin.client.model.city.Cities;
import com.brisalin.client.model.city.City;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.brisalin.client.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = SignUpActivity.class.getSimpleName();

    //widgets
    private EditText edtFullName, edtEmail, edtMobile, edtPassword, edtConfirmPassword, edtCCode;
    private TextInputLayout tilFullName, tilEmail, tilMobile, tilPassword, tilConfirmPassword;
    private Activity mActivity;
    private Toolbar mTopToolbar;
    private Button btnSubmit;
    private Spinner spnArea;
    private CheckBox chbTerms;
    private TextView txtTerms;


    //variables
    private List<City> mCities = new ArrayList<>();
    /**
     * Wraps mCities directly, so refilling that list and calling notifyDataSetChanged is how new
     * cities reach the spinner.
     */
    private CityAdapter mAdapter;

    /**
     * Index into mCities of the spinner's current choice. It stays 0, the placeholder, until the
     * user picks another row, and performSignup rejects 0.
     */
    private Integer selectedCityPosition = 0;

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_OTP = 1;
    /**
     * Set when the launching intent carries a "from" extra. A successful registration then
     * returns RESULT_OK to the caller instead of starting Dashboard.
     */
    private boolean isFromSet = false;
    /**
     * Holds the id extra when name, email and id are all supplied; stays empty otherwise.
     */
    private String fbId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mActivity = this;
        initView();
        // Prefilling needs all three extras; if any one is missing the form starts blank and fbId
        // stays empty.
        if (getIntent().hasExtra("name") && getIntent().hasExtra("email") && getIntent().hasExtra("id")) {
            fbId = getIntent().getStringExtra("id");
            edtFullName.setText(getIntent().getStringExtra("name"));
            edtEmail.setText(getIntent().getStringExtra("email"));
        }
        // The adapter is attached before getAllCities runs, so the response callback has an
        // adapter to notify.
        mAdapter = new CityAdapter(mActivity, mCities);
        spnArea.setAdapter(mAdapter);
        spnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder row added in getAllCities, so a real city is at
                // position 1 or higher.
                selectedCityPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getAllCities();

        // Read only in the registration success callback, so setting it after the city request
        // starts is enough.
        if (getIntent().hasExtra("from")) {
            isFromSet = true;
        }
    }

    /**
     * Rebuilds mCities on each non-null response. For example, a success body with three cities
     * yields four rows: the placeholder at 0 and the cities at 1 to 3. A non-success body yields
     * only the placeholder, so no city can be chosen and sign up stops at the city check.
     */
    private void getAllCities() {
        Call<Cities> mCall = ApiClient.getApiInterface(mActivity).getCities();
        callRetrofit(mCall, true, new Callback<Cities>() {
            @Override
            public void onResponse(@NonNull Call<Cities> call, @NonNull Response<Cities> response) {
                Cities resCities = response.body();
                if (resCities != null) {
                    mCities.clear();
                    // placeholder at position 0, rejected on sign up
                    mCities.add(new City("-1", "Select City"));
                    if (Constants.CODE_SUCCESS.equals(resCities.getSuccess())) {
                        mCities.addAll(resCities.getCities().getmCities());
                    } else {
                        CommonUtils.showSnackBar(mActivity, resCities.getMessage());
                    }
                    // Runs on both branches so the spinner shows the rebuilt list.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Cities> call, @NonNull Throwable t) {

            }
        });
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        edtFullName = findViewById(R.id.edtFullName);
        edtEmail = findViewById(R.id.edtEmail);
        edtMobile = findViewById(R.id.edtMobile);
        edtPassword = findViewById(R.id.edtPassword);
        edtConfirmPassword = findViewById(R.id.edtConfirmPassword);

        tilFullName = findViewById(R.id.tilFullName);
        tilEmail = findViewById(R.id.tilEmail);
        tilMobile = findViewById(R.id.tilMobile);
        tilPassword = findViewById(R.id.tilPassword);
        tilConfirmPassword = findViewById(R.id.tilConfirmPassword);
        btnSubmit = findViewById(R.id.btnSignup);
        spnArea = findViewById(R.id.spnArea);
        chbTerms = findViewById(R.id.chbTerms);
        txtTerms = findViewById(R.id.txtTerms);
        edtCCode = findViewById(R.id.edtCCode);

        // Lets links inside the terms text respond to taps.
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so any Facebook session is logged out whenever the user backs out of
        // sign up, including through the toolbar home button.
        CommonUtils.logoutFB();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignup:
                performSignup();
                break;
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure, marking that field and
     * focusing it; fields that passed have their error cleared. The request is built and sent only
     * after name, email, mobile, password, confirmation, city and terms all pass.
     */
    private void performSignup() {
        String fullName = edtFullName.getText().toString();
        if (TextUtils.isEmpty(fullName)) {
            tilFullName.setErrorEnabled(true);
            tilFullName.setError(getString(R.string.err_empty_fullname));
            edtFullName.requestFocus();
            return;
        } else {
            tilFullName.setErrorEnabled(false);
        }

        String email = edtEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.err_empty_email));
            edtEmail.requestFocus();
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.err_invalid_email));
            edtEmail.requestFocus();
            return;
        } else {
            tilEmail.setErrorEnabled(false);
        }

        String mobile = edtMobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            tilMobile.setErrorEnabled(true);
            tilMobile.setError(getString(R.string.err_empty_phone_no));
            edtMobile.requestFocus();
            return;
        } else {
            tilMobile.setErrorEnabled(false);
        }

        final String password = edtPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            tilPassword.setErrorEnabled(true);
            tilPassword.setError(getString(R.string.err_empty_password));
            edtPassword.requestFocus();
            return;
        } else {
            tilPassword.setErrorEnabled(false);
        }

        String confirmPassword = edtConfirmPassword.getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            tilConfirmPassword.setErrorEnabled(true);
            tilConfirmPassword.setError(getString(R.string.err_empty_c_password));
            edtConfirmPassword.requestFocus();
            return;
        } else if (!password.equals(confirmPassword)) {
            tilConfirmPassword.setErrorEnabled(true);
            tilConfirmPassword.setError(getString(R.string.err_password_not_match));
            edtConfirmPassword.requestFocus();
            return;
        } else {
            tilConfirmPassword.setErrorEnabled(false);
        }


        // Blocks the placeholder row, which is also the only row when the city list did not load
        // successfully.
        if (selectedCityPosition == 0) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_city));
            return;
        }

        if (!chbTerms.isChecked()) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_terms));
            return;
        }

        // Sends the id of the chosen City, not its position, along with the stored FCM token and
        // the device id.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("full_name", fullName)
                .addFormDataPart("email", email)
                .addFormDataPart("cell_number", mobile)
                .addFormDataPart("password", password)
                .addFormDataPart("city_id", mCities.get(selectedCityPosition).getId())
                .addFormDataPart("token_firebase", PreferenceUtil.getSecuredData(mActivity, "fcm_token"))
                .addFormDataPart("google_device_id", CommonUtils.getDeviceId(mActivity));

        Call<Register> mCall = ApiClient.getApiInterface(mActivity).postRegister(builder.build());
        callRetrofit(mCall, true, new Callback<Register>() {
            @Override
            public void onResponse(@NonNull Call<Register> call, @NonNull Response<Register> response) {
                Register resRegister = response.body();
                if (resRegister != null) {
                    if (Constants.CODE_SUCCESS.equals(resRegister.getSuccess())) {
                        // The whole response object is stored as JSON under user_info.
                        String strJson = new Gson().toJson(resRegister);
                        PreferenceUtil.saveData(mActivity, "user_info", strJson);
                        // A caller that asked gets the result; otherwise Dashboard starts in a
                        // cleared task, so back from Dashboard does not return to sign up.
                        if (isFromSet) {
                            setResult(RESULT_OK);
                        } else {
                            startActivity(new Intent(mActivity, Dashboard.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }
                        // Closes this screen in both branches.
                        finish();
                    } else if (Constants.CODE_FAIL.equals(resRegister.getSuccess())) {
                        CommonUtils.showSnackBar(mActivity, resRegister.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Register> call, @NonNull Throwable t) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for REQUEST_OTP is passed straight up to this screen's own caller before
        // closing.
        if (requestCode == REQUEST_OTP && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Returns an empty string when no Facebook access token is current, otherwise the token text.
     */
    private String getFBToken() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return "";
        }
        return AccessToken.getCurrentAccessToken().getToken();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back, so it also triggers the Facebook logout in
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
