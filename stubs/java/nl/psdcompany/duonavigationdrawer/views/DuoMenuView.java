// Stand-in for the Duo navigation drawer library (not served): one view per adapter item, above
// the view's own children, each reporting its tap to the menu click listener.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class DuoMenuView extends LinearLayout {
    private final LinearLayout options;
    private BaseAdapter adapter;
    private OnMenuClickListener listener;

    /**
     * In this stub only onOptionClicked is ever called, unlike the library's DuoMenuView, which
     * also reports taps on its header and footer through the other two methods.
     */
    public interface OnMenuClickListener {
        void onFooterClicked();

        void onHeaderClicked();

        void onOptionClicked(int position, Object objectClicked);
    }

    public DuoMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        options = new LinearLayout(context);
        options.setOrientation(VERTICAL);
        addView(options, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showOptions();
            }
        });
        showOptions();
    }

    private void showOptions() {
        options.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            options.addView(adapter.getView(i, null, options));
            options.getChildAt(i).setOnClickListener(v -> {
                if (listener != null) listener.onOptionClicked(position, adapter.getItem(position));
            });
        }
    }
}
