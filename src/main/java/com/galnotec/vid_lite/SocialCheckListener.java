/*
 * Keeps the backup manager's list of group keys in step with two checkboxes: the contacts box adds
 * or removes data, and the other box adds or removes soc_vk, soc_ok, soc_mm and soc_fb together.
 * One instance serves both boxes and tells them apart by identity, and it recomputes the save
 * button state after every change.
 */
package com.galnotec.vid_lite;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Mirrors two checkboxes into backUpManager.backupKeys and keeps the save button enabled while either
 * box is checked.
 */
class SocialCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BackUpActivity activity;
    final CheckBox contactsBox;
    final CheckBox socialBox;
    final Button saveButton;

    SocialCheckListener(BackUpActivity activity, CheckBox contactsBox, CheckBox socialBox, Button saveButton) {
        this.activity = activity;
        this.contactsBox = contactsBox;
        this.socialBox = socialBox;
        this.saveButton = saveButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton b, boolean checked) {
        // Any button other than contactsBox is treated as the social box, so this listener belongs
        // on these two boxes only.
        if (b == contactsBox) {
            if (!checked) {
                activity.backUpManager.backupKeys.remove("data");
            } else {
                // The contains checks keep each key at most once, even when the list already held
                // it before the box was checked.
                if (!activity.backUpManager.backupKeys.contains("data")) {
                    activity.backUpManager.backupKeys.add("data");
                }
            }
        } else {
            if (!checked) {
                activity.backUpManager.backupKeys.remove("soc_vk");
                activity.backUpManager.backupKeys.remove("soc_ok");
                activity.backUpManager.backupKeys.remove("soc_mm");
                activity.backUpManager.backupKeys.remove("soc_fb");
            } else {
                if (!activity.backUpManager.backupKeys.contains("soc_vk")) {
                    activity.backUpManager.backupKeys.add("soc_vk");
                }
                if (!activity.backUpManager.backupKeys.contains("soc_ok")) {
                    activity.backUpManager.backupKeys.add("soc_ok");
                }
                if (!activity.backUpManager.backupKeys.contains("soc_mm")) {
                    activity.backUpManager.backupKeys.add("soc_mm");
                }
                if (!activity.backUpManager.backupKeys.contains("soc_fb")) {
                    activity.backUpManager.backupKeys.add("soc_fb");
                }
            }
        }

        // The button state comes from both boxes after every change, so unchecking one while the
        // other stays checked keeps saving enabled.
        if (contactsBox.isChecked() || socialBox.isChecked()) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }
}
