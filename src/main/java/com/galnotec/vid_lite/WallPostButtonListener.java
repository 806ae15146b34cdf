/*
 * On click, shows a dialog with a text field for a wall post to the stored target, titled with the
 * given title. Its OK button hands the field to WallPostSendListener, which reads the target and
 * the events object back from this listener.
 */
package com.galnotec.vid_lite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class WallPostButtonListener implements View.OnClickListener {
	final ContactEvents events;
	final String target;
	final String title;

	WallPostButtonListener(ContactEvents events, String target,
							   String title) {
		this.events = events;
		this.target = target;
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		ViewGroup wppCont = (ViewGroup) events.inflater.inflate(
				R.layout.wallpost, null);
		CheckBox mark = (CheckBox) wppCont
				.findViewById(R.id.b_item_check);
		// The wall post layout carries a checkbox that wall posts don't use.
		mark.setVisibility(View.GONE);
		EditText input = (EditText) wppCont
				.findViewById(R.id.wallpost);
		WallPostSendListener postClick = new WallPostSendListener(
				this, input);
		AlertDialog.Builder wallBox = new AlertDialog.Builder(
				events.context);
		wallBox.setView(wppCont);
		wallBox.setTitle(title);
		wallBox.setIcon(R.drawable.ic_action_vkmes);
		wallBox.setNegativeButton(android.R.string.cancel, null);
		// Cancel only closes the dialog, and OK starts the send.
		wallBox.setPositiveButton(android.R.string.ok, postClick);
		wallBox.create().show();
	}
}
