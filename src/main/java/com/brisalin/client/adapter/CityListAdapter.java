/*
 * Lists cities with one checkbox each, seeded from City.isChecked. Every check change is reported
 * with its row position to a CheckedListener, and tapping anywhere on the row toggles the box. The
 * adapter never writes the state back into City. Binding re-reads isChecked, so any change that
 * should survive a rebind has to be stored by the listener.
 */
package com.brisalin.client.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brisalin.client.R;
import com.brisalin.client.model.city.City;

import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ItemHolder> {

    private List<City> mList;
    private Activity mActivity;
    private CheckedListener mClickListener;

    public CityListAdapter(List<City> mList, Activity mActivity, CheckedListener mClickListener) {
        this.mList = mList;
        this.mActivity = mActivity;
        this.mClickListener = mClickListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_city_choice, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {
        holder.txtCity.setText(mList.get(position).getCityName());



        // The listener is attached before setChecked below, replacing the one a recycled holder
        // had for its old position. Restoring the saved state therefore fires onCheckedChange for
        // this position whenever the box's current state differs from it.
        holder.chbCity.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mClickListener != null) {
                mClickListener.onCheckedChange(position, isChecked);
            }
        });

        // performClick toggles the checkbox, so a row tap goes through the same change listener as
        // a direct tap on the box.
        holder.itemView.setOnClickListener(v -> holder.chbCity.performClick());

        holder.chbCity.setChecked(mList.get(position).isChecked());
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView txtCity;
        CheckBox chbCity;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            txtCity = itemView.findViewById(R.id.txtCity);
            chbCity = itemView.findViewById(R.id.chbCity);
        }
    }

    public interface CheckedListener {
        void onCheckedChange(int position, boolean isChecked);
    }
}
