/*
 * Caches one list row's child views so RecordingAdapter.getView needs no repeated findViewById.
 */
package com.mellenex.callrecorder;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView nameView;
    TextView numberView;
    TextView dateView;
    ImageView callTypeIcon;
    ImageView lockIcon;
}
