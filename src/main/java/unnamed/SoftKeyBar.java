package unnamed;

import java.io.ByteArrayInputStream;

/**
 * The sound manager: slots of sounds loaded from the resource packs, played one at a time on a
 * channel. GameView calls it through its soft-key names; GameCanvas ticks, mutes and frees it.
 */
public class SoftKeyBar {
    private final MediaPlayer2[] slots;
    private int playing = -1;
    private boolean enabled = true;

    public SoftKeyBar(GameCanvas canvas, int slotCount) {
        slots = new MediaPlayer2[slotCount];
        canvas.soundPlayer = this;
    }

    public boolean hasSlot(int slot) {
        return slots[slot] != null;
    }

    /**
     * Loads the sound of a resource id into a slot; a loop count of -1 plays it forever.
     */
    public void setSlot(int slot, int resId, int loop, int x) {
        byte[] data = Resources.getBytes(resId);
        String mime = data.length > 0 && data[0] == 'M' ? "audio/midi" : "audio/x-wav";
        slots[slot] = MediaFactory.fromStream(new ByteArrayInputStream(data), mime);
        slots[slot].setPriority(loop);
    }

    public boolean isSlotActive(int channel) {
        return playing >= 0 && slots[playing].getState() == 400;
    }

    public void activateSlot(int channel, byte slot) {
        if (!enabled || slots[slot] == null) {
            return;
        }
        selectSlot(-1);
        try {
            slots[slot].start();
            playing = slot;
        } catch (Exception e) {
        }
    }

    /**
     * -1 stops what is playing.
     */
    public void selectSlot(int slot) {
        if (playing >= 0) {
            slots[playing].stop();
            playing = -1;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            selectSlot(-1);
        }
    }

    /**
     * -1 mutes the sound (pause, leaving for a URL).
     */
    public void setMode(int mode) {
        if (mode == -1) {
            selectSlot(-1);
        }
    }

    /**
     * Called every frame: frees the channel once its sound has ended.
     */
    public void run() {
        if (playing >= 0 && slots[playing].getState() != 400) {
            playing = -1;
        }
    }

    public void shutdown() {
        playing = -1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].close();
                slots[i] = null;
            }
        }
        MediaCache.clear();
    }
}
