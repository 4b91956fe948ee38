package com.torlevel.assistant.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Ad carousel: a Gallery that moves at most one ad per swipe and, once auto-play is started,
 * slides on to the next ad at a fixed interval. Auto-play pauses while a finger is on the gallery
 * and while it is not attached to a window.
 */
@SuppressWarnings("deprecation")
public class AdGallery extends Gallery {
    private static final int SLIDE_MS = 400;
    private int interval;
    private int downPosition;
    private ValueAnimator slide;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1 && getWidth() > 0) {
                slideToNext();
            }
            postDelayed(this, interval);
        }
    };

    public AdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Advances to the next ad every intervalMs milliseconds. */
    public void startAutoPlay(int intervalMs) {
        interval = intervalMs;
        removeCallbacks(autoPlay);
        if (interval > 0) {
            postDelayed(autoPlay, interval);
        }
    }

    /** Scrolls the ads left by one gallery width, as a finger drag would, so the next ad is centred. */
    private void slideToNext() {
        slide = ValueAnimator.ofInt(0, getWidth());
        slide.setDuration(SLIDE_MS);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                onScroll(null, null, value - done, 0);
                done = value;
            }
        });
        slide.start();
    }

    private void stopSlide() {
        if (slide != null) {
            slide.cancel();
            slide = null;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // If the drag has not already passed half an ad, a fling moves exactly one ad in its
        // direction; otherwise the release snaps to the ad now in the centre.
        if (getSelectedItemPosition() == downPosition) {
            onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            removeCallbacks(autoPlay);
            stopSlide();
            downPosition = getSelectedItemPosition();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            startAutoPlay(interval);
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay(interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        stopSlide();
        super.onDetachedFromWindow();
    }
}
