/*
 * Opens WebActivity for one entry, passing fields of the info array and a colour as extras, then
 * plays a custom transition.
 */
package com.galnotec.vid_lite;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

class WebLaunchClickListener implements View.OnClickListener {
    final ContactEvents owner;
    final String[] info;
    final int color;

    WebLaunchClickListener(ContactEvents owner, String[] info, int color) {
        this.owner = owner;
        this.info = info;
        this.color = color;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(owner.context, WebActivity.class);
        i.setAction("east");
        // Slots used are 1 for name, 4 for nick, 0 for image and 3 for scolor. Slot 0 is parsed as
        // an integer, so it must be numeric.
        i.putExtra("name", info[1]);
        i.putExtra("nick", info[4]);
        i.putExtra("image", Integer.valueOf(info[0]));
        i.putExtra("scolor", info[3]);
        // The colour is sent as eight hex digits in ARGB order, so opaque red 0xFFFF0000 becomes
        // "FFFF0000".
        i.putExtra("color", String.format("%02X%02X%02X%02X",
                Color.alpha(color),
                Color.red(color),
                Color.green(color),
                Color.blue(color)));
        owner.startActivity(i);
        // The transition must follow startActivity to apply to this launch.
        owner.overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
    }
}
