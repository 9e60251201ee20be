/*
 * Glide transformation that rounds a picture's corners and tints it. transform draws the source
 * through a shader into a rounded rectangle on a pooled bitmap of the same size, fills the flagged
 * corners back to square, then paints the overlay colour over the same shape. updateDiskCacheKey,
 * equals and hashCode all derive from the same six values, so Glide's caches treat two instances
 * with equal settings as one. setExceptCorner must therefore be called before the transformation
 * is handed to Glide, because the flags it sets are part of that identity.
 */
package com.valbenia.smartpro.scene.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds the corners of a cover picture and lays the given colour over it (so white text stays
 * readable on it). Corners passed as true to setExceptCorner stay square.
 */
public class GlideCircleTransform extends BitmapTransformation {
    private final int overlayColor;
    private final float radius;
    private boolean exceptLeftTop, exceptRightTop, exceptLeftBottom, exceptRightBottom;

    public GlideCircleTransform(Context context, int colorRes, float radius) {
        // The colour resource is resolved once, here, to an ARGB int.
        this.overlayColor = ContextCompat.getColor(context, colorRes);
        // The radius is given in dp and stored in pixels; for example, 8 dp at density 2.0 becomes
        // 16 px.
        this.radius = radius * context.getResources().getDisplayMetrics().density;
    }

    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        exceptLeftTop = leftTop;
        exceptRightTop = rightTop;
        exceptLeftBottom = leftBottom;
        exceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The output keeps the source size, and outWidth and outHeight are ignored. pool.get hands
        // back a cleared bitmap, so the area outside the shape stays transparent in ARGB_8888.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The source and the output have the same size, so the shader maps the picture one to one
        // and CLAMP never stretches it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // square corners are painted over the rounded ones
        if (exceptLeftTop) canvas.drawRect(0, 0, radius, radius, paint);
        // Each fill covers the radius-by-radius box in its corner; for example, at width 200 and
        // radius 16, the right-top box spans x 184 to 200 and y 0 to 16.
        if (exceptRightTop) canvas.drawRect(width - radius, 0, width, radius, paint);
        if (exceptLeftBottom) canvas.drawRect(0, height - radius, radius, height, paint);
        if (exceptRightBottom) canvas.drawRect(width - radius, height - radius, width, height, paint);
        // The second pass repeats the same shape, so the tint covers exactly the picture; the
        // overlay colour's alpha decides how much of the picture shows through.
        Paint overlay = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlay.setColor(overlayColor);
        canvas.drawRoundRect(rect, radius, radius, overlay);
        if (exceptLeftTop) canvas.drawRect(0, 0, radius, radius, overlay);
        if (exceptRightTop) canvas.drawRect(width - radius, 0, width, radius, overlay);
        if (exceptLeftBottom) canvas.drawRect(0, height - radius, radius, height, overlay);
        if (exceptRightBottom) canvas.drawRect(width - radius, height - radius, width, height, overlay);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is built from every setting that changes the pixels, so cached outputs differ
        // whenever the colour, the radius or any corner flag differs.
        messageDigest.update(("scene.GlideCircleTransform" + overlayColor + radius + exceptLeftTop + exceptRightTop
                + exceptLeftBottom + exceptRightBottom).getBytes());
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof GlideCircleTransform)) return false;
        GlideCircleTransform t = (GlideCircleTransform) o;
        return t.overlayColor == overlayColor && t.radius == radius && t.exceptLeftTop == exceptLeftTop
                && t.exceptRightTop == exceptRightTop && t.exceptLeftBottom == exceptLeftBottom
                && t.exceptRightBottom == exceptRightBottom;
    }

    @Override
    public int hashCode() {
        return ("scene.GlideCircleTransform" + overlayColor + radius + exceptLeftTop + exceptRightTop
                + exceptLeftBottom + exceptRightBottom).hashCode();
    }
}
