/*
 * Binds a list of Request objects into rows of item_request, each showing a category icon, a
 * capped count and a description. The RecyclerView calls onCreateViewHolder to inflate a row and
 * look up its views once in ItemHolder. It then calls onBindViewHolder to fill that row from the
 * list entry at the given position. Taps on the whole row or on its inner layout are both reported
 * to the shared RecyclerClickListener, along with the item's current index.
 */
package com.brisalin.client.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;
import com.brisalin.client.model.request.Request;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.ItemHolder> {

    private Activity mActivity;
    private List<Request> mList;
    private RecyclerClickListener mListener;

    public RequestAdapter(Activity mActivity, List<Request> list, RecyclerClickListener listener) {
        this.mActivity = mActivity;
        this.mList = list;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_request, viewGroup, false);

        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder itemHolder, int position) {
        final Request request = mList.get(position);

        // The index is looked up when the row is tapped rather than captured at bind time, so it
        // tracks the item if the list shifts. indexOf returns the first equal entry, or -1 if the
        // request is no longer in the list.
        itemHolder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(mList.indexOf(request), itemHolder.itemView);
            }
        });

        itemHolder.linearLayout.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(mList.indexOf(request), itemHolder.linearLayout);
            }
        });

        // getCount() must hold a decimal integer string, because a null or non-numeric value makes
        // parseInt throw. Counts above nine are shown as "9+", so 12 displays "9+" while 9
        // displays "9".
        final int count = Integer.parseInt(mList.get(position).getCount());
        if(count > 9){
            itemHolder.txtCount.setText("9+");
        }else{
            itemHolder.txtCount.setText(String.valueOf(count));
        }

        itemHolder.txtDesc.setText(mList.get(position).getDescription());

        // The icon URL is the service base joined directly to the category image path and then the
        // file name. No separator is added between them, so any slash must already be in the path.
        Picasso
                .with(mActivity)
                .load("http://api.client-portal.example/" + mList.get(position).getCategoryImgPath() + mList.get(position).getCategoryImgName())
                .into(itemHolder.imgCatIcon);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imgCatIcon;
        TextView txtCount;
        TextView txtDesc;
        LinearLayout linearLayout;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            imgCatIcon = itemView.findViewById(R.id.imgCatIcon);
            txtCount = itemView.findViewById(R.id.txtCount);
            txtDesc = itemView.findViewById(R.id.txtDesc);
            linearLayout = itemView.findViewById(R.id.linearLayout);

        }
    }

}
