/*
 * Confirms the text-entry dialog of the contact adder. A non-empty value goes into the row's value
 * view, the row's name comes from the adder's label at labelIndex, and the row tag is replaced
 * with that label, the value and the label at index 1.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.widget.EditText;

class TextInputConfirmListener implements DialogInterface.OnClickListener {
    final ContactAdder.EditEntryListener holder;
    final EditText input;

    TextInputConfirmListener(ContactAdder.EditEntryListener holder, EditText input) {
        this.holder = holder;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Apply new value
        if (!input.getText().toString().contentEquals("")) {
            // An empty input leaves the row unchanged, but the keyboard is still hidden below.
            holder.valueView.setText(input.getText().toString());
            holder.nameView.setText(holder.adder.entryLabels[holder.labelIndex]);

            holder.entryView.setTag(new String[] {holder.adder.entryLabels[holder.labelIndex],
                    (String) holder.valueView.getText(), holder.adder.entryLabels[1]});

            // Drop focus from name field
            holder.adder.nameEditText.clearFocus();
        }
        // Hide keyboard
        holder.adder.inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
