package com.dantsu.telmi;

import java.io.File;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that a device would do: Robolectric's MediaPlayer accepts a data source only once
 * it knows the media's length, so each file's duration is derived from its size (128 kbit/s, 16
 * bytes a millisecond).
 */
public class Host {

    public static void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String path = ReflectionHelpers.getField(dataSource, "dataSource");
            return new ShadowMediaPlayer.MediaInfo((int) (new File(path).length() / 16), 0);
        });
    }
}
