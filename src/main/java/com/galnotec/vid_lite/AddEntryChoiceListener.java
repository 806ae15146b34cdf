/*
 * Handles a pick from the list of entry kinds when a new contact field is being added. It inflates
 * a blank row with a delete icon, opens a second dialog suited to the picked kind, and hands the
 * row, its name and value views and the input control to a per-kind OK listener. The picked label
 * is matched against parent.adder.entryLabels by position, so the order of that array decides
 * which dialog opens. Event picks go through ContactEvents.buildEventDialogView and share
 * parent.adder's eventTypes and counters. Text, phone and email picks share one EditText and end
 * by forcing the soft keyboard open.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

class AddEntryChoiceListener implements DialogInterface.OnClickListener {
    /**
     * All context, resources, adapters and shared event state are reached through parent.adder.
     */
    final AddEntryClickListener parent;


    AddEntryChoiceListener (AddEntryClickListener obj){
        parent = obj;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i){
        // The row is inflated without a parent and is not attached here; it is only passed on to
        // the chosen OK listener.
        ViewGroup vg = (ViewGroup) parent.adder.inflater.inflate(R.layout.new_entry, null);
        TextView nameField = vg.findViewById(R.id.entry_nam);
        TextView entryField = vg.findViewById(R.id.entry_val);
        ImageView im = vg.findViewById(R.id.del_image);
        im.setImageResource(R.drawable.ic_delete);
        AlertDialog.Builder builder = new AlertDialog.Builder(parent.adder.context);
        final EditText editText = new EditText(parent.adder.context);
        // i is the clicked position and is used to read the label back from suggestionAdapter.
        String selected = parent.adder.suggestionAdapter.getItem(i);


        // entryLabels[0] is the event kind. The default type starts at 3, and the loop below moves
        // it to 0 if eventTypes already holds 3. For example, eventTypes [1, 3] gives 0, while [1,
        // 2] keeps 3.
        if (selected.contentEquals(parent.adder.entryLabels[0])) {
            parent.adder.maxEventCount = 3;
            // Fall back to type 0 when the default type is already used
            for (int evtP : parent.adder.eventTypes) {
                if (evtP == parent.adder.maxEventCount) {
                    if (parent.adder.maxEventCount == 1 || parent.adder.maxEventCount == 3) {
                        parent.adder.maxEventCount = 0;
                    }
                }
            }
            // Raised as soon as the event dialog opens, whether or not OK is pressed later.
            parent.adder.eventCount++;
            // res[0] is the dialog view; the whole array goes to NewRowOkListener so it can read
            // the other controls when OK is pressed.
            Object[] res = ContactEvents.buildEventDialogView(parent.adder.context, parent.adder.eventTypes, -1, parent.adder.maxEventCount, null, "");
            View eventView = (View) res[0];

            DialogInterface.OnClickListener newRowListener = new NewRowOkListener(this, entryField, res, nameField, vg, im);


            builder.setTitle(parent.adder.resources.getString(R.string.selectAccountLabel) + " " + parent.adder.resources.getString(R.string.str_EventChoise));
            builder.setView(eventView);
            builder.setPositiveButton(R.string.str_OkButton, newRowListener);
            builder.setNegativeButton(R.string.str_cancel, null);
            builder.create();
            builder.show();
        } else {
            // The remaining kinds are tested as separate ifs, and a branch runs when its label
            // equals selected. Indices 1, 2 and 3 use word-capitalised free text and differ only
            // in title and OK listener type.
            if (selected.contentEquals(parent.adder.entryLabels[1])) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                builder.setTitle(parent.adder.entryLabels[1]);
                builder.setView(editText);
                builder.setCancelable(true);
                NewEntryOkListener addNoteListener = new NewEntryOkListener(this, editText, entryField, nameField, vg, im);
                builder.setPositiveButton(R.string.str_OkButton, addNoteListener);
                builder.create();
                builder.show();
                editText.requestFocus();
            }

            if (selected.contentEquals(parent.adder.entryLabels[2])) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                builder.setTitle(parent.adder.entryLabels[2]);
                builder.setView(editText);
                builder.setCancelable(true);
                AddContactClickListener addNUrlListener = new AddContactClickListener(this, editText, entryField, nameField, vg, im);
                builder.setPositiveButton(R.string.str_OkButton, addNUrlListener);
                builder.create();
                builder.show();
                editText.requestFocus();
            }
            if (selected.contentEquals(parent.adder.entryLabels[3])) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                builder.setTitle(parent.adder.entryLabels[3]);
                builder.setView(editText);
                builder.setCancelable(true);
                NameSaveListener addNNameListener = new NameSaveListener(this, editText, entryField, nameField, vg, im);
                builder.setPositiveButton(R.string.str_OkButton, addNNameListener);
                builder.create();
                builder.show();
                editText.requestFocus();
            }
            if (selected.contentEquals(parent.adder.entryLabels[4])) {
                // The title is built from the platform label for Phone.TYPE_MAIN, and that same
                // label string is passed to ConfirmEditListener as the type.
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                String type = parent.adder.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN));
                builder.setTitle(type + " " + parent.adder.entryLabels[4].toLowerCase(Locale.getDefault()));
                builder.setView(editText);
                builder.setCancelable(true);
                ConfirmEditListener phonePListener = new ConfirmEditListener(this, editText, entryField, nameField, type, vg, im);

                builder.setPositiveButton(R.string.str_OkButton, phonePListener);
                builder.create();
                builder.show();
                editText.requestFocus();
            }
            if (selected.contentEquals(parent.adder.entryLabels[5])) {
                // Email entry uses the Email.TYPE_HOME label in the same way and passes it to
                // DialogConfirmListener.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                String type = parent.adder.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactsContract.CommonDataKinds.Email.TYPE_HOME));
                builder.setTitle(type + " " + parent.adder.entryLabels[5].toLowerCase(Locale.getDefault()));
                builder.setView(editText);
                builder.setCancelable(true);
                DialogConfirmListener phonePListener = new DialogConfirmListener(this, editText, entryField, nameField, type, vg, im);

                builder.setPositiveButton(R.string.str_OkButton, phonePListener);
                builder.create();
                builder.show();
                editText.requestFocus();
            }
            // Runs after any non-event pick, even one matching no label, and forces the keyboard
            // up for the editText that just requested focus.
            parent.adder.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
