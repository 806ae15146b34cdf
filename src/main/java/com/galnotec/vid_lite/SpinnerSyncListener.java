package com.galnotec.vid_lite;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSyncListener implements AdapterView.OnItemSelectedListener {

    final ContactEvents events;

    SpinnerSyncListener(ContactEvents contactEvents) {
        events = contactEvents;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A position past the before spinner's is reset to it. With equal positions the every
        // number is capped at the before number, unless one of the two fields is empty.
        if (events.beforeTypeSpinner.getSelectedItemPosition() < position)
            events.everyTypeSpinner.setSelection(events.beforeTypeSpinner.getSelectedItemPosition());
        if (events.beforeTypeSpinner.getSelectedItemPosition() == position
                && events.everyNomEdit.length() > 0 && events.beforeNomEdit.length() > 0) {
            if (Integer.valueOf(events.everyNomEdit.getText().toString())>
                    Integer.valueOf(events.beforeNomEdit.getText().toString()))
                events.everyNomEdit.setText(events.beforeNomEdit.getText().toString());
         }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
