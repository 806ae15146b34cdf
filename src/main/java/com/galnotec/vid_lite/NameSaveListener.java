package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Positive button of the name dialog: adds a row with the typed name at the top of the events
 * list.
 */
class NameSaveListener implements DialogInterface.OnClickListener {
    final AddEntryChoiceListener listener;
    final EditText v;
    final TextView tv;
    final TextView tv2;
    final ViewGroup rl;
    final ImageView iv2;

    NameSaveListener(AddEntryChoiceListener nameDialogListener, EditText edittext, TextView textview, TextView textview1, ViewGroup viewgroup, ImageView imageview) {
        listener = nameDialogListener;
        v = edittext;
        tv = textview;
        tv2 = textview1;
        rl = viewgroup;
        iv2 = imageview;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Empty input adds nothing, but the keyboard is still hidden.
        if (!v.getText().toString().contentEquals("")){
            tv.setText(v.getText().toString());
            tv2.setText(listener.parent.adder.entryLabels[3]);
            // Label 3 is removed from suggestionAdapter so it is not offered again.
            listener.parent.adder.suggestionAdapter.remove(listener.parent.adder.entryLabels[3]);
            listener.parent.adder.entryContainer.addView(rl, 0);
            ContactAdder.EditEntryListener rowListener = listener.parent.adder.new EditEntryListener(rl, tv, tv2, 3);
            tv.setOnClickListener(rowListener);
            iv2.setOnClickListener(listener.parent.adder.new RemoveEntryListener(listener.parent.adder.entryLabels[3]));
            // The row tag holds the label, the entered text, then the label again.
            String as[] = {listener.parent.adder.entryLabels[3], (String)tv.getText(), listener.parent.adder.entryLabels[3]};
            rl.setTag(as);
            listener.parent.adder.nameEditText.clearFocus();
        }
        listener.parent.adder.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
