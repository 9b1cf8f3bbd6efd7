/*
 * Shows the specials for one city and opens SpecialsDetails for a tapped special, passing its id
 * as specialsId. getSpecialsClient refills mSpecials, the list the adapter reads. It runs once at
 * start with progress set to true and on each swipe-to-refresh with progress set to false. Both
 * the response and the failure callbacks stop the refresh spinner.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brisalin.client.R;
import com.brisalin.client.adapter.SpecialsAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.specials.Special;
import com.brisalin.client.model.specials.Specials;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecialsActivity extends BaseActivity {

    private final String TAG = SpecialsActivity.class.getSimpleName();

    //widgets
    private Activity mActivity;
    private Toolbar mTopToolbar;
    private RecyclerView recyclerSpecial;
    private SwipeRefreshLayout swipeView;

    //variables
    private List<Special> mSpecials = new ArrayList<>();
    private SpecialsAdapter mSpecialAdapter;
    /**
     * Only cityId is read from the intent; it is the sole argument of the specials request.
     */
    private String catId, subCatId, cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specials);
        mActivity = this;
        initView();
        // The first load runs only when a cityId extra is present; without it the list starts
        // empty.
        if (getIntent().hasExtra("cityId")) {
            cityId = getIntent().getStringExtra("cityId");
            getSpecialsClient(true);
        }
        mSpecialAdapter = new SpecialsAdapter(mActivity, mSpecials, (position, view) -> {
            Intent mIntent = new Intent(mActivity, SpecialsDetails.class);
            mIntent.putExtra("specialsId", mSpecials.get(position).getId());
            startActivity(mIntent);
        });
        recyclerSpecial.setAdapter(mSpecialAdapter);
        // Passes false because the swipe layout already shows its own refresh spinner.
        swipeView.setOnRefreshListener(() -> getSpecialsClient(false));
    }

    /**
     * The progress flag goes to callRetrofit: true for the first load, false for swipes. A success
     * code replaces the list; any other code empties it and shows the server message; a null body
     * leaves the list as it was.
     */
    private void getSpecialsClient(boolean progress) {
        Call<Specials> mCall = ApiClient.getApiInterface(mActivity).getSpecialsClient(cityId);
        callRetrofit(mCall, progress, new Callback<Specials>() {
            @Override
            public void onResponse(Call<Specials> call, Response<Specials> response) {
                Specials resSpecials = response.body();
                // Stopped before the null check so the spinner also ends when the body is null.
                swipeView.setRefreshing(false);
                if (resSpecials != null) {
                    mSpecials.clear();
                    if (Constants.CODE_SUCCESS.equals(resSpecials.getSuccess())) {
                        mSpecials.addAll(resSpecials.getSpecials().getSpecial());
                    } else {
                        CommonUtils.showSnackBar(mActivity, resSpecials.getMessage());
                    }
                    mSpecialAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Specials> call, Throwable t) {
                // A failed call also ends the refresh spinner, so the user can swipe again.
                swipeView.setRefreshing(false);
            }
        });
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        swipeView = findViewById(R.id.swipeView);
        recyclerSpecial = findViewById(R.id.recyclerSpecial);
        recyclerSpecial.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerSpecial.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
