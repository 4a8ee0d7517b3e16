/*
 * Draws one row as three parts side by side: the label at the left, the percent text in a
 * right-hand column sized for "100%", and a rounded track with a filled bar between them. setValue
 * stores only the clamped ratio. setLabel and setStyle change what onDraw paints. The height is
 * one text line plus one gap.
 */
package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talnelin.dispatcher.R;

/**
 * One labelled horizontal bar: the label, a track filled to value/total, and the share in percent.
 * Style 1 fills in blue, style 2 in orange.
 */
public class HorizontalBar extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8dp in px. It is the space between the parts and the bar's thickness, and half of it is the
     * corner radius.
     */
    private final float gap;
    private String label = "";
    private float ratio;

    public HorizontalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        gap = 8 * density;
        // 13sp is converted with the scaled density, so the text follows the system font size
        // setting.
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(ContextCompat.getColor(context, R.color.color33));
        trackPaint.setColor(ContextCompat.getColor(context, R.color.colorf5));
        setStyle(1);
    }

    public void setStyle(int style) {
        barPaint.setColor(ContextCompat.getColor(getContext(), style == 2 ? R.color.color_auditing : R.color.colorPrimary));
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    /** A total of 0 shows an empty bar. */
    public void setValue(float value, float total) {
        // Value 3 of total 4 gives 0.75 and "75%". Value 5 of 4 is clamped to 1, and a negative
        // value to 0.
        ratio = total > 0 ? Math.max(0f, Math.min(1f, value / total)) : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent + gap) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String percent = Math.round(ratio * 100) + "%";
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // ascent is negative, so subtracting half of descent+ascent moves the baseline down until
        // the middle of the text sits on centerY.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(label, left, baseline, textPaint);
        float trackLeft = left + textPaint.measureText(label) + gap;
        // Room for "100%" is always reserved, so the track keeps the same length whatever percent
        // is shown.
        float trackRight = right - textPaint.measureText("100%") - gap;
        canvas.drawText(percent, trackRight + gap, baseline, textPaint);
        // A label too wide for the view leaves no room for the track. Both texts are still drawn,
        // but the bar is skipped.
        if (trackRight <= trackLeft) {
            return;
        }
        float half = gap / 2;
        canvas.drawRoundRect(trackLeft, centerY - half, trackRight, centerY + half, half, half, trackPaint);
        canvas.drawRoundRect(trackLeft, centerY - half, trackLeft + (trackRight - trackLeft) * ratio,
                centerY + half, half, half, barPaint);
    }
}
