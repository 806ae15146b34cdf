/*
 * Orders contact maps by their "before" entry read as whole numbers, ascending, so "9" sorts ahead
 * of "10".
 */
package com.galnotec.vid_lite;

import java.util.Comparator;
import java.util.HashMap;

class BeforeComparator implements Comparator<HashMap<String, String>> {

    final ContactManager.ContactLoadTask owner;

    BeforeComparator(ContactManager.ContactLoadTask contactLoadTask) {
        owner = contactLoadTask;
    }

    @Override
    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
        // A missing or non-numeric value throws NumberFormatException and aborts the sort.
        Integer a1 = Integer.valueOf(a.get("before"));
        Integer b1 = Integer.valueOf(b.get("before"));
        return a1.compareTo(b1);
    }

}
