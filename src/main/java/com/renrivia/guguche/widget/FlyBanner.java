/*
 * setImagesUrl builds the dots and a new BannerAdapter and starts the timer, mAutoPlay reposts
 * itself to turn pages, and the page listener recolours the dots after both swipes and automatic
 * turns. BannerAdapter reads mImagesUrl directly, so the list and the adapter are replaced
 * together.
 */
package com.renrivia.guguche.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrivia.guguche.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner: a ViewPager of network images with a row of dots, turning to the next page every
 * few seconds and back to the first after the last. Page positions are the indexes into the URL
 * list, so a click reports the real index of the image.
 */
public class FlyBanner extends RelativeLayout {
    /**
     * Used both for the first delay after setImagesUrl and for every later turn.
     */
    private static final long INTERVAL = 3000;//自动翻页间隔，毫秒
    private ViewPager mViewPager;
    private LinearLayout mPointContainer;
    /**
     * Starts empty, so until setImagesUrl is called the pager has no adapter and there are no
     * dots.
     */
    private List<String> mImagesUrl = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Wraps round with the modulo, e.g. with 3 images page 2 goes to (2+1)%3 = 0; it is posted
     * only when there are at least two images.
     */
    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImagesUrl.size());
            postDelayed(this, INTERVAL);
        }
    };

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // The pager fills the whole banner, and the dot row is added after it so it is drawn on
        // top.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPointContainer = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mPointContainer, lp);
        // Dots follow the selected page whether it changed by a swipe or by mAutoPlay.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }
        });
    }

    public void setImagesUrl(List<String> imagesUrl) {
        // Copied so that later changes to the caller's list cannot make getCount disagree with the
        // dots.
        mImagesUrl = new ArrayList<>(imagesUrl);
        mPointContainer.removeAllViews();
        for (int i = 0; i < mImagesUrl.size(); i++) {
            View point = new View(getContext());
            // Each dot gets its own drawable because updatePoints changes the colour on the
            // drawable itself.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            point.setBackground(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            mPointContainer.addView(point, lp);
        }
        // A new adapter puts the pager back on page 0, so the first dot is lit to match.
        mViewPager.setAdapter(new BannerAdapter());
        updatePoints(0);
        // Removing the pending run first leaves at most one queued, so calling setImagesUrl again
        // does not make pages turn faster.
        removeCallbacks(mAutoPlay);
        if (mImagesUrl.size() > 1) {
            postDelayed(mAutoPlay, INTERVAL);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting timer once the banner leaves the window.
        removeCallbacks(mAutoPlay);
        super.onDetachedFromWindow();
    }

    /**
     * Makes the dot at position white and all others grey; a position past the last dot leaves
     * every dot grey.
     */
    private void updatePoints(int position) {
        for (int i = 0; i < mPointContainer.getChildCount(); i++) {
            ((GradientDrawable) mPointContainer.getChildAt(i).getBackground())
                    .setColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5+0.5 = 5.
     */
    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImagesUrl.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso loads the image in the background and shows image_error if the load fails.
            Picasso.with(getContext()).load(mImagesUrl.get(position)).error(R.drawable.image_error).into(imageView);
            // The final position is captured, so the click reports the index into mImagesUrl.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(imageView);
            // The ImageView is both the page and its key object, which is why isViewFromObject
            // compares them by identity.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that ViewPager drops when it goes out of its range of kept pages.
            container.removeView((View) object);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
