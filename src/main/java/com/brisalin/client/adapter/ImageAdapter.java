/*
 * Displays a list of in-memory Bitmaps, each row with a remove icon. Tapping the icon hands the
 * row position and the icon view to a RecyclerClickListener, which decides what removal means. The
 * adapter itself never changes the list.
 */
package com.brisalin.client.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ItemHolder> {

    private Activity mActivity;
    private List<Bitmap> mList;
    private RecyclerClickListener mListener;

    public ImageAdapter(Activity mActivity, List<Bitmap> mList, RecyclerClickListener mListener) {
        this.mActivity = mActivity;
        this.mList = mList;
        this.mListener = mListener;
    }


    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_bitmap, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {
        holder.img.setImageBitmap(mList.get(position));

        // Only the remove icon is clickable here. The position is the one from this bind, so it
        // indexes mList as it was when the row was bound.
        holder.imgRemove.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(position, holder.imgRemove);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mList == null ? 0 : mList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView img, imgRemove;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            imgRemove = itemView.findViewById(R.id.imgRemove);
        }
    }
}
