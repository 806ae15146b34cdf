/*
 * When a unit is picked, keeps the every-unit spinner's position from exceeding the picked
 * position and, at equal positions, caps the every number at the before number.
 */
package com.galnotec.vid_lite;

import android.view.View;
import android.widget.AdapterView;

class EventSpinnerListener implements AdapterView.OnItemSelectedListener{
    final ContactEvents events;

    EventSpinnerListener(ContactEvents events) {
        this.events = events;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1,
                               int position, long id) {
        // Example: picking position 1 while every is at 2 moves every to the before spinner's
        // current position, which need not be 1.
        if(this.events.everyTypeSpinner.getSelectedItemPosition() > position)
            this.events.everyTypeSpinner.setSelection(this.events.beforeTypeSpinner.getSelectedItemPosition());

        if(this.events.everyTypeSpinner.getSelectedItemPosition()==position && Integer.valueOf(this.events.everyNomEdit.getText().toString()) > Integer.valueOf(this.events.beforeNomEdit.getText().toString()))
            this.events.everyNomEdit.setText(this.events.beforeNomEdit.getText().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}
}
