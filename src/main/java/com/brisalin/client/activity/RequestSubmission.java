/*
 * Lets a signed-in user submit a service request for a category passed in the launching intent,
 * with a description, a call-me flag, chosen cities and up to six photos. onCreate loads the
 * stored user and category, then fetches cities into mCities, whose per-City checked flag is the
 * selection read by both the city dialog and the form. Photos from the camera or gallery arrive in
 * onActivityResult and go into mList, the same list the photo strip shows. On submit,
 * createRequest puts the text fields and checked cities into a multipart builder, and
 * CreateRequestAsync writes each photo to a JPEG cache file off the main thread, adds it, and
 * posts the form. Request codes 1, 5, 6 and 7 tie login, gallery, camera and permission results
 * back to this activity.
 */
package com.brisalin.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.adapter.CityListAdapter;
import com.brisalin.client.adapter.ImageAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.CreateRequest;
import com.brisalin.client.model.Login;
import com.brisalin.client.model.category.Category;
import com.brisalin.client.model.city.Cities;
import com.brisalin.client.model.city.City;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.brisalin.client.util.PermissionUtils;
import com.brisalin.client.util.PreferenceUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestSubmission extends BaseActivity implements View.OnClickListener {
    private final String TAG = RequestSubmission.class.getSimpleName();
    private Toolbar mTopToolbar;
    private Activity mActivity;
    private EditText edtRequestDes;
    private CheckBox chbCallMe;
    private LinearLayout llAddPhoto;
    private RecyclerView recyclerPhoto;
    /**
     * Photos to upload, in display order; the same list object is shown by mImageAdapter and
     * handed to CreateRequestAsync, so removing an item from the strip also removes it from the
     * upload.
     */
    private List<Bitmap> mList = new ArrayList<>();
    private ImageAdapter mImageAdapter;
    private Category mCategory;
    private ImageView imgCatIcon;
    private TextView txtCatName;
    /**
     * Sent as sub_category_id; it keeps this default unless the intent carries both sub_id and
     * subPos.
     */
    private String subCategoryId = "-1";
    private Integer subPos;
    /**
     * Stays null until stored user_info JSON is found, in onCreate or after the login screen
     * returns OK; submit is blocked while it is null.
     */
    private Login userInfo = null;
    private EditText edtCity;
    /**
     * Cities from the server; the checked flag on each City is the selection, flipped by the
     * dialog's adapter and read by the Done button and by createRequest.
     */
    private List<City> mCities = new ArrayList<>();
    private CityListAdapter mCityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_submission);
        mActivity = this;
        initView();

        // The user is kept as JSON in preferences; when nothing is stored userInfo stays null and
        // pressing submit shows the login dialog.
        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info")))
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);

        if (getIntent().hasExtra("cat")) {
            mCategory = (Category) getIntent().getSerializableExtra("cat");
            txtCatName.setText(mCategory.getCategoryName());
            // Both extras are needed: subPos indexes the category's subcategory list to replace
            // the title with the subcategory name, while sub_id is the value uploaded.
            if (getIntent().hasExtra("sub_id") && getIntent().hasExtra("subPos")) {
                subCategoryId = getIntent().getStringExtra("sub_id");
                subPos = getIntent().getIntExtra("subPos", 0);
                txtCatName.setText(mCategory.getSubCategories().getSubCategory().get(subPos).getSubCategoryName());
            }
            // The icon location joins a fixed base with the category's path and image name.
            Picasso.with(mActivity).load("http://api.service.example/" + mCategory.getCategoryPath() + mCategory.getCategoryImage()).into(imgCatIcon);
        }
        findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            if (userInfo == null) {
                // The positive button is "Login"; request code 1 lets onActivityResult reload the
                // stored user afterwards.
                CommonUtils.showDialog(mActivity, "Login Required", getString(R.string.register_required), "Login", "Cancel", (dialogInterface, i) -> {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.putExtra("from", "request");
                        startActivityForResult(intent, 1);
                    }
                });
            } else if (validated()) {
                createRequest();
            }

        });
        // Built before getAllCities because the city response calls notifyDataSetChanged on it;
        // toggling a row only flips that City's checked flag.
        mCityAdapter = new CityListAdapter(mCities, mActivity, (position, isChecked) -> {
            mCities.get(position).setChecked(isChecked);
        });
        getAllCities();
    }

    private void getAllCities() {
        Call<Cities> mCall = ApiClient.getApiInterface(mActivity).getCities();
        callRetrofit(mCall, true, new Callback<Cities>() {
            @Override
            public void onResponse(Call<Cities> call, Response<Cities> response) {
                Cities mResponse = response.body();
                // A null body leaves the list untouched; otherwise the old list is cleared first,
                // so a non-success reply leaves it empty and shows the server message.
                if (mResponse != null) {
                    mCities.clear();
                    if (Constants.CODE_SUCCESS.equals(mResponse.getSuccess())) {
                        mCities.addAll(mResponse.getCities().getmCities());
                    } else
                        CommonUtils.showSnackBar(mActivity, mResponse.getMessage());
                    mCityAdapter.notifyDataSetChanged();
                }
            }

            // Network failures are ignored, leaving mCities as it was, possibly empty.
            @Override
            public void onFailure(Call<Cities> call, Throwable t) {

            }
        });
    }

    private void createRequest() {
        // Text parts only; the same builder is finished later in CreateRequestAsync after the
        // image parts are added.
        MultipartBody.Builder mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("client_id", userInfo.getId())
                .addFormDataPart("category_id", mCategory.getId())
                .addFormDataPart("sub_category_id", subCategoryId)
                .addFormDataPart("description", edtRequestDes.getText().toString().trim())
                .addFormDataPart("call_me", chbCallMe.isChecked() ? "1" : "0");

        // Each checked city adds its own cities[] part, so three checked cities give three parts
        // with that same name.
        for (City mCity : mCities) {
            if (mCity.isChecked()) mBuilder.addFormDataPart("cities[]", mCity.getId());
        }
        // mList is passed as the live list, so the task uploads whatever the strip holds at that
        // moment.
        new CreateRequestAsync(mBuilder, mList).execute();
    }

    /**
     * Checks run in order and stop at the first failure, so only one snackbar shows.
     */
    private boolean validated() {
        String des = edtRequestDes.getText().toString().trim();
        if(userInfo==null) return false;
        if (TextUtils.isEmpty(des)) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_description));
            return false;
        }

        // The description is rejected when CommonUtils.foundNumberIn reports a number in it.
        if (CommonUtils.foundNumberIn(des)) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_invalid_description));
            return false;
        }

        // Cities are judged by the field's text, not by mCities; the dialog's Done button writes
        // the checked names into it.
        if (TextUtils.isEmpty(edtCity.getText().toString())) {
            CommonUtils.showSnackBar(mActivity, getString(R.string.err_empty_cities));
            return false;
        }
        return true;
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtRequestDes = findViewById(R.id.edtRequestDes);
        llAddPhoto = findViewById(R.id.llAddPhoto);
        chbCallMe = findViewById(R.id.chbCallMe);
        imgCatIcon = findViewById(R.id.imgCatIcon);
        txtCatName = findViewById(R.id.txtCatName);
        edtCity = findViewById(R.id.edtCity);
        recyclerPhoto = findViewById(R.id.recyclerPhoto);
        // Photos scroll in one horizontal row.
        recyclerPhoto.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerPhoto.setItemAnimator(new DefaultItemAnimator());
        // The remove callback deletes by position and refreshes the whole strip.
        mImageAdapter = new ImageAdapter(mActivity, mList, (pos, view) -> {
            mList.remove(pos);
            mImageAdapter.notifyDataSetChanged();
        });
        recyclerPhoto.setAdapter(mImageAdapter);

        llAddPhoto.setOnClickListener(this);
        edtCity.setOnClickListener(this);
    }

    /**
     * The dialog reuses mCityAdapter, so checks from an earlier opening still show; closing
     * without Done keeps the checks but leaves the text field as it was.
     */
    private void showCityDialog() {
        CommonUtils.log(TAG, "Test");
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_city_list, null, false);
        RecyclerView mCityList = mView.findViewById(R.id.recyclerCity);
        mCityList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mCityList.setItemAnimator(new DefaultItemAnimator());
        mCityList.setAdapter(mCityAdapter);

        AlertDialog mDialog = new AlertDialog.Builder(mActivity)
                .setTitle("Select Cities")
                .setView(mView)
                .setPositiveButton("Done", (dialogInterface, i) -> {
                    // Joins checked names with commas and no spaces, for example two checked
                    // cities A and B give A,B; none checked gives an empty field, which validated
                    // then rejects.
                    StringBuilder sb = new StringBuilder();
                    for (City mCity : mCities) {
                        if (mCity.isChecked()) {
                            if (!sb.toString().isEmpty())
                                sb.append(",");
                            sb.append(mCity.getCityName());
                        }
                    }
                    edtCity.setText(sb.toString());
                }).create();
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edtCity:
                showCityDialog();
                break;
            case R.id.llAddPhoto:
                // The limit of six is checked before permissions, and each click adds at most one
                // photo, so the strip stops at six.
                if (mList.size() == 6) {
                    CommonUtils.showSnackBar(mActivity, getResources().getString(R.string.msg_max_image));
                    return;
                }
                // When permissions are missing this returns false, and the chooser opens later
                // from onRequestPermissionsResult only if all are granted.
                if (hasAllPermission()) {
                    openDialog();
                }
                break;
            default:
                break;
        }
    }

    private void openDialog() {
        // Item indexes matter: 0 starts the camera with request code 6, 1 the gallery with code 5,
        // and Cancel only closes the list.
        final CharSequence[] items = {"Take Photo", "Choose from Galley", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(items, (dialog, item) -> {

            if (item == 0) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, 6);
            } else if (item == 1) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 5);
            }
        });
        builder.show();
    }

    /**
     * Returns true only when both camera and storage permissions are held.
     */
    private boolean hasAllPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> notGranted = new ArrayList<>();

        for (String aPermission : permissions) {
            if (!PermissionUtils.hasPermission(mActivity, aPermission)) {
                notGranted.add(aPermission);
            }
        }

        if (notGranted.size() == 0)
            return true;

        // While neither permission is marked as asked, only the missing ones are requested with
        // code 7; once onRequestPermissionsResult has marked them, the user is pointed to app
        // settings instead.
        if (!PermissionUtils.hasAskedForPermission(mActivity, Manifest.permission.CAMERA) && !PermissionUtils.hasAskedForPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(mActivity, notGranted.toArray(new String[]{}), 7);
        } else {
            CommonUtils.showDialog(mActivity, "Permission Needed", "Allow permission from app settings", "OK", null, (dialog, which) -> PermissionUtils.goToAppSettings(mActivity));
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7) {
            boolean isAllGranted = true;
            // A single denial makes the whole result false, and an empty result array counts as
            // all granted.
            for (int i = 0; i < grantResults.length; i++) {
                isAllGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED && isAllGranted;
            }
            // On success the photo chooser opens directly, finishing the click that asked for
            // permissions.
            if (isAllGranted) {
                openDialog();
            } else {
                // Once the system stops showing the rationale, remember the permissions as asked so settings are offered next time
                if (!PermissionUtils.shouldShowRational(mActivity, Manifest.permission.CAMERA) && !PermissionUtils.shouldShowRational(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtils.markedPermissionAsAsked(mActivity, Manifest.permission.CAMERA);
                    PermissionUtils.markedPermissionAsAsked(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap mBitmap;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == 6) {
                    Bundle extras = data.getExtras();
                    // With no output location given, the camera returns only a small thumbnail
                    // Bitmap in the data extra.
                    mBitmap = (Bitmap) extras.get("data");
                    if (mBitmap != null) {
                        mList.add(mBitmap);
                    }
                } else if (requestCode == 5) {
                    Uri pickedImage = data.getData();
                    try {
                        // Decodes the full-size picked image; on IOException nothing is added.
                        mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImage);
                        mList.add(mBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Refreshes the strip for any OK result that carries data, including request codes
                // that add nothing.
                mImageAdapter.notifyDataSetChanged();
            }
        }
        // user_info is reread after the login screen returns OK, so the next submit passes the
        // userInfo check without restarting this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info")))
                userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        }
    }


    /**
     * Turns the bitmaps into upload parts away from the main thread, then sends the request from
     * onPostExecute on the main thread.
     */
    private class CreateRequestAsync extends AsyncTask<Void, Void, Void> {
        private ArrayList<MultipartBody.Part> images = new ArrayList<>();
        private MultipartBody.Builder multipart;
        /**
         * Shadows the outer field but holds the same list object.
         */
        private List<Bitmap> mList;
        private List<MultipartBody.Part> cityPart;

        public CreateRequestAsync(MultipartBody.Builder builder, List<Bitmap> mList) {
            multipart = builder;
            this.mList = mList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (Bitmap mBitmap : mList) {
                try {
                    // Files are named by list position, such as temp0 and temp1, in the cache
                    // directory; FileOutputStream truncates any file of that name left from an
                    // earlier submit.
                    File f = new File(mActivity.getCacheDir(), "temp" + mList.indexOf(mBitmap));
                    OutputStream fos = new FileOutputStream(f);
                    // JPEG at quality 75; the file-backed body created next reads the file when
                    // the request is written, so the file has to stay in place until the upload.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);

                    RequestBody requestBody = RequestBody.create(f, MediaType.parse("image/*"));
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("images[]", f.getName(), requestBody);
                    multipart.addPart(filePart);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // build() runs after every image part has been added, so text, city and image parts
            // travel in one body.
            Call<CreateRequest> mCall = ApiClient.getApiInterface(mActivity).createRequest(multipart
                    .build());

            callRetrofit(mCall, true, new Callback<CreateRequest>() {
                @Override
                public void onResponse(@NonNull Call<CreateRequest> call, @NonNull Response<CreateRequest> response) {
                    CreateRequest mResponse = response.body();
                    if (mResponse != null) {
                        CommonUtils.showSnackBar(mActivity, mResponse.getMessage());
                        if (mResponse.getSuccess().equals(Constants.CODE_SUCCESS)) {
                            // The snackbar gets one second on screen before the result is set and
                            // the screen closes; Timer runs on its own thread, so both calls are
                            // moved to the main thread.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(() -> {
                                        setResult(RESULT_OK);
                                        RequestSubmission.this.finish();
                                    });
                                }
                            }, 1000);

                        } else if (mResponse.getSuccess().equals(Constants.CODE_FAIL)) {

                        }
                    }
                }

                // Network failures are not reported to the user.
                @Override
                public void onFailure(@NonNull Call<CreateRequest> call, @NonNull Throwable t) {

                }
            });
        }
    }
}
