/*
 * Lists the stored user's ratings and opens RatingDetail for a tapped item. The list is loaded in
 * onResume, so it reloads on first show and each time the screen comes back, for example after
 * rating on RatingDetail. A swipe reloads it too, using false as the callRetrofit flag, while the
 * first load uses true. Both the adapter and the request callback share mList; the callback
 * replaces its contents and notifies the adapter.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.adapter.RatingAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.Login;
import com.brisalin.client.model.rating.Rating;
import com.brisalin.client.model.rating.Rating_;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.brisalin.client.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingActivity extends BaseActivity {

    private final String TAG = RatingActivity.class.getSimpleName();

    private Activity mActivity;
    private Login userInfo;

    private Toolbar mTopToolbar;
    private SwipeRefreshLayout swipeView;
    private RecyclerView recyclerRating;
    private RatingAdapter ratingAdapter;

    /**
     * The same list instance is handed to RatingAdapter, so it must be changed in place and not
     * reassigned.
     */
    private List<Rating_> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rating);

        // ============================================================================================

        mActivity = this;

        // ============================================================================================

        initView();

        // ============================================================================================

        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info"))) {
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        }

        // With no stored user the screen logs out and skips the adapter and swipe setup.
        if (userInfo == null) {
            CommonUtils.logout(mActivity);
            return;
        }

        // ============================================================================================

        ratingAdapter = new RatingAdapter(mActivity, mList, (position, view) ->
                startActivity(new Intent(mActivity, RatingDetail.class)
                        .putExtra("rating", new Gson().toJson(mList.get(position)))));
        // The tapped item is passed as Gson JSON under "rating", the form RatingDetail decodes
        // when no "from" extra is present.
        recyclerRating.setAdapter(ratingAdapter);

        // ============================================================================================

        swipeView.setOnRefreshListener(() -> {
            // When offline the swipe indicator is stopped at once, because no callback would run
            // to stop it.
            if (CommonUtils.isConnectedToInternet(mActivity)) {
                getRatingsClient(false);
            } else {
                swipeView.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also gives the first load, since onResume runs after onCreate.
        getRatingsClient(true);
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerRating = findViewById(R.id.recyclerRating);
        swipeView = findViewById(R.id.swipeView);

        recyclerRating.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerRating.setItemAnimator(new DefaultItemAnimator());
        recyclerRating.addItemDecoration(new DividerItemDecoration(mActivity, RecyclerView.VERTICAL));
    }

    /**
     * showProgress is false for swipes, where the swipe indicator already shows progress.
     */
    private void getRatingsClient(boolean showProgress) {
        callRetrofit(ApiClient.getApiInterface(mActivity).getRatingsClient(userInfo.getId()),
                showProgress, new Callback<Rating>() {
                    @Override
                    public void onResponse(Call<Rating> call, Response<Rating> response) {
                        // Stopped in both onResponse and onFailure so the indicator ends however
                        // the call finishes.
                        swipeView.setRefreshing(false);
                        Rating rating = response.body();

                        if (rating != null) {
                            // Cleared for any non-null body, so a failure reply empties the list
                            // and shows the server message.
                            mList.clear();

                            if (Constants.CODE_SUCCESS.equals(rating.getSuccess())) {
                                mList.addAll(rating.getRatings().getRating());
                            } else {
                                CommonUtils.showSnackBar(mActivity, rating.getMessage());
                            }

                            ratingAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<Rating> call, Throwable t) {
                        swipeView.setRefreshing(false);
                    }
                });
    }
}
