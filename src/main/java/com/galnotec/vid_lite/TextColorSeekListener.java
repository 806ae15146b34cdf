/*
 * Recolors the widget preview from a seek bar. The value is turned into a color pair: the first
 * color goes to the label text, the other views' text and both icons, and the second serves as a
 * contrasting label background at the extremes. The value is also stored in the widget
 * preferences.
 */
package com.galnotec.vid_lite;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

class TextColorSeekListener implements SeekBar.OnSeekBarChangeListener {

    final WidgetSet widgets;
    final TextView text;
    final String theme;
    final ImageView iconView;
    final Drawable iconDrawable;
    final ImageView secondIconView;
    final Drawable secondIconDrawable;

    TextColorSeekListener(WidgetSet wSet, TextView textToSet, String setTheme, ImageView iconView, Drawable icon, ImageView secondIconView, Drawable icon2) {
        widgets = wSet;
        text = textToSet;
        theme = setTheme;
        this.iconView = iconView;
        iconDrawable = icon;
        this.secondIconView = secondIconView;
        secondIconDrawable = icon2;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        int[] colors = widgets.backgroundColors(value);
        text.setTextColor(colors[0]);

        // Reads as (value above 80 and Dark theme) or (value below 20 and Light theme), since &&
        // binds tighter than ||. For example, 90 on Dark gets the backing color, while 90 on Light
        // stays transparent.
        if (value>80 && theme.contentEquals("Dark") || value<20 && theme.contentEquals("Light")) {
            text.setBackgroundColor(colors[1]);
        }
        else text.setBackgroundColor(Color.TRANSPARENT);

        widgets.applyTextColors(colors);

        widgets.tintDrawable(iconDrawable,colors[0]);
        // Drawables are set again after tinting so the views show the new color.
        iconView.setImageDrawable(iconDrawable);
        widgets.tintDrawable(secondIconDrawable,colors[0]);
        secondIconView.setImageDrawable(secondIconDrawable);
        // Stored under "colTextW" on every change.
        widgets.prefs.edit().putInt("colTextW",value).apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
