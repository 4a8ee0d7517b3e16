/*
 * Draws an EditText's content as a row of fixed-width rounded boxes, one per allowed character,
 * with each typed character centred in its own box. onTextChanged keeps a trimmed copy of the text
 * and its length, then invalidates. onDraw reads that cached state to outline every box, draw the
 * characters, and, while focused, highlight the box where the next character goes. The setters
 * update a field and usually its Paint, then request a redraw. checkVerifyCode reports whether
 * exactly passwordLength characters were entered.
 */
package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.util.MyUtils;

public class PlateNumberInputView extends AppCompatEditText {
    private int borderColor = 0xFFCCCCCC;
    private float borderWidth = 5;
    private float borderRadius = 3;
    private int passwordLength = 6;
    private int passwordColor = 0xFFFF0000;
    private int bgColor = 0xFFFF0000;//未使用
    private int interval = 0;
    private float passwordWidth = 8;
    private float passwordRadius = 3;//未使用

    private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int defaultSplitLineWidth = 2;
    private static final int defaultContMargin = 5;

    /**
     * Box width is fixed at 34dp in pixels, and every box and character position comes from it
     * plus interval rather than from the view's width.
     */
    private int itemWidth = MyUtils.dip2px(getContext(), 34);

    /**
     * Gap in pixels between neighbouring boxes; there is no invalidate here, so it applies from
     * the next draw.
     */
    public void setInterval(int value) {
        this.interval = value;
    }

    public PlateNumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Converts the sp defaults to pixels, truncated to whole numbers, so they serve as
        // fallbacks when the attributes below are absent.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.borderWidth, dm);
        this.borderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.borderRadius, dm);
        this.passwordWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.passwordWidth, dm);
        this.passwordRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.passwordRadius, dm);



        // The attributes are read by index into this styleable array, so the indexes below must
        // match the order in which its attributes are declared.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VerifyCodeInputView, 0, 0);



        this.borderColor = a.getColor(1, borderColor);
        this.borderWidth = a.getDimension(3, borderWidth);
        this.borderRadius = a.getDimension(2, borderRadius);
        // No LengthFilter is installed for this value here; only setPasswordLength installs one.
        this.passwordLength = a.getInt(5, passwordLength);
        this.passwordColor = a.getColor(4, passwordColor);
        this.bgColor = a.getColor(0, bgColor);
        this.passwordWidth = a.getDimension(7, passwordWidth);
        this.passwordRadius = a.getDimension(6, passwordRadius);
        a.recycle();

        borderPaint.setStrokeWidth(this.borderWidth);
        borderPaint.setColor(this.borderColor);

        passwordPaint.setStrokeWidth(this.passwordWidth);
        passwordPaint.setStyle(Paint.Style.FILL);
        passwordPaint.setColor(this.passwordColor);
        passwordPaint.setTextSize(MyUtils.sp2px(getContext(), 22));

        selDividerPaint.setColor(getResources().getColor(R.color.color008ef1));
        selDividerPaint.setStrokeWidth(defaultSplitLineWidth);
        // This overwrites any border colour read from attributes, and the box outlines use it
        // until setBorderColor is called.
        borderColor = Color.parseColor("#BBBBBB");
    }

    /**
     * 默认线宽 2px
     */
    private void drawborders(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        borderPaint.setColor(borderColor);
        // The stroke is reset to 2px on every call, so a width set earlier on borderPaint does not
        // reach these outlines.
        borderPaint.setStrokeWidth(defaultSplitLineWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        // Box i starts at i * (itemWidth + interval); with itemWidth 102 and interval 0, box 2
        // spans x 204 to 306.
        for (int i = 0; i < passwordLength; i++) {
            float l = (i + 0) * (itemWidth + interval);
            float r = l + itemWidth;

            // Each box is inset 10px from the top, reaches the bottom edge, and has 10px corner
            // radii.
            canvas.drawRoundRect(new RectF(l, defaultContMargin * 2, r, height), defaultContMargin * 2, defaultContMargin * 2, borderPaint);
        }
    }

    /**
     * 默认线宽 2px
     */
    private void drawSelBorder(Canvas canvas) {
        // When every box is filled there is no next box to highlight.
        if (textLength == passwordLength) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        // The next empty box's index equals the text length, so after 3 characters box 3 is
        // highlighted.
        int i = textLength;
        float l = (i) * (itemWidth + interval);
        float r = l + itemWidth;
        RectF selRect = new RectF(l, defaultContMargin * 2, r, height);

        selDividerPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(selRect, defaultContMargin * 2, defaultContMargin * 2, selDividerPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        RectF rect = new RectF(0, 0, width, height);

        borderPaint.setColor(borderColor);

        RectF boxRect =
                new RectF(rect.left + defaultContMargin, rect.top + defaultContMargin, rect.right - defaultContMargin, rect.bottom - defaultContMargin);

        drawborders(canvas);

        int halfHeight = height / 2;
        int length = width / passwordLength;
        int offsetStart = length / 2;

        // Each character is centred in its box: with box left 204, itemWidth 102 and a glyph 40
        // wide, x = 204 + 51 - 20 = 235.
        for (int i = 0; i < textLength; i++) {
            String text = String.valueOf(this.text.charAt(i));
            Rect textRect = getTextWidth(passwordPaint, text);
            int left = i * (itemWidth + interval);
            left += (itemWidth / 2 - textRect.width() / 2);
            // The baseline sits 10dp below the vertical middle.
            canvas.drawText(text, left, halfHeight + MyUtils.dip2px(getContext(), 10), passwordPaint);
        }

        // With focus, the highlight is drawn over the outlines already drawn; without focus, the
        // outlines are drawn again.
        if (hasFocus()) {
            drawSelBorder(canvas);
        } else {
            drawborders(canvas);
        }
    }

    private CharSequence text;
    private int textLength;

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The trimmed copy keeps leading and trailing spaces out of the boxes, and drawing and
        // checkVerifyCode count only this trimmed length.
        this.text = text.toString().trim();
        textLength = this.text.toString().length();
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        // setFilters replaces any existing filters with a single LengthFilter, so typing stops at
        // the box count.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        invalidate();
    }

    public int getPasswordColor() {
        return passwordColor;
    }

    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        passwordPaint.setColor(passwordColor);
        invalidate();
    }

    public float getPasswordWidth() {
        return passwordWidth;
    }

    public void setPasswordWidth(float passwordWidth) {
        this.passwordWidth = passwordWidth;
        passwordPaint.setStrokeWidth(passwordWidth);
        invalidate();
    }

    public float getPasswordRadius() {
        return passwordRadius;
    }

    public void setPasswordRadius(float passwordRadius) {
        this.passwordRadius = passwordRadius;
        invalidate();
    }

    private Rect getTextWidth(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);

        return rect;
    }

    public boolean checkVerifyCode() {
        // With passwordLength 6 and 4 characters entered, this shows a toast naming 6 and returns
        // false.
        if (textLength != passwordLength) {
            Toast.makeText(getContext(), "请输入" + passwordLength + "位验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public String getTextValue() {
        // Returns "" for empty input, otherwise the trimmed text as a String.
        return text.length() == 0 ? "" : String.valueOf(text);
    }

    public void setTextValue(String text) {
       // super.setText leads to onTextChanged, which replaces this value with its trimmed form and
       // updates textLength.
       this.text = text;
       super.setText(text);
    }
}
