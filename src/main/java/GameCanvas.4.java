import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements CommandListener
{
    public int frameCount;
    public int scrollOffset = 0;
    public int scrollTarget = 0;
    public static long lastUpdateTime;
    public static int updateInterval;
    public static int[] pendingArgs = new int[2];
    public long lastFrameTime;
    public static long lastTickTime = 0L;
    public static int tickInterval;
    public static int[][] coords;
    public static int replayCount;
    public static short[] statValues = new short[5];
    public static short[] statBonuses = new short[5];
    public static short[] statPenalties = new short[5];
    public static Random random = new Random();
    public static final int[] sizeTable;
    public static final int[] departTable;
    public short[][] stageScripts;
    public static boolean isMP3;
    public int[][] entities;
    public short[][] itemPos;
    public short[][] entityFrames;
    public int[][][] spawnData;
    public int[][] itemInfo;
    public int[][][] hitData;
    public short[][] itemSprites;
    public static short[] cachedSlots;
    public int selectedIndex;
    public int drawPhase;
    public int focusIndex;
    public int[] keyStates;
    public final byte[] npcAnimRelation;
    public static short[] npcPositions;
    public int currentItem;
    public int[] currentCommand;
    public int paused;
    public static GameCanvas host;
    public boolean quitRequested;
    public static int screenWidth;
    public static int screenHeight;
    public static final int[][] colorPalette;
    public static GameCanvas activeInstance;
    public int phase;
    public int viewNum;
    public int pg_status;
    public static int frameIndex;
    public int currentLevel;
    public static final int[] funcTable;
    public Stack actionStack;
    public static int[] playerStats;
    public static byte[][] savedRows;
    public byte saveVersion;
    public long gameCreatedAt;
    public int[][] levelTable;
    public int[] levelScores;
    public int[] levelRewards;
    public int[] levelCosts;
    public byte mode;
    public byte passedLevel;
    public boolean busy;
    public boolean triggeringEvent;
    public long currTime;
    public boolean queueDraw;
    public short[][] scriptTable;
    public String[] eventNames;
    public Vector detailNames;
    public int selectedDetail;
    public int detailCount;
    public int[][] itemData;
    public String[] labels;
    public String[] descriptions;
    public int[][] itemStates;
    public Vector leftDecks;
    public Vector deadList;
    public int[] levelFlags;
    public short[] weekValues;
    public int charCount;
    public int removedIndex;
    public short[] bonusRow;
    public boolean enabled;
    public int waitCommand;
    public boolean active;
    public int[] dialogParams;
    public Vector dialogExtraLines;
    public Vector detailItems;
    public int[] menuParams;
    public byte menuSelection;
    public static final byte[][] menuLinks;
    public Vector activeEvents;
    public int eventSerial;
    public boolean isEventInPlaying;
    public int defaultPlot;
    public int eventHitNPCIdx;
    public int lastScheduleTime;
    public int waitSeconds;
    public int waitDays;
    public boolean interruptedReDraw;
    public int currCategory;
    public short[] requiredLevels;
    public String[] detailTitles;
    public short[][] levelData;
    public boolean hasPending;
    public static int dialogModeSimple;
    public static int dialogModeFollowUp;
    public static int dialogModeDetailed;
    public int sceneCode;
    public Vector dialogLines;
    public int dialogMode;
    public Vector menuItems;
    public Vector footerLines;
    public static byte[][] levelDetails;
    public static short[][][] animFrames;
    public static byte[][][] frameSets;
    public int viewMode;
    public int delayCount;
    public int categoryIndex;
    public int[] directions;
    public int[] commandParams;
    public long totalSpent;
    public int[] defaults;

    public final void advanceWeek() {
        this.removedIndex = (this.removedIndex + 1) % 7;
        if (this.removedIndex == 0) {
            this.charCount = (this.charCount + 3) % this.weekValues.length;
        }
    }
    
    public final short[] findScript(final int[] array) {
        if (-1 == array[2]) {
            return null;
        }
        return scriptTable[array[2]];
    }
    
    public final void resetDialogState() {
        this.active = false;
        this.dialogParams = null;
        this.dialogExtraLines = null;
        popState();
        switch (waitCommand) {
            case 3:
                onIdle();
                break;
        }
        HollywoodStar.resetKeys();
    }
    
    public final void enterPlot() {
        this.viewNum = GameCanvas.screenWidth;
        clearState();
        this.pg_status = GameCanvas.screenHeight;
        int index = this.viewNum;
        final int pg_status = this.pg_status;
        this.phase |= 0x101;

        HollywoodStar.releaseAllImages();
        HollywoodStar.retainImage(4);
        HollywoodStar.retainImage(this.levelTable[this.passedLevel][2] >> 8);
        HollywoodStar.retainImage(10);
        HollywoodStar.loadWithProgress(true, 0, 900);
        loadPlotData(this.passedLevel);
        initPlotTimer(1000);
        this.queueDraw = false;
        unlockReady(true);
        if (this.hasPending) {
            this.hasPending = false;
            addCmd(14, null);
        }
        startTimer(1);
        this.eventHitNPCIdx = -1;
        if (this.defaultPlot != 0) {
            onRecordDone(findRecord(this.defaultPlot));
        }
        selectNode(0);
        clearRedraw();
    }
    
    public final void readDetailTable(final DataInputStream dataInputStream) throws IOException {
        final short short1 = dataInputStream.readShort();
        this.itemData = new int[short1][12];
        this.labels = new String[short1];
        this.descriptions = new String[short1];
        for (int n = 0, i = n; i < short1; ++i) {
            this.itemData[i][0] = dataInputStream.readInt();
            this.labels[i] = HollywoodStar.getString(dataInputStream.readInt());
            this.itemData[i][1] = dataInputStream.readInt();
            this.itemData[i][2] = dataInputStream.readInt();
            this.itemData[i][3] = dataInputStream.readInt();
            for (int n2 = n + 4; n2 <= n + 5; ++n2) {
                this.itemData[i][n2] = dataInputStream.readByte();
            }
            this.descriptions[i] = HollywoodStar.getString(dataInputStream.readInt());
            this.itemData[i][6] = dataInputStream.readInt();
            this.itemData[i][7] = dataInputStream.readShort();
            this.itemData[i][8] = dataInputStream.readByte();
            this.itemData[i][9] = dataInputStream.readByte();
            this.itemData[i][10] = (dataInputStream.readBoolean() ? 1 : 0);
            this.itemData[i][11] = dataInputStream.readByte();
        }
    }
    
    public final void drawBackdrop(final Graphics graphics) {
        graphics.setColor(GameCanvas.colorPalette[this.currentLevel][2]);
        graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        HollywoodStar.drawComposite(graphics, (short) GameCanvas.colorPalette[this.currentLevel][1], graphics.getClipX() + graphics.getClipWidth() / 2, graphics.getClipY() + graphics.getClipHeight() / 2); 
    }
    
    public final int readRecordValue(final int n) {
        loadRow(n, this.bonusRow);
        return this.bonusRow[2];
    }
    
    public final byte levelFromScore(final int n) {
        if (n >= 90) {
            return 2;
        }
        if (n >= 70) {
            return 1;
        }
        return 0;
    }
    
    public final void loadPlotData(final int n) {
        try {
            final InputStream resourceAsStream = GameCanvas.host.getClass().getResourceAsStream("/GamePlotData" + (n + 1) + ".bin");
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            final int n2 = dataInputStream.readShort() - 1;
            this.entities = new int[n2][];
            this.itemPos = new short[n2][];
            this.entityFrames = new short[n2][];
            this.spawnData = new int[n2][][];
            this.itemInfo = new int[n2][];
            this.hitData = new int[n2][][];
            this.itemSprites = new short[n2][];
            this.selectedIndex = -1;
            for (int i = 0; i < n2; ++i) {
                this.entities[i] = new int[11];
                this.itemPos[i] = new short[2];
                this.entityFrames[i] = new short[2];
                this.entities[i][0] = dataInputStream.readInt();
                this.entities[i][1] = dataInputStream.readInt();
                this.itemPos[i][0] = (short)dataInputStream.readByte();
                this.itemPos[i][1] = (short)dataInputStream.readByte();
                this.entityFrames[i][0] = (short)dataInputStream.readByte();
                this.entityFrames[i][1] = (short)dataInputStream.readByte();
                this.entities[i][2] = 1;
                this.entities[i][3] = 0;
                for (short short1 = dataInputStream.readShort(), n3 = 0; n3 < short1; ++n3) {
                    // each block is tagged by a bit number; the bit is also kept in the entity's flags
                    final int flag = 1 << dataInputStream.readByte();
                    this.entities[i][1] |= flag;
                    switch (flag) {
                        case 1: {
                            this.hitData[i] = new int[dataInputStream.readShort()][];
                            for (int j = 0; j < this.hitData[i].length; ++j) {
                                this.hitData[i][j] = new int[3];
                                int n4 = 0;
                                do {
                                    this.hitData[i][j][n4] = dataInputStream.readInt();
                                } while (++n4 < 3);
                                if (this.hitData[i][j][2] == 0) {
                                    this.hitData[i][j][2] = Integer.MAX_VALUE;
                                }
                            }
                            break;
                        }
                        case 4: {
                            this.itemInfo[i] = new int[9];
                            int k = 0;
                            do {
                                this.itemInfo[i][k] = dataInputStream.readInt();
                            } while (++k < 9);
                            this.spawnData[i] = new int[dataInputStream.readShort()][2];
                            for (int l = 0; l < this.spawnData[i].length; ++l) {
                                int n6 = 0;
                                do {
                                    this.spawnData[i][l][n6] = dataInputStream.readInt();
                                } while (++n6 < 2);
                            }
                            break;
                        }
                        case 8: {
                            this.entities[i][8] = dataInputStream.readInt();
                            break;
                        }
                        case 16: {
                            this.drawPhase = i;
                            break;
                        }
                        case 32: {
                            final int itemValue = this.pickTarget();
                            if (-1 != itemValue) {
                                this.setItemState(i, itemValue);
                            }
                            break;
                        }
                    }
                }
                if ((this.entities[i][1] & 0x8000) != 0x0) {
                    if (getLevel() == this.entities[i][0]) {
                        this.selectedIndex = i;
                    }
                    else {
                        --i;
                    }
                }
            }
        }
        catch (Exception ex) {}
        this.loadStageData();
        this.focusIndex = 0;
    }
    
    public final void advanceProgress(final int n, final int n2, final boolean b) {
        final int[] array = this.entities[n];
        final int[][] array2 = this.hitData[n];
        final int itemValue = itemValue(n);
        if (itemValue == array[3] && !b) {
            switch (GameCanvas.cachedSlots[itemValue]) {
                case 0: {
                    final int n3 = 6;
                    array[n3] = (array[n3] + n2) % array[7];
                    break;
                }
                case 2: {
                    final int n4 = 6;
                    array[n4] = Math.min(array[n4] + n2, array[7] - 1);
                    break;
                }
            }
            return;
        }
        for (int i = 0; i < array2.length; ++i) {
            if (array2[i][0] == itemValue) {
                this.itemSprites[n] = this.stageScripts[array2[i][1]];
                array[6] = 0;
                array[7] = array2[i][2];
                break;
            }
        }
    }
    
    public final void clearPlotHook(final int n) {
    }
    
    public final void saveAndCollect() {
        this.menuSelection = this.passedLevel;
        HollywoodStar.releaseImage(4);
        System.gc();
        HollywoodStar.retainImage(5);
        HollywoodStar.loadWithProgress(false, 0, 0);
        TimedEvent.playSound(3);
    }
    
    public final void handleMenuInput() {
        if (HollywoodStar.isActionPressed(1)) {
            this.menuSelection = GameCanvas.menuLinks[this.menuSelection][0];
        }
        else if (HollywoodStar.isActionPressed(5)) {
            this.menuSelection = GameCanvas.menuLinks[this.menuSelection][1];
        }
        else if (HollywoodStar.isActionPressed(6)) {
            this.menuSelection = GameCanvas.menuLinks[this.menuSelection][2];
        }
        else if (HollywoodStar.isActionPressed(2)) {
            this.menuSelection = GameCanvas.menuLinks[this.menuSelection][3];
        }
        else if (HollywoodStar.isActionPressed(8)) {
            if (3 == this.menuSelection) {
                final long n = 0L;
                int n2 = 0;
                if (this.waitDays == 0 && this.waitSeconds == 0) {
                    final long startTime = earliestStart((byte)3);
                    if (startTime < 7200000L) {
                        addCmd(19, new Object[] { new Long(startTime) });
                        return;
                    }
                }
                final TimedEvent record = findRecord(isAlternateMode() ? this.waitSeconds : this.waitDays);
                if (record == null) {
                    n2 = 1;
                }
                else if (!record.active && isAlternateMode()) {
                    n2 = 1;
                }
                if (n2 != 0) {
                    addCmd(1, new Object[] { new Integer(16), new Integer(0) });
                    return;
                }
            }
            popCommand();
            setViewMode(this.menuSelection);
        }
    }
    
    public final void scheduleSlots(final int n) {
        if (n < this.lastScheduleTime + 43200) {
            return;
        }
        int n2 = 0;
        for (int i = 0; i < this.itemStates.length; ++i) {
            if (this.itemStates[i][1] != 0) {
                n2 |= 1 << i;
            }
        }
        final int slot = pickSlot(n2, GameCanvas.playerStats[1] + 5, GameCanvas.playerStats[3] + 5, GameCanvas.playerStats[2]);
        this.lastScheduleTime = n;
        if (-1 == slot) {
            return;
        }
        int n3;
        int n4;
        for (n3 = 0, n4 = (n2 & getCostRow(slot)[5]); n4 != 0; n4 >>= 1) {
            ++n3;
        }
        final TimedEvent record = createRecord(2, HollywoodStar.toMillis(n + scaleValue(86400)), HollywoodStar.toMillis(14400));
        record.formatId = 131;
        record.dataIndex = (byte)(n3 - 1);
        record.eventSlot = 3;
        record.targetIndex = (short)slot;
        record.textIndex = (short)resolveChoice(slot, record.dataIndex);
        spawnEffect(record.dataIndex, record.dataIndex == 0 ? 126 : 127, 113, record.stateValue);
    }
    
    public final void updateIdle(final int n) {
    }
    
    public final void unlockReady(final boolean b) {
        for (int i = 0; i < this.levelData.length; ++i) {
            final short[] array = this.levelData[i];
            if (array[4] == 0 && canAfford(array)) {
                array[4] = 1;
                if (!b) {
                    addCmd(10, new Object[] { new Integer(i) });
                }
            }
        }
    }
    
    public final void openDialog(final Object[] array) {
        this.sceneCode = ((Integer) array[0]).intValue();
        this.dialogMode = ((2 == this.levelData[this.sceneCode][3]) ? GameCanvas.dialogModeSimple : GameCanvas.dialogModeDetailed);
        if (GameCanvas.dialogModeSimple == this.dialogMode) {
            this.dialogLines = HollywoodStar.wrapText(HollywoodStar.format(HollywoodStar.getString(163), new Object[] { HollywoodStar.getString(this.levelData[this.sceneCode][0]) }), 3, 173);
        }
        else {
            final int n = 66 + this.levelData[this.sceneCode][3];
            this.dialogLines = HollywoodStar.wrapText(HollywoodStar.format(HollywoodStar.getString(165), new Object[] { HollywoodStar.getString(this.levelData[this.sceneCode][0]), HollywoodStar.getString(n), new Integer(this.levelData[this.sceneCode][2]) }), 3, 173);
        }
        pushState(-1, 0);
        TimedEvent.playSound(7);
    }
    
    public final void handleCancel(final int n) {
        if (HollywoodStar.isActionHeld(-8) || HollywoodStar.isActionPressed(8) || HollywoodStar.isActionHeld(-6)) {
            if (GameCanvas.dialogModeSimple == this.dialogMode) {
                this.dialogMode = GameCanvas.dialogModeFollowUp;
            }
            else {
                popCommand();
            }
        }
    }
    
    public final void updateInput(final int n) {
        if (this.paused == 0 && (HollywoodStar.isActionPressed(8) || (this.currentCommand[1] & 0x2000) != 0x0)) {
            switch (this.currentCommand[0]) {
                case 7: {
                    notifyRecord(findRecord(this.defaultPlot));
                    break;
                }
                case 18: {
                    chooseOutcome();
                    break;
                }
                default: {
                    HollywoodStar.resetKeys();
                    this.paused = 1;
                    break;
                }
            }
        }
        switch (this.currentCommand[0]) {
            case 2: {
                updateScript(n);
                break;
            }
            case 9: {
                updateScript(n);
                break;
            }
            case 10: {
                updateScript(n);
                break;
            }
            case 11: {
                updateScript(n);
                break;
            }
            case 3: {
                updateScript(n);
                break;
            }
            case 8: {
                updateScript(n);
                break;
            }
            case 12: {
                updateScript(n);
                break;
            }
            case 13: {
                updateScript(n);
                break;
            }
            case 14: {
                updateScript(n);
                break;
            }
            case 5: {
                advanceTimer(n);
                break;
            }
            case 6: {
                advanceTimer(n);
                break;
            }
            case 17: {
                switch (this.paused) {
                    case 1: {
                        addCmd(7, null);
                        this.paused = 1000;
                        break;
                    }
                }
                break;
            }
            case 19: {
                advanceTimer(n);
                break;
            }
        }
    }
    
    public final void openShop() {
        HollywoodStar.releaseImage(4);
        System.gc();
        HollywoodStar.retainImage(9);
        HollywoodStar.loadWithProgress(false, 0, 0);
        pushState(4, 5);
        final int n = (int)((HollywoodStar.gameTime - 28800000L) / 86400000L);
        this.menuItems = HollywoodStar.wrapText(HollywoodStar.format(HollywoodStar.getString(36), new Object[] { new Integer(n) }), 3, 146);
        this.footerLines = HollywoodStar.wrapText(HollywoodStar.getString(37), 3, 162);
        TimedEvent.playSound(7);
        this.menuParams[0] = this.menuItems.size();
        this.menuParams[1] = 17;
        this.menuParams[2] = 18;
        this.menuParams[3] = 146;
        this.menuParams[4] = 161;
        this.menuParams[5] = 164;
        this.menuParams[6] = 18;
        this.menuParams[7] = 10;
        this.menuParams[8] = 161;
        this.menuParams[9] = TimedEvent.getLineHeight();
        this.menuParams[10] = 7109779;
        this.menuParams[11] = 13031401;
        this.menuParams[12] = 1;
        this.initDialogState(this.menuParams);
    }
    
    public final void saveState(final DataOutputStream dataOutputStream) throws IOException {
        HollywoodStar.writeGameTime(dataOutputStream);
        saveMainState(dataOutputStream);
        saveSettings(dataOutputStream);
        saveQueues(dataOutputStream);
        saveEvents(dataOutputStream);
        saveFlags(dataOutputStream);
        saveBuffers(dataOutputStream);
    }
    
    public final void saveMode(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.mode);
        dataOutputStream.writeBoolean(this.busy);
    }
    
    public final void saveWeekState(final DataOutputStream dataOutputStream) throws IOException {
        // both counters packed into one byte, four bits each
        dataOutputStream.writeByte((byte)((this.charCount & 0xF) | (this.removedIndex & 0xF) << 4));
    }
    
    public final void saveSettings(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeBoolean(this.enabled);
        writeSlots(dataOutputStream);
        saveLists(dataOutputStream);
        saveWeekState(dataOutputStream);
    }
    
    public final void saveEvents(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.eventSerial);
        dataOutputStream.writeShort(this.activeEvents.size());
        for (int i = 0; i < this.activeEvents.size(); ++i) {
            ((TimedEvent)this.activeEvents.elementAt(i)).save(dataOutputStream);
        }
        saveRewards(dataOutputStream);
        writeCounters(dataOutputStream);
        writeScore(dataOutputStream);
        saveScore(dataOutputStream);
        saveBonuses(dataOutputStream);
    }
    
    public final void loadStageData() {
        int n = 0;
        for (int i = 0; i < this.entities.length; ++i) {
            if (canUse(i)) {
                ++n;
            }
        }
        this.keyStates = new int[n];
        findTarget(0, -100, -100);
        for (int j = 1; j < this.keyStates.length; ++j) {
            findTarget(j, this.itemPos[this.keyStates[j - 1]][0], this.itemPos[this.keyStates[j - 1]][1]);
        }
    }
    
    public final void advanceMenu(final int n) {
        dispatchPress(this.menuParams, n);
        if (HollywoodStar.isActionHeld(-7) || HollywoodStar.isActionPressed(8)) {
            popCommand();
        }
        else if (HollywoodStar.isActionHeld(-6) || HollywoodStar.isActionHeld(-8)) {
            popCommand();
            queueCommand(17, null);
        }
    }
    
    public final int stepPlotRule(final int n, final int n2) {
        this.delayCount = this.entities[n2][8];
        switch (this.viewMode) {
            case 0: {
                if (canAdvance()) {
                    this.categoryIndex = 0;
                    setState(this.viewMode + 1);
                    return 1;
                }
                addCmd(3, null);
                return -1;
            }
            case 3: {
                if (HollywoodStar.isActionPressed(8)) {
                    HollywoodStar.resetKeys();
                    setState(this.viewMode - 1);
                    break;
                }
                break;
            }
        }
        return 0;
    }
    
    public final void saveBuffers(final DataOutputStream dataOutputStream) throws IOException {
        HollywoodStar.writeFrameSets(dataOutputStream, GameCanvas.frameSets);
    }
    
    public final void resetOnRestart() {
        if (HollywoodStar.isActionPressed(8) || HollywoodStar.isActionHeld(-8) || HollywoodStar.isActionHeld(-6)) {
            popState();
            popCommand();
        }
    }

    public final void setRecord(final int n, final int n2) {
        GameCanvas.pendingArgs[n] = n2;
    }
    
    public final void clearDetail() {
        this.detailNames = null;
        popState();
    }
    
    public final TimedEvent findNextEvent() {
        TimedEvent timedEvent = null;
        for (int i = 0; i < this.activeEvents.size(); ++i) {
            final TimedEvent timedEvent2 = (TimedEvent)this.activeEvents.elementAt(i);
            if (timedEvent2.isPending() && (timedEvent == null || timedEvent.startTime > timedEvent2.startTime)) {
                timedEvent = timedEvent2;
            }
        }
        return timedEvent;
    }
    
    public final void resetScroll() {
        popState();
    }
    
    public final void clearCache() {
        this.defaults = null;
    }
    
    public final void resetTimer() {
        popState();
    }
    
    public final void setFlagOn(final int n) {
        this.itemStates[n][1] = 1;
    }
    
    public static void sleepMillis(final long n) {
        try {
            Thread.sleep(n);
        }
        catch (Exception ex) {}
    }
    
    public final void setQuitRequested() {
        this.quitRequested = true;
    }
    
    public final void readPlayerState(final DataInputStream dataInputStream) throws IOException {
        for (int i = 0; i < GameCanvas.playerStats.length; ++i) {
            switch (i) {
                case 4: {
                    GameCanvas.playerStats[i] = dataInputStream.readInt();
                    break;
                }
                case 0: {
                    GameCanvas.playerStats[i] = 0;
                    break;
                }
                default: {
                    GameCanvas.playerStats[i] = dataInputStream.readByte();
                    break;
                }
            }
        }
        GameCanvas.savedRows = HollywoodStar.readByteRows(dataInputStream);
        this.saveVersion = dataInputStream.readByte();
        this.gameCreatedAt = dataInputStream.readLong();
    }
    
    public final boolean hasProgress() {
        return countMatching(0) > 0 || this.hasTarget();
    }
    
    public final void readNpcFlags(final DataInputStream dataInputStream) throws IOException {
        this.hasPending = dataInputStream.readBoolean();
        final short short1 = dataInputStream.readShort();
        for (int i = 0; i < this.levelData.length; ++i) {
            this.levelData[i][4] = (short)(short1 >> i & 0x1);
        }
    }
    
    public final void pushAction(final int n, final Object[] array) {
        this.actionStack.push(new Object[] { new Integer(n), array });
    }
    
    public final void keyReleased(final int n) {
        HollywoodStar.releaseKey(n);
    }
    
    public final void setCommand(final int n, final int n2) {
        this.commandParams[0] = n;
        this.commandParams[1] = 1;
        this.commandParams[2] = 47;
        this.commandParams[3] = 172;
        this.commandParams[4] = 153;
        this.commandParams[5] = 165;
        this.commandParams[6] = 47;
        this.commandParams[7] = 9;
        this.commandParams[8] = 153;
        this.commandParams[9] = 16;
        this.commandParams[10] = 7109779;
        this.commandParams[11] = 13031401;
        this.commandParams[12] = 0;
        this.initDialogState(this.commandParams);
        this.commandParams[13] = n2;
    }
    
    public final void paintBody(final Graphics graphics) {
        if (1000 != this.paused && -1 != this.currentItem) {
            if (this.paused == 0) {
                drawStatusPanel(graphics);
            }
            switch (this.currentCommand[0]) {
                case 5: {
                    paintScene(graphics);
                    break;
                }
                case 6: {
                    paintScene(graphics);
                    break;
                }
                case 19: {
                    paintScene(graphics);
                    break;
                }
            }
        }
    }
    
    public final void paintDetail(final Graphics graphics) {
        if (!this.active) {
            paintNodeList(this.menuParams, graphics);
            return;
        }
        drawFramedRect(graphics, 15594232, 7955611, 1, 17, 165, 191);
        final int intValue = ((Integer)this.detailItems.elementAt(this.menuParams[13])).intValue();
        HollywoodStar.drawAlignedString(graphics, this.labels[intValue], 3, 3, 18, 20, 16765440);
        HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(84 + this.itemData[intValue][3]), 3, 163, 18, 24, 15462893);
        paintStatRow(graphics, intValue, 2, 94, 3, 3, 38, 6, 16777215, 95, 3, 163, 38, 10, 16777215);
        paintNodeList(this.dialogParams, graphics);
    }
    
    public final void paintHint(final Graphics graphics) {
        graphics.setColor(7578054);
        graphics.fillRect(16, 144, 144, 56);
        HollywoodStar.drawLines(graphics, HollywoodStar.wrapText(HollywoodStar.getString(365), 3, 140), 3, 88, 165, 3, 16444050);
        HollywoodStar.drawAlignedString(graphics, "<- " + HollywoodStar.formatTime(-1, -1, HollywoodStar.getHour(this.totalSpent), HollywoodStar.getMinute(this.totalSpent)) + " +>", 3, 88, 186, 17, 16777215);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
    }

    public final void paintHeader(final Graphics graphics) {
        drawMessageBox(graphics, currentMessage());
        HollywoodStar.drawLines(graphics, HollywoodStar.wrapText(HollywoodStar.getString(366), 3, 171), 3, 2, 20, 0, 16777215);
    }

    public final int[] getPath() {
        return this.defaults;
    }

    public final void applyDamage(final int n, final int n2) {
        final int[] array = this.entities[n];
        if (array[5] > 0) {
            array[5] = Math.max(0, array[5] - n2);
            if (array[5] == 0) {
                setLevel(n, 0);
            }
        }
        if (hasFlag(n, 16)) {
            moveCursor();
        }
        if (hasFlag(n, 1)) {
            advanceProgress(n, n2, false);
        }
        array[3] = itemValue(n);
    }
    
    public final void paintActor(final int n, final Graphics graphics) {
        if ((this.entities[n][1] & 0x1000) != 0x0) {
            return;
        }
        if (hasFlag(n, 1)) {
            drawItemSprite(n, graphics);
        }
    }
    
    public static void drawFramedRect(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        graphics.setColor(n2);
        graphics.fillRect(n3, n4, n5, n6);
        graphics.setColor(n);
        graphics.drawRect(n3, n4, n5, n6);
    }
    
    public final boolean hasFlag(final int n, final int n2) {
        return checkFlag(n, n2);
    }
    
    public final void readLists(final DataInputStream dataInputStream) throws IOException {
        this.leftDecks.setSize(dataInputStream.readShort());
        for (int i = 0; i < this.leftDecks.size(); ++i) {
            this.leftDecks.setElementAt(HollywoodStar.readIntArray(dataInputStream), i);
        }
        this.deadList.setSize(dataInputStream.readShort());
        for (int j = 0; j < this.deadList.size(); ++j) {
            this.deadList.setElementAt(HollywoodStar.readIntArray(dataInputStream), j);
        }
    }
    
    public final void scheduleChildren(final boolean b, final TimedEvent timedEvent) {
        if (b) {
            final short[] costRow = this.getCostRow(timedEvent.targetIndex);
            for (int i = 0; i < costRow[6]; ++i) {
                final TimedEvent record = this.createRecord(3, timedEvent.startTime + timedEvent.duration + HollywoodStar.toMillis(i * 86400 + scaleValue(86400)), HollywoodStar.toMillis(14400));
                record.active = true;
                record.formatId = 132;
                record.dataIndex = timedEvent.dataIndex;
                record.eventSlot = 3;
                record.targetIndex = timedEvent.targetIndex;
                record.textIndex = timedEvent.textIndex;
                if (2 == costRow[1]) {
                    // push the follow-up a day later while it collides with another event
                    while (this.hasOverlap(record)) {
                        final TimedEvent timedEvent2 = record;
                        timedEvent2.startTime += 86400000L;
                        this.resolveOverlaps(record);
                    }
                }
                this.enqueueRecord(record);
            }
        }
        else {
            GameCanvas.activeInstance.removeCollected(timedEvent.targetIndex);
        }
    }
}
