/*
 * Applies the event chosen in the dialog built by SelectAccountClickListener to the ContactAdder's
 * label and date views.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

class EventChoiceConfirmListener implements android.content.DialogInterface.OnClickListener {

    final SelectAccountClickListener parent;
    /**
     * Array from ContactEvents.buildEventDialogView: index 1 is the date text view, 2 the type
     * spinner and 3 the custom label field.
     */
    final Object[] views;


    EventChoiceConfirmListener(SelectAccountClickListener obj,Object[] evtViews){
        parent = obj;
        views = evtViews;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        String customLabelText =((EditText) views[3]).getText().toString();
        long eventTypeID= ((Spinner) views[2]).getSelectedItemId();
        String labelText;
        // A non-empty custom label wins; otherwise the spinner's displayed text is used.
        if (!customLabelText.contentEquals("")){labelText = customLabelText;}else
        {
            labelText = (String)((TextView) ((Spinner) views[2]).getSelectedView()).getText();
        }
        parent.adder.labelView.setText(labelText);
        parent.adder.dateView.setText(((TextView) views[1]).getText());
        // The type id is recorded here, which AddEntryChoiceListener's default-type check reads.
        parent.adder.eventTypes.add((int)eventTypeID);
        // The tag holds the entry kind, the date view's tag string, the type id and the label, in
        // that order.
        String[] info = {parent.adder.entryLabels[0],(String)((TextView) views[1]).getTag(),String.valueOf(eventTypeID),labelText};
        parent.adder.dateView.setTag(info);
        parent.adder.dateView.clearFocus();
    }

}
