/*
 * Delegates to View.generateViewId, whose ids do not clash with build-generated resource ids.
 */
package com.gartelin.ad.utils;

import android.view.View;

/**
 * 生成不重复的 View id
 */
public class IdGenerator {

    public static int generateViewId() {
        return View.generateViewId();
    }
}
