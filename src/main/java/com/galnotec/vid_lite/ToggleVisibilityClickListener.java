/*
 * Switches a ContactEvents card between expanded and collapsed: the detail view and the summary
 * view are shown alternately, and the arrow takes the matching icon. The current state is read
 * from the detail view's visibility, so INVISIBLE or GONE both count as collapsed and expand on
 * the next click.
 */
package com.galnotec.vid_lite;

import android.graphics.drawable.Drawable;
import android.view.View;

class ToggleVisibilityClickListener implements View.OnClickListener {

    final ContactEvents events;
    final Drawable collapsedIcon;
    final Drawable expandedIcon;

    ToggleVisibilityClickListener(ContactEvents e, Drawable icc, Drawable ice) {
        events = e;
        collapsedIcon = icc;
        expandedIcon = ice;
    }

    @Override
    public void onClick(View v) {
        if (events.contactDataBig.getVisibility() == View.VISIBLE) {
            events.contactDataBig.setVisibility(View.GONE);
            events.summaryView.setVisibility(View.VISIBLE);
            events.arrowButton.setImageDrawable(collapsedIcon);
        } else {
            events.contactDataBig.setVisibility(View.VISIBLE);
            events.summaryView.setVisibility(View.GONE);
            events.arrowButton.setImageDrawable(expandedIcon);
        }
    }
}
