import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements CommandListener {

    public static long currentTime;
    public static int frameCount;
    public static int[] pairBuffer = new int[2];
    public long tickElapsed;
    public static long frameTime = 0L;
    public static int paintSkip;
    public static final int[] valueTable;
    public short[][] shapeTable;
    public int[][] entities;
    public short[][] itemPos;
    public int[][] itemInfo;
    public int markerIndex;
    public int[] keyStates;
    // pairs of (x, y) search directions
    public final byte[] directions;
    public int currentItem;
    public int[] activeWork;
    public int progress;
    public static MIDlet midlet;
    public boolean wasPaused;
    public boolean paused;
    public boolean exiting;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static GameCanvas instance;
    public Image backBuffer;
    public Stack actionStack;
    public Stack actionStack2;
    public byte[] flagKeys;
    public byte[] flagValues;
    public String[] flagNames;
    public int pendingCount;
    public int lastIndex;
    public static int[] playerStats;
    public static byte[][] levelTable;
    public long startDate;
    public int[][] entries2;
    public int[] entryValues;
    public int[] entryLimits;
    public int[] entryRates;
    public byte currentSlot;
    public byte selectedEntry;
    public boolean autoScroll;
    public boolean textFinished;
    public byte textSpeed;
    public boolean soundOn;
    public boolean vibrateOn;
    // cursor blinks with this rate
    public long blinkRate;
    public int cursorOffset;
    public long lastTick;
    public boolean dirty;
    public short[][] menuItems;
    public int[][] masks;
    public String[] menuTitles;
    public static int savedState;
    public static int savedIndex;
    public static int savedOffset;
    public boolean needsRedraw;
    public int menuIndex;
    public boolean textVisible;
    public Vector textLines;
    public int lineStart;
    public int maxLines;
    public String textTitle;
    public int scrollLayout;
    public int plainLayout;
    public int scrollStyle;
    public int plainStyle;
    public static int globalIndex;
    public int[][] itemStats;
    public String[] labels;
    public String[] descriptions;
    public int[][] itemStates;
    public Vector leftDecks;
    public Vector extraList;
    public int[] selectionIndexes;
    public int selection;
    public short[] primaryValues;
    public short[] secondaryValues;
    public StringBuffer inputBuffer;
    public int inputPos;
    public int inputLength;
    public short[] scoreValues;
    public boolean scrolling;
    public int scrollPos;
    public boolean showingDetail;
    public int[] dialogParams;
    public Vector dialogLines;
    public Vector visibleEvents;
    public int cooldown;
    public int pageIndex;
    public int[] choiceItems;
    public int[] pressParams;
    public byte choiceMode;
    public static final byte[][] patternTable;
    public Vector activeEvents;
    public long lastUpdate;
    public int stepCount;
    public int viewOffset;
    public short[] slotValues;
    public Vector cached;
    public boolean alerted;
    public static int clearCount;
    public static byte[][] typeFlags;
    public static String[] typeNames;
    public static short[][][] consumeCond;
    public static String[][] typeEventNames;
    public static String[][] typeHints;
    public static String[][] typeResults;
    public int categoryMode;
    public int categoryIndex;
    public Vector helpLines;
    public int[] helpParams;
    public short lastKey;
    public byte phase;
    public int timeLeft;
    public int retries;
    public int bonusValue;
    public short advSkipPattern;
    public static boolean exitRequested;
    public long lastEventAttemptTime;
    public long eventDuration;

    public final void updatePayTwoMode(int dt) {
        if (-1 != advSkipPattern && 15 == currentScreen()) {
            TimedEvent.unload(advSkipPattern);
            advSkipPattern = -1;
        }
        if (HollywoodStar.isActionHeld(-6) && phase == 0) {
            instance.pushAction2(1, new Object[]{new Integer(10), new Integer(0)});
            return;
        }
        if (phase == 1) {
            lastKey = -1;
            if (HollywoodStar.isActionPressed(8) || (HollywoodStar.isActionHeld(-6))) {
                HollywoodStar.resetKeys();
                if (!isComplete() && retries > 0 && 0 == bonusValue) {
                    retries--;
                    pushAction2(1, new Object[]{new Integer(33), new Integer(0)});
                    resetRound();
                    return;
                }
                popCommand();
            }
            return;
        }
        if (phase != 0) {
            return;
        }
        if (HollywoodStar.isActionHeld(-7)) {
            endRound();
        }
        timeLeft -= dt;
        if (timeLeft <= 0) {
            endRound();
            return;
        }
        dispatchPress(pressParams, dt);
    }

    public final void update2(int dt) {
        updateFrame(dt);
        if (HollywoodStar.gameTime >= lastEventAttemptTime + eventDuration) {
            popCommand();
        }
    }

    public final boolean meetsRequirement(short[] entry) {
        if (playerStats[entry[3]] < entry[2]) {
            return false;
        }
        return true;
    }

    public final boolean isUnlocked(int i) {
        return itemStates[i][1] != 0;
    }

    // main loop, about one frame every 20 ms
    public final void gameLoop() {
        try {
            while (!exiting) {
                if (paused != wasPaused) {
                    wasPaused = paused;
                    HollywoodStar.resetKeys();
                    TimedEvent.setMuted(paused);
                }
                if (paused) {
                    sleepMillis(200L);
                    frameTime = 0L;
                    continue;
                }
                currentTime = System.currentTimeMillis();
                tickElapsed = (frameTime == 0L) ? 0L : currentTime - frameTime;
                if (tickElapsed > 1000L) {
                    tickElapsed = 1000L;
                }
                if (tickElapsed < 0L) {
                    tickElapsed = 0L;
                }
                frameTime = currentTime;
                ++frameCount;
                updateTick((int) tickElapsed);
                requestRepaint();
                flushCursor((int) tickElapsed);

                HollywoodStar.rightPending = false;
                HollywoodStar.leftPending = false;
                System.arraycopy(HollywoodStar.heldKeys, 0, HollywoodStar.actionKeys, 0, 4);
                HollywoodStar.clearKeys(HollywoodStar.heldKeys);
                if (HollywoodStar.leftDown) {
                    keyReleased(-7);
                }
                if (HollywoodStar.rightDown) {
                    keyReleased(-6);
                }

                long delay = frameTime + 20L - System.currentTimeMillis();
                if (delay > 0L) {
                    sleepMillis(Math.min(delay, 2147483647L));
                }
            }
        } catch (Throwable e) {
        }
        midlet.notifyDestroyed();
    }

    // keeps activeEvents ordered by start time
    public final void insertEvent(TimedEvent te) {
        int i;
        for (i = 0; i < activeEvents.size() && ((TimedEvent) activeEvents.elementAt(i)).startTime < te.startTime; i++) {
        }
        activeEvents.insertElementAt(te, i);
    }

    public static int sign(int x) {
        if (x > 0) {
            return 1;
        }
        if (x < 0) {
            return -1;
        }
        return 0;
    }

    public final void loadMenus(DataInputStream dis) throws IOException {
        menuItems = new short[dis.readShort()][];
        masks = new int[menuItems.length][];
        menuTitles = new String[menuItems.length];
        for (int i = 0; i < menuItems.length; ++i) {
            menuTitles[i] = HollywoodStar.getString(dis.readInt());

            menuItems[i] = new short[dis.readShort()];
            masks[i] = new int[menuItems[i].length];
            for (int j = 0; j < menuItems[i].length; ++j) {
                menuItems[i][j] = (short) dis.readInt();

                masks[i][j] = dis.readInt();
            }
        }
    }

    public final void idle() {
    }

    public final void advanceTimer(int dt) {
        if (progress == 0) {
            return;
        }
        progress += stepPlotRule(dt, currentItem);
    }

    public final void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xC62917);
        g.fillRect(x, y, w, h);
    }

    public final int findNextStop(int from, int to, int dir, int[] mask, boolean allowStart) {
        int at = from;
        while (true) {
            at += dir;
            dir = sign(dir);
            at = wrapValue(at, to, allowStart);
            if (from == at) {
                return at;
            }
            if (mask == null || (mask[at] & 0x01) != 0) {
                return at;
            }
        }
    }

    public final void paint(Graphics g) {
        try {
            if (paintSkip > 0) {
                --paintSkip;
                return;
            }
            paintSkip = 5;
            paintGame(g);
        } catch (Exception e) {
        }
        paintSkip = 0;
    }

    public final int countEntries(int type) {
        int num = 0;
        for (int i = 0; i < leftDecks.size(); ++i) {
            if (type != ((int[]) leftDecks.elementAt(i))[0]) {
                continue;
            }
            ++num;
        }
        return num;
    }

    public final void openEntry(int ei) {
        showingDetail = true;
        int[] entry = (int[]) leftDecks.elementAt(ei);
        if (137 == entry[3] && entry[0] == 0) {
            alerted = true;
        }
        entry[0] = 1;
        TimedEvent seq = findEventBySeq(entry[5]);
        if (seq == null) {
            seq = new TimedEvent();
        } else if (!seq.active) {
            byte t = seq.type;

            if (0 == 0) {
                setSelectedIndex(6, 12);
            }
        }

        String text = HollywoodStar.getString(entry[3]);
        dialogLines = HollywoodStar.wrapText(HollywoodStar.format(text, seq.getData()), 3, 166);
        dialogParams = getDialogParams(dialogLines);
    }

    public final void showDetail(int item) {
        TimedEvent entry = (TimedEvent) activeEvents.elementAt(((Integer) visibleEvents.elementAt(item)).intValue());
        String html = entry.getDisplayText();
        if (html == null) {
            return;
        }
        if (entry.started) {
            entry.locked = true;
        }
        showingDetail = true;
        dialogLines = HollywoodStar.wrapText(html, 3, 166);
        dialogParams = new int[18];
        dialogParams[0] = dialogLines.size();
        dialogParams[1] = 3;
        dialogParams[2] = 30;
        dialogParams[3] = 166;
        dialogParams[4] = 172;
        dialogParams[5] = 169;
        dialogParams[6] = 32;
        dialogParams[7] = 3;
        dialogParams[8] = 172;
        dialogParams[9] = TimedEvent.getLineHeight();
        dialogParams[10] = 0x6C7C93;
        dialogParams[11] = 0xC6D7E9;
        dialogParams[12] = 1;
        initDialogState(dialogParams);
    }

    public final void handleKey(int key) {
        HollywoodStar.resetKeys();

        if (inTimerMode()) {
            handleTimer(key);
            return;
        }

        switch (currentScreen()) {
            case -1: {
                if (inList()) {
                    onSelect(key);
                } else {
                    runAction(key);
                }
                break;
            }
            case 2: {
                onKey(key);
                break;
            }
            case 15: {
                advanceCycle(key);
                break;
            }
        }
    }

    public final void drawHelp(Graphics g) {
        drawFrame(g, 0xffffff, 0x8B5EA9, 2, 47, 172, 153);
        for (int i = 0; i < helpLines.size(); ++i) {
            HollywoodStar.drawAlignedString(g, (String) helpLines.elementAt(i), 3, 4, 50 + i * TimedEvent.getLineHeight(), 20, 0);
        }
    }

    public final void drawPreview(Graphics g) {
        if (backBuffer == null) {
            HollywoodStar.ensureMemory(0x7F00);
            backBuffer = Image.createImage(127, 128);
            Graphics bg = backBuffer.getGraphics();
            bg.setColor(0);
            bg.fillRect(0, 0, 127, 128);
            HollywoodStar.drawComposite(bg, (short) entries2[selectedEntry][2], 63, 64);
        }
        g.drawImage(backBuffer, 24, 46, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawLabel(Graphics g, int x, int y, int maxWidth, int lineH, int item, boolean selected) {
        if (!showingDetail) {
            if (selected) {
                g.setColor(0x6C7C93);
                g.fillRect(x, y, maxWidth, lineH);
            }
            HollywoodStar.drawAlignedString(g, labels[((Integer) visibleEvents.elementAt(item)).intValue()], 3, x + 1, y, 20, 0xFAD2AB);
            return;
        }
        HollywoodStar.drawAlignedString(g, dialogLines.elementAt(item).toString(), 3, x + 1, y, 20, 0x3F3540);
    }

    public final void drawChoice(Graphics g, int x, int y, int maxWidth, int lineH, int item, boolean selected) {
        HollywoodStar.drawAlignedString(g, choiceItems[item] == -1 ? ownLabel() : labels[choiceItems[item]], 3, x, y, 20, 0);
        int num = choiceItems[item] == -1 ? playerStats[2] : itemStats[choiceItems[item]][7];
        HollywoodStar.drawAlignedString(g, "" + num, 3, x + maxWidth, y, Graphics.TOP | Graphics.RIGHT, 0);
    }

    public final void showNotify() {
        screenWidth = this.getWidth();
        screenHeight = 220;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        resumeGame();
    }

    public final int wrapValue(int val, int to, boolean allowStart) {
        if (val >= to) {
            if (allowStart) {
                return to - 1;
            } else {
                return val - to;
            }
        } else if (val < 0) {
            if (allowStart) {
                return 0;
            } else {
                return val + to;
            }
        }
        return val;
    }

    public final boolean isLevelInvalid(int level) {
        if (2 == categoryMode) {
            if (level < typeEventNames[categoryIndex].length) {
                return false;
            }
            return true;
        }
        if (level < typeFlags.length) {
            return false;
        }

        return true;
    }

    public final void drawBars(Graphics g, int left, int top1, int bottom1, int top2, int bottom2, boolean leftOn, boolean lineOn, boolean rightOn) {
        if (!leftOn && !lineOn && !rightOn) {
            return;
        }
        int x = left - 4;
        g.setColor(0x6C7C93);
        g.fillRect(x, top1, 8, bottom1 - top1);

        g.setColor(0xC6D7E9);
        g.fillRect(x, top2, 8, bottom2 - top2);
    }

    public final int computeRate() {
        int r = itemInfo[currentItem][6];

        switch (activeWork[0]) {
            case 8:
            case 9:
            case 10: {
                r *= playerStats[3] == 100 ? 40 : 1 + 40 * playerStats[3] / 100;
                break;
            }
            default: {
                break;
            }
        }
        return r;
    }

    // moves the event past every overlapping event of the same type
    public final void resolveOverlaps(TimedEvent te) {
        byte t = te.type;

        if (0 == 0) {
            boolean migrated;
            do {
                migrated = false;

                for (int i = 0; i < activeEvents.size(); ++i) {
                    TimedEvent other = (TimedEvent) activeEvents.elementAt(i);
                    if (other.type == te.type && other != te) {

                        long m = Math.max(HollywoodStar.toMillis(14400), te.duration);
                        long m2 = Math.max(HollywoodStar.toMillis(14400), other.duration);
                        if (te.startTime + m >= other.startTime && te.startTime <= other.startTime + m2) {
                            long dst = other.startTime + m2 + eventGap();
                            if (HollywoodStar.isNightTime(dst)) {
                                dst += HollywoodStar.timeToMillis(0, 12, 0, 0);
                            }
                            te.startTime = dst;
                            migrated = true;
                        }
                    }
                }

            } while (migrated);
            return;
        }
    }

    public final long earliestStart(byte k) {
        long t = HollywoodStar.gameTime + 14400000L;
        for (int i = 0; i < activeEvents.size(); ++i) {
            TimedEvent te = (TimedEvent) activeEvents.elementAt(i);
            if (k != te.eventSlot) {
                continue;
            }
            if (te.started) {
                continue;
            }
            if (!te.active) {
                continue;
            }

            t = Math.min(t, te.startTime);
        }

        return t - HollywoodStar.gameTime;
    }

    public final void drawCursor(Graphics g) {
        g.setColor(0L == currentTime * blinkRate / 30L % 2L ? 0x000000 : 0xFFFF);
        g.fillRect(168 + cursorOffset, 195, 5, 7);
        HollywoodStar.drawComposite(g, 2562, 170 + cursorOffset, 198);

        if (isHolding()) {
            updateHold();
        } else {
            clearHold();
        }
    }

    public final void removeEventById(int id) {
        for (int i = 0; i < activeEvents.size(); ++i) {
            int stateValue = ((TimedEvent) activeEvents.elementAt(i)).stateValue;
            if (id != stateValue) {
                continue;
            }
            activeEvents.removeElementAt(i);
            removeEntriesFor(id);
            return;
        }
    }

    public final Object peekActionData() {
        if (actionStack.empty()) {
            return null;
        }
        Object[] action = (Object[]) actionStack.peek();
        return action[2];
    }

    public final void findTarget(int current, int x, int y) {
        keyStates[current] = -1;
        for (int i = 0; i < directions.length; i += 2) {
            byte dx = directions[i], dy = directions[i + 1];

            int bestScore = dx == 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
            for (int j = 0; j < entities.length; ++j) {
                if (!canUse(j)) {
                    continue;
                }
                if (isLinked(j, current)) {
                    continue;
                }
                int cmpx = itemPos[j][0] - x;
                int cmpy = itemPos[j][1] - y;
                if (dx == 0 && dy == 0 && cmpx >= 0 && cmpx < bestScore && cmpy <= 0 || dx == 0 && dy == 1 && cmpx >= 0 && cmpx < bestScore && cmpy >= 0 || dx == 1 && dy == 1 && cmpx <= 0 && cmpx > bestScore && cmpy >= 0 || dx == 1 && dy == 0 && cmpx <= 0 && cmpx > bestScore && cmpy <= 0) {
                    keyStates[current] = j;
                    bestScore = cmpx;

                }
            }
            if (-1 != keyStates[current]) {

                return;
            }
        }
    }

    public final byte baseLevel(int from) {
        return levelTable[0][from];
    }

    public final byte sumLevels(int per, int end) {
        byte t = 0;

        for (int i = 0; i < end; ++i) {
            t += levelTable[i][per];
        }

        return t;
    }

    public final void drawIcon(Graphics g, int x, int y, int maxWidth, int lineH, int item, boolean selected) {
        if (!selected) {
            return;
        }
        short name = 0;
        if (inTimerMode()) {
            name = getStatsRow()[item];
        } else {
            name = menuItems[9][item];
        }

        int w = TimedEvent.getStringWidth(HollywoodStar.getString(name)) / 2;
        w += 5;

        HollywoodStar.drawComposite(g, 2304, x - w, y);
        HollywoodStar.drawComposite(g, 2305, x + w - 2, y);

        HollywoodStar.drawAlignedString(g, HollywoodStar.getString(name), 2, x, y, 3, 0);
    }

    public final void setSlot(int slot, int v) {
        slotValues[slotIndex(slot)] = (short) v;
    }

    public final boolean hasEvent(int sd) {
        for (int i = 0; i < activeEvents.size(); ++i) {
            TimedEvent te = (TimedEvent) activeEvents.elementAt(i);
            if (sd == te.dataIndex && te.eventSlot == currentSlot && 1 == te.type) {
                return true;
            }
        }
        return false;
    }

    public final void setLevel(int node, int l) {
        int d[] = entities[node];
        if (l != 0) {
            d[5] = Math.max(1, findStat(node, l));
        }
        if (l != d[4]) {
            d[4] = l;

        }
    }

    public final void saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytes);
            // save format version
            dos.writeByte(23);
            saveMode(dos);
            saveState(dos);
            byte[] data = bytes.toByteArray();
            RecordStore record = RecordStore.openRecordStore("hwssm", true);
            if (0 == record.getNumRecords()) {
                record.addRecord(data, 0, data.length);
            } else {
                int id = record.getNextRecordID() - 1;
                record.setRecord(id, data, 0, data.length);
            }
            record.closeRecordStore();
        } catch (Exception e) {

        }
        return;
    }

    public final boolean hasPending() {
        if (actionStack.empty()) {
            if (actionStack2.empty()) {
                return false;
            }
        }
        return true;
    }

    public final String describeStats(int single) {
        if (-1 == single) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int[] statNames = {67, 68, 69};
        short[] arg = getCostRow(single);
        for (int i = 7; i <= 9; ++i) {
            if (0 == arg[i]) {
                continue;
            }
            int vi = 1 + i - 7;
            boolean miss = false;
            if (playerStats[vi] < arg[i]) {
                miss = true;
            }
            sb.append("\n ");
            String statName = HollywoodStar.getString(miss ? 148 : 147);
            sb.append(HollywoodStar.format(statName, new Object[]{Integer.toString(arg[i]), HollywoodStar.getString(statNames[i - 7])}));
        }
        return sb.toString();

    }

    public final void noop() {
    }

    public final void checkWeekly() {
        for (int i = 0; i < HollywoodStar.actorStates.length; ++i) {
            updateActor(i);
        }

        int week = (int) ((HollywoodStar.gameTime - startDate) / 604800000L);
        int ev = 0;
        switch (week) {
            case 0: {
                return;
            }
            case 1: {
                ev = 41;
                break;
            }
            case 2: {
                ev = 42;
                startDate = HollywoodStar.gameTime / 86400000L * 86400000L;
                break;
            }
            default: {
                break;
            }
        }

        if (playerStats[4] < week * 100) {
            pushAction2(1, new Object[]{new Integer(ev), new Integer(0)});
            return;
        } else {
            startDate = HollywoodStar.gameTime / 86400000L * 86400000L;
            HollywoodStar.applyDelta(4, -week * 100, 0, Integer.MAX_VALUE);
            HollywoodStar.flushPendingNotices();
            pushAction2(1, new Object[]{new Integer(40), new Integer(0)});
        }
    }

    public final void removeEntriesFor(int seq) {
        for (int i = 0; i < leftDecks.size(); ++i) {
            if (((int[]) leftDecks.elementAt(i))[5] != seq) {
                continue;
            }
            leftDecks.removeElementAt(i);
            --i;
        }
    }

    public final boolean isFree(int index) {
        for (int i = 0; i < cached.size(); ++i) {
            if (categoryOf(((Integer) cached.elementAt(i)).intValue()) != index) {
                continue;
            }
            return false;
        }
        return true;
    }

    public final void loadFlags(DataInputStream dis) throws IOException {
        byte num = (byte) dis.readShort();
        flagKeys = new byte[num];
        flagValues = new byte[num];
        flagNames = new String[num];
        for (int i = 0; i < num; ++i) {
            flagKeys[i] = dis.readByte();
            flagValues[i] = (byte) dis.readInt();
            flagNames[i] = HollywoodStar.getString(dis.readInt());
        }
    }

    public final void loadRewards(DataInputStream dis) throws IOException {
        short num = dis.readShort();
        entries2 = new int[num][];
        entryValues = new int[num];
        entryLimits = new int[num];
        entryRates = new int[num];
        for (int i = 0; i < num; ++i) {
            entries2[i] = new int[3];
            entries2[i][0] = 40;
            entries2[i][1] = i;
            entries2[i][2] = dis.readShort();
            entryValues[i] = dis.readInt();
            entryLimits[i] = dis.readInt();
            entryRates[i] = dis.readInt();
        }
    }

    public final void setDialogData(Object o) {
        int[] data = (int[]) o;
        scrollLayout = data[2];
        plainLayout = data[3];
        scrollStyle = data[4];
        plainStyle = data[5];
        setDialogText(HollywoodStar.getString(data[0]));
        textTitle = HollywoodStar.getString(data[1]);
    }

    public final void setDialogText(String text) {
        if (text == null) {
            textLines = null;
            return;
        }
        lineStart = 0;
        maxLines = 189 / TimedEvent.getLineHeight() - 1;
        textLines = HollywoodStar.wrapText(text, 3, 163);
        if (textLines.size() > maxLines) {
            pushState(scrollLayout, scrollStyle);
        } else {
            pushState(plainLayout, plainStyle);
        }
    }

    public final void loadState(DataInputStream dis) throws IOException {
        readDetailTable(dis);
        readOptionalSection(dis);
        loadShorts(dis);

        cooldown = 0;
    }

    public final void loadUnits(DataInputStream dis) throws IOException {
        readTimedEvents(dis);
        loadRecords(dis);
    }

    public final void loadTypes(DataInputStream dis) throws IOException {
        short num = dis.readShort();
        typeFlags = new byte[num][1];
        typeNames = new String[num];
        consumeCond = new short[num][][];
        typeEventNames = new String[num][];
        typeHints = new String[num][];
        typeResults = new String[num][];
        for (int i = 0; i < num; ++i) {
            typeFlags[i][0] = dis.readByte();
            typeNames[i] = HollywoodStar.getString(dis.readInt());
            short nEvent = dis.readShort();
            consumeCond[i] = new short[nEvent][5];
            typeEventNames[i] = new String[nEvent];
            for (int j = 0; j < nEvent; ++j) {
                consumeCond[i][j][0] = (short) dis.readInt();
                for (int k = 1; k < 4; ++k) {
                    consumeCond[i][j][k] = (short) dis.readByte();
                }
                consumeCond[i][j][4] = (short) dis.readInt();
                typeEventNames[i][j] = HollywoodStar.getString(dis.readInt());

            }

            typeHints[i] = new String[dis.readShort()];
            for (int j = 0; j < typeHints[i].length; ++j) {
                typeHints[i][j] = HollywoodStar.getString(dis.readInt());
            }
            typeResults[i] = new String[dis.readShort()];
            for (int j = 0; j < typeResults[i].length; ++j) {
                typeResults[i][j] = HollywoodStar.getString(dis.readInt());
            }
        }
        allocFlags();
    }

    public final void checkExit() {
        if (3 == selectedEntry) {
            if (HollywoodStar.isIdle()) {
                pushAction2(7, null);
                return;
            }
            exitRequested = true;
        }
    }

    public final int wrapTarget(int target) {
        if (target < 0) {
            target = keyStates.length - 1;
        }
        return target % keyStates.length;
    }

    public final int countFlags(int[] a, int max) {
        if (-1 == a[2]) {
            return max;
        }
        int num = -1;
        for (int i = 0; i <= max; ++i) {
            int f = masks[a[2]][i];
            if ((f & 1) != 0) {
                ++num;
            }
        }
        return num;
    }

    // high byte j, low byte k
    public final int packPair(int j, int k) {
        return (j << 8) | k;
    }

}
