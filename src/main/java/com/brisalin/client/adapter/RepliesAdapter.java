/*
 * Binds Reply objects to rows showing an estimate, a star rating and a provider label. Row taps go
 * to a RecyclerClickListener with the bound position. The provider's real name replaces the
 * numbered label only for accepted replies.
 */
package com.brisalin.client.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;
import com.brisalin.client.model.replies.Reply;

import java.util.List;

public class RepliesAdapter extends RecyclerView.Adapter<RepliesAdapter.ItemHolder> {

    private Activity mActivity;
    private List<Reply> mReplies;
    private RecyclerClickListener mListener;

    public RepliesAdapter(Activity mActivity, List<Reply> mReplies, RecyclerClickListener mListener) {
        this.mActivity = mActivity;
        this.mReplies = mReplies;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_replies, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {

        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(position, holder.itemView);
            }
        });

        holder.txtEstimate.setText(mReplies.get(position).getEstimate());
        // averageRating arrives as a string and goes through Float.parseFloat, so "4.5" becomes
        // 4.5f. A null value throws NullPointerException and a non-numeric one throws
        // NumberFormatException.
        holder.ratingSP.setRating(Float.parseFloat(mReplies.get(position).getAverageRating()));

        // The provider's name is only revealed once the reply has been accepted
        if (mReplies.get(position).getIsAccepted().equals("1")) {
            // isAccepted is compared with the string "1" only. Any other value, such as "0", takes
            // the anonymous branch, and a null value throws NullPointerException.
            holder.txtSPName.setText(mReplies.get(position).getFullName());
        } else {
            // Unaccepted replies are numbered from 1 by row position, so the second row reads as
            // provider 2 whoever sent it.
            holder.txtSPName.setText(mActivity.getString(R.string.service_provider, String.valueOf(position + 1)));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mReplies == null ? 0 : mReplies.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        RatingBar ratingSP;
        TextView txtSPName, txtEstimate;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            ratingSP = itemView.findViewById(R.id.ratingSP);
            txtSPName = itemView.findViewById(R.id.txtSPName);
            txtEstimate = itemView.findViewById(R.id.txtEstimate);
        }
    }
}
