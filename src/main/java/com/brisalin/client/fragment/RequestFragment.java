/*
 * Lists the signed-in user's open requests, loaded from the server with the id parsed from the
 * stored "user_info" JSON. A load runs on view creation, on swipe-to-refresh, when the fragment
 * becomes visible, and when RepliesReceived or RequestDescription return RESULT_OK. Every path
 * goes through getAllOpenRequests, which refills the list shared with the adapter. Tapping an
 * item's linearLayout opens its replies; tapping any other view of the item opens its description.
 */
package com.brisalin.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.brisalin.client.R;
import com.brisalin.client.activity.RepliesReceived;
import com.brisalin.client.activity.RequestDescription;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestFragment extends BaseFragment {

    private Activity mActivity;
    private RequestAdapter mAdapter;
    /**
     * The adapter holds this same instance, so it is refilled in place and never replaced.
     */
    private List<Request> mRequests = new ArrayList<>();
    private RecyclerView recycler;
    /**
     * getAllOpenRequests reads this user's id, so view creation, refresh and visibility start a
     * load only once it is set.
     */
    private Login userInfo;
    private SwipeRefreshLayout swipeView;


    private RecyclerClickListener mClickListener = new RecyclerClickListener() {
        @Override
        public void onClick(int pos, View view) {
            // Replies use request code 9 and the description uses 8; both pass the request id and
            // the type "open".
            if (view.getId() == R.id.linearLayout) {
                Intent repliesReceived = new Intent(mActivity, RepliesReceived.class);
                repliesReceived.putExtra("requestId", mRequests.get(pos).getId());
                repliesReceived.putExtra("type", "open");
                startActivityForResult(repliesReceived, 9);
            } else {
                Intent requestDescription = new Intent(mActivity, RequestDescription.class);
                requestDescription.putExtra("requestId", mRequests.get(pos).getId());
                requestDescription.putExtra("type", "open");
                startActivityForResult(requestDescription, 8);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            mActivity = getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_request, container, false);
        recycler = view.findViewById(R.id.recylcerReq);
        swipeView = view.findViewById(R.id.swipeView);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recycler.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new RequestAdapter(getActivity(), mRequests,mClickListener);
        recycler.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The user is parsed again only if a non-empty string is stored; otherwise userInfo keeps
        // its earlier value, which is null on first creation, and no load starts.
        if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info")))
            userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
        // The first load passes true, so it shows the blocking progress dialog.
        if (userInfo != null)
            getAllOpenRequests(true);


        // A refresh passes false because the pull-to-refresh spinner is already visible. With no
        // user, the spinner is stopped here because no callback will stop it.
        swipeView.setOnRefreshListener(() -> {
            if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info")))
                userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
            if (userInfo != null)
                getAllOpenRequests(false);
            else
                swipeView.setRefreshing(false);
        });

        return view;

    }

    /**
     * Reloads each time the fragment becomes visible, if a user is stored; both branches load, the
     * first parsing the user first. Before onCreateView, while mActivity is still null, it loads
     * nothing: onCreateView does.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mActivity != null) {
            if (!TextUtils.isEmpty(PreferenceUtil.getStringData(mActivity, "user_info"))) {
                if (userInfo == null) {
                    userInfo = new Gson().fromJson(PreferenceUtil.getStringData(mActivity, "user_info"), Login.class);
                    getAllOpenRequests(true);
                } else {
                    getAllOpenRequests(true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes reload with the progress dialog; any other result does nothing.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK)
            getAllOpenRequests(true);
        else if (requestCode == 9 && resultCode == Activity.RESULT_OK)
            getAllOpenRequests(true);

    }

    private void getAllOpenRequests(boolean showProgress) {
        String id = userInfo.getId();
        callRetrofit(ApiClient.getApiInterface(mActivity).getOpenRequests(id), showProgress, new Callback<Requests_>() {
            @Override
            public void onResponse(Call<Requests_> call, Response<Requests_> response) {
                // Both callbacks stop the refresh spinner first, whatever the outcome.
                swipeView.setRefreshing(false);
                if (response.body() != null) {
                    // The list is cleared before the success check, so a non-success reply empties
                    // it and shows the server message. A null body leaves the list unchanged.
                    mRequests.clear();
                    if (response.body().getSuccess().equals(Constants.CODE_SUCCESS))
                        mRequests.addAll(response.body().getRequests().getRequest());
                    else
                        CommonUtils.showSnackBar(mActivity, response.body().getMessage());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Requests_> call, Throwable e) {
                swipeView.setRefreshing(false);
            }
        });
    }
}
