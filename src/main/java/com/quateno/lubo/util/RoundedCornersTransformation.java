/*
 * Glide bitmap transformation that redraws an image with rounded corners. transform ignores the
 * requested output size and returns a bitmap as large as the source. That bitmap is filled by a
 * rounded rectangle painted with the source as a clamped shader.
 */
package com.quateno.lubo.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    /**
     * Static, so every instance draws with the radius set by the most recently constructed one.
     */
    private static float radius = 0f;

    /**
     * Uses a 4dp corner radius.
     */
    public RoundedCornersTransformation() {
        this(4);
    }

    /**
     * @param dp corner radius
     */
    public RoundedCornersTransformation(int dp) {
        // Converts dp to pixels with the system display density: 4dp at a density of 2.0 gives
        // 8px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool,
                                        Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    private static Bitmap roundCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // ARGB_8888 keeps an alpha channel, so the corner areas outside the rounded rectangle can
        // stay transparent.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
