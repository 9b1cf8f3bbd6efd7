/*
 * Lists SubCategory names as rows of item_sub_category and reports taps to a
 * RecyclerClickListener. Rows are inflated using the activity as the inflater context and filled
 * from the list entry at their position. Each holder is marked as not recyclable, so it is never
 * handed back to RecyclerView's pool for reuse at another position.
 */
package com.brisalin.client.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;
import com.brisalin.client.model.category.SubCategory;

import java.util.List;

public class SubCategoryAdapter  extends RecyclerView.Adapter<SubCategoryAdapter.ItemHolder> {

    private Activity mActivity;
    private List<SubCategory> mSubCategories;
    private RecyclerClickListener mListener;


    public SubCategoryAdapter(Activity activity, List<SubCategory> list, RecyclerClickListener listener) {
        mActivity = activity;
        mSubCategories = list;
        mListener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_sub_category, viewGroup, false);

        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder itemHolder, int position) {

        // Because holders are not reused, RecyclerView creates a new holder for each row that
        // scrolls into view, which costs more in long lists.
        itemHolder.setIsRecyclable(false);

        final SubCategory subCategory = mSubCategories.get(position);

        itemHolder.txtSubCat.setText(subCategory.getSubCategoryName());

        // The position passed to the listener is the one captured at bind time, not recomputed on
        // tap. There is no null check, so a listener is required.
        itemHolder.itemView.setOnClickListener(view -> mListener.onClick(position, itemHolder.itemView));

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mSubCategories == null ? 0 : mSubCategories.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView txtSubCat;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            txtSubCat = itemView.findViewById(R.id.txtSubCat);
        }
    }

}
