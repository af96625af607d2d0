/*
 * Plays the notes of one instrument through a SoundPool of up to 16 streams, with one shared
 * loader per instrument name from getInstance. loadNote must run first for a note: it copies the
 * asset sample into the cache folder and registers it, and noteOn silently skips any note never
 * loaded. noteOn and noteOff post their work to the main thread, which alone touches the stream
 * map. A note's stream id is stored when it starts and removed when it is stopped.
 */
package com.evrorix.taodi.common.audio;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.evrorix.taodi.common.util.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays an instrument's notes from its samples, assets/soundfont/<instrument>/<note>.wav (C4 ...).
 */
public class SoundFontLoader {
    private static final Map<String, SoundFontLoader> loaders = new HashMap<String, SoundFontLoader>();

    private final String instrument;
    private final SoundPool soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the sample id that load returned for each note; a note is present only after its copy
     * succeeded.
     */
    private final Map<String, Integer> sounds = new HashMap<String, Integer>();     //音符 -> 音色
    /**
     * Keys join channel and note, e.g. "2:C4"; a second noteOn for the same key before its noteOff
     * replaces the stored stream id.
     */
    private final Map<String, Integer> streams = new HashMap<String, Integer>();    //通道:音符 -> 播放流

    private SoundFontLoader(String instrument) {
        this.instrument = instrument;
    }

    public static synchronized SoundFontLoader getInstance(String instrument) {
        SoundFontLoader loader = loaders.get(instrument);
        if (loader == null) {
            loader = new SoundFontLoader(instrument);
            loaders.put(instrument, loader);
        }
        return loader;
    }

    /**
     * Loads the note's sample once; false when the instrument has no sample for it. SoundPool
     * loads it from a copy in the cache folder.
     */
    public synchronized boolean loadNote(String note) {
        if (!sounds.containsKey(note)) {
            File file = new File(AppInfo.getContext().getCacheDir(), instrument + "_" + note + ".wav");
            try {
                InputStream in = AppInfo.getContext().getAssets().open("soundfont/" + instrument + "/" + note + ".wav");
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                // Nothing is stored on failure, so a later call tries the copy again.
                return false;
            }
            sounds.put(note, soundPool.load(file.getPath(), 1));
        }
        return true;
    }

    /**
     * After delay ms plays a loaded note, velocity 0-127 giving its volume.
     */
    public void noteOn(final int channel, final String note, int velocity, int delay) {
        final Integer sound = sounds.get(note);
        if (sound == null) {
            return;
        }
        // Velocity 127 gives full volume 1.0; 64 gives about 0.5.
        final float volume = velocity / 127f;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                streams.put(channel + ":" + note, soundPool.play(sound, volume, volume, 1, 0, 1f));
            }
        }, delay);
    }

    /**
     * Brings the channel's note down to gain and stops it.
     */
    public void noteOff(final int channel, final String note, final float gain) {
        // Posted without delay, this can run before a noteOn whose delay is still pending, and it
        // then finds no stream to stop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Integer stream = streams.remove(channel + ":" + note);
                if (stream != null) {
                    soundPool.setVolume(stream, gain, gain);
                    soundPool.stop(stream);
                }
            }
        });
    }
}
