/*
 * Makes a toggle govern the siblings that follow it in its parent. Unchecking disables every later
 * child, and checking enables them again and moves focus to the event's time field; children
 * placed before the toggle are left alone.
 */
package com.galnotec.vid_lite;

import android.view.ViewGroup;
import android.widget.CompoundButton;

class ChildEnableToggleListener implements CompoundButton.OnCheckedChangeListener {

    final ContactEvents events;

    ChildEnableToggleListener(ContactEvents contactEvents) {
        events = contactEvents;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ViewGroup linearParent = (ViewGroup) compoundButton.getParent();
        int compoundIndex = linearParent.indexOfChild(compoundButton);
        if (!isChecked) {
            for (int i = compoundIndex + 1; i < linearParent.getChildCount(); i++) {
                linearParent.getChildAt(i).setEnabled(false);
            }
        } else {
            for (int i = compoundIndex + 1; i < linearParent.getChildCount(); i++) {
                linearParent.getChildAt(i).setEnabled(true);
            }
            // Focus moves only when enabling, not when disabling.
            events.timeView.requestFocus();
        }
    }
}
