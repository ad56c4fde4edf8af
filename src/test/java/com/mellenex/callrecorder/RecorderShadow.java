/*
 * Lets tests force MediaRecorder failures while keeping ShadowMediaRecorder's record of output
 * path and audio source.
 */
package com.mellenex.callrecorder;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The platform recorder as a device has it: prepare() creates the output file. It fails prepare()
 * for the audio sources in failingSources, and stop() when failStop is set.
 */
@Implements(MediaRecorder.class)
public class RecorderShadow extends ShadowMediaRecorder {
    /**
     * Static so tests can set them without a handle to the recorder; the tests' setUp methods
     * reset them.
     */
    static final Set<Integer> failingSources = new HashSet<>();
    static boolean failStop;

    @Implementation
    @Override
    protected void prepare() {
        try {
            // The file is made before the source check, so a failed prepare() still leaves it on
            // disk for the code under test to remove.
            new File(getOutputPath()).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (failingSources.contains(getAudioSource())) {
            throw new IllegalStateException("no source " + getAudioSource());
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected void stop() {
        if (failStop) {
            throw new IllegalStateException("stop failed");
        }
        super.stop();
    }
}
