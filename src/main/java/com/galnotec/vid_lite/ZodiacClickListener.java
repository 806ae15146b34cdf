/*
 * Opens the web screen in zodiac mode for the event's sign, passing the name, nick, image id and
 * card color, and plays a custom transition.
 */
package com.galnotec.vid_lite;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

class ZodiacClickListener implements View.OnClickListener {

    final ContactEvents events;
    /**
     * Needs at least four entries: parts[0] is an image id in decimal text, parts[1] the name and
     * parts[3] the nick.
     */
    final String[] parts;
    final int color;

    ZodiacClickListener(ContactEvents contactEvents, String[] strings, int cardColor) {
        events = contactEvents;
        parts = strings;
        color = cardColor;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(events.context, WebActivity.class);
        intent.setAction("zodiac");
        intent.putExtra("name",parts[1]);
        intent.putExtra("nick",parts[3]);
        intent.putExtra("scolor","0");
        intent.putExtra("image",Integer.valueOf(parts[0]));
        // The color becomes eight hex digits in alpha, red, green, blue order, so opaque red
        // 0xFFFF0000 gives "FFFF0000".
        intent.putExtra("color",String.format("%02X%02X%02X%02X",Color.alpha(color),Color.red(color),Color.green(color),Color.blue(color)));
        events.startActivity(intent);
        events.overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
    }

}
