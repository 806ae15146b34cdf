package com.galnotec.vid_lite;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Keeps a free-text field in step with a type spinner by item id. Id 0 shows and focuses the
 * field, and other ids hide and empty it. Ids 3 and 1 are refused when idList already holds them
 * and they differ from targetId; in that case position 2 is selected and the field is shown.
 */
final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final EditText textField;
    final ArrayList idList;
    final int targetId;
    final Spinner spinner;

    SpinnerSelectionListener(EditText textField, ArrayList idList, int targetId, Spinner spinner) {
        this.textField = textField;
        this.idList = idList;
        this.targetId = targetId;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (id!=0) {
            textField.setVisibility(EditText.GONE);
            textField.setText("");
        }
        else {
            textField.setVisibility(EditText.VISIBLE);
            textField.requestFocus();
        }

        // Elements of idList must be Integers; anything else throws ClassCastException here.
        for (int type: (ArrayList<Integer>)idList) {
            // For example, with targetId 0 and idList containing 3, choosing id 3 jumps to
            // position 2. The new selection may fire this listener again.
            if (targetId!=id && type == id && (id==3 || id==1)) {
                spinner.setSelection(2);
                textField.setVisibility(EditText.VISIBLE);
                textField.requestFocus();
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
