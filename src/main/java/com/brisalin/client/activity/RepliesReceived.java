/*
 * Loads the replies for one request into a list and lets the user accept one of them. onCreate
 * reads requestId and type from the intent and binds the adapter to mReplies. It then hooks
 * pull-to-refresh to getReplies and makes the first load. getReplies refills mReplies in place
 * from the server. callAccept posts the chosen reply and, when the server reports success, loads
 * the list again. initView must run before the adapter is attached, because it is what assigns
 * recyclerReplies and swipeView.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brisalin.client.R;
import com.brisalin.client.adapter.RepliesAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.CommonResponse;
import com.brisalin.client.model.replies.Replies;
import com.brisalin.client.model.replies.Reply;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists the replies to the request in "requestId". On an "open" request a reply that is not yet
 * accepted can be accepted; that closes the request, so RESULT_OK tells the caller to reload.
 */
public class RepliesReceived extends BaseActivity {
    private final String TAG = RepliesReceived.class.getSimpleName();
    private Activity mActivity;
    private Toolbar mTopToolbar;
    private SwipeRefreshLayout swipeView;
    private RecyclerView recyclerReplies;
    private RepliesAdapter mAdapter;
    /**
     * The adapter holds this same list instance. The callbacks clear and refill it in place and
     * then call notifyDataSetChanged. Assigning a new list here would leave the adapter showing
     * the old one.
     */
    private List<Reply> mReplies = new ArrayList<>();
    private String requestId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replies_received);
        mActivity = this;
        initView();
        requestId = getIntent().getStringExtra("requestId");
        type = getIntent().getStringExtra("type");

        // The position indexes mReplies directly. Both tests call equals on the literal, so a null
        // type or a null isAccepted does not throw. A null type counts as not "open", so its
        // clicks are ignored.
        mAdapter = new RepliesAdapter(mActivity, mReplies, (position, view) -> {
            Reply reply = mReplies.get(position);
            if (!"open".equals(type) || "1".equals(reply.getIsAccepted())) return;
            // showDialog passes the same listener to both buttons, so which is checked here.
            // Tapping "No" gives BUTTON_NEGATIVE, and nothing happens.
            CommonUtils.showDialog(mActivity, "Accept Reply", "Do you want to accept this estimate?", "Yes", "No", (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callAccept(reply);
                }
            });
        });
        recyclerReplies.setAdapter(mAdapter);
        // A pull-to-refresh loads without the progress dialog, because the swipe spinner already
        // shows. Both callbacks stop that spinner.
        swipeView.setOnRefreshListener(() -> getReplies(false));
        getReplies(true);
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeView = findViewById(R.id.swipeView);
        recyclerReplies = findViewById(R.id.recyclerReplies);
        recyclerReplies.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerReplies.setItemAnimator(new DefaultItemAnimator());
        recyclerReplies.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
    }

    private void getReplies(boolean showProgress) {
        callRetrofit(ApiClient.getApiInterface(mActivity).getReplies(requestId), showProgress, new retrofit2.Callback<Replies>() {
            @Override
            public void onResponse(Call<Replies> call, Response<Replies> response) {
                // This runs on every answer, whether it is a success or a failure code, so the
                // spinner never keeps turning.
                swipeView.setRefreshing(false);
                Replies res = response.body();
                // Retrofit gives a null body for a non-2xx response. In that case the list keeps
                // its current rows.
                if (res != null) {
                    // The list is cleared before it is filled, so a reload replaces rows instead
                    // of adding to them. For example, 3 rows shown and 2 returned gives 2 rows. A
                    // failure code leaves the list empty and shows the server's message.
                    mReplies.clear();
                    if (Constants.CODE_SUCCESS.equals(res.getSuccess()))
                        mReplies.addAll(res.getReplies().getReply());
                    else
                        CommonUtils.showSnackBar(mActivity, res.getMessage());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Replies> call, Throwable t) {
                swipeView.setRefreshing(false);
            }
        });
    }

    private void callAccept(Reply reply) {
        // The acceptance carries three ids: the request's id, the reply's id and the id of the
        // reply's service provider.
        callRetrofit(ApiClient.getApiInterface(mActivity).acceptReply(requestId, reply.getId(), reply.getServiceProviderId()),
                true, new retrofit2.Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        CommonResponse res = response.body();
                        if (res != null) {
                            CommonUtils.showSnackBar(mActivity, res.getMessage());
                            if (Constants.CODE_SUCCESS.equals(res.getSuccess())) {
                                // The result is set before the reload, so it stands even if the
                                // user leaves before the list returns. The reload then shows the
                                // server's state after the acceptance.
                                setResult(RESULT_OK);
                                getReplies(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {

                    }
                });
    }
}
