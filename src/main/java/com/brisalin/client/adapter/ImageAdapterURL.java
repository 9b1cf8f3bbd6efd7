/*
 * Shows images given as relative path strings, loading each with Picasso from the server base
 * joined with that string. It reuses ImageAdapter's row layout but hides the remove icon, making
 * the list view-only. Tapping a row reports its position and the image view to a
 * RecyclerClickListener.
 */
package com.brisalin.client.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapterURL extends RecyclerView.Adapter<ImageAdapterURL.ItemHolder> {

    private Activity mActivity;
    private List<String> mList;
    private RecyclerClickListener mListener;

    public ImageAdapterURL(Activity mActivity, List<String> mList, RecyclerClickListener mListener) {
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

        // The animated placeholder shows during loading. Success and error both switch to
        // fit-center, so the whole picture stays visible without cropping.
        Picasso.with(mActivity).load("http://api.provider.example/" + mList.get(position)).placeholder(R.drawable.progress_animation)
                .into(holder.img, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    @Override
                    public void onError() {
                        holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                });

        // The whole row is clickable, but holder.img is passed as the view argument.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(position, holder.img);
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

            // Hidden once at creation, because the shared layout includes a remove icon that this
            // adapter never uses.
            imgRemove.setVisibility(View.GONE);
        }
    }
}
