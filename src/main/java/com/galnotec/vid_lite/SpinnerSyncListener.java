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
        // number is capped at the before number. Both edits must hold integers.
        if (events.beforeTypeSpinner.getSelectedItemPosition() < position)
            events.everyTypeSpinner.setSelection(events.beforeTypeSpinner.getSelectedItemPosition());
        if (events.beforeTypeSpinner.getSelectedItemPosition() == position) {
            if (Integer.valueOf(events.everyNomEdit.getText().toString())>
                    Integer.valueOf(events.beforeNomEdit.getText().toString()))
                events.everyNomEdit.setText(events.beforeNomEdit.getText().toString());
         }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
