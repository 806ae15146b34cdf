/*
 * Receives the number of deleted entries, shows it in a toast and logs it under the given source
 * name. When at least one entry was removed, it also drops that source's stored counter and
 * rebuilds the manager's list from empty.
 */
package com.galnotec.vid_lite;

import android.widget.Toast;

// Handler for on delete callbacks
class DeleteCountListener implements DeleteCallback {
    final ContactManager manager;
    final String source;

    DeleteCountListener(ContactManager manager, String source) {
        this.manager = manager;
        this.source = source;
    }

    @Override
    public void onDeleted(int count) {
        // A count of -1 skips everything: no toast, no log and no reload.
        if(count != -1){
            String del_msg = String.format(manager.getString(R.string.str_delete_N_friends), count);
            // For zero, the no-action text replaces the formatted message; for example, 3 shows
            // the N-friends text with 3, while 0 shows the no-action text.
            if (count == 0)
                del_msg = manager.getString(R.string.str_no_action);
            Toast.makeText(manager.context, del_msg, Toast.LENGTH_SHORT).show();

            new StatsTracker(manager.context).logEventWithParams("Main_menu", source + "_clean_data",
                    null, (long) count);

            if(count > 0) {
                // Remove counter from prefs
                manager.prefs.edit().remove("count" + source).apply();

                // The in-memory list, its adapter, and the stored new and size values are all
                // reset, and loading is set to false before loadList is called.
                manager.contactList.clear();
                manager.contactAdapter.notifyDataSetChanged();
                manager.listPrefs.edit().putInt("new", 0).commit();
                manager.listPrefs.edit().putInt("size", 0).commit();
                manager.loading = false;
                manager.loadList();
            }
        }
    }
}
