import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas: screens, menus, messages, scheduled events and saved state.
 */
public class GameCanvas extends Canvas implements CommandListener {
    public static int tickCount;
    public static int keyState;
    public static short[] counters = new short[5];
    public static final int[] colorTable;
    public static final int[] offsetTable;
    public short[][] progressTable;
    public static boolean soundEnabled;
    public int[][] actors;
    public int[][][] actorFrames;
    public int activeActor;
    public int panelState;
    public final byte[] keyBuffer;
    public int[] dialogState;
    public int[] sceneState;
    public int dialogTimer;
    public static MIDlet midlet;
    public static Display display;
    public boolean paintSuspended;
    public boolean ignoreHide;
    public static GameCanvas instance;
    public int stateFlags;
    public int menuScroll;
    public int menuCursor;
    public int itemCount;
    public static int currentScreen;
    public int targetScreen;
    public int[] currentParams;
    public int[] pendingParams;
    public Image backgroundImage;
    public static final int[] screenFlags;
    public Stack screenStack;
    public boolean menuVisible;
    public byte[] messageIds;
    public byte[] messageStyles;
    public String[] messageTexts;
    public byte messageIndex;
    public int savedStateFlags;
    public Vector messageLines;
    public byte firstLine;
    public byte lastLine;
    public int messageStyle;
    public int forcedMessageStyle;
    public static int[] playerStats;
    public static byte[][] inventory;
    public long lastUpdateTime;
    public byte currentLocation;
    public boolean unlocked;
    public byte pendingAction;
    public boolean eventPending;
    public boolean deferredAction;
    public short[][] menuTables;
    public int[][] bonusTables;
    public String[] statusTexts;
    public static int inputMode;
    public static int animationCount;
    public static int lastFrameTime;
    public boolean blinkOn;
    public int lastBlinkTime;
    public boolean suspended;
    public int selectedSlot;
    public int scrollOffset;
    public static int activeEventId;
    public int[][] npcData;
    public String[] npcNames;
    public int[][] relations;
    public Vector history;
    public Vector historyArchive;
    public int rankingCount;
    public int optionFlags;
    public int optionLevel;
    public boolean gameStarted;
    public int selectionMode;
    public boolean confirmPending;
    public Vector listIndices;
    public int busyCount;
    public int[] rankingOrder;
    public int[] listLayout;
    public static final byte[][] byteTables;
    public Vector events;
    public int lastEventId;
    public boolean eventInterrupted;
    public int currentEventId;
    public int earnedTotal;
    public int spentTotal;
    public int activeJobId;
    public int[][] ownedItems;
    public int jobProgress;
    public boolean autoSave;
    public boolean vibration;
    public int saveSlot;
    public int playTime;
    public String[] jobNames;
    public short[] jobCounts;
    public Vector availableJobs;
    public Vector completedJobs;
    public short[][] bonuses;
    public boolean bonusActive;
    public static int globalMode;
    public static byte[][] dateLimits;
    public static String[] dateOptionNames;
    public static short[][][] dateOptions;
    public static String[][] successTexts;
    public static String[][] failureTexts;
    public static byte[][][] dateHistory;
    public int interactionStep;
    public int selectedNpc;
    public int selectedCategory;
    public int[] selectedOptions;
    public Vector resultLines;
    public short[][] dialogueProgress;
    public short currentDialogue;
    public boolean[] dialogueSeen;
    public int completionBonus;
    public short[][][][] dialogueLines;
    public String[][] topicTitles;
    public byte[][] topicTypes;
    public short[][][][] topicData;
    public int[] menuLayout;
    public long skipStartTime;
    public long skipDuration;

    public final void drawNpcInfo(Graphics graphics) {
        boolean showHint = interactionStep == 0 && hasFlag(selectedNpc, 2);
        Vector lines = null;
        if (!isKnown(selectedNpc)) {
            lines = HollywoodStar.wrapText(HollywoodStar.format(HollywoodStar.getText(93),
                    new Object[]{new Integer(npcData[selectedNpc][5]), new Integer(npcData[selectedNpc][4])}), 3, 175);
        } else if (showHint) {
            lines = HollywoodStar.wrapText(HollywoodStar.getText(96), 3, 175);
        }
        // without extra lines the panel only covers the bottom of the screen
        int top = lines != null ? 0 : 182;
        drawPanel(graphics, 16777215, 3976744, 0, top, 175, 211 - top);
        HollywoodStar.drawText(graphics, npcNames[selectedNpc], 2, 87, 7 + top, 3, 16770925);
        HollywoodStar.drawText(graphics, HollywoodStar.getText(84 + npcData[selectedNpc][3]), 3, 87, 21 + top, 3, 16777215);
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                HollywoodStar.drawText(graphics, (String) lines.elementAt(i), 3, 87, 29 + i * ScheduledEvent.getLineHeight(), 17,
                        3749688);
            }
            return;
        }
    }

    public final void selectMenuOption(int index) {
        handleMenuAction(menuTables[9][index]);
    }

    public final void closeDialog() {
        setDialogMode(-1, 0);
    }

    public final void loadProgressTable(DataInputStream stream) throws IOException {
        progressTable = HollywoodStar.readShortTable(stream);
    }

    public final void loadGame(DataInputStream stream) throws IOException {
        HollywoodStar.readState(stream);
        loadHeader(stream);
        loadPlayer(stream);
        loadWorld(stream);
        loadEvents(stream);
        loadFlags(stream);
        loadDateHistory(stream);
    }

    public final void loadLocation(DataInputStream stream) throws IOException {
        currentLocation = stream.readByte();
        unlocked = stream.readBoolean();
    }

    public final void loadOptions(DataInputStream stream) throws IOException {
        stream.readByte();
        optionFlags &= 0xf;
        optionLevel = optionLevel >> 4 & 0xf;
    }

    public final void loadPlayer(DataInputStream stream) throws IOException {
        gameStarted = stream.readBoolean();
        loadStats(stream);
        loadRelations(stream);
        loadOptions(stream);
    }

    public final void loadEvents(DataInputStream stream) throws IOException {
        lastEventId = stream.readInt();
        events.setSize(stream.readShort());
        for (int i = 0; i < events.size(); i++) {
            ScheduledEvent event = new ScheduledEvent();
            event.load(stream);
            events.setElementAt(event, i);
        }
        loadCurrentEvent(stream);
        loadHistory(stream);
        loadJobs(stream);
        loadSchedule(stream);
        loadSettings(stream);
    }

    public final void loadDateHistory(DataInputStream stream) throws IOException {
        dateHistory = HollywoodStar.readByteCube(stream);
    }

    public final void loadDialogues(DataInputStream stream) throws IOException {
        dialogueProgress = new short[2][];
        dialogueLines = new short[2][][][];
        topicTitles = new String[2][];
        topicTypes = new byte[2][];
        topicData = new short[2][][][];
        int gender = 0;
        do {
            short dialogueCount = stream.readShort();
            dialogueProgress[gender] = new short[dialogueCount];
            dialogueLines[gender] = new short[dialogueCount][][];
            for (int j = 0; j < dialogueProgress[gender].length; j++) {
                stream.readInt();
                short lineCount = stream.readShort();
                dialogueLines[gender][j] = new short[lineCount][2];
                for (int k = 0; k < lineCount; k++) {
                    dialogueLines[gender][j][k][0] = stream.readShort();
                    dialogueLines[gender][j][k][1] = (short) stream.readByte();
                }
            }
            short topicCount = stream.readShort();
            topicTitles[gender] = new String[topicCount];
            topicTypes[gender] = new byte[topicCount];
            topicData[gender] = new short[topicCount][][];
            dialogueSeen = new boolean[topicCount];
            for (int j = 0; j < topicCount; j++) {
                topicTitles[gender][j] = new StringBuffer().append(HollywoodStar.getText(345)).append(" ")
                        .append(HollywoodStar.getText(stream.readInt())).toString();
                topicTypes[gender][j] = stream.readByte();
                stream.readShort();
                topicData[gender][j] = new short[5][];
                readPairs(stream, topicData[gender][j]);
            }
        } while (++gender < 2);
    }

    public final int getHistoryTime(int index) {
        return ((int[]) history.elementAt(index))[1];
    }

    public final String formatHistoryTime(int[] entry) {
        long time = HollywoodStar.secondsToMillis(entry[1]);
        return HollywoodStar.formatTime(HollywoodStar.getHour(time), HollywoodStar.getMinute(time), -1, -1);
    }

    public final void removeAvailableJob(int job) {
        availableJobs.removeElement(new Integer(job));
    }

    public final void resetPlayer() {
        playerStats = new int[5];
        inventory = new byte[8][HollywoodStar.itemTable.length];
        playerStats[4] = 200;
        for (int i = 0; i < inventory.length; i++) {
            for (int j = 0; j < inventory[i].length; j++) {
                inventory[i][j] = 0;
            }
        }
        lastUpdateTime = HollywoodStar.gameTime;
    }

    public final void resetTotals() {
        earnedTotal = 0;
        spentTotal = 0;
    }

    public final void clearActiveJob() {
        activeJobId = 0;
    }

    public final void resetBonuses() {
        bonusActive = false;
        for (int i = 0; i < bonuses.length; i++) {
            bonuses[i][4] = 0;
        }
    }

    public final void handleMenuAction(int action) {
        switch (action) {
            case 16:
                openScreen(4, new Object[]{new Integer(4)});
                return;
            case 23:
            case 24:
                openScreen(17, new Object[]{new int[]{23 == action ? 32 : 33, action, 7, 7, 3, -1}});
                return;
            case 25:
                saveGame();
                return;
            case 26:
                showOptionsMenu(listLayout);
                return;
            case 27:
                if (!unlocked) {
                    openScreen(4, new Object[]{new Integer(7)});
                    return;
                }
                openGameMenu();
                return;
            default:
                return;
        }
    }

    public final void buildRelationList() {
        for (int i = 0; i < relations.length; i++) {
            if (relations[i][1] != 0) {
                listIndices.addElement(new Integer(i));
            }
        }
        openList(listIndices.size(), 16, 0);
    }

    public final void buildRanking() {
        rankingCount = 0;
        rankingOrder = new int[npcNames.length + 1];
        for (int i = 0; i < npcNames.length; i++) {
            if (npcData[i][3] != 0 && 1 != npcData[i][3]) {
                rankingOrder[rankingCount] = i;
                rankingCount++;
            }
        }
        // -1 stands for the player, ranked by playerStats[2]
        rankingOrder[rankingCount++] = -1;
        for (int i = 0; i < rankingCount; i++) {
            for (int j = i + 1; j < rankingCount; j++) {
                if (rankingOrder[i] == -1) {
                    if (playerStats[2] < npcData[rankingOrder[j]][7]) {
                        swapRanking(i, j);
                    }
                } else if (rankingOrder[j] == -1) {
                    if (npcData[rankingOrder[i]][7] < playerStats[2]) {
                        swapRanking(i, j);
                    }
                } else if (npcData[rankingOrder[i]][7] < npcData[rankingOrder[j]][7]) {
                    swapRanking(i, j);
                }
            }
        }
        openList(rankingCount, 13, 1);
    }

    public final void moveListCursor(int[] list, int step) {
        int bonusIndex = list[2];
        int cursor = moveCursor(list[1], list[3], step, -1 == bonusIndex ? null : bonusTables[bonusIndex], false);
        list[1] = cursor;
        list[0] = getListValue(list, cursor);
    }

    public final boolean openMessage(Object[] args) {
        if (messageIndex != -1) {
            return false;
        }
        savedStateFlags = stateFlags;
        byte messageId = (byte) ((Integer) args[0]).intValue();
        messageIndex = -1;
        for (int i = 0; i < messageIds.length; i++) {
            if (messageIds[i] == messageId) {
                messageIndex = (byte) i;
                break;
            }
        }
        if (-1 == messageIndex) {
            return false;
        }
        messageStyle = messageStyles[messageIndex];
        if (args.length > 2 && args[2] != null) {
            messageStyle = (Integer) args[2];
        }
        if (-1 != forcedMessageStyle) {
            messageStyle = forcedMessageStyle;
        }
        Object[] formatArgs = null;
        if (args.length > 3) {
            formatArgs = (Object[]) args[3];
        }
        Object result = null;
        String template;
        if (args.length > 4 && args[4] != null) {
            template = (String) args[4];
        } else {
            template = messageTexts[messageIndex];
        }
        setDialogMode(1, 0);
        firstLine = 0;
        lastLine = 0;
        String text;
        if (formatArgs != null) {
            text = HollywoodStar.format(template, formatArgs);
        } else {
            text = HollywoodStar.format(template, new Object[]{getGenderTitle()});
        }
        messageLines = HollywoodStar.wrapText(text, 3, 163);
        setSoftkeys(true, true);
        setScrollArrows(0, lastLine < messageLines.size() ? 1 : -1);
        stateFlags |= 0x20000;
        return true;
    }

    public final void setListResult(int[] list, int value) {
        list[13] = value;
    }

    public final void hideNotify() {
        if (!ignoreHide) {
            pauseGame();
        }
    }

    public final void endDialog() {
        switch (sceneState[0]) {
            case 5:
            case 6:
            case 19:
                stopDialog();
                break;
            default:
                break;
        }
        dialogTimer = 0;
        dialogState[10] = -1;
    }

    public final void resetInteraction() {
        interactionStep = 0;
        selectedOptions = null;
        HollywoodStar.timeStep = 90L;
    }

    public final void enterScreen(int screen) {
        menuScroll = 0;
        menuCursor = 0;
        switch (screen) {
            case 17:
                initList();
                return;
            case 40:
                initMap();
                return;
            default:
                return;
        }
    }

    public final void updateScreen() {
        switch (currentScreen) {
            case 17:
                refreshList();
                return;
            case 40:
                updateMap();
                return;
            default:
                return;
        }
    }

    public final void openScreen(int screen, Object[] args) {
        if (!isModalScreen(screen)) {
            queueScreen(screen, args);
            return;
        }
        Object[] entry = new Object[3];
        Object result = null;
        int flags = screenFlags[screen];
        switch (screen) {
            case 1:
                if (!openMessage(args)) {
                    return;
                }
                break;
            case 2:
                openNotice(args);
                break;
            case 3:
                closeDialog();
                break;
            case 4:
                result = openMenu(args);
                break;
            case 6:
                startSkip();
                break;
            case 7:
                openSkipScreen();
                break;
            case 10:
                openAgenda(args);
                break;
            case 12:
                openNews(args);
                break;
            case 14:
                openCalendar();
                break;
            case 15:
                openStatus(args);
                break;
            case 16:
                openInventory(args);
                break;
            case 17:
                openConfirm(args[0]);
                break;
            case 19:
                openInfo(args);
                break;
            default:
                return;
        }
        entry[0] = new Integer(screen);
        entry[1] = new Integer(flags);
        entry[2] = result;
        screenStack.push(entry);
        if ((flags & 0x20) != 0 && -1 != activeActor) {
            actors[activeActor][1] &= ~0x10000;
        }
        HollywoodStar.invalidate();
    }

    public final ScheduledEvent createEvent(int type, long time, long duration) {
        ScheduledEvent event = new ScheduledEvent();
        event.type = (byte) type;
        event.duration = duration;
        long slot = getTimeSlot();
        // round the start down to a whole time slot
        long start = time / slot * slot;
        if (HollywoodStar.isNight(start)) {
            start += HollywoodStar.toMillis(0, 12, 0, 0);
        }
        event.startTime = start;
        scheduleEvent(event);
        registerEvent(event);
        return event;
    }

    public final void finishEvent(ScheduledEvent event) {
        if (event != null) {
            eventInterrupted = false;
            event.finished = true;
            event.finish();
            onEventFinished(event.id);
        }
    }

    public final void showOptionsMenu(int[] layout) {
        menuLayout = new int[18];
        int i = 0;
        do {
            menuLayout[i] = layout[i];
        } while (++i < 18);
        menuLayout[0] = getOptionsMenu().length;
        showMenu(menuLayout);
        refreshMenu();
    }

    public final void onShown() {
        paintSuspended = false;
        HollywoodStar.invalidate();
        if (instance != null && (currentScreen & 0x20) != 0 && !suspended && !isBusy()) {
            popScreen();
        }
    }

    public final void startSkip() {
        ScheduledEvent event = findEvent(currentEventId);
        skipStartTime = HollywoodStar.gameTime;
        skipDuration = event.duration;
        event.duration <<= 1;
        HollywoodStar.timeStep = skipDuration / 10000L;
    }

    public final int getInteractingNpc() {
        if (3 != interactionStep) {
            return -1;
        }
        return selectedNpc;
    }

    public final void setArea(int x, int y, int width, int height) {
        applyArea(x, y, width, height);
    }

    public final boolean isOwned(int[] item) {
        for (int i = 0; i < ownedItems.length; i++) {
            if (item[3] == ownedItems[i][1]) {
                return true;
            }
        }
        return false;
    }

    public final void registerEvent(ScheduledEvent event) {
        event.id = (short) ++lastEventId;
        addEvent(event);
    }

    public final ScheduledEvent findEvent(int id) {
        for (int i = 0; i < events.size(); i++) {
            ScheduledEvent event = (ScheduledEvent) events.elementAt(i);
            if (id == event.id) {
                return event;
            }
        }
        return null;
    }

    public final short[] getOptionsMenu() {
        return menuTables[10];
    }

    public final void initListLayout() {
        listLayout[0] = menuTables[12].length;
        listLayout[1] = 5;
        listLayout[2] = 41;
        listLayout[3] = 65;
        listLayout[4] = 163;
        listLayout[5] = 0;
        listLayout[6] = 0;
        listLayout[7] = 0;
        listLayout[8] = 0;
        listLayout[9] = 14;
        listLayout[10] = 7109779;
        listLayout[11] = 13031401;
        listLayout[12] = 0;
        showMenu(listLayout);
    }

    public final void saveTotals(DataOutputStream stream) throws IOException {
        stream.writeInt(earnedTotal);
        stream.writeInt(spentTotal);
    }

    public final void saveActiveJob(DataOutputStream stream) throws IOException {
        stream.writeInt(activeJobId);
    }

    public final void openGameMenu() {
        queueScreen(4, new Object[]{new Integer(2)});
    }

    public final int clampFame(int delta) {
        return Math.max(0, Math.min(playerStats[2] + delta, 100));
    }

    public final boolean shouldTriggerEvent() {
        if (isGameRunning() && HollywoodStar.isIdle() && HollywoodStar.isActive() && (activeActor == -1 || !isActorBusy())) {
            if (busyCount > 0) {
                return false;
            }
            if (hasCurrentEvent() && HollywoodStar.gameTime - getCurrentEvent().startTime >= HollywoodStar.secondsToMillis(1800)) {
                return true;
            }
            if (countHistory(0) > 0) {
                if (HollywoodStar.millisToSeconds(HollywoodStar.gameTime) - getHistoryTime(findHistory(0)) < 1800) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public static void toggleSound() {
        setSoundEnabled(!soundEnabled);
    }

    public final int indexOfCurrentEvent() {
        ScheduledEvent current = getCurrentEvent();
        if (current == null) {
            return -1;
        }
        for (int i = 0; i < listIndices.size(); i++) {
            if (current == (ScheduledEvent) events.elementAt((Integer) listIndices.elementAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public final void onTick(int time) {
        if (2 != inputMode) {
            updateFrame(time);
            return;
        }
        if (animationCount > 0 && time >= GameCanvas.lastFrameTime) {
            GameCanvas.lastFrameTime = time;
            // toggle the blink state every 500 ms
            if ((int) currentTimeMillis() - lastBlinkTime > 500) {
                lastBlinkTime = (int) currentTimeMillis();
                blinkOn = !blinkOn;
            }
            repaintNow();
            return;
        }
    }

    public final void drawOptionCost(Graphics graphics, int option) {
        if (isBackOption(option)) {
            return;
        }
        short cost = dateOptions[selectedCategory][option][4];
        if (cost != 0) {
            HollywoodStar.drawText(graphics, new StringBuffer().append(HollywoodStar.getText(362)).append(cost).toString(), 3, 88,
                    201, 17, 16777215);
        }
    }

    public final void loadCurrentEvent(DataInputStream stream) throws IOException {
        currentEventId = stream.readInt();
    }

    public final void loadSettings(DataInputStream stream) throws IOException {
        autoSave = stream.readBoolean();
        vibration = stream.readBoolean();
        saveSlot = stream.readInt();
        playTime = stream.readInt();
    }

    public final String getOptionName(int option) {
        if (isBackOption(option)) {
            return HollywoodStar.getText(16);
        }
        return dateOptionNames[option];
    }

    public final String getGenderTitle() {
        return HollywoodStar.getText(1 == getGender() ? 363 : 364);
    }

    public final void assignNpcToActor(int actor, int npc) {
        actorFrames[actor][0][1] = npcData[npc][2];
        actors[actor][8] = npc;
        actors[actor][1] &= ~0x1000;
        setActorAnimation(actor, 0, true);
    }

    public final long getNextWaitTime() {
        if (HollywoodStar.hour >= 11 && HollywoodStar.hour < 23) {
            return 7200000L;
        }
        // time left until 11:00
        long remaining = ((11 - HollywoodStar.hour) * 60 - HollywoodStar.minute) * 60 * 1000;
        if (remaining < 0L) {
            remaining += 86400000L;
        }
        return remaining;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public final void changeRelation(int npc, int delta) {
        relations[npc][2] = adjustValue(npc, 2, delta);
    }

    public final void handlePauseMenu(int index) {
        switch (menuTables[8][index]) {
            case 16:
                openScreen(4, new Object[]{new Integer(4)});
                return;
            case 17:
                exitToTitle();
                return;
            case 19:
                openScreen(4, new Object[]{new Integer(5)});
                return;
            case 26:
                openScreen(4, new Object[]{new Integer(10)});
                return;
            default:
                return;
        }
    }

    public final void onListSelect(int index) {
        HollywoodStar.invalidate();
        setListResult(listLayout, index);
        setDialogMode(6, -1);
        switch (selectionMode) {
            case -1:
                closeList();
                handleDefaultSelection(index);
                return;
            case 1:
            case 5:
            case 6:
                closeList();
                break;
            case 2:
                selectJob(index);
                return;
            case 3:
                selectNpc(index);
                return;
            case 4:
                selectItem(index);
                return;
            default:
                break;
        }
    }

    public final void advanceInteraction(int option) {
        if (isBackOption(option)) {
            setInteractionStep(interactionStep - 1);
            return;
        }
        switch (interactionStep) {
            case 1:
                setInteractionStep(interactionStep + 1);
                return;
            case 2:
                {
                    int choice = selectedOptions[selectedCategory];
                    String text = "";
                    String result;
                    if (!isOptionAvailable(choice)) {
                        result = HollywoodStar.getText(97);
                    } else {
                        short[] dateOption = dateOptions[selectedCategory][choice];
                        boolean closeEnough = relations[selectedNpc][2] >= dateOption[1];
                        boolean liked = (npcData[selectedNpc][6] & dateOption[0]) != 0;
                        boolean success = closeEnough && liked
                                && dateHistory[selectedNpc][selectedCategory][choice] < dateLimits[selectedCategory][0];
                        if (success) {
                            dateHistory[selectedNpc][selectedCategory][choice]++;
                        }
                        relations[selectedNpc][4] |= 2;
                        playerStats[4] -= dateOption[4];
                        resultLines.removeAllElements();
                        if (success) {
                            changeRelation(selectedNpc, dateOption[2]);
                            result = successTexts[selectedCategory][random(successTexts[selectedCategory].length)];
                        } else {
                            changeRelation(selectedNpc, -dateOption[3]);
                            if (liked && !closeEnough) {
                                result = HollywoodStar.getText(99);
                            } else {
                                result = failureTexts[selectedCategory][random(failureTexts[selectedCategory].length)];
                            }
                        }
                    }
                    resultLines = HollywoodStar.wrapText(result, 3, 168);
                    setInteractionStep(interactionStep + 1);
                    return;
                }
            default:
                return;
        }
    }

    public final void nextDialogueLine(int dialogue) {
        currentDialogue = (short) dialogue;
        dialogueProgress[getGender()][currentDialogue]++;
        if (dialogueProgress[getGender()][currentDialogue] >= dialogueLines[getGender()][currentDialogue].length) {
            dialogueProgress[getGender()][currentDialogue] = 0;
        }
    }

    public final void handleOptionsMenu(int index) {
        switch (menuTables[10][index]) {
            case 20:
                openHelp();
                return;
            case 21:
            case 22:
                toggleSound();
                if (soundEnabled && !suspended) {
                    ScheduledEvent.playSound(1);
                }
                refreshMenu();
                return;
            default:
                return;
        }
    }

    public final void applyPendingScreen(int index) {
        if (!isBusy() && (targetScreen != currentScreen || currentParams != pendingParams)) {
            switchScreen(targetScreen, pendingParams);
        }
    }

    public final void readPairs(DataInputStream stream, short[][] pairs) throws IOException {
        int i = 0;
        do {
            pairs[i] = new short[2];
            pairs[i][0] = stream.readShort();
            pairs[i][1] = (short) stream.readByte();
        } while (++i < 5);
    }

    public final void completeJob(int job, boolean rewarded) {
        jobCounts[getJobType(job)]++;
        availableJobs.removeElement(new Integer(job));
        if (rewarded && completionBonus > 0) {
            payJob(job);
            completedJobs.addElement(new Integer(job));
            ScheduledEvent activeJob = findEvent(activeJobId);
            short[] jobData = getJobData(job);
            if (jobData[1] == 0 && 3 == jobData[3] && 10 == getJobLevel(job)) {
                extendEvent(activeJob);
            }
            HollywoodStar.applyStatChanges(9, 0, 0L, 0,
                    new int[][]{{2, jobData[12], -1}, {4, jobData[13], -1}, {1, jobData[10], jobData[11]}});
        }
    }

    public final void clearEventPending() {
        eventPending = false;
    }

    public final void initHistory() {
        history = new Vector<>();
        historyArchive = new Vector<>();
    }

    public final void resetJobProgress() {
        jobProgress = 0;
    }

    public final void initJobs() {
        availableJobs = new Vector<>();
        completedJobs = new Vector<>();
        jobCounts = new short[jobNames.length];
    }

    public final int randomAround(int value) {
        return value + random(value) - value / 2;
    }

    public final int findHistory(int key) {
        for (int i = history.size() - 1; i >= 0; i--) {
            if (key == ((int[]) history.elementAt(i))[0]) {
                return i;
            }
        }
        return -1;
    }

    public final void repaintNow() {
        if (paintSuspended) {
            return;
        }
        repaint();
        serviceRepaints();
    }

    public final void triggerEventAction(ScheduledEvent event) {
        if (event == null) {
            return;
        }
        if (!event.hasAction) {
            return;
        }
        if (!HollywoodStar.isIdle()) {
            deferredAction = true;
            return;
        }
        if (event.location == currentLocation) {
            runAction(event.actionId);
        }
    }

    public final void interruptEvent(ScheduledEvent event) {
        eventInterrupted = true;
        queueScreen(1, new Object[]{new Integer(38), new Integer(0), new Integer(event.actionId)});
        queueScreen(6, null);
    }
}
