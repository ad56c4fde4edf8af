/*
 * One listed recording's fields, parsed from its file name by RecordingAdapter.
 */
package com.mellenex.callrecorder;

public class RecordingItem {
    public boolean locked;
    public String date;
    public boolean incoming;
    public String number;
    public String fileName;
    public String contactName;
}
