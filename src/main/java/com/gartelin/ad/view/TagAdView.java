/*
 * TextView with a normal and a selected pair of text and background colors; the selected pair is
 * also used while pressed. Every setter stores one value and reruns applyStyle, which rebuilds
 * both state lists from the current values. The constructor's call applies the defaults of black
 * text on a transparent background.
 */
package com.gartelin.ad.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.gartelin.ad.utils.DisplayUtils;

/**
 * 标签样式的文字：普通与按下/选中两种状态各有文字色和背景色，可设圆角
 */
public class TagAdView extends TextView {
    private int textColor = Color.BLACK;
    private int textColorSelected = Color.BLACK;
    private int backColor = Color.TRANSPARENT;
    private int backColorSelected = Color.TRANSPARENT;
    private boolean fillet;
    private int radius;

    public TagAdView(Context context) {
        super(context);
        applyStyle();
    }

    public void setTextColori(int color) {
        textColor = color;
        applyStyle();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        applyStyle();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot read.
     */
    public void setBackColor(String color) {
        backColor = Color.parseColor(color);
        applyStyle();
    }

    public void setBackColorSelected(String color) {
        backColorSelected = Color.parseColor(color);
        applyStyle();
    }

    public void setFillet(boolean fillet) {
        this.fillet = fillet;
        applyStyle();
    }

    /** 圆角半径，单位 dp */
    public void setRadius(int radius) {
        // Used only when fillet is true, and converted to pixels inside shape.
        this.radius = radius;
        applyStyle();
    }

    /**
     * Values are pixels, passed straight to setPadding.
     */
    public void setAdTextPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    private void applyStyle() {
        // Order matters: a state list picks the first entry whose states are all present, so the
        // empty set must come last as the fallback.
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}};
        setTextColor(new ColorStateList(states, new int[]{textColorSelected, textColorSelected, textColor}));
        StateListDrawable background = new StateListDrawable();
        background.addState(states[0], shape(backColorSelected));
        background.addState(states[1], shape(backColorSelected));
        background.addState(states[2], shape(backColor));
        // Replaces any background set from outside each time a setter runs.
        setBackground(background);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (fillet) {
            // Example: a radius of 8 dp at density 2 gives 16 px.
            drawable.setCornerRadius(DisplayUtils.dp2px(getContext(), radius));
        }
        return drawable;
    }
}
