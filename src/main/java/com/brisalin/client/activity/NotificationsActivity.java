/*
 * Shows the signed-in client's notifications in a vertical list with pull-to-refresh, using the
 * user id from the Login stored under user_info. Each load replaces the shared mNotifications list
 * in place and notifies the adapter. Tapping a row opens RequestDescription for that
 * notification's request.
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
import com.brisalin.client.adapter.NotificationAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.Login;
import com.brisalin.client.model.notification.Notification;
import com.brisalin.client.model.notification.Notifications;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;
import com.brisalin.client.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationsActivity extends BaseActivity {
    private final String TAG = NotificationsActivity.class.getSimpleName();
    private RecyclerView recyclerNotification;
    private Toolbar mTopToolbar;
    private Activity mActivity;
    private NotificationAdapter mAdapter;
    /**
     * The adapter is given this same list instance, so loads must change it in place (clear and
     * addAll) rather than assign a new list, or the adapter would keep showing the old data.
     */
    private List<Notification> mNotifications = new ArrayList<>();
    private Login userInfo;
    private SwipeRefreshLayout swipeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        mActivity = this;
        initView();

        // If the stored JSON is missing or empty, userInfo stays null and the screen logs out and
        // returns before the adapter, refresh listener and first load are set up.
        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info")))
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        if (userInfo == null) {
            CommonUtils.logout(mActivity);
            return;
        }

        // The click handler looks up the position in mNotifications, so it reflects whatever the
        // most recent load put there.
        mAdapter = new NotificationAdapter(mActivity, mNotifications, (position, view) -> {
            Intent intent = new Intent(mActivity, RequestDescription.class);
            intent.putExtra("requestId", mNotifications.get(position).getRequestId());
            intent.putExtra("type", "open");
            startActivity(intent);
        });
        recyclerNotification.setAdapter(mAdapter);
        // The first load shows a progress indicator, while pull-to-refresh does not because the
        // swipe spinner is already visible.
        swipeView.setOnRefreshListener(() -> getNotificationsClient(false));
        getNotificationsClient(true);
    }

    private void getNotificationsClient(boolean showProgress) {
        callRetrofit(ApiClient.getApiInterface(mActivity).getNotificationsClient(userInfo.getId()),
                showProgress, new retrofit2.Callback<Notifications>() {
                    @Override
                    public void onResponse(Call<Notifications> call, Response<Notifications> response) {
                        swipeView.setRefreshing(false);
                        Notifications res = response.body();
                        if (res != null) {
                            // The list is cleared before the code is checked, so a non-success
                            // answer empties the screen and shows the server's message, while a
                            // null body leaves the current rows in place.
                            mNotifications.clear();
                            if (Constants.CODE_SUCCESS.equals(res.getSuccess()))
                                mNotifications.addAll(res.getNotifications().getNotifications());
                            else
                                CommonUtils.showSnackBar(mActivity, res.getMessage());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<Notifications> call, Throwable t) {
                        swipeView.setRefreshing(false);
                    }
                });
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeView = findViewById(R.id.swipeView);
        recyclerNotification = findViewById(R.id.recyclerNotification);
        recyclerNotification.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerNotification.setItemAnimator(new DefaultItemAnimator());
        recyclerNotification.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
    }
}
