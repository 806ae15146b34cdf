/*
 * Applies seek bar progress as the widget background's opacity. The number is shown in a label,
 * scaled to a 0–255 alpha on the shared drawable, pushed to the preview and stored in the widget
 * preferences.
 */
package com.galnotec.vid_lite;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {

    final WidgetSet widgets;
    final TextView label;
    final Drawable background;
    final ImageView preview;

    AlphaSeekListener(WidgetSet wSet, TextView label, Drawable bgDrawable, ImageView preview) {
        widgets = wSet;
        this.label = label;
        background = bgDrawable;
        this.preview = preview;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean b) {
        label.setText(String.valueOf(value));
        // Multiplying by 2.55 and truncating turns 100 into 255 and 50 into 127.
        background.setAlpha((int) (value*2.55));
        preview.setImageDrawable(background);
        // Written on every change, not only when tracking stops.
        widgets.prefs.edit().putInt("alfaBgW",value).apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
