/*
 * Converts dp to pixels using the display density.
 */
package com.gartelin.ad.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DisplayUtils {

    /** dp 转为像素，四舍五入 */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 10 dp at density 2.625 is 26.25, then
        // 26.75, which gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
