/*
 * Shows the stored user's profile and lets them edit it, verify the account and open password
 * change. onCreate reads the user from the "user_info" preference, wires the buttons and spinner,
 * then requests the city list; the fields are first filled in getAllCities, after that list
 * arrives. The Update button's text works as the mode flag: "Edit" means locked, any other label
 * means the next tap submits. A successful update writes the changed user back to "user_info", and
 * Cancel and the OTP result later refill the fields from userInfo.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.adapter.CityAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.CommonResponse;
import com.brisalin.client.model.Login;
import com.brisalin.client.model.Profile;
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

/**
 * The city list, selectedCityPosition and userInfo are shared by the callbacks, and each request
 * callback changes views directly on this activity.
 */
public class ProfileActivity extends BaseActivity {

    private static final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Request code passed with the VerifyOtp screen so onActivityResult can tell its result apart.
     */
    private final static int CODE_OTP = 1;

    private Activity mActivity;
    private Login userInfo;

    private Toolbar mTopToolbar;
    private EditText edtFullName, edtEmail, edtCCode, edtMobile;
    private Spinner spnArea;
    private Button btnVerified, btnNotVerified, btnUpdate, btnCancel;
    private CityAdapter mAdapter;
    private TextInputLayout tilFullName, tilEmail, tilMobile;

    /**
     * Backs the spinner adapter by reference, so getAllCities refills this same list and then
     * notifies the adapter. After a non-null reply, index 0 is always the "Select City" entry.
     */
    private List<City> mCities = new ArrayList<>();
    /**
     * Spinner position, not a city id; 0 is the "Select City" entry, which callUpdate rejects.
     */
    private Integer selectedCityPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // ============================================================================================

        mActivity = this;

        // ============================================================================================

        initView();

        // ============================================================================================

        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info"))) {
            // The stored value is the Login object as Gson JSON, the same form callUpdate writes
            // back.
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        }

        // Without a stored user the screen cannot work, because every request needs
        // userInfo.getId(), so it logs out and sets up nothing more.
        if (userInfo == null) {
            CommonUtils.logout(mActivity);
            return;
        }

        // ============================================================================================

        btnUpdate.setOnClickListener(v -> {
            // setFieldsEnabled sets this label, so the text decides whether a tap unlocks the
            // fields or sends the update.
            if (btnUpdate.getText().toString().equals("Edit")) {
                setFieldsEnabled(true);
            } else {
                callUpdate();
            }
        });

        // Cancel locks the fields again and puts the stored values back in them.
        btnCancel.setOnClickListener(v -> {
            setFieldsEnabled(false);
            setAllData();
        });

        btnNotVerified.setOnClickListener(v ->
                CommonUtils.showDialog(mActivity,
                        "Verify Account",
                        "The verification email will be sent to your registered email address",
                        "Ok", "Cancel", (dialog, which) -> {
                            // Only the positive button sends the verification request; Cancel only
                            // closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                callVerifyOtp();
                            }
                        }));

        // ============================================================================================

        mAdapter = new CityAdapter(mActivity, mCities);
        // The adapter is attached while mCities is still empty; it shows the cities only once
        // getAllCities fills the list and calls notifyDataSetChanged.
        spnArea.setAdapter(mAdapter);


        spnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tracks the chosen index so callUpdate can map it back to a City in mCities.
                selectedCityPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // ============================================================================================

        getAllCities();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from VerifyOtp re-reads "user_info" from preferences instead of
        // using the in-memory copy, then redraws the fields.
        if (requestCode == CODE_OTP && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info"))) {
                userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
            }
            setAllData();
        }
    }

    /**
     * Sends only the user id. On a success code it opens VerifyOtp with from="profile" and waits
     * for its result under CODE_OTP.
     */
    private void callVerifyOtp() {
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", userInfo.getId())
                .build();

        callRetrofit(ApiClient.getApiInterface(mActivity).verifyClient(formBody),
                true, new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        CommonResponse commonResponse = response.body();

                        if (commonResponse != null) {

                            if (Constants.CODE_SUCCESS.equals(commonResponse.getSuccess())) {
                                startActivityForResult(new Intent(mActivity, VerifyOtp.class).putExtra("from", "profile"), CODE_OTP);
                            } else if (Constants.CODE_FAIL.equals(commonResponse.getSuccess())) {

                            }

                            // The server message is shown for every non-null body, success or not;
                            // a failed call or empty body shows nothing.
                            CommonUtils.showSnackBar(mActivity, commonResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {

                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_profile, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Checks the fields in order (full name, email, mobile, city) and stops at the first failure,
     * showing its error and focusing it. Each field that passes has its error cleared, so stale
     * messages vanish on the next try.
     */
    private void callUpdate() {
        final String finalFullName = edtFullName.getText().toString();
        if (TextUtils.isEmpty(finalFullName)) {
            tilFullName.setErrorEnabled(true);
            tilFullName.setError(getString(R.string.err_empty_fullname));
            edtFullName.requestFocus();
            return;
        } else {
            tilFullName.setErrorEnabled(false);
        }

        final String finalEmail = edtEmail.getText().toString();
        if (TextUtils.isEmpty(finalEmail)) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.err_empty_email));
            edtEmail.requestFocus();
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(finalEmail).matches()) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.err_invalid_email));
            edtEmail.requestFocus();
            return;
        } else {
            tilEmail.setErrorEnabled(false);
        }

        final String finalMobileNo = edtMobile.getText().toString();
        if (TextUtils.isEmpty(finalMobileNo)) {
            tilMobile.setErrorEnabled(true);
            tilMobile.setError(getString(R.string.err_empty_phone_no));
            edtMobile.requestFocus();
            return;
        } else {
            tilMobile.setErrorEnabled(false);
        }

        // Index 0 is the placeholder, so no real city is chosen. With [Select City, A, B], picking
        // B gives 2 and sends B's id.
        if (selectedCityPosition == 0) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_city));
            return;
        }

        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", userInfo.getId())
                .addFormDataPart("full_name", finalFullName)
                .addFormDataPart("email", finalEmail)
                .addFormDataPart("cell_number", finalMobileNo)
                .addFormDataPart("city_id", mCities.get(selectedCityPosition).getId())
                .build();

        callRetrofit(ApiClient.getApiInterface(mActivity).updateProfileClient(formBody),
                true, new Callback<Profile>() {
                    @Override
                    public void onResponse(Call<Profile> call, Response<Profile> response) {
                        Profile profile = response.body();

                        if (profile != null) {

                            // The stored user is updated only on a success code, so Cancel and
                            // later screens see the new values; other outcomes only show the
                            // message and leave the fields editable.
                            if (Constants.CODE_SUCCESS.equals(profile.getSuccess())) {

                                userInfo.setFullName(finalFullName);
                                userInfo.setCellNumber(finalMobileNo);
                                userInfo.setEmail(finalEmail);
                                // Uses the selectedCityPosition value at the moment the reply
                                // arrives.
                                userInfo.setCityId(mCities.get(selectedCityPosition).getId());
                                userInfo.setCityName(mCities.get(selectedCityPosition).getCityName());
                                // Saving the whole object keeps the id and other fields the form
                                // does not edit.
                                PreferenceUtil.saveData(mActivity, "user_info", new Gson().toJson(userInfo));

                                setFieldsEnabled(false);
                            } else if (Constants.CODE_FAIL.equals(profile.getSuccess())) {

                            }

                            CommonUtils.showSnackBar(mActivity, profile.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(Call<Profile> call, Throwable t) {

                    }
                });
    }

    /**
     * Switches between view and edit mode together: enables or locks the inputs and spinner, sets
     * the label that the Update listener tests, and shows Cancel only while editing.
     */
    private void setFieldsEnabled(boolean enabled) {
        edtFullName.setEnabled(enabled);
        edtMobile.setEnabled(enabled);
        edtEmail.setEnabled(enabled);
        spnArea.setEnabled(enabled);

        if (enabled) {
            btnUpdate.setText("Update");
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnUpdate.setText("Edit");
            btnCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Copies userInfo into the fields and always leaves them locked, but it does not change the
     * button label or Cancel's visibility.
     */
    private void setAllData() {
        edtFullName.setText(userInfo.getFullName());
        edtEmail.setText(userInfo.getEmail());
        edtMobile.setText(userInfo.getCellNumber());
        spnArea.setEnabled(false);

        String cityId = userInfo.getCityId();
        // The city is matched by id, not by name. If no entry matches, for example the stored id
        // is missing from the list, the spinner keeps its current selection.
        for (City city : mCities) {
            if (city.getId().equals(cityId)) {
                // Setting the selection fires onItemSelected, which updates selectedCityPosition.
                spnArea.setSelection(mCities.indexOf(city));
                break;
            }
        }

        edtFullName.setEnabled(false);
        edtMobile.setEnabled(false);
        edtEmail.setEnabled(false);
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtFullName = findViewById(R.id.edtFullName);
        edtEmail = findViewById(R.id.edtEmail);
        edtMobile = findViewById(R.id.edtMobile);
        edtCCode = findViewById(R.id.edtCCode);
        tilFullName = findViewById(R.id.tilFullName);
        tilEmail = findViewById(R.id.tilEmail);
        tilMobile = findViewById(R.id.tilMobile);
        spnArea = findViewById(R.id.spnArea);
        btnVerified = findViewById(R.id.btnVerified);
        btnNotVerified = findViewById(R.id.btnNotVerified);
        btnUpdate = findViewById(R.id.btnUpdate);
        btnCancel = findViewById(R.id.btnCancel);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for the two items handled here and hands any other item to the superclass.
        switch (item.getItemId()) {
            case R.id.action_change_password:
                startActivity(new Intent(mActivity, ChangePassword.class));
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The fields are filled only from here, after the cities load, because setAllData needs the
     * list to find the user's city. If the call fails or returns no body, setAllData is not called
     * here.
     */
    private void getAllCities() {

        callRetrofit(ApiClient.getApiInterface(mActivity).getCities(), true, new Callback<Cities>() {
            @Override
            public void onResponse(Call<Cities> call, Response<Cities> response) {
                Cities cities = response.body();

                if (cities != null) {

                    mCities.clear();
                    // The placeholder is added even when the server reports failure, so index 0 is
                    // always non-city.
                    mCities.add(new City("-1", "Select City"));

                    if (Constants.CODE_SUCCESS.equals(cities.getSuccess())) {
                        mCities.addAll(cities.getCities().getmCities());
                    } else
                        CommonUtils.showSnackBar(mActivity, cities.getMessage());

                    mAdapter.notifyDataSetChanged();
                    // Runs after notifyDataSetChanged so the spinner already holds the entries
                    // that setSelection indexes.
                    setAllData();
                }

            }

            @Override
            public void onFailure(Call<Cities> call, Throwable t) {

            }
        });
    }
}
