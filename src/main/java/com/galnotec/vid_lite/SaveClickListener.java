/*
 * Handles the Save button of the contact adder. It hides the keyboard and stops unless both a name
 * and a date are filled in. An entry that has a lookup key and a social source type is saved at
 * once. Any other entry gets a dialog of save targets, and the choice is handled by
 * SaveOptionListener.
 */
package com.galnotec.vid_lite;

import android.Manifest;
import android.view.View;

class SaveClickListener implements View.OnClickListener {

    final ContactAdder adder;
    SaveClickListener(ContactAdder adder) {
        this.adder = adder;
    }

    @Override
    public void onClick(View v) {
        // Hide Keyboard
        adder.inputMethodManager.hideSoftInputFromWindow(adder.nameEditText.getWindowToken(), 0);

        // Check for required fields
        if (adder.nameEditText.getText().toString().contentEquals("") ||
                adder.dateView.getText().toString().contentEquals("")) {
            // If either field is empty, an alert with only an OK button is shown and nothing is
            // saved.
            androidx.appcompat.app.AlertDialog.Builder errBuilder = new androidx.appcompat.app.AlertDialog.Builder(adder.context);
            errBuilder.setMessage(R.string.msg_Required_info);
            errBuilder.setPositiveButton(R.string.str_OkButton, null);
            errBuilder.create().show();
            return;
        }

        // Get save options
        final String[] options;
        // Once lookupKey is set, sourceType must not be null, because contains is called on it.
        if (adder.lookupKey != null && adder.sourceType.contains("soc")) {
            // Save Contact and copy in local
            adder.saveEntry();
            return;
        } else {
            // The Contacts target is offered only when the stored WRITE_CONTACTS flag is true.
            // SaveOptionListener matches options by their label, not by position, so the order
            // here does not affect the result.
            if (adder.preferences.getBoolean(Manifest.permission.WRITE_CONTACTS, false)) {
                options = new String[]{adder.getString(R.string.app_name), adder.getString(R.string.str_Contacts),
                        adder.getString(R.string.str_cancel)};
            } else {
                options = new String[]{adder.getString(R.string.app_name), adder.getString(R.string.str_cancel)};
            }
        }

        final SaveOptionListener listener = new SaveOptionListener(this, options);

        // Prepare Alert dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adder.context);
        builder.setTitle(R.string.save);
        builder.setItems(options, listener);

        builder.create().show();
    }
}
