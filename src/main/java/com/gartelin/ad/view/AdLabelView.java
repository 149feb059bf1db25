/*
 * Builds one small rounded label TextView in code at construction and pins it to the bottom-right
 * corner of this RelativeLayout. Its text, colours, padding and margins are all fixed.
 */
package com.gartelin.ad.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdLabelView extends RelativeLayout {
    private Context mContext;
    private TextView label;

    /**
     * There is no single-argument constructor, so code that creates this view directly passes null
     * attrs.
     */
    public AdLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initLabel();
    }

    private void initLabel(){

        label = new TextView(mContext);
        label.setText("广告");
        label.setTextColor(0xccFFFFFF);
        // Text size is set in sp, so it follows the user's font scale.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);


        GradientDrawable drawableText = new GradientDrawable();
        drawableText.setShape(GradientDrawable.RECTANGLE);
        drawableText.setColor(0x99333333);
        // The radius is in raw pixels, unlike the dp padding and margins below.
        drawableText.setCornerRadius(3);
        label.setBackground(drawableText);

        // Each dp value is converted to pixels with the display density and then truncated by the
        // cast. For example, 5dp at density 1.5 gives 7.5, which becomes 7px.
        label.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())
                ,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics())
                ,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics())
                ,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        label.setLayoutParams(layoutParams);
        addView(label);
    }
}
