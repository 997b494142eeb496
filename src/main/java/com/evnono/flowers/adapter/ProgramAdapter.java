/*
 * Binds Program names into text cards in a RecyclerView and passes a tap on a name to the listener
 * as a position. Constructors choose between a large and a main card layout and can cap how many
 * programs show. Unlike the live TV adapter, the five-argument constructor sets both the layout
 * flag and the cap together.
 */
package com.evnono.flowers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnono.flowers.R;
import com.evnono.flowers.model.Program;

import java.util.List;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.CustomViewHolder> {

    private List<Program> dataList;
    private Context context;
    /**
     * When true, rows use the program card layout; otherwise they use the main card layout. Both
     * must provide the itemText view.
     */
    private boolean isLargeImage = false;
    /**
     * Cap on rows; 0, the default from the first constructor, shows every program.
     */
    private int COUNT = 0;
    private OnItemClickListner onItemClickListner;

    public interface OnItemClickListner {
        void onProgramClicked(int position);
    }

    public ProgramAdapter(Context context, List<Program> dataList, boolean isLargeImage, OnItemClickListner onItemClickListner) {
        this.context = context;
        this.dataList = dataList;
        this.isLargeImage = isLargeImage;
        this.onItemClickListner = onItemClickListner;
    }

    public ProgramAdapter(Context context, List<Program> dataList, int count, OnItemClickListner onItemClickListner) {
        this.context = context;
        this.dataList = dataList;
        this.COUNT = count;
        this.onItemClickListner = onItemClickListner;
    }

    public ProgramAdapter(Context context, List<Program> dataList, boolean isLargeImage, OnItemClickListner onItemClickListner, int count) {
        this.context = context;
        this.dataList = dataList;
        this.isLargeImage = isLargeImage;
        this.onItemClickListner = onItemClickListner;
        this.COUNT = count;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;

        // Only one view type exists, so every row gets the layout chosen at construction.
        if (isLargeImage)
            view = inflater.inflate(R.layout.item_cardview_program, parent, false);
        else
            view = inflater.inflate(R.layout.item_cardview_main, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Program program = dataList.get(position);

        holder.text.setText(program.getName());
    }

    @Override
    public int getItemCount() {
        // Example: cap 6 with 9 programs shows the first 6, and with 4 programs shows 4. A cap of
        // 0 shows all 9.
        if (COUNT > 0 && dataList.size() > COUNT)
            return COUNT;
        else
            return dataList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;

        CustomViewHolder(View view) {
            super(view);

            text = view.findViewById(R.id.itemText);

            // Position is taken when the name is tapped, so it matches the row's current binding.
            // It is -1 if the holder no longer has an adapter position.
            text.setOnClickListener(v -> onItemClickListner.onProgramClicked(getAdapterPosition()));
        }
    }
}
