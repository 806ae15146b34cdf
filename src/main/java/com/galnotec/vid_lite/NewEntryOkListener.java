/*
 * Confirms a new text entry typed into a dialog. Non-empty input fills the row, drops the label
 * from the suggestions, inserts the row at the top of the entry container, and wires its edit and
 * remove actions. The soft keyboard is hidden on every confirm.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

class NewEntryOkListener implements DialogInterface.OnClickListener {
    final AddEntryChoiceListener holder;
    final ImageView icon;
    final EditText input;
    final TextView nameView;
    final TextView detailView;
    final ViewGroup group;

    NewEntryOkListener(AddEntryChoiceListener holder, EditText input, TextView nameView, TextView detailView, ViewGroup group, ImageView icon) {
        this.holder = holder;
        this.input = input;
        this.nameView = nameView;
        this.detailView = detailView;
        this.group = group;
        this.icon = icon;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empty input creates no row, so the dialog only closes.
        if (!this.input.getText().toString().contentEquals("")) {
            this.nameView.setText(this.input.getText().toString());
            this.detailView.setText(this.holder.parent.adder.entryLabels[1]);
            // Removing entryLabels[1] from the suggestion adapter means that label is no longer
            // listed there.
            this.holder.parent.adder.suggestionAdapter.remove(this.holder.parent.adder.entryLabels[1]);
            // Index 0 puts the new row above existing ones.
            this.holder.parent.adder.entryContainer.addView(this.group, 0);
            // Editing is wired as kind 1, and removal is keyed by the same label.
            this.nameView.setOnClickListener(this.holder.parent.adder.new EditEntryListener(this.group, this.nameView, this.detailView, 1));
            this.icon.setOnClickListener(this.holder.parent.adder.new RemoveEntryListener(this.holder.parent.adder.entryLabels[1]));
            // The three-slot tag holds entryLabels[1], the entered text, then entryLabels[1]
            // again.
            this.group.setTag(new String[]{this.holder.parent.adder.entryLabels[1], (String) this.nameView.getText(), this.holder.parent.adder.entryLabels[1]});
            this.holder.parent.adder.nameEditText.clearFocus();
        }
        // This runs even for empty input, so the keyboard closes whenever OK is pressed.
        this.holder.parent.adder.inputMethodManager.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
    }
}
