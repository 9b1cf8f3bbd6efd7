/*
 * Shows Special offers as rows of item_specials, each with an amount, a title and an image loaded
 * by Picasso. Each bind reads the special at the given position, sets its texts and resets the
 * image's scale type before starting a load, because holders are reused across rows. While the
 * image loads, the progress placeholder is drawn centered. Once the load finishes or fails, the
 * view switches to center-crop. Row taps go to the RecyclerClickListener with the special's index
 * in the list.
 */
package com.brisalin.client.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;
import com.brisalin.client.model.specials.Special;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpecialsAdapter extends RecyclerView.Adapter<SpecialsAdapter.ItemHolder> {

    private Activity mActivity;
    private List<Special> mList;
    private RecyclerClickListener mListener;


    public SpecialsAdapter(Activity mActivity, List<Special> list, RecyclerClickListener listener) {
        this.mActivity = mActivity;
        this.mList = list;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_specials, viewGroup, false);

        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder itemHolder, int position) {
        final Special special = mList.get(position);
        // The listener is called without a null check, so a non-null listener must be passed in.
        // The index is found with indexOf at tap time, so it is -1 if the special has been removed
        // from the list.
        itemHolder.itemView.setOnClickListener(v -> mListener.onClick(mList.indexOf(special), v));

        itemHolder.txtAmount.setText(special.getAmount());
        itemHolder.txtTitle.setText(special.getTitle());

        // The scale type is reset to CENTER on every bind, because a reused holder may still be in
        // CENTER_CROP from an earlier row. This also keeps the placeholder animation unscaled.
        itemHolder.imgItemSpecial.setScaleType(ImageView.ScaleType.CENTER);

        // Without an image name nothing is loaded and the drawable is cleared, so a reused row
        // does not keep the previous special's picture.
        if (special.getImageName() != null) {
            Picasso
                    .with(mActivity)
                    .load("http://api.client-portal.example/" + special.getImagePath() + special.getImageName())
                    .placeholder(R.drawable.progress_animation)
                    .into(itemHolder.imgItemSpecial, new Callback() {
                        @Override
                        public void onSuccess() {
                            itemHolder.imgItemSpecial.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        }

                        @Override
                        public void onError() {
                            // A failed load gets the same scale type as a successful one, so both
                            // outcomes leave the view in center-crop.
                            itemHolder.imgItemSpecial.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });
        } else {
            itemHolder.imgItemSpecial.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView txtAmount;
        TextView txtTitle;
        ImageView imgItemSpecial;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            txtAmount = itemView.findViewById(R.id.txtItemSpecialAmount);
            txtTitle = itemView.findViewById(R.id.txtItemSpecialTitle);
            imgItemSpecial = itemView.findViewById(R.id.imgItemSpecial);

        }
    }

}
