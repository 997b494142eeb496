/*
 * Feeds a list of Sliders to an auto image slider, loading each item's URL into one image view
 * with Glide. The list starts empty, so the slider has no pages until addItems supplies data.
 */
package com.evnono.flowers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnono.flowers.R;
import com.evnono.flowers.model.Sliders;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderAdapterVH> {

    private List<Sliders> mSliderItems = new ArrayList<>();
    private Context context;

    public ImageSliderAdapter(Context context) {
        this.context=context;
    }

    /**
     * Stores the given list itself rather than a copy, and notifyDataSetChanged makes the slider
     * rebuild its pages. Later edits to that list show only after another notify.
     */
    public void addItems(List<Sliders> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_slider, null);
        return new SliderAdapterVH(itemView);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH holder, int position) {
        // The loader drawable shows while the image downloads, and the error drawable shows if the
        // download fails.
        final Sliders data = mSliderItems.get(position);

        //Setting image
        Glide.with(context).load(data.getUrl())
                .placeholder(R.drawable.ic_loader)
                .error(R.drawable.ic_error)
                .fitCenter()
                .into(holder.imageViewBackground);
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        ImageView imageViewBackground;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.imageView);
        }
    }
}
