/*
 * Turns a list of titles into item_menu TextView rows and tracks one selected position.
 * setViewSelected changes that index and calls notifyDataSetChanged, so the next getView pass
 * re-marks the selected state of every row.
 */
package com.evnono.flowers.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnono.flowers.R;

import java.util.ArrayList;

/**
 * Drawer menu options, one title each. One option at a time is shown selected.
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * The list is kept by reference; changes made to it elsewhere appear only after
     * notifyDataSetChanged.
     */
    private final ArrayList<String> mTitles;
    /**
     * -1 means no row is selected, because no position ever equals it.
     */
    private int selectedPosition = -1;

    public MenuAdapter(ArrayList<String> titles) {
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Selecting a row moves the mark away from any earlier row. Deselecting clears the mark only
     * if that row holds it: with row 2 selected, setViewSelected(1, false) leaves row 2 selected.
     */
    public void setViewSelected(int position, boolean selected) {
        if (selected) {
            selectedPosition = position;
        } else if (selectedPosition == position) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused. The cast assumes the root of item_menu is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false));
        view.setText(mTitles.get(position));
        // The selected state is set on every row, because a recycled view would otherwise keep the
        // state of the row it last showed.
        view.setSelected(position == selectedPosition);
        return view;
    }
}
