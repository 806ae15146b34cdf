/*
 * Confirms the name dialog for the ContactAdder reached through the AddEntryChoiceListener's
 * parent. A non-empty name fills a new row labelled with entry label 3. The row is inserted at the
 * top of the entry list and wired for editing and removal. The keyboard is hidden whether or not a
 * name was given.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

class NameSaveListener implements DialogInterface.OnClickListener {
    final AddEntryChoiceListener listener;
    final EditText input;
    final TextView nameView;
    final TextView detailView;
    final ViewGroup group;
    final ImageView icon;

    NameSaveListener(AddEntryChoiceListener nameDialogListener, EditText input, TextView nameView, TextView detailView, ViewGroup group, ImageView icon) {
        listener = nameDialogListener;
        this.input = input;
        this.nameView = nameView;
        this.detailView = detailView;
        this.group = group;
        this.icon = icon;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty name adds no row, and the only effect is hiding the keyboard.
        if (!input.getText().toString().contentEquals("")){
            nameView.setText(input.getText().toString());
            detailView.setText(listener.parent.adder.entryLabels[3]);
            // Label 3 is removed from suggestionAdapter so it is not offered again.
            listener.parent.adder.suggestionAdapter.remove(listener.parent.adder.entryLabels[3]);
            listener.parent.adder.entryContainer.addView(group, 0);
            ContactAdder.EditEntryListener rowListener = listener.parent.adder.new EditEntryListener(group, nameView, detailView, 3);
            nameView.setOnClickListener(rowListener);
            icon.setOnClickListener(listener.parent.adder.new RemoveEntryListener(listener.parent.adder.entryLabels[3]));
            // The row's tag holds the label, the entered name and the label again, in that order.
            String[] tag = {listener.parent.adder.entryLabels[3], (String)nameView.getText(), listener.parent.adder.entryLabels[3]};
            group.setTag(tag);
            listener.parent.adder.nameEditText.clearFocus();
        }
        listener.parent.adder.inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
