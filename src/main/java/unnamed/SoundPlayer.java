package unnamed;

import java.io.ByteArrayInputStream;

/**
 * The sound manager: slots of sounds loaded from the resource packs, played one at a time on a
 * channel. GameView loads and plays them; GameCanvas ticks, mutes and frees it.
 */
public class SoundPlayer {
    private final Player[] slots;
    /**
     * -1 when nothing plays; otherwise the index of a loaded slot.
     */
    private int playingSlot = -1;
    private boolean enabled = true;

    public SoundPlayer(GameCanvas canvas, int slotCount) {
        slots = new Player[slotCount];
        // Registers itself on the canvas, so a newer SoundPlayer replaces an older one there.
        canvas.soundPlayer = this;
    }

    public boolean isLoaded(int slot) {
        return slots[slot] != null;
    }

    /**
     * Loads the sound of a resource id into a slot; a loop count of -1 plays it forever.
     */
    public void load(int slot, int resId, int loopCount, int x) {
        byte[] data = Resources.getBytes(resId);
        // Data starting with 'M' plays as MIDI. Anything else, empty data included, plays as WAV.
        String mime = data.length > 0 && data[0] == 'M' ? "audio/midi" : "audio/x-wav";
        slots[slot] = MediaFactory.fromStream(new ByteArrayInputStream(data), mime);
        slots[slot].setLoopCount(loopCount);
    }

    /**
     * The channel is ignored; only one sound plays at a time.
     */
    public boolean isPlaying(int channel) {
        return playingSlot >= 0 && slots[playingSlot].getState() == 400;
    }

    public void play(int channel, byte slot) {
        if (!enabled || slots[slot] == null) {
            return;
        }
        // Stops the current sound first. If start throws, playingSlot stays -1.
        stop(-1);
        try {
            slots[slot].start();
            playingSlot = slot;
        } catch (Exception e) {
        }
    }

    /**
     * -1 stops what is playing.
     */
    public void stop(int slot) {
        // The argument is ignored: whatever is playing stops.
        if (playingSlot >= 0) {
            slots[playingSlot].stop();
            playingSlot = -1;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop(-1);
        }
    }

    /**
     * -1 mutes the sound (pause, leaving for a URL).
     */
    public void setMode(int mode) {
        if (mode == -1) {
            stop(-1);
        }
    }

    /**
     * Called every frame: frees the channel once its sound has ended.
     */
    public void update() {
        if (playingSlot >= 0 && slots[playingSlot].getState() != 400) {
            playingSlot = -1;
        }
    }

    /**
     * Afterwards every slot is empty, so isLoaded is false for all of them.
     */
    public void shutdown() {
        playingSlot = -1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].close();
                slots[i] = null;
            }
        }
        MediaCache.clear();
    }
}
