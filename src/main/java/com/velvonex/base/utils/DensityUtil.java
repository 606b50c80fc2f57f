/*
 * Converts dp to whole pixels with the app's density, rounding: 540 dp at density 2.0 gives 1080.
 */
package com.velvonex.base.utils;

import com.velvonex.project.application.ProjectApplication;

public class DensityUtil {

    public static int dip2px(float dp) {
        return (int) (dp * ProjectApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
