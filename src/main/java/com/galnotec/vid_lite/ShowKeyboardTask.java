package com.galnotec.vid_lite;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {

    final SearchMenuListener host;

    ShowKeyboardTask(SearchMenuListener listener) {
        host = listener;
    }

    @Override
    public void run() {
        InputMethodManager inputMgr = (InputMethodManager) host.manager.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus must move to searchEdit first so the forced keyboard targets that field.
        host.manager.searchEdit.requestFocus();
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
