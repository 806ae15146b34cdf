/*
 * Applies an edit to a row added by NewRowOkListener, updating its views, its group tag and the
 * adder's eventTypes.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class NestedEventEditOkListener implements DialogInterface.OnClickListener {
    final NestedEventEditClickListener picker;
    final String[] tag;
    final Object[] views;

    NestedEventEditOkListener(NestedEventEditClickListener picker, Object[] views, String[] tag) {
        this.picker = picker;
        this.views = views;
        this.tag = tag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Matching how NewRowOkListener filled the row, the value goes to nameView and the title
        // to detailView, the reverse of EventEditOkListener.
        picker.row.nameView.setText(((TextView) views[1]).getText());
        String eventTitle = ((EditText) views[3]).getText().toString();
        long type = ((Spinner) views[2]).getSelectedItemId();
        if (eventTitle.contentEquals("")) {
            eventTitle = (String) ((TextView) ((Spinner) views[2]).getSelectedView()).getText();
        }
        picker.row.detailView.setText(eventTitle);
        // Changing type 2 to 4, for example, removes one 2 from eventTypes and appends 4. An
        // unchanged type leaves the list as it is.
        if (Integer.valueOf(tag[2]) != (int) type) {
            picker.row.holder.parent.adder.eventTypes.remove(picker.row.holder.parent.adder.eventTypes.indexOf(Integer.valueOf(tag[2])));
            picker.row.holder.parent.adder.eventTypes.add((int) type);
        }
        // This tag has four slots, with no fifth slot carried over from the old tag.
        String[] newTag = new String[]{picker.row.holder.parent.adder.entryLabels[0], (String) ((TextView) views[1]).getTag(), String.valueOf(type), eventTitle};
        picker.row.group.setTag(newTag);
        picker.row.holder.parent.adder.nameEditText.clearFocus();
    }
}
