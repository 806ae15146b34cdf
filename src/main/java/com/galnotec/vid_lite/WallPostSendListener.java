/*
 * When the dialog's OK button is pressed, sends the typed wall post text in the background through
 * VkPostTask.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.widget.EditText;

class WallPostSendListener implements DialogInterface.OnClickListener {
	final WallPostButtonListener owner;
	final EditText input;

	WallPostSendListener(WallPostButtonListener owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		String ownerId = owner.target;
		String message = input.getText().toString();
		String privacyValue = "2";
		// When no token is stored, the literal "no" is sent in its place.
		String token = owner.events.prefs.getString(
				"VK_token", "no");
		// VkPostTask receives these four values as its parameters, in this order.
		String[] inputArray = { ownerId, message, privacyValue, token };
		VkPostTask send = new VkPostTask(owner.events
				.getApplicationContext());
		send.execute(inputArray);
		dialog.dismiss();
	}
}
