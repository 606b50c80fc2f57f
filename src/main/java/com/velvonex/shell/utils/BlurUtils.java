package com.velvonex.shell.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BlurUtils {

    /**
     * Blurs the view's bitmap background, not its children: the bitmap shrunk by radius and
     * filtered back up to its size.
     */
    public static void applyBlurToViewBackground(Context context, View view, float radius) {
        Bitmap source = ((BitmapDrawable) view.getBackground()).getBitmap();
        int width = Math.max(1, Math.round(source.getWidth() / radius));
        int height = Math.max(1, Math.round(source.getHeight() / radius));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        view.setBackground(new BitmapDrawable(context.getResources(), blurred));
    }
}
