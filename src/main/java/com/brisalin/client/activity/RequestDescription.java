/*
 * Shows one request fetched from the server: its category icon and name, a read-only description,
 * the call-me flag and a horizontal strip of photos, any of which can be zoomed to fill the
 * container. onCreate reads the stored login, wires the photo adapter and buttons, then fetches
 * the request named by the "requestId" and "type" extras, and updateData fills the views from the
 * reply. For a type other than "old", a Close button asks for confirmation, posts the id to the
 * close endpoint, and finishes with RESULT_OK on success. zoomImageFromThumb and onBackPressed
 * share currentAnimator and imageViewLarge, so a new zoom or dismissal first cancels whatever
 * animation is running.
 */
package com.brisalin.client.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.adapter.ImageAdapterURL;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.CommonResponse;
import com.brisalin.client.model.Login;
import com.brisalin.client.model.request.Request;
import com.brisalin.client.model.request.Request_;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.brisalin.client.util.PreferenceUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;

import retrofit2.Response;

public class RequestDescription extends BaseActivity {

    private final String TAG = RequestDescription.class.getSimpleName();
    private Activity mActivity;
    private Toolbar mTopToolbar;
    private ImageView imgCatIcon;
    private TextView txtCatName;
    private EditText edtRequestDes;
    private RecyclerView recyclerPhoto;
    /**
     * Full image addresses, each an image path joined to a file name, shown by mAdapterImage;
     * updateData changes this same list and then calls notifyDataSetChanged on the adapter it was
     * handed to.
     */
    private List<String> mList = new ArrayList<>();
    private ImageAdapterURL mAdapterImage;
    private CheckBox chbCallMe;
    /**
     * Comes from the intent extra and is used by the fetch, the close call and the replies button;
     * it stays null when the extras are absent.
     */
    private String requestId;
    private Login userInfo;
    /**
     * The value "old" selects the old-request endpoint and leaves Close as the layout sets it; any
     * other value uses the open-request endpoint.
     */
    private String type;
    ImageView imageViewLarge;
    /**
     * The zoom-in or zoom-out set now running, or null; each new animation cancels it first so two
     * sets never drive imageViewLarge's position and scale at once.
     */
    Animator currentAnimator;
    private int shortAnimationDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_description);
        mActivity = this;
        initView();

        // A missing or empty "user_info" leaves userInfo null, which forces a logout before any
        // call that reads userInfo.getId().
        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info"))) {
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        }
        if (userInfo == null) {
            CommonUtils.logout(mActivity);
            return;
        }
        // A tapped thumbnail zooms using the drawable already loaded into it, so nothing is
        // downloaded again; the cast relies on the adapter passing an ImageView.
        mAdapterImage = new ImageAdapterURL(mActivity, mList, (position, view) -> zoomImageFromThumb(view, ((ImageView)view).getDrawable()));
        recyclerPhoto.setAdapter(mAdapterImage);

        findViewById(R.id.btnReplies).setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, RepliesReceived.class);
            intent.putExtra("requestId", requestId);
            intent.putExtra("type", type);
            // Request code 9 is the one onActivityResult checks for.
            startActivityForResult(intent, 9);
        });

        // Both extras are needed; without them nothing is fetched and Close keeps its layout
        // visibility.
        if (getIntent().hasExtra("requestId") && getIntent().hasExtra("type")) {
            requestId = getIntent().getStringExtra("requestId");
            type = getIntent().getStringExtra("type");
            if (!"old".equals(type)) {
                findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
            }
            callGetRequest(type);
        }

        // Only the positive button triggers callClose; any other choice just dismisses the dialog.
        findViewById(R.id.btnClose).setOnClickListener(v -> CommonUtils.showDialog(mActivity, "Close Request", "Are you sure you want to close this request?", "Yes", "No", (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE){
                callClose();
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the replies screen hides Close and becomes this screen's own result, so the
        // caller also learns of the change.
        if (9 == requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                findViewById(R.id.btnClose).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the request id as the multipart form field "request_id". The server message is shown
     * whether or not the close succeeded, and a null body shows nothing.
     */
    private void callClose() {
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("request_id", requestId)
                .build();
        callRetrofit(ApiClient.getApiInterface(mActivity).closeRequest(body), true, new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(retrofit2.Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse body = response.body();
                if (body != null) {
                    CommonUtils.showSnackBar(mActivity, body.getMessage());
                    if (Constants.CODE_SUCCESS.equals(body.getSuccess())) {
                        // The one-second delay leaves the server message visible in the snackbar
                        // before the screen finishes. Timer runs on a background thread, so the
                        // view and lifecycle calls go back through runOnUiThread; the task ends
                        // that thread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                runOnUiThread(() -> {
                                    findViewById(R.id.btnClose).setVisibility(View.GONE);
                                    setResult(RESULT_OK);
                                    finish();
                                });
                            }
                        }, 1000L);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<CommonResponse> call, Throwable t) {

            }
        });
    }

    /**
     * The type picks the endpoint: "old" uses getOldRequest and anything else getOpenRequest, both
     * keyed by the user id and requestId. On success the nested Request goes to updateData;
     * otherwise the server message is shown.
     */
    private void callGetRequest(String type) {
        callRetrofit("old".equals(type)
                ? ApiClient.getApiInterface(mActivity).getOldRequest(userInfo.getId(), requestId)
                : ApiClient.getApiInterface(mActivity).getOpenRequest(userInfo.getId(), requestId), true, new retrofit2.Callback<Request_>() {
            @Override
            public void onResponse(retrofit2.Call<Request_> call, Response<Request_> response) {
                if (response.body() != null) {
                    if (response.body().getSuccess().equals(Constants.CODE_SUCCESS)) {
                        updateData(response.body().getRequest());
                    } else {
                        CommonUtils.showSnackBar(mActivity, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Request_> call, Throwable t) {

            }
        });
    }

    private void updateData(Request request) {
        // The icon address joins a fixed base, the category path and the file name with no
        // separators added, so path "cat/" and name "a.png" end in "cat/a.png".
        Picasso.with(mActivity).load("http://api.listings.example/" + request.getCategoryImgPath() + request.getCategoryImgName()).into(imgCatIcon);
        txtCatName.setText(request.getCategoryName());
        edtRequestDes.setText(request.getDescription());
        // The flag arrives as a string, and only "1" checks the box.
        chbCallMe.setChecked(request.getCallMe().equals("1"));

        // imgName holds comma-separated file names, each prefixed with imgPath; for example, path
        // "p/" and "a.jpg,b.jpg" add "p/a.jpg" and "p/b.jpg". An empty value hides the add-photo
        // label and empties the list.
        String imgName = request.getImgName();
        if (TextUtils.isEmpty(imgName)) {
            findViewById(R.id.txtAddPhoto).setVisibility(View.GONE);
            mList.clear();
        } else {
            String[] imgNames = imgName.split(",");
            for (String s : imgNames) {
                mList.add(request.getImgPath() + s);
            }
        }
        mAdapterImage.notifyDataSetChanged();
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        imgCatIcon = findViewById(R.id.imgCatIcon);
        txtCatName = findViewById(R.id.txtCatName);
        edtRequestDes = findViewById(R.id.edtRequestDes);
        chbCallMe = findViewById(R.id.chbCallMe);

        // With no key listener, keys no longer edit the description, so it is display-only.
        edtRequestDes.setKeyListener(null);

        recyclerPhoto = findViewById(R.id.recyclerPhoto);
        recyclerPhoto.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerPhoto.setItemAnimator(new DefaultItemAnimator());

        imageViewLarge = findViewById(R.id.imageViewLarge);
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public void onBackPressed() {
        // While a zoomed image is showing, Back runs its click listener, which shrinks it back to
        // the thumbnail, instead of leaving the screen.
        if (imageViewLarge.getVisibility() == View.VISIBLE){
            imageViewLarge.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Animates imageViewLarge from the thumbnail's on-screen rectangle to the container's, keeping
     * the aspect ratio, then installs a click listener on the large view that plays the reverse.
     */
    private void zoomImageFromThumb(final View thumbView, Drawable image) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        imageViewLarge.setImageDrawable(image);

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rectangles start in screen coordinates; subtracting the container's global offset
        // makes them relative to the container.
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Widen the start bounds to the final aspect ratio so the zoom keeps proportions
        float startScale;
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            // Example: final 1000x500 (ratio 2) against a 100x100 thumb (ratio 1) gives startScale
            // 100/500 = 0.2, startWidth 200 and deltaWidth 50, so the start rectangle is 200x100,
            // centred on the thumb.
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Otherwise the container is relatively taller, so width sets the scale and the extra
            // height is split above and below.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // Hiding the thumbnail makes it look as if the thumbnail itself is growing; both zoom-out
        // callbacks restore its alpha.
        thumbView.setAlpha(0f);
        imageViewLarge.setVisibility(View.VISIBLE);

        // A top-left pivot makes scaling grow from the same corner that the X and Y animators
        // move, so startBounds.left and top mark the visible corner.
        imageViewLarge.setPivotX(0f);
        imageViewLarge.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(imageViewLarge, View.X, startBounds.left,
                finalBounds.left))
                .with(ObjectAnimator.ofFloat(imageViewLarge, View.Y, startBounds.top,
                        finalBounds.top))
                .with(ObjectAnimator.ofFloat(imageViewLarge, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(imageViewLarge, View.SCALE_Y, startScale, 1f));
        set.setDuration(shortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Clearing currentAnimator on end or cancel keeps a finished set from being cancelled
        // again later.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Stored so a later zoom or a dismissal can cancel this set mid-flight.
        currentAnimator = set;

        final float startScaleFinal = startScale;
        imageViewLarge.setOnClickListener(view -> {
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            AnimatorSet set1 = new AnimatorSet();
            // Only end values are given, so each animator starts from the view's current property;
            // a dismissal during zoom-in reverses from wherever it had reached.
            set1.play(ObjectAnimator.ofFloat(imageViewLarge, View.X, startBounds.left))
                    .with(ObjectAnimator.ofFloat(imageViewLarge, View.Y,startBounds.top))
                    .with(ObjectAnimator.ofFloat(imageViewLarge, View.SCALE_X, startScaleFinal))
                    .with(ObjectAnimator.ofFloat(imageViewLarge, View.SCALE_Y, startScaleFinal));
            set1.setDuration(shortAnimationDuration);
            set1.setInterpolator(new DecelerateInterpolator());
            // End and cancel both restore the thumbnail and hide the large view. When a new zoom
            // cancels this set, that happens before zoomImageFromThumb makes the view visible
            // again, so the new zoom still shows.
            set1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    thumbView.setAlpha(1f);
                    imageViewLarge.setVisibility(View.GONE);
                    currentAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    thumbView.setAlpha(1f);
                    imageViewLarge.setVisibility(View.GONE);
                    currentAnimator = null;
                }
            });
            set1.start();
            currentAnimator = set1;
        });
    }
}
