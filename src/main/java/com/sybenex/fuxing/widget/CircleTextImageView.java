/*
 * Draws a circle that fits the smaller side of the view, centered. It works from a stored label
 * and fill color, and each setter invalidates the view so onDraw runs again. onDraw paints the
 * fill, lets ImageView draw the image clipped to the circle, then centers the label with a size
 * scaled to the radius.
 */
package com.sybenex.fuxing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：有图片时画圆形图片，没有图片时在填充色的圆上画文字（名字）。
 * 画的顺序：填充色圆 → 圆形裁剪的图片 → 文字，所以 setText("") 加图片只显示图片。
 */
public class CircleTextImageView extends ImageView {

    private String mText = "";
    /**
     * TRANSPARENT doubles as "no fill", so the fill circle is skipped entirely.
     */
    private int mFillColor = Color.TRANSPARENT;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();

    public CircleTextImageView(Context context) {
        this(context, null);
    }

    public CircleTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Center-crop makes the image cover the whole view before the circle clip, leaving no
        // empty corners inside the circle.
        setScaleType(ScaleType.CENTER_CROP);
        mFillPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 没有头像图片时显示的文字，空串表示不画文字
     */
    public void setText(String text) {
        // null is stored as "", which means no text is drawn.
        mText = text == null ? "" : text;
        invalidate();
    }

    /**
     * 圆的背景填充色
     */
    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For example, a 100×80 view gives center (50, 40) and radius 40.
        float radius = Math.min(cx, cy);
        // Before layout the size is zero, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        if (mFillColor != Color.TRANSPARENT) {
            mFillPaint.setColor(mFillColor);
            canvas.drawCircle(cx, cy, radius, mFillPaint);
        }
        if (getDrawable() != null) {
            mClipPath.reset();
            mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            // save and restore limit the clip to the image, so the label drawn afterwards is not
            // clipped.
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        }
        if (!TextUtils.isEmpty(mText)) {
            // 字号随圆的大小变化，两个字正好放得下
            mTextPaint.setTextSize(radius * (mText.length() > 2 ? 0.55f : 0.7f));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting half their sum centers the
            // glyphs on cy. For example, ascent -26 and descent 7 put the baseline at cy + 9.5.
            canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}
