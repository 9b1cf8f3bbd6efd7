/*
 * Shows the server's category list, filters it from a search box, and opens RequestSubmission when
 * a category or subcategory is tapped. mCategories is the same list instance the adapter holds, so
 * getAllCategory refills it in place and notifies the adapter instead of replacing it. Clicks
 * arrive as numeric ids, which the two lookup helpers turn into list positions by comparing them
 * with string ids. A RESULT_OK for request code 2 triggers the dashboard's change listener, when
 * one was supplied.
 */
package com.brisalin.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;
import com.brisalin.client.activity.Dashboard;
import com.brisalin.client.activity.RequestSubmission;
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

public class CategoryFragment extends BaseFragment {

    private Activity mActivity;
    private RecyclerView recycler;
    private CategoryAdapter mAdapter;
    /**
     * Created at declaration and never reassigned, so the reference handed to the adapter stays
     * valid across reloads.
     */
    private List<Category> mCategories = new ArrayList<>();
    private EditText edtSearch;
    private Dashboard.ChangeListener changeListener;

    public CategoryFragment(Dashboard.ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * A fragment built with this constructor has a null changeListener, so onActivityResult never
     * notifies the dashboard.
     */
    public CategoryFragment() {
    }

    private CategoryAdapter.CategoryListener mCategoryListener = new CategoryAdapter.CategoryListener() {
        @Override
        public void onClickCategory(int categoryId) {
            // Request code 2 is the only code onActivityResult reacts to.
            final Intent submitRequestItem = new Intent(mActivity, RequestSubmission.class);
            final int catPos = getCatPosition(categoryId);
            // The whole Category object is passed as the "cat" extra; a bare category click sends
            // no subPos or sub_id.
            submitRequestItem.putExtra("cat", mCategories.get(catPos));
            startActivityForResult(submitRequestItem, 2);
        }

        @Override
        public void onClickSubCategory(int categoryId, int subCategoryId) {
            final Intent submitRequest = new Intent(mActivity, RequestSubmission.class);
            final int catPos = getCatPosition(categoryId);
            final int subCatPos = getSubCatPosition(catPos, subCategoryId);
            submitRequest.putExtra("cat", mCategories.get(catPos));
            submitRequest.putExtra("subPos", subCatPos);
            // A category with no subcategories gets sub_id -1. Otherwise sub_id is the id at
            // subCatPos. For example, with subcategory ids "5" and "7", a tap on 7 gives subPos 1
            // and sub_id "7".
            if(mCategories.get(catPos).getSubCategories().getSubCategory().isEmpty()){
                submitRequest.putExtra("sub_id", -1);
            }else {
                submitRequest.putExtra("sub_id", mCategories.get(catPos).getSubCategories().getSubCategory().get(subCatPos).getId());
            }
            startActivityForResult(submitRequest, 2);

        }

        @Override
        public void onClickForScroll(int position) {

        }
    };

    /**
     * Finds the index of the subcategory whose string id equals subCategoryId in the category at
     * catPos; falls back to 0 when none matches, so an unknown id selects the first subcategory.
     */
    private int getSubCatPosition(int catPos, int subCategoryId) {
        for (SubCategory subCategory : mCategories.get(catPos).getSubCategories().getSubCategory()) {
            if (subCategory.getId().equals(String.valueOf(subCategoryId))) {
                return mCategories.get(catPos).getSubCategories().getSubCategory().indexOf(subCategory);
            }
        }
        return 0;
    }

    /**
     * Scans in order and compares each string id with the decimal form of categoryId, so 12
     * matches "12" but not "012". Returns the first match's index, or 0 when nothing matches.
     */
    private int getCatPosition(int categoryId) {
        for (Category category : mCategories) {
            if (category.getId().equals(String.valueOf(categoryId))) {
                return mCategories.indexOf(category);
            }
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or non-OK submissions leave the dashboard alone.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (changeListener != null) {
                changeListener.onTabChange();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // mActivity is set here rather than in the constructor because the adapter, the click
            // handlers and getAllCategory all need it.
            mActivity = getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        recycler = view.findViewById(R.id.recylcerCat);
        edtSearch = view.findViewById(R.id.edtSearch);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recycler.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new CategoryAdapter(mActivity, mCategoryListener, mCategories);
        recycler.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Runs each time the view is created; getAllCategory clears the list before adding, so
        // repeated loads do not duplicate entries.
        getAllCategory();

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s != null && mAdapter != null) {
                    // Filtering runs on every keystroke, on the adapter's side of the shared list.
                    mAdapter.filter(s);
                }
                // The cancel icon goes in the right drawable slot only while there is text; the
                // touch listener relies on that slot being null otherwise.
                if (TextUtils.isEmpty(s)) {
                    edtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black_24dp, 0, 0, 0);
                } else {
                    edtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black_24dp, 0, R.drawable.ic_cancel_blue, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the right-hand clear icon empties the search field
        edtSearch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (edtSearch.getCompoundDrawables()[2] != null) {
                    // A touch counts as hitting the icon when its x is within the icon's width of
                    // the field's right edge. For example, with right at 1000 and an icon 48 wide,
                    // x of 952 or more clears the field.
                    if (event.getRawX() >= (edtSearch.getRight() - edtSearch.getCompoundDrawables()[2].getBounds().width())) {
                        edtSearch.setText("");
                        edtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black_24dp, 0, 0, 0);
                    }
                }
            }
            // Returning false lets the EditText still handle the touch as usual, such as focus and
            // cursor placement.
            return false;
        });
        return view;
    }

    private void getAllCategory() {
        // onFailure has nothing to do because BaseFragment has already hidden the dialog, and
        // shows the offline dialog itself.
        callRetrofit(ApiClient.getApiInterface(mActivity).getCategories(), true, new Callback<Categories>() {
            @Override
            public void onResponse(Call<Categories> call, Response<Categories> response) {
                if (response.body() != null) {
                    // Calling equals on the constant tolerates a null success code. On any other
                    // code, the server message is shown and the current list stays as it was.
                    if (Constants.CODE_SUCCESS.equals(response.body().getSuccess())) {
                        mCategories.clear();
                        mCategories.addAll(response.body().getCategories().getCategory());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        CommonUtils.showSnackBar(mActivity, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Categories> call, Throwable e) {

            }
        });
    }
}
