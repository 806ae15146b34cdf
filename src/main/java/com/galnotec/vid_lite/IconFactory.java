/*
 * Builds small list icons as BitmapDrawables. A source picture is chosen from a text tag or given
 * as a resource id, optionally tinted, scaled by the source's density and placed on a transparent
 * canvas. When byCount is set, a themed back arrow is added at its left. Both public methods end
 * in drawIcon.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.lang.ref.WeakReference;

public class IconFactory {

    private Resources resources;
    Resources.Theme theme;
    private WeakReference<Context> contextRef;

    /**
     * Theme and resources are read once here, so later calls never need the context, which is held
     * only weakly.
     */
    public IconFactory(Context context) {
        contextRef = new WeakReference<>(context);
        Context cont = contextRef.get();
        theme = cont.getTheme();
        resources = cont.getResources();
    }

    /**
     * Picks the picture by tag. The exact tag "data" takes the theme's vid image; otherwise the
     * first substring that matches, in the order vk, fb, ok, mm, settings, vid, wins. Anything
     * else keeps the theme's contact image, and a tag such as "vk_fb" gets the vk icon.
     */
    public BitmapDrawable createIconFor(String from, boolean byCount) {
        TypedValue vidImage = new TypedValue();
        TypedValue contImage = new TypedValue();
        theme.resolveAttribute(R.attr.from_vid_image, vidImage, true);
        theme.resolveAttribute(R.attr.from_cont_image, contImage, true);
        // Decoded up front as the fallback, so an unmatched tag still yields an icon.
        Bitmap icon = BitmapFactory.decodeResource(resources, contImage.resourceId);

        if (from.contentEquals("data")) {
            icon = BitmapFactory.decodeResource(resources, vidImage.resourceId);
        }
        else if (from.contains("vk")) {
            icon = BitmapFactory.decodeResource(resources,R.drawable.ic_vk);
        }
        else if (from.contains("fb")) {
            icon = BitmapFactory.decodeResource(resources,R.drawable.ic_fb);
        }
        else if (from.contains("ok")) {
            icon = BitmapFactory.decodeResource(resources,R.drawable.ic_ok);
        }
        else if (from.contains("mm")) {
            icon = BitmapFactory.decodeResource(resources,R.drawable.ic_mm);
        }
        else if (from.contains("settings")) {
            icon = BitmapFactory.decodeResource(resources,R.drawable.ic_settings);
        }
        else if (from.contains("vid")) {
            icon = BitmapFactory.decodeResource(resources,R.drawable.ic_launcher);
        }

        // Passing 0 as the color selects the untinted path.
        return drawIcon(byCount, icon,0);
    }

    /**
     * colorString holds a color resource id as decimal text. "0" means no tint, and any other
     * non-numeric text throws NumberFormatException.
     */
    public BitmapDrawable createColoredIcon(int iconId, boolean byCount, String colorString) {
        Bitmap iconToColor = BitmapFactory.decodeResource(resources, iconId);
        int color;
        if (!colorString.contentEquals("0")) {
            // From Android M the theme-aware getColor is used; older releases use the overload
            // without a theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color =  resources.getColor(Integer.valueOf(colorString), theme);
            } else color = resources.getColor(Integer.valueOf(colorString));

            // A resource whose color value is 0, fully transparent black, comes out untinted too,
            // since drawIcon treats 0 as no tint.
            return drawIcon(byCount, iconToColor,color);
        }
        return drawIcon(byCount, iconToColor,0);
    }

    /**
     * Lays out in dp multiplied by a density factor. The image is a 36 dp square placed 10 dp from
     * the top, shifted right by a 24 dp arrow slot when byCount is set, on a canvas 56 dp high.
     */
    private BitmapDrawable drawIcon(boolean byCount, Bitmap source, int color) {
        final int IMAGE_SIZE_DP_PORTRAIT = 36;
        final int IMAGE_SIZE_DP_LANDSCAPE = 56;
        final int ARROW_SIZE_DP = 24;
        int arrowBackNeck = 0;
        int iconWidthPx = IMAGE_SIZE_DP_PORTRAIT;
        Bitmap arrowBitmap=null;

        Paint paint = new Paint();
        if (byCount) {
            TypedValue value = new TypedValue();
            theme.resolveAttribute(R.attr.arrow_back,value,true);
            arrowBitmap = BitmapFactory.decodeResource(resources,value.resourceId);
            iconWidthPx = IMAGE_SIZE_DP_PORTRAIT + ARROW_SIZE_DP;
            arrowBackNeck = ARROW_SIZE_DP;
        }

        // scale rounds density/160 up, while multiplier truncates it, to at least 1. At 240 dpi
        // they are 2 and 1; at 480 dpi both are 3, giving a 180x168 canvas with the arrow. The
        // canvas of a tinted icon takes the rounded factor, so the icon that uses it fits.
        double scale = Math.ceil((double) source.getDensity() / DisplayMetrics.DENSITY_DEFAULT);
        int normalBackNeck = (int)scale;
        int multiplier = Math.max(1, source.getDensity() / DisplayMetrics.DENSITY_DEFAULT);
        int bitmapWidth = iconWidthPx * normalBackNeck;
        // At 240 dpi, untinted and with the arrow, the canvas is 120x56; the 36-pixel image sits
        // at x 48, y 20 and ends exactly at the bottom edge.
        int bitmapHeight = IMAGE_SIZE_DP_LANDSCAPE * (color != 0 ? normalBackNeck : multiplier);
        int drawTop = 10;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // SRC copies source pixels, alpha included, instead of blending them over what is already
        // there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        if (color!=0) {
            int tinyImageSize = IMAGE_SIZE_DP_PORTRAIT * normalBackNeck;
            // Scaled with the rounded factor, matching the tinted canvas height; at 240 dpi that
            // is 72 pixels, drawn at x 48, y 10.
            Bitmap preBitmap = Bitmap.createScaledBitmap(source,tinyImageSize,tinyImageSize,false);
            Paint tintPaint = new Paint();
            // SRC_IN keeps each source pixel's alpha and replaces its color with the tint, so the
            // shape stays and only the color changes.
            tintPaint.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));
            // tinted icons are drawn slightly higher
            canvas.drawBitmap(preBitmap, arrowBackNeck * normalBackNeck, (drawTop-5) *normalBackNeck, tintPaint);
        }
        else {
            int largeImageSize = IMAGE_SIZE_DP_PORTRAIT * multiplier;
            // Scaled with the truncated factor, while its offsets use the rounded one.
            Bitmap preBitmap = Bitmap.createScaledBitmap(source,largeImageSize,largeImageSize,false);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawBitmap(preBitmap, arrowBackNeck * normalBackNeck, drawTop * normalBackNeck, paint);
        }

        if (byCount) {
            // The arrow keeps its decoded size and goes at x 0, 12 times the truncated factor
            // down. It is drawn last in SRC mode, so its pixels, transparent ones included,
            // replace whatever lies beneath its bounds.
            canvas.drawBitmap(arrowBitmap,0,12*multiplier,paint);
        }

        return new BitmapDrawable(resources,bitmap);
    }

}
