package com.torlevel.assistant.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torlevel.assistant.R;

/**
 * Introduction text that shows its first lines and expands to the whole text on a tap. A TextView
 * with id tv_more in the same window (if any) is shown only when the text is longer than the
 * collapsed lines, reads "展开"/"收起", and toggles too. New text starts collapsed.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 3;
    private boolean expanded;
    private boolean overflow;

    private final Runnable updateMore = new Runnable() {
        @Override
        public void run() {
            View more = getRootView().findViewById(R.id.tv_more);
            if (more instanceof TextView) {
                TextView tvMore = (TextView) more;
                tvMore.setVisibility(overflow ? View.VISIBLE : View.GONE);
                String label = getResources().getString(expanded ? R.string.expandable_less : R.string.expandable_more);
                if (!label.contentEquals(tvMore.getText())) {
                    tvMore.setText(label);
                }
                tvMore.setOnClickListener(ExpandableTextView.this);
            }
        }
    };

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        expanded = false;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            // Count the lines of the whole text at this width, then show all of them or the first few.
            int lines = new StaticLayout(getText(), getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getLineCount();
            overflow = lines > COLLAPSED_LINES;
            int maxLines = overflow && !expanded ? COLLAPSED_LINES : Integer.MAX_VALUE;
            if (getMaxLines() != maxLines) {
                setMaxLines(maxLines);
            }
            removeCallbacks(updateMore);
            post(updateMore);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        if (!overflow) {
            return;
        }
        expanded = !expanded;
        requestLayout();
    }
}
