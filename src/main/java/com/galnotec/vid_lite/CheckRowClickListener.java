/*
 * Handles clicks on rows of the social chooser list. Each click toggles the row's checkbox and
 * moves the chooser's selected count up or down to match.
 */
package com.galnotec.vid_lite;

import android.view.View;
import android.widget.CheckBox;

class CheckRowClickListener implements View.OnClickListener {

    final SocialChooser chooser;
    CheckRowClickListener(SocialChooser chooser) {
        this.chooser = chooser;
    }
    
    @Override
    public void onClick(View v) {
        // A row whose checkbox is disabled is ignored, so clicking it neither toggles the box nor
        // changes the count.
        CheckBox cb = v.findViewById(R.id.sc_check);
        // Toggle the row checkbox and update the selection counter
        if (cb.isEnabled()) {
            cb.setChecked(!cb.isChecked());

            if (cb.isChecked()) {
                chooser.selectedCount++;
            } else {
                chooser.selectedCount--;
            }
        }
    }
}
