/*
 * Feeds a list of country names to a spinner. Lookups by name and by index both go through
 * ArrayAdapter over the same list given to the constructor. Each row is a newly inflated
 * country_spinner_items layout that shows the name.
 */
package com.alnoza.stylebaby.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnoza.stylebaby.R;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends ArrayAdapter {

    Context context;
    ArrayList<String> countries;
    LayoutInflater inflater;

    public CountrySpinnerAdapter(final Context context, final int tvResId, final ArrayList<String> countries) {
        super(context, tvResId, countries);
        this.context = context;
        this.countries = countries;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCountryPosition(String country){
        // Returns -1 when the name is not in the list, as ArrayAdapter.getPosition does.
        return super.getPosition(country);
    }

    public String getCountryName(final int position) {
        return (String) super.getItem(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return countries != null ? countries.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return getCountryName(position);
    }

    @Override
    public int getPosition(final Object item) {
        return getCountryPosition((String) item);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is not reused: every call inflates a new row and sets its text from the name
        // at this position.
        final View row = inflater.inflate(R.layout.country_spinner_items, null);
        ((TextView) row.findViewById(R.id.tv_sp_country_name)).setText(getCountryName(position));
        return row;
    }
}
