// Stand-in for the banner library's Banner view (1.4 API): shows one slide per item through the
// ImageLoader, moves to the next every delay and reports a tap on the shown slide.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private int delayTime = 2000;
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private boolean started;
    private int current;

    /**
     * Slides change by hiding one child and showing the next, with no swiping or slide animation,
     * unlike the library's banner, which pages through a ViewPager.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() == 0) return;
            getChildAt(current).setVisibility(View.GONE);
            current = (current + 1) % getChildCount();
            getChildAt(current).setVisibility(View.VISIBLE);
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The style is ignored here, so no indicator is drawn; in the library this chooses the
     * banner's indicator style, such as circles or numbers.
     */
    public Banner setBannerStyle(int style) {
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> list) {
        images.clear();
        images.addAll(list);
        return this;
    }

    public Banner start() {
        handler.removeCallbacks(next);
        removeAllViews();
        current = 0;
        for (int i = 0; i < images.size(); i++) {
            ImageView view = imageLoader.createImageView(getContext());
            imageLoader.displayImage(getContext(), images.get(i), view);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.OnBannerClick(position);
                }
            });
            view.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            addView(view);
        }
        started = true;
        if (isAttachedToWindow()) schedule();
        return this;
    }

    private void schedule() {
        handler.removeCallbacks(next);
        if (getChildCount() > 1) handler.postDelayed(next, delayTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
