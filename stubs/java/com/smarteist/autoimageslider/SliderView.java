// Stand-in for the auto image slider library (not served): shows the adapter's pages one at a
// time through a ViewPager and, with auto-cycle on, moves to the next page every few seconds.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    private static final long CYCLE_DELAY_MS = 4000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoCycle;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 0) pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, CYCLE_DELAY_MS);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    /**
     * The type is ignored in this stub, which draws no page indicator, unlike the library's
     * SliderView, which animates its indicator with this type.
     */
    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    /**
     * The animation is ignored in this stub, unlike the library's SliderView, which sets a
     * matching page transformer on its pager.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    public void startAutoCycle() {
        handler.removeCallbacks(next);
        if (autoCycle) handler.postDelayed(next, CYCLE_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
