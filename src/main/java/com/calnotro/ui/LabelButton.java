package com.calnotro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/** An image button that writes its content description on its image, as the placeholder icons are plain shapes. */
public class LabelButton extends ImageButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            float x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
            float y = (getPaddingTop() + getHeight() - getPaddingBottom() - mPaint.ascent() - mPaint.descent()) / 2f;
            canvas.drawText(getContentDescription().toString(), x, y, mPaint);
        }
    }
}
