/*
 * Runs the game as a MIDlet and holds the static services it draws, reads input, loads resources
 * and keeps game time with. The first startApp call starts a thread that builds the GameCanvas,
 * loads everything and enters its loop. The string table, the sprite frame tables and the event
 * rules are read from binary streams, and they must be loaded before the draw and rule methods use
 * them. Sheet images are loaded lazily into a cache that reference counts keep alive, and
 * least-recently-used entries are dropped when a load fails or memory runs short. A GMT-based
 * clock advances gameTime by scaled ticks, starts a new day when 08:00 is crossed, and checks
 * per-action rules; their stat changes queue in pendingStatChanges until flushPendingNotices hands
 * them to a screen.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class HollywoodStar extends MIDlet implements Runnable {
    /**
     * Number of sprite sheets. Every per-sheet array has this length, and sheet id n loads from
     * the resource "/n.png".
     */
    private static final int IMG_COUNT = 11;
    /**
     * Capacity of each key pool. A pool holds at most this many distinct nonzero codes, and 0
     * marks a free slot.
     */
    private static final int POOL = 4;
    public static GameCanvas engine;
    public static boolean started;
    public static String[] strings;
    /**
     * Per-sheet count of retainImage calls not yet matched by releaseImage. When it drops to 0 the
     * cached image is discarded.
     */
    public static byte[] refCounts;
    public static Image[] images;
    /**
     * Per sheet, how many frames are simple. A frame index below this count selects a record in
     * frameData; a higher index selects record (index - count) in compositeFrameData.
     */
    public static short[] simpleFrameCounts;
    /**
     * Seven-byte records per simple frame: anchor x and y, width, height, flip flags (bit 1
     * horizontal, bit 2 vertical), then the frame's x and y inside the sheet image. The bytes are
     * read back signed.
     */
    public static byte[][] frameData;
    /**
     * Seven-byte records per composite frame: anchor x and y, extent x and y, a flag byte left at
     * 0, then the first and end (exclusive) part indexes into frameParts.
     */
    public static byte[][] compositeFrameData;
    /**
     * Three bytes per part (dx, dy, simple frame index), packed so that part k starts at byte k*3.
     */
    public static byte[][] frameParts;
    /**
     * True once loadWithProgress has matched the cache to refCounts. retainImage clears it when an
     * id gains its first reference.
     */
    public static boolean loaded = false;
    /**
     * usageTick value at each sheet's last getImage. evictOldestImage drops the loaded sheet with
     * the smallest stamp.
     */
    public static int[] lastUsed;
    public static int usageTick;
    /**
     * Codes currently held: onKeyPressed adds them and releaseKey removes them.
     */
    public static int[] keysDown = new int[POOL];
    /**
     * Presses queued by onKeyPressed and pressKey. A code already present is not added twice.
     */
    public static int[] queuedKeys = new int[POOL];
    /**
     * Pool read by isActionPressed and isKeyPressed; resetKeys empties it.
     */
    public static int[] actionKeys = new int[POOL];
    public static boolean leftDown;
    public static boolean rightDown;
    public static boolean leftPending;
    public static boolean rightPending;
    /**
     * frameTime at the last -7 press while the first softkey label was 10. isKeyActive(-7) stays
     * true for 5000 ms after it.
     */
    public static long softKeyTime;
    /**
     * A GMT calendar, so milliseconds of gameTime map straight to hour and minute with no zone
     * offset; for example 28800000 gives hour 8.
     */
    public static Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    public static Date date = new Date();
    /**
     * Game milliseconds per unit of dt in advanceTime. resetClock and tickEvents set it to 90;
     * triggerEventWithEffects raises it to duration / ticks.
     */
    public static long tickMillis = 1L;
    public static int minute;
    public static int hour;
    public static int day;
    public static int month;
    /**
     * gameTime before the latest advanceTime. Together with gameTime it bounds the interval that
     * passedTimeOfDay tests.
     */
    public static long lastTime = 0L;
    public static long gameTime = 0L;
    public static long accumulatedTime;
    public static boolean timeReset;
    /**
     * Set by onNewDay. advanceTime opens the new-day screen once the cooldown is over and the
     * engine has nothing pending.
     */
    public static boolean newDayPending = false;
    /**
     * Per action kind: the daily use limit, where a negative value means no limit.
     */
    public static short[] dailyLimits;
    /**
     * Per action kind: the OR of all its event types, plus CF_REMOTE. checkEvent uses it to skip
     * kinds that have no event of the asked type.
     */
    public static int[] actionFlags;
    /**
     * events[kind][ev] = {type, message code, show flag, index into eventData, param0, param1}.
     * The meaning of the two params depends on the type.
     */
    public static int[][][] events;
    /**
     * Effect tables in event read order, each int[][] of {stat, amount} rows, or null when an
     * event has no effects.
     */
    public static Vector eventData;
    public static long cooldownStart;
    public static long cooldownLength;
    public static boolean normalSpeed = true;
    /**
     * Rows of {stat, delta} queued by applyDelta and cleared by flushPendingNotices. readEvents
     * allocates one row per action kind, which bounds how many changes can queue between flushes.
     */
    public static int pendingStatCount;
    public static short[][] pendingStatChanges;
    /**
     * Lies above every type bit a signed byte can hold, so it never collides with the type bits
     * ORed into actionFlags.
     */
    private static final int CF_REMOTE = 256;
    private static final int IT_NIGHTMARE = 4;
    private static final int IT_AWARD = 8;
    private static final int ER_AWARD = 39;
    private static final int ER_CONFIRM = 12;
    private static final int ER_NOTICE = 25;
    private static final int ER_NEWDAY = 53;
    private static final int EV_TIME = 2;
    private static final int IDX_AMPM_PM = 368;
    /**
     * String index of stat 0's name; stat s uses IDX_STAT0 + s.
     */
    private static final int IDX_STAT0 = 66;
    private static final int IDX_AMPM_AM = 367;
    /**
     * Half an hour in milliseconds, the chunk size advanceClock feeds into updateFrame.
     */
    private static final int HALF_HOUR_MS = 1800000;
    private static final String OLD_VERSION = "1.1.0";

    /**
     * Turns Graphics anchor bits into a top-left position using TimedEvent metrics, then draws
     * there. For example, a 40-pixel-wide string with HCENTER at x 100 starts at 80; VCENTER with
     * line height 12 moves y up by 4.
     */
    public static final void drawAlignedString(Graphics g, String s, int f, int x, int y, int align, int color) {
        int textW = TimedEvent.getStringWidth(s);
        int textH = TimedEvent.getLineHeight();
        if ((align & Graphics.HCENTER) != 0) {
            x -= textW / 2;
        }
        if ((align & Graphics.RIGHT) != 0) {
            x -= textW;
        }
        if ((align & Graphics.VCENTER) != 0) {
            y -= textH / 2 - 2;
        }
        if ((align & Graphics.BOTTOM) != 0) {
            y -= textH - 3;
        }
        TimedEvent.drawText(g, color, s, x, y);
    }

    /**
     * Greedy word wrap. Character widths add up until they pass maxW; the line then breaks at the
     * last space since its start, or before the overflowing character when there is none. The loop
     * runs one step past the end and treats that step as a newline, so the final line is always
     * emitted; an empty string gives one empty line. Example with width 5 per character and maxW
     * 12: "ab cd" overflows at the space (15 > 12) and gives "ab", then the end flushes "cd".
     */
    public static final Vector wrapText(String str, int f, int maxW) {
        System.gc();
        Vector v = new Vector();
        int start = 0;
        int lastSpace = 0;
        int w = 0;
        int len = str.length();
        int i = 0;
        while (i <= len) {
            boolean flush = false;
            char c = 0x0A;
            if (i < len) {
                c = str.charAt(i);
            }
            if (c == ' ') {
                lastSpace = i;
            }
            // An embedded newline always ends the line, whatever width has built up.
            if (c == 0x0A) {
                flush = true;
            } else {
                w += TimedEvent.getCharWidth(c);
                if (w > maxW) {
                    flush = true;
                }
            }
            if (flush) {
                // No space since the line start, or a forced break: cut at the current position
                // instead.
                if (lastSpace == start || c == 0x0A) {
                    lastSpace = i;
                }
                if (lastSpace != start) {
                    i = lastSpace;
                }
                // Step over the newline or space being broken on, so it does not open the next
                // line; other characters stay and are measured again.
                if (c == 0x0A || c == ' ') {
                    i++;
                }
                // trim drops the leading space left when a break happened at an earlier space.
                v.addElement(str.substring(start, lastSpace).trim());
                start = i;
                lastSpace = i;
                w = 0;
            } else {
                i++;
            }
        }
        return v;
    }

    /**
     * Vertical alignment applies to the whole block. With 3 lines of height 10 and BOTTOM at y
     * 100, the lines go to 80, 90 and 100. Each line is still passed align, so drawAlignedString
     * adds its own per-line offset.
     */
    public static final void drawLines(Graphics g, Vector lines, int f, int x, int y, int align, int color) {
        int totalH = TimedEvent.getLineHeight() * lines.size();
        if ((align & Graphics.VCENTER) != 0) {
            y = y - totalH / 2 + TimedEvent.getLineHeight() / 2;
        }
        if ((align & Graphics.BOTTOM) != 0) {
            y = y - totalH + TimedEvent.getLineHeight();
        }
        for (int i = 0; i < lines.size(); i++) {
            drawAlignedString(g, (String) lines.elementAt(i), f, x, y + i * TimedEvent.getLineHeight(), align, color);
        }
    }

    /**
     * Replaces the first occurrence of each tag %1 to %n with the matching argument's toString, or
     * with "null". Tags go from the highest index down, so that "%1" does not match the start of
     * "%10" before "%10" has been replaced.
     */
    public static final String format(String tpl, Object[] args) {
        String s = new String(tpl);
        if (args == null) {
            return s;
        }
        for (int i = args.length - 1; i >= 0; i--) {
            String tag = "%" + (i + 1);
            int pos = s.indexOf(tag);
            if (pos >= 0) {
                String suffix = s.substring(pos + tag.length());
                Object obj = args[i];
                String repl = (obj == null) ? "null" : obj.toString();
                s = s.substring(0, pos) + repl + suffix;
            }
        }
        return s;
    }

    /**
     * The first call returns at once and leaves loading to run() on a new thread. Calls after a
     * pause only notify the existing engine.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (started) {
            engine.onShown();
        } else {
            started = true;
            new Thread(this).start();
        }
    }

    public final void pauseApp() {
        engine.onPaused();
    }

    public final void destroyApp(boolean f) throws MIDletStateChangeException {
        GameCanvas.onDestroyed();
    }

    /**
     * Builds the canvas, loads data, enters mode 17 and then stays in gameLoop. Any Throwable ends
     * the thread without a report.
     */
    public final void run() {
        try {
            engine = new GameCanvas(this);
            engine.loadAll();
            engine.enterMode(17, null);
            engine.gameLoop();
        } catch (Throwable e) {
        }
    }

    /**
     * Returns null for an out-of-range index. loadStrings must have run first.
     */
    public static String getString(int idx) {
        if (idx >= 0 && idx < strings.length) {
            return strings[idx];
        }
        return null;
    }

    /**
     * The "/utf" resource holds a short count followed by that many readUTF strings. An exception
     * is swallowed, so entries read after a failure stay null.
     */
    public static void loadStrings() {
        try {
            DataInputStream in = new DataInputStream(engine.getClass().getResourceAsStream("/utf"));
            int n = in.readShort();
            strings = new String[n];
            for (int i = 0; i < n; i++) {
                strings[i] = in.readUTF();
            }
            in.close();
            // put the real MIDlet version into the about text
            String s = strings[33];
            // The text is replaced only when it is found after position 0 and the application
            // descriptor supplies a MIDlet-Version.
            int idx = s.indexOf(OLD_VERSION);
            if (idx > 0) {
                String ver = GameCanvas.midlet.getAppProperty("MIDlet-Version");
                if (ver != null) {
                    s = s.substring(0, idx) + ver + s.substring(idx + OLD_VERSION.length());
                    strings[33] = s;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Allocates every per-sheet table and reads the sheet records in id order 0 to 10, so the
     * stream order must match. Images themselves are loaded later by getImage.
     */
    public static void loadFrames(InputStream raw) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        refCounts = new byte[IMG_COUNT];
        images = new Image[IMG_COUNT];
        lastUsed = new int[IMG_COUNT];
        simpleFrameCounts = new short[IMG_COUNT];
        frameData = new byte[IMG_COUNT][];
        compositeFrameData = new byte[IMG_COUNT][];
        frameParts = new byte[IMG_COUNT][];
        for (short i = 0; i < IMG_COUNT; i = (short) (i + 1)) {
            readImageData(in, i);
        }
        in.close();
    }

    /**
     * Reads one sheet's frame tables. Simple frames come as six shorts (sheet x, sheet y, width,
     * height, anchor x, anchor y) and a flag byte, and each short is cut to its low 8 bits. They
     * are rearranged into the record layout that computeFrameBounds reads. Composite frames carry
     * a part list, and the lists are concatenated into one array.
     */
    public static void readImageData(DataInputStream in, short id) throws IOException {
        int stride = 7;
        short n = in.readShort();
        int total = n * stride;
        int partsSize = 0;
        byte[] data = new byte[total];
        for (int off = 0; off < total; off += stride) {
            data[off + 5] = (byte) in.readShort();
            data[off + 6] = (byte) in.readShort();
            data[off + 2] = (byte) in.readShort();
            data[off + 3] = (byte) in.readShort();
            data[off] = (byte) in.readShort();
            data[off + 1] = (byte) in.readShort();
            data[off + 4] = in.readByte();
        }
        simpleFrameCounts[id] = n;
        frameData[id] = data;
        n = in.readShort();
        int partIndex = 0;
        total = n * stride;
        data = new byte[total];
        byte[][] partArrays = new byte[n][];
        for (int off = 0; off < total; off += stride) {
            int dx = in.readShort();
            int dy = in.readShort();
            // Values 128 to 255 become -128 to -1, the same result a byte cast gives.
            data[off + 2] = (byte) (dx < 128 ? dx : dx - 256);
            data[off + 3] = (byte) (dy < 128 ? dy : dy - 256);
            data[off] = (byte) in.readShort();
            data[off + 1] = (byte) in.readShort();
            int count = in.readShort();
            int partBytes = count * 3;
            // Two bytes of each composite record are read and discarded to keep the stream
            // aligned.
            in.readByte();
            in.readByte();
            // Part ranges are numbered across the sheet. With two composites of 3 and 2 parts, the
            // ranges are [0,3) and [3,5), and allParts holds 15 bytes.
            data[off + 5] = (byte) partIndex;
            partIndex += count;
            partsSize += partBytes;
            data[off + 6] = (byte) partIndex;
            partArrays[off / stride] = new byte[partBytes];
            for (int p = 0; p < partBytes; p += 3) {
                partArrays[off / stride][p] = (byte) in.readShort();
                partArrays[off / stride][p + 1] = (byte) in.readShort();
                partArrays[off / stride][p + 2] = in.readByte();
            }
        }
        byte[] allParts = new byte[partsSize];
        int wp = 0;
        for (int i = 0; i < n; i++) {
            if (partArrays[i] != null) {
                System.arraycopy(partArrays[i], 0, allParts, wp, partArrays[i].length);
                wp += partArrays[i].length;
            }
        }
        compositeFrameData[id] = data;
        frameParts[id] = allParts;
    }

    /**
     * A frame id packs the sheet in the high byte and the index in the low byte, so 0x0305 is
     * sheet 3, index 5. out receives {left, top, right, bottom, flags}. A flip bit measures the
     * anchor from the far edge: with width 20, anchor x 5 and x 100, left is 95 unflipped and 100
     * - 14 = 86 flipped. For id -1, out is left as it was.
     */
    public static void computeFrameBounds(short frame, short x, short y, short[] out) {
        if (frame == -1) {
            return;
        }
        short sheet = (short) (frame >> 8);
        short index = (short) (frame & 0xff);
        short simpleCount = simpleFrameCounts[sheet];
        boolean simple = index < simpleCount;
        byte[] info = simple ? frameData[sheet] : compositeFrameData[sheet];
        short off = (short) (simple ? index * 7 : (index - simpleCount) * 7);
        // flip bits in info[off + 4] mirror the anchor point
        out[0] = (short) (x - ((info[off + 4] & 1) == 0 ? info[off] : info[off + 2] - info[off] - 1));
        out[1] = (short) (y - ((info[off + 4] & 2) == 0 ? info[off + 1] : info[off + 3] - info[off + 1] - 1));
        out[2] = (short) (out[0] + info[off + 2]);
        out[3] = (short) (out[1] + info[off + 3]);
        out[4] = info[off + 4];
    }

    /**
     * Computes bounds into the shared GameCanvas.spriteRect and draws only the part that meets the
     * current clip. A recursive call for a composite part overwrites the shared rectangles, so the
     * base position and the original clip are copied into locals first and restored at the end.
     */
    public static void drawFrame(Graphics g, int frame, int x, int y) {
        if (frame == -1) {
            return;
        }
        computeFrameBounds((short) frame, (short) x, (short) y, GameCanvas.spriteRect);
        short clipX = (short) g.getClipX();
        GameCanvas.clipRect[0] = clipX;
        short clipY = (short) g.getClipY();
        GameCanvas.clipRect[1] = clipY;
        short clipRight = (short) (clipX + g.getClipWidth());
        GameCanvas.clipRect[2] = clipRight;
        short clipBottom = (short) (clipY + g.getClipHeight());
        GameCanvas.clipRect[3] = clipBottom;
        // An off-clip sprite skips all drawing and leaves g's clip untouched.
        if (GameCanvas.intersectRects(GameCanvas.spriteRect, GameCanvas.clipRect, GameCanvas.visibleRect)) {
            GameCanvas.setClipRect(g, GameCanvas.visibleRect);
            short sheet = (short) (frame >> 8);
            short index = (short) (frame & 0xff);
            short simpleCount = simpleFrameCounts[sheet];
            if (index < simpleCount) {
                boolean flipX = (GameCanvas.spriteRect[4] & 1) != 0;
                boolean flipY = (GameCanvas.spriteRect[4] & 2) != 0;
                // mirrored frames are drawn one pixel column/row at a time
                short stepX = (short) (flipX ? 1 : GameCanvas.visibleRect[2] - GameCanvas.visibleRect[0]);
                short stepY = (short) (flipY ? 1 : GameCanvas.visibleRect[3] - GameCanvas.visibleRect[1]);
                short scaleX = (short) (flipX ? 2 : 0);
                short scaleY = (short) (flipY ? 2 : 0);
                byte[] info = frameData[sheet];
                // With 1-pixel strips, moving the image origin by 2 pixels per strip reverses the
                // columns. With width 4 and sheet x 10, the strip at left shows source column 13
                // and the strip at left+3 shows column 10.
                short srcX = (short) (flipX
                        ? GameCanvas.spriteRect[0] - info[index * 7 + 5] - info[index * 7 + 2] + 1
                        : GameCanvas.spriteRect[0] - info[index * 7 + 5]);
                short srcY = (short) (flipY
                        ? GameCanvas.spriteRect[1] - info[index * 7 + 6] - info[index * 7 + 3] + 1
                        : GameCanvas.spriteRect[1] - info[index * 7 + 6]);
                for (short cx = GameCanvas.visibleRect[0]; cx < GameCanvas.visibleRect[2]; cx += stepX) {
                    for (short cy = GameCanvas.visibleRect[1]; cy < GameCanvas.visibleRect[3]; cy += stepY) {
                        g.setClip(cx, cy, stepX, stepY);
                        // Anchor 20 is TOP|LEFT, so the image origin is placed so that the frame's
                        // sheet rectangle lands on spriteRect.
                        g.drawImage(getImage(sheet), srcX + scaleX * (cx - GameCanvas.spriteRect[0]),
                                srcY + scaleY * (cy - GameCanvas.spriteRect[1]), 20);
                    }
                }
            } else {
                // composite frame: draw each part recursively
                short baseX = GameCanvas.spriteRect[0];
                short baseY = GameCanvas.spriteRect[1];
                short off = (short) ((index - simpleCount) * 7);
                short part = compositeFrameData[sheet][off + 5];
                short pos = (short) (part * 3);
                byte[] parts = frameParts[sheet];
                for (; part < compositeFrameData[sheet][off + 6]; part++) {
                    short dx = parts[pos];
                    short dy = parts[pos + 1];
                    byte sub = parts[pos + 2];
                    pos = (short) (pos + 3);
                    // Parts are drawn at the composite's top-left plus their offset, and each part
                    // is clipped against the clip that is in force at that moment.
                    drawFrame(g, sheet << 8 | sub, baseX + dx, baseY + dy);
                }
            }
            // Restores both the shared rectangle and g's clip, which the intersection and any
            // recursion changed.
            GameCanvas.clipRect[0] = clipX;
            GameCanvas.clipRect[1] = clipY;
            GameCanvas.clipRect[2] = clipRight;
            GameCanvas.clipRect[3] = clipBottom;
            GameCanvas.setClipRect(g, GameCanvas.clipRect);
        }
    }

    /**
     * 0 marks a free slot, so it is never reported as present.
     */
    public static boolean containsKey(int[] pool, int k) {
        if (k == 0) {
            return false;
        }
        int i = 0;
        while (i < POOL) {
            if (pool[i] == k) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Ignores 0 and duplicates. Returns false when all slots are full, so a fifth distinct held
     * key is dropped.
     */
    public static boolean addKey(int[] pool, int k) {
        if (k == 0 || containsKey(pool, k)) {
            return false;
        }
        int i = 0;
        while (i < POOL) {
            if (pool[i] == 0) {
                pool[i] = k;
                return true;
            }
            i++;
        }
        return false;
    }

    public static void clearKeys(int[] pool) {
        int i = 0;
        while (i < POOL) {
            pool[i] = 0;
            i++;
        }
    }

    /**
     * Codes -8 and -10 are ignored completely. -7 and -6 are treated as the two softkeys only
     * while the matching label index is non-negative; otherwise they fall through as ordinary
     * keys. Every accepted code goes into keysDown. A softkey is queued and passed to
     * handleLoadKey once through pressKey, and any other code gets the same two steps below.
     */
    public static void onKeyPressed(int keyCode) {
        boolean consumed = false;
        if (-8 == keyCode) {
            return;
        }
        if (-10 == keyCode) {
            return;
        }
        if (GameCanvas.softkeyLabels[0] >= 0 && keyCode == -7) {
            leftDown = true;
            leftPending = true;
            if (GameCanvas.softkeyLabels[0] == 10) {
                softKeyTime = GameCanvas.frameTime;
            }
            pressKey(-7);
            consumed = true;
        }
        if (GameCanvas.softkeyLabels[1] >= 0 && keyCode == -6) {
            rightDown = true;
            rightPending = true;
            pressKey(-6);
            consumed = true;
        }
        addKey(keysDown, keyCode);
        if (!consumed) {
            addKey(queuedKeys, keyCode);
            engine.handleLoadKey(keyCode);
        }
    }

    public static void pressKey(int keyCode) {
        engine.handleLoadKey(keyCode);
        addKey(queuedKeys, keyCode);
    }

    /**
     * Clears only the first slot holding the code. leftPending and rightPending stay set.
     */
    public static void releaseKey(int keyCode) {
        if (keyCode == -7) {
            leftDown = false;
        }
        if (keyCode == -6) {
            rightDown = false;
        }
        if (keyCode != 0) {
            int l = 0;
            do {
                if (keysDown[l] == keyCode) {
                    keysDown[l] = 0;
                    break;
                }
            } while (++l < POOL);
        }
    }

    public static void resetKeys() {
        clearKeys(keysDown);
        clearKeys(queuedKeys);
        clearKeys(actionKeys);
        leftDown = false;
        rightDown = false;
        softKeyTime = 0L;
    }

    /**
     * FIRE matches only -5 or the 5 key and returns without consulting getGameAction. For the four
     * directions, the number-pad digit is checked first, then any pooled code that the canvas maps
     * to that action. An IllegalArgumentException from getGameAction makes the result false.
     */
    public static boolean matchesGameAction(int[] pool, int gameAction) {
        try {
            if (gameAction == Canvas.FIRE) {
                if (containsKey(pool, -5) || containsKey(pool, Canvas.KEY_NUM5)) {
                    return true;
                }
                return false;
            }
            if (gameAction == Canvas.LEFT) {
                if (containsKey(pool, Canvas.KEY_NUM4)) {
                    return true;
                }
            } else if (gameAction == Canvas.RIGHT) {
                if (containsKey(pool, Canvas.KEY_NUM6)) {
                    return true;
                }
            } else if (gameAction == Canvas.UP) {
                if (containsKey(pool, Canvas.KEY_NUM2)) {
                    return true;
                }
            } else if (gameAction == Canvas.DOWN) {
                if (containsKey(pool, Canvas.KEY_NUM8)) {
                    return true;
                }
            }
            int i = 0;
            while (i < POOL) {
                if (pool[i] != 0 && engine.getGameAction(pool[i]) == gameAction) {
                    return true;
                }
                i++;
            }
        } catch (IllegalArgumentException e) {
        }
        return false;
    }

    public static boolean isActionPressed(int gameAction) {
        return matchesGameAction(actionKeys, gameAction);
    }

    public static boolean isKeyPressed(int keyCode) {
        return containsKey(actionKeys, keyCode);
    }

    /**
     * For -7 this is a time window, not a held state. With frameTime 12000 and softKeyTime 8000
     * the gap is 4000 < 5000, so it returns true.
     */
    public static boolean isKeyActive(int keyCode) {
        if (-7 == keyCode) {
            return GameCanvas.frameTime - softKeyTime < 5000L;
        }
        return containsKey(keysDown, keyCode);
    }

    /**
     * A count already at 0 is left there. Reaching 0 drops the image so that getImage loads it
     * again on the next request.
     */
    public static void releaseImage(int id) {
        if (refCounts[id] == 0) {
            return;
        }
        if (--refCounts[id] == 0) {
            images[id] = null;
        }
    }

    /**
     * The tick increases first, so images stamped after the eviction count as newer than every
     * earlier one. Ties go to the lowest id. refCounts are not changed, so a retained sheet may be
     * dropped and reloaded on demand.
     */
    public static void evictOldestImage() {
        usageTick++;
        int oldest = -1;
        int i = 0;
        do {
            if (images[i] != null && (oldest < 0 || lastUsed[i] < lastUsed[oldest])) {
                oldest = i;
            }
        } while (++i < IMG_COUNT);
        if (oldest >= 0) {
            images[oldest] = null;
        }
        System.gc();
    }

    /**
     * Loads "/id.png" on first use. Any Throwable, such as running out of memory, evicts the
     * oldest image and retries, for up to 10 attempts. If every attempt fails, the result is null,
     * yet lastUsed is still stamped.
     */
    public static Image getImage(int id) {
        int attempts = 0;
        do {
            try {
                if (images[id] == null) {
                    System.gc();
                    images[id] = Image.createImage("/" + id + ".png");
                }
                break;
            } catch (Throwable t) {
                evictOldestImage();
            }
        } while (++attempts < 10);
        lastUsed[id] = usageTick;
        return images[id];
    }

    /**
     * Only the first reference (0 to 1) marks the cache stale, because that sheet is not loaded
     * yet.
     */
    public static void retainImage(int id) {
        if (refCounts[id]++ == 0) {
            loaded = false;
        }
    }

    /**
     * Brings the cache in line with refCounts: retained sheets are loaded and others are dropped.
     * Progress runs linearly over the ids: with start 20, end 80 and 11 sheets, id 5 reports 20 +
     * 60*5/10 = 50. An exception evicts the oldest image and retries the same id.
     */
    public static void loadWithProgress(boolean showProgress, int progStart, int progEnd) {
        if (loaded) {
            return;
        }
        short i = 0;
        while (i < refCounts.length) {
            try {
                if (refCounts[i] > 0) {
                    getImage(i);
                } else {
                    images[i] = null;
                }
                if (showProgress) {
                    GameCanvas gameCanvas = GameCanvas.instance;
                    int last = refCounts.length - 1;
                    int span = progEnd - progStart;
                    int progress = progStart;
                    // linear interpolation from progStart to progEnd
                    if (span != 0 && last != 0) {
                        progress += (int) ((long) span * i / last);
                    }
                    gameCanvas.onTick(progress);
                }
            } catch (Exception e) {
                evictOldestImage();
                i--;
            }
            i = (short) (i + 1);
        }
        loaded = true;
    }

    /**
     * Removes one reference per sheet, so a sheet retained twice stays loaded.
     */
    public static void releaseAllImages() {
        for (short i = 0; i < images.length; i = (short) (i + 1)) {
            releaseImage(i);
        }
        System.gc();
    }

    /**
     * Up to 5 rounds of garbage collection, each followed by one eviction while free memory does
     * not exceed bytes. It can return with less free memory than asked for.
     */
    public static void ensureFreeMemory(int bytes) {
        int attempts = 0;
        do {
            System.gc();
            if (Runtime.getRuntime().freeMemory() > bytes) {
                return;
            }
            evictOldestImage();
        } while (++attempts < 5);
    }

    /**
     * Rows and arrays use a signed short length prefix, so a count above 32767 cannot be read, and
     * a negative count throws. Each reader matches the writer of the same shape below.
     */
    public static short[][] readShortRows(DataInputStream in) throws IOException {
        short[][] rows = new short[in.readShort()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = readShortArray(in);
        }
        return rows;
    }

    public static short[] readShortArray(DataInputStream in) throws IOException {
        short[] data = new short[in.readShort()];
        for (int i = 0; i < data.length; i++) {
            data[i] = in.readShort();
        }
        return data;
    }

    public static int[] readIntArray(DataInputStream in) throws IOException {
        int[] result = new int[in.readShort()];
        for (int i = 0; i < result.length; i++) {
            result[i] = in.readInt();
        }
        return result;
    }

    public static void writeShortArray(DataOutputStream out, short[] data) throws IOException {
        out.writeShort(data.length);
        for (int i = 0; i < data.length; i++) {
            out.writeShort(data[i]);
        }
    }

    public static byte[][] readByteRows(DataInputStream in) throws IOException {
        byte[][] result = new byte[in.readShort()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = readByteArray(in);
        }
        return result;
    }

    public static byte[] readByteArray(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readShort()];
        for (int i = 0; i < data.length; i++) {
            data[i] = in.readByte();
        }
        return data;
    }

    /**
     * Unlike the other readers, this uses an int length and fills the array in one readFully.
     */
    public static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    public static void writeByteRows(DataOutputStream out, byte[][] rows) throws IOException {
        out.writeShort(rows.length);
        for (int i = 0; i < rows.length; i++) {
            writeByteArray(out, rows[i]);
        }
    }

    public static void writeByteArray(DataOutputStream out, byte[] data) throws IOException {
        out.writeShort(data.length);
        for (int i = 0; i < data.length; i++) {
            out.writeByte(data[i]);
        }
    }

    public static byte[][][] readFrameSets(DataInputStream in) throws IOException {
        byte[][][] result = new byte[in.readShort()][][];
        for (int i = 0; i < result.length; i++) {
            result[i] = readByteRows(in);
        }
        return result;
    }

    public static void writeFrameSets(DataOutputStream out, byte[][][] data) throws IOException {
        out.writeShort(data.length);
        for (int i = 0; i < data.length; i++) {
            writeByteRows(out, data[i]);
        }
    }

    public static void writeIntArray(DataOutputStream out, int[] data) throws IOException {
        out.writeShort(data.length);
        for (int i = 0; i < data.length; i++) {
            out.writeInt(data[i]);
        }
    }

    /**
     * Per action kind, the stream holds: an int limit, kept as a short; a boolean that sets
     * CF_REMOTE; and a short event count. Each event then holds a type byte, a message byte, a
     * show flag, two int params and a short-counted list of {stat, amount} int pairs. Effect
     * tables go into eventData in read order, and slot 3 of each event remembers its position.
     * pendingStatChanges is resized here and its count reset.
     */
    public static void readEvents(DataInputStream in) throws IOException {
        dailyLimits = new short[in.readShort()];
        actionFlags = new int[dailyLimits.length];
        events = new int[dailyLimits.length][][];
        eventData = new Vector();
        int a = 0;
        while (a < dailyLimits.length) {
            dailyLimits[a] = (short) in.readInt();
            actionFlags[a] = in.readBoolean() ? CF_REMOTE : 0;
            events[a] = new int[in.readShort()][];
            int ev = 0;
            while (ev < events[a].length) {
                int type = in.readByte();
                int action = in.readByte();
                boolean triggered = in.readBoolean();
                actionFlags[a] |= type;
                int rawLen = 2;
                events[a][ev] = new int[4 + rawLen];
                events[a][ev][0] = type;
                events[a][ev][1] = action;
                events[a][ev][2] = triggered ? 1 : 0;
                events[a][ev][3] = eventData.size();
                for (int i = 0; i < rawLen; i++) {
                    events[a][ev][4 + i] = in.readInt();
                }
                int effectCount = in.readShort();
                int[][] effects = (effectCount == 0) ? null : new int[effectCount][2];
                for (int effectIdx = 0; effectIdx < effectCount; effectIdx++) {
                    int field = 0;
                    do {
                        effects[effectIdx][field] = in.readInt();
                    } while (++field < 2);
                }
                eventData.addElement(effects);
                ev++;
            }
            a++;
        }
        pendingStatChanges = new short[dailyLimits.length][2];
        pendingStatCount = 0;
    }

    /**
     * Millisecond arithmetic is done in long, so large second counts do not overflow.
     */
    public static long toMillis(int seconds) {
        return seconds * 1000L;
    }

    /**
     * Truncates, so 1999 ms gives 1 second. Time saved with writeGameTime loses its sub-second
     * part.
     */
    public static int toSeconds(long ms) {
        return (int) (ms / 1000L);
    }

    /**
     * The getters reuse the shared date and calendar fields, which advanceTime also overwrites.
     */
    public static int getHour(long ms) {
        date.setTime(ms);
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long ms) {
        date.setTime(ms);
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getMonth(long ms) {
        date.setTime(ms);
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(long ms) {
        date.setTime(ms);
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * month is zero-based as from Calendar, so month 2, day 5, hour 14, minute 7 gives "03.05
     * 2:07" followed by the PM suffix string. Pass -1 as month to omit the date, or -1 as hour to
     * omit the time. Hour 0 prints as 12 with AM, and hour 12 prints as 12 with PM.
     */
    public static String formatTime(int month, int day, int hour, int minute) {
        StringBuffer sb = new StringBuffer();
        if (month != -1) {
            if (month < 9) {
                sb.append("0");
            }
            sb.append(month + 1).append(".");
            if (day < 10) {
                sb.append("0");
            }
            sb.append(day);
            if (hour != -1) {
                sb.append(" ");
            }
        }
        if (hour != -1) {
            boolean morning = hour < 12;
            if (hour > 12) {
                hour -= 12;
            }
            if (hour == 0) {
                hour = 12;
            }
            sb.append(hour).append(":");
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute);
            sb.append(getString(morning ? IDX_AMPM_AM : IDX_AMPM_PM));
        }
        return sb.toString();
    }

    /**
     * Hour of day from whole seconds. True before 11:00 or from 23:00 on, so 10:30 counts and
     * 15:00 does not.
     */
    public static boolean isNightTime(long ms) {
        int hour = toSeconds(ms) % 86400 / 60 / 60;
        return hour < 11 ? true : hour >= 23;
    }

    /**
     * For example, day 1, hour 2 gives (2 + 24) * 3600 * 1000 = 93600000.
     */
    public static long timeToMillis(int day, int hour, int minute, int second) {
        return 1000L * (second + 60L * (minute + 60L * (hour + 24L * day)));
    }

    /**
     * A negative limit means no limit.
     */
    public static boolean isBelowLimit(int actionKind) {
        if (engine.todayCount(actionKind) < dailyLimits[actionKind] || dailyLimits[actionKind] < 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the latest advance crossed the time of day ms in the day that contains lastTime.
     * With ms of 8 h, lastTime at 7 h and gameTime at 8.5 h of the same day, it is true. On the
     * next call lastTime is 8.5 h, which is not below 8 h, so a crossing is reported once.
     */
    public static boolean passedTimeOfDay(long ms) {
        long withinDay = lastTime % 86400000L;
        if (withinDay < ms && gameTime - (lastTime - withinDay) >= ms) {
            return true;
        }
        return false;
    }

    /**
     * The new-day rules run before the engine advances its day bookkeeping. The new-day screen is
     * only flagged here; advanceTime opens it.
     */
    public static void onNewDay() {
        checkNewDayRules();
        engine.checkWeekly();
        engine.allocHistory();
        engine.clearSlotCounts();
        engine.advanceDay();
        newDayPending = true;
    }

    public static void checkNewDayRules() {
        for (int i = 0; i < events.length; i++) {
            checkEvent(1, i);
        }
    }

    /**
     * Checks the action kind's events of one type and fires at most one, the first whose condition
     * holds, then returns true. Types 1 and 2 fire when engine.recentCount over param1 days
     * reaches param0. IT_NIGHTMARE fires when the last advance crossed time of day param0 and the
     * action has not been done today. IT_AWARD fires while the current hour is in the window from
     * param0's hour to param1's hour. The window may wrap midnight: from 22 to 6 it covers 22 to
     * 23 and 0 to 5.
     */
    private static boolean checkEvent(int type, int actionKind) {
        if ((actionFlags[actionKind] & type) == 0) {
            return false;
        }
        int ev = 0;
        while (ev < events[actionKind].length) {
            if (type == events[actionKind][ev][0]) {
                switch (type) {
                    case 1: // a rule of the new day counts the days as the rule of an action does
                    case EV_TIME:
                        int threshold = events[actionKind][ev][4];
                        int dayCount = events[actionKind][ev][5];
                        if (engine.recentCount(actionKind, dayCount) >= threshold) {
                            fireEvent(actionKind, ev);
                            return true;
                        }
                        break;
                    case IT_NIGHTMARE:
                        if (passedTimeOfDay(events[actionKind][ev][4])) {
                            if (engine.todayCount(actionKind) == 0) {
                                fireEvent(actionKind, ev);
                                return true;
                            }
                        }
                        break;
                    case IT_AWARD:
                        int fromHour = getHour(events[actionKind][ev][4]);
                        int toHour = getHour(events[actionKind][ev][5]);
                        // Reads the static hour that advanceTime set, not the hour of the params.
                        if (hour >= fromHour || hour < toHour) {
                            fireEvent(actionKind, ev);
                            return true;
                        }
                        break;
                }
            }
            ev++;
        }
        return false;
    }

    /**
     * Effects use a floor of 0 and a max of Integer.MAX_VALUE, which lets any gain through. The
     * message screen opens if the event's show flag is set or any stat actually changed. Queued
     * changes are flushed after it.
     */
    private static void fireEvent(int actionKind, int index) {
        int[][] deltas = (int[][]) eventData.elementAt(events[actionKind][index][3]);
        if (deltas == null) {
            return;
        }
        boolean showMessage = events[actionKind][index][2] != 0;
        int d = 0;
        while (d < deltas.length) {
            showMessage |= applyDelta(deltas[d][0], deltas[d][1], 0, Integer.MAX_VALUE);
            d++;
        }
        if (showMessage) {
            engine.openScreen(1, new Object[] { new Integer(events[actionKind][index][1]), new Integer(0) });
        }
        flushPendingNotices();
    }

    /**
     * For each IT_NIGHTMARE event not yet done today, a blinking hint box is drawn near the
     * selected item. Its text is the string whose index is param1. The lead time wraps midnight:
     * an event at 1:00 with the time at 23:30 is 1.5 h away, so it shows.
     */
    public static void drawEventHints(Graphics g) {
        for (int a = 0; a < dailyLimits.length; a++) {
            if ((actionFlags[a] & IT_NIGHTMARE) != 0) {
                for (int ev = 0; ev < events[a].length; ev++) {
                    if (IT_NIGHTMARE == events[a][ev][0]) {
                        int at = events[a][ev][4];
                        long now = gameTime % 86400000L;
                        // show the hint during the two hours before the event
                        if ((at < now ? 86400000L + at - now : at - now) < 7200000L && engine.todayCount(a) == 0) {
                            engine.computePos(engine.selectedIndex, GameCanvas.fillTable);
                            short bx = (short) (GameCanvas.fillTable[0] - 38);
                            short by = (short) (GameCanvas.fillTable[1] - 55);
                            // The box is kept inside x 0 to 99 and y 18 to 170.
                            short boxX = (short) Math.min(Math.max(bx, 0), 99);
                            short boxY = (short) Math.min(Math.max(by, 18), 170);
                            // Visible during even half-second periods of animTime, hidden during
                            // odd ones.
                            if (0L == GameCanvas.animTime / 500L % 2L) {
                                Vector lines = wrapText(getString(events[a][ev][5]), 3, 73);
                                GameCanvas.drawFramedRect(g, 0xFFFFFF, 9002921, boxX, boxY, 77,
                                        lines.size() * TimedEvent.getLineHeight() + 4);
                                drawLines(g, lines, 3, boxX + 38, boxY + 1, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes a snapshot of each queued change: stat name, current playerStats value and delta, plus
     * a copy of the rows. It resets the count before opening the screen, so the shared rows can be
     * filled again. applyDelta never writes playerStats, so the values passed here are the ones
     * from before the change.
     */
    public static void flushPendingNotices() {
        if (pendingStatCount == 0) {
            return;
        }
        String[] statNames = new String[pendingStatCount];
        int[] values = new int[pendingStatCount];
        int[] deltas = new int[pendingStatCount];
        for (int i = 0; i < pendingStatCount; i++) {
            short stat = pendingStatChanges[i][0];
            statNames[i] = getString(IDX_STAT0 + stat);
            values[i] = GameCanvas.playerStats[stat];
            deltas[i] = pendingStatChanges[i][1];
        }
        short[][] pending = new short[pendingStatCount][2];
        for (int i = 0; i < pendingStatCount; i++) {
            System.arraycopy(pendingStatChanges[i], 0, pending[i], 0, pending[i].length);
        }
        pendingStatCount = 0;
        engine.openScreen(ER_CONFIRM, new Object[] { new Integer(0), "", statNames, values, deltas, pending });
    }

    /**
     * Works out a clamped new value and queues the difference without changing playerStats. max
     * only blocks gains once the stat is already at or above it, and -1 disables that check; a
     * gain from below can pass max. A loss stops at min, unless the stat is already below min, in
     * which case it cannot drop further. Stats 1 to 3 are capped at 100. With 90 + 20 on stat 2
     * the result is 100, so +10 is queued. With 5 - 8 and min 0 the result is 0, so -5 is queued.
     */
    public static boolean applyDelta(int stat, int amount, int min, int max) {
        int before = GameCanvas.playerStats[stat];
        int target = (-1 != max && before >= max) ? before : before + amount;
        int capped = Math.min(before + amount, target);
        int floor = Math.min(before, min);
        int newValue = Math.max(capped, floor);
        if (stat >= 1 && stat <= 3) {
            newValue = Math.min(newValue, 100);
        }
        // A change that clamps to nothing queues no row and returns false.
        if (GameCanvas.playerStats[stat] == newValue) {
            return false;
        }
        pendingStatChanges[pendingStatCount][0] = (short) stat;
        pendingStatChanges[pendingStatCount][1] = (short) (newValue - GameCanvas.playerStats[stat]);
        pendingStatCount++;
        return true;
    }

    /**
     * Advances gameTime by dt * tickMillis and keeps lastTime for passedTimeOfDay. Hour and minute
     * come from gameTime. Day and month come from gameTime minus 8 h, so the date changes at
     * 08:00, the same moment the new-day check uses: 07:00 on a day still reads as the day before.
     */
    public static void advanceTime(int dt) {
        lastTime = gameTime;
        gameTime += dt * tickMillis;
        date.setTime(gameTime);
        calendar.setTime(date);
        minute = calendar.get(Calendar.MINUTE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        date.setTime(Math.max(0L, gameTime - 28800000L));
        calendar.setTime(date);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        if (passedTimeOfDay(28800000L)) {
            onNewDay();
        }
        if (newDayPending && isCooldownOver() && !engine.hasPending()) {
            engine.openScreen(4, new Object[] { new Integer(3) });
            newDayPending = false;
        }
    }

    /**
     * Splits a span into half-hour chunks and converts each chunk to tick units by dividing by
     * tickMillis. With 4000000 ms and tickMillis 90, it makes two calls of 20000 units and one of
     * 4444 units for the 400000 ms remainder; the leftover 40 ms is dropped.
     */
    public static void advanceClock(long total) {
        long steps = total / HALF_HOUR_MS;
        for (long i = 0L; i < steps; i += 1L) {
            engine.updateFrame((int) ((0L == tickMillis) ? 0L : (HALF_HOUR_MS / tickMillis)));
        }
        long rem = total % HALF_HOUR_MS;
        if (rem > 0L) {
            engine.updateFrame((int) ((0L == tickMillis) ? 0L : (rem / tickMillis)));
        }
    }

    /**
     * Ends fast mode once its cooldown is over and restores 90 ms per tick, then checks every
     * action kind's IT_NIGHTMARE events.
     */
    public static void tickEvents(int n) {
        if (!normalSpeed && isCooldownOver()) {
            normalSpeed = true;
            tickMillis = 90L;
        }
        for (int i = 0; i < events.length; i++) {
            checkEvent(IT_NIGHTMARE, i);
        }
    }

    /**
     * Finds the smallest param0 later than the current time of day across all events and converts
     * it back to absolute game time. At 9:00, with events at 8:00 and 14:00, it returns gameTime
     * plus 5 h. If no event remains, the result is the start of the next day.
     */
    public static long timeToNextEvent() {
        int timeOfDay = (int) (gameTime % 86400000L);
        int minTime = 86400000;
        for (int a = 0; a < events.length; a++) {
            for (int ev = 0; ev < events[a].length; ev++) {
                if (events[a][ev][4] > timeOfDay) {
                    if (events[a][ev][4] < minTime) {
                        minTime = events[a][ev][4];
                    }
                }
            }
        }
        return minTime + gameTime - timeOfDay;
    }

    /**
     * Starts at 08:00 of day 0. lastTime is set equal to gameTime, so the first advance reports no
     * crossing.
     */
    public static void resetClock() {
        gameTime = 28800000L;
        lastTime = gameTime;
        tickMillis = 90L;
        newDayPending = false;
    }

    /**
     * advanceTime(0) recomputes hour, minute, day and month. lastTime then equals gameTime, so
     * passedTimeOfDay is false and loading never starts a new day.
     */
    public static void readClock(DataInputStream in) throws IOException {
        gameTime = toMillis(in.readInt());
        advanceTime(0);
    }

    public static void writeGameTime(DataOutputStream out) throws IOException {
        out.writeInt(toSeconds(gameTime));
    }

    /**
     * True once gameTime reaches cooldownStart + cooldownLength.
     */
    public static boolean isCooldownOver() {
        if (gameTime < cooldownStart + cooldownLength) {
            return false;
        }
        return true;
    }

    /**
     * A single-effect form of triggerEventWithEffects; max is passed through as the effect's cap.
     */
    public static boolean triggerEvent(int actionKind, int stat, int delta, int max, int cost, long duration, int ticks) {
        return triggerEventWithEffects(actionKind, cost, duration, ticks, new int[][] { { stat, delta, max } });
    }

    /**
     * playerStats[4] pays the cost. If it falls short, a notice opens and nothing else changes.
     * Otherwise the cooldown starts, and effects apply only while the action is under its daily
     * limit; an action over its limit with CF_REMOTE set shows screen 24 instead. The use is then
     * counted and the cost deducted. With ticks > 0, time runs at duration / ticks per tick until
     * the cooldown ends: 3600000 ms over 100 ticks gives 36000.
     */
    public static boolean triggerEventWithEffects(int actionKind, int cost, long duration, int ticks, int[][] effects) {
        boolean statsAtMax = false;
        if (GameCanvas.playerStats[4] < cost) {
            engine.openScreen(1, new Object[] { new Integer(ER_NOTICE), new Integer(0) });
            return false;
        }
        cooldownLength = duration;
        cooldownStart = gameTime;
        boolean wasEligible = isBelowLimit(actionKind);
        if (wasEligible) {
            // Stays true only if there is at least one effect and every effect's stat was already
            // at a max other than -1 before its delta was applied.
            boolean allAtMax = effects.length > 0;
            for (int e = 0; e < effects.length; e++) {
                int stat = effects[e][0];
                int delta = effects[e][1];
                int max = effects[e][2];
                if (-1 == max || GameCanvas.playerStats[stat] < max) {
                    allAtMax = false;
                }
                applyDelta(stat, delta, 0, max);
            }
            statsAtMax = allAtMax;
        } else if ((actionFlags[actionKind] & CF_REMOTE) != 0) {
            engine.openScreen(1, new Object[] { new Integer(24), new Integer(0) });
        }
        flushPendingNotices();
        engine.incrementCounter(actionKind);
        GameCanvas.playerStats[4] -= cost;
        if (statsAtMax && 9 != actionKind) {
            int action = ER_NEWDAY;
            // Kinds 4 to 7 get the ER_AWARD message and other kinds get ER_NEWDAY; kind 9 gets
            // neither.
            if (actionKind == 4 || actionKind == 6 || actionKind == 5 || actionKind == 7) {
                action = ER_AWARD;
            }
            engine.openScreen(1, new Object[] { new Integer(action), new Integer(0) });
        }
        if (ticks > 0) {
            tickMillis = duration / ticks;
            normalSpeed = false;
        }
        // EV_TIME rules are checked only when no IT_AWARD rule fired for this action.
        if (!checkEvent(IT_AWARD, actionKind)) {
            checkEvent(EV_TIME, actionKind);
        }
        return true;
    }

    /**
     * Clears the clip area to black. Only in mode 1 does it draw the text and an 84-pixel bar
     * filled by loadProgress percent, so 50 fills 42 pixels.
     */
    public static void drawLoadingScreen(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setColor(0);
        g.fillRect(cx, cy, cw, ch);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (GameCanvas.gameMode) {
            case 1:
                String msg = "Loading...";
                g.setColor(0xFFFFFF);
                g.drawString(msg, cx + cw / 2, cy + ch / 2, Graphics.BASELINE | Graphics.HCENTER);
                int barX = (cw - 84) / 2;
                int barY = ch - 20;
                g.drawRect(barX - 2, barY - 2, 87, 7);
                g.fillRect(barX, barY, 84 * GameCanvas.loadProgress / 100, 4);
                break;
        }
    }

    /**
     * False while the engine has ER_CONFIRM, the screen that flushPendingNotices opens.
     */
    public static boolean isIdle() {
        if (engine.hasCommand(ER_CONFIRM)) {
            return false;
        }
        return true;
    }
}
