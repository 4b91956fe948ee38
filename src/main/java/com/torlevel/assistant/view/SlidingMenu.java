package com.torlevel.assistant.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.torlevel.assistant.R;

/**
 * Side menu of the main screen. Its single child is a horizontal LinearLayout holding the menu
 * (first child) and the content (second child). The menu is 3/4 of this view's width and the
 * content its full width; the menu starts hidden to the left. A drag that starts at the left edge
 * (or anywhere while the menu is open) moves it, and on release it snaps open or closed.
 * A view with id view_slideingmenu inside the content is shown, fading in, while the menu is
 * open, so that it covers the content and can take the tap that closes the menu.
 */
public class SlidingMenu extends HorizontalScrollView {
    private static final float MENU_RATIO = 0.75f;
    private static final int EDGE_DP = 30;
    private static final int ANIMATION_MS = 250;

    private final int edgeSize;
    private int viewWidth;
    private int menuWidth;
    private boolean open;
    private boolean dragAllowed;
    private ValueAnimator animator;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        edgeSize = (int) (EDGE_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width != viewWidth && getChildCount() > 0) {
            viewWidth = width;
            menuWidth = (int) (width * MENU_RATIO);
            ViewGroup wrapper = (ViewGroup) getChildAt(0);
            wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
            wrapper.getChildAt(1).getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollTo(open ? 0 : menuWidth, 0);
        }
    }

    public void openMenu() {
        open = true;
        slideTo(0);
    }

    public void closeMenu() {
        open = false;
        slideTo(menuWidth);
    }

    private void slideTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // While closed, only an edge drag opens the menu, so horizontal gestures in the
            // content (the ad carousel, the screenshot strip) keep working.
            dragAllowed = open || ev.getX() < edgeSize;
            if (dragAllowed && animator != null) {
                animator.cancel();
            }
        }
        return dragAllowed && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragAllowed) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // End the drag without the scroll view's own fling; the menu snaps instead.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (getScrollX() < menuWidth / 2) {
                openMenu();
            } else {
                closeMenu();
            }
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View overlay = findViewById(R.id.view_slideingmenu);
        if (overlay != null && menuWidth > 0) {
            float shown = 1f - Math.min(l, menuWidth) / (float) menuWidth;
            overlay.setVisibility(shown > 0f ? View.VISIBLE : View.GONE);
            overlay.setAlpha(shown);
        }
    }
}
