package com.galnotec.vid_lite;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;

/**
 * Positive-button handler of the phone dialog: the e-mail dialog's twin for entryLabels[4].
 */
class ConfirmEditListener extends DialogConfirmListener {
    ConfirmEditListener(AddEntryChoiceListener owner, EditText editText, TextView nameView, TextView descriptionView, String label, ViewGroup group, ImageView del) {
        super(owner, editText, nameView, descriptionView, label, group, del);
        index = 4;
    }
}
