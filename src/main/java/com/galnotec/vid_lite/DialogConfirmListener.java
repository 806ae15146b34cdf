/*
 * Confirms a dialog that adds an entry to the ContactAdder reached through owner.parent.adder.
 * When the input is non-empty, it fills the given name and description views and inserts the group
 * at the top of the adder's entryContainer. It also removes the label from the suggestion adapter
 * and attaches edit and remove listeners for the row. The row's label, text and user label are
 * stored as the group's tag. The soft keyboard is hidden whether or not a row was added.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Positive-button handler of the e-mail dialog. Non-empty input becomes a new row for
 * entryLabels[index], 5 here.
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {
    AddEntryChoiceListener owner;
   String label;
    EditText input;
    TextView nameView, description;
    ImageView del;
    /**
     * Fixed at 5, so every use of this listener takes the label entryLabels[5].
     */
    int index = 5;
    ViewGroup group;
    DialogConfirmListener(AddEntryChoiceListener owner,EditText editText,TextView nameView,TextView descriptionView, String label, ViewGroup group, ImageView del){
        this.owner=owner;
        input=editText;
        this.nameView=nameView;
        description=descriptionView;
        this.label=label;
        this.group=group;
        this.del=del;
    }
    @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Empty input adds nothing, but the keyboard is still hidden
                                    // below.
                                    if (! input.getText().toString().contentEquals("")){
                                        nameView.setText(input.getText().toString());
                                        // The description is the user's label followed by the
                                        // entry label, lowercased in the default locale.
                                        description.setText(label+" "+owner.parent.adder.entryLabels[index].toLowerCase(Locale.getDefault()));
                                        // Removing the label from the suggestions means it cannot
                                        // be picked again while this row exists.
                                        owner.parent.adder.suggestionAdapter.remove(owner.parent.adder.entryLabels[index]);
                                        // Index 0 puts the newest row at the top of the container.
                                        owner.parent.adder.entryContainer.addView(group,0);
                                        ContactAdder.EditEntryListener edListener=owner.parent.adder.new EditEntryListener(group,nameView,description,index);
                                        nameView.setOnClickListener(edListener);
                                        del.setOnClickListener(owner.parent.adder.new RemoveEntryListener(owner.parent.adder.entryLabels[index]));
                                        // The tag holds the entry label, the entered text and the
                                        // user label, in that order.
                                        String[] tag = {owner.parent.adder.entryLabels[index],(String) nameView.getText(),label};
                                        group.setTag(tag);
                                        owner.parent.adder.nameEditText.clearFocus();
                                    }
                                    // This runs on both paths, so the keyboard closes even when
                                    // nothing was entered.
                                    owner.parent.adder.inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(),0);
                                }
                            }
