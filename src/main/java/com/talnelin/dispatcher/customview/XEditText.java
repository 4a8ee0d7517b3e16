package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.talnelin.dispatcher.R;

/**
 * Search field with an optional search icon on the left and a clear icon on the right; a tap on
 * the clear icon goes to the {@link DrawableRightListener}.
 */
public class XEditText extends AppCompatEditText {

    private boolean showRight;
    private boolean left;
    private DrawableRightListener drawableRightListener;

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        drawableRightListener = listener;
    }

    public void showRightDrawable(boolean show) {
        showRight = show;
        updateDrawables();
    }

    /** Shows the search icon on the left when true. */
    public void setLeft(boolean left) {
        this.left = left;
        updateDrawables();
    }

    public void clear() {
        setText("");
    }

    private void updateDrawables() {
        Drawable l = left ? ContextCompat.getDrawable(getContext(), R.mipmap.ic_search) : null;
        Drawable r = showRight ? ContextCompat.getDrawable(getContext(), R.mipmap.ic_delete_input) : null;
        setCompoundDrawablesWithIntrinsicBounds(l, null, r, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && drawableRightListener != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            // A tap on the icon is taken whole: no cursor move, no keyboard.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                drawableRightListener.onDrawableRightClick(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
