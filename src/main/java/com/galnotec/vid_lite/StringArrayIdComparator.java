/*
 * Orders String arrays numerically by slot 1, so ["b","9"] sorts before ["a","10"], which plain
 * string order would reverse. A non-numeric slot 1 throws NumberFormatException.
 */
package com.galnotec.vid_lite;

import java.util.Comparator;

class StringArrayIdComparator implements Comparator<String[]> {
    final MyWidgetB.UpdateServiceB service;

    StringArrayIdComparator(MyWidgetB.UpdateServiceB updateServiceB) {
        this.service = updateServiceB;
    }

    @Override
    public int compare(String[] left, String[] right) {
        return Integer.valueOf(left[1]).compareTo(Integer.valueOf(right[1]));
    }
}
