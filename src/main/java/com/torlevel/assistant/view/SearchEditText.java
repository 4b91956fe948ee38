package com.torlevel.assistant.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search box with a clear button at its right end, shown while there is text. Tapping it empties
 * the box (which reaches the caller's TextWatcher like any other edit). The icon is the layout's
 * drawableRight if one is given, otherwise the framework's clear icon.
 */
public class SearchEditText extends EditText {
    private final Drawable clearDrawable;

    @SuppressWarnings("deprecation")
    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable right = getCompoundDrawables()[2];
        if (right != null) {
            clearDrawable = right;
        } else {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (getTextSize() * 1.3f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? clearDrawable : null;
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
