/*
 * Binds Notification objects to rows showing a numbered provider label, the description and the
 * creation date. Row taps go to a RecyclerClickListener with the bound position.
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
import com.brisalin.client.model.notification.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ItemHolder> {

    /**
     * The constructor always replaces this empty list with its argument, which may be null;
     * getItemCount then reports zero.
     */
    private List<Notification> mNotifications = new ArrayList<>();
    private Activity mActivity;
    private RecyclerClickListener mClickListener;

    public NotificationAdapter(Activity mActivity, List<Notification> mNotifications, RecyclerClickListener mClickListener) {
        this.mActivity = mActivity;
        this.mNotifications = mNotifications;
        this.mClickListener = mClickListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_notifications, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        Notification notification = mNotifications.get(position);
        // The label number comes from the row position plus one, not from any provider data, so
        // the third row is formatted with 3 in the service_provider string.
        holder.txtSPName.setText(mActivity.getString(R.string.service_provider, String.valueOf(position + 1)));
        holder.txtDesc.setText(notification.getDescription());
        // createdAt is split on spaces and only the first piece is formatted into the date string.
        // A value holding a date and a time separated by a space therefore shows just the date
        // part.
        holder.txtDate.setText(mActivity.getString(R.string.date, notification.getCreatedAt().split(" ")[0]));

        holder.itemView.setOnClickListener(view -> {
            if (mClickListener != null) {
                mClickListener.onClick(position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mNotifications == null ? 0 : mNotifications.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView txtSPName, txtDesc, txtDate;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            txtSPName = itemView.findViewById(R.id.txtSPName);
            txtDesc = itemView.findViewById(R.id.txtDesc);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }
}
