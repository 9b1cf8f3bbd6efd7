/*
 * Shows all cities from the server and opens SpecialsActivity for the tapped one, passing that
 * city's id as the cityId extra. mCities is shared with the adapter: the response callback refills
 * it and notifies the adapter, and the click handler reads the city at the tapped position.
 */
package com.brisalin.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;
import com.brisalin.client.adapter.AllCityAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.city.Cities;
import com.brisalin.client.model.city.City;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecialCities extends BaseActivity {
    private final String TAG = SpecialCities.class.getSimpleName();


    //widgets
    private Activity mActivity;
    private Toolbar mTopToolbar;
    private RecyclerView recyclerCities;

    //variables
    private List<City> mCities =  new ArrayList<>();
    private AllCityAdapter mAdapter;
    private String catId, subCatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_cities);
        mActivity = this;
        initView();
        getAllCities();
        // The position indexes mCities, so a tap reads the same list the adapter draws.
        mAdapter = new AllCityAdapter(mActivity, mCities, (position, view) -> {
            Intent mIntent = new Intent(mActivity, SpecialsActivity.class);
            mIntent.putExtra("cityId", mCities.get(position).getId());
            startActivity(mIntent);
        });
        recyclerCities.setAdapter(mAdapter);
    }

    private void initView(){
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
      recyclerCities = findViewById(R.id.recyclerCities);
        recyclerCities.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerCities.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * No placeholder is added here, so every position maps to a city. A success code fills the
     * list and shows a prompt dialog; any other code empties it and shows the server message; a
     * null body leaves it unchanged.
     */
    private void getAllCities() {
        Call<Cities> mCall = ApiClient.getApiInterface(mActivity).getCities();
        callRetrofit(mCall, true, new Callback<Cities>() {
            @Override
            public void onResponse(Call<Cities> call, Response<Cities> response) {
                Cities resCities = response.body();
                if (resCities != null) {
                    mCities.clear();
                    if (resCities.getSuccess().equals(Constants.CODE_SUCCESS)) {
                        mCities.addAll(resCities.getCities().getmCities());
                        CommonUtils.showDialog(mActivity, "Brisalin",
                                "Please select a City to see specials from Service Providers", "ok", null);
                    } else {
                        CommonUtils.showSnackBar(mActivity, resCities.getMessage());
                    }
                    // Runs on both branches so the cleared or refilled list is redrawn.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Cities> call, Throwable t) {

            }
        });
    }
}
