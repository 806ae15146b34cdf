/*
 * Handles a click by checking that both the name field and the date view hold non-empty text. If
 * both are filled, it opens a dialog titled with the add string that lists the adder's
 * suggestions. Otherwise it shows the required-info message with an OK button that only closes it.
 */
package com.galnotec.vid_lite;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class AddEntryClickListener implements View.OnClickListener {

    final ContactAdder adder;


    AddEntryClickListener(ContactAdder obj){
        adder = obj;
    }

    @Override
    public void onClick(View v) {
        if (!adder.nameEditText.getText().toString().contentEquals("")&&!adder.dateView.getText().toString().contentEquals("")) {
            AlertDialog.Builder builderD = new AlertDialog.Builder(adder.context);
            builderD.setTitle(adder.resources.getString(R.string.str_Add));
            // The choice listener is given this object so it can reach the adder.
            builderD.setAdapter(adder.suggestionAdapter, new AddEntryChoiceListener(this));
            AlertDialog dialog = builderD.create();
            dialog.show();
        }else
        {
            AlertDialog.Builder builderD = new AlertDialog.Builder(adder.context);
            builderD.setMessage(R.string.msg_Required_info);
            builderD.setPositiveButton(R.string.str_OkButton,null);
            AlertDialog dialog = builderD.create();
            dialog.show();
        }
    }
}
