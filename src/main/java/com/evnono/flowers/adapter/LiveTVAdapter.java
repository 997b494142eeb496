/*
 * Lists LiveTV titles as text cards in a RecyclerView and reports a tap on a title to the listener
 * as a position. Each constructor sets at most one option, the large layout or a cap on the item
 * count. The plain constructor sets neither, so the main layout is used and every item shows.
 */
package com.evnono.flowers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.R;
import com.evnono.flowers.model.LiveTV;

import java.util.List;

public class LiveTVAdapter extends RecyclerView.Adapter<LiveTVAdapter.CustomViewHolder> {

    private final List<LiveTV> dataList;
    private final Context context;
    private final OnItemClickListner onItemClickListner;
    /**
     * Cap on displayed items; 0 means no cap.
     */
    private int COUNT = 0;
    /**
     * Chooses the program card layout over the main card layout. Either layout must contain a
     * TextView with id itemText, because the holder looks it up.
     */
    private boolean isLargeImage=false;

    public LiveTVAdapter(Context context, List<LiveTV> dataList, OnItemClickListner onItemClickListner) {
        this.context = context;
        this.dataList = dataList;
        this.onItemClickListner = onItemClickListner;
    }
    public LiveTVAdapter(Context context, List<LiveTV> dataList,boolean isLargeImage, OnItemClickListner onItemClickListner) {
        this.context = context;
        this.dataList = dataList;
        this.isLargeImage=isLargeImage;
        this.onItemClickListner = onItemClickListner;
    }

    public LiveTVAdapter(Context context, List<LiveTV> dataList, int maxCount, OnItemClickListner onItemClickListner) {
        this.context = context;
        this.dataList = dataList;
        this.COUNT = maxCount;
        this.onItemClickListner = onItemClickListner;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;

        // There is only one view type, so this flag, fixed at construction, decides the layout for
        // every row.
        if (isLargeImage)
            view = inflater.inflate(R.layout.item_cardview_program, parent, false);
        else
            view = inflater.inflate(R.layout.item_cardview_main, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        LiveTV liveTV = dataList.get(position);

        holder.text.setText(liveTV.getTitle());

    }

    @Override
    public int getItemCount() {
        // Example: maxCount 4 with 10 entries shows the first 4, and with 2 entries shows 2.
        if (COUNT > 0 && dataList.size() > COUNT)
            return COUNT;
        else
            return dataList.size();
    }

    public interface OnItemClickListner {
        void onTvClicked(int position);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;

        CustomViewHolder(View view) {
            super(view);

            text = view.findViewById(R.id.itemText);

            // Only the text view takes taps. The position is read when tapped and can be
            // RecyclerView.NO_POSITION if the holder has lost its binding.
            text.setOnClickListener(v -> onItemClickListner.onTvClicked(getBindingAdapterPosition()));
        }
    }
}
