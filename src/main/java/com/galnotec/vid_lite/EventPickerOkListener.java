/*
 * Writes the event dialog's result into the adder's main event fields. The value goes to dateView
 * and the title to labelView, a rebuilt tag goes onto dateView, and eventTypes is kept in step
 * with any type change.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class EventPickerOkListener implements DialogInterface.OnClickListener {
    final EventPickerClickListener picker;
    final String[] tag;
    final Object[] views;

    EventPickerOkListener(EventPickerClickListener picker, Object[] views, String[] tag) {
        this.picker = picker;
        this.views = views;
        this.tag = tag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        picker.adder.dateView.setText(((TextView) views[1]).getText());
        String eventTitle = ((EditText) views[3]).getText().toString();
        // The spinner's selected item id is used directly as the event type number.
        long type = ((Spinner) views[2]).getSelectedItemId();
        int idx = (int) type;
        // An empty typed title falls back to the selected spinner item's text.
        if (eventTitle.contentEquals("")) {
            eventTitle = (String) ((TextView) ((Spinner) views[2]).getSelectedView()).getText();
        }
        picker.adder.labelView.setText(eventTitle);
        // Confirming with the type unchanged leaves eventTypes alone. Otherwise one old entry is
        // removed and the new type appended.
        if (Integer.valueOf(tag[2]) != idx) {
            picker.adder.eventTypes.remove(picker.adder.eventTypes.indexOf(Integer.valueOf(tag[2])));
            picker.adder.eventTypes.add((int) type);
        }
        // Slot 4 is read from dateView's current tag before it is replaced, carrying that value
        // into the new tag.
        String[] newTag = new String[]{picker.adder.entryLabels[0], (String) ((TextView) views[1]).getTag(), String.valueOf(type), eventTitle, ((String[]) picker.adder.dateView.getTag())[4]};
        picker.adder.dateView.setTag(newTag);
        picker.adder.nameEditText.clearFocus();
    }
}
