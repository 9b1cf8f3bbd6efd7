/*
 * Lists Rating_ entries, each row showing a full name and a description. Row taps are passed with
 * their bound position to a RecyclerClickListener.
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
import com.brisalin.client.model.rating.Rating_;

import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.ItemHolder> {

    private Activity mActivity;
    private List<Rating_> mList;
    private RecyclerClickListener mListener;

    public RatingAdapter(Activity mActivity, List<Rating_> mList, RecyclerClickListener mListener) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_rating, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        Rating_ rating = mList.get(position);

        holder.txtSPName.setText(rating.getFullName());
        // The rating's description goes into the view with the txtRequestTitle id.
        holder.txtRequestTitle.setText(rating.getDescription());

        // A new listener is set on every bind, so a recycled row always reports the position it
        // was most recently bound to.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mList == null ? 0 : mList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView txtRequestTitle, txtSPName;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            txtRequestTitle = itemView.findViewById(R.id.txtRequestTitle);
            txtSPName = itemView.findViewById(R.id.txtSPName);

        }
    }
}
