/*
 * Shows YouTube.Content items in a RecyclerView, one row per item with a title and a Glide-loaded
 * thumbnail. Row taps go to the listener as a position. An optional count limits the rows to the
 * first items of the list. The list reference is kept as given, so later changes by the caller
 * appear only after the caller notifies the adapter.
 */
package com.evnono.flowers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.R;
import com.evnono.flowers.model.YouTube;
import com.bumptech.glide.Glide;

import java.util.List;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.CustomViewHolder> {

    private List<YouTube.Content> dataList;
    private Context context;

    /**
     * Display cap; 0 or less means every item shows. Only the four-argument constructor sets it.
     */
    int COUNT = 0;
    private OnItemClickListner onItemClickListner;

    public interface OnItemClickListner {
        void onVideoClicked(int position);
    }

    public DataAdapter(Context context, List<YouTube.Content> dataList, OnItemClickListner onItemClickListner) {
        this.context = context;
        this.dataList = dataList;
        this.onItemClickListner=onItemClickListner;
    }

    public DataAdapter(Context context, List<YouTube.Content> dataList,int count, OnItemClickListner onItemClickListner) {
        this.context = context;
        this.dataList = dataList;
        this.COUNT=count;
        this.onItemClickListner=onItemClickListner;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cardview_list, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The thumbnail address puts the item's link value between a fixed image-host prefix and a
        // medium-size file name. Glide shows the loader drawable while fetching and the error
        // drawable if the fetch fails.
        YouTube.Content content = dataList.get(position);

        //Setting text view title
        holder.title.setText(content.getTitle());

        //Setting image
        Glide.with(context).load("https://i.ytimg.com/vi/" + content.getLink() + "/mqdefault.jpg")
                .placeholder(R.drawable.ic_loader)
                .error(R.drawable.ic_error)
                .fitCenter()
                .into(holder.image);

    }

    @Override
    public int getItemCount() {
        // Example: COUNT 5 with 8 items gives 5 rows, and with 3 items gives 3. COUNT 0 gives all
        // 8.
        if (COUNT > 0 && dataList.size() > COUNT)
            return COUNT;
        else
            return dataList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView image;

        CustomViewHolder(View view) {
            super(view);

            LinearLayout layout = view.findViewById(R.id.itemListView);
            image = view.findViewById(R.id.itemImage);
            title = view.findViewById(R.id.itemName);
            // The whole row layout takes the tap, not just the image or title. The position is
            // read at tap time, so a recycled holder reports its current item. During layout
            // changes this can be RecyclerView.NO_POSITION (-1).
            layout.setOnClickListener(v -> onItemClickListner.onVideoClicked(getBindingAdapterPosition()));
        }
    }
}
