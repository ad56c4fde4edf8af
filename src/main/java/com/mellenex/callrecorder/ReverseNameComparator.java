/*
 * Orders file names in descending string order, so names starting with a yyMMddHHmmss stamp sort
 * newest first when the recordings list is sorted.
 */
package com.mellenex.callrecorder;

import java.util.Comparator;

class ReverseNameComparator implements Comparator<String> {
    final RecordingAdapter adapter;

    ReverseNameComparator(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareReversed(String firstFileName, String secondFileName) {
        return secondFileName.compareTo(firstFileName);
    }

    @Override
    public int compare(String first, String second) {
        return compareReversed(first, second);
    }
}
