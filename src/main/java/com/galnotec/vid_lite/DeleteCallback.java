package com.galnotec.vid_lite;

/** Callback for social media table operations. */
interface DeleteCallback {
    /**
     * Number of contact rows removed. It is 0 on failure or for an empty table, and -1 from the
     * confirmation dialog.
     */
    void onDeleted(int rowsAffected);
}
