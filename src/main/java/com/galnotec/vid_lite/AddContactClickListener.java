/*
 * When the dialog is confirmed with a non-empty name, fills a prepared row with that name and the
 * label at index 2 of the adder's entryLabels, and drops that label from the suggestion adapter.
 * It then puts the row at the top of the entry container and wires edit and remove listeners to
 * it. The soft keyboard is hidden in every case, also when the name is empty.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

class AddContactClickListener implements DialogInterface.OnClickListener {

    final EditText nameInput;
    final TextView nameView;
    final TextView typeView;
    final AddEntryChoiceListener adderHolder;
    final ViewGroup row;
    final ImageView deleteButton;

    AddContactClickListener(AddEntryChoiceListener p, EditText i, TextView n, TextView t,
                                   ViewGroup r, ImageView d) {
        adderHolder = p;
        nameInput = i;
        nameView = n;
        typeView = t;
        row = r;
        deleteButton = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String inputValue = nameInput.getText().toString();
        // An empty name leaves the row detached and its listeners unset, so cancelling by leaving
        // the field blank adds nothing.
        if (!inputValue.contentEquals("")) {
            nameView.setText(nameInput.getText().toString());
            typeView.setText(adderHolder.parent.adder.entryLabels[2]);
            adderHolder.parent.adder.suggestionAdapter.remove(
                    adderHolder.parent.adder.entryLabels[2]);
            adderHolder.parent.adder.entryContainer.addView(row, 0);
            ContactAdder.EditEntryListener editEntryListener =
                    adderHolder.parent.adder.new EditEntryListener(row, nameView, typeView, 2);
            nameView.setOnClickListener(editEntryListener);
            deleteButton.setOnClickListener(
                    adderHolder.parent.adder.new RemoveEntryListener(
                            adderHolder.parent.adder.entryLabels[2]));
            // The tag holds three strings: label, entered name, label.
            row.setTag(new String[]{adderHolder.parent.adder.entryLabels[2],
                    (String) nameView.getText(),
                    adderHolder.parent.adder.entryLabels[2]});
            adderHolder.parent.adder.nameEditText.clearFocus();
        }
        // Runs outside the if, so the keyboard closes whether or not a row was added.
        adderHolder.parent.adder.inputMethodManager.hideSoftInputFromWindow(
                nameInput.getWindowToken(), 0);
    }
}
