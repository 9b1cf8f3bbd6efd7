/*
 * Shows categories as expandable rows. A category without sub categories reports its id when
 * tapped. A category with sub categories toggles an inner vertical RecyclerView driven by
 * SubCategoryAdapter. mCategoriesCopy holds the full list and mCategories the one on screen, which
 * is either that same list or one rebuilt by filter. clickedPosition and isSearchTextAvailable
 * decide expansion during binding, so every change to them is followed by notifyDataSetChanged.
 */
package com.brisalin.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.brisalin.client.R;
import com.brisalin.client.model.category.Category;
import com.brisalin.client.model.category.SubCategories;
import com.brisalin.client.model.category.SubCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ItemHolder> {

    private Activity mActivity;
    private List<Category> mCategories;
    /**
     * The full unfiltered list. filter always rebuilds from this list, never from the one
     * currently shown.
     */
    private List<Category> mCategoriesCopy;
    private CategoryListener mListener;
    /**
     * Adapter position of the single expanded row, or -1 when none is open. Because only one
     * position is stored, at most one row is open outside a search.
     */
    private int clickedPosition = -1;
    private boolean isSearchTextAvailable = false;

    public CategoryAdapter(Activity mActivity, CategoryListener mListener, List<Category> mCategoriesCopy) {
        this.mActivity = mActivity;
        this.mListener = mListener;
        // Both fields start as the same list object, so clearing the search restores it simply by
        // reassigning the reference.
        this.mCategories = this.mCategoriesCopy = mCategoriesCopy;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_category, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Holders are never recycled, so a row's nested RecyclerView, adapter and arrow rotation
        // are not reused for another category.
        holder.setIsRecyclable(false);

        final Category category = mCategories.get(position);

        holder.txtCatName.setText(category.getCategoryName());

        Picasso.with(mActivity).load("http://api.provider.example/" + category.getCategoryPath() + category.getCategoryImage()).into(holder.imgCatIcon);

        // CollectionUtils.isEmpty treats both null and empty lists as empty. getSubCategories()
        // itself must be non-null, because it is dereferenced here and again in the click handler.
        if (CollectionUtils.isEmpty(category.getSubCategories().getSubCategory())) {
            holder.imgArrow.setVisibility(View.GONE);
        } else {
            holder.imgArrow.setVisibility(View.VISIBLE);
            // Sub categories stay expanded for the clicked row or while a search is active
            if (position == clickedPosition || isSearchTextAvailable) {
                holder.recyclerSubCat.setVisibility(View.VISIBLE);
                // Rotation 270 marks an open row and 0 a closed one. Both branches set it
                // explicitly, so the arrow matches the row's current state on every bind.
                holder.imgArrow.setRotation(270);
            } else {
                holder.recyclerSubCat.setVisibility(View.GONE);
                holder.imgArrow.setRotation(0);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
            // A new nested adapter is built on every bind. A sub category tap reports the parent
            // id and the id of the sub category at subPosition, both parsed with Integer.parseInt,
            // so a non-numeric id throws NumberFormatException.
            SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(mActivity, category.getSubCategories().getSubCategory(), (subPosition, view) -> {
                if (mListener != null) {
                    mListener.onClickSubCategory(Integer.parseInt(category.getId()),
                            Integer.parseInt(category.getSubCategories().getSubCategory().get(subPosition).getId()));
                }
            });
            holder.recyclerSubCat.setLayoutManager(layoutManager);
            holder.recyclerSubCat.setAdapter(subCategoryAdapter);
        }

        // Leaf categories report their id. Expandable ones toggle: tapping the open row resets
        // clickedPosition to -1, and tapping another row moves clickedPosition to it and asks the
        // host to scroll there. For example, tapping row 2 and then row 5 sets clickedPosition to
        // 2 and then 5, and row 2 redraws collapsed.
        holder.itemView.setOnClickListener(view -> {
            if (CollectionUtils.isEmpty(category.getSubCategories().getSubCategory())) {
                if (mListener != null) {
                    mListener.onClickCategory(Integer.parseInt(category.getId()));
                }
            } else {
                if (clickedPosition == position) {
                    clickedPosition = -1;
                    holder.recyclerSubCat.setVisibility(View.GONE);
                } else {
                    clickedPosition = position;
                    mListener.onClickForScroll(position);
                }
                // A full rebind is required because the previously expanded row sits at a
                // different position and must also redraw as collapsed.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategories == null ? 0 : mCategories.size();
    }

    /**
     * Matching is a case-insensitive substring test. A leaf is kept when its own name matches. A
     * category with sub categories is kept only if some sub category name matches, and then as a
     * fresh Category holding just those matches, leaving the originals untouched. Its own name is
     * not tested. For example, searching "pl" against sub categories "Plumbing" and "Painting"
     * keeps a copy holding only "Plumbing". A null or empty constraint restores the full list.
     */
    public void filter(CharSequence constraint) {
        // Positions change with the list, so the expanded row's old position is dropped.
        clickedPosition = -1;
        if (TextUtils.isEmpty(constraint)) {
            isSearchTextAvailable = false;
            mCategories = mCategoriesCopy;
        } else {
            isSearchTextAvailable = true;

            List<Category> filteredList = new ArrayList<>();
            SubCategories subCategories;
            Category category;

            for (Category original : mCategoriesCopy) {
                if (CollectionUtils.isEmpty(original.getSubCategories().getSubCategory())) {
                    if ((original.getCategoryName().toLowerCase()).contains(constraint.toString().toLowerCase())) {
                        filteredList.add(original);
                    }
                } else {

                    // The copy takes id, name, image and path from the original, but it gets a
                    // SubCategories object only below, when at least one match exists.
                    category = new Category();
                    category.setId(original.getId());
                    category.setCategoryName(original.getCategoryName());
                    category.setCategoryImage(original.getCategoryImage());
                    category.setCategoryPath(original.getCategoryPath());

                    List<SubCategory> matchedSubCategories = new ArrayList<>();
                    for (SubCategory subCategory : original.getSubCategories().getSubCategory()) {
                        if ((subCategory.getSubCategoryName().toLowerCase()).contains(constraint.toString().toLowerCase())) {
                            matchedSubCategories.add(subCategory);
                        }
                    }

                    if (matchedSubCategories.size() != 0) {
                        subCategories = new SubCategories();
                        subCategories.setSubCategory(matchedSubCategories);
                        category.setSubCategories(subCategories);
                        filteredList.add(category);
                    }
                }
            }

            mCategories = filteredList;
        }
        notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imgCatIcon, imgArrow;
        TextView txtCatName;
        RecyclerView recyclerSubCat;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            imgCatIcon = itemView.findViewById(R.id.imgCatIcon);
            txtCatName = itemView.findViewById(R.id.txtCatName);
            imgArrow = itemView.findViewById(R.id.imgArrow);
            recyclerSubCat = itemView.findViewById(R.id.recyclerSubCat);
        }
    }


    /**
     * Callbacks to the hosting screen. A leaf tap passes the category id, a sub category tap
     * passes both ids, and expanding a row passes its position so the host can scroll it into
     * view.
     */
    public interface CategoryListener {
        void onClickCategory(int categoryId);

        void onClickSubCategory(int categoryId, int subCategoryId);

        void onClickForScroll(int position);
    }
}
