/*
 * Rebuilds the before-unit spinner's adapter from the number typed into its field, keeping the
 * spinner's chosen position.
 */
package com.galnotec.vid_lite;

import android.text.Editable;
import android.text.TextWatcher;

class BeforeCountWatcher implements TextWatcher{
    final ContactEvents events;

    BeforeCountWatcher(ContactEvents events) {
        this.events = events;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){}

    @Override
    public void afterTextChanged(Editable sb) {
        // Empty text is skipped because Integer.valueOf needs digits; the selected index is read
        // first and set again because setAdapter swaps in a new list for the spinner.
        if (!sb.toString().contentEquals("")) {
            int spinnerState = this.events.beforeTypeSpinner.getSelectedItemPosition();
            this.events.beforeAdapter = this.events.createTimeUnitAdapter(Integer.valueOf(sb.toString()));
            this.events.beforeTypeSpinner.setAdapter(this.events.beforeAdapter);
            this.events.beforeTypeSpinner.setSelection(spinnerState);
        }
    }
}
