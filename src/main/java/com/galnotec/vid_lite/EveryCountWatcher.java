/*
 * Rebuilds the every-unit spinner's adapter from the number typed into its field, keeping the
 * spinner's chosen position.
 */
package com.galnotec.vid_lite;

import android.text.Editable;
import android.text.TextWatcher;

class EveryCountWatcher implements TextWatcher{
    final ContactEvents events;

    EveryCountWatcher(ContactEvents events) {
        this.events = events;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){}

    @Override
    public void afterTextChanged(Editable sb) {
        // Empty text is skipped because Integer.valueOf needs digits; the index saved before
        // setAdapter is set again because the new adapter replaces the list the spinner shows.
        if (!sb.toString().contentEquals("")) {
            int spinnerState = this.events.everyTypeSpinner.getSelectedItemPosition();
            this.events.everyAdapter = this.events.createTimeUnitAdapter(Integer.valueOf(sb.toString()));
            this.events.everyTypeSpinner.setAdapter(this.events.everyAdapter);
            this.events.everyTypeSpinner.setSelection(spinnerState);
        }
    }
}
