/*
 * Binds a list of City objects to RecyclerView rows that show the city name and an image loaded
 * with Picasso. The image address is built from the city's image path followed by its image name.
 * The list is kept by reference and read on every bind. Row taps go to a RecyclerClickListener
 * along with the position the row was bound at.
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
import com.brisalin.client.model.city.City;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AllCityAdapter extends RecyclerView.Adapter<AllCityAdapter.ItemHolder> {

    private Activity mActivity;
    private List<City> mCities;
    private RecyclerClickListener mClickListener;

    public AllCityAdapter(Activity mActivity, List<City> mCities, RecyclerClickListener mClickListener) {
        this.mActivity = mActivity;
        this.mCities = mCities;
        this.mClickListener = mClickListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // but the RecyclerView itself adds the row.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_specials_city, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {
        City city = mCities.get(position);
        holder.txtCity.setText(city.getCityName());

        // When no image name is set, the drawable is cleared so a recycled holder does not keep
        // showing the previous city's picture.
        if (city.getCityImageName() != null) {
            // The animated placeholder shows while Picasso loads. Success and error both switch
            // the view to center-crop, so only the placeholder uses the layout's own scaling.
            Picasso.with(mActivity).load("http://api.provider.example/" + city.getCityImagePath() + city.getCityImageName())
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.imgCity, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.imgCity.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onError() {
                            holder.imgCity.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    });
        } else {
            holder.imgCity.setImageDrawable(null);
        }

        // The listener is checked at tap time, so passing null to the constructor leaves rows
        // untappable instead of crashing.
        holder.itemView.setOnClickListener(view -> {
            if (mClickListener != null) {
                mClickListener.onClick(position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than a NullPointerException.
        return mCities == null ? 0 : mCities.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imgCity;
        TextView txtCity;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            imgCity = itemView.findViewById(R.id.imgCity);
            txtCity = itemView.findViewById(R.id.txtCity);
        }
    }
}
