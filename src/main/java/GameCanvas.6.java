import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements CommandListener {
    public int footerHeight;
    public int scoreBonus = 0;
    public int lastSaveIndex = 0;
    public static int[] pendingArgs = new int[2];
    public static int[][] slotTable;
    public static int alarmIndex;
    public static short[] rewardTable = new short[5];
    public static short[] rewardCounts = new short[5];
    public int[][] entities;
    public short[][] itemPos;
    public int selectedIndex;
    public int drawPhase;
    public int focusIndex;
    public int[] keyStates;
    public static short[] fillTable;
    public int activeIndex;
    public int currentItem;
    public int[] stateValues;
    public int[] currentCommand;
    public int menuState;
    public boolean ended;
    public static int screenWidth;
    public static int screenHeight;
    public static final int frameCount;
    public static GameCanvas instance;
    public int flags;
    public static int currentCommandCode;
    public int lineHeight;
    public int[] durations;
    public int introStep;
    public Image backBuffer;
    public Stack actionStack;
    public Stack actionStack2;
    public byte mode;
    public int resetCount;
    public static int[] playerStats;
    public static byte[][] counters;
    public byte level;
    public long gameCreatedAt;
    public int[][] optionActions;
    public int[] order;
    public int[] itemIds;
    public byte optionIndex;
    public byte chosenOption;
    public boolean optionChosen;
    public byte phase;
    public long lastEventTime;
    public boolean dirty;
    public short[][] codes;
    public static int gameMode;
    public static int inputLock;
    public static int cursor;
    public int wait;
    public boolean dialogOpen;
    public int drawCounter;
    public int narrowCol;
    public static int slotCounter;
    public int[][] itemData;
    public String[] rowLabels;
    public int[][] itemStates;
    public Vector leftDecks;
    public Vector deadList;
    public boolean active;
    public int[] dialogParams;
    public Vector dialogLines;
    public int narrowRow;
    public int[] choiceIds;
    public int[] menuItems;
    public byte keyIndex;
    public static final byte[][] data;
    public Vector queue;
    public long lastScheduleTime;
    public int delayCount;
    public int queueKind;
    public int[][] recordTable;
    public boolean locked;
    public int currentItemId;
    public int maxLines;
    public int currentPage;
    public int playerSlotA;
    public int playerSlotB;
    public int[][] bonusTable;
    public int eventCount;
    public boolean hasBonus;
    public boolean canBuy;
    public int cachedTime;
    public int cachedId;
    public short[][] entryTable;
    public short[] counts;
    public short[] nameIds;
    public String[] names;
    public short[] costs;
    public Vector activeEvents;
    public Vector finishedEvents;
    public short[][] levelData;
    public boolean hasPending;
    public static int highestLevel;
    public static int modeB;
    public static int activeTab;
    public int focusX;
    public Vector headerLines;
    public int categoryIndex;
    public Vector collected;
    public Vector removed;
    public static byte[][] costTable;
    public static String[] descriptions;
    public static short[][][] animFrames;
    public static String[][] itemNames;
    public static String[][] rowNames;
    public static String[][] resultTexts;
    public static byte[][][] dataTable;
    public int viewMode;
    public int targetIndex;
    public int nameSet;
    public int[] menuItems2;
    public Vector detailNames;
    public int[] delays;
    public int outcome;
    public String statusText;
    public short pendingCode;
    public long totalSpent;
    public int reportMode;
    public Vector reportLines;
    public String[] labels;
    public int[] currentValues;
    public int[] targetValues;
    public long lastSavedAt;

    public final int highByte(int value) {
        return value >> 8;
    }

    public final void pushState(int first, int second) {
        setSelection(first, second);
        alarmIndex++;
        slotTable[alarmIndex][0] = first;
        slotTable[alarmIndex][1] = second;
    }

    public final void popState() {
        if (alarmIndex > 0) {
            alarmIndex--;
        }
        setSelection(slotTable[alarmIndex][0], slotTable[alarmIndex][1]);
    }

    public final void setSelection(int first, int second) {
        pendingArgs[0] = first;
        pendingArgs[1] = second;
    }

    public final void refreshNodes(int code) {
        selectNode(code);
        if ((flags & 0x20000) == 0) {
            for (int index = 0; index < entities.length; index++) {
                applyDamage(index, code);
            }
            return;
        }
    }

    public final boolean hasTarget() {
        if (findNextEvent() == null) {
            return false;
        }
        return true;
    }

    public final void drawHeader(Graphics graphics, int x, int y, int width, int height, String title, String subtitle, boolean highlight, boolean highlight2) {
        int bottom = screenHeight - 19;
        if ((title != null || subtitle != null) && 15 != peekFrameId()) {
            drawFooterBar(graphics);
        }
        if (title != null) {
            HollywoodStar.drawAlignedString(graphics, title, 3, 175, 207, 24, highlight ? 16777215 : 16764006);
        }
        if (subtitle != null) {
            HollywoodStar.drawAlignedString(graphics, subtitle, 3, 1, 207, 20, highlight2 ? 16777215 : subtitle == HollywoodStar.getString(12) ? 12380492 : 16764006);
        }
    }

    public final void selectNode(int code) {
        activeIndex = selectedIndex;
        stateValues = entities[activeIndex];
        if (!isInputBlocked()) {
            stateValues[10] = keyStates[focusIndex];
        }
        currentItem = stateValues[10];
        currentCommand = entities[currentItem];
        menuState = stateValues[9];
        if (-1 != stateValues[10]) {
            applyState(code);
        }
        stateValues[9] = menuState;
    }

    public final void moveCursor() {
        if (!isInputBlocked() && !locked) {
            int nextFocus = wrapTarget(focusIndex + 1);
            int prevFocus = wrapTarget(focusIndex - 1);
            short[] nextPos = itemPos[keyStates[nextFocus]];
            short[] prevPos = itemPos[keyStates[prevFocus]];
            int axis = !HollywoodStar.isActionPressed(6) && !HollywoodStar.isActionPressed(1) ? 0 : 1;
            if (!HollywoodStar.isActionPressed(5) && !HollywoodStar.isActionPressed(6)) {
                if (HollywoodStar.isActionPressed(2) || HollywoodStar.isActionPressed(1)) {
                    if (prevPos[axis] < itemPos[drawPhase][axis]) {
                        focusIndex = prevFocus;
                    } else if (nextPos[axis] <= itemPos[drawPhase][axis]) {
                        focusIndex = nextFocus;
                    }
                }
            } else if (nextPos[axis] >= itemPos[drawPhase][axis]) {
                focusIndex = nextFocus;
            } else if (prevPos[axis] > itemPos[drawPhase][axis]) {
                focusIndex = prevFocus;
            }
            entities[drawPhase][1] &= ~0x1000;
        } else {
            entities[drawPhase][1] |= 0x1000;
        }
        setPos(drawPhase, itemPos[keyStates[focusIndex]]);
    }

    public final void updateFrame(int elapsed) {
        if (dirty && HollywoodStar.isCooldownOver()) {
            dirty = false;
            onRecordDone(findRecord(currentItemId));
            resetCursor();
        }
        HollywoodStar.advanceTime(elapsed);
        advanceAnimation(elapsed);
        HollywoodStar.tickEvents(elapsed);
        updateEvents(elapsed);
        unlockReady(false);
    }

    public final int handleInput(int code, int[] values) {
        if (HollywoodStar.isActionPressed(1)) {
            applyItemEffect(values, values[1] - 1);
        } else if (HollywoodStar.isActionPressed(6)) {
            applyItemEffect(values, values[1] + 1);
        } else if (HollywoodStar.isActionPressed(8) || HollywoodStar.isActionHeld(-6) && -1 != pendingArgs[1]) {
            return values[0];
        }
        return -1;
    }

    public final void updateTimers(int elapsed) {
        if (active) {
            dispatchPress(dialogParams, elapsed);
        }
    }

    public final void checkSchedules(int now) {
        for (int index = 0; index < itemStates.length; index++) {
            int[] state = itemStates[index];
            if (state[1] != 0) {
                int[] itemInfo = itemData[index];
                int kind4 = itemInfo[3] != 4 ? 0 : 1;
                int kind3 = itemInfo[3] != 3 ? 0 : 1;
                if ((kind4 != 0 || kind3 != 0) && state[3] <= now) {
                    Vector available = findAvailable(state);
                    if (!available.isEmpty()) {
                        if (state[3] != 0) {
                            int recordIndex = ((Integer) available.elementAt(randomIndex(available.size()))).intValue();
                            int[] record = recordTable[recordIndex];
                            long when = HollywoodStar.toMillis(now + scaleValue(86400));
                            if (record[9] >= 0) {
                                when += HollywoodStar.timeToMillis(0, (24 + record[9] - HollywoodStar.getHour(when)) % 24, 0, 0);
                            }
                            TimedEvent event = createRecord(1, when, HollywoodStar.toMillis(record[10]));
                            event.formatId = (short) record[7];
                            event.dataIndex = (byte) index;
                            event.eventSlot = (byte) record[8];
                            event.extra = (byte) recordIndex;
                            spawnEffect(event.dataIndex, kind3 != 0 ? record[4] : record[5], record[6], event.stateValue);
                        }
                        state[3] = now + scaleValue(86400 * itemInfo[9]);
                    }
                }
            }
        }
    }

    public final void checkUnlocks(int now) {
        if (!hasBonus) {
            int mask = 0;
            for (int index = 0; index < itemStates.length; index++) {
                if (4 == itemData[index][3]) {
                    mask |= 1 << index;
                }
            }
            for (int index = 0; index < entryTable.length; index++) {
                short[] row = entryTable[index];
                if (3 != row[1] && (row[5] & mask) != 0 && playerStats[1] >= row[7] && playerStats[3] >= row[9] && playerStats[2] >= row[8]) {
                    hasBonus = true;
                    spawnEffect(0, 136, 114, -1);
                    break;
                }
            }
        }
        if (!canBuy && -1 != cachedTime && HollywoodStar.toSeconds(HollywoodStar.gameTime) >= cachedTime + 86400) {
            canBuy = true;
            spawnEffect(cachedId, 137, 115, -1);
        }
    }

    public final void handleTimeKeys(int code) {
        if (!HollywoodStar.isActionHeld(-6) && !HollywoodStar.isActionPressed(8)) {
            if (HollywoodStar.isActionHeld(-7)) {
                HollywoodStar.resetKeys();
                removeCommand(16);
                return;
            }
            if (HollywoodStar.isActionPressed(5)) {
                totalSpent = Math.min(Math.min(totalSpent + 600000L, nextWakeTime()), HollywoodStar.gameTime + 10800000L);
                return;
            }
            if (HollywoodStar.isActionPressed(2)) {
                totalSpent = Math.max(totalSpent - 600000L, HollywoodStar.gameTime);
            }
            return;
        }
        HollywoodStar.resetKeys();
        removeCommand(16);
        HollywoodStar.advanceClock(totalSpent - HollywoodStar.gameTime);
    }

    public final void handleTimeCommands() {
        if (HollywoodStar.isActionHeld(-7) || HollywoodStar.isActionHeld(-8)) {
            HollywoodStar.resetKeys();
            popCommand();
        }
        if (HollywoodStar.isActionHeld(-6) || HollywoodStar.isActionPressed(8)) {
            HollywoodStar.resetKeys();
            popCommand();
            HollywoodStar.advanceClock(lastSavedAt + 60000L);
        }
    }

    public final void saveMainState(DataOutputStream stream) throws IOException {
        for (int index = 0; index < playerStats.length; index++) {
            switch (index) {
                case 0:
                    break;
                case 4:
                    stream.writeInt(playerStats[index]);
                    break;
                default:
                    stream.writeByte((byte) playerStats[index]);
                    break;
            }
        }
        HollywoodStar.writeByteRows(stream, counters);
        stream.writeByte(level);
        stream.writeLong(gameCreatedAt);
    }

    public final void saveFlags(DataOutputStream stream) throws IOException {
        stream.writeBoolean(hasPending);
        short bits = 0;
        for (int index = 0; index < levelData.length; index++) {
            bits |= (levelData[index][4] & 1) << index;
        }
        stream.writeShort(bits);
    }

    public final void paintGame(Graphics graphics) {
        if (2 != gameMode) {
            HollywoodStar.drawLoadingScreen(graphics);
            return;
        }
        if (introStep < frameCount) {
            drawBackdrop(graphics);
            return;
        }
        if (inputLock == 0 && (flags & 0x100000) == 0) {
            if (!hasBlockingScreen() && currentCommandCode != lineHeight) {
                return;
            }
            if (!hasBlockingFrame() && 17 != currentCommandCode) {
                drawPreview(graphics);
                paintMap(graphics);
                if (viewMode == 0) {
                    HollywoodStar.drawPendingNotices(graphics);
                }
            }
        }
        if (!hasBlockingFrame()) {
            drawWorld(graphics);
        }
        paintStack(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (pendingArgs[0] >= 0 || pendingArgs[1] >= 0) {
            drawHeader(graphics, scoreBonus, screenHeight - footerHeight - lastSaveIndex, screenWidth - 2 * scoreBonus, footerHeight, HollywoodStar.getString(pendingArgs[0]), HollywoodStar.getString(pendingArgs[1]), HollywoodStar.leftDown || HollywoodStar.leftPending, HollywoodStar.rightDown || HollywoodStar.rightPending);
        }
    }

    public final boolean hasCommand(int code) {
        for (int index = 0; index < actionStack.size(); index++) {
            if (code == ((Integer) ((Object[]) actionStack.elementAt(index))[0]).intValue()) {
                return true;
            }
        }
        for (int index = 0; index < actionStack2.size(); index++) {
            if (code == ((Integer) ((Object[]) actionStack2.elementAt(index))[0]).intValue()) {
                return true;
            }
        }
        return false;
    }

    public final Vector findAvailable(int[] session) {
        Vector available = new Vector();
        for (int index = 0; index < recordTable.length; index++) {
            int[] record = recordTable[index];
            if (session[2] >= record[0]) {
                available.addElement(new Integer(index));
            }
        }
        return available;
    }

    public final void onIdle() {
    }

    public final void saveLists(DataOutputStream stream) throws IOException {
        stream.writeShort(leftDecks.size());
        int index = 0;
        while (index < leftDecks.size()) {
            HollywoodStar.writeIntArray(stream, (int[]) leftDecks.elementAt(index));
            index++;
        }
        stream.writeShort(deadList.size());
        index = 0;
        while (index < deadList.size()) {
            HollywoodStar.writeIntArray(stream, (int[]) deadList.elementAt(index));
            index++;
        }
    }

    public final void collectGarbage() {
        HollywoodStar.releaseImage(9);
        System.gc();
    }

    public final boolean isHidden() {
        if ((currentCommandCode & 0x20) != 0 && inputLock <= 0) {
            return true;
        }
        return false;
    }

    public final void paintPanels(Graphics graphics) {
        drawInfo(graphics);
        drawStatus(graphics);
        drawCursor(graphics);
    }

    public final void paintLoading(Graphics graphics) {
        paintUnitList(graphics);
        if (1000 > cursor) {
            drawBar(graphics, 1, 203, 174, 15, 174 * cursor / 1000, 16765440, 5596781);
        }
        HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(1000 > cursor ? 39 : 40), 2, 88, 204, 17, 16777215);
    }

    public final void paintMenu(Graphics graphics, Object data) {
        int[] values = (int[]) ((Object[]) data)[0];
        Vector lines = (Vector) ((Object[]) data)[1];
        int one = 1;
        int extraHeight = lines.size() <= one ? 0 : TimedEvent.getLineHeight() * (lines.size() - one);
        graphics.setColor(7578054);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(6908847);
        graphics.fillRect(0, 2, 176, 15 + extraHeight);
        int rowHeightText = TimedEvent.getLineHeight();
        int gap = 2;
        for (int row = 0; row < lines.size(); row++) {
            HollywoodStar.drawAlignedString(graphics, (String) lines.elementAt(row), 2, 88, gap + rowHeightText * row, one, 16770925);
        }
        short[] options = findScript(values);
        int rowHeight = 14;
        int top = -(options.length / 2) * 14 + (options.length % 2 == 0 ? 7 : 0) + (14 * (2 * lines.size() + 1) / 2 + 1 < 112 ? 116 : 28 + extraHeight);
        drawBox(graphics, 0, top + values[1] * 14, 176, 14);
        for (int option = 0; option < options.length; option++) {
            HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(options[option]), 2, 88, top + rowHeight * option, 17, option == values[1] ? 16777215 : 0);
        }
        if (pendingArgs[0] == -1 && pendingArgs[1] == -1) {
            HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(31), 2, 88, 217, 33, 16777215);
        }
    }

    public final void popCommand() {
        runCommand(actionStack.empty() ? null : (Object[]) actionStack.pop());
    }

    public final void runCommand(Object[] command) {
        if (command == null) {
            return;
        }
        int code = (Integer) command[0];
        if ((((Integer) command[1]).intValue() & 0x20) != 0 && -1 != selectedIndex) {
            entities[selectedIndex][1] &= ~0x10000;
        }
        HollywoodStar.resetKeys();
        switch (code) {
            case 1:
                closeMessage();
                return;
            case 2:
                closeDialog();
                return;
            case 4:
                onResult(command[2]);
                return;
            case 6:
                resumeRecord();
                return;
            case 7:
                closeReport();
                return;
            case 10:
                closeList();
                return;
            case 12:
                closeDetail();
                return;
            case 14:
                closeIntro();
                return;
            case 15:
                endEvent();
                return;
            case 16:
                closeTimeSkip();
                return;
            case 17:
                closeWait();
                return;
            case 19:
                closeNotice();
                return;
            default:
                return;
        }
    }

    public final void removeCommand(int code) {
        for (int index = actionStack.size() - 1; index >= 0; index--) {
            Object[] command = (Object[]) actionStack.elementAt(index);
            if (code == ((Integer) command[0]).intValue()) {
                runCommand(command);
                actionStack.removeElementAt(index);
                return;
            }
        }
    }

    public final void dismissDialog() {
        dialogOpen = false;
        showDialog(-1);
    }

    public final void paintDeckList(Graphics graphics) {
        if (!active) {
            paintNodeList(menuItems, graphics);
            return;
        }
        drawPanel(graphics, 15594232, 4754774, 0, 16, 175, 191);
        int[] deck = (int[]) leftDecks.elementAt(menuItems[13]);
        HollywoodStar.drawAlignedString(graphics, rowLabels[deck[2]], 3, 2, 18, 20, 16765540);
        paintNodeList(dialogParams, graphics);
    }

    public final void paintDialogList(Graphics graphics) {
        if (!active) {
            paintNodeList(menuItems, graphics);
            return;
        }
        drawPanel(graphics, 15594232, 4754774, 0, 17, 175, 191);
        paintNodeList(dialogParams, graphics);
    }

    public final void closeDialog() {
        showDialog(-1);
        popState();
        dialogLines = null;
        choiceIds = null;
    }

    public final void paintNodeList(int[] params, Graphics graphics) {
        paintFilteredNodeList(params, null, graphics);
    }

    public final void paintFilteredNodeList(int[] params, int[] itemFlags, Graphics graphics) {
        if (params[0] <= 0) {
            return;
        }
        int rowHeight = params[9];
        int end = Math.min(params[15] + params[16], params[0]);
        int y = params[2];
        if ((params[12] & 2) != 0 && params[17] < params[16]) {
            y = y + params[4] / 2 - params[17] * rowHeight / 2;
        }
        int item = params[15];
        int shown = params[15];
        for (; item < end && item < params[0]; item++) {
            // items flagged with 0x20 are skipped
            if (itemFlags == null || (itemFlags[item] & 0x20) == 0) {
                drawListItem(graphics, params[1], y + ((params[12] & 4) != 0 ? 0 : rowHeight * (shown++ - params[15])), params[3], rowHeight, item, item == params[13]);
            }
        }
        if (params[16] < params[0]) {
            // scrollbar track and thumb
            graphics.setColor(params[10]);
            graphics.fillRect(params[5], params[6], params[7], params[8]);
            int unusedA = 0;
            int unusedB = 0;
            int thumbHeight;
            int thumbOffset;
            if ((params[12] & 1) == 0) {
                thumbHeight = params[16] * params[8] / params[0];
                thumbOffset = params[15] * params[8] / params[0];
            } else {
                int pages = params[0] / params[16] + extraPage(params[0] % params[16]);
                thumbHeight = params[8] / pages;
                thumbOffset = thumbHeight * (params[15] / params[16]);
            }
            graphics.setColor(params[11]);
            graphics.fillRect(params[5], params[6] + thumbOffset, params[7], thumbHeight);
        }
    }

    public final void showOptionItem(int code) {
        TimedEvent.showItem(itemIds[optionIndex]);
    }

    public final void saveEventCount(DataOutputStream stream) throws IOException {
        stream.writeInt(eventCount);
    }

    public final void saveEventLists(DataOutputStream stream) throws IOException {
        HollywoodStar.writeShortArray(stream, costs);
        stream.writeShort(activeEvents.size());
        for (int index = 0; index < activeEvents.size(); index++) {
            stream.writeInt((Integer) activeEvents.elementAt(index));
        }
        stream.writeShort(finishedEvents.size());
        for (int index = 0; index < finishedEvents.size(); index++) {
            stream.writeInt((Integer) finishedEvents.elementAt(index));
        }
    }

    public final boolean isEventTypeFree(int type) {
        for (int index = 0; index < activeEvents.size(); index++) {
            try {
                if (getEventData(((Integer) activeEvents.elementAt(index)).intValue())[0] == type) {
                    return false;
                }
            } catch (Exception e) {}
        }
        return true;
    }

    public final boolean hasRequirements() {
        if (isCooling(targetIndex)) {
            return true;
        }
        if (playerStats[2] >= itemData[targetIndex][4] && playerStats[3] >= itemData[targetIndex][5]) {
            return true;
        }
        return false;
    }

    public final void endEvent() {
        popState();
        TimedEvent event = findRecord(isPlayerTurn() ? playerSlotA : playerSlotB);
        if (event != null) {
            event.silent = true;
            int message;
            if (isPlayerTurn()) {
                scheduleChildren(outcome != 0, event);
                message = outcome == 0 ? 13 : 12;
            } else {
                message = outcome == 0 ? 37 : 34;
            }
            event.finish();
            removeEventById(event.stateValue);
            pushCommand(1, new Object[]{new Integer(message), new Integer(0)});
        }
        HollywoodStar.advanceTime((int) (0L == HollywoodStar.timeScale ? 0L : 3600000L / HollywoodStar.timeScale));
        statusText = null;
        HollywoodStar.releaseImage(6);
        System.gc();
        HollywoodStar.setState(4);
        HollywoodStar.showProgress(false, 0, 0);
    }

    public final void paintReport(Graphics graphics) {
        int rowHeight = 14;
        int headerHeight = rowHeight * (1 + reportLines.size());
        if (1 == reportMode) {
            rowHeight += 4;
        }
        int height = headerHeight + rowHeight * labels.length;
        int top = 218 - height;
        drawPanel(graphics, 0, 4042280, 16, top, 144, height);
        HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(0), 3, 88, 204, 17, 16771196);
        HollywoodStar.drawAlignedLines(graphics, reportLines, 3, 88, top + 1, 17, 16777215);
        int y = top + reportLines.size() * 14;
        for (int row = 0; row < labels.length; row++) {
            HollywoodStar.drawAlignedString(graphics, labels[row], 3, 18, y, 20, 16777215);
            int change = targetValues[row] - currentValues[row];
            String text = new StringBuffer().append(change > 0 ? "+" : "").append(change).toString();
            if (reportMode == 0) {
                if (change == 0) {
                    text = Integer.toString(currentValues[row]);
                } else {
                    text = new StringBuffer().append(Integer.toString(currentValues[row])).append(text).toString();
                }
            } else {
                drawBar(graphics, 20, y + 13, 136, 4, 136 * currentValues[row] / 100, 16765440, 5662573);
            }
            HollywoodStar.drawAlignedString(graphics, text, 3, 156, y, 24, 0);
            y += rowHeight;
        }
    }

    public final void resumeRecord() {
        HollywoodStar.timeScale = 90L;
        startRecord(findRecord(currentItemId));
    }

    public final boolean canAffordEvent() {
        TimedEvent event = findRecord(playerSlotA);
        if (playerStats[1] >= getEventData(event.type)[7] && playerStats[2] >= getEventData(event.type)[8] && playerStats[3] >= getEventData(event.type)[9]) {
            return true;
        }
        return false;
    }

    public final void resetCursor() {
        for (int index = 0; index < keyStates.length; index++) {
            if (currentItem == keyStates[index]) {
                focusIndex = index;
            }
        }
    }

    public final void loadItemStates(DataInputStream stream) throws IOException {
        for (int index = 0; index < itemStates.length; index++) {
            itemStates[index][0] = 0;
            itemStates[index][2] = stream.readByte();
            // low nibble and high nibble share one byte
            byte packed = stream.readByte();
            itemStates[index][1] = packed & 0xf;
            itemStates[index][4] = packed >> 4;
            itemStates[index][3] = stream.readInt();
        }
    }

    public final int clampedStat(int item, int stat, int delta) {
        return Math.max(0, Math.min(itemStates[item][stat] + delta, 100));
    }

    public final void confirmEvent() {
        int message = 35;
        int needsConfirm = 1;
        if (isPlayerTurn()) {
            if (!canAffordEvent()) {
                message = 19;
                needsConfirm = 0;
            } else {
                message = 11;
            }
        } else {
            pendingCode = (short) (8 + getEventData(findRecord(playerSlotB).type)[2] - 1);
        }
        if (needsConfirm != 0) {
            pushCommand(15, null);
        }
        pushCommand(1, new Object[]{new Integer(message), new Integer(0)});
    }

    public final void applyOption() {
        chosenOption = optionIndex;
        int[] action = optionActions[chosenOption];
        int actionId = action[0];
        int[] args = new int[action.length - 1];
        System.arraycopy(action, 1, args, 0, args.length);
        runAction(actionId, args);
        optionChosen = true;
    }

    public final String getItemName(int index) {
        if (isLocked(index)) {
            return HollywoodStar.getString(20);
        }
        return itemNames[nameSet][index];
    }
}
