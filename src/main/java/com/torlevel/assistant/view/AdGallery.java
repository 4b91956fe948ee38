package com.torlevel.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Ad carousel: a Gallery that moves one ad per fling and, once auto-play is started, advances to
 * the next ad at a fixed interval. Auto-play pauses while a finger is on the gallery and while it
 * is not attached to a window.
 */
@SuppressWarnings("deprecation")
public class AdGallery extends Gallery {
    private int interval;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            postDelayed(this, interval);
        }
    };

    public AdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ads are as wide as the gallery. Gallery only lays out a neighbour whose edge lies inside
        // the gallery, and moving to the next ad needs that neighbour, so the ads overlap by 1px.
        setSpacing(-1);
    }

    /** Advances to the next ad every intervalMs milliseconds. */
    public void startAutoPlay(int intervalMs) {
        interval = intervalMs;
        removeCallbacks(autoPlay);
        if (interval > 0) {
            postDelayed(autoPlay, interval);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // One ad per fling: a rightward fling shows the previous ad, a leftward one the next.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            removeCallbacks(autoPlay);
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
        super.onDetachedFromWindow();
    }
}
