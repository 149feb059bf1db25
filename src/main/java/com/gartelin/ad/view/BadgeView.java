/*
 * Paints a filled shape and then centered text on each draw; setters change a Paint or a field and
 * call invalidate so the change is shown.
 */
package com.gartelin.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 徽标：在填充的形状上画文字。样式 1 为圆形，其他为圆角矩形
 */
public class BadgeView extends View {
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String badgeText = "";
    private int badgeStyle;

    public BadgeView(Context context) {
        super(context);
        // Center alignment makes the x given to drawText the middle of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBadgeText(String text) {
        badgeText = text;
        invalidate();
    }

    public void setBadgeColor(int color) {
        shapePaint.setColor(color);
        invalidate();
    }

    public void setBadgeTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** 文字大小，单位像素 */
    public void setBadgeTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setBadgeStyle(int style) {
        badgeStyle = style;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (badgeStyle == 1) {
            // The radius is half the shorter side so the circle fits: 80 by 40 gives radius 20 at
            // (40, 20).
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, shapePaint);
        } else {
            // The corner radius is a quarter of the height, so a view 40 px tall gets 10.
            canvas.drawRoundRect(new RectF(0, 0, w, h), h / 4, h / 4, shapePaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centers the glyphs:
        // ascent -30 and descent 8 put the baseline 11 below the middle.
        canvas.drawText(badgeText, w / 2, h / 2 - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
