/*
 * Array adapter whose item ids come from position rather than content: position 0 reports id 3,
 * position 1 reports id 1, and position 2 or any later one reports id 0.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.widget.ArrayAdapter;

final class IdStringAdapter extends ArrayAdapter<String> {

    IdStringAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public long getItemId(int position) {
        switch (position) {
            case 0:
                return 3L;
            case 1:
                return 1L;
            case 2:
            default:
                return 0L;
        }
    }

}
