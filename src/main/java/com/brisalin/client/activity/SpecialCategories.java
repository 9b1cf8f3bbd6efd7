/*
 * Lists categories from the server. Tapping a category or subcategory opens SpecialsActivity with
 * the category id, the subcategory id and the city id this screen was started with. The categories
 * go into mCategories, which the adapter reads directly, so getAllCategory refreshes the list by
 * refilling it and notifying the adapter. Each successful load is followed by a prompt dialog.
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
import com.brisalin.client.adapter.CategoryAdapter;
import com.brisalin.client.api.ApiClient;
import com.brisalin.client.model.category.Categories;
import com.brisalin.client.model.category.Category;
import com.brisalin.client.model.category.SubCategory;
import com.brisalin.client.util.CommonUtils;
import com.brisalin.client.util.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecialCategories extends BaseActivity {
    private final String TAG = SpecialCategories.class.getSimpleName();

    //widgets
    private Activity mActivity;
    private Toolbar mTopToolbar;
    private RecyclerView recycler;

    //variables
    private List<Category> mCategories = new ArrayList<>();
    private CategoryAdapter mAdapter;
    /**
     * Taken from the cityId extra and passed on unchanged; null if the extra was absent.
     */
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_categories);
        mActivity = this;
        initView();
        getAllCategory();
        // cityId is only read when a row is tapped, which happens after onCreate returns, so
        // reading the extra after starting the load still sets it in time.
        if (getIntent().hasExtra("cityId")) {
            cityId = getIntent().getStringExtra("cityId");
        }
    }

    private void initView() {
        mTopToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recycler = findViewById(R.id.recylcerCat);
        recycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recycler.setItemAnimator(new DefaultItemAnimator());

        // The listener is a field initialiser, so it already exists when initView passes it to the
        // adapter.
        mAdapter = new CategoryAdapter(mActivity, mCategoryListener, mCategories);
        recycler.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * CategoryAdapter reports the ids of the tapped category and subcategory, which are sent on
     * as they are.
     */
    private CategoryAdapter.CategoryListener mCategoryListener = new CategoryAdapter.CategoryListener() {

        @Override
        public void onClickCategory(int categoryId) {
            // A category tap sends subCatId as an empty string, while a subcategory tap sends its
            // number as text.
            Intent mIntent = new Intent(mActivity, SpecialsActivity.class);
            mIntent.putExtra("catId", String.valueOf(categoryId));
            mIntent.putExtra("subCatId", "");
            mIntent.putExtra("cityId", cityId);
            startActivity(mIntent);
        }

        // Scroll requests from the adapter are ignored here.
        @Override
        public void onClickForScroll(int position) {

        }

        @Override
        public void onClickSubCategory(int categoryId, int subCategoryId) {
            Intent mIntent = new Intent(mActivity, SpecialsActivity.class);
            mIntent.putExtra("catId", String.valueOf(categoryId));
            mIntent.putExtra("subCatId", String.valueOf(subCategoryId));
            mIntent.putExtra("cityId", cityId);
            startActivity(mIntent);
        }
    };

    /**
     * On a success code the list is replaced and a dialog asks the user to pick a category. On any
     * other code the list keeps its old rows and the server message is shown. A null body changes
     * nothing.
     */
    private void getAllCategory() {
        Call<Categories> mCall = ApiClient.getApiInterface(mActivity).getCategories();
        callRetrofit(mCall, true, new Callback<Categories>() {
            @Override
            public void onResponse(Call<Categories> call, Response<Categories> response) {
                Categories resCategories = response.body();
                if (resCategories != null) {
                    if (Constants.CODE_SUCCESS.equals(resCategories.getSuccess())) {
                        mCategories.clear();
                        mCategories.addAll(resCategories.getCategories().getCategory());
                        mAdapter.notifyDataSetChanged();
                        CommonUtils.showDialog(mActivity, "Brisalin", "Please select a category to see relevant specials", "OK", null);
                    } else {
                        CommonUtils.showSnackBar(mActivity, resCategories.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Categories> call, Throwable t) {

            }
        });
    }
}
