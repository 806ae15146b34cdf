/*
 * Creates a new event row from the event dialog's result. The row shows the value and title, and
 * its group is tagged with the label, value's tag, type and title. The row is wired for editing
 * and removal, its type recorded in eventTypes, and the row inserted at the top of the entry
 * container.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

class NewRowOkListener implements DialogInterface.OnClickListener {
    final AddEntryChoiceListener holder;
    final ImageView icon;
    final Object[] views;
    final TextView nameView;
    final TextView detailView;
    final ViewGroup group;

    NewRowOkListener(AddEntryChoiceListener holder, TextView nameView, Object[] views, TextView detailView, ViewGroup group, ImageView icon) {
        this.holder = holder;
        this.nameView = nameView;
        this.views = views;
        this.detailView = detailView;
        this.group = group;
        this.icon = icon;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        nameView.setText(((TextView) views[1]).getText());
        String eventTitle = ((EditText) views[3]).getText().toString();
        long type = ((Spinner) views[2]).getSelectedItemId();
        // An empty typed title falls back to the selected spinner item's text.
        if (eventTitle.contentEquals("")) {
            eventTitle = (String) ((TextView) ((Spinner) views[2]).getSelectedView()).getText();
        }
        detailView.setText(eventTitle);
        String[] tag = new String[]{holder.parent.adder.entryLabels[0], (String) ((TextView) views[1]).getTag(), String.valueOf(type), eventTitle};
        group.setTag(tag);
        // Later clicks on the value reopen the dialog through NestedEventEditClickListener, which
        // reads this listener's group and views.
        nameView.setOnClickListener(new NestedEventEditClickListener(this));
        // Removal is wired with an empty label, unlike text entries, which pass their label.
        icon.setOnClickListener(holder.parent.adder.new RemoveEntryListener(""));
        // The type is appended without a duplicate check, so two rows of one type list it twice,
        // and a later edit removes only one occurrence.
        holder.parent.adder.eventTypes.add((int) type);
        holder.parent.adder.entryContainer.addView(group, 0);
        tag = new String[]{holder.parent.adder.entryLabels[0], ((String[]) group.getTag())[1], String.valueOf(type), eventTitle};
        group.setTag(tag);
        holder.parent.adder.nameEditText.clearFocus();
    }
}
