/*
 * Lists the user's past requests from the server in a vertical list with pull-to-refresh. onCreate
 * calls initView, which binds the views and adapter and reads the stored login; with no login it
 * logs out and onCreate stops before any fetch. getAllOldRequests replaces mRequests with the
 * server's list and refreshes the adapter. Tapping a row opens either the replies screen or the
 * request details, both with type "old".
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.adapter.RecyclerClickListener;
import com.brisalin.client.adapter.RequestAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.Login;
import com.brisalin.client.model.request.Request;
import com.brisalin.client.model.request.Requests_;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.brisalin.client.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RequestHistory extends BaseActivity {

    private final String TAG = RequestHistory.class.getSimpleName();
    private Activity mActivity;
    private Toolbar mTopToolbar;
    private SwipeRefreshLayout swipeView;
    private RequestAdapter mAdapter;
    private RecyclerView recyclerRequestHistory;
    /**
     * The adapter is given this list in initView; getAllOldRequests clears and refills it in
     * place, then notifies the adapter.
     */
    private List<Request> mRequests = new ArrayList<>();
    private Login userInfo;
    /**
     * A tap on the view with id linearLayout opens the replies, and any other view opens the
     * details. Both get the tapped request's id and type "old", so the details screen uses the
     * old-request endpoint and does not make Close visible.
     */
    private RecyclerClickListener mClickListener = (position, view) -> {
        Intent intent;
        if (view.getId() == R.id.linearLayout) {
            intent = new Intent(mActivity, RepliesReceived.class);
        } else {
            intent = new Intent(mActivity, RequestDescription.class);
        }
        intent.putExtra("requestId", mRequests.get(position).getId());
        intent.putExtra("type", "old");
        startActivity(intent);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_history);
        mActivity = this;
        initView();
        // initView has already started a logout when no login was stored, and getAllOldRequests
        // would fail on userInfo.getId().
        if (userInfo == null) return;
        // The first load shows the loading animation; a swipe passes false because the swipe
        // spinner already shows progress.
        getAllOldRequests(true);
        swipeView.setOnRefreshListener(() -> getAllOldRequests(false));
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerRequestHistory = findViewById(R.id.recyclerRequestHistory);
        swipeView = findViewById(R.id.swipeView);
        recyclerRequestHistory.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerRequestHistory.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new RequestAdapter(mActivity, mRequests, mClickListener);
        recyclerRequestHistory.setAdapter(mAdapter);

        // userInfo must be set before getAllOldRequests runs, which is why it is read in initView.
        // If it is null, the logout happens and onCreate stops before the fetch.
        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info"))) {
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        }
        if (userInfo == null) {
            CommonUtils.logout(mActivity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back, and the method still returns the superclass's
        // answer.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getAllOldRequests(boolean showAnimation) {
        String userId = userInfo.getId();
        callRetrofit(ApiClient.getApiInterface(mActivity).getOldRequests(userId), showAnimation, new retrofit2.Callback<Requests_>() {
            @Override
            public void onResponse(retrofit2.Call<Requests_> call, Response<Requests_> response) {
                // The swipe spinner is stopped in both callbacks, so a failed refresh does not
                // leave it spinning.
                swipeView.setRefreshing(false);
                if (response.body() != null) {
                    // The list is cleared before success is checked, so an unsuccessful reply
                    // shows its message over an empty list, while a null body leaves the old rows
                    // in place.
                    mRequests.clear();
                    if (response.body().getSuccess().equals(Constants.CODE_SUCCESS)) {
                        mRequests.addAll(response.body().getRequests().getRequest());
                    } else {
                        CommonUtils.showSnackBar(mActivity, response.body().getMessage());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Requests_> call, Throwable t) {
                swipeView.setRefreshing(false);
            }
        });
    }
}
