/*
 * Models a scheduled game event of type 1, 2 or 3 that tick starts once the clock passes startTime
 * and finishes once it passes startTime plus duration. Starting writes eventId into the matching
 * GameCanvas id field (meetingId, auditionId or shootingId), and finishing clears it and applies
 * that type's outcome. The event also saves and loads its fields and fills a 20-slot value array
 * for text templates. Static helpers share one small font for drawing, and one MIDI Player for
 * sounds loaded from a resource.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class TimedEvent {
    /**
     * Copied into a GameCanvas id field when the event starts; -1 until it is assigned or loaded.
     */
    public int eventId = -1;
    public boolean active = false;
    public boolean started = false;
    public boolean silent = false;
    /**
     * Not part of save or load, and only read by isPending.
     */
    public boolean locked = false;
    public byte type = 0;
    public byte eventSlot = 0;
    public byte dataIndex = 0;
    public long startTime = 0L;
    public long duration = 0L;
    /**
     * -1 means no target, and then most slots that read a job row return null.
     */
    public int targetIndex = -1;
    public int textIndex = -1;
    public int formatId = -1;
    public int labelIndex = -1;
    public byte recordRow = -1;

    /**
     * Maps a template slot from 0 to 19 to a display value; slot 14 and any other index fall to
     * the default and give null. Slots 12 and 13 use startTime plus duration, so they show the end
     * date and time where slots 3 and 4 show the start.
     */
    public final Object getFieldValue(int index) {
        GameCanvas gc = GameCanvas.instance;
        switch (index) {
            case 0: return gc.getGenderTitle();
            case 1: return HollywoodStar.getString(gc.districtNameIds[this.eventSlot]);
            case 2: return gc.labels[this.dataIndex];
            case 3: return HollywoodStar.formatTime(HollywoodStar.getMonth(this.startTime), HollywoodStar.getDayOfMonth(this.startTime), -1, -1);
            case 4: return HollywoodStar.formatTime(-1, -1, HollywoodStar.getHour(this.startTime), HollywoodStar.getMinute(this.startTime));
            case 5: {
                if (-1 == this.targetIndex) return null;
                return HollywoodStar.getString(209 + gc.getJobRow(this.targetIndex)[2]);
            }
            case 6: {
                if (-1 == this.targetIndex) return null;
                return gc.itemLabel(this.targetIndex);
            }
            case 7: {
                if (-1 == this.targetIndex) return null;
                return HollywoodStar.getString(143 + gc.getJobRow(this.targetIndex)[3]);
            }
            case 8: return gc.describeStats(this.targetIndex);
            case 9: {
                if (-1 == this.targetIndex) return null;
                return Integer.toString(gc.getJobRow(this.targetIndex)[13]);
            }
            case 10: return HollywoodStar.getString(139 + this.type);
            case 11: {
                if (-1 == this.labelIndex) return null;
                return HollywoodStar.getString(this.labelIndex);
            }
            case 12: return HollywoodStar.formatTime(HollywoodStar.getMonth(this.startTime + this.duration), HollywoodStar.getDayOfMonth(this.startTime + this.duration), -1, -1);
            case 13: return HollywoodStar.formatTime(-1, -1, HollywoodStar.getHour(this.startTime + this.duration), HollywoodStar.getMinute(this.startTime + this.duration));
            case 15: {
                // Column 1 of the item row picks between two strings: a value of 1 gives the first
                // string, any other value gives the second.
                int val = gc.itemData[this.dataIndex][1];
                if (val == 1) return HollywoodStar.getString(105);
                return HollywoodStar.getString(106);
            }
            case 16: {
                int val = gc.itemData[this.dataIndex][1];
                if (val == 1) return HollywoodStar.getString(103);
                return HollywoodStar.getString(104);
            }
            case 17: {
                if (gc.getStarGender() == 1) return HollywoodStar.getString(107);
                return HollywoodStar.getString(108);
            }
            case 18: {
                if (-1 == this.targetIndex) return null;
                return HollywoodStar.getString(149 + gc.getJobRow(this.targetIndex)[1]);
            }
            case 19: {
                if (-1 == this.targetIndex) return null;
                return gc.labels[this.textIndex];
            }
            default: return null;
        }
    }

    // Starts the event once its start time has passed and finishes it after its duration;
    // returns true when the event has finished.
    public final boolean tick(long time) {
        // Both time checks are strict: with startTime 100 and duration 50, tick(100) and tick(150)
        // return false, and tick(151) starts and finishes the event in the same call.
        if (time > this.startTime) {
            if (!this.started) {
                // start returns false for types other than 1 to 3, so such an event never starts
                // and tick keeps returning false for it.
                this.started = this.start();
            }
            if (!this.started) return false;
            if (time > this.startTime + this.duration) {
                if (this.started) {
                    this.finish();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the fields in exactly the order save writes them, so any field added here must also be
     * added there at the same position.
     */
    public final void load(DataInputStream dis) throws IOException {
        this.eventId = dis.readInt();
        this.active = dis.readBoolean();
        this.started = dis.readBoolean();
        this.silent = dis.readBoolean();
        this.type = dis.readByte();
        this.eventSlot = dis.readByte();
        this.dataIndex = dis.readByte();
        this.startTime = dis.readLong();
        this.duration = dis.readLong();
        this.targetIndex = dis.readInt();
        this.textIndex = dis.readInt();
        this.formatId = dis.readInt();
        this.labelIndex = dis.readInt();
        this.recordRow = dis.readByte();
    }

    /**
     * Outcomes per type: type 1 acts only when active; types 2 and 3 always clear their id and
     * call checkExit. Types other than 1 to 3 do nothing.
     */
    public final void finish() {
        switch (this.type) {
            case 1: {
                if (this.active) {
                    GameCanvas.instance.meetingId = 0;
                    GameCanvas.instance.showTravelInfo(this, this.silent);
                }
                break;
            }
            case 2: {
                GameCanvas.instance.auditionId = 0;
                // The job is removed unless the event is both silent and active; the message and
                // the stat change follow only when it is active and not silent.
                if (!this.silent || !this.active) {
                    GameCanvas.instance.removeAvailableJob(this.targetIndex);
                }
                if (!this.silent && this.active) {
                    GameCanvas.instance.postMessage(0, 128, 116, -1);
                    HollywoodStar.applyDelta(2, -1, 0, Integer.MAX_VALUE);
                    HollywoodStar.flushPendingNotices();
                }
                GameCanvas.instance.checkExit();
                break;
            }
            case 3: {
                // The job is completed whatever the flags are, and the silent flag is passed on to
                // completeJob.
                GameCanvas.instance.completeJob(this.targetIndex, this.silent);
                GameCanvas.instance.shootingId = 0;
                if (!this.silent) {
                    GameCanvas.instance.postMessage(0, 129, 117, -1);
                    HollywoodStar.applyDelta(2, -1, 0, Integer.MAX_VALUE);
                    HollywoodStar.flushPendingNotices();
                }
                GameCanvas.instance.checkExit();
                break;
            }
        }
    }

    /**
     * The id write lets GameCanvas tell which event of each type is the current one. Type 1 also
     * triggers its action at once.
     */
    public final boolean start() {
        switch (this.type) {
            case 1: {
                GameCanvas.instance.meetingId = this.eventId;
                GameCanvas.instance.triggerEventAction(this);
                return true;
            }
            case 2: {
                GameCanvas.instance.auditionId = this.eventId;
                return true;
            }
            case 3: {
                GameCanvas.instance.shootingId = this.eventId;
                return true;
            }
            default: return false;
        }
    }

    public final String getFormattedText() {
        // -1 means the event has no text. Otherwise the template string is filled from all 20 slot
        // values.
        if (-1 == this.formatId) return null;
        return HollywoodStar.format(HollywoodStar.getString(this.formatId), this.getFieldValues());
    }

    public final boolean isEnabled() {
        if (!this.active) return false;
        return true;
    }

    /**
     * True only for a started, active event of type 1, 2 or 3 that is not locked.
     */
    public final boolean isPending() {
        if (!this.started || !this.active) return false;
        if (2 != this.type && 3 != this.type && 1 != this.type) return false;
        if (this.locked) return false;
        return true;
    }

    public final Object[] getFieldValues() {
        // Every one of the 20 slots is evaluated even if the template uses only a few of them, so
        // each slot's lookups run on every call.
        Object[] result = new Object[20];
        int i = 0;
        do {
            result[i] = this.getFieldValue(i);
            i++;
        } while (20 > i);
        return result;
    }

    /**
     * Layout: int, three booleans, three bytes, two longs, four ints and one byte; load depends on
     * this exact order.
     */
    public final void save(DataOutputStream dos) throws IOException {
        dos.writeInt(this.eventId);
        dos.writeBoolean(this.active);
        dos.writeBoolean(this.started);
        dos.writeBoolean(this.silent);
        dos.writeByte(this.type);
        dos.writeByte(this.eventSlot);
        dos.writeByte(this.dataIndex);
        dos.writeLong(this.startTime);
        dos.writeLong(this.duration);
        dos.writeInt(this.targetIndex);
        dos.writeInt(this.textIndex);
        dos.writeInt(this.formatId);
        dos.writeInt(this.labelIndex);
        dos.writeByte(this.recordRow);
    }

    /**
     * Shared by all the text helpers. initFont must run first, because getStringWidth, drawText
     * and getCharWidth dereference it.
     */
    public static Font font;

    public static final int getStringWidth(String str) {
        // A null string measures 0 instead of being passed to the font.
        if (null != str) return font.stringWidth(str);
        return 0;
    }

    public static final void initFont() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void drawText(Graphics g, int color, String text, int x, int y) {
        if (null == text) return;
        g.setFont(font);
        g.setColor(color);
        // The TOP and LEFT anchor places the text's top-left corner at x, y.
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final int getLineHeight() {
        // A fixed 13 pixels, not taken from the font.
        return 13;
    }

    public static final int getCharWidth(char ch) {
        return font.charWidth(ch);
    }

    // --- Static audio fields ---
    public static byte[][] sounds;
    /**
     * One Player serves every sound; currentSound records which index it was last started for.
     */
    public static Player player;
    public static int currentSound;
    public static boolean muted;

    /**
     * Each call is in its own try so that a failure in stop does not skip deallocate or close. The
     * field is nulled so the next startSound creates a new player.
     */
    public static void releasePlayer() {
        if (null != player) {
            try { player.stop(); } catch (Exception e) { }
            try { player.deallocate(); } catch (Exception e) { }
            try { player.close(); } catch (Exception e) { }
            player = null;
        }
    }

    /**
     * Muting releases the player, and unmuting does not restart anything.
     */
    public static void setMuted(boolean mute) {
        if (muted == mute) return;
        muted = mute;
        if (muted) releasePlayer();
    }

    public static boolean isPlaying(int snd) {
        if (currentSound != snd) return false;
        // Sound 0 is never reported as playing, even while its player runs.
        if (0 == snd) return false;
        if (null == player) return false;
        if (Player.STARTED != player.getState()) return false;
        return true;
    }

    /**
     * Loads only while sounds is null. The entry count is the leading short minus one, and each
     * entry is a byte block read by readBytes. Exceptions are swallowed, so sounds may stay null
     * or be left partly filled.
     */
    public static void loadSounds() {
        if (null == sounds) {
            try {
                DataInputStream dis = new DataInputStream(GameCanvas.instance.getClass().getResourceAsStream("/" + "Sounds.bin"));
                int count = dis.readShort() - 1;
                sounds = new byte[count][];
                for (int i = 0; i < count; i++) {
                    sounds[i] = HollywoodStar.readBytes(dis);
                }
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    public static void stopSound(int snd) {
        if (currentSound == snd) releasePlayer();
    }

    public static void playSound(int snd) {
        startSound(snd);
    }

    public static void startSound(int snd) {
        if (muted || !GameCanvas.musicEnabled) return;
        // Only indices 0 to 11 are played; any other value returns without touching the player.
        if (0 > snd || 12 <= snd) return;
        try {
            HollywoodStar.ensureFreeMemory(500);
            // Switching to another sound releases the old player, while the same sound keeps its
            // existing player.
            if (null == player || currentSound != snd) {
                releasePlayer();
            }
            if (null == player) {
                player = Manager.createPlayer(new ByteArrayInputStream(sounds[snd]), "audio/midi");
            } else if (isPlaying(currentSound)) return;
            player.start();
            currentSound = snd;
        } catch (Throwable ex) {
            releasePlayer();
        }
    }
}
