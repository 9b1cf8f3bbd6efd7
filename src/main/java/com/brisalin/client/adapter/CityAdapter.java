/*
 * Supplies city names to a spinner-style AdapterView. The closed view shows the name at the given
 * position. In the dropdown, entry 0 uses a disabled layout and isEnabled reports it as not
 * selectable, so it can be seen but not chosen.
 */
package com.brisalin.client.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisalin.client.R;
import com.brisalin.client.model.city.City;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private List<City> mCities;
    private LayoutInflater inflater;

    public CityAdapter(Activity activity, List<City> cities) {
        this.mCities = cities;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the City, so callers look the city up in their
        // own list by that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; convertView is not reused.
        View itemView = inflater.inflate(R.layout.spn_city, parent, false);
        TextView txtCity = itemView.findViewById(R.id.txtCity);
        txtCity.setText(mCities.get(position).getCityName());
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // Entry 0 gets its own disabled layout so its look matches isEnabled returning false for
        // it.
        if (position == 0) {
            itemView = inflater.inflate(R.layout.item_spn_city_disabled, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.item_spn_city, parent, false);
        }
        TextView txtCity = itemView.findViewById(R.id.txtCity);
        txtCity.setText(mCities.get(position).getCityName());
        return itemView;
    }


    @Override
    public boolean isEnabled(int position) {
        // The first entry is shown disabled and can't be picked
        if (position == 0) {
            // Every position other than 0 is selectable.
            return false;
        }
        return true;
    }
}
