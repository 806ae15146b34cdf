/*
 * Applies the edit dialog's result to an existing event row. It copies the value to the detail
 * view, settles the title, swaps the type in the adder's eventTypes when it changed, and rewrites
 * the row's tag.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class EventEditOkListener implements DialogInterface.OnClickListener {
    final EventEditClickListener picker;
    final String[] tag;
    final Object[] views;

    EventEditOkListener(EventEditClickListener picker, Object[] views, String[] tag) {
        this.picker = picker;
        this.views = views;
        this.tag = tag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        picker.detailView.setText(((TextView) views[1]).getText());
        String eventTitle = ((EditText) views[3]).getText().toString();
        long type = ((Spinner) views[2]).getSelectedItemId();
        // An empty typed title falls back to the selected spinner item's text, so the row never
        // shows a blank name.
        if (eventTitle.contentEquals("")) {
            eventTitle = (String) ((TextView) ((Spinner) views[2]).getSelectedView()).getText();
        }
        picker.nameView.setText(eventTitle);
        // Only on a type change is one occurrence of the old type removed and the new one
        // appended, e.g. [1, 3] with 3 changed to 5 becomes [1, 5].
        if (Integer.valueOf(tag[2]) != (int) type) {
            picker.adder.eventTypes.remove(picker.adder.eventTypes.indexOf(Integer.valueOf(tag[2])));
            picker.adder.eventTypes.add((int) type);
        }
        // The new tag keeps five slots: entryLabels[0], the value view's tag, the type, the title,
        // and slot 4 carried over from the old tag.
        String[] newTag = new String[]{picker.adder.entryLabels[0], (String) ((TextView) views[1]).getTag(), String.valueOf(type), eventTitle, ((String[]) picker.group.getTag())[4]};
        picker.group.setTag(newTag);
        picker.adder.nameEditText.clearFocus();
    }
}
