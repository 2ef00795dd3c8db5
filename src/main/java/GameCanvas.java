import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements CommandListener {
	public int stepCounter;
	public int scoreBonus = 0;
	public int lastSaveIndex = 0;
	public static long lastFrameTime;
	public static int frameDelta;
	public static int[] pendingArgs = new int[2];
	public long gameCreatedAt;
	public static long frameTime = 0L;
	public static int paintCount;
	public static int[][] slotTable;
	public static int alarmIndex;
	public static short[] rewardTable = new short[5];
	public static short[] rewardCounts2 = new short[5];
	public static short[] rewardCounts = new short[5];
	public static Random rng = new Random();
	/** Sine of a quarter turn in 32 steps, 16.16 fixed point. */
	public static final int[] indexTable;
	public static final int[] mapEventSpans;
	public short[][] layerData;
	public static boolean musicEnabled;
	public int[][] entities;
	public short[][] frameRects;
	public short[][] spriteRects;
	public int[][][] animFrames;
	public int[][] spritePositions;
	public int[][][] layerFrames;
	public short[][] clipRects;
	public static short[] sharedRect;
	public int selectedIndex;
	public int scrollOffset;
	public int scrollLimit;
	public int[] scrollState;
	public final byte[] keyStates;
	public static short[] fillTable;
	public int activeIndex;
	public int currentItem;
	public int[] itemQueue;
	public int[] itemSlots;
	public int itemTotal;
	public static MIDlet midlet;
	public static GameCanvas instance;
	public static Display display;
	public boolean running;
	public boolean paused;
	public boolean hidden;
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
	public static final int[][] colorPalette;
	public static final int frameCount;
	public static GameCanvas activeCanvas;
	public int waitTicks;
	public int menuOffset;
	public int menuIndex;
	public int menuTop;
	public int menuCount;
	public static int currentCommandCode;
	public int lineHeight;
	public int[] itemIds;
	public int[] itemCounts;
	public int focusIndex;
	public Image backgroundImage;
	public static final int[] commandFlags;
	public Stack actionStack2;
	public Stack actionStack;
	public boolean stackLocked;
	public byte[] levelData;
	public byte[] saveData;
	public String[] menuLabels;
	public byte menuMode;
	public int menuCursor;
	public Vector messageQueue;
	public byte messageType;
	public byte messageState;
	public int messageTimer;
	public int messageIndex;
	public static int[] scoreTable;
	public static byte[][] history;
	public byte phaseCode;
	public long phaseStart;
	public int[][] gridCells;
	public int[] durations;
	public int[] rewards;
	public int[] bonuses;
	public byte plotStep;
	public byte plotRow;
	public boolean plotDirty;
	public boolean soundOn;
	public byte volumeLevel;
	public boolean vibrationOn;
	public boolean tutorialShown;
	public long lastSaveTime;
	public int saveSlot;
	public long sessionStart;
	public boolean newGame;
	public short[][] codes;
	public int[][] codeValues;
	public String[] codeNames;
	public static int loadStep;
	public static int inputLock;
	public static int loadTotal;
	public boolean loadDone;
	public int loadProgress;
	public boolean helpShown;
	public Vector helpLines;
	public int helpPage;
	public int helpPageCount;
	public String helpTitle;
	public int textX;
	public int textY;
	public int textWidth;
	public int textHeight;
	public static int textScroll;
	public int[][] scheduleSlots;
	public String[] labels;
	public String[] descriptions;
	public int[][] taskData;
	public Vector leftDecks;
	public Vector deadList;
	public int[] taskCounts;
	public int taskCursor;
	public short[] taskIds;
	public short[] taskTimes;
	public StringBuffer textBuffer;
	public int scrollY;
	public int scrollX;
	public short[] dayStats;
	public boolean dialogDirty;
	public int resultMode;
	public boolean active;
	public int[] listRows;
	public Vector dialogLines2;
	public Vector detailNames;
	public int stateDelay;
	public int focusX;
	public int[] menuItems;
	public int[] menuItems2;
	public byte highlightMode;
	public static final byte[][] layoutTable;
	public Vector activeEvents;
	public long lastEventTime;
	public int eventCount;
	public int eventSerial;
	public int[][] eventSlots;
	public boolean eventsChanged;
	public int panelX;
	public int panelY;
	public int panelWidth;
	public int panelHeight;
	public int panelColor;
	public int[][] panelCells;
	public int panelCursor;
	public boolean panelOpen;
	public boolean panelScrolling;
	public int panelScroll;
	public int panelRows;
	public short[][] priceTable;
	public short[] costs;
	public short[] stock;
	public String[] itemNames;
	public short[] itemPrices;
	public Vector ownedItems;
	public Vector shopItems;
	public short[][] itemEffects;
	public boolean shopOpen;
	public static int modeIdle;
	public static int modeActive;
	public static int modeDone;
	public int queueIndex;
	public Vector newsItems;
	public int queueCount;
	public Vector queue;
	public Vector pendingQueue;
	public static byte[][] textData;
	public static String[] strings;
	public static short[][][] spriteData;
	public static String[][] dialogTexts;
	public static String[][] eventTexts;
	public static String[][] roleTexts;
	public static byte[][][] mapData;
	public int cycleCount;
	public int cycleIndex;
	public int cycleTimer;
	public int[] cycleValues;
	public Vector cycleQueue;
	public int[] pageOrder;
	public short[][] cycleIndices;
	public short selectedRole;
	public short selectedPage;
	public byte state;
	public int roundCount;
	public boolean[] flagsList;
	public int matchCount;
	public int retries;
	public int tickCounter;
	public int bonusLevel;
	public short[][][][] cycleFrames;
	public String[][] roleNames;
	public byte[][] eventCodes;
	public String statusText;
	public short[][][][] eventData;
	public short roleCount;
	public long totalSpent;
	public int castIndex;
	public int castCount;
	public Vector castList;
	public String[] castNames;
	public int[] currentValues;
	public int[] targetValues;
	public int[] startValues;
	public Object lock;
	public static boolean debugMode;
	public int[] defaults;
	public long nextTick;
	public long lastUpdate;
	public long elapsedTick;

	static {
		indexTable = new int[] { 0, 3215, 6423, 9616, 12785, 15923, 19024,
				22078, 25079, 28020, 30893, 33692, 36409, 39039, 41575, 44011,
				46340, 48558, 50660, 52639, 54491, 56212, 57797, 59243, 60547,
				61705, 62714, 63571, 64276, 64826, 65220, 65457, 65536 };
		int lastIndex = indexTable.length - 1;
		int[] basicSteps = { 50, 52, 54, 56 };
		mapEventSpans = new int[] { 257360, 308832, 360304, 205888, 0,
				154416, 102944, 51472 };
		int[] musicLaxSpans = { mapEventSpans[1], mapEventSpans[3],
				mapEventSpans[4], mapEventSpans[6] };
		int[] musicLaxStarts = { 1, 2, 5, 6 };
		int[] musicLaxMinSpans = { mapEventSpans[1], mapEventSpans[3],
				mapEventSpans[4], mapEventSpans[6] };
		musicEnabled = true;
		fillTable = new short[3];
		colorPalette = new int[][] { { 0, -1, 0 }, { 3000, 2048, 16777215 },
				{ 5000, 1794, 16777215 }, { 9999, -1, 0 } };
		frameCount = colorPalette.length - 1;
		int[] saveStarts = new int[3];
		int[] saveSpans = new int[3];
		currentCommandCode = 16;
		commandFlags = new int[] { 1, 5, 1, 1, 3, 1, 16, 1, 0, 1, 20, 8, 60,
				8, 17, 1, 4, 1, 1, 4 };
		loadStep = 1;
		textScroll = 0;
		layoutTable = new byte[][] { { 3, 3, 0, 1 }, { 2, 0, 0, 1 },
				{ 3, 3, 1, 1 }, { 3, 3, 0, 2 } };
		modeIdle = 0;
		modeActive = 1;
		modeDone = 2;
		debugMode = false;
	}

	/** Clips to a rectangle given as left, top, right, bottom. */
	public static void setClipRect(Graphics g, short[] rect) {
		g.setClip(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
	}

	public final void resolveState(Object[] args) {
		stateDelay = 1000;
		pushState(6, 0);
		if (focusX >= 0) {
			setResultMode(2);
			updateMenu(indexOfRecord(focusX));
			focusX = -1;
			return;
		}
		if (countMatching(0) > 0) {
			setResultMode(3);
			updateMenu(firstMatching(0));
			return;
		}
		if (hasTarget()) {
			setResultMode(4);
			updateMenu(targetIndex());
			return;
		}
		setResultMode(-1);
	}

	public final void rollOutcome(Object[] args) {
		HollywoodStar.releaseImage(4);
		System.gc();

		HollywoodStar.retainImage(6);
		HollywoodStar.loadWithProgress(false, 0, 0);

		matchCount = isItemAvailable() ? 1 : 0;
		retries = 1;

		clearHidden();

		int findCount = 0;
		for (int i = 0; i < flagsList.length; i++) {
			if (!flagsList[i] && matchCount == eventCodes[getLevel()][i]) {
				findCount++;
			}
		}

		if (findCount == 0) {
			// Every matching page was used: start over from the last one.
			int s = 0;
			for (int i = 0; i < flagsList.length; i++) {
				if (matchCount == eventCodes[getLevel()][i]) {
					flagsList[i] = false;
					s = i;
				}
			}
			selectedPage = (short) s;
			flagsList[s] = true;
		} else {
			int pick = countFor(findCount);
			int index = 0;
			int i;
			// Find the pick-th unused matching page.
			for (i = 0; i < flagsList.length
					&& (flagsList[i] || matchCount != eventCodes[getLevel()][i] || index++ != pick); i++) {
			}
			flagsList[i] = true;
			selectedPage = (short) i;
		}

		initDefaults();

		pushState(44, 9);
	}

	public final void refreshView() {
		if (HollywoodStar.isActionPressed(8)) {
			pushAction2(3, null);
		}
		setItemValue2(activeIndex, 1);
		setItemValue2(currentItem, 1);
		selectItem(currentItem);
		advanceFrame();
	}

	public final void updateScroll(int[] info, int[] flags) {
		boolean condition = (info[12] & 1) != 0;

		int dy = info[13] - info[14];

		// Follow the cursor when it left the visible lines.
		if (!((info[13] >= info[15] && info[13] < info[15] + info[16]))) {
			info[15] += dy;
		}

		int max = info[0] - (condition ? 1 : info[16]);
		info[15] = Math.max(info[13] - info[16] + 1, info[15]);
		info[15] = Math.min(max, info[15]);
		info[15] = Math.max(0, info[15]);

		if (flags != null) {
			// Count the nodes that are not hidden.
			info[17] = 0;
			for (int i = 0; i < info[0]; i++) {
				if ((flags[i] & 0x20) == 0) {
					info[17]++;
				}
			}
			return;
		}
		// Update the number of lines to show.
		info[17] = info[0];
	}

	public final int[] buildPanel(Vector data) {
		int info[] = new int[18];
		info[0] = data.size();
		info[1] = 2;
		info[2] = 31;
		info[3] = 166;
		info[4] = 172;
		info[5] = 169;
		info[6] = 30;
		info[7] = 3;
		info[8] = 175;
		info[9] = TimedEvent.getLineHeight();
		info[10] = 7109779;
		info[11] = 13031401;
		info[12] = 1;

		initDialogState(info);
		return info;
	}

	public final boolean hasActiveCycle() {
		return cycleCount != 0;
	}

	public final void flushExpired() {
		int now = HollywoodStar.toSeconds(HollywoodStar.gameTime);

		while (!deadList.isEmpty()) {
			int[] element = (int[]) deadList.firstElement();
			if (element[1] > now) {
				break;
			}
			leftDecks.insertElementAt(element, 0);
			deadList.removeElementAt(0);
		}
	}

	/** Draws one two-line row of the task list. */
	public final void drawEntry(Graphics g, int x, int y, int width, int height,
			int index, boolean selected) {
		if (!active) {
			if (selected) {
				// fill in the bar background.
				g.setColor(7109779);
				g.fillRect(x, y, width, height);
			}

			g.setColor(13031401);
			// Draw the bottom line.
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);

			int[] data = (int[]) leftDecks.elementAt(index);
			// Set the text color value by the type of the task.
			int color = data[0] == 0 ? 65280 : 16437931;

			HollywoodStar.drawAlignedString(g, formatDuration(data), 3, x, y,
					Graphics.TOP | Graphics.LEFT, color);

			String strActivityKey = labels[data[2]];
			String strActivityText = HollywoodStar.getString(data[4]);
			HollywoodStar.drawAlignedString(g, strActivityKey, 3, x + width - 1,
					y, Graphics.TOP | Graphics.RIGHT, color);

			HollywoodStar.drawAlignedString(g, strActivityText, 3, x, y
					+ TimedEvent.getLineHeight() + 1, Graphics.TOP
					| Graphics.LEFT, color);
			return;
		}
		HollywoodStar.drawAlignedString(g, dialogLines2.elementAt(index)
				.toString(), 3, x, y, Graphics.TOP | Graphics.LEFT, 4142400);
	}

	/** Draws one two-line row of the event list. */
	public final void drawLogEntry(Graphics g, int x, int y, int width, int height,
			int index, boolean selected) {
		if (!active) {
			if (selected) {
				// fill in the bar background.
				g.setColor(7109779);
				g.fillRect(x, y, width, height);
			}

			g.setColor(13031401);
			// Draw the bottom line.
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);

			TimedEvent evt = (TimedEvent) activeEvents.elementAt(((Integer) detailNames
					.elementAt(index)).intValue());

			HollywoodStar.drawAlignedString(g, evt.getFieldValue(3).toString(),
					3, x, y, Graphics.TOP | Graphics.LEFT, 16437931);

			HollywoodStar.drawAlignedString(g, evt.getFieldValue(4).toString(),
					3, x, y + TimedEvent.getLineHeight() + 1, Graphics.TOP
							| Graphics.LEFT, 16437931);

			HollywoodStar.drawAlignedString(g, evt.getFieldValue(10)
					.toString(), 3, x + width - 1, y, Graphics.TOP
					| Graphics.RIGHT, 16437931);

			HollywoodStar.drawAlignedString(g, evt.getFieldValue(1).toString(),
					3, x + width - 1, y + TimedEvent.getLineHeight() + 1,
					Graphics.TOP | Graphics.RIGHT, 16437931);
			return;
		}
		HollywoodStar.drawAlignedString(g, dialogLines2.elementAt(index)
				.toString(), 3, x, y, Graphics.TOP | Graphics.LEFT, 4142400);
	}

	/** Draw the messages column. */
	public final void drawCounter(Graphics g, int x, int y, int width, int height,
			int index, boolean selected) {
		if (selected) {
			// fill in the bar background.
			drawBox(g, x, y, width, height);
		}
		HollywoodStar.drawAlignedString(g, HollywoodStar
				.getString(codes[11][index]), 3, x + width / 2, y,
				Graphics.TOP | Graphics.HCENTER, selected ? 16777215 : 0);
	}

	public final void drawRow(Graphics g, int x, int y, int width, int height, int index,
			boolean selected) {
		switch (peekFrameId()) {
		case -1:
			if (hasActiveCycle()) {
				drawPausedRow(g, x, y, width, height, index, selected);
				return;
			}
			drawDefaultRow(g, x, y, width, height, index, selected);
			return;
		case 2:
			drawRowA(g, x, y, width, height, index, selected);
			return;
		case 14:
			drawTitle(g, x, y, width, height, index, selected);
			return;
		case 15:
			drawAltRow(g, x, y, width, height, index, selected);
			return;
		default:
			return;
		}
	}

	public final void drawTitle(Graphics g, int x, int y, int width, int height, int index,
			boolean selected) {
		HollywoodStar.drawAlignedString(g, (String) queue.elementAt(index), 3,
				90, y, Graphics.TOP | Graphics.HCENTER, 16770412);
	}

	public final boolean hasStackItems() {
		return !actionStack2.empty();
	}

	public final boolean hasBuffer() {
		return defaults != null;
	}

	/** Intersects two rectangles given as left, top, right, bottom. */
	public static boolean intersectRects(short r1[], short r2[], short intersection[]) {
		short
				x1 = (short) Math.max(r1[0], r2[0]),
				y1 = (short) Math.max(r1[1], r2[1]),
				x2 = (short) Math.min(r1[2], r2[2]),
				y2 = (short) Math.min(r1[3], r2[3]);

		if (intersection != null) {
			intersection[0] = x1;
			intersection[1] = y1;
			intersection[2] = x2;
			intersection[3] = y2;
		}

		return x1 < x2 && y1 < y2;
	}

	public final boolean hasSubItems() {
		return (entities[selectedIndex][9] != 0);
	}

	private final boolean canStart(int command) 
	{    
		if( inputLock > 0 )
			return false;
		
		if ( !HollywoodStar.isCooldownOver() && (commandFlags[command] & 4) != 0 ) 
			return false;

		int entryFlags;
		for( int i = 0; i < actionStack2.size(); i++ )
		{
			entryFlags = ((Integer)((Object[])actionStack2.elementAt(i))[1]).intValue();

			if( command == ((Integer)((Object[])actionStack2.elementAt(i))[0]).intValue()
					&& (entryFlags & 0x02) == 0 ) 
				return false;

			if( ( 0x10 & commandFlags[command] ) != 0 
					&& ((entryFlags & 0x08) == 0 || commandFlags[command] != 0) ) 
				return false;
		}

		return true;
	}

	public final void drawStatus(Graphics g) {
		HollywoodStar.drawAlignedString(g, HollywoodStar.getString(42), 3, 5, 43, Graphics.TOP | Graphics.LEFT, 16777215);
		HollywoodStar.drawAlignedString(g, statusText, 3, 5, 58, Graphics.TOP | Graphics.LEFT, 0);
		HollywoodStar.drawAlignedString(g, HollywoodStar.getString(51 + bonusLevel), 3, 5, 80, Graphics.TOP | Graphics.LEFT, 2129414);
		drawProgressBar(g, 5, 74, 36, 4, 36 * tickCounter / 100, 16765440, 5662573);
	}

	public final void pauseGame() {
		paused = false;
		hidden = true;
	}

	public final void scheduleWeekly() {
		addDuration(604800);
		// Update the list model.
		setupList(leftDecks.size(), 2 * (1 + TimedEvent.getLineHeight()), 0);
	}

	public final void collectAvailable() {
		for (int i = 0; i < activeEvents.size(); i++) {
			if (((TimedEvent) activeEvents.elementAt(i)).isEnabled()) {
				detailNames.addElement(new Integer(i));
			}
		}

		setupList(detailNames.size(), 2 * (1 + TimedEvent.getLineHeight()), 0);
	}

	public final void buildSlotList() {
		menuItems2[0] = codes[11].length;
		menuItems2[1] = 2;
		menuItems2[2] = 18;
		menuItems2[3] = 163;
		menuItems2[4] = 189;
		menuItems2[5] = 168;
		menuItems2[6] = 18;
		menuItems2[7] = 9;
		menuItems2[8] = 189;
		menuItems2[9] = 14;
		menuItems2[10] = 7109779;
		menuItems2[11] = 13031401;
		menuItems2[12] = 0;
		initDialogState(menuItems2);
	}

	public final int costOf(int step) {
		return costs[highByte(step)];
	}

	/** Shifts one column of the history down a row and clears the top. */
	public final void shiftHistory(int key) {
		int l = history.length - 1;
		while (l > 0) {
			history[l][key] = history[l - 1][key];
			--l;
		}
		history[0][key] = 0;
	}

	public final void enterMode(int state, int args[]) {
		if (inputLock > 0)
			return;

		handleCommandAction();
		currentCommandCode = 16;
		boolean runApp = (state & 0x20) != 0;

		resetGame();
		if ( runApp )
		{
			beginTransition(durations[args[0]], rewards[args[0]]);
			System.gc();
		}

		this.lineHeight = state;
		this.itemIds = args;
		this.itemCounts = args;

		handleSelect(state);
		currentCommandCode = state;

		if ( runApp )
		{
			reloadState(true);
		}
	}

	public final void updateMode(int delta) {
		if (lineHeight != currentCommandCode)
			return;

		if (inputLock > 0) {
			checkExit2();
			return;
		}

		if (menuIndex > 0) {
			menuOffset += delta;
			if (menuOffset >= menuIndex)
				menuIndex = 0;
		}

		switch (currentCommandCode) {
		case 17:
			updateInput2(delta);
			break;

		case 40:
			updateFrame(delta);
			break;
		default:
			break;
		}
	}

	public final void paintMode(Graphics g) {
		if (inputLock > 0) {
			paintLoading(g);
			return;
		}

		switch (currentCommandCode) {
		case 17:
			drawSplash(g);
			break;
		case 40:
			paintPanels(g);
			break;
		default:
			break;
		}
	}

	public final int[] buildNodeInfo(int indexToLoad) {
		int[] nodeInfo = new int[4];
		nodeInfo[2] = indexToLoad;
		nodeInfo[3] = codes[indexToLoad].length;

		applyItemEffect(nodeInfo, 0);

		return nodeInfo;
	}

	public final void updateClock(Object args[]) {
		totalSpent = Math.min(nextWakeTime(), Math.min(HollywoodStar.gameTime + 3600000L,
				HollywoodStar.timeToNextEvent() - 7200000L));
		totalSpent = Math.max(totalSpent, HollywoodStar.gameTime);
		pushState(6, 0);
	}

	public final void setStartTime(Object param[]) {
		nextTick = ((Long) param[0]).longValue();
		pushState(14, 13);
	}

	public final void removeEvent(TimedEvent evt) {
		activeEvents.removeElement(evt);
		addEvent(evt);
	}

	public final void resetAll() {
		HollywoodStar.resetClock();

		initMapCells();

		resetDialog();
		clearStack();

		HollywoodStar.cooldownStart = 0L;
		HollywoodStar.cooldownLength = 0L;
		HollywoodStar.normalSpeed = true;

		initLists();

		resetEvents();

		clearPlayerFlags();
	}

	public final void clearStack() {
		actionStack.removeAllElements();
		while (hasStackItems()) {
			popCommand();
		}
	}

	public final void resetPlot() {
		plotStep = 0;
		plotRow = 0;
		plotDirty = true;
	}

	public final void resetCounts() {
		scrollY = 0;
		scrollX = 0;
	}

	public final void resetDialog() {
		dialogDirty = true;
		clearFlags();
		initVectors();
		resetCounts();
	}

	public final void resetEvents() {
		activeEvents = new Vector();
		lastEventTime = 0L;
		eventCount = 0;
		eventSerial = 0;
		resetOffsets();
		resetCounters();

		resetScore();
		resetCooldown();
		resetIndices();
	}

	public final void setPhaseCode(byte phase) {
		this.phaseCode = phase;
	}

	public final void computeScore() {
		int best = 0;
		short rec[][] = eventData[getLevel()][selectedPage];

		tickCounter = 0;
		int slot = 0;
		do {
			if (cycleIndices[getLevel()][slot] != -1) {
				short chosen = cycleFrames[getLevel()][slot][cycleIndices[getLevel()][slot]][1];
				short expected = -1;
				for (int j = 0; j < cycleFrames[getLevel()][slot].length; j++) {
					if (cycleFrames[getLevel()][slot][j][0] == rec[slot][0]) {
						expected = cycleFrames[getLevel()][slot][j][1];
						break;
					}
				}
				// Closer values score more, weighted by the slot's share.
				tickCounter += (100 - Math.abs(expected - chosen)) * rec[slot][1] / 100;
			}
		} while (++slot < 5);

		if (tickCounter > best)
			best = tickCounter;

		state = 1;
		tickCounter = best;
		bonusLevel = levelFromScore(tickCounter);
		setRecord(1, 0);
		setRecord(0, (!isItemAvailable() && retries != 0 && bonusLevel <= 0) ? -1 : 10);

		statusText = Integer.toString(tickCounter)
				+ HollywoodStar.getString(50);
	}

	public final void focusDialog(int key, int ufc) {
		this.focusX = ufc;
		pushAction2(2, null);
	}
}
