/*
 * Runs the whole game on one canvas. gameLoop times each frame and calls updateTick to drive the
 * top screen, the map's entities and the current mode, then repaints through paintGame and sleeps
 * to keep frames about 20 ms apart. Screens live on actionStack as Object[]{code, flags, data}:
 * openScreen pushes one or, when canStart refuses, queues it on deferredCommands for advanceQueue,
 * and popCommand closes the top one through runCommand. enterMode switches between the title (mode
 * 17) and a part of the city (mode 40). loadAll reads the static tables once in stream order, and
 * saveGame and loadSaveRecord write and read one record in matching field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements CommandListener {
	/**
	 * Height of the soft key bar, set with its two margins by applyArea; paintGame places the bar
	 * at screenHeight minus this height minus footerMarginBottom.
	 */
	public int footerHeight;
	public int footerMarginX = 0;
	public int footerMarginBottom = 0;
	/**
	 * Wall-clock time of the current frame, taken by gameLoop before updateTick; updateHold and
	 * drawCursor measure their 30 ms and 1500 ms steps against it.
	 */
	public static long clockMillis;
	/**
	 * Incremented once per frame by gameLoop and also raised by each frame's milliseconds in
	 * updateSplash, which compares the sum with the splash start times; resetGame zeroes it.
	 */
	public static int elapsedTicks;
	/**
	 * String ids of the two soft key labels, -1 hiding one: [0] is drawn at the right edge and
	 * pairs with key -7, [1] at the left edge and pairs with key -6.
	 */
	public static int[] softkeyLabels = new int[2];
	/**
	 * Milliseconds since the previous frame, clamped by gameLoop to 0..1000 so a long stall cannot
	 * make one huge step and a clock moved backwards cannot make a negative one.
	 */
	public long tickElapsed;
	/**
	 * Start time of the previous frame; 0 makes the next frame count as 0 ms, which gameLoop
	 * relies on after a suspension and resetGame after a mode change.
	 */
	public static long frameTime = 0L;
	/**
	 * Reentry guard for paint: it is 5 while paintGame runs and 0 afterwards, so a paint call
	 * arriving during a paint only decrements it and returns.
	 */
	public static int paintSkip;
	/**
	 * Saved soft key pairs, ten rows allocated by loadAll with row 0 set to {-1, -1}; softkeyDepth
	 * is the row that holds the pair now shown.
	 */
	public static int[][] softkeyStack;
	public static int softkeyDepth;
	/**
	 * Running total of elapsed milliseconds, added by advanceAnimation on each game step of mode
	 * 40.
	 */
	public static long animTime;
	public static short[] spriteRect = new short[5];
	public static short[] clipRect = new short[5];
	public static short[] visibleRect = new short[5];
	/**
	 * Shared generator behind random(), which clears the sign bit of nextInt before taking the
	 * remainder.
	 */
	public static Random rng = new Random();
	/** Sine of a quarter turn in 32 steps, 16.16 fixed point. */
	public static final int[] sineTable;
	public static final int[] mapEventSpans;
	/**
	 * Rows of sprite frame ids read first from the data stream; column 1 of an animation row picks
	 * the row an entity shows through itemSprites.
	 */
	public short[][] spriteSequences;
	public static boolean musicEnabled;
	/**
	 * One int[11] per entity of the loaded part: [0] kind, [1] flag bits, [2] base value, [3]
	 * value seen last step, [4] override value, [5] override timer, [6] animation time, [7]
	 * animation length, [8] linked character, [9] the star's saved paused state, [10] the star's
	 * focused entity.
	 */
	public int[][] entities;
	/**
	 * Entity positions as offsets from the screen centre; computePos adds centerX and centerY,
	 * while focus search and moveCursor compare the raw offsets.
	 */
	public short[][] itemPos;
	public short[][] entityFrames;
	public int[][][] spawnData;
	/**
	 * Nine ints per place entity (flag bit 4): [2] is the string shown when the place has no
	 * character, [6] its base rate, [7] its duration in milliseconds, and the rest go to
	 * HollywoodStar.triggerEvent.
	 */
	public int[][] itemInfo;
	/**
	 * Rows {value, sequence index, length} per animated entity (flag bit 1); stepAnimation
	 * switches to the row whose value matches the entity's value, and a length of 0 is stored as
	 * Integer.MAX_VALUE.
	 */
	public int[][][] animations;
	/**
	 * The sprite row each entity shows now, set by stepAnimation; null until a row matches, and
	 * drawItemSprite draws nothing then.
	 */
	public short[][] itemSprites;
	/**
	 * Per entity value, how stepAnimation advances time: 0 loops, 2 stops on the last frame, and
	 * any other mode leaves the time where it is.
	 */
	public static short[] animationModes;
	/**
	 * Index of the star's own entity in entities, or -1 until loadPlotData finds one of the star's
	 * gender.
	 */
	public int selectedIndex;
	/**
	 * The entity that marks the focused place (flag bit 16); moveCursor moves it onto the focus
	 * and sets its bit 0x1000 while input is blocked.
	 */
	public int cursorEntity;
	public int focusIndex;
	/**
	 * Usable entities (canUse) in the chain order built by buildFocusOrder; moveCursor steps
	 * through it with wrap-around through wrapTarget.
	 */
	public int[] focusOrder;
	/**
	 * Direction pairs {dx, dy} that findNextFocus tries in order; each pair selects one quadrant
	 * test against the reference point.
	 */
	public final byte[] directions;
	/**
	 * Scratch pair that computePos fills with a sprite's screen position for drawItemSprite.
	 */
	public static short[] fillTable;
	public int activeIndex;
	/**
	 * The place entity the star is at, copied each step from starEntity[10] by updateStar, or -1
	 * when none.
	 */
	public int currentItem;
	public int[] starEntity;
	public int[] currentEntity;
	/**
	 * The star's state at its place: 0 idle, 1 just after fire, 1000 after screen 7 was opened
	 * from a kind 17 place; during a date advanceTimer adds stepPlotRule's result to it.
	 */
	public int paused;
	public static MIDlet midlet;
	public static GameCanvas instance;
	public static Display display;
	/**
	 * The value of suspended that gameLoop saw last; a change resets keys and mutes or unmutes
	 * sound once.
	 */
	public boolean wasSuspended;
	/**
	 * Set by hideNotify, pauseGame and onPaused and cleared by onShown; while set gameLoop only
	 * sleeps 200 ms a pass and repaintNow draws nothing.
	 */
	public boolean suspended;
	/**
	 * Ends gameLoop once set; menu action 28 and onDestroyed set it, and hideNotify no longer
	 * suspends after that.
	 */
	public boolean hidden;
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	/**
	 * Splash steps {start time, frame id, background colour}; updateSplash moves to the next step
	 * once elapsedTicks reaches that step's start.
	 */
	public static final int[][] splashScreens;
	/**
	 * Index of the last splash step; once splashIndex reaches it paintGame stops drawing the
	 * backdrop and updateSplash stops.
	 */
	public static final int lastSplash;
	/**
	 * Bits of the current mode: 0x101 set on entering mode 40 (0x100 cleared again by
	 * clearRedraw), 0x20000 while a message is open, which stops entity updates, 0x80000 stops
	 * updateMode, and 0x100000 keeps the map unpainted.
	 */
	public int flags;
	/**
	 * A countdown started by initPlotTimer: updateMode adds each step's delta and zeroes
	 * plotTimerLength once it is reached, and enterScreen clears both.
	 */
	public int plotTimerElapsed;
	public int plotTimerLength;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Code of the running mode: 17 the title, 40 a part of the city, and 16 while enterMode
	 * switches; bit 0x20 marks the career mode, so 40 has it and 17 and 16 do not.
	 */
	public static int currentCommandCode;
	/**
	 * The mode enterMode was last asked for; updateMode and paintGame hold back while it differs
	 * from currentCommandCode.
	 */
	public int requestedMode;
	/**
	 * Set to the same array as pendingParams by enterMode; applyPendingScreen compares the two by
	 * identity.
	 */
	public int[] modeArgs;
	public int[] pendingParams;
	public int splashIndex;
	/**
	 * A 127x128 picture of the part of the city, drawn once by drawPreview and dropped by shutdown
	 * when mode 40 ends.
	 */
	public Image backBuffer;
	/**
	 * Flags per screen code, copied into its stack entry: 1 keeps the map from painting, 2 lets
	 * the same code open over it, 4 waits for the cooldown, 8 lets flag 16 screens open over it,
	 * 16 needs flag 8 on every open screen, 0x20 clears the star's bit 0x10000.
	 */
	public static final int[] commandFlags;
	/**
	 * Open screens, bottom first, each Object[]{Integer code, Integer flags, data}; only the top
	 * one gets input (updateTopScreen) but paintStack draws them all in order.
	 */
	public Stack actionStack;
	/**
	 * Screens waiting to open, each Object[]{Integer code, Object[] args}; advanceQueue scans them
	 * from the oldest and opens the first one canStart accepts.
	 */
	public Stack deferredCommands;
	/**
	 * While true, hasBlockingFrame reports no blocking screen whatever the stack holds.
	 */
	public boolean busy2;
	/**
	 * Parallel tables read by loadMessages: message id, style and template text; openMessage finds
	 * an id by linear search.
	 */
	public byte[] messageIds;
	public byte[] messageStyles;
	public String[] messageTexts;
	/**
	 * Row of the open message in the tables, or -1 when none is open; openMessage refuses while it
	 * is set and closeMessage resets it.
	 */
	public byte messageIndex;
	/**
	 * Copy of flags taken when a message opens; closeMessage restores it, which drops the 0x20000
	 * bit the message set.
	 */
	public int savedStateFlags;
	public Vector messageLines;
	/**
	 * Scroll position and shown line count of the message box; setScrollArrows caps the shown
	 * lines at 10.
	 */
	public byte firstLine;
	public byte visibleLines;
	public int messageStyle;
	/**
	 * When not -1 it replaces every message's style; the constructor starts it at -1.
	 */
	public int forcedMessageStyle;
	/**
	 * The star's five stats: [0] is not saved and reads back as 0, [1] to [3] are stats of 0..100
	 * (describeStats names them 67, 68, 69; [2] is the one ranked and clamped by clampFame), and
	 * [4] is money, 200 on a new career.
	 */
	public static int[] playerStats;
	/**
	 * Daily action counts: eight rows by action kind, row 0 today; shiftHistory moves one column a
	 * row older, dropping the oldest value.
	 */
	public static byte[][] history;
	/**
	 * 0 or 1, set by startCareer; it selects the star's entity in loadPlotData and the dialogue
	 * and scene tables.
	 */
	public byte starGender;
	/**
	 * Game time from which checkWeekly counts whole weeks to charge; it is moved to the start of
	 * the current day after a charge.
	 */
	public long startDate;
	/**
	 * Per part of the city from loadDistricts: its action {40, part index, picture frame}, name
	 * string, a limit, and a sound; applyOption runs the action as enterMode(40, {index, frame}).
	 */
	public int[][] districtActions;
	public int[] districtNameIds;
	public int[] districtLimits;
	public int[] districtSounds;
	/**
	 * The part of the city the star is in; saveMode writes it and loadLocation reads it back.
	 */
	public byte mode;
	/**
	 * The part currently loaded; applyOption copies mode into it before entering mode 40.
	 */
	public byte passedLevel;
	/**
	 * Saved with the game; setupMenu shows and selects title entry 1 only while it is false, and
	 * menu action 27 opens menu 7 while it is false.
	 */
	public boolean busy;
	public boolean soundOn;
	/**
	 * Set to 2 by setupMenu and counted down to 1 by drawSplash on the next title paint.
	 */
	public byte phase;
	public boolean eventPending;
	/**
	 * Whether setupMenu already opened menu 6 with the music off; it happens once per run.
	 */
	public boolean introShown;
	/**
	 * Clock time of the last cursor jitter while the hold key is down, 0 when it is not held;
	 * drawCursor alternates the box colour only while it is nonzero.
	 */
	public long blinkRate;
	/**
	 * Horizontal jitter of the cursor box, from -2 to 1, redrawn every 30 ms while the hold key is
	 * down.
	 */
	public int hitCount;
	/**
	 * Clock time updateHold last played sound 0; it repeats every 1500 ms while the key is held.
	 */
	public long lastAutosave;
	/**
	 * Set when a meeting's action was due while HollywoodStar.isIdle was false; updateFrame
	 * retries it once the cooldown is over.
	 */
	public boolean dirty;
	/**
	 * Menu tables from loadMenus, each entry a string id; menus 8 to 12 are read directly by the
	 * pause, title, options, slot and list code.
	 */
	public short[][] menuItems;
	/**
	 * Flag bits per menu entry: bit 1 makes findNextStop stop on the entry, 0x20 hides it from
	 * paintFilteredNodeList and from updateScroll's count.
	 */
	public int[][] masks;
	public String[] menuTitles;
	/**
	 * 1 while the game loads and 2 once isTimeElapsed has let the loader go; paintGame and onTick
	 * show the loader until it is 2.
	 */
	public static int gameMode;
	/**
	 * Above 0 from beginTransition to finishLoad while a part of the city loads; canStart,
	 * enterMode, updateMode and the map's input wait meanwhile.
	 */
	public static int inputLock;
	/**
	 * Progress shown by the loaders; paintLoading treats 1000 as done, and checkLoadConfirm and
	 * handleLoadKey only close the loader then.
	 */
	public static int loadProgress;
	/**
	 * Toggled by onTick every 500 ms during a load.
	 */
	public boolean blinkOn;
	public int lastBlinkTime;
	/**
	 * Cleared by resetGame and dismissDialog; while false updateTick updates the map's entities
	 * and applies the soft key checks before opening the inbox.
	 */
	public boolean finished;
	/**
	 * Screen 17's wrapped text, its first shown line and lines per page; the four ints pick the
	 * soft keys for text that scrolls or fits.
	 */
	public Vector textLines;
	public int lineStart;
	public int maxLines;
	public String textTitle;
	public int scrollLayout;
	public int plainLayout;
	public int scrollStyle;
	public int plainStyle;
	public static int textScroll;
	/**
	 * Twelve ints per character from readDetailTable: [2] the sprite row put on an actor, [3] its
	 * kind (string 84 + kind), [4] and [5] the stats 2 and 3 needed to date, [6] liked option
	 * bits, [7] its ranking value, [9] the mean days between invitations.
	 */
	public int[][] itemData;
	public String[] labels;
	public String[] descriptions;
	/**
	 * Five ints per character: [1] nonzero once known, [2] relation 0..100, [3] the second its
	 * next invitation is due, [4] bits such as 2 after a date; writeSlots packs [1] and [4] into
	 * one byte.
	 */
	public int[][] itemStates;
	/**
	 * Delivered messages in postMessage's layout, index 0 newest because deliverMessages inserts
	 * at the front.
	 */
	public Vector inbox;
	/**
	 * Messages not delivered yet, in the order added; deliverMessages moves the due ones from its
	 * front.
	 */
	public Vector scheduledMessages;
	/**
	 * Pairs {stat index, label string} that drawStatBars shows as bars.
	 */
	public int[] statBars;
	public int rankingCount;
	/**
	 * Table from loadWeekValues; advanceDay moves weekIndex round it by 3 at each new week.
	 */
	public short[] weekValues;
	public short[] taskTimes;
	public StringBuffer textBuffer;
	public int weekIndex;
	public int dayOfWeek;
	/**
	 * Scratch row of 14 shorts into which readRecordValue copies a job row.
	 */
	public short[] bonusRow;
	/**
	 * True on a new career until updateTick first opens the inbox by itself, which then also opens
	 * help text 83; saved with the game.
	 */
	public boolean enabled;
	/**
	 * What the open list is: -1 none, 0 the relations, 1 the ranking, 2 and 3 the inbox opened on
	 * a given or unread message, 4 the agenda of events; openList and setResultMode set it.
	 */
	public int selectionMode;
	/**
	 * Whether a row's detail is open over a list, drawn from dialogLines and scrolled with
	 * dialogParams.
	 */
	public boolean active;
	public int[] dialogParams;
	public Vector dialogLines;
	/**
	 * Integer indices into activeEvents or itemStates, one per row of the current list.
	 */
	public Vector listedIndices;
	/**
	 * Milliseconds during which shouldTriggerEvent holds back and isBusy is true; openInbox sets
	 * 1000 and advanceAnimation counts it down.
	 */
	public int stateDelay;
	/**
	 * Event id of an inbox message to open directly, or -1; focusDialog sets it and openInbox
	 * consumes it.
	 */
	public int focusX;
	public int[] rankingOrder;
	/**
	 * The main list layout of 18 ints: [0] rows, [1],[2] x and y, [3] width, [4] height, [5] to
	 * [8] scrollbar rectangle, [9] row height, [10],[11] bar colours, [12] style bits, [13]
	 * cursor, [14] previous cursor, [15] first shown row, [16] rows per page, [17] rows not
	 * hidden.
	 */
	public int[] listState;
	public byte selectedDistrict;
	/**
	 * For each of the four parts of the city, the part reached with up, right, down and left;
	 * handleDistrictInput reads the columns in that order, so up from part 0 goes to part 3.
	 */
	public static final byte[][] districtLinks;
	/**
	 * Events kept in start-time order by insertEvent; each gets a unique eventId from eventSerial.
	 */
	public Vector activeEvents;
	public long lastEventTime;
	public int eventCount;
	/**
	 * Last event id handed out; registerEvent increments it before use, so the first id is 1 and 0
	 * can mean none.
	 */
	public int eventSerial;
	/**
	 * Invitation records of 11 ints from loadRecords: [0] relation needed, [1] to [3] changes
	 * shown by showTravelInfo, [4] and [5] text ids, [6] title, [7] format, [8] slot, [9] hour or
	 * below 0, [10] duration in seconds.
	 */
	public int[][] recordTable;
	/**
	 * Set by interruptEvent and cleared by finishEvent; while set moveCursor keeps the focus
	 * still.
	 */
	public boolean eventInterrupted;
	/**
	 * eventId of the meeting being attended, 0 for none; saved with the game.
	 */
	public int meetingId;
	/**
	 * An entity that showTravelInfo hides with bit 0x1000, or -1 for none; enterPlot resets it to
	 * -1.
	 */
	public int activeUnit;
	/** What the star's roles paid, in all. */
	public int earnedTotal;
	/**
	 * Second of the last audition offer; offerAudition waits 43200 seconds after it.
	 */
	public int lastOfferTime;
	/**
	 * eventIds of the star's audition and shooting, 0 when there is none.
	 */
	public int auditionId;
	public int shootingId;
	public int[][] bonusTable;
	public int jobProgress;
	/**
	 * One-time notices: hasBonus once a job fits a kind 4 character, canBuy once a day passed
	 * after cachedTime; cachedId names the character of that notice.
	 */
	public boolean hasBonus;
	public boolean canBuy;
	public int cachedTime;
	public int cachedId;
	/**
	 * Fourteen shorts per job from readJobs: [0] job type (jobTitles row), [1] category, [2] a
	 * sound offset, [5] bits of the characters offering it, [6] number of shootings, [7] to [9]
	 * stats 1 to 3 needed, [10] to [13] effects, [13] also the pay.
	 */
	public short[][] jobs;
	/**
	 * One short per job type, indexed by the high byte of a packed value through costOf and
	 * setSlot.
	 */
	public short[] costs;
	public short[] jobTitleIds;
	public String[] jobTitles;
	/**
	 * Completed jobs per type; itemLabel numbers the next job of a type from it.
	 */
	public short[] counts;
	/**
	 * Job indices the star got and has not finished; completeJob and removeAvailableJob drop them.
	 */
	public Vector availableJobs;
	/**
	 * Jobs completed with a rating above 0.
	 */
	public Vector finishedEvents;
	/**
	 * Goals from readRowData: [0] name string, [2] threshold, [3] stat index, [4] 1 once reached;
	 * saveFlags packs the [4] column into one short.
	 */
	public short[][] levelData;
	/**
	 * Set when an unread message with text 137 is opened; enterPlot then opens the weekly report
	 * (screen 14) once and clears it.
	 */
	public boolean hasPending;
	/**
	 * Goal screen states: dialogModeSimple shows text 163 and turns into modeActive, the stats
	 * page, on a key; modeDone shows text 165 and closes on a key.
	 */
	public static int dialogModeSimple;
	public static int modeActive;
	public static int modeDone;
	public int goalIndex;
	public Vector goalLines;
	public int dialogMode;
	/**
	 * The weekly report's wrapped text, one row of screen 14's list per line.
	 */
	public Vector queue;
	public Vector footerLines;
	/**
	 * Date tables from loadTypes, one row per category: typeFlags[c][0] caps successes per option,
	 * typeNames names it, consumeCond[c][o] is {liked bits, relation needed, gain, loss, price},
	 * typeEventNames names the options, typeHints and typeResults hold success and failure texts.
	 */
	public static byte[][] typeFlags;
	public static String[] typeNames;
	public static short[][][] consumeCond;
	public static String[][] typeEventNames;
	public static String[][] typeHints;
	public static String[][] typeResults;
	/**
	 * Successes per character, category and option; an option succeeds only while its count is
	 * below typeFlags[category][0].
	 */
	public static byte[][][] dateHistory;
	/**
	 * Step of a date: 0 none, 1 choosing a category, 2 choosing an option, 3 showing the result;
	 * setState changes it and pushes or pops soft keys when a date starts or ends.
	 */
	public int viewMode;
	public int selectedNpc;
	public int selectedCategory;
	public int[] selectedOptions;
	public Vector resultLines;
	/**
	 * List layout for a date's category or option list, filled by setCommand.
	 */
	public int[] commandParams;
	/**
	 * Per gender and slot, the line chosen for the scene, -1 for none yet; chooseLine steps it and
	 * nextDialogueLine wraps it to 0 past the last line.
	 */
	public short[][] dialogueProgress;
	public short currentDialogue;
	public short sceneIndex;
	/**
	 * Round state of a scene: 0 while lines are chosen, 1 once computeScore has scored it.
	 */
	public byte state;
	/**
	 * Milliseconds left in the round, 30000 at the start; updateRound scores the round when it
	 * runs out.
	 */
	public int timeLeft;
	/**
	 * Scenes already played; startScene picks among unused scenes of the needed kind and frees
	 * them all when none is left.
	 */
	public boolean[] usedScenes;
	/**
	 * Kind of scene needed, 1 for a shooting and 0 for an audition, compared with eventCodes.
	 */
	public int matchCount;
	/**
	 * Retries left for a failed audition; startScene gives one.
	 */
	public int retries;
	public int sceneScore;
	/**
	 * Rating from levelFromScore: 2 from score 90, 1 from 70, else 0.
	 */
	public int sceneRating;
	/**
	 * Per gender, slot and line: {line id, value}; computeScore compares the chosen line's value
	 * with the value of the line the scene expects.
	 */
	public short[][][][] dialogueLines;
	public String[][] topicTitles;
	/**
	 * Per gender and scene, its kind, matched against matchCount.
	 */
	public byte[][] eventCodes;
	public String statusText;
	/**
	 * Per gender and scene, five {line id, weight} pairs read by readPairs, one per slot.
	 */
	public short[][][][] topicData;
	/**
	 * A sound id set by confirmEvent for a shooting; updateRound stops that sound and stores -1
	 * once screen 15 is on top.
	 */
	public short advSkipPattern;
	/**
	 * The time screen 16 will move the clock to; left and right move it by 600000 ms within
	 * limits.
	 */
	public long wakeTime;
	/**
	 * Kind of screen 12: 0 stat changes as numbers, 1 relation changes with bars, 2 the stat bars
	 * page; applyPending applies kinds 0 and 1.
	 */
	public int reportMode;
	public int castCount;
	public Vector reportLines;
	public String[] castNames;
	public int[] currentValues;
	public int[] targetValues;
	/**
	 * {name string, limit} of the part being loaded; paintLoadingText shows the name.
	 */
	public int[] startValues;
	/**
	 * What applyPending applies when screen 12 closes: pairs {stat, delta} for kind 0,
	 * applyRelationChange's array for kind 1.
	 */
	public Object pendingPayload;
	/**
	 * Set when checkExit could not open screen 7 because the game was not idle; applyPending opens
	 * it later.
	 */
	public static boolean alerted;
	/**
	 * Layout of the title's options list while it replaces the menu, null otherwise.
	 */
	public int[] menuLayout;
	/**
	 * Delay handed to screen 19; confirming advances the clock by it plus 60000 ms.
	 */
	public long nextTick;
	/**
	 * Set by startSkip; updateSkip closes screen 6 once gameTime reaches start plus duration.
	 */
	public long skipStartTime;
	public long skipDuration;

	static {
		sineTable = new int[] { 0, 3215, 6423, 9616, 12785, 15923, 19024,
				22078, 25079, 28020, 30893, 33692, 36409, 39039, 41575, 44011,
				46340, 48558, 50660, 52639, 54491, 56212, 57797, 59243, 60547,
				61705, 62714, 63571, 64276, 64826, 65220, 65457, 65536 };
		mapEventSpans = new int[] { 257360, 308832, 360304, 205888, 0,
				154416, 102944, 51472 };
		musicEnabled = true;
		fillTable = new short[3];
		splashScreens = new int[][] { { 0, -1, 0 }, { 3000, 2048, 16777215 },
				{ 5000, 1794, 16777215 }, { 9999, -1, 0 } };
		lastSplash = splashScreens.length - 1;
		// 16 is no mode, so leaveMode, updateMode and paintMode do nothing until enterMode sets
		// one.
		currentCommandCode = 16;
		// Indexed by screen code 0..19: screen 4 has 3 (blocks the map, may reopen over itself),
		// screen 10 has 20 (waits for the cooldown and needs flag 8 on all open screens), screen
		// 12 has 60.
		commandFlags = new int[] { 1, 5, 1, 1, 3, 1, 16, 1, 0, 1, 20, 8, 60,
				8, 17, 1, 4, 1, 1, 4 };
		gameMode = 1;
		textScroll = 0;
		districtLinks = new byte[][] { { 3, 3, 0, 1 }, { 2, 0, 0, 1 },
				{ 3, 3, 1, 1 }, { 3, 3, 0, 2 } };
		dialogModeSimple = 0;
		modeActive = 1;
		modeDone = 2;
		alerted = false;
	}

	/** Clips to a rectangle given as left, top, right, bottom. */
	public static void setClipRect(Graphics g, short[] rect) {
		// setClip takes width and height, so they are right minus left and bottom minus top.
		g.setClip(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
	}

	/**
	 * Prepares screen 2 by choosing which list to show and which row to open, in priority order: a
	 * requested message (focusX), an unread message, the next pending event, else the plain inbox.
	 */
	public final void openInbox(Object[] args) {
		// Holds back shouldTriggerEvent for 1000 ms after the inbox opens, so it does not reopen
		// at once.
		stateDelay = 1000;
		pushSoftkeys(6, 0);
		if (focusX >= 0) {
			setResultMode(2);
			// indexOfRecord gives -1 when no message carries that event id, and updateMenu ignores
			// an out-of-range row.
			updateMenu(indexOfRecord(focusX));
			focusX = -1;
			return;
		}
		if (countEntries(0) > 0) {
			setResultMode(3);
			// findHistory scans from the end, so this opens the unread message with the highest
			// index, the oldest since new ones go in front.
			updateMenu(findHistory(0));
			return;
		}
		if (hasTarget()) {
			setResultMode(4);
			updateMenu(targetIndex());
			return;
		}
		setResultMode(-1);
	}

	/**
	 * Prepares screen 15: swaps picture sets, decides whether an audition or a shooting scene is
	 * needed, and picks a random unused scene of that kind for the star's gender.
	 */
	public final void startScene(Object[] args) {
		// Releases picture set 4 and collects garbage before retaining set 6, so the two sets are
		// not held at once.
		HollywoodStar.releaseImage(4);
		System.gc();

		HollywoodStar.retainImage(6);
		HollywoodStar.loadWithProgress(false, 0, 0);

		matchCount = isShooting() ? 1 : 0;
		// A failed audition can be retried once (see updateRound).
		retries = 1;

		clearRound();

		// Counts unused scenes of the needed kind, to draw one of them uniformly.
		int findCount = 0;
		for (int i = 0; i < usedScenes.length; i++) {
			if (!usedScenes[i] && matchCount == eventCodes[getStarGender()][i]) {
				findCount++;
			}
		}

		if (findCount == 0) {
			// Every matching scene was used: start over from the last one.
			int s = 0;
			for (int i = 0; i < usedScenes.length; i++) {
				if (matchCount == eventCodes[getStarGender()][i]) {
					usedScenes[i] = false;
					s = i;
				}
			}
			sceneIndex = (short) s;
			usedScenes[s] = true;
		} else {
			int pick = random(findCount);
			int index = 0;
			int i;
			// Find the pick-th unused matching scene.
			for (i = 0; i < usedScenes.length
					&& (usedScenes[i] || matchCount != eventCodes[getStarGender()][i] || index++ != pick); i++) {
			}
			// The loop stops at the pick-th unused matching scene, counting from 0, because
			// index++ runs only for such scenes: with them at 2, 5 and 7 and pick 1, i ends at 5.
			usedScenes[i] = true;
			sceneIndex = (short) i;
		}

		initDefaults();

		// Scene soft keys: label 44 on the right, 9 on the left.
		pushSoftkeys(44, 9);
	}

	/**
	 * Mode 40's refresh from updateScreen: fire opens the character screen 3, and the star's
	 * entity and its place get base value 1.
	 */
	public final void refreshView() {
		if (HollywoodStar.isActionPressed(FIRE)) {
			openScreen(3, null);
		}
		setItemValue(activeIndex, 1);
		setItemValue(currentItem, 1);
		selectItem(currentItem);
		advanceFrame();
	}

	/**
	 * Keeps the cursor info[13] on screen: if it left the page, the first row info[15] moves by
	 * the cursor's own step (info[13] - info[14]); then it is clamped. Example: 10 rows, 4 a page,
	 * first 0, cursor 3 to 4 gives first 1.
	 */
	public final void updateScroll(int[] info, int[] flags) {
		boolean condition = (info[12] & 1) != 0;

		int dy = info[13] - info[14];

		// Follow the cursor when it left the visible lines.
		if (!((info[13] >= info[15] && info[13] < info[15] + info[16]))) {
			info[15] += dy;
		}

		// With style bit 1 the page may start as late as the last row; otherwise it stops where
		// the last page is full.
		int max = info[0] - (condition ? 1 : info[16]);
		// The page must start no earlier than the cursor minus a page plus one, so the cursor is
		// its last row at worst.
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

	/**
	 * Layout for a message's text under its header: one row per wrapped line, style 1 so up and
	 * down move whole pages.
	 */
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

		// Sets cursor, first row and page size from the rows and height just stored.
		initDialogState(info);
		return info;
	}

	/**
	 * A date is running whenever viewMode is not 0.
	 */
	public final boolean isOnDate() {
		return viewMode != 0;
	}

	/**
	 * Moves due messages from scheduledMessages to the front of inbox, stopping at the first not
	 * yet due; this relies on the queue being in time order, which postMessage keeps by stamping
	 * the current time.
	 */
	public final void deliverMessages() {
		int now = HollywoodStar.toSeconds(HollywoodStar.gameTime);

		while (!scheduledMessages.isEmpty()) {
			int[] element = (int[]) scheduledMessages.firstElement();
			if (element[1] > now) {
				break;
			}
			inbox.insertElementAt(element, 0);
			scheduledMessages.removeElementAt(0);
		}
	}

	/** Draws one two-line row of the task list. */
	public final void drawEntry(Graphics g, int x, int y, int width, int height,
			int index, boolean selected) {
		// With a message open the rows are its wrapped text lines instead of inbox entries.
		if (!active) {
			if (selected) {
				// fill in the bar background.
				g.setColor(7109779);
				g.fillRect(x, y, width, height);
			}

			g.setColor(13031401);
			// Draw the bottom line.
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);

			int[] data = (int[]) inbox.elementAt(index);
			// Set the text color value by the type of the task.
			int color = data[0] == 0 ? 65280 : 16437931;

			HollywoodStar.drawAlignedString(g, formatHistoryTime(data), 3, x, y,
					Graphics.TOP | Graphics.LEFT, color);

			// data[2] indexes the character names; data[4] is the title's string id.
			String senderName = labels[data[2]];
			String messageTitle = HollywoodStar.getString(data[4]);
			HollywoodStar.drawAlignedString(g, senderName, 3, x + width - 1,
					y, Graphics.TOP | Graphics.RIGHT, color);

			HollywoodStar.drawAlignedString(g, messageTitle, 3, x, y
					+ TimedEvent.getLineHeight() + 1, Graphics.TOP
					| Graphics.LEFT, color);
			return;
		}
		HollywoodStar.drawAlignedString(g, dialogLines.elementAt(index)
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

			// The row maps through listedIndices to the event collected by collectAvailable.
			TimedEvent evt = (TimedEvent) activeEvents.elementAt(((Integer) listedIndices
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
		HollywoodStar.drawAlignedString(g, dialogLines.elementAt(index)
				.toString(), 3, x, y, Graphics.TOP | Graphics.LEFT, 4142400);
	}

	/** Draw the messages column. */
	public final void drawCounter(Graphics g, int x, int y, int width, int height,
			int index, boolean selected) {
		if (selected) {
			// fill in the bar background.
			drawBox(g, x, y, width, height);
		}
		// Rows come from menu 11, the slot list buildSlotList lays out for a scene, centred in the
		// row.
		HollywoodStar.drawAlignedString(g, HollywoodStar
				.getString(menuItems[11][index]), 3, x + width / 2, y,
				Graphics.TOP | Graphics.HCENTER, selected ? 16777215 : 0);
	}

	/**
	 * Row painter for every list: paintFilteredNodeList calls it per shown row, and it draws by
	 * the top screen's code or, with none open, by what the map shows (a date, a list, or the
	 * title menu).
	 */
	public final void drawRow(Graphics g, int x, int y, int width, int height, int index,
			boolean selected) {
		switch (peekFrameId()) {
		case -1:
			if (isOnDate()) {
				drawOptionRow(g, x, y, width, height, index, selected);
				return;
			}
			if (inList()) {
				if (1 == selectionMode) {
					drawChoice(g, x, y, width, height, index, selected);
				} else {
					drawLabel(g, x, y, width, height, index, selected);
				}
				return;
			}
			// With no list open the rows are title or options entries, and drawIcon draws only the
			// selected one.
			drawIcon(g, x, y, width, height, index, selected);
			return;
		case 2:
			// The inbox screen shows events in agenda mode 4 and messages otherwise.
			if (4 == selectionMode) {
				drawLogEntry(g, x, y, width, height, index, selected);
				return;
			}
			drawEntry(g, x, y, width, height, index, selected);
			return;
		case 14:
			drawTitle(g, x, y, width, height, index, selected);
			return;
		case 15:
			drawCounter(g, x, y, width, height, index, selected);
			return;
		default:
			return;
		}
	}

	/**
	 * Weekly report lines, centred at x 90 whatever the list's own x.
	 */
	public final void drawTitle(Graphics g, int x, int y, int width, int height, int index,
			boolean selected) {
		HollywoodStar.drawAlignedString(g, (String) queue.elementAt(index), 3,
				90, y, Graphics.TOP | Graphics.HCENTER, 16770412);
	}

	public final boolean hasStackItems() {
		return !actionStack.empty();
	}

	public final boolean hasBuffer() {
		// True while the title's options list replaces its menu.
		return menuLayout != null;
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

		// Touching or disjoint rectangles give false, though the clipped coordinates are still
		// written.
		return x1 < x2 && y1 < y2;
	}

	public final boolean hasSubItems() {
		// For the star's entity, column 9 holds its saved paused state.
		return (entities[selectedIndex][9] != 0);
	}

	/**
	 * Decides whether a screen may open now or must wait: never during a load, not before the
	 * cooldown for flag 4, not over an open copy without flag 2, and with flag 16 only when every
	 * open screen has flag 8. Example: screen 10 (20) waits while a message (5) is open.
	 */
	private final boolean canStart(int command) 
	{    
		if( inputLock > 0 )
			return false;
		
		if ( !HollywoodStar.isCooldownOver() && (commandFlags[command] & 4) != 0 ) 
			return false;

		int entryFlags;
		for( int i = 0; i < actionStack.size(); i++ )
		{
			entryFlags = ((Integer)((Object[])actionStack.elementAt(i))[1]).intValue();

			if( command == ((Integer)((Object[])actionStack.elementAt(i))[0]).intValue()
					&& (entryFlags & 0x02) == 0 ) 
				return false;

			if( ( 0x10 & commandFlags[command] ) != 0 
					&& (entryFlags & 0x08) == 0 ) 
				return false;
		}

		return true;
	}

	/**
	 * Score panel of a scored scene: the score text from computeScore, rating string 51 + rating,
	 * and a 36-pixel bar filled in proportion to the score out of 100, so 50 fills 18.
	 */
	public final void drawStatus(Graphics g) {
		HollywoodStar.drawAlignedString(g, HollywoodStar.getString(42), 3, 5, 43, Graphics.TOP | Graphics.LEFT, 16777215);
		HollywoodStar.drawAlignedString(g, statusText, 3, 5, 58, Graphics.TOP | Graphics.LEFT, 0);
		HollywoodStar.drawAlignedString(g, HollywoodStar.getString(51 + sceneRating), 3, 5, 80, Graphics.TOP | Graphics.LEFT, 2129414);
		drawProgressBar(g, 5, 74, 36, 4, 36 * sceneScore / 100, 16765440, 5662573);
	}

	public final void pauseGame() {
		suspended = true;
	}

	/**
	 * Inbox view: keeps the messages of the last 604800 seconds and lists them as rows of two text
	 * lines plus gaps.
	 */
	public final void scheduleWeekly() {
		pruneInbox(604800);
		// Update the list model.
		openList(inbox.size(), 2 * (1 + TimedEvent.getLineHeight()), 0);
	}

	/**
	 * Agenda view: lists every enabled event in activeEvents order, which is start-time order.
	 */
	public final void collectAvailable() {
		for (int i = 0; i < activeEvents.size(); i++) {
			if (((TimedEvent) activeEvents.elementAt(i)).isEnabled()) {
				listedIndices.addElement(new Integer(i));
			}
		}

		openList(listedIndices.size(), 2 * (1 + TimedEvent.getLineHeight()), 0);
	}

	/**
	 * Layout of a scene's slot list (menu 11) with 14-pixel rows and style 0, so the cursor moves
	 * row by row.
	 */
	public final void buildSlotList() {
		listState[0] = menuItems[11].length;
		listState[1] = 2;
		listState[2] = 18;
		listState[3] = 163;
		listState[4] = 189;
		listState[5] = 168;
		listState[6] = 18;
		listState[7] = 9;
		listState[8] = 189;
		listState[9] = 14;
		listState[10] = 7109779;
		listState[11] = 13031401;
		listState[12] = 0;
		initDialogState(listState);
	}

	public final int costOf(int step) {
		// The high byte is the job part of a value packed by packPair.
		return costs[highByte(step)];
	}

	/** Shifts one column of the history down a row and clears the top. */
	public final void shiftHistory(int key) {
		// Rows run from today (0) to the oldest, so each value moves one row older and the last
		// row's value is lost.
		int l = history.length - 1;
		while (l > 0) {
			history[l][key] = history[l - 1][key];
			--l;
		}
		history[0][key] = 0;
	}

	/**
	 * Switches mode: leaves the old one, resets per-mode state and closes every screen, enters the
	 * new one; with bit 0x20 it also shows a loading screen named after the part, which a key
	 * dismisses once progress reaches 1000.
	 */
	public final void enterMode(int state, int args[]) {
		// Ignored while a load is already in progress.
		if (inputLock > 0)
			return;

		leaveMode();
		// While enterScreen runs the code is 16, so updateMode and paintMode have no case for the
		// new mode yet.
		currentCommandCode = 16;
		boolean runApp = (state & 0x20) != 0;

		resetGame();
		if ( runApp )
		{
			// args[0] is the part of the city; beginTransition raises inputLock for the load.
			beginTransition(districtNameIds[args[0]], districtLimits[args[0]]);
			System.gc();
		}

		this.requestedMode = state;
		this.modeArgs = args;
		// modeArgs and pendingParams start as the same array; applyPendingScreen re-enters the
		// mode once they differ.
		this.pendingParams = args;

		enterScreen(state);
		currentCommandCode = state;

		if ( runApp )
		{
			// Progress is set to 1000 but inputLock stays, so the loading screen waits for
			// checkLoadConfirm.
			completeLoading(true);
		}
	}

	/**
	 * Per-tick update of the mode, skipped until enterMode has finished; during a load it only
	 * checks for the key that closes the loader.
	 */
	public final void updateMode(int delta) {
		if (requestedMode != currentCommandCode)
			return;

		if (inputLock > 0) {
			checkLoadConfirm();
			return;
		}

		if (plotTimerLength > 0) {
			plotTimerElapsed += delta;
			if (plotTimerElapsed >= plotTimerLength)
				plotTimerLength = 0;
		}

		switch (currentCommandCode) {
		case 17:
			updateTitleInput(delta);
			break;

		case 40:
			updateFrame(delta);
			break;
		default:
			break;
		}
	}

	/**
	 * Paints the mode's own panels, or the loading screen while inputLock is set.
	 */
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

	/**
	 * Cursor record for a menu screen: [2] the menu, [3] its length; moveListCursor with step 0
	 * leaves [1] on entry 0 and stores that entry's string id in [0].
	 */
	public final int[] buildNodeInfo(int indexToLoad) {
		int[] nodeInfo = new int[4];
		nodeInfo[2] = indexToLoad;
		nodeInfo[3] = menuItems[indexToLoad].length;

		moveListCursor(nodeInfo, 0);

		return nodeInfo;
	}

	/**
	 * Prepares screen 16: the proposed wake time is the earliest of the next wait time, 3600000 ms
	 * from now and 7200000 ms before the next event, but never earlier than now.
	 */
	public final void updateClock(Object args[]) {
		wakeTime = Math.min(nextWakeTime(), Math.min(HollywoodStar.gameTime + 3600000L,
				HollywoodStar.timeToNextEvent() - 7200000L));
		wakeTime = Math.max(wakeTime, HollywoodStar.gameTime);
		pushSoftkeys(6, 0);
	}

	/**
	 * Prepares screen 19 with the delay until the studio's next event.
	 */
	public final void setStartTime(Object param[]) {
		nextTick = ((Long) param[0]).longValue();
		pushSoftkeys(14, 13);
	}

	/**
	 * Re-sorts an event after its start time changed, since activeEvents must stay in start order.
	 */
	public final void reinsertEvent(TimedEvent evt) {
		activeEvents.removeElement(evt);
		insertEvent(evt);
	}

	/**
	 * Starts career state over: clock, stats, relations and messages, the screen stack, the
	 * cooldown, the date tables and the events; it needs the tables loadAll has read.
	 */
	public final void resetAll() {
		HollywoodStar.resetClock();

		resetPlayer();

		resetDialog();
		clearStack();

		HollywoodStar.cooldownStart = 0L;
		HollywoodStar.cooldownLength = 0L;
		HollywoodStar.normalSpeed = true;

		initLists();

		resetEvents();

		clearEventPending();
	}

	/**
	 * Drops the waiting screens first, then closes each open one through popCommand so its close
	 * action runs.
	 */
	public final void clearStack() {
		deferredCommands.removeAllElements();
		while (hasStackItems()) {
			popCommand();
		}
	}

	public final void resetPlot() {
		mode = 0;
		passedLevel = 0;
		busy = true;
	}

	public final void resetCounts() {
		weekIndex = 0;
		dayOfWeek = 0;
	}

	public final void resetDialog() {
		enabled = true;
		clearItemStates();
		initHistory();
		resetCounts();
	}

	/**
	 * Clears every event and the job state for a new career; resetBonuses needs levelData and
	 * initJobs needs jobTitles.
	 */
	public final void resetEvents() {
		activeEvents = new Vector();
		lastEventTime = 0L;
		eventCount = 0;
		eventSerial = 0;
		resetTotals();
		clearActiveJob();

		resetJobProgress();
		initJobs();
		resetBonuses();
	}

	public final void setStarGender(byte gender) {
		this.starGender = gender;
	}

	/**
	 * Scores a round out of 100: each slot with a chosen line earns its weight, reduced by the
	 * distance between the chosen value and the expected one. Example: weight 40, expected 70,
	 * chosen 50 gives (100 - 20) * 40 / 100 = 32.
	 */
	public final void computeScore() {
		int best = 0;
		short rec[][] = topicData[getStarGender()][sceneIndex];

		sceneScore = 0;
		int slot = 0;
		do {
			if (dialogueProgress[getStarGender()][slot] != -1) {
				short chosen = dialogueLines[getStarGender()][slot][dialogueProgress[getStarGender()][slot]][1];
				// Stays -1 when the scene's line id is not among this slot's lines.
				short expected = -1;
				for (int j = 0; j < dialogueLines[getStarGender()][slot].length; j++) {
					if (dialogueLines[getStarGender()][slot][j][0] == rec[slot][0]) {
						expected = dialogueLines[getStarGender()][slot][j][1];
						break;
					}
				}
				// Closer values score more, weighted by the slot's share.
				sceneScore += (100 - Math.abs(expected - chosen)) * rec[slot][1] / 100;
			}
		} while (++slot < 5);

		if (sceneScore > best)
			best = sceneScore;

		// Ends the round; label [1] becomes 0, and [0] shows 10 and lets key -7 leave unless a
		// failed audition can still be retried.
		state = 1;
		sceneScore = best;
		sceneRating = levelFromScore(sceneScore);
		setSoftkeyLabel(1, 0);
		setSoftkeyLabel(0, (!isShooting() && retries != 0 && sceneRating <= 0) ? -1 : 10);

		statusText = Integer.toString(sceneScore)
				+ HollywoodStar.getString(50);
	}

	/**
	 * Opens the inbox on the message of event ufc through openInbox.
	 */
	public final void focusDialog(int key, int ufc) {
		this.focusX = ufc;
		openScreen(2, null);
	}

	/**
	 * Opens a character's description over the relations list, wrapped to 158 pixels, with page
	 * scrolling (style 1).
	 */
	public final void openDialog(int index)
	{
		active = true;
		dialogLines = HollywoodStar.wrapText(descriptions[((Integer)listedIndices.elementAt(index)).intValue()], 3, 158);
		dialogParams = new int[18];
		dialogParams[0] = dialogLines.size();
		dialogParams[1] = 3;
		dialogParams[2] = 46;
		dialogParams[3] = 158;
		dialogParams[4] = 161;
		dialogParams[5] = 162;
		dialogParams[6] = 46;
		dialogParams[7] = 3;
		dialogParams[8] = 161;
		dialogParams[9] = TimedEvent.getLineHeight();
		dialogParams[10] = 7109779;
		dialogParams[11] = 13031401;
		dialogParams[12] = 1;
		initDialogState(dialogParams);
	}
	
	/**
	 * Makes the options menu's sound entry read 21 or 22 to match musicEnabled.
	 */
	public final void refreshToggleIcons()
	{
		for (int i = 0; i < menuItems[10].length; i++)
		{
			switch (menuItems[10][i])
			{
				case 21:
				case 22:
				{
					menuItems[10][i] = (short) (musicEnabled ? 21: 22);
					
					break;
				}
			}
		}
	}
	
	/**
	 * One game step: the top screen's input, the map's entities in the career mode with no screen
	 * open, and the mode's update; then it may open the inbox by itself.
	 */
	public final void updateTick(int tick)
	{
		if (inputLock == 0)
		{
			// advanceQueue runs in here, so a queued screen can open before the checks below.
			updateTopScreen(tick);
		}
		if (!finished && inputLock == 0 && !hasStackItems() && (0x20 & currentCommandCode) != 0)
		{
			updateEntities(tick);
		}
		if (!hasStackItems() && (flags & 0x80000) == 0)
		{
			updateMode(tick);
		}
		// In the career with no screen open, key -7 held or news (hasProgress) opens the inbox,
		// unless key -8 is held or key -6 is held while label [0] is hidden; these key checks are
		// skipped once finished.
		if ((inputLock == 0) && ((0x20 & currentCommandCode) != 0) && (!hasStackItems()) && ((finished) || (((!HollywoodStar.isKeyActive(-6)) || (softkeyLabels[0] != -1)) && (!HollywoodStar.isKeyActive(-8)))) && ((HollywoodStar.isKeyActive(-7)) || (hasProgress())))
		{
			openScreen(2, new Object[0]);
			// The first such opening of a new career also opens help text 83 over the inbox.
			if (enabled)
			{
				enabled = false;
				openScreen(17, new Object[]
				{
					new int[]
					{
						83, 82, 6, 6, 3, -1
					}
				});
			}
		}
		if (!finished) {}
	}
	
	/**
	 * Code of the top screen, -1 when none is open.
	 */
	public final int peekFrameId()
	{
		if (actionStack.empty())
		{
			return -1;
		}
		return (Integer)((Object[])actionStack.peek())[0];
	}
	
	/**
	 * Clears the screen and draws a header band sized to the wrapped text, at least 17 pixels;
	 * returns the band's height, or 0 without text.
	 */
	public final int drawMessageBox(Graphics graphics, String text)
	{
		graphics.setColor(7578054);
		graphics.fillRect(0, 0, 176, 220);
		if (text == null)
		{
			return 0;
		}
		Vector lines = HollywoodStar.wrapText(text, 1, 176);
		graphics.setColor(6908847);
		int height = lines.size() * TimedEvent.getLineHeight();
		if (height < 17)
		{
			height = 17;
		}
		graphics.fillRect(0, 0, 176, height);
		HollywoodStar.drawLines(graphics, lines, 1, 88, 0, Graphics.TOP | Graphics.HCENTER, 16437931);
		return height;
	}
	
	/**
	 * Notes when and for which character an event happened, for the one-day notice in
	 * checkUnlocks; it stops once that notice was given.
	 */
	public final void cacheTime(TimedEvent event)
	{
		if (canBuy)
		{
			return;
		}
		cachedTime = HollywoodStar.toSeconds(HollywoodStar.gameTime);
		cachedId = event.dataIndex;
	}
	
	/** Whether another type-3 event for the same slot starts close to this one. */
	public final boolean hasOverlap(TimedEvent event)
	{
		if (3 != event.type)
		{
			return false;
		}
		// Only jobs of category 2 are checked, against other type 3 events on jobs of the same
		// type.
		if (2 != getJobRow(event.targetIndex)[1])
		{
			return false;
		}
		int slot = getJobType(event.targetIndex);
		for (int i = 0; i < activeEvents.size(); i++)
		{
			TimedEvent other = (TimedEvent)activeEvents.elementAt(i);
			if (other != event && other.type == 3 && slot == getJobType(other.targetIndex))
			{
				int t2 = HollywoodStar.toSeconds(event.startTime);
				int t3 = HollywoodStar.toSeconds(other.startTime);
				// Swaps so that t2 is the later start.
				if (t2 < t3)
				{
					int t4 = t3;
					t3 = t2;
					t2 = t4;
				}
				if ((t2 - t3 > 86400 ? 0: t2 - t3 / 86400 * 86400 > 86400 ? 0: 1) != 0)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public final boolean hasEntityFlag(int index, int flag)
	{
		// -1 matches any entity.
		if (- 1 == flag)
		{
			return true;
		}
		if ((entities[index][1] & flag) == 0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Per-mode reset for enterMode: zeroes the frame clock so the first frame counts 0 ms,
	 * restores the full view, closes every screen and clears the soft keys.
	 */
	public final void resetGame()
	{
		HollywoodStar.resetKeys();
		frameTime = 0L;
		clockMillis = 0L;
		elapsedTicks = 0;
		flags = 0;
		viewWidth = screenWidth;
		viewHeight = screenHeight;
		clearStack();
		HollywoodStar.lastTime = 0L;
		HollywoodStar.accumulatedTime = 0L;
		HollywoodStar.timeReset = true;
		resetSoftkeys();
		finished = false;
	}
	
	/**
	 * Opens report screen 12 (kind 1) for an invitation: wide shows the relation gain and fame
	 * change of its record, otherwise only the relation loss; the last array is what
	 * applyRelationChange applies when the report closes.
	 */
	public final void showTravelInfo(TimedEvent event, boolean wide)
	{
		int[] row = recordTable[event.recordRow];
		if (wide)
		{
			// The shown changes are clamped as the close will clamp them, so the report shows the
			// real change.
			openScreen(12, new Object[]
			{
				new Integer(1), HollywoodStar.format(HollywoodStar.getString(101), new Object[]
				{
					labels[event.dataIndex]
				})
				, new String[]
				{
					HollywoodStar.getString(92), HollywoodStar.getString(91)
				}
				, new int[]
				{
					itemStates[event.dataIndex][2], playerStats[2]
				}
				, new int[]
				{
					clampedStat(event.dataIndex, 2, row[2]) - itemStates[event.dataIndex][2], clampFame(row[1]) - playerStats[2]
				}
				, new int[]
				{
					event.dataIndex, row[2], row[1]
				}
			});
		} else {
			openScreen(12, new Object[]
			{
				new Integer(1), HollywoodStar.format(HollywoodStar.getString(100), new Object[]
				{
					labels[event.dataIndex]
				})
				, new String[]
				{
					HollywoodStar.getString(92)
				}
				, new int[]
				{
					itemStates[event.dataIndex][2]
				}
				, new int[]
				{
					clampedStat(event.dataIndex, 2, - row[3]) - itemStates[event.dataIndex][2]
				}
				, new int[]
				{
					event.dataIndex, -row[3]
				}
			});
		}
		// Hides the active unit (paintActor skips bit 0x1000) and restarts the focus at its first
		// entry.
		if (- 1 != activeUnit)
		{
			entities[activeUnit][1] |= 0x1000;
			buildFocusOrder();
			focusIndex = 0;
		}
	}
	
	/**
	 * While the hold key is down: every 30 ms the cursor box jitters by -2 to 1 pixels and sound 0
	 * plays every 1500 ms; the first call only records the time.
	 */
	public final void updateHold()
	{
		if (0L == blinkRate)
		{
			blinkRate = clockMillis;
		} else if (clockMillis - blinkRate >= 30L) {
			if (clockMillis - blinkRate >= 30L)
			{
				blinkRate = clockMillis;
				hitCount = random(4) - 2;
			}
		}
		// After clearHold zeroes lastAutosave, the sound plays on the first held frame.
		if (clockMillis - lastAutosave >= 1500L)
		{
			lastAutosave = clockMillis;
			TimedEvent.playSound(0);
		}
	}
	
	public final void refreshItems()
	{
		stopActions();
	}
	
	public final void clearHold()
	{
		if (0L != blinkRate)
		{
			blinkRate = 0L;
			lastAutosave = 0L;
			hitCount = 0;
		}
	}
	
	public final void drawFooterBar(Graphics graphics)
	{
		graphics.setColor(6908847);
		graphics.fillRect(0, 206, 176, 13);
	}
	
	/**
	 * Marks a load done; with keep the loading screen stays until a key is pressed
	 * (checkLoadConfirm), otherwise it closes at once.
	 */
	public final void completeLoading(boolean keep)
	{
		setLoadProgress(1000);
		if (! keep)
		{
			finishLoad();
		}
	}
	
	/**
	 * Stores 3 + (2 - category) + column 3 + sceneRating in costs at the high byte of index:
	 * category 2, column 3 of 1 and rating 2 give 6.
	 */
	public final void moveItem(int index)
	{
		short[] row = getJobRow(index);
		setSlot(index, 3 + (2 - row[1]) + row[3] + sceneRating);
	}
	
	/**
	 * A job's title, numbered from 2 when jobs of that type were done before: with a count of 1 it
	 * reads the title followed by 2.
	 */
	public final String itemLabel(int index)
	{
		int slot = getJobType(index);
		if (counts[slot] > 0)
		{
			return new StringBuffer().append(jobTitles[slot]).append(" ").append(counts[slot] + 1).toString();
		}
		return jobTitles[slot];
	}
	
	public final boolean hasInfo(int index)
	{
		// Flag 40 matches either bit 8 or bit 32, so a place names its character when it has one
		// of them or its kind is 7.
		if (!hasFlag(index, 40) && 7 != entities[index][0])
		{
			return false;
		}
		return true;
	}
	
	/**
	 * The override value [4] wins while nonzero, else the base value [2].
	 */
	public final int itemValue(int index)
	{
		int[] row = entities[index];
		if (row[4] != 0)
		{
			return row[4];
		}
		return row[2];
	}
	
	public final void setItemValue(int index, int value)
	{
		int[] row = entities[index];
		if (value != row[2])
		{
			row[2] = value;
		}
	}
	
	/**
	 * Reads the newest record of store "hwssm" if its first byte is version 23, in the order
	 * saveGame writes: the location, then the game state; any failure keeps the freshly reset
	 * career.
	 */
	public final void loadSaveRecord()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("hwssm", false);
			if (store == null)
			{
				return;
			}
			// getNextRecordID minus 1 is the newest record, the one saveGame keeps overwriting.
			byte[] record = store.getRecord(store.getNextRecordID() - 1);
			store.closeRecordStore();
			if (record == null)
			{
				return;
			}
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
			if (23 == stream.readByte())
			{
				loadLocation(stream);
				loadGame(stream);
			}
			stream.close();
			System.gc();
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}
	
	/**
	 * Moves a date to a step and lays out its list: step 1 lists the categories plus a back row,
	 * step 2 the category's options plus a back row, with the cursor on the last choice.
	 */
	public final void setState(int viewMode)
	{
		switch (viewMode)
		{
			case 0:
			{
				paused = 0;
				break;
			}
			case 1:
			{
				setCommand(consumeCond.length + 1, selectedCategory);
				break;
			}
			case 2:
			{
				setCommand(typeEventNames[selectedCategory].length + 1, selectedOptions[selectedCategory]);
				break;
			}
		}
		if (0 == this.viewMode && 0 != viewMode) {
			pushSoftkeys(-1, -1); // a date covers the map's soft keys; its list chooses with fire or the left key
		} else if (0 != this.viewMode && 0 == viewMode) {
			popSoftkeys();
		}
		this.viewMode = viewMode;
	}
	
	public final int getStarGender()
	{
		return starGender;
	}
	
	public final boolean isSpecial(int index)
	{
		// Bit 0x8000 marks the star entities: canUse skips them and loadPlotData keeps only the
		// one of the star's gender.
		return hasEntityFlag(index, 32768);
	}
	
	public final void clearSlotCounts()
	{
		for (int i = 0; i < itemStates.length; i++)
		{
			itemStates[i][4] = 0;
		}
	}
	
	/**
	 * Enters the title: loads picture set 9 and lays out menu 9 with style 4, which draws every
	 * row at the same y so only the selected entry, drawn by drawIcon, shows.
	 */
	public final void setupMenu()
	{
		HollywoodStar.retainImage(9);
		HollywoodStar.loadWithProgress(false, 0, 0);
		phase = 2;
		listState[0] = menuItems[9].length;
		listState[1] = 87;
		listState[2] = 171;
		listState[3] = 63;
		listState[4] = 113;
		listState[5] = 0;
		listState[6] = 0;
		listState[7] = 0;
		listState[8] = 0;
		listState[9] = TimedEvent.getLineHeight();
		listState[10] = 0;
		listState[11] = 0;
		listState[12] = 4;
		initDialogState(listState);
		// Entry 1 of the title menu is shown, allowed and selected only while busy is false.
		if (! busy)
		{
			masks[9][1] &= ~0x20;
			masks[9][1] |= 1;
			listState[13] = 1;
		} else {
			masks[9][1] |= 0x20;
			masks[9][1] &= ~1;
		}
		// The first time only, the music stops and menu 6 opens over the title.
		if (! introShown)
		{
			setMusic(false);
			openScreen(4, new Object[]
			{
				new Integer(6)
			});
			introShown = true;
		}
	}
	
	/**
	 * Reads the goals: a count, then per goal an int name, two unsigned bytes and an int, each
	 * kept as a short; column 4 is left for the reached flag.
	 */
	public final void readRowData(DataInputStream stream) throws IOException
	{
		levelData = new short[stream.readShort()][5];
		for (int i = 0; i < levelData.length; i++)
		{
			levelData[i][0] = (short)stream.readInt();
			levelData[i][1] = (short)stream.readUnsignedByte();
			levelData[i][2] = (short)stream.readUnsignedByte();
			levelData[i][3] = (short)stream.readInt();
		}
	}
	
	public final boolean canAfford(int index)
	{
		if (playerStats[4] < consumeCond[selectedCategory][index][4])
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Empties the soft key stack and hides both labels; the next push fills row 1.
	 */
	public final void resetSoftkeys()
	{
		softkeyDepth = 0;
		setSoftkeyLabels(- 1, -1);
	}
	
	/**
	 * Per character: the relation byte, one byte with known in the low four bits and [4] in the
	 * high four, then the invitation time; loadItemStates reads the same layout.
	 */
	public final void writeSlots(DataOutputStream stream) throws IOException
	{
		for (int i = 0; i < itemStates.length; i++)
		{
			stream.writeByte(itemStates[i][2]);
			stream.writeByte(itemStates[i][1] | itemStates[i][4] << 4);
			stream.writeInt(itemStates[i][3]);
		}
	}
	
	/**
	 * Starts over from scratch: resets and saves an empty career, opens any queued screen and
	 * shows message 1.
	 */
	public final void refreshAll()
	{
		resetAll();
		clearLists();
		saveGame();
		advanceQueue();
		openScreen(1, new Object[]
		{
			new Integer(1), new Integer(0)
		});
	}
	
	public final boolean slotHasFlag(int index, int flag)
	{
		if ((itemStates[index][4] & flag) == 0)
		{
			return false;
		}
		return true;
	}
	
	public final void onIdle2()
	{
		
	}
	
	/**
	 * Close action of screen 17: restores the previous soft keys and releases the music player.
	 */
	public final void restartAll()
	{
		popSoftkeys();
		TimedEvent.releasePlayer();
	}
	
	/**
	 * Close action of screen 14: swaps picture set 9 back to set 4 and restores the soft keys.
	 */
	public final void resetToTitle()
	{
		HollywoodStar.releaseImage(9);
		System.gc();
		HollywoodStar.retainImage(4);
		HollywoodStar.loadWithProgress(false, 0, 0);
		popSoftkeys();
	}
	
	/**
	 * Keeps a nonzero value; for 0 it picks one set bit of the job's column 4 at random and
	 * returns its number, or 0 when none of bits 0..30 is set. Example: bits 1 and 4 set and
	 * random 1 gives 4.
	 */
	public final int resolveChoice(int index, int value)
	{
		if (value != 0)
		{
			return value;
		}
		int count = 0;
		int bit = 0;
		do
		{
			if ((getJobRow(index)[4] & 1 << bit) != 0)
			{
				count++;
			}
		} while (++bit < 31);
		if (count == 0)
		{
			return value;
		}
		int pick = random(count);
		int bit2 = 0;
		do
		{
			if ((getJobRow(index)[4] & 1 << bit2) != 0)
			{
				if (pick == 0)
				{
					return bit2;
				}
				pick--;
			}
		} while (++bit2 < 31);
		return value;
	}
	
	/**
	 * Leaving mode 40: stops sound, resets the tick rate, releases every picture and drops the
	 * cached preview.
	 */
	public final void shutdown()
	{
		stopActions();
		releaseImages();
		HollywoodStar.tickMillis = 90L;
		HollywoodStar.releaseAllImages();
		backBuffer = null;
	}
	
	public final void releaseImages()
	{
		
	}
	
	/**
	 * Draws the entity's current frame: index = time * frames / length, so time 150 of 300 with 4
	 * frames gives frame 2; skipped when the frame's picture set (sprite >> 8) has no reference
	 * held.
	 */
	public final void drawItemSprite(int index, Graphics graphics)
	{
		if (itemSprites[index] == null)
		{
			return;
		}
		int[] info = entities[index];
		computePos(index, fillTable);
		short[] sprites = itemSprites[index];
		if (sprites.length == 0)
		{
			return;
		}
		short sprite = sprites[info[6] * sprites.length / info[7]];
		if ((HollywoodStar.refCounts[sprite >> 8] > 0 ? 1: 0) != 0)
		{
			HollywoodStar.drawFrame(graphics, sprite, fillTable[0], fillTable[1]);
		}
	}
	
	/**
	 * Title paint: background, the title frame, then the options list or the menu whose hidden
	 * entries masks[9] filters out.
	 */
	public final void drawSplash(Graphics graphics)
	{
		if (phase > 1)
		{
			phase--;
		}
		graphics.setColor(5870005);
		graphics.fillRect(0, 0, 176, 220);
		HollywoodStar.drawFrame(graphics, 2309, 88, 110);
		if (hasBuffer())
		{
			paintFilteredNodeList(getMenuLayout(), null, graphics);
		} else {
			paintFilteredNodeList(listState, masks[9], graphics);
		}
	}
	
	/**
	 * Close action of a menu screen: restores the soft keys, and closing menu 8 also clears the
	 * list selection.
	 */
	public final void onResult(Object result)
	{
		popSoftkeys();
		if (8 == ((int[])((Object[])result)[0])[2])
		{
			clearSelection();
		}
	}
	
	/**
	 * Kind 2 of screen 12: per pair in statBars a label, value and 168-pixel bar, 20 pixels apart;
	 * a value of 50 fills 84 pixels.
	 */
	public final void drawStatBars(Graphics graphics)
	{
		for (int i = 0; i < statBars.length; i += 2)
		{
			int y = 18 + 20 * (i >> 1) + 1;
			HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(statBars[i + 1]), 3, 4, y, Graphics.TOP | Graphics.LEFT, 0);
			HollywoodStar.drawAlignedString(graphics, Integer.toString(playerStats[statBars[i]]), 3, 173, y, Graphics.TOP | Graphics.RIGHT, 0);
			drawProgressBar(graphics, 4, y + 13, 168, 4, 168 * playerStats[statBars[i]] / 100, 16765440, 5596781);
		}
	}
	
	/**
	 * Loads the game: pictures, font, sounds and strings, then the data stream whose sections each
	 * loader reads in turn, so the calls must keep this order; then it starts a fresh career,
	 * overlays the saved one and holds the loader for a second.
	 */
	public final void loadAll() throws IOException
	{
		softkeyStack = new int[10][2];
		softkeyStack[0][0] = -1;
		softkeyStack[0][1] = -1;
		HollywoodStar.loadFrames(getClass().getResourceAsStream("/idx.all"));
		System.gc();
		setLoadProgress(0);
		HollywoodStar.retainImage(9);
		HollywoodStar.retainImage(8);
		HollywoodStar.retainImage(7);
		HollywoodStar.retainImage(10);
		HollywoodStar.loadWithProgress(true, 0, 50);
		System.gc();
		TimedEvent.initFont();
		System.gc();
		TimedEvent.loadSounds();
		HollywoodStar.loadStrings();
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/bin.all"));
		setLoadProgress(60);
		loadSpriteSequences(stream);
		readSlotData(stream);
		setLoadProgress(70);
		loadDistricts(stream);
		setLoadProgress(71);
		System.gc();
		loadMessages(stream);
		setLoadProgress(72);
		setLoadProgress(73);
		HollywoodStar.readEvents(stream);
		setLoadProgress(80);
		System.gc();
		loadMenus(stream);
		setLoadProgress(81);
		setLoadProgress(82);
		loadDialogues(stream);
		setLoadProgress(83);
		System.gc();
		loadState(stream);
		setLoadProgress(84);
		setLoadProgress(85);
		readJobs(stream);
		loadTypes(stream);
		setLoadProgress(86);
		System.gc();
		loadUnits(stream);
		readRowData(stream);
		setLoadProgress(90);
		System.gc();
		stream.close();
		setLoadProgress(100);
		resetAll();
		clearLists();
		loadSaveRecord();
		clockMillis = currentTimeMillis();
		HollywoodStar.resetKeys();
		// Busy-waits until isTimeElapsed sees a full second, which also switches gameMode to 2.
		while (!isTimeElapsed(currentTimeMillis() - clockMillis)) {}
		HollywoodStar.releaseImage(8);
		HollywoodStar.releaseImage(7);
	}
	
	/**
	 * True when an open screen has flag 1, which keeps the map and the mode's panels unpainted.
	 */
	public final boolean hasBlockingFrame()
	{
		if (busy2)
		{
			return false;
		}
		for (int i = 0; i < actionStack.size(); i++)
		{
			if ((((Integer)((Object[])actionStack.elementAt(i))[1]).intValue() & 1) != 0)
			{
				return true;
			}
		}
		return false;
	}
	
	public final void readOptionalSection(DataInputStream stream) throws IOException
	{
		
	}
	
	/** Resets the scroll state of a list layout. */
	public final void initDialogState(int[] params)
	{
		params[13] = 0;
		params[15] = 0;
		params[17] = params[0];
		// Rows per page are height over row height, e.g. 182 / 14 = 13.
		params[16] = params[4] / params[9];
	}
	
	/**
	 * Screen 7: the city picture with a label box for each of the four parts; each case gives the
	 * label's centre x, bottom y and string, and the selected part's box gets other colours.
	 */
	public final void drawDistricts(Graphics graphics)
	{
		graphics.setColor(13624240);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		HollywoodStar.drawFrame(graphics, 1280, 88, 110);
		for (byte tab = 0; tab < 4; tab++)
		{
			int x, y, w;
			switch (tab)
			{
				case 1:
				{
					x = 44;
					y = 148;
					w = 250;
					break;
				}
				case 2:
				{
					x = 53;
					y = 102;
					w = 252;
					break;
				}
				case 3:
				{
					x = 120;
					y = 109;
					w = 254;
					break;
				}
				default:
				{
					x = 127;
					y = 153;
					w = 248;
				}
			}
			String text = HollywoodStar.getString(w);
			int width = TimedEvent.getStringWidth(text) + 4;
			int left = x - width / 2;
			y -= 17;
			drawFramedRect(graphics, tab == selectedDistrict ? 16711680: 16777215, tab == selectedDistrict ? 13309696: 16745992, left, y, width, 17);
			HollywoodStar.drawAlignedString(graphics, text, 3, left + 2, y + 2, Graphics.TOP | Graphics.LEFT, 0);
		}
	}
		
	/**
	 * Reads triples: a time converted by toSeconds and two ints.
	 */
	public final void readTimedEvents(DataInputStream stream) throws IOException
	{
		short count = stream.readShort();
		bonusTable = new int[count][3];
		for (int i = 0; i < count; i++)
		{
			bonusTable[i][0] = HollywoodStar.toSeconds(stream.readLong());
			bonusTable[i][1] = stream.readInt();
			bonusTable[i][2] = stream.readInt();
		}
	}
	
	/**
	 * Reads the job titles, then each job's 14 columns in the byte widths the data stream uses.
	 */
	public final void readJobs(DataInputStream stream) throws IOException
	{
		short count = stream.readShort();
		jobTitleIds = new short[count];
		jobTitles = new String[count];
		for (int i = 0; i < count; i++)
		{
			jobTitleIds[i] = (short)stream.readInt();
			jobTitles[i] = HollywoodStar.getString(stream.readInt());
		}
		jobs = new short[stream.readShort()][14];
		costs = new short[jobs.length];
		for (int i = 0; i < jobs.length; i++)
		{
			short[] row = jobs[i];
			row[0] = (short)stream.readUnsignedByte();
			row[1] = (short)stream.readInt();
			row[2] = (short)stream.readInt();
			row[3] = (short)stream.readInt();
			row[4] = (short)stream.readInt();
			row[5] = (short)stream.readInt();
			row[6] = (short)stream.readUnsignedByte();
			row[7] = (short)stream.readUnsignedByte();
			row[8] = (short)stream.readUnsignedByte();
			row[9] = (short)stream.readUnsignedByte();
			row[10] = stream.readByte();
			row[11] = stream.readByte();
			row[12] = stream.readByte();
			row[13] = stream.readShort();
		}
	}
	
	/**
	 * Goal screen: the header, then either the star's stats 3, 1, 2 (modeActive) or the goal's
	 * wrapped text.
	 */
	public final void drawGoalPanel(Graphics graphics)
	{
		graphics.setColor(7578054);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(6908847);
		graphics.fillRect(0, 34, 176, 195);
		drawFramedRect(graphics, 16777215, 11601179, 1, 2, 173, 17);
		HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(35), 2, 87, 10, Graphics.HCENTER | Graphics.VCENTER, 16773945);
		HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(modeDone == dialogMode ? 164: 162), 2, 87, 25, Graphics.HCENTER | Graphics.VCENTER, 16773945);
		if (modeActive == dialogMode)
		{
			int[] indexes =
			{
				3, 1, 2
			};
			int[] labelIds =
			{
				69, 67, 91
			};
			for (int i = 0; i < indexes.length; i++)
			{
				HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(labelIds[i]), 3, 1, 38 + 13 * i, Graphics.TOP | Graphics.LEFT, 16777215);
				HollywoodStar.drawAlignedString(graphics, "" + playerStats[indexes[i]], 3, 174, 38 + 13 * i, Graphics.TOP | Graphics.RIGHT, 16777215);
			}
			return;
		}
		for (int i = 0; i < goalLines.size(); i++)
		{
			HollywoodStar.drawAlignedString(graphics, (String)goalLines.elementAt(i), 3, 87, 38 + i * TimedEvent.getLineHeight(), Graphics.TOP | Graphics.HCENTER, 0);
		}
	}
	
	/**
	 * Screen 14: the report text as a list in a framed box, an image, and the footer lines.
	 */
	public final void drawWeeklyReport(Graphics graphics)
	{
		drawMessageBox(graphics, HollywoodStar.getString(30));
		drawFramedRect(graphics, 16777215, 9133737, 16, 11, 159, 184);
		paintNodeList(listState, graphics);
		HollywoodStar.drawFrame(graphics, 2307, 7, 36);
		for (int i = 0; i < footerLines.size(); i++)
		{
			HollywoodStar.drawAlignedString(graphics, (String)footerLines.elementAt(i), 3, 94, 180 + i * TimedEvent.getLineHeight(), Graphics.TOP | Graphics.HCENTER, 16777215);
		}
	}
	
	/**
	 * Close action of screen 12: applies what the report showed, then opens screen 7 if checkExit
	 * had to defer it.
	 */
	public final void applyPending()
	{
		popSoftkeys();
		switch (reportMode)
		{
			case 0:
			{
				short[][] payload = (short[][])pendingPayload;
				for (int i = 0; i < payload.length; i++)
				{
					short index = payload[i][0];
					playerStats[index] += payload[i][1];
				}
				break;
			}
			case 1:
			{
				applyRelationChange(pendingPayload);
				break;
			}
		}
		if (alerted)
		{
			openScreen(7, null);
			alerted = false;
		}
	}

	public final void computePos(int index, short[] pos)
	{
		pos[0] = (short)(centerX + itemPos[index][0]);
		pos[1] = (short)(centerY + itemPos[index][1]);
	}

	public final void setPos(int index, short[] pos)
	{
		setPos(index, pos[0], pos[1]);
	}

	public final void setPos(int index, short x, short y)
	{
		itemPos[index][0] = x;
		itemPos[index][1] = y;
	}
	
	/**
	 * Bottom panel for the star's place: its character's name or its own; for places with flag bit
	 * 4 also its duration as hh:mm and its rate, so 90 minutes show as 01:30 and a rate of 250 as
	 * $250.
	 */
	public final void drawStatusPanel(Graphics graphics)
	{
		drawFramedRect(graphics, 16777215, 4042280, -1, 187, 178, 19);
		HollywoodStar.drawAlignedString(graphics, hasInfo(currentItem) ? labels[entities[currentItem][8]]: HollywoodStar.getString(itemInfo[currentItem][2]), 3, 1, 190, Graphics.TOP | Graphics.LEFT, 16777215);
		if (!hasFlag(currentItem, 4))
		{
			return;
		}
		int minutes = itemInfo[currentItem][7] / 60000;
		// Kind 14 shows the time left until the next wait instead of its own duration.
		if (14 == currentEntity[0])
		{
			minutes = (int)(getNextWaitTime() / 1000L / 60L);
		}
		int rate = computeRate();
		if (rate != 0 || minutes != 0)
		{
			HollywoodStar.drawAlignedString(graphics, "" + minutes / 60 / 10 + minutes / 60 % 10 + ":" + minutes % 60 / 10 + minutes % 60 % 10, 3, 90, 190, Graphics.TOP | Graphics.LEFT, 0);
			HollywoodStar.drawAlignedString(graphics, "$" + rate / 100 + rate % 100 / 10 + rate % 10, 3, 174, 190, Graphics.TOP | Graphics.RIGHT, 0);
		}
	}
	
	public final void setDistrict(byte mode)
	{
		this.mode = mode;
		advanceQueue();
	}
	
	public final boolean isBattleMode(int index)
	{
		if (3 != index && 4 != index)
		{
			return false;
		}
		return true;
	}

    /**
     * Character panel: the name and kind; an unknown character also shows the stats needed (string
     * 93) and, on the map, entity flag bit 2 shows hint 96, both pushing the panel up to the top
     * of the screen.
     */
    public final void drawNpcInfo(Graphics graphics) {
        boolean showHint = viewMode == 0 && hasFlag(selectedNpc, 2);
        Vector lines = null;
        if (!isKnown(selectedNpc)) {
            lines = HollywoodStar.wrapText(HollywoodStar.format(HollywoodStar.getString(93),
                    new Object[]{new Integer(itemData[selectedNpc][5]), new Integer(itemData[selectedNpc][4])}), 3, 175);
        } else if (showHint) {
            lines = HollywoodStar.wrapText(HollywoodStar.getString(96), 3, 175);
        }
        // without extra lines the panel only covers the bottom of the screen
        int top = lines != null ? 0 : 182;
        drawFramedRect(graphics, 16777215, 3976744, 0, top, 175, 211 - top);
        HollywoodStar.drawAlignedString(graphics, labels[selectedNpc], 2, 87, 7 + top, Graphics.HCENTER | Graphics.VCENTER, 16770925);
        HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(84 + itemData[selectedNpc][3]), 3, 87, 21 + top, Graphics.HCENTER | Graphics.VCENTER, 16777215);
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                HollywoodStar.drawAlignedString(graphics, (String) lines.elementAt(i), 3, 87, 29 + i * TimedEvent.getLineHeight(), Graphics.TOP | Graphics.HCENTER,
                        3749688);
            }
            return;
        }
    }

    public final void selectMenuOption(int index) {
        handleMenuAction(menuItems[9][index]);
    }

    /**
     * Hides the right label and shows label 0 on the left.
     */
    public final void clearSoftkeys() {
        pushSoftkeys(-1, 0);
    }

    public final void loadSpriteSequences(DataInputStream stream) throws IOException {
        spriteSequences = HollywoodStar.readShortRows(stream);
    }

    /**
     * Reads the game state in the order saveState writes it; the two must change together.
     */
    public final void loadGame(DataInputStream stream) throws IOException {
        HollywoodStar.readClock(stream);
        readPlayerState(stream);
        loadPlayer(stream);
        loadShootingId(stream);
        loadEvents(stream);
        readNpcFlags(stream);
        loadDateHistory(stream);
    }

    public final void loadLocation(DataInputStream stream) throws IOException {
        mode = stream.readByte();
        busy = stream.readBoolean();
    }

    /**
     * Inverse of saveWeekState: week in the low four bits, day in the high four.
     */
    public final void loadWeekState(DataInputStream stream) throws IOException {
        byte week = stream.readByte();
        weekIndex = week & 0xf;
        dayOfWeek = week >> 4 & 0xf;
    }

    /**
     * Mirror of saveSettings.
     */
    public final void loadPlayer(DataInputStream stream) throws IOException {
        enabled = stream.readBoolean();
        loadItemStates(stream);
        readLists(stream);
        loadWeekState(stream);
    }

    /**
     * Mirror of saveEvents: serial, events, meeting, counters, job lists, totals, then the notice
     * settings.
     */
    public final void loadEvents(DataInputStream stream) throws IOException {
        eventSerial = stream.readInt();
        activeEvents.setSize(stream.readShort());
        for (int i = 0; i < activeEvents.size(); i++) {
            TimedEvent event = new TimedEvent();
            event.load(stream);
            activeEvents.setElementAt(event, i);
        }
        loadCurrentEvent(stream);
        loadCounters(stream);
        loadJobs(stream);
        loadTotals(stream);
        loadSettings(stream);
    }

    public final void loadDateHistory(DataInputStream stream) throws IOException {
        dateHistory = HollywoodStar.readFrameSets(stream);
    }

    /**
     * Reads both genders' scene tables: per slot its lines {id, value}, then per scene its title
     * (string 345 plus a name), kind and five weighted pairs; the skipped int and short are not
     * kept.
     */
    public final void loadDialogues(DataInputStream stream) throws IOException {
        dialogueProgress = new short[2][];
        dialogueLines = new short[2][][][];
        topicTitles = new String[2][];
        eventCodes = new byte[2][];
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
                    dialogueLines[gender][j][k][1] = stream.readByte();
                }
            }
            short topicCount = stream.readShort();
            topicTitles[gender] = new String[topicCount];
            eventCodes[gender] = new byte[topicCount];
            topicData[gender] = new short[topicCount][][];
            usedScenes = new boolean[topicCount];
            for (int j = 0; j < topicCount; j++) {
                topicTitles[gender][j] = new StringBuffer().append(HollywoodStar.getString(345)).append(" ")
                        .append(HollywoodStar.getString(stream.readInt())).toString();
                eventCodes[gender][j] = stream.readByte();
                stream.readShort();
                topicData[gender][j] = new short[5][];
                readPairs(stream, topicData[gender][j]);
            }
        } while (++gender < 2);
    }

    public final int getHistoryTime(int index) {
        return ((int[]) inbox.elementAt(index))[1];
    }

    /**
     * A message's date as month and day, without the time of day.
     */
    public final String formatHistoryTime(int[] entry) {
        long time = HollywoodStar.toMillis(entry[1]);
        return HollywoodStar.formatTime(HollywoodStar.getMonth(time), HollywoodStar.getDayOfMonth(time), -1, -1);
    }

    public final void removeAvailableJob(int job) {
        availableJobs.removeElement(new Integer(job));
    }

    /**
     * New stats: money 200, everything else 0, and an empty history of eight days.
     */
    public final void resetPlayer() {
        playerStats = new int[5];
        history = new byte[8][HollywoodStar.dailyLimits.length];
        playerStats[4] = 200;
        for (int i = 0; i < history.length; i++) {
            for (int j = 0; j < history[i].length; j++) {
                history[i][j] = 0;
            }
        }
        startDate = HollywoodStar.gameTime;
    }

    public final void resetTotals() {
        earnedTotal = 0;
        lastOfferTime = 0;
    }

    public final void clearActiveJob() {
        auditionId = 0;
        shootingId = 0;
        meetingId = 0;
    }

    /**
     * cachedTime -1 means no time noted yet, so checkUnlocks gives no one-day notice.
     */
    public final void resetBonuses() {
        hasPending = false;
        hasBonus = false;
        canBuy = false;
        cachedTime = -1;
        cachedId = 0;
        for (int i = 0; i < levelData.length; i++) {
            levelData[i][4] = 0;
        }
    }

    /**
     * Runs a title or menu entry by its string id; entries 387 and 388 start a career as gender 1
     * or 0, and 389 and 390 turn sound on or off.
     */
    public final void handleMenuAction(int action) {
        switch (action) {
            case 16:
                openScreen(4, new Object[]{new Integer(4)});
                return;
            case 23:
            case 24:
                // Entries 23 and 24 open help text 32 or 33, titled with their own string.
                openScreen(17, new Object[]{new int[]{23 == action ? 32 : 33, action, 7, 7, 3, -1}});
                return;
            case 25:
                saveGame();
                return;
            case 26:
                showOptionsMenu(listState);
                return;
            case 27:
                if (!busy) {
                    openScreen(4, new Object[]{new Integer(7)});
                    return;
                }
                openGameMenu();
                return;
            case 28:
                hidden = true;
                return;
            case 380:
                // Without any record store there is no save, so menu 7 opens instead.
                if (null == RecordStore.listRecordStores()) {
                    openScreen(4, new Object[]{new Integer(7)});
                    return;
                }
                loadSaveRecord();
                applyOption();
                return;
            case 381:
                openScreen(4, new Object[]{new Integer(7)});
                return;
            case 382:
                openScreen(12, new Object[]{new Integer(2), HollywoodStar.getString(35), new String[0], new int[0], new int[0], null});
                return;
            case 383:
                listedIndices = new Vector();
                pushSoftkeys(6, 0);
                buildRelationList();
                return;
            case 384:
                pushSoftkeys(6, 0);
                buildRanking();
                return;
            case 385:
                openScreen(2, null);
                setResultMode(4);
                return;
            case 386:
                openScreen(16, null);
                return;
            case 387:
            case 388:
                startCareer(388 - action);
                return;
            case 389:
            case 390:
                setSoundEnabled(389 == action);
                return;
            default:
                return;
        }
    }

    /**
     * Lists the known characters as 16-pixel rows in relations mode 0.
     */
    public final void buildRelationList() {
        for (int i = 0; i < itemStates.length; i++) {
            if (itemStates[i][1] != 0) {
                listedIndices.addElement(new Integer(i));
            }
        }
        openList(listedIndices.size(), 16, 0);
    }

    /**
     * Ranks the characters whose kind is neither 0 nor 1, plus the star as -1, by value from high
     * to low with an exchange sort: the star's value is playerStats[2], a character's itemData[7].
     */
    public final void buildRanking() {
        rankingCount = 0;
        rankingOrder = new int[labels.length + 1];
        for (int i = 0; i < labels.length; i++) {
            if (itemData[i][3] != 0 && 1 != itemData[i][3]) {
                rankingOrder[rankingCount] = i;
                rankingCount++;
            }
        }
        // -1 stands for the player, ranked by playerStats[2]
        rankingOrder[rankingCount++] = -1;
        for (int i = 0; i < rankingCount; i++) {
            for (int j = i + 1; j < rankingCount; j++) {
                if (rankingOrder[i] == -1) {
                    if (playerStats[2] < itemData[rankingOrder[j]][7]) {
                        swapRanking(i, j);
                    }
                } else if (rankingOrder[j] == -1) {
                    if (itemData[rankingOrder[i]][7] < playerStats[2]) {
                        swapRanking(i, j);
                    }
                } else if (itemData[rankingOrder[i]][7] < itemData[rankingOrder[j]][7]) {
                    swapRanking(i, j);
                }
            }
        }
        openList(rankingCount, 13, 1);
    }

    /**
     * Moves a menu screen's cursor [1] by step to the next entry the menu's masks allow (any entry
     * when [2] is -1) and stores that entry's string id in [0].
     */
    public final void moveListCursor(int[] list, int step) {
        int bonusIndex = list[2];
        int cursor = findNextStop(list[1], list[3], step, -1 == bonusIndex ? null : masks[bonusIndex], false);
        list[1] = cursor;
        list[0] = getListValue(list, cursor);
    }

    /**
     * Opens a message (screen 1): args[0] is its id, args[2] an optional style, args[3] format
     * arguments, args[4] a template replacing the table's; false when one is already open or the
     * id is unknown, and then openScreen pushes nothing.
     */
    public final boolean openMessage(Object[] args) {
        if (messageIndex != -1) {
            return false;
        }
        savedStateFlags = flags;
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
        String template;
        if (args.length > 4 && args[4] != null) {
            template = (String) args[4];
        } else {
            template = messageTexts[messageIndex];
        }
        pushSoftkeys(1, 0);
        firstLine = 0;
        visibleLines = 0;
        String text;
        if (formatArgs != null) {
            text = HollywoodStar.format(template, formatArgs);
        } else {
            // Without arguments, the star's form of address fills the template.
            text = HollywoodStar.format(template, new Object[]{getGenderTitle()});
        }
        messageLines = HollywoodStar.wrapText(text, 3, 163);
        // Replaces the pair just pushed with Back (6) and OK (0).
        setSoftkeys(true, true);
        setScrollArrows(0, visibleLines < messageLines.size() ? 1 : -1);
        // Bit 0x20000 stops entity updates until closeMessage restores flags.
        flags |= 0x20000;
        return true;
    }

    public final void setListResult(int[] list, int value) {
        list[13] = value;
    }

    /**
     * The platform hid the canvas: the loop is suspended unless it is ending.
     */
    public final void hideNotify() {
        if (!hidden) {
            pauseGame();
        }
    }

    /**
     * Ends a date at a place of kind 5, 6 or 19 and unlinks the star's focus.
     */
    public final void endDialog() {
        switch (currentEntity[0]) {
            case 5:
            case 6:
            case 19:
                stopDialog();
                break;
            default:
                break;
        }
        paused = 0;
        starEntity[10] = -1;
    }

    public final void resetInteraction() {
        viewMode = 0;
        selectedOptions = null;
        HollywoodStar.tickMillis = 90L;
    }

    /**
     * Starts a mode after clearing the plot timer.
     */
    public final void enterScreen(int screen) {
        plotTimerElapsed = 0;
        plotTimerLength = 0;
        switch (screen) {
            case 17:
                setupMenu();
                return;
            case 40:
                enterPlot();
                return;
            default:
                return;
        }
    }

    public final void updateScreen() {
        switch (currentCommandCode) {
            case 17:
                updateTitleInput(0);
                return;
            case 40:
                refreshView();
                return;
            default:
                return;
        }
    }

    /**
     * Opens a screen, or queues it when canStart refuses; each case prepares its screen, the entry
     * {code, flags, data} is pushed only for cases that break, and unknown codes open nothing.
     */
    public final void openScreen(int screen, Object[] args) {
        if (!canStart(screen)) {
            pushAction(screen, args);
            return;
        }
        Object[] entry = new Object[3];
        Object result = null;
        int flags = commandFlags[screen];
        switch (screen) {
            case 1:
                if (!openMessage(args)) {
                    return;
                }
                break;
            case 2:
                if (0 == selectionMode || 1 == selectionMode) { // the inbox takes the place of a list of the map, and of the character opened from it
                    if (active) {
                        closeDialog();
                    }
                    clearDetail();
                }
                openInbox(args);
                break;
            case 3:
                clearSoftkeys();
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
                openGoal(args);
                break;
            case 12:
                openNews(args);
                break;
            case 14:
                openWeeklyReport();
                break;
            case 15:
                startScene(args);
                break;
            case 16:
                updateClock(args);
                break;
            case 17:
                // Without arguments the help screen shows text 29 titled 20.
                setDialogData(args != null ? args[0] : new int[] { 29, 20, 7, 7, 3, -1 });
                break;
            case 19:
                setStartTime(args);
                break;
            default:
                return;
        }
        entry[0] = new Integer(screen);
        entry[1] = new Integer(flags);
        entry[2] = result;
        actionStack.push(entry);
        // Flag 0x20 clears the star's bit 0x10000, as runCommand does on closing.
        if ((flags & 0x20) != 0 && -1 != selectedIndex) {
            entities[selectedIndex][1] &= ~0x10000;
        }
        repaintNow();
    }

    /**
     * Makes and registers an event: the start is rounded down to a getTimeSlot step, moved later
     * when it falls at night, then pushed past overlapping events of the same type by
     * resolveOverlaps.
     */
    public final TimedEvent createEvent(int type, long time, long duration) {
        TimedEvent event = new TimedEvent();
        event.type = (byte) type;
        event.duration = duration;
        long slot = getTimeSlot();
        // round the start down to a whole time slot
        long start = time / slot * slot;
        if (HollywoodStar.isNightTime(start)) {
            start += HollywoodStar.timeToMillis(0, 12, 0, 0);
        }
        event.startTime = start;
        resolveOverlaps(event);
        registerEvent(event);
        return event;
    }

    /**
     * Finishes an event quietly and removes it with its messages.
     */
    public final void finishEvent(TimedEvent event) {
        if (event != null) {
            eventInterrupted = false;
            event.silent = true;
            event.finish();
            removeEventById(event.eventId);
        }
    }

    /**
     * Copies the title menu's layout for the options list (menu 10), so it draws in the same place
     * with its own row count.
     */
    public final void showOptionsMenu(int[] layout) {
        menuLayout = new int[18];
        int i = 0;
        do {
            menuLayout[i] = layout[i];
        } while (++i < 18);
        menuLayout[0] = getOptionsMenu().length;
        initDialogState(menuLayout);
        refreshToggleIcons();
    }

    /**
     * Back on screen: resumes the loop, and in the career with nothing loading or delayed it
     * closes the top screen.
     */
    public final void onShown() {
        suspended = false;
        repaintNow();
        if (instance != null && (currentCommandCode & 0x20) != 0 && !finished && !isBusy()) {
            popCommand();
        }
    }

    /**
     * Screen 6 waits through a meeting: the event's duration is doubled and tickMillis becomes the
     * original duration over 10000, until updateSkip ends the wait after the original duration.
     */
    public final void startSkip() {
        TimedEvent event = findEvent(meetingId);
        skipStartTime = HollywoodStar.gameTime;
        skipDuration = event.duration;
        event.duration <<= 1;
        HollywoodStar.tickMillis = skipDuration / 10000L;
    }

    public final int getInteractingNpc() {
        if (3 != viewMode) {
            return -1;
        }
        return selectedNpc;
    }

    public final void setArea(int x, int y, int width, int height) {
        applyArea(x, y, width, height);
    }

    public final boolean isOwned(int[] item) {
        for (int i = 0; i < bonusTable.length; i++) {
            if (item[3] == bonusTable[i][1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids start at 1 (eventSerial starts at 0), so 0 in meetingId, auditionId and shootingId means
     * none.
     */
    public final void registerEvent(TimedEvent event) {
        event.eventId = (short) ++eventSerial;
        insertEvent(event);
    }

    /**
     * Linear search; null when no event has the id, including id 0.
     */
    public final TimedEvent findEvent(int id) {
        for (int i = 0; i < activeEvents.size(); i++) {
            TimedEvent event = (TimedEvent) activeEvents.elementAt(i);
            if (id == event.eventId) {
                return event;
            }
        }
        return null;
    }

    public final short[] getOptionsMenu() {
        return menuItems[10];
    }

    public final void initListLayout() {
        listState[0] = menuItems[12].length;
        listState[1] = 5;
        listState[2] = 41;
        listState[3] = 65;
        listState[4] = 163;
        listState[5] = 0;
        listState[6] = 0;
        listState[7] = 0;
        listState[8] = 0;
        listState[9] = 14;
        listState[10] = 7109779;
        listState[11] = 13031401;
        listState[12] = 0;
        initDialogState(listState);
    }

    public final void saveTotals(DataOutputStream stream) throws IOException {
        stream.writeInt(earnedTotal);
        stream.writeInt(lastOfferTime);
    }

    public final void saveAuditionId(DataOutputStream stream) throws IOException {
        stream.writeInt(auditionId);
    }

    /**
     * Queues menu 2 instead of opening it, so it waits for canStart.
     */
    public final void openGameMenu() {
        pushAction(4, new Object[]{new Integer(2)});
    }

    public final int clampFame(int delta) {
        // Fame plus delta kept within 0..100.
        return Math.max(0, Math.min(playerStats[2] + delta, 100));
    }

    /**
     * Whether news should interrupt: only in the loaded career when idle, cooled down and the star
     * is free, and not during stateDelay; true when the meeting has run 1800 seconds or the oldest
     * unread message is 1800 seconds old.
     */
    public final boolean shouldTriggerEvent() {
        if (isCareerLoaded() && HollywoodStar.isIdle() && HollywoodStar.isCooldownOver() && (selectedIndex == -1 || !isActorBusy())) {
            if (stateDelay > 0) {
                return false;
            }
            if (hasCurrentEvent() && HollywoodStar.gameTime - getCurrentEvent().startTime >= HollywoodStar.toMillis(1800)) {
                return true;
            }
            if (countEntries(0) > 0) {
                if (HollywoodStar.toSeconds(HollywoodStar.gameTime) - getHistoryTime(findHistory(0)) < 1800) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public static void toggleSound() {
        setSoundEnabled(!musicEnabled);
    }

    public final int indexOfCurrentEvent() {
        TimedEvent current = getCurrentEvent();
        if (current == null) {
            return -1;
        }
        for (int i = 0; i < listedIndices.size(); i++) {
            if (current == activeEvents.elementAt((Integer) listedIndices.elementAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Progress callback: before the game is ready it records progress; during a load it keeps the
     * highest value, toggles the blink and repaints.
     */
    public final void onTick(int time) {
        if (2 != gameMode) {
            setLoadProgress(time);
            return;
        }
        if (inputLock > 0 && time >= GameCanvas.loadProgress) {
            GameCanvas.loadProgress = time;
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
        short cost = consumeCond[selectedCategory][option][4];
        if (cost != 0) {
            HollywoodStar.drawAlignedString(graphics, new StringBuffer().append(HollywoodStar.getString(362)).append(cost).toString(), 3, 88,
                    201, Graphics.TOP | Graphics.HCENTER, 16777215);
        }
    }

    public final void loadCurrentEvent(DataInputStream stream) throws IOException {
        meetingId = stream.readInt();
    }

    public final void loadSettings(DataInputStream stream) throws IOException {
        hasBonus = stream.readBoolean();
        canBuy = stream.readBoolean();
        cachedTime = stream.readInt();
        cachedId = stream.readInt();
    }

    public final String getOptionName(int option) {
        if (isBackOption(option)) {
            return HollywoodStar.getString(16);
        }
        return typeNames[option];
    }

    /**
     * String 363 for gender 1, 364 otherwise.
     */
    public final String getGenderTitle() {
        return HollywoodStar.getString(1 == getStarGender() ? 363 : 364);
    }

    /**
     * Puts a character on an actor entity: its sprite row goes into the actor's first animation
     * row, it is linked in [8], shown again, and the actor restarts at value 0.
     */
    public final void assignNpcToActor(int actor, int npc) {
        animations[actor][0][1] = itemData[npc][2];
        entities[actor][8] = npc;
        entities[actor][1] &= ~0x1000;
        setActorAnimation(actor, 0, true);
    }

    /**
     * From 11:00 until 23:00 the wait is fixed at 7200000 ms; otherwise it lasts until 11:00,
     * wrapping past midnight: at 23:30 it is ((11 - 23) * 60 - 30) * 60000 = -45000000, plus
     * 86400000 gives 41400000.
     */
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
        itemStates[npc][2] = clampedStat(npc, 2, delta);
    }

    /**
     * Pause menu entries by string id: 16 and 19 open menus 4 and 5, 26 opens menu 10, 17 saves
     * and returns to the title.
     */
    public final void handlePauseMenu(int index) {
        switch (menuItems[8][index]) {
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

    /**
     * Fire on a map list row: records the row, pushes soft keys 6 and none, and acts by
     * selectionMode.
     */
    public final void onListSelect(int index) {
        repaintNow();
        setListResult(listState, index);
        pushSoftkeys(6, -1);
        switch (selectionMode) {
            case -1:
                clearDetail();
                handleDefaultSelection(index);
                return;
            case 1:
            case 5:
            case 6:
                clearDetail();
                break;
            case 0:
                openDialog(index);
                return;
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

    /**
     * A date's choice: the back row steps back; at step 1 the row picks a category, at step 2 an
     * option that resolves the date. Success needs the relation to reach the option's threshold,
     * the character to like it, and fewer earlier successes than the cap; the price is paid either
     * way.
     */
    public final void advanceInteraction(int option) {
        if (isBackOption(option)) {
            setState(viewMode - 1);
            return;
        }
        setUnlocked(selectedNpc);
        if (null == selectedOptions) {
            selectedOptions = new int[consumeCond.length];
        }
        if (1 == viewMode) {
            selectedCategory = option;
        } else {
            selectedOptions[selectedCategory] = option;
        }
        switch (viewMode) {
            case 1:
                setState(viewMode + 1);
                return;
            case 2:
                {
                    int choice = selectedOptions[selectedCategory];
                    String result;
                    // An option the star cannot pay shows text 97 and costs nothing.
                    if (!isOptionAvailable(choice)) {
                        result = HollywoodStar.getString(97);
                    } else {
                        short[] dateOption = consumeCond[selectedCategory][choice];
                        boolean closeEnough = itemStates[selectedNpc][2] >= dateOption[1];
                        boolean liked = (itemData[selectedNpc][6] & dateOption[0]) != 0;
                        // Example: relation 40 over threshold 30, liked, 1 success under a cap of
                        // 2: success, the count becomes 2 and the relation rises by the gain.
                        boolean success = closeEnough && liked
                                && dateHistory[selectedNpc][selectedCategory][choice] < typeFlags[selectedCategory][0];
                        if (success) {
                            dateHistory[selectedNpc][selectedCategory][choice]++;
                        }
                        itemStates[selectedNpc][4] |= 2;
                        playerStats[4] -= dateOption[4];
                        resultLines.removeAllElements();
                        if (success) {
                            changeRelation(selectedNpc, dateOption[2]);
                            result = typeHints[selectedCategory][random(typeHints[selectedCategory].length)];
                        } else {
                            changeRelation(selectedNpc, -dateOption[3]);
                            // A liked option that fails only on the relation gets text 99 instead
                            // of a random failure.
                            if (liked && !closeEnough) {
                                result = HollywoodStar.getString(99);
                            } else {
                                result = typeResults[selectedCategory][random(typeResults[selectedCategory].length)];
                            }
                        }
                    }
                    resultLines = HollywoodStar.wrapText(result, 3, 168);
                    setState(viewMode + 1);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Steps a slot to its next line, back to 0 past the last.
     */
    public final void nextDialogueLine(int dialogue) {
        currentDialogue = (short) dialogue;
        dialogueProgress[getStarGender()][currentDialogue]++;
        if (dialogueProgress[getStarGender()][currentDialogue] >= dialogueLines[getStarGender()][currentDialogue].length) {
            dialogueProgress[getStarGender()][currentDialogue] = 0;
        }
    }

    public final void handleOptionsMenu(int index) {
        switch (menuItems[10][index]) {
            case 20:
                openHelp();
                return;
            case 21:
            case 22:
                toggleSound();
                if (musicEnabled && !finished) {
                    TimedEvent.playSound(1);
                }
                refreshToggleIcons();
                return;
            default:
                return;
        }
    }

    /**
     * Re-enters the requested mode when it is not running or its arguments changed, once nothing
     * is loading or delayed.
     */
    public final void applyPendingScreen(int index) {
        if (!isBusy() && (requestedMode != currentCommandCode || modeArgs != pendingParams)) {
            enterMode(requestedMode, pendingParams);
        }
    }

    /**
     * Reads exactly five pairs {short id, byte weight}.
     */
    public final void readPairs(DataInputStream stream, short[][] pairs) throws IOException {
        int i = 0;
        do {
            pairs[i] = new short[2];
            pairs[i][0] = stream.readShort();
            pairs[i][1] = stream.readByte();
        } while (++i < 5);
    }

    /**
     * Ends a job: counts its type and drops it; with a reward and a rating above 0 it pays,
     * records it, extends the audition for one kind of job, and triggers the job's effects on
     * stats 2, 4 and 1.
     */
    public final void completeJob(int job, boolean rewarded) {
        counts[getJobType(job)]++;
        availableJobs.removeElement(new Integer(job));
        if (rewarded && sceneRating > 0) {
            payJob(job);
            finishedEvents.addElement(new Integer(job));
            TimedEvent activeJob = findEvent(auditionId);
            short[] jobData = getJobRow(job);
            if (jobData[1] == 0 && 3 == jobData[3] && 10 == getJobLevel(job)) {
                extendEvent(activeJob);
            }
            HollywoodStar.triggerEventWithEffects(9, 0, 0L, 0,
                    new int[][]{{2, jobData[12], -1}, {4, jobData[13], -1}, {1, jobData[10], jobData[11]}});
        }
    }

    public final void clearEventPending() {
        eventPending = false;
    }

    public final void initHistory() {
        inbox = new Vector<>();
        scheduledMessages = new Vector<>();
    }

    public final void resetJobProgress() {
        jobProgress = 0;
    }

    public final void initJobs() {
        availableJobs = new Vector<>();
        finishedEvents = new Vector<>();
        counts = new short[jobTitles.length];
    }

    /**
     * A value spread around value: value + [0, value) - value / 2, so 86400 gives 43200 to 129599.
     */
    public final int randomAround(int value) {
        return value + random(value) - value / 2;
    }

    /**
     * Scans from the end, so it returns the highest index with the key, or -1.
     */
    public final int findHistory(int key) {
        for (int i = inbox.size() - 1; i >= 0; i--) {
            if (key == ((int[]) inbox.elementAt(i))[0]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Repaints synchronously: serviceRepaints waits for the paint, so the frame shows state as it
     * is now.
     */
    public final void repaintNow() {
        if (suspended || !isShown()) {
            return;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Runs a meeting's action when the star is in the meeting's part of the city; if HollywoodStar
     * is not idle it sets dirty for updateFrame to retry.
     */
    public final void triggerEventAction(TimedEvent event) {
        if (event == null) {
            return;
        }
        if (!event.active) {
            return;
        }
        if (!HollywoodStar.isIdle()) {
            dirty = true;
            return;
        }
        if (event.eventSlot == mode) {
            runAction(event.targetIndex);
        }
    }

    /**
     * Queues message 38 about the event, then screen 6, so both open only when canStart allows.
     */
    public final void interruptEvent(TimedEvent event) {
        eventInterrupted = true;
        pushAction(1, new Object[]{new Integer(38), new Integer(0), new Integer(event.targetIndex)});
        pushAction(6, null);
    }

    /**
     * When dayOfWeek wraps to 0, weekIndex moves 3 steps round weekValues: with 4 values it goes
     * 0, 3, 2, 1, 0.
     */
    public final void advanceDay() {
        this.dayOfWeek = (this.dayOfWeek + 1) % 7;
        if (this.dayOfWeek == 0) {
            this.weekIndex = (this.weekIndex + 3) % this.weekValues.length;
        }
    }
    
    public final short[] findScript(final int[] array) {
        if (-1 == array[2]) {
            return null;
        }
        return menuItems[array[2]];
    }
    
    /**
     * Closes a detail and restores the soft keys.
     */
    public final void resetDialogState() {
        this.active = false;
        this.dialogParams = null;
        this.dialogLines = null;
        popSoftkeys();
        switch (selectionMode) {
            case 3:
                onIdle();
                break;
        }
        HollywoodStar.resetKeys();
    }
    
    /**
     * Enters mode 40 for passedLevel: loads pictures, reads the part's entities, marks goals
     * already met without announcing them, opens a pending weekly report, sets the map soft keys
     * and resumes a meeting under way.
     */
    public final void enterPlot() {
        this.viewWidth = GameCanvas.screenWidth;
        clearStack();
        this.viewHeight = GameCanvas.screenHeight;
        this.flags |= 0x101;

        HollywoodStar.releaseAllImages();
        HollywoodStar.retainImage(4);
        // The part's picture set is the high byte of its preview frame.
        HollywoodStar.retainImage(this.districtActions[this.passedLevel][2] >> 8);
        HollywoodStar.retainImage(10);
        HollywoodStar.loadWithProgress(true, 0, 900);
        loadPlotData(this.passedLevel);
        initPlotTimer(1000);
        this.dirty = false;
        // Silent, so goals met before the part loaded are not announced now.
        checkGoals(true);
        if (this.hasPending) {
            this.hasPending = false;
            openScreen(14, null);
        }
        startTimer(1);
        this.activeUnit = -1;
        if (this.meetingId != 0) {
            triggerEventAction(findEvent(this.meetingId));
        }
        updateStar(0);
        clearRedraw();
    }
    
    public final void readDetailTable(final DataInputStream dataInputStream) throws IOException {
        final short count = dataInputStream.readShort();
        this.itemData = new int[count][12];
        this.labels = new String[count];
        this.descriptions = new String[count];
        this.itemStates = new int[count][5];
        for (int i = 0; i < count; ++i) {
            this.itemData[i][0] = dataInputStream.readInt();
            this.labels[i] = HollywoodStar.getString(dataInputStream.readInt());
            this.itemData[i][1] = dataInputStream.readInt();
            this.itemData[i][2] = dataInputStream.readInt();
            this.itemData[i][3] = dataInputStream.readInt();
            for (int column = 4; column <= 5; ++column) {
                this.itemData[i][column] = dataInputStream.readByte();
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
    
    /**
     * Fills the clip with the splash step's colour and centres its frame in it.
     */
    public final void drawBackdrop(final Graphics graphics) {
        graphics.setColor(GameCanvas.splashScreens[this.splashIndex][2]);
        graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        HollywoodStar.drawFrame(graphics, GameCanvas.splashScreens[this.splashIndex][1], graphics.getClipX() + graphics.getClipWidth() / 2, graphics.getClipY() + graphics.getClipHeight() / 2); 
    }
    
    /**
     * Copies a job row into bonusRow and returns its column 2.
     */
    public final int readRecordValue(final int row) {
        loadRow(row, this.bonusRow);
        return this.bonusRow[2];
    }
    
    public final byte levelFromScore(final int score) {
        if (score >= 90) {
            return 2;
        }
        if (score >= 70) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Reads /GamePlotData<n>.bin, where n is the part plus 1: a count, then per entity its kind,
     * flags, position, frames and tagged blocks; read errors are swallowed and keep what was read.
     */
    public final void loadPlotData(final int district) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(GameCanvas.instance.getClass().getResourceAsStream("/GamePlotData" + (district + 1) + ".bin"));
            final int entityCount = dataInputStream.readShort() - 1;
            this.entities = new int[entityCount][];
            this.itemPos = new short[entityCount][];
            this.entityFrames = new short[entityCount][];
            this.spawnData = new int[entityCount][][];
            this.itemInfo = new int[entityCount][];
            this.animations = new int[entityCount][][];
            this.itemSprites = new short[entityCount][];
            this.selectedIndex = -1;
            for (int i = 0; i < entityCount; ++i) {
                this.entities[i] = new int[11];
                this.itemPos[i] = new short[2];
                this.entityFrames[i] = new short[2];
                this.entities[i][0] = dataInputStream.readInt();
                this.entities[i][1] = dataInputStream.readInt();
                this.itemPos[i][0] = dataInputStream.readByte();
                this.itemPos[i][1] = dataInputStream.readByte();
                this.entityFrames[i][0] = dataInputStream.readByte();
                this.entityFrames[i][1] = dataInputStream.readByte();
                this.entities[i][2] = 1;
                this.entities[i][3] = 0;
                for (short blockCount = dataInputStream.readShort(), blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
                    // each block is tagged by a bit number; the bit is also kept in the entity's flags
                    final int flag = 1 << dataInputStream.readByte();
                    this.entities[i][1] |= flag;
                    switch (flag) {
                        case 1: {
                            this.animations[i] = new int[dataInputStream.readShort()][];
                            for (int j = 0; j < this.animations[i].length; ++j) {
                                this.animations[i][j] = new int[3];
                                int n4 = 0;
                                do {
                                    this.animations[i][j][n4] = dataInputStream.readInt();
                                } while (++n4 < 3);
                                if (this.animations[i][j][2] == 0) {
                                    // A length of 0 becomes Integer.MAX_VALUE so the time division
                                    // in drawItemSprite never divides by zero.
                                    this.animations[i][j][2] = Integer.MAX_VALUE;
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
                            this.cursorEntity = i;
                            break;
                        }
                        case 32: {
                            // Bit 32 gives the entity a random job index as its override value.
                            final int itemValue = this.pickTarget();
                            if (-1 != itemValue) {
                                this.setLevel(i, itemValue);
                            }
                            break;
                        }
                    }
                }
                // Star entities exist once per gender: the star's is kept as selectedIndex, the
                // other's slot is reused by stepping i back, which is why the arrays are one
                // shorter than the count read.
                if ((this.entities[i][1] & 0x8000) != 0x0) {
                    if (getStarGender() == this.entities[i][0]) {
                        this.selectedIndex = i;
                    }
                    else {
                        --i;
                    }
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
        // Focus is rebuilt for the new entities and starts at its first entry.
        this.buildFocusOrder();
        this.focusIndex = 0;
    }
    
    /**
     * Advances an entity's animation by dt; when its value changed, or with restart, it switches
     * to the row for the new value and restarts. Example: mode 0, time 250, dt 100, length 300
     * gives 50.
     */
    public final void stepAnimation(final int index, final int dt, final boolean restart) {
        final int[] entity = this.entities[index];
        final int[][] animationRows = this.animations[index];
        final int itemValue = itemValue(index);
        if (itemValue == entity[3] && !restart) {
            switch (GameCanvas.animationModes[itemValue]) {
                case 0: {
                    entity[6] = (entity[6] + dt) % entity[7];
                    break;
                }
                case 2: {
                    entity[6] = Math.min(entity[6] + dt, entity[7] - 1);
                    break;
                }
            }
            return;
        }
        for (int i = 0; i < animationRows.length; ++i) {
            if (animationRows[i][0] == itemValue) {
                this.itemSprites[index] = this.spriteSequences[animationRows[i][1]];
                entity[6] = 0;
                entity[7] = animationRows[i][2];
                break;
            }
        }
    }
    
    public final void clearPlotHook(final int n) {
    }
    
    /**
     * Keeps the current part selected, swaps picture set 4 for 5 and plays sound 3.
     */
    public final void saveAndCollect() {
        this.selectedDistrict = this.passedLevel;
        HollywoodStar.releaseImage(4);
        System.gc();
        HollywoodStar.retainImage(5);
        HollywoodStar.loadWithProgress(false, 0, 0);
        TimedEvent.playSound(3);
    }
    
    /**
     * Screen 7's keys: directions follow districtLinks, and fire chooses a part; the studio, part
     * 3, is refused with message 16 unless an audition or shooting is due there.
     */
    public final void handleDistrictInput() {
        if (HollywoodStar.isActionPressed(UP)) {
            this.selectedDistrict = GameCanvas.districtLinks[this.selectedDistrict][0];
        }
        else if (HollywoodStar.isActionPressed(RIGHT)) {
            this.selectedDistrict = GameCanvas.districtLinks[this.selectedDistrict][1];
        }
        else if (HollywoodStar.isActionPressed(DOWN)) {
            this.selectedDistrict = GameCanvas.districtLinks[this.selectedDistrict][2];
        }
        else if (HollywoodStar.isActionPressed(LEFT)) {
            this.selectedDistrict = GameCanvas.districtLinks[this.selectedDistrict][3];
        }
        else if (HollywoodStar.isActionPressed(FIRE)) {
            if (3 == this.selectedDistrict) {
                int blocked = 0;
                if (this.shootingId == 0 && this.auditionId == 0) {
                    final long startTime = earliestStart((byte)3);
                    // If a studio event starts within 7200000 ms, screen 19 offers to wait for it
                    // instead.
                    if (startTime < 7200000L) {
                        openScreen(19, new Object[] { new Long(startTime) });
                        return;
                    }
                }
                final TimedEvent event = findEvent(isPlayerTurn() ? this.auditionId : this.shootingId);
                if (event == null) {
                    blocked = 1;
                }
                else if (!event.active && isPlayerTurn()) {
                    blocked = 1;
                }
                if (blocked != 0) {
                    openScreen(1, new Object[] { new Integer(16), new Integer(0) });
                    return;
                }
            }
            popCommand();
            setDistrict(this.selectedDistrict);
        }
    }
    
    /**
     * At most once per 43200 seconds: picks a job the known characters offer and the stats reach
     * (stats 1 and 3 get 5 of slack), and announces an audition about a day away.
     */
    public final void offerAudition(final int now) {
        if (now < this.lastOfferTime + 43200) {
            return;
        }
        int knownCharacters = 0;
        for (int i = 0; i < this.itemStates.length; ++i) {
            if (this.itemStates[i][1] != 0) {
                knownCharacters |= 1 << i;
            }
        }
        final int job = pickJob(knownCharacters, GameCanvas.playerStats[1] + 5, GameCanvas.playerStats[3] + 5, GameCanvas.playerStats[2]);
        this.lastOfferTime = now;
        if (-1 == job) {
            return;
        }
        int highestBit;
        int bits;
        // highestBit ends one past the top set bit: bits 0b0110 give 3, so dataIndex names
        // character 2.
        for (highestBit = 0, bits = (knownCharacters & getJobRow(job)[5]); bits != 0; bits >>= 1) {
            ++highestBit;
        }
        final TimedEvent audition = createEvent(2, HollywoodStar.toMillis(now + randomAround(86400)), HollywoodStar.toMillis(14400));
        audition.formatId = 131;
        audition.dataIndex = (byte)(highestBit - 1);
        audition.eventSlot = 3;
        audition.targetIndex = job;
        audition.textIndex = resolveChoice(job, audition.dataIndex);
        // Character 0's offer uses text 126, any other's 127.
        postMessage(audition.dataIndex, audition.dataIndex == 0 ? 126 : 127, 113, audition.eventId);
    }
    
    public final void updateIdle(final int n) {
    }
    
    /**
     * Marks each goal whose stat reaches its threshold; announcing opens screen 10 for it.
     */
    public final void checkGoals(final boolean silent) {
        for (int i = 0; i < this.levelData.length; ++i) {
            final short[] goal = this.levelData[i];
            if (goal[4] == 0 && meetsRequirement(goal)) {
                goal[4] = 1;
                if (!silent) {
                    openScreen(10, new Object[] { new Integer(i) });
                }
            }
        }
    }
    
    /**
     * Prepares screen 10: goals on stat 2 use text 163 and switch to the stats page on a key;
     * others use text 165 with the stat's name and threshold and close on a key.
     */
    public final void openGoal(final Object[] args) {
        this.goalIndex = ((Integer) args[0]).intValue();
        this.dialogMode = ((2 == this.levelData[this.goalIndex][3]) ? GameCanvas.dialogModeSimple : GameCanvas.modeDone);
        if (GameCanvas.dialogModeSimple == this.dialogMode) {
            this.goalLines = HollywoodStar.wrapText(HollywoodStar.format(HollywoodStar.getString(163), new Object[] { HollywoodStar.getString(this.levelData[this.goalIndex][0]) }), 3, 173);
        }
        else {
            final int n = 66 + this.levelData[this.goalIndex][3];
            this.goalLines = HollywoodStar.wrapText(HollywoodStar.format(HollywoodStar.getString(165), new Object[] { HollywoodStar.getString(this.levelData[this.goalIndex][0]), HollywoodStar.getString(n), new Integer(this.levelData[this.goalIndex][2]) }), 3, 173);
        }
        pushSoftkeys(-1, 0);
        TimedEvent.playSound(7);
    }
    
    public final void handleGoalInput(final int dt) {
        if (HollywoodStar.isKeyPressed(-8) || HollywoodStar.isActionPressed(FIRE) || HollywoodStar.isKeyPressed(-6)) {
            if (GameCanvas.dialogModeSimple == this.dialogMode) {
                this.dialogMode = GameCanvas.modeActive;
            }
            else {
                popCommand();
            }
        }
    }
    
    /**
     * The star's action at its place: fire, or a place with bit 0x2000, starts it by kind: 7 joins
     * the meeting, 18 opens screen 16, others set paused to 1 for the kind's handler below.
     */
    public final void updateInput(final int dt) {
        if (this.paused == 0 && (HollywoodStar.isActionPressed(FIRE) || (this.currentEntity[1] & 0x2000) != 0x0)) {
            switch (this.currentEntity[0]) {
                case 7: {
                    joinMeeting(findEvent(this.meetingId));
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
        // Kinds 2, 3 and 8 to 14 run the place's action; 5, 6 and 19 step a date; 17 opens screen
        // 7.
        switch (this.currentEntity[0]) {
            case 2: {
                runPlaceAction(dt);
                break;
            }
            case 9: {
                runPlaceAction(dt);
                break;
            }
            case 10: {
                runPlaceAction(dt);
                break;
            }
            case 11: {
                runPlaceAction(dt);
                break;
            }
            case 3: {
                runPlaceAction(dt);
                break;
            }
            case 8: {
                runPlaceAction(dt);
                break;
            }
            case 12: {
                runPlaceAction(dt);
                break;
            }
            case 13: {
                runPlaceAction(dt);
                break;
            }
            case 14: {
                runPlaceAction(dt);
                break;
            }
            case 5: {
                advanceTimer(dt);
                break;
            }
            case 6: {
                advanceTimer(dt);
                break;
            }
            case 17: {
                switch (this.paused) {
                    case 1: {
                        openScreen(7, null);
                        this.paused = 1000;
                        break;
                    }
                }
                break;
            }
            case 19: {
                advanceTimer(dt);
                break;
            }
        }
    }
    
    /**
     * Prepares screen 14: swaps picture set 4 for 9, wraps the report text with the day count, and
     * lays it out as a list with page scrolling.
     */
    public final void openWeeklyReport() {
        HollywoodStar.releaseImage(4);
        System.gc();
        HollywoodStar.retainImage(9);
        HollywoodStar.loadWithProgress(false, 0, 0);
        pushSoftkeys(4, 5);
        final int n = (int)((HollywoodStar.gameTime - 28800000L) / 86400000L);
        this.queue = HollywoodStar.wrapText(HollywoodStar.format(HollywoodStar.getString(36), new Object[] { new Integer(n) }), 3, 146);
        this.footerLines = HollywoodStar.wrapText(HollywoodStar.getString(37), 3, 162);
        TimedEvent.playSound(7);
        this.listState[0] = this.queue.size();
        this.listState[1] = 17;
        this.listState[2] = 18;
        this.listState[3] = 146;
        this.listState[4] = 161;
        this.listState[5] = 164;
        this.listState[6] = 18;
        this.listState[7] = 10;
        this.listState[8] = 161;
        this.listState[9] = TimedEvent.getLineHeight();
        this.listState[10] = 7109779;
        this.listState[11] = 13031401;
        this.listState[12] = 1;
        this.initDialogState(this.listState);
    }
    
    /**
     * Writes the game state; loadGame reads it back in the same order.
     */
    public final void saveState(final DataOutputStream dataOutputStream) throws IOException {
        HollywoodStar.writeGameTime(dataOutputStream);
        saveMainState(dataOutputStream);
        saveSettings(dataOutputStream);
        saveShootingId(dataOutputStream);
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
        dataOutputStream.writeByte((this.weekIndex & 0xF) | (this.dayOfWeek & 0xF) << 4);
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
        saveMeetingId(dataOutputStream);
        writeCounters(dataOutputStream);
        saveEventLists(dataOutputStream);
        saveTotals(dataOutputStream);
        saveBonuses(dataOutputStream);
    }
    
    /**
     * Orders the usable entities: the first is found relative to (-100, -100), each next one
     * relative to the previous one's position, skipping those already placed.
     */
    public final void buildFocusOrder() {
        int n = 0;
        for (int i = 0; i < this.entities.length; ++i) {
            if (canUse(i)) {
                ++n;
            }
        }
        this.focusOrder = new int[n];
        findNextFocus(0, -100, -100);
        for (int j = 1; j < this.focusOrder.length; ++j) {
            findNextFocus(j, this.itemPos[this.focusOrder[j - 1]][0], this.itemPos[this.focusOrder[j - 1]][1]);
        }
    }
    
    /**
     * Screen 14's keys: -7 or fire close it, -6 or -8 close it and queue help screen 17.
     */
    public final void advanceMenu(final int dt) {
        dispatchPress(this.listState, dt);
        if (HollywoodStar.isKeyPressed(-7) || HollywoodStar.isActionPressed(FIRE)) {
            popCommand();
        }
        else if (HollywoodStar.isKeyPressed(-6) || HollywoodStar.isKeyPressed(-8)) {
            popCommand();
            pushAction(17, null);
        }
    }
    
    /**
     * A date step at a place, returning the change to paused: at step 0 a character whose needs
     * are met or who is cooling opens the category list (1), otherwise the character screen opens
     * and -1 brings paused back to 0; at step 3 fire goes back.
     */
    public final int stepPlotRule(final int dt, final int index) {
        this.selectedNpc = this.entities[index][8];
        switch (this.viewMode) {
            case 0: {
                if (hasRequirements()) {
                    this.selectedCategory = 0;
                    setState(this.viewMode + 1);
                    return 1;
                }
                openScreen(3, null);
                return -1;
            }
            case 3: {
                if (HollywoodStar.isActionPressed(FIRE)) {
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
        HollywoodStar.writeFrameSets(dataOutputStream, GameCanvas.dateHistory);
    }
    
    public final void updateNpcInfo() {
        if (HollywoodStar.isActionPressed(FIRE) || HollywoodStar.isKeyPressed(-8) || HollywoodStar.isKeyPressed(-6)) {
            popSoftkeys();
            popCommand();
        }
    }

    public final void setSoftkeyLabel(final int side, final int label) {
        GameCanvas.softkeyLabels[side] = label;
    }
    
    public final void clearDetail() {
        this.textLines = null;
        popSoftkeys();
    }
    
    /**
     * The pending event with the earliest start, or null.
     */
    public final TimedEvent findNextEvent() {
        TimedEvent earliest = null;
        for (int i = 0; i < this.activeEvents.size(); ++i) {
            final TimedEvent event = (TimedEvent)this.activeEvents.elementAt(i);
            if (event.isPending() && (earliest == null || earliest.startTime > event.startTime)) {
                earliest = event;
            }
        }
        return earliest;
    }
    
    public final void resetScroll() {
        popSoftkeys();
    }
    
    public final void clearCache() {
        this.menuLayout = null;
    }
    
    public final void resetTimer() {
        popSoftkeys();
    }
    
    public final void setUnlocked(final int index) {
        this.itemStates[index][1] = 1;
    }
    
    public static void sleepMillis(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (Exception ex) {}
    }
    
    public final void onPaused() {
        this.suspended = true;
    }
    
    /**
     * Mirror of saveMainState: [4] as an int, [0] not stored, the rest as bytes.
     */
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
        GameCanvas.history = HollywoodStar.readByteRows(dataInputStream);
        this.starGender = dataInputStream.readByte();
        this.startDate = dataInputStream.readLong();
    }
    
    /**
     * Unread messages or a pending event count as news.
     */
    public final boolean hasProgress() {
        return countEntries(0) > 0 || this.hasTarget();
    }
    
    /**
     * Bit i of the short becomes goal i's reached flag.
     */
    public final void readNpcFlags(final DataInputStream dataInputStream) throws IOException {
        this.hasPending = dataInputStream.readBoolean();
        final short bits = dataInputStream.readShort();
        for (int i = 0; i < this.levelData.length; ++i) {
            this.levelData[i][4] = (short)(bits >> i & 0x1);
        }
    }
    
    /**
     * Queues a screen for advanceQueue without checking canStart.
     */
    public final void pushAction(final int code, final Object[] args) {
        this.deferredCommands.push(new Object[] { new Integer(code), args });
    }
    
    public final void keyReleased(final int keyCode) {
        HollywoodStar.releaseKey(keyCode);
    }
    
    /**
     * Lays out a date's list with count rows and puts the cursor on selected after the reset.
     */
    public final void setCommand(final int count, final int selected) {
        this.commandParams[0] = count;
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
        this.commandParams[13] = selected;
    }
    
    /**
     * Bottom panel and date panel for the star's place, unless it is 1000 (screen 7) or there is
     * no place.
     */
    public final void paintBody(final Graphics graphics) {
        if (1000 != this.paused && -1 != this.currentItem) {
            if (this.paused == 0) {
                drawStatusPanel(graphics);
            }
            switch (this.currentEntity[0]) {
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
    
    /**
     * Relations list, or with a row open the character's name, kind, relation and ranking over its
     * description.
     */
    public final void paintDetail(final Graphics graphics) {
        if (!this.active) {
            paintNodeList(this.listState, graphics);
            return;
        }
        drawFramedRect(graphics, 15594232, 7955611, 1, 17, 165, 191);
        final int character = ((Integer)this.listedIndices.elementAt(this.listState[13])).intValue();
        HollywoodStar.drawAlignedString(graphics, this.labels[character], 3, 3, 18, Graphics.TOP | Graphics.LEFT, 16765440);
        HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(84 + this.itemData[character][3]), 3, 163, 18, Graphics.TOP | Graphics.RIGHT, 15462893);
        paintStatRow(graphics, character, 2, 94, 3, 3, 38, 6, 16777215, 95, 3, 163, 38, 10, 16777215);
        paintNodeList(this.dialogParams, graphics);
    }
    
    /**
     * Screen 16: help text 365 and the wake time between arrows.
     */
    public final void paintHint(final Graphics graphics) {
        graphics.setColor(7578054);
        graphics.fillRect(16, 144, 144, 56);
        HollywoodStar.drawLines(graphics, HollywoodStar.wrapText(HollywoodStar.getString(365), 3, 140), 3, 88, 165, Graphics.HCENTER | Graphics.VCENTER, 16444050);
        HollywoodStar.drawAlignedString(graphics, "<- " + HollywoodStar.formatTime(-1, -1, HollywoodStar.getHour(this.wakeTime), HollywoodStar.getMinute(this.wakeTime)) + " +>", 3, 88, 186, Graphics.TOP | Graphics.HCENTER, 16777215);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
    }

    /**
     * Screens 6 and 19: the event waited for as title, then text 366.
     */
    public final void paintHeader(final Graphics graphics) {
        drawMessageBox(graphics, currentMessage());
        HollywoodStar.drawLines(graphics, HollywoodStar.wrapText(HollywoodStar.getString(366), 3, 171), 3, 2, 20, 0, 16777215);
    }

    public final int[] getMenuLayout() {
        return this.menuLayout;
    }

    /**
     * Per-step update: counts the override timer down and clears the override at 0, moves the
     * cursor entity, animates, then records the value so the next step can see a change.
     */
    public final void updateEntity(final int index, final int dt) {
        final int[] entity = this.entities[index];
        if (entity[5] > 0) {
            entity[5] = Math.max(0, entity[5] - dt);
            if (entity[5] == 0) {
                setLevel(index, 0);
            }
        }
        if (hasFlag(index, 16)) {
            moveCursor();
        }
        if (hasFlag(index, 1)) {
            stepAnimation(index, dt, false);
        }
        entity[3] = itemValue(index);
    }
    
    public final void paintActor(final int index, final Graphics graphics) {
        if ((this.entities[index][1] & 0x1000) != 0x0) {
            return;
        }
        if (hasFlag(index, 1)) {
            drawItemSprite(index, graphics);
        }
    }
    
    /**
     * drawRect covers one pixel more in width and height than fillRect, so the border encloses the
     * filled area.
     */
    public static void drawFramedRect(final Graphics graphics, final int border, final int fill, final int x, final int y, final int width, final int height) {
        graphics.setColor(fill);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(border);
        graphics.drawRect(x, y, width, height);
    }
    
    public final boolean hasFlag(final int index, final int flag) {
        return hasEntityFlag(index, flag);
    }
    
    /**
     * Mirror of saveLists.
     */
    public final void readLists(final DataInputStream dataInputStream) throws IOException {
        this.inbox.setSize(dataInputStream.readShort());
        for (int i = 0; i < this.inbox.size(); ++i) {
            this.inbox.setElementAt(HollywoodStar.readIntArray(dataInputStream), i);
        }
        this.scheduledMessages.setSize(dataInputStream.readShort());
        for (int j = 0; j < this.scheduledMessages.size(); ++j) {
            this.scheduledMessages.setElementAt(HollywoodStar.readIntArray(dataInputStream), j);
        }
    }
    
    /**
     * After an audition: a pass creates costRow[6] shootings, the i-th about i days plus a random
     * day after the audition ends; for category 2 each is pushed a day at a time while hasOverlap
     * finds a close one. A fail drops the job.
     */
    public final void scheduleShootings(final boolean passed, final TimedEvent audition) {
        if (passed) {
            final short[] costRow = this.getJobRow(audition.targetIndex);
            for (int i = 0; i < costRow[6]; ++i) {
                final TimedEvent shooting = this.createEvent(3, audition.startTime + audition.duration + HollywoodStar.toMillis(i * 86400 + randomAround(86400)), HollywoodStar.toMillis(14400));
                shooting.active = true;
                shooting.formatId = 132;
                shooting.dataIndex = audition.dataIndex;
                shooting.eventSlot = 3;
                shooting.targetIndex = audition.targetIndex;
                shooting.textIndex = audition.textIndex;
                if (2 == costRow[1]) {
                    // push the follow-up a day later while it collides with another event
                    while (this.hasOverlap(shooting)) {
                        shooting.startTime += 86400000L;
                        this.resolveOverlaps(shooting);
                    }
                }
                this.reinsertEvent(shooting);
            }
        }
        else {
            GameCanvas.instance.removeAvailableJob(audition.targetIndex);
        }
    }

    /**
     * Screen 15's round: while choosing, -6 opens message 10 and -7 or the timer scores; once
     * scored, fire or -6 retries a failed audition or closes, and a labelled -7 closes.
     */
    public final void updateRound(int dt) {
        if (-1 != advSkipPattern && 15 == peekFrameId()) {
            TimedEvent.stopSound(advSkipPattern);
            advSkipPattern = -1;
        }
        if (HollywoodStar.isKeyPressed(-6) && state == 0) {
            instance.openScreen(1, new Object[]{new Integer(10), new Integer(0)});
            return;
        }
        if (state == 1) {
            currentDialogue = -1;
            if (HollywoodStar.isActionPressed(FIRE) || (HollywoodStar.isKeyPressed(-6))) {
                HollywoodStar.resetKeys();
                // A failed audition gets its one retry: message 33 and a fresh round.
                if (!isComplete() && retries > 0 && 0 == sceneRating) {
                    retries--;
                    openScreen(1, new Object[]{new Integer(33), new Integer(0)});
                    resetRound();
                    return;
                }
                popCommand();
            } else if (-1 != softkeyLabels[0] && HollywoodStar.isKeyPressed(-7)) {
                HollywoodStar.resetKeys();
                popCommand();
            }
            return;
        }
        if (state != 0) {
            return;
        }
        if (HollywoodStar.isKeyPressed(-7)) {
            computeScore();
        }
        timeLeft -= dt;
        if (timeLeft <= 0) {
            computeScore();
            return;
        }
        dispatchPress(listState, dt);
    }

    public final void updateSkip(int dt) {
        updateFrame(dt);
        if (HollywoodStar.gameTime >= skipStartTime + skipDuration) {
            popCommand();
        }
    }

    /**
     * True when the stat named by column 3 reaches the threshold in column 2.
     */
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
            while (!hidden) {
                // A change of suspension resets keys and mutes or unmutes once.
                if (suspended != wasSuspended) {
                    wasSuspended = suspended;
                    HollywoodStar.resetKeys();
                    TimedEvent.setMuted(suspended);
                }
                if (suspended) {
                    sleepMillis(200L);
                    frameTime = 0L;
                    continue;
                }
                clockMillis = System.currentTimeMillis();
                // The first frame after a reset or suspension counts 0 ms.
                tickElapsed = (frameTime == 0L) ? 0L : clockMillis - frameTime;
                if (tickElapsed > 1000L) {
                    tickElapsed = 1000L;
                }
                if (tickElapsed < 0L) {
                    tickElapsed = 0L;
                }
                frameTime = clockMillis;
                ++elapsedTicks;
                updateTick((int) tickElapsed);
                repaintNow();
                // Splash timing uses the same clamped elapsed time.
                updateSplash((int) tickElapsed);

                HollywoodStar.rightPending = false;
                HollywoodStar.leftPending = false;
                // Keys gathered since the last frame become the action keys the next frame reads.
                System.arraycopy(HollywoodStar.queuedKeys, 0, HollywoodStar.actionKeys, 0, 4);
                HollywoodStar.clearKeys(HollywoodStar.queuedKeys);
                // A soft key still down is released at frame end, so a held key acts once.
                if (HollywoodStar.leftDown) {
                    keyReleased(-7);
                }
                if (HollywoodStar.rightDown) {
                    keyReleased(-6);
                }

                // Sleeps the rest of a 20 ms frame; a slow frame does not sleep.
                long delay = frameTime + 20L - System.currentTimeMillis();
                if (delay > 0L) {
                    sleepMillis(Math.min(delay, 2147483647L));
                }
            }
        } catch (Throwable e) {
        }
        // Reached when hidden is set or anything is thrown; the MIDlet is then destroyed.
        midlet.notifyDestroyed();
    }

    // keeps activeEvents ordered by start time
    public final void insertEvent(TimedEvent te) {
        int i;
        // Stops at the first event starting at or after te, so events with equal starts keep their
        // insertion order.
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

    /**
     * Reads each menu's title, then its entries as pairs {string id, mask}.
     */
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

    /**
     * Adds stepPlotRule's result to paused while a date runs at the place.
     */
    public final void advanceTimer(int dt) {
        if (paused == 0) {
            return;
        }
        paused += stepPlotRule(dt, currentItem);
    }

    public final void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xC62917);
        g.fillRect(x, y, w, h);
    }

    /**
     * Steps from from by dir (the first step by dir, then by its sign), wrapping in count, until
     * an entry with mask bit 1 or any entry without a mask; returns from after a full turn or when
     * dir is 0.
     */
    public final int findNextStop(int from, int count, int dir, int[] mask, boolean clamp) {
        int at = from;
        while (true) {
            at += dir;
            dir = sign(dir);
            at = wrapValue(at, count, clamp);
            if (from == at) {
                return at;
            }
            if (mask == null || (mask[at] & 0x01) != 0) {
                return at;
            }
        }
    }

    /**
     * Errors during painting are swallowed, and paintSkip returns to 0 either way.
     */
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

    /**
     * Number of inbox messages with that read state.
     */
    public final int countEntries(int type) {
        int num = 0;
        for (int i = 0; i < inbox.size(); ++i) {
            if (type != ((int[]) inbox.elementAt(i))[0]) {
                continue;
            }
            ++num;
        }
        return num;
    }

    /**
     * Opens inbox message ei: marks it read, a first read of text 137 sets hasPending, the text is
     * formatted with its event's fields, and an event not yet accepted shows label 12 to accept
     * it.
     */
    public final void openEntry(int ei) {
        active = true;
        int[] entry = (int[]) inbox.elementAt(ei);
        if (137 == entry[3] && entry[0] == 0) {
            hasPending = true;
        }
        entry[0] = 1;
        TimedEvent seq = findEvent(entry[5]);
        if (seq == null) {
            // Without a live event an empty TimedEvent supplies the fields.
            seq = new TimedEvent();
        } else if (!seq.active) {
            setSoftkeyLabels(6, 12);
        }

        String text = HollywoodStar.getString(entry[3]);
        dialogLines = HollywoodStar.wrapText(HollywoodStar.format(text, seq.getFieldValues()), 3, 166);
        dialogParams = buildPanel(dialogLines);
    }

    /**
     * Opens an agenda event's text; an event already started becomes locked.
     */
    public final void showDetail(int item) {
        TimedEvent entry = (TimedEvent) activeEvents.elementAt(((Integer) listedIndices.elementAt(item)).intValue());
        String html = entry.getFormattedText();
        if (html == null) {
            return;
        }
        // Only events that have started are locked.
        if (entry.started) {
            entry.locked = true;
        }
        active = true;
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

    /**
     * Fire on a list row from dispatchPress: the title's options list, a map list or the title
     * menu, a message's inbox row, or a scene's slot.
     */
    public final void handleKey(int key) {
        HollywoodStar.resetKeys();

        if (inTimerMode()) {
            handleOptionsMenu(key);
            return;
        }

        switch (peekFrameId()) {
            case -1: {
                if (inList()) {
                    onListSelect(key);
                } else {
                    runAction(key);
                }
                break;
            }
            case 2: {
                openDialog(key);
                break;
            }
            case 15: {
                chooseLine(key);
                break;
            }
        }
    }

    public final void drawHelp(Graphics g) {
        drawFramedRect(g, 0xffffff, 0x8B5EA9, 2, 47, 172, 153);
        for (int i = 0; i < resultLines.size(); ++i) {
            HollywoodStar.drawAlignedString(g, (String) resultLines.elementAt(i), 3, 4, 50 + i * TimedEvent.getLineHeight(), Graphics.TOP | Graphics.LEFT, 0);
        }
    }

    /**
     * Draws the part's picture once into a 127x128 image after freeing memory, then reuses it each
     * frame.
     */
    public final void drawPreview(Graphics g) {
        if (backBuffer == null) {
            HollywoodStar.ensureFreeMemory(0x7F00);
            backBuffer = Image.createImage(127, 128);
            Graphics bg = backBuffer.getGraphics();
            bg.setColor(0);
            bg.fillRect(0, 0, 127, 128);
            HollywoodStar.drawFrame(bg, districtActions[passedLevel][2], 63, 64);
        }
        g.drawImage(backBuffer, 24, 46, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A character name in the relations list, or a line of the open description.
     */
    public final void drawLabel(Graphics g, int x, int y, int maxWidth, int lineH, int item, boolean selected) {
        if (!active) {
            if (selected) {
                g.setColor(0x6C7C93);
                g.fillRect(x, y, maxWidth, lineH);
            }
            HollywoodStar.drawAlignedString(g, labels[((Integer) listedIndices.elementAt(item)).intValue()], 3, x + 1, y, Graphics.TOP | Graphics.LEFT, 0xFAD2AB);
            return;
        }
        HollywoodStar.drawAlignedString(g, dialogLines.elementAt(item).toString(), 3, x + 1, y, Graphics.TOP | Graphics.LEFT, 0x3F3540);
    }

    /**
     * A ranking row: the name, or the star's address for -1, and the ranked value on the right.
     */
    public final void drawChoice(Graphics g, int x, int y, int maxWidth, int lineH, int item, boolean selected) {
        HollywoodStar.drawAlignedString(g, rankingOrder[item] == -1 ? ownLabel() : labels[rankingOrder[item]], 3, x, y, Graphics.TOP | Graphics.LEFT, 0);
        int num = rankingOrder[item] == -1 ? playerStats[2] : itemData[rankingOrder[item]][7];
        HollywoodStar.drawAlignedString(g, "" + num, 3, x + maxWidth, y, Graphics.TOP | Graphics.RIGHT, 0);
    }

    /**
     * The height is fixed at 220 whatever the display reports, and the centre follows it.
     */
    public final void showNotify() {
        screenWidth = this.getWidth();
        screenHeight = 220;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        onShown();
    }

    /**
     * Example with count 5: 5 gives 0 wrapped or 4 clamped, -1 gives 4 or 0; only one count is
     * added or taken, so steps must stay within count.
     */
    public final int wrapValue(int val, int count, boolean clamp) {
        if (val >= count) {
            if (clamp) {
                return count - 1;
            } else {
                return val - count;
            }
        } else if (val < 0) {
            if (clamp) {
                return 0;
            } else {
                return val + count;
            }
        }
        return val;
    }

    /**
     * An index past the current date list's options or categories.
     */
    public final boolean isLevelInvalid(int level) {
        if (2 == viewMode) {
            if (level < typeEventNames[selectedCategory].length) {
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

    /**
     * Kinds 8 to 10 multiply the rate by 1 + 40 * stat 3 / 100, or by 40 at stat 100: stat 50
     * gives 21.
     */
    public final int computeRate() {
        int r = itemInfo[currentItem][6];

        switch (currentEntity[0]) {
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
        boolean migrated;
        do {
            migrated = false;

            for (int i = 0; i < activeEvents.size(); ++i) {
                TimedEvent other = (TimedEvent) activeEvents.elementAt(i);
                if (other.type == te.type && other != te) {

                    // Each event counts as lasting at least 14400 seconds, converted by toMillis.
                    long m = Math.max(HollywoodStar.toMillis(14400), te.duration);
                    long m2 = Math.max(HollywoodStar.toMillis(14400), other.duration);
                    if (te.startTime + m >= other.startTime && te.startTime <= other.startTime + m2) {
                        // Moved to the other's end plus eventGap, then past the night; the do loop
                        // repeats until a whole pass moves nothing.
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
    }

    /**
     * Time until the earliest accepted, not yet started event in a slot, at most 14400000 ms when
     * there is none.
     */
    public final long earliestStart(byte slot) {
        long t = HollywoodStar.gameTime + 14400000L;
        for (int i = 0; i < activeEvents.size(); ++i) {
            TimedEvent te = (TimedEvent) activeEvents.elementAt(i);
            if (slot != te.eventSlot) {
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

    /**
     * The box colour alternates every 30 ms only while the hold key is down, since blinkRate is 0
     * otherwise.
     */
    public final void drawCursor(Graphics g) {
        g.setColor(0L == blinkRate * (clockMillis / 30L % 2L) ? 0x000000 : 0xFFFF);
        g.fillRect(168 + hitCount, 195, 5, 7);
        HollywoodStar.drawFrame(g, 2562, 170 + hitCount, 198);

        if (isHolding()) {
            updateHold();
        } else {
            clearHold();
        }
    }

    /**
     * Removes the event and every inbox message about it.
     */
    public final void removeEventById(int id) {
        for (int i = 0; i < activeEvents.size(); ++i) {
            int eventId = ((TimedEvent) activeEvents.elementAt(i)).eventId;
            if (id != eventId) {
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

    /**
     * Picks focusOrder[current]: per direction pair in turn, the usable unplaced entity nearest in
     * x to the right (dx 0) or to the left (dx 1), at or above (dy 0) or at or below (dy 1) the
     * point; the first pair that finds one wins.
     */
    public final void findNextFocus(int current, int x, int y) {
        focusOrder[current] = -1;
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
                    focusOrder[current] = j;
                    bestScore = cmpx;

                }
            }
            if (-1 != focusOrder[current]) {

                return;
            }
        }
    }

    public final byte todayCount(int from) {
        return history[0][from];
    }

    /**
     * Sum of the first end days of one action kind.
     */
    public final byte recentCount(int per, int end) {
        byte t = 0;

        for (int i = 0; i < end; ++i) {
            t += history[i][per];
        }

        return t;
    }

    /**
     * Draws the selected title entry between two frames placed half its text width plus 5 from the
     * centre.
     */
    public final void drawIcon(Graphics g, int x, int y, int maxWidth, int lineH, int item, boolean selected) {
        if (!selected) {
            return;
        }
        short labelId;
        if (inTimerMode()) {
            labelId = getOptionsMenu()[item];
        } else {
            labelId = menuItems[9][item];
        }

        int w = TimedEvent.getStringWidth(HollywoodStar.getString(labelId)) / 2;
        w += 5;

        HollywoodStar.drawFrame(g, 2304, x - w, y);
        HollywoodStar.drawFrame(g, 2305, x + w - 2, y);

        HollywoodStar.drawAlignedString(g, HollywoodStar.getString(labelId), 2, x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
    }

    public final void setSlot(int slot, int v) {
        costs[highByte(slot)] = (short) v;
    }

    /**
     * Whether the character has a type 1 event in the current part.
     */
    public final boolean hasEvent(int character) {
        for (int i = 0; i < activeEvents.size(); ++i) {
            TimedEvent te = (TimedEvent) activeEvents.elementAt(i);
            if (character == te.dataIndex && te.eventSlot == mode && 1 == te.type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets an entity's override value; a nonzero value lasts findStat's time, at least 1, after
     * which updateEntity clears it.
     */
    public final void setLevel(int node, int l) {
        int d[] = entities[node];
        if (l != 0) {
            d[5] = Math.max(1, findStat(node, l));
        }
        if (l != d[4]) {
            d[4] = l;

        }
    }

    /**
     * Writes version 23, the location and the game state into one record, adding it the first time
     * and overwriting the newest afterwards; failures are swallowed, leaving the old record.
     */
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

    /**
     * Whether any screen is open or waiting.
     */
    public final boolean hasPending() {
        if (actionStack.empty()) {
            if (deferredCommands.empty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists each stat a job needs (columns 7 to 9 for stats 1 to 3), with text 148 when the star
     * falls short and 147 when met.
     */
    public final String describeStats(int job) {
        if (-1 == job) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int[] statNames = {67, 68, 69};
        short[] row = getJobRow(job);
        for (int i = 7; i <= 9; ++i) {
            if (0 == row[i]) {
                continue;
            }
            int vi = 1 + i - 7;
            boolean miss = false;
            if (playerStats[vi] < row[i]) {
                miss = true;
            }
            sb.append("\n ");
            String template = HollywoodStar.getString(miss ? 148 : 147);
            sb.append(HollywoodStar.format(template, new Object[]{Integer.toString(row[i]), HollywoodStar.getString(statNames[i - 7])}));
        }
        return sb.toString();

    }

    public final void noop() {
    }

    /**
     * Shifts each history column a day, then charges 100 per whole week since startDate: week 0
     * does nothing; too little money opens message 41 or 42 (weeks 1 and 2); otherwise it pays
     * from a restarted startDate and shows message 40.
     */
    public final void checkWeekly() {
        for (int i = 0; i < HollywoodStar.dailyLimits.length; ++i) {
            shiftHistory(i);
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

        // Example: two weeks since startDate need 200.
        if (playerStats[4] < week * 100) {
            openScreen(1, new Object[]{new Integer(ev), new Integer(0)});
            return;
        } else {
            startDate = HollywoodStar.gameTime / 86400000L * 86400000L;
            HollywoodStar.applyDelta(4, -week * 100, 0, Integer.MAX_VALUE);
            HollywoodStar.flushPendingNotices();
            openScreen(1, new Object[]{new Integer(40), new Integer(0)});
        }
    }

    /**
     * i steps back after a removal so the next message is not skipped.
     */
    public final void removeEntriesFor(int eventId) {
        for (int i = 0; i < inbox.size(); ++i) {
            if (((int[]) inbox.elementAt(i))[5] != eventId) {
                continue;
            }
            inbox.removeElementAt(i);
            --i;
        }
    }

    /**
     * Whether no available job has this type.
     */
    public final boolean isFree(int jobType) {
        for (int i = 0; i < availableJobs.size(); ++i) {
            if (getJobType(((Integer) availableJobs.elementAt(i)).intValue()) != jobType) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Message count is read as a short but kept in a byte.
     */
    public final void loadMessages(DataInputStream dis) throws IOException {
        byte num = (byte) dis.readShort();
        messageIds = new byte[num];
        messageStyles = new byte[num];
        messageTexts = new String[num];
        for (int i = 0; i < num; ++i) {
            messageIds[i] = dis.readByte();
            messageStyles[i] = (byte) dis.readInt();
            messageTexts[i] = HollywoodStar.getString(dis.readInt());
        }
    }

    /**
     * Every part's action is mode 40 with its own index and picture frame.
     */
    public final void loadDistricts(DataInputStream dis) throws IOException {
        short num = dis.readShort();
        districtActions = new int[num][];
        districtNameIds = new int[num];
        districtLimits = new int[num];
        districtSounds = new int[num];
        for (int i = 0; i < num; ++i) {
            districtActions[i] = new int[3];
            districtActions[i][0] = 40;
            districtActions[i][1] = i;
            districtActions[i][2] = dis.readShort();
            districtNameIds[i] = dis.readInt();
            districtLimits[i] = dis.readInt();
            districtSounds[i] = dis.readInt();
        }
    }

    /**
     * Screen 17's args {text, title, right label if it scrolls, right label if it fits, left label
     * if it scrolls, left label if it fits}: the default keeps label 7 on the right and shows 3 on
     * the left only for long text.
     */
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
            pushSoftkeys(scrollLayout, scrollStyle);
        } else {
            pushSoftkeys(plainLayout, plainStyle);
        }
    }

    public final void loadState(DataInputStream dis) throws IOException {
        readDetailTable(dis);
        readOptionalSection(dis);
        loadWeekValues(dis);

        stateDelay = 0;
    }

    public final void loadUnits(DataInputStream dis) throws IOException {
        readTimedEvents(dis);
        loadRecords(dis);
    }

    /**
     * Reads the date categories with their options, hints and failure texts, then makes the
     * history if it does not exist yet.
     */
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
                    consumeCond[i][j][k] = dis.readByte();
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
        allocHistory();
    }

    /**
     * In part 3 this opens screen 7, or has applyPending open it once the game is idle.
     */
    public final void checkExit() {
        if (3 == passedLevel) {
            if (HollywoodStar.isIdle()) {
                openScreen(7, null);
                return;
            }
            alerted = true;
        }
    }

    /**
     * -1 becomes the last index and the length becomes 0, for moveCursor's neighbours.
     */
    public final int wrapTarget(int target) {
        if (target < 0) {
            target = focusOrder.length - 1;
        }
        return target % focusOrder.length;
    }

    /**
     * Position of entry max among the allowed entries, counting from 0, or max itself without a
     * mask.
     */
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

    public final int highByte(int value) {
        return value >> 8;
    }

    /**
     * Shows the pair and saves it one row up; popSoftkeys goes back a row, so every push needs one
     * pop.
     */
    public final void pushSoftkeys(int first, int second) {
        setSoftkeyLabels(first, second);
        softkeyDepth++;
        softkeyStack[softkeyDepth][0] = first;
        softkeyStack[softkeyDepth][1] = second;
    }

    /**
     * At depth 0 it reapplies row 0, which hides both labels.
     */
    public final void popSoftkeys() {
        if (softkeyDepth > 0) {
            softkeyDepth--;
        }
        setSoftkeyLabels(softkeyStack[softkeyDepth][0], softkeyStack[softkeyDepth][1]);
    }

    public final void setSoftkeyLabels(int first, int second) {
        softkeyLabels[0] = first;
        softkeyLabels[1] = second;
    }

    /**
     * Moves the star, then updates every entity unless a message is open.
     */
    public final void updateEntities(int dt) {
        updateStar(dt);
        if ((flags & 0x20000) == 0) {
            for (int index = 0; index < entities.length; index++) {
                updateEntity(index, dt);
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

    /**
     * The [0] label is drawn right-aligned and the [1] label left-aligned, brighter while their
     * key is down; the bar is left out over a scene (screen 15).
     */
    public final void drawSoftkeys(Graphics graphics, int x, int y, int width, int height, String title, String subtitle, boolean highlight, boolean highlight2) {
        if ((title != null || subtitle != null) && 15 != peekFrameId()) {
            drawFooterBar(graphics);
        }
        if (title != null) {
            HollywoodStar.drawAlignedString(graphics, title, 3, 175, 207, Graphics.TOP | Graphics.RIGHT, highlight ? 16777215 : 16764006);
        }
        if (subtitle != null) {
            HollywoodStar.drawAlignedString(graphics, subtitle, 3, 1, 207, Graphics.TOP | Graphics.LEFT, highlight2 ? 16777215 : subtitle == HollywoodStar.getString(12) ? 12380492 : 16764006);
        }
    }

    /**
     * Each step the star's entity takes the focused place unless input is blocked, the place's
     * kind drives updateInput, and the star's paused state is kept in its column 9 between steps.
     */
    public final void updateStar(int dt) {
        activeIndex = selectedIndex;
        starEntity = entities[activeIndex];
        if (!isInputBlocked()) {
            starEntity[10] = focusOrder[focusIndex];
        }
        currentItem = starEntity[10];
        currentEntity = entities[currentItem];
        paused = starEntity[9];
        if (-1 != starEntity[10]) {
            updateInput(dt);
        }
        starEntity[9] = paused;
    }

    /**
     * Moves the focus to the next or previous entry depending on which lies on the pressed side
     * along the pressed axis: right moves to the next entry if it is at or right of the cursor,
     * else to the previous one if that is right of it.
     */
    public final void moveCursor() {
        if (!isInputBlocked() && !eventInterrupted) {
            int nextFocus = wrapTarget(focusIndex + 1);
            int prevFocus = wrapTarget(focusIndex - 1);
            short[] nextPos = itemPos[focusOrder[nextFocus]];
            short[] prevPos = itemPos[focusOrder[prevFocus]];
            int axis = !HollywoodStar.isActionPressed(DOWN) && !HollywoodStar.isActionPressed(UP) ? 0 : 1;
            if (!HollywoodStar.isActionPressed(RIGHT) && !HollywoodStar.isActionPressed(DOWN)) {
                if (HollywoodStar.isActionPressed(LEFT) || HollywoodStar.isActionPressed(UP)) {
                    if (prevPos[axis] < itemPos[cursorEntity][axis]) {
                        focusIndex = prevFocus;
                    } else if (nextPos[axis] <= itemPos[cursorEntity][axis]) {
                        focusIndex = nextFocus;
                    }
                }
            } else if (nextPos[axis] >= itemPos[cursorEntity][axis]) {
                focusIndex = nextFocus;
            } else if (prevPos[axis] > itemPos[cursorEntity][axis]) {
                focusIndex = prevFocus;
            }
            entities[cursorEntity][1] &= ~0x1000;
        } else {
            entities[cursorEntity][1] |= 0x1000;
        }
        setPos(cursorEntity, itemPos[focusOrder[focusIndex]]);
    }

    /**
     * A game step in mode 40: retries a deferred meeting, advances time, animation and events,
     * then announces new goals.
     */
    public final void updateFrame(int elapsed) {
        if (dirty && HollywoodStar.isCooldownOver()) {
            dirty = false;
            triggerEventAction(findEvent(meetingId));
            resetCursor();
        }
        HollywoodStar.advanceTime(elapsed);
        advanceAnimation(elapsed);
        HollywoodStar.tickEvents(elapsed);
        updateEvents(elapsed);
        checkGoals(false);
    }

    /**
     * Menu screen keys: up and down move the cursor, fire or a labelled -6 returns the chosen
     * entry's id; -1 means no choice this step.
     */
    public final int handleInput(int code, int[] values) {
        if (HollywoodStar.isActionPressed(UP)) {
            moveListCursor(values, -1);
        } else if (HollywoodStar.isActionPressed(DOWN)) {
            moveListCursor(values, 1);
        } else if (HollywoodStar.isActionPressed(FIRE) || HollywoodStar.isKeyPressed(-6) && -1 != softkeyLabels[1]) {
            return values[0];
        }
        return -1;
    }

    public final void updateTimers(int elapsed) {
        if (active) {
            dispatchPress(dialogParams, elapsed);
        }
    }

    /**
     * For each known character of kind 3 or 4 whose time has come: picks a record the relation
     * allows and creates an invitation about a day away, at the record's hour if set; the first
     * time (time 0) only sets the next time, about info[9] days away.
     */
    public final void checkSchedules(int now) {
        for (int index = 0; index < itemStates.length; index++) {
            int[] state = itemStates[index];
            if (state[1] != 0) {
                int[] info = itemData[index];
                int kind4 = info[3] != 4 ? 0 : 1;
                int kind3 = info[3] != 3 ? 0 : 1;
                if ((kind4 != 0 || kind3 != 0) && state[3] <= now) {
                    Vector available = findAvailable(state);
                    if (!available.isEmpty()) {
                        if (state[3] != 0) {
                            int recordIndex = ((Integer) available.elementAt(random(available.size()))).intValue();
                            int[] record = recordTable[recordIndex];
                            long when = HollywoodStar.toMillis(now + randomAround(86400));
                            if (record[9] >= 0) {
                                // Adds the hours to reach the record's hour: at 15:00 for hour 9
                                // it adds (24 + 9 - 15) % 24 = 18.
                                when += HollywoodStar.timeToMillis(0, (24 + record[9] - HollywoodStar.getHour(when)) % 24, 0, 0);
                            }
                            TimedEvent event = createEvent(1, when, HollywoodStar.toMillis(record[10]));
                            event.formatId = (short) record[7];
                            event.dataIndex = (byte) index;
                            event.eventSlot = (byte) record[8];
                            event.recordRow = (byte) recordIndex;
                            postMessage(event.dataIndex, kind3 != 0 ? record[4] : record[5], record[6], event.eventId);
                        }
                        state[3] = now + randomAround(86400 * info[9]);
                    }
                }
            }
        }
    }

    /**
     * Once a job fits a character of kind 4 and the stats reach it, message 136 is posted; a day
     * after cachedTime message 137 is posted once.
     */
    public final void checkUnlocks(int now) {
        if (!hasBonus) {
            int mask = 0;
            for (int index = 0; index < itemStates.length; index++) {
                if (4 == itemData[index][3]) {
                    mask |= 1 << index;
                }
            }
            for (int index = 0; index < jobs.length; index++) {
                short[] row = jobs[index];
                if (3 != row[1] && (row[5] & mask) != 0 && playerStats[1] >= row[7] && playerStats[3] >= row[9] && playerStats[2] >= row[8]) {
                    hasBonus = true;
                    postMessage(0, 136, 114, -1);
                    break;
                }
            }
        }
        if (!canBuy && -1 != cachedTime && HollywoodStar.toSeconds(HollywoodStar.gameTime) >= cachedTime + 86400) {
            canBuy = true;
            postMessage(cachedId, 137, 115, -1);
        }
    }

    /**
     * Screen 16's keys: -7 closes, right and left move the wake time by 600000 ms within limits,
     * fire or -6 closes and advances the clock to it.
     */
    public final void handleTimeKeys(int code) {
        if (!HollywoodStar.isKeyPressed(-6) && !HollywoodStar.isActionPressed(FIRE)) {
            if (HollywoodStar.isKeyPressed(-7)) {
                HollywoodStar.resetKeys();
                removeCommand(16);
                return;
            }
            if (HollywoodStar.isActionPressed(RIGHT)) {
                wakeTime = Math.min(Math.min(wakeTime + 600000L, nextWakeTime()), HollywoodStar.gameTime + 10800000L);
                return;
            }
            if (HollywoodStar.isActionPressed(LEFT)) {
                wakeTime = Math.max(wakeTime - 600000L, HollywoodStar.gameTime);
            }
            return;
        }
        HollywoodStar.resetKeys();
        removeCommand(16);
        HollywoodStar.advanceClock(wakeTime - HollywoodStar.gameTime);
    }

    /**
     * Screen 19's keys: -7 or -8 close, -6 or fire close and advance the clock by the delay plus
     * 60000 ms.
     */
    public final void handleTimeCommands() {
        if (HollywoodStar.isKeyPressed(-7) || HollywoodStar.isKeyPressed(-8)) {
            HollywoodStar.resetKeys();
            popCommand();
        }
        if (HollywoodStar.isKeyPressed(-6) || HollywoodStar.isActionPressed(FIRE)) {
            HollywoodStar.resetKeys();
            popCommand();
            HollywoodStar.advanceClock(nextTick + 60000L);
        }
    }

    /**
     * [0] is skipped, [4] written as an int and the others as bytes, as readPlayerState expects.
     */
    public final void saveMainState(DataOutputStream stream) throws IOException {
        for (int index = 0; index < playerStats.length; index++) {
            switch (index) {
                case 0:
                    break;
                case 4:
                    stream.writeInt(playerStats[index]);
                    break;
                default:
                    stream.writeByte(playerStats[index]);
                    break;
            }
        }
        HollywoodStar.writeByteRows(stream, history);
        stream.writeByte(starGender);
        stream.writeLong(startDate);
    }

    /**
     * Goal i's reached flag becomes bit i of one short.
     */
    public final void saveFlags(DataOutputStream stream) throws IOException {
        stream.writeBoolean(hasPending);
        short bits = 0;
        for (int index = 0; index < levelData.length; index++) {
            bits |= (levelData[index][4] & 1) << index;
        }
        stream.writeShort(bits);
    }

    /**
     * Paints in layers: the loader or splash until ready; then the map unless a blocking screen is
     * open or the title runs, the mode's panels, every open screen bottom to top, and the soft
     * keys.
     */
    public final void paintGame(Graphics graphics) {
        if (2 != gameMode) {
            HollywoodStar.drawLoadingScreen(graphics);
            return;
        }
        if (splashIndex < lastSplash) {
            drawBackdrop(graphics);
            return;
        }
        if (inputLock == 0 && (flags & 0x100000) == 0) {
            // While a mode switch is pending with no screen open nothing is drawn.
            if (!hasStackItems() && currentCommandCode != requestedMode) {
                return;
            }
            if (!hasBlockingFrame() && 17 != currentCommandCode) {
                drawPreview(graphics);
                paintMap(graphics);
                if (viewMode == 0) {
                    HollywoodStar.drawEventHints(graphics);
                }
            }
        }
        if (!hasBlockingFrame()) {
            paintMode(graphics);
        }
        paintStack(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (0 == inputLock && (softkeyLabels[0] >= 0 || softkeyLabels[1] >= 0)) {
            drawSoftkeys(graphics, footerMarginX, screenHeight - footerHeight - footerMarginBottom, screenWidth - 2 * footerMarginX, footerHeight, HollywoodStar.getString(softkeyLabels[0]), HollywoodStar.getString(softkeyLabels[1]), HollywoodStar.leftDown || HollywoodStar.leftPending, HollywoodStar.rightDown || HollywoodStar.rightPending);
        }
    }

    /**
     * Whether a screen of the code is open or waiting.
     */
    public final boolean hasCommand(int code) {
        for (int index = 0; index < actionStack.size(); index++) {
            if (code == ((Integer) ((Object[]) actionStack.elementAt(index))[0]).intValue()) {
                return true;
            }
        }
        for (int index = 0; index < deferredCommands.size(); index++) {
            if (code == ((Integer) ((Object[]) deferredCommands.elementAt(index))[0]).intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records whose relation need the character's relation meets.
     */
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
        stream.writeShort(inbox.size());
        int index = 0;
        while (index < inbox.size()) {
            HollywoodStar.writeIntArray(stream, (int[]) inbox.elementAt(index));
            index++;
        }
        stream.writeShort(scheduledMessages.size());
        index = 0;
        while (index < scheduledMessages.size()) {
            HollywoodStar.writeIntArray(stream, (int[]) scheduledMessages.elementAt(index));
            index++;
        }
    }

    public final void collectGarbage() {
        HollywoodStar.releaseImage(9);
        System.gc();
    }

    /**
     * True in mode 40 once its loading is over.
     */
    public final boolean isCareerLoaded() {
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

    /**
     * The bar fills 174 pixels over progress 0..1000, so 500 fills 87; then text 39 or 40.
     */
    public final void paintLoading(Graphics graphics) {
        paintLoadingText(graphics);
        if (1000 > loadProgress) {
            drawProgressBar(graphics, 1, 203, 174, 15, 174 * loadProgress / 1000, 16765440, 5596781);
        }
        HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(1000 > loadProgress ? 39 : 40), 2, 88, 204, Graphics.TOP | Graphics.HCENTER, 16777215);
    }

    /**
     * Menu screen: a title band sized to its lines, then the entries stacked round the middle with
     * the selected one boxed. Example: three entries and one title line give top = -14 + 0 + 116 =
     * 102.
     */
    public final void paintMenu(Graphics graphics, Object menuData) {
        int[] values = (int[]) ((Object[]) menuData)[0];
        Vector lines = (Vector) ((Object[]) menuData)[1];
        int extraHeight = lines.size() <= 1 ? 0 : TimedEvent.getLineHeight() * (lines.size() - 1);
        graphics.setColor(7578054);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setColor(6908847);
        graphics.fillRect(0, 2, 176, 15 + extraHeight);
        int rowHeightText = TimedEvent.getLineHeight();
        int gap = 2;
        for (int row = 0; row < lines.size(); row++) {
            HollywoodStar.drawAlignedString(graphics, (String) lines.elementAt(row), 2, 88, gap + rowHeightText * row, Graphics.HCENTER, 16770925);
        }
        short[] options = findScript(values);
        int rowHeight = 14;
        int top = -(options.length / 2) * 14 + (options.length % 2 == 0 ? 7 : 0) + (14 * (2 * lines.size() + 1) / 2 + 1 < 112 ? 116 : 28 + extraHeight);
        drawBox(graphics, 0, top + values[1] * 14, 176, 14);
        for (int option = 0; option < options.length; option++) {
            HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(options[option]), 2, 88, top + rowHeight * option, Graphics.TOP | Graphics.HCENTER, option == values[1] ? 16777215 : 0);
        }
        if (softkeyLabels[0] == -1 && softkeyLabels[1] == -1) {
            HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(31), 2, 88, 217, Graphics.BOTTOM | Graphics.HCENTER, 16777215);
        }
    }

    /**
     * Closes the top screen, if any, through its close action.
     */
    public final void popCommand() {
        runCommand(actionStack.empty() ? null : (Object[]) actionStack.pop());
    }

    /**
     * Close actions by screen code, after clearing the star's bit 0x10000 for flag 0x20 and
     * resetting keys so the closing key does not act again.
     */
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
                clearDetail();
                return;
            case 12:
                applyPending();
                return;
            case 14:
                resetToTitle();
                return;
            case 15:
                endEvent();
                return;
            case 16:
                resetScroll();
                return;
            case 17:
                restartAll();
                return;
            case 19:
                resetTimer();
                return;
            default:
                return;
        }
    }

    /**
     * Closes the topmost screen with the code wherever it is in the stack.
     */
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
        finished = false;
        showDialog(-1);
    }

    public final void paintInbox(Graphics graphics) {
        if (!active) {
            paintNodeList(listState, graphics);
            return;
        }
        drawFramedRect(graphics, 15594232, 4754774, 0, 16, 175, 191);
        int[] message = (int[]) inbox.elementAt(listState[13]);
        HollywoodStar.drawAlignedString(graphics, labels[message[2]], 3, 2, 18, Graphics.TOP | Graphics.LEFT, 16765540);
        paintNodeList(dialogParams, graphics);
    }

    public final void paintDialogList(Graphics graphics) {
        if (!active) {
            paintNodeList(listState, graphics);
            return;
        }
        drawFramedRect(graphics, 15594232, 4754774, 0, 17, 175, 191);
        paintNodeList(dialogParams, graphics);
    }

    /**
     * Closes the open detail and restores the soft keys.
     */
    public final void closeDialog() {
        showDialog(-1);
        popSoftkeys();
        dialogLines = null;
        rankingOrder = null;
    }

    public final void paintNodeList(int[] params, Graphics graphics) {
        paintFilteredNodeList(params, null, graphics);
    }

    /**
     * Draws rows from the first shown one; style 2 centres a short list, style 4 draws all rows at
     * the same y; a scrollbar shows when rows exceed a page. Example: 30 rows, 13 a page, page
     * style: 3 pages and a thumb of 182 / 3 = 60.
     */
    public final void paintFilteredNodeList(int[] params, int[] itemFlags, Graphics graphics) {
        if (params[0] <= 0) {
            return;
        }
        int rowHeight = params[9];
        // At most a page of rows, with hidden rows still using up the count.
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
                drawRow(graphics, params[1], y + ((params[12] & 4) != 0 ? 0 : rowHeight * (shown++ - params[15])), params[3], rowHeight, item, item == params[13]);
            }
        }
        if (params[16] < params[0]) {
            // scrollbar track and thumb
            graphics.setColor(params[10]);
            graphics.fillRect(params[5], params[6], params[7], params[8]);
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
        TimedEvent.playSound(districtSounds[mode]);
    }

    public final void saveEventCount(DataOutputStream stream) throws IOException {
        stream.writeInt(jobProgress);
    }

    /**
     * Writes the per-type counts, then the available and the finished jobs, as loadJobs reads.
     */
    public final void saveEventLists(DataOutputStream stream) throws IOException {
        HollywoodStar.writeShortArray(stream, counts);
        stream.writeShort(availableJobs.size());
        for (int index = 0; index < availableJobs.size(); index++) {
            stream.writeInt((Integer) availableJobs.elementAt(index));
        }
        stream.writeShort(finishedEvents.size());
        for (int index = 0; index < finishedEvents.size(); index++) {
            stream.writeInt((Integer) finishedEvents.elementAt(index));
        }
    }

    /**
     * Whether no available job is of this type; errors on a job are skipped.
     */
    public final boolean isEventTypeFree(int type) {
        for (int index = 0; index < availableJobs.size(); index++) {
            try {
                if (getJobRow(((Integer) availableJobs.elementAt(index)).intValue())[0] == type) {
                    return false;
                }
            } catch (Exception e) {}
        }
        return true;
    }

    /**
     * A character can be dated while cooling, or when stats 2 and 3 reach its needs.
     */
    public final boolean hasRequirements() {
        if (isCooling(selectedNpc)) {
            return true;
        }
        if (playerStats[2] >= itemData[selectedNpc][4] && playerStats[3] >= itemData[selectedNpc][5]) {
            return true;
        }
        return false;
    }

    /**
     * Close action of screen 15: an audition schedules shootings or drops the job (messages 12 or
     * 13), a shooting ends (34 or 37); the event goes, the clock advances by 3600000 / tickMillis,
     * and pictures swap back.
     */
    public final void endEvent() {
        popSoftkeys();
        TimedEvent event = findEvent(isPlayerTurn() ? auditionId : shootingId);
        if (event != null) {
            event.silent = true;
            int message;
            if (isPlayerTurn()) {
                scheduleShootings(sceneRating != 0, event);
                message = sceneRating == 0 ? 13 : 12;
            } else {
                message = sceneRating == 0 ? 37 : 34;
            }
            event.finish();
            removeEventById(event.eventId);
            openScreen(1, new Object[]{new Integer(message), new Integer(0)});
        }
        HollywoodStar.advanceTime((int) (0L == HollywoodStar.tickMillis ? 0L : 3600000L / HollywoodStar.tickMillis));
        statusText = null;
        HollywoodStar.releaseImage(6);
        System.gc();
        HollywoodStar.retainImage(4);
        HollywoodStar.loadWithProgress(false, 0, 0);
    }

    /**
     * Screen 12's box grows up from the bottom with its lines and rows; kind 0 shows each value
     * with its change, e.g. 40+5, kind 1 a bar per value with the change.
     */
    public final void paintReport(Graphics graphics) {
        int rowHeight = 14;
        int headerHeight = rowHeight * (1 + reportLines.size());
        if (1 == reportMode) {
            rowHeight += 4;
        }
        int height = headerHeight + rowHeight * castNames.length;
        int top = 218 - height;
        drawFramedRect(graphics, 0, 4042280, 16, top, 144, height);
        HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(0), 3, 88, 204, Graphics.TOP | Graphics.HCENTER, 16771196);
        HollywoodStar.drawLines(graphics, reportLines, 3, 88, top + 1, Graphics.TOP | Graphics.HCENTER, 16777215);
        int y = top + reportLines.size() * 14;
        for (int row = 0; row < castNames.length; row++) {
            HollywoodStar.drawAlignedString(graphics, castNames[row], 3, 18, y, Graphics.TOP | Graphics.LEFT, 16777215);
            int change = targetValues[row] - currentValues[row];
            String text = new StringBuffer().append(change > 0 ? "+" : "").append(change).toString();
            if (reportMode == 0) {
                if (change == 0) {
                    text = Integer.toString(currentValues[row]);
                } else {
                    text = new StringBuffer().append(Integer.toString(currentValues[row])).append(text).toString();
                }
            } else {
                drawProgressBar(graphics, 20, y + 13, 136, 4, 136 * currentValues[row] / 100, 16765440, 5662573);
            }
            HollywoodStar.drawAlignedString(graphics, text, 3, 156, y, Graphics.TOP | Graphics.RIGHT, 0);
            y += rowHeight;
        }
    }

    /**
     * Close action of screen 6: normal tick rate and the meeting finished.
     */
    public final void resumeRecord() {
        HollywoodStar.tickMillis = 90L;
        finishEvent(findEvent(meetingId));
    }

    /**
     * Whether stats 1 to 3 reach the audition job's needs.
     */
    public final boolean canAffordEvent() {
        TimedEvent event = findEvent(auditionId);
        if (playerStats[1] >= getJobRow(event.targetIndex)[7] && playerStats[2] >= getJobRow(event.targetIndex)[8] && playerStats[3] >= getJobRow(event.targetIndex)[9]) {
            return true;
        }
        return false;
    }

    /**
     * Puts the focus index on the entity the star is at.
     */
    public final void resetCursor() {
        for (int index = 0; index < focusOrder.length; index++) {
            if (currentItem == focusOrder[index]) {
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

    /**
     * A character's stat plus delta within 0..100.
     */
    public final int clampedStat(int item, int stat, int delta) {
        return Math.max(0, Math.min(itemStates[item][stat] + delta, 100));
    }

    /**
     * The studio action: an audition needs the job's stats (message 19 and no scene when short, 11
     * otherwise), a shooting stores its sound and shows 35; the scene screen opens under the
     * message.
     */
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
            advSkipPattern = (short) (8 + getJobRow(findEvent(shootingId).targetIndex)[2] - 1);
        }
        if (needsConfirm != 0) {
            openScreen(15, null);
        }
        openScreen(1, new Object[]{new Integer(message), new Integer(0)});
    }

    /**
     * Enters the part in mode: its action {40, index, frame} runs as enterMode(40, {index,
     * frame}).
     */
    public final void applyOption() {
        passedLevel = mode;
        int[] action = districtActions[passedLevel];
        int actionId = action[0];
        int[] args = new int[action.length - 1];
        System.arraycopy(action, 1, args, 0, args.length);
        runAction(actionId, args);
        busy = true;
    }

    public final String getItemName(int index) {
        if (isLocked(index)) {
            return HollywoodStar.getString(20);
        }
        return typeEventNames[selectedCategory][index];
    }

	/**
	 * Sets up shared state before loadAll runs: the stacks and vectors, the list layouts, -1 for
	 * each index that means none, and a full-screen 176x220 canvas that becomes the current
	 * display.
	 */
	public GameCanvas(MIDlet m) {
		// Four pairs, one per quadrant test in findNextFocus.
		directions = new byte[] { 0, 0, 0, 1, 1, 1, 1, 0 };
		midlet = m;
		instance = this;
		actionStack = new Stack();
		deferredCommands = new Stack();
		activeEvents = new Vector();
		listedIndices = new Vector();
		availableJobs = new Vector();
		finishedEvents = new Vector();
		resultLines = new Vector();
		listState = new int[18];
		commandParams = new int[18];
		bonusRow = new short[14];
		messageIndex = -1;
		forcedMessageStyle = -1;
		selectedIndex = -1;
		currentItem = -1;
		activeUnit = -1;
		cachedTime = -1;
		focusX = -1;
		advSkipPattern = -1;
		selectionMode = -1;
		initHistory();
		setSoftkeyLabels(-1, -1);
		setFullScreenMode(true);
		screenWidth = 176;
		screenHeight = 220;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		display = Display.getDisplay(m);
		display.setCurrent(this);
	}

	public final void keyPressed(int keyCode) {
		HollywoodStar.onKeyPressed(keyCode);
	}

	/** The key as it is pressed: it closes a finished loading screen. */
	public final void handleLoadKey(int keyCode) {
		if (inputLock > 0 && loadProgress >= 1000) {
			finishLoad();
		}
	}

	/** Loading progress: 0 to 100 while the game loads, 0 to 1000 while a city loads. */
	public final void setLoadProgress(int progress) {
		loadProgress = progress;
		repaintNow();
	}

	/** Whether the loading screen was shown long enough; then the game is loaded. */
	public final boolean isTimeElapsed(long ms) {
		if (ms < 1000L) {
			return false;
		}
		gameMode = 2;
		return true;
	}

	/**
	 * inputLock 1 holds input and mode changes until finishLoad.
	 */
	public final void beginTransition(int name, int limit) {
		inputLock = 1;
		loadProgress = 0;
		startValues = new int[] { name, limit };
	}

	public final void finishLoad() {
		inputLock = 0;
		HollywoodStar.resetKeys();
		repaintNow();
	}

	public final void checkLoadConfirm() {
		if (loadProgress >= 1000 && (HollywoodStar.isActionPressed(FIRE) || HollywoodStar.isKeyPressed(-6) || HollywoodStar.isKeyPressed(-7))) {
			finishLoad();
		}
	}

	public final void paintLoadingText(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (startValues != null) {
			HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(startValues[0]), 2, 88, 100, Graphics.TOP | Graphics.HCENTER, 16777215);
		}
	}

	/** Leaves the current mode before another one starts. */
	public final void leaveMode() {
		switch (currentCommandCode) {
		case 17:
			collectGarbage();
			return;
		case 40:
			shutdown();
			return;
		default:
			return;
		}
	}

	public final void stopActions() {
		TimedEvent.releasePlayer();
		HollywoodStar.resetKeys();
	}

	public final void setMusic(boolean on) {
		if (on) {
			TimedEvent.playSound(2);
		} else {
			TimedEvent.releasePlayer();
		}
	}

	/**
	 * Turning sound off also releases the current player.
	 */
	public static void setSoundEnabled(boolean on) {
		musicEnabled = on;
		if (!on) {
			TimedEvent.releasePlayer();
		}
	}

	/** The MIDlet is destroyed: the career is kept, the loop ends. */
	public static void onDestroyed() {
		if (instance == null) {
			return;
		}
		if ((currentCommandCode & 0x20) != 0) {
			instance.saveGame();
		}
		instance.hidden = true;
	}

	/** Opens the first deferred command that can start now. */
	public final void advanceQueue() {
		for (int i = 0; i < deferredCommands.size(); i++) {
			Object[] command = (Object[]) deferredCommands.elementAt(i);
			int code = ((Integer) command[0]).intValue();
			if (canStart(code)) {
				// Removed before it opens; only one opens per call, so queued screens open one per
				// tick.
				deferredCommands.removeElementAt(i);
				openScreen(code, (Object[]) command[1]);
				return;
			}
		}
	}

	/**
	 * Fire or either soft key confirms.
	 */
	private final boolean confirmed() {
		return HollywoodStar.isActionPressed(FIRE) || HollywoodStar.isKeyPressed(-6) || HollywoodStar.isKeyPressed(-7);
	}

	/** Runs the update of the screen on top of the stack. */
	public final void updateTopScreen(int tick) {
		advanceQueue();
		switch (peekFrameId()) {
		case 1:
			// Message box keys: up and down scroll the lines, a confirm closes it.
			if (HollywoodStar.isActionPressed(UP) && firstLine > 0) {
				firstLine--;
			} else if (HollywoodStar.isActionPressed(DOWN) && firstLine + visibleLines < messageLines.size()) {
				firstLine++;
			} else if (confirmed()) {
				popCommand();
			}
			return;
		case 2:
			// Inbox keys: -7 or -8 close the open message or else the inbox.
			if (HollywoodStar.isKeyPressed(-7) || HollywoodStar.isKeyPressed(-8)) {
				HollywoodStar.resetKeys();
				if (active) {
					active = false;
					setSoftkeyLabels(6, 0);
				} else {
					popCommand();
				}
			} else if (active && 12 == softkeyLabels[1] && HollywoodStar.isKeyPressed(-6)) {
				HollywoodStar.resetKeys();
				findEvent(((int[]) inbox.elementAt(listState[13]))[5]).active = true;
				setSoftkeyLabels(6, 0);
			} else if (active && (HollywoodStar.isActionPressed(FIRE) || HollywoodStar.isKeyPressed(-6))) {
				HollywoodStar.resetKeys();
				active = false;
				setSoftkeyLabels(6, 0);
			} else if (active) {
				updateTimers(tick);
			} else if (HollywoodStar.isActionPressed(FIRE) || HollywoodStar.isKeyPressed(-6)) {
				HollywoodStar.resetKeys();
				updateMenu(listState[13]);
			} else {
				dispatchPress(listState, tick);
			}
			return;
		case 3:
			updateNpcInfo();
			return;
		case 4:
			int[] values = (int[]) ((Object[]) ((Object[]) actionStack.peek())[2])[0];
			int value = handleInput(tick, values);
			if (value != -1) {
				HollywoodStar.resetKeys();
				popCommand();
				// The menu is closed before its action runs, so the action can open a screen in
				// its place.
				runMenu(values[2], values[1], value);
			} else if (6 == softkeyLabels[0] && HollywoodStar.isKeyPressed(-7)) {
				HollywoodStar.resetKeys();
				popCommand();
			}
			return;
		case 6:
			updateSkip(tick);
			return;
		case 7:
			byte district = mode;
			handleDistrictInput();
			// A part change from screen 7 enters that part.
			if (mode != district) {
				applyOption();
			} else if (HollywoodStar.isKeyPressed(-7)) {
				popCommand();
			}
			return;
		case 10:
			handleGoalInput(tick);
			return;
		case 12:
			if (confirmed()) {
				popCommand();
			}
			return;
		case 14:
			advanceMenu(tick);
			return;
		case 15:
			updateRound(tick);
			return;
		case 16:
			handleTimeKeys(tick);
			return;
		case 17:
			if (textLines != null && textLines.size() > maxLines) { // More, while there is more of the text
				setSoftkeyLabel(1, lineStart + maxLines < textLines.size() ? 3 : -1);
			}
			if (textLines != null && HollywoodStar.isActionPressed(UP)) {
				lineStart = Math.max(0, lineStart - 1);
			} else if (textLines != null && HollywoodStar.isActionPressed(DOWN)) {
				lineStart = Math.max(0, Math.min(textLines.size() - maxLines, lineStart + 1));
			} else if (3 == softkeyLabels[1] && HollywoodStar.isKeyPressed(-6)) {
				HollywoodStar.resetKeys();
				lineStart = Math.min(textLines.size() - maxLines, lineStart + maxLines);
			} else if (confirmed()) {
				popCommand();
			}
			return;
		case 19:
			handleTimeCommands();
			return;
		default:
			// With no screen open in the career: a date's list, a map list, or the map, where -6
			// opens pause menu 8 and -7 the inbox.
			if (0x20 != (currentCommandCode & 0x20) || inputLock > 0) {
				return;
			}
			if (1 == viewMode || 2 == viewMode) {
				dispatchPress(commandParams, tick);
			} else if (inList()) {
				if (HollywoodStar.isKeyPressed(-7)) {
					HollywoodStar.resetKeys();
					if (active) {
						active = false;
						popSoftkeys();
						return;
					}
					clearDetail();
					selectionMode = -1;
					return;
				}
				if (active) {
					updateTimers(tick);
					return;
				}
				dispatchPress(listState, tick);
			} else if (HollywoodStar.isKeyPressed(-6)) {
				HollywoodStar.resetKeys();
				openScreen(4, new Object[] { new Integer(8) });
			} else if (HollywoodStar.isKeyPressed(-7)) {
				HollywoodStar.resetKeys();
				openScreen(2, null);
			}
			return;
		}
	}

	/** What a menu of screen 4 does with the entry chosen. */
	public final void runMenu(int menu, int index, int action) {
		switch (menu) {
		case 8:
			handlePauseMenu(index);
			return;
		case 4:
		case 10:
			handleOptionsMenu(index);
			return;
		default:
			handleMenuAction(action);
			return;
		}
	}

	/** Paints the lists of the map over its panels, then the screens of the stack, the lowest first. */
	public final void paintStack(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// A map list's header is string 383 plus the selection mode.
		if (inList() || 0 == selectionMode && !hasBlockingFrame()) {
			drawMessageBox(graphics, HollywoodStar.getString(383 + selectionMode));
			if (0 == selectionMode) {
				paintDetail(graphics);
			} else {
				paintNodeList(listState, graphics);
			}
		}
		for (int i = 0; i < actionStack.size(); i++) {
			Object[] entry = (Object[]) actionStack.elementAt(i);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			switch (((Integer) entry[0]).intValue()) {
			case 1:
				drawMessageBox(graphics, null);
				// The box is sized to the shown lines; style 0 and the others use different fills.
				drawFramedRect(graphics, 16777215, messageStyle == 0 ? 4042280 : 11601179, 4, 40, 167, 16 + visibleLines * TimedEvent.getLineHeight());
				for (int line = 0; line < visibleLines && firstLine + line < messageLines.size(); line++) {
					HollywoodStar.drawAlignedString(graphics, (String) messageLines.elementAt(firstLine + line), 3, 88, 48 + line * TimedEvent.getLineHeight(), Graphics.TOP | Graphics.HCENTER, 16777215);
				}
				break;
			case 2:
				drawMessageBox(graphics, HollywoodStar.getString(4 == selectionMode ? 385 : 2));
				if (selectionMode == 4) {
					paintDialogList(graphics);
				} else {
					paintInbox(graphics);
				}
				break;
			case 3:
				drawMessageBox(graphics, null);
				drawNpcInfo(graphics);
				break;
			case 4:
				paintMenu(graphics, entry[2]);
				break;
			case 6:
			case 19:
				paintHeader(graphics);
				break;
			case 7:
				drawDistricts(graphics);
				break;
			case 10:
				drawGoalPanel(graphics);
				break;
			case 12:
				if (2 == reportMode) {
					drawMessageBox(graphics, (String) reportLines.elementAt(0));
					drawStatBars(graphics);
				} else {
					paintReport(graphics);
				}
				break;
			case 14:
				drawWeeklyReport(graphics);
				break;
			case 15:
				drawMessageBox(graphics, topicTitles[getStarGender()][sceneIndex]);
				paintNodeList(listState, graphics);
				if (1 == state) {
					drawStatus(graphics);
				}
				break;
			case 16:
				paintHint(graphics);
				break;
			case 17:
				drawMessageBox(graphics, textTitle);
				drawFramedRect(graphics, 16777215, 9133737, 2, 47, 172, 153);
				for (int line = 0; line < maxLines && lineStart + line < textLines.size(); line++) {
					HollywoodStar.drawAlignedString(graphics, (String) textLines.elementAt(lineStart + line), 3, 4, 50 + line * TimedEvent.getLineHeight(), Graphics.TOP | Graphics.LEFT, 0);
				}
				break;
			default:
				break;
			}
		}
	}

	/** The title of screens 6 and 19: the event waited for. */
	public final String currentMessage() {
		TimedEvent event = findEvent(6 == peekFrameId() ? meetingId : auditionId);
		if (event == null || event.getFormattedText() == null) {
			return HollywoodStar.getString(15);
		}
		return event.getFormattedText();
	}

	public final void openHelp() {
		openScreen(17, null);
	}

	/** A list of count rows of height rowHeight on the map; mode says what a choice does. */
	public final void openList(int count, int rowHeight, int mode) {
		listState[0] = count;
		listState[1] = 2;
		listState[2] = 18;
		listState[3] = 163;
		listState[4] = 182;
		listState[5] = 168;
		listState[6] = 18;
		listState[7] = 5;
		listState[8] = 182;
		listState[9] = rowHeight;
		listState[10] = 7109779;
		listState[11] = 13031401;
		listState[12] = 0;
		initDialogState(listState);
		selectionMode = mode;
	}

	/** Screen 4: a menu of the menu table, with its title; one opened over the map closes with Back. */
	public final Object openMenu(Object[] args) {
		int menu = ((Integer) args[0]).intValue();
		pushSoftkeys(-1, -1);
		if ((0x20 & currentCommandCode) != 0) {
			// Over the map a menu shows Back and OK instead of no labels.
			setSoftkeys(true, true);
		}
		return new Object[] { buildNodeInfo(menu), HollywoodStar.wrapText(menuTitles[menu], 3, 170) };
	}

	/** Screen 12: the report of a change, each value before and after. */
	public final void openNews(Object[] args) {
		reportMode = ((Integer) args[0]).intValue();
		reportLines = HollywoodStar.wrapText((String) args[1], 3, 140);
		castNames = (String[]) args[2];
		currentValues = (int[]) args[3];
		int[] deltas = (int[]) args[4];
		targetValues = new int[currentValues.length];
		for (int i = 0; i < currentValues.length; i++) {
			// The shown target is the current value plus its change.
			targetValues[i] = currentValues[i] + deltas[i];
		}
		pendingPayload = args[5];
		pushSoftkeys(-1, 0);
		TimedEvent.playSound(4);
	}

	/** Screen 7: the parts of the city. */
	public final void openSkipScreen() {
		selectedDistrict = mode;
		pushSoftkeys(6, -1);
	}

	/**
	 * Close action of screen 7: restores soft keys and frees the star.
	 */
	public final void closeReport() {
		popSoftkeys();
		paused = 0;
		starEntity[9] = 0;
	}

	/**
	 * Close action of screen 1: restores flags and soft keys.
	 */
	public final void closeMessage() {
		messageIndex = -1;
		flags = savedStateFlags;
		messageLines = null;
		popSoftkeys();
	}

	/** The labels of the screen just opened, Back and OK, in place of the state that it saved. */
	public final void setSoftkeys(boolean right, boolean left) {
		// Drops the pair just pushed before pushing the new one, so the depth stays the same.
		softkeyDepth--;
		pushSoftkeys(right ? 6 : -1, left ? 0 : -1);
	}

	public final void setScrollArrows(int first, int more) {
		firstLine = (byte) first;
		// At most 10 lines show at once.
		visibleLines = (byte) Math.min(messageLines.size(), 10);
	}

	public final void showDialog(int dialog) {
		active = dialog != -1;
	}

	/** The clock and the money, over the map. */
	public final void drawInfo(Graphics graphics) {
		drawFramedRect(graphics, 16777215, 4042280, -1, -1, 178, 16);
		HollywoodStar.drawAlignedString(graphics, HollywoodStar.formatTime(HollywoodStar.month, HollywoodStar.day, HollywoodStar.hour, HollywoodStar.minute), 3, 2, 1, Graphics.TOP | Graphics.LEFT, HollywoodStar.isNightTime(HollywoodStar.gameTime) ? 9013759 : 16777215);
		HollywoodStar.drawAlignedString(graphics, "$" + playerStats[4], 3, 174, 1, Graphics.TOP | Graphics.RIGHT, 16765440);
	}

	/** The part of the city: its picture and its places, the bottom panel naming the place chosen. */
	public final void paintMap(Graphics graphics) {
		graphics.setColor(5870005);
		// Frames the 127x128 picture that drawPreview draws at (24, 46).
		graphics.fillRect(0, 0, 176, 46);
		graphics.fillRect(0, 174, 176, 46);
		graphics.fillRect(0, 46, 24, 128);
		graphics.fillRect(151, 46, 25, 128);
		for (int i = 0; i < entities.length; i++) {
			paintActor(i, graphics);
		}
		paintBody(graphics);
	}

	public final void clearRedraw() {
		flags &= ~0x100;
		repaintNow();
	}

	/**
	 * A countdown of ms for updateMode.
	 */
	public final void initPlotTimer(int ms) {
		plotTimerElapsed = 0;
		plotTimerLength = ms;
	}

	/** The map's soft keys, over the title's none, which every screen over the map gives back: the inbox on the right, label mode (Menu) on the left. */
	public final void startTimer(int mode) {
		resetSoftkeys();
		pushSoftkeys(2, mode);
	}

	/**
	 * Keeps the place's base value at 1 while the star is idle there.
	 */
	public final void advanceFrame() {
		if (-1 != currentItem && 0 == paused) {
			setItemValue(currentItem, 1);
		}
	}

	/** The title's own keys: the menu, or the options list that replaces it. */
	public final void updateTitleInput(int dt) {
		if (hasBuffer()) {
			if (HollywoodStar.isKeyPressed(-7) || HollywoodStar.isKeyPressed(-8)) {
				HollywoodStar.resetKeys();
				clearCache();
				return;
			}
			dispatchPress(getMenuLayout(), dt);
			return;
		}
		dispatchPress(listState, dt);
	}

	/** Moves the cursor of a list; fire hands the row chosen to handleKey. */
	public final void dispatchPress(int[] list, int dt) {
		if (list == null || list[0] <= 0) {
			return;
		}
		list[14] = list[13];
		int step = 0;
		if (HollywoodStar.isActionPressed(UP) || HollywoodStar.isActionPressed(LEFT)) {
			step = -1;
		} else if (HollywoodStar.isActionPressed(DOWN) || HollywoodStar.isActionPressed(RIGHT)) {
			step = 1;
		}
		// On the title, menu 9's masks decide which entries the cursor stops on.
		int[] mask = list == listState && 17 == currentCommandCode && !hasBuffer() ? masks[9] : null;
		// Page style moves the first shown row a page at a time and has no cursor.
		if ((list[12] & 1) != 0) {
			if (step != 0) {
				// Example: 30 rows, 13 a page: the first row goes 0, 13, 17.
				list[15] = Math.max(0, Math.min(list[15] + step * list[16], list[0] - list[16]));
			}
			return;
		}
		if (step != 0) {
			list[13] = findNextStop(list[13], list[0], step, mask, false);
			updateScroll(list, mask);
		}
		if (HollywoodStar.isActionPressed(FIRE) || HollywoodStar.isKeyPressed(-6)) {
			handleKey(list[13]);
		}
	}

	public final int extraPage(int rest) {
		return rest != 0 ? 1 : 0;
	}

	public final int getListValue(int[] list, int cursor) {
		return menuItems[list[2]][cursor];
	}

	public final boolean inTimerMode() {
		// The options list is open over the title.
		return 17 == currentCommandCode && hasBuffer();
	}

	/** A list of the map is open: the relations (0) or the ranking (1). */
	public final boolean inList() {
		return (0 == selectionMode || 1 == selectionMode) && !hasStackItems();
	}

	/**
	 * The row chosen in a list that is not a screen: a date's choice, or the title menu's entry; on the map,
	 * where a meeting that the star accepted starts, the star takes part in it.
	 */
	public final void runAction(int index) {
		if (viewMode != 0) {
			advanceInteraction(index);
			// The date's step result is stored on the star.
			starEntity[9] = paused;
			return;
		}
		if (0x20 == (currentCommandCode & 0x20)) {
			joinMeeting(findEvent(meetingId));
			return;
		}
		selectMenuOption(index);
	}

	public final void runAction(int mode, int[] args) {
		enterMode(mode, args);
	}

	/**
	 * Saves, then returns to the title mode.
	 */
	public final void exitToTitle() {
		saveGame();
		enterMode(17, null);
	}

	public final void handleDefaultSelection(int index) {
		selectionMode = -1;
		popSoftkeys();
	}

	/**
	 * Rebuilds the rows for the agenda (4) or the inbox (other modes).
	 */
	public final void setResultMode(int mode) {
		listedIndices = new Vector();
		if (4 == mode) {
			collectAvailable();
		} else {
			scheduleWeekly();
		}
		selectionMode = mode;
	}

	/** A new career: the star of the gender chosen, in the first part of the city. */
	public final void startCareer(int gender) {
		starGender = (byte) gender;
		resetAll();
		resetPlot();
		enabled = true;
		// Character 0 starts known and welcome message 394 is posted.
		setUnlocked(0);
		postMessage(0, 394, 393, -1);
		applyOption();
	}

	/** Opens the row index of the inbox or of the agenda. */
	public final void updateMenu(int index) {
		if (index < 0 || index >= listState[0]) {
			return;
		}
		listState[13] = index;
		updateScroll(listState, null);
		if (4 == selectionMode) {
			showDetail(index);
		} else {
			openEntry(index);
		}
	}

	/**
	 * Row of the first message about event seq, or -1.
	 */
	public final int indexOfRecord(int seq) {
		for (int i = 0; i < inbox.size(); i++) {
			if (((int[]) inbox.elementAt(i))[5] == seq) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Row of the next pending event in the agenda, or -1.
	 */
	public final int targetIndex() {
		TimedEvent next = findNextEvent();
		for (int i = 0; i < listedIndices.size(); i++) {
			if (activeEvents.elementAt(((Integer) listedIndices.elementAt(i)).intValue()) == next) {
				return i;
			}
		}
		return -1;
	}

	/** Keeps the messages of the last week, the newest first. */
	public final void pruneInbox(int seconds) {
		deliverMessages();
		int oldest = HollywoodStar.toSeconds(HollywoodStar.gameTime) - seconds;
		for (int i = inbox.size() - 1; i >= 0; i--) {
			if (((int[]) inbox.elementAt(i))[1] < oldest) {
				inbox.removeElementAt(i);
			}
		}
	}

	/** Announces an event: a message for the inbox, {unread, time, who, text, title, event}. */
	public final void postMessage(int index, int text, int title, int seq) {
		// Stamped with the current time, so deliverMessages moves it to the inbox at once.
		scheduledMessages.addElement(new int[] { 0, HollywoodStar.toSeconds(HollywoodStar.gameTime), index, text, title, seq });
		deliverMessages();
		TimedEvent.playSound(5);
	}

	public final void clearItemStates() {
		for (int i = 0; i < itemStates.length; i++) {
			itemStates[i][1] = 0;
			itemStates[i][2] = 0;
			itemStates[i][3] = 0;
			itemStates[i][4] = 0;
		}
	}

	/** The lists of a career: what was tried on each date, what was reached. */
	public final void initLists() {
		// A fresh success table, and no goal reached.
		dateHistory = new byte[labels.length][consumeCond.length][8];
		for (int i = 0; i < levelData.length; i++) {
			levelData[i][4] = 0;
		}
	}

	public final void clearLists() {
		clearCache();
		listedIndices = new Vector();
		selectionMode = -1;
	}

	public final void clearSelection() {
		listState[13] = 0;
		selectionMode = -1;
	}

	/** The game step's animation clock. */
	public final void advanceAnimation(int elapsed) {
		animTime += elapsed;
		stateDelay = Math.max(0, stateDelay - elapsed);
	}

	/** Runs the events as game time passes, then the rules that schedule new ones. */
	public final void updateEvents(int elapsed) {
		for (int i = 0; i < activeEvents.size(); i++) {
			TimedEvent event = (TimedEvent) activeEvents.elementAt(i);
			// An event whose tick returns true is removed, and i steps back so the next one is not
			// skipped.
			if (event.tick(HollywoodStar.gameTime)) {
				removeEventById(event.eventId);
				i--;
			}
		}
		int now = HollywoodStar.toSeconds(HollywoodStar.gameTime);
		checkSchedules(now);
		checkUnlocks(now);
		offerAudition(now);
		deliverMessages();
	}

	/**
	 * Input is blocked while loading, with a screen open or during a date.
	 */
	public final boolean isInputBlocked() {
		return inputLock > 0 || hasStackItems() || viewMode != 0;
	}

	public final boolean isBusy() {
		return inputLock > 0 || stateDelay > 0;
	}

	public final boolean isActorBusy() {
		return paused != 0;
	}

	public final boolean isHolding() {
		return HollywoodStar.isKeyActive(-5) || HollywoodStar.isKeyActive(KEY_NUM5);
	}

	/** The pictures shown before the title, each from its time on; a key skips them. */
	public final void updateSplash(int dt) {
		if (2 != gameMode || splashIndex >= lastSplash) {
			return;
		}
		// Any key jumps to the last splash step.
		if (HollywoodStar.actionKeys[0] != 0) {
			HollywoodStar.resetKeys();
			splashIndex = lastSplash;
		}
		elapsedTicks += dt;
		// Advances past every step whose start has passed, so a long frame can skip a step.
		while (splashIndex < lastSplash && elapsedTicks >= splashScreens[splashIndex + 1][0]) {
			splashIndex++;
		}
	}

	public final boolean canUse(int index) {
		// Focusable: a place (bit 4) that is not a star entity (0x8000).
		return (entities[index][1] & 4) != 0 && (entities[index][1] & 0x8000) == 0;
	}

	/**
	 * Whether index is already among the first current entries of focusOrder.
	 */
	public final boolean isLinked(int index, int current) {
		for (int i = 0; i < current; i++) {
			if (focusOrder[i] == index) {
				return true;
			}
		}
		return false;
	}

	public final void selectItem(int index) {
		currentItem = index;
		currentEntity = entities[index];
	}

	public final int random(int n) {
		if (n <= 0) {
			return 0;
		}
		// Clearing the sign bit keeps the remainder in 0..n-1; n of 0 or less gives 0.
		return (rng.nextInt() & 0x7fffffff) % n;
	}

	public final int pickTarget() {
		if (jobs == null || jobs.length == 0) {
			return -1;
		}
		return random(jobs.length);
	}

	public final int findStat(int node, int level) {
		// Override time: the place's duration in whole minutes times level, or level itself for a
		// place without itemInfo.
		return itemInfo[node] == null ? level : itemInfo[node][7] / 60000 * level;
	}

	/** A job the star can get: its kind is offered and the stats reach it. */
	public final int pickJob(int offered, int skill, int looks, int fame) {
		Vector fit = new Vector();
		for (int i = 0; i < jobs.length; i++) {
			short[] row = jobs[i];
			// The job's offering bits must meet a known character and stats 1, 3 and 2 must reach
			// its needs.
			if ((row[5] & offered) != 0 && row[7] <= skill && row[9] <= looks && row[8] <= fame) {
				fit.addElement(new Integer(i));
			}
		}
		if (fit.isEmpty()) {
			return -1;
		}
		return ((Integer) fit.elementAt(random(fit.size()))).intValue();
	}

	public final short[] getJobRow(int index) {
		return jobs[index];
	}

	public final int getJobType(int job) {
		return getJobRow(job)[0];
	}

	public final int getJobLevel(int job) {
		return getJobRow(job)[4];
	}

	/** The career's earnings: the job's pay, which its stat changes hand over. */
	public final void payJob(int job) {
		earnedTotal += getJobRow(job)[13];
	}

	public final void extendEvent(TimedEvent event) {
		if (event != null) {
			event.duration += HollywoodStar.toMillis(3600);
			reinsertEvent(event);
		}
	}

	public final boolean isCooling(int item) {
		return itemStates[item][3] > HollywoodStar.toSeconds(HollywoodStar.gameTime);
	}

	public final boolean isLocked(int index) {
		return itemStates[index][1] == 0;
	}

	public final boolean isKnown(int npc) {
		return itemStates[npc][1] != 0;
	}

	public final boolean isOptionAvailable(int choice) {
		return playerStats[4] >= consumeCond[selectedCategory][choice][4];
	}

	public final boolean isBackOption(int option) {
		return option >= (1 == viewMode ? consumeCond.length : typeEventNames[selectedCategory].length);
	}

	/** The running audition takes the studio, unless the star's shooting runs and the audition was not accepted. */
	public final boolean isPlayerTurn() {
		// Relies on findEvent finding the audition when a shooting exists.
		return auditionId != 0 && (0 == shootingId || findEvent(auditionId).active);
	}

	public final long getTimeSlot() {
		return HollywoodStar.toMillis(1800);
	}

	public final long eventGap() {
		return HollywoodStar.toMillis(3600);
	}

	public final long nextWakeTime() {
		return HollywoodStar.gameTime + getNextWaitTime();
	}

	public final TimedEvent getCurrentEvent() {
		return findEvent(meetingId);
	}

	public final boolean hasCurrentEvent() {
		return getCurrentEvent() != null;
	}

	public final void swapRanking(int i, int j) {
		int k = rankingOrder[i];
		rankingOrder[i] = rankingOrder[j];
		rankingOrder[j] = k;
	}

	public final String ownLabel() {
		return HollywoodStar.getString(getStarGender() == 1 ? 363 : 364);
	}

	public final void selectNpc(int index) {
		selectedNpc = ((Integer) listedIndices.elementAt(index)).intValue();
		clearDetail();
		selectionMode = -1;
	}

	public final void selectJob(int index) {
		clearDetail();
		selectionMode = -1;
	}

	public final void stopDialog() {
		paused = 0;
	}

	public final void setActorAnimation(int actor, int animation, boolean restart) {
		entities[actor][4] = animation;
		if (restart) {
			entities[actor][6] = 0;
		}
	}

	public final void applyArea(int x, int y, int width, int height) {
		footerHeight = height;
		footerMarginX = x;
		// Space left under the bar: screen height minus y minus height.
		footerMarginBottom = screenHeight - y - height;
	}

	/** Today's count of one kind of action; the history keeps one row a day. */
	public final void incrementCounter(int event) {
		history[0][event]++;
	}

	/** The history of the actions, one row a day, made where there is none yet; a new day shifts it (checkWeekly). */
	public final void allocHistory() {
		if (history == null) {
			history = new byte[8][HollywoodStar.dailyLimits.length];
		}
	}

	/** A meeting at this place is going on: the star takes part in it, unless a screen is in the way. */
	public final void joinMeeting(TimedEvent event) {
		paused = 0;
		if (event != null && canStart(6)) {
			event.active = true;
			openScreen(6, null);
		}
	}

	public final void chooseOutcome() {
		openScreen(16, null);
		paused = 0;
	}

	/** Runs a place's action once it was started with fire. */
	public final void runPlaceAction(int dt) {
		if (1 != paused) {
			return;
		}
		paused = 0;
		if (13 == currentEntity[0]) {
			if (0 == auditionId && 0 == shootingId) {
				openScreen(1, new Object[] { new Integer(16), new Integer(0) });
				return;
			}
			confirmEvent();
			return;
		}
		int[] info = itemInfo[currentItem];
		int rate = computeRate();
		// Kinds 8 to 10 pass the rate negated, others as it is.
		int cost = currentEntity[0] >= 8 && currentEntity[0] <= 10 ? -rate : rate;
		HollywoodStar.triggerEvent(info[0], info[1], info[3], info[4], cost, info[7], info[5]);
	}

	/** A date running at this place: who is met, then the list of the step; the status panel names the place's character. */
	public final void paintScene(Graphics graphics) {
		if (0 == paused) {
			return;
		}
		drawNpcInfo(graphics);
		if (1 == viewMode || 2 == viewMode) {
			paintNodeList(commandParams, graphics);
			drawOptionCost(graphics, commandParams[13]);
		} else if (3 == viewMode) {
			for (int i = 0; i < resultLines.size(); i++) {
				HollywoodStar.drawAlignedString(graphics, (String) resultLines.elementAt(i), 3, 88, 60 + i * TimedEvent.getLineHeight(), Graphics.TOP | Graphics.HCENTER, 16777215);
			}
		}
	}

	public final void drawOptionRow(Graphics graphics, int x, int y, int width, int height, int index, boolean selected) {
		if (selected) {
			drawBox(graphics, x, y, width, height);
		}
		String name = 2 == viewMode && !isBackOption(index) ? typeEventNames[selectedCategory][index] : getOptionName(index);
		HollywoodStar.drawAlignedString(graphics, name, 3, x + width / 2, y, Graphics.TOP | Graphics.HCENTER, 16777215);
	}

	public final void paintStatRow(Graphics graphics, int item, int stat, int label, int font, int x, int y, int anchor, int color, int label2, int font2, int x2, int y2, int anchor2, int color2) {
		HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(label) + " " + itemStates[item][stat], font, x, y, anchor, color);
		HollywoodStar.drawAlignedString(graphics, HollywoodStar.getString(label2) + " " + itemData[item][7], font2, x2, y2, anchor2, color2);
	}

	public final void drawProgressBar(Graphics graphics, int x, int y, int width, int height, int filled, int color, int background) {
		graphics.setColor(background);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(color);
		// Filled part clamped to 0..width.
		graphics.fillRect(x, y, Math.max(0, Math.min(filled, width)), height);
	}

	public final void loadRow(int row, short[] out) {
		// Copies at most as many columns as out holds.
		System.arraycopy(jobs[row], 0, out, 0, Math.min(out.length, jobs[row].length));
	}

	/** Whether the performance is a shooting, not an audition: it plays a scene of the other kind. */
	public final boolean isShooting() {
		return !isPlayerTurn() && 0 != shootingId;
	}

	/** A new round of the performance: no line chosen yet. */
	public final void clearRound() {
		state = 0;
		sceneScore = 0;
		sceneRating = 0;
		currentDialogue = 0;
		timeLeft = 30000;
	}

	public final void resetRound() {
		clearRound();
		// Every slot back to no line, the cursor on the first row.
		for (int slot = 0; slot < dialogueProgress[getStarGender()].length; slot++) {
			dialogueProgress[getStarGender()][slot] = -1;
		}
		listState[13] = 0;
	}

	/** The scene's round begins: no line chosen, the list of its parts. */
	public final void initDefaults() {
		resetRound();
		buildSlotList();
	}

	public final boolean isComplete() {
		for (int slot = 0; slot < dialogueProgress[getStarGender()].length; slot++) {
			if (dialogueProgress[getStarGender()][slot] == -1) {
				return false;
			}
		}
		return true;
	}

	/** A line is chosen for the slot of the row index; then the next slot. */
	public final void chooseLine(int index) {
		if (state != 0) {
			return;
		}
		if (dialogueProgress[getStarGender()][index] == -1) {
			dialogueProgress[getStarGender()][index] = 0;
		} else {
			nextDialogueLine(index);
		}
	}

	/** Kind 1 of a report: the relation with a character and the fame change as shown. */
	public final void applyRelationChange(Object payload) {
		int[] change = (int[]) payload;
		itemStates[change[0]][2] = clampedStat(change[0], 2, change[1]);
		if (change.length > 2) {
			// A third element is a fame change.
			playerStats[2] = clampFame(change[2]);
		}
	}

	public final void readSlotData(DataInputStream stream) throws IOException {
		animationModes = HollywoodStar.readShortArray(stream);
		statBars = HollywoodStar.readIntArray(stream);
	}

	public final void loadWeekValues(DataInputStream stream) throws IOException {
		weekValues = HollywoodStar.readShortArray(stream);
	}

	public final void loadRecords(DataInputStream stream) throws IOException {
		recordTable = new int[stream.readShort()][11];
		for (int i = 0; i < recordTable.length; i++) {
			for (int j = 0; j < 11; j++) {
				recordTable[i][j] = stream.readInt();
			}
		}
	}

	public final void saveShootingId(DataOutputStream stream) throws IOException {
		stream.writeInt(shootingId);
	}

	public final void loadShootingId(DataInputStream stream) throws IOException {
		shootingId = stream.readInt();
	}

	public final void saveMeetingId(DataOutputStream stream) throws IOException {
		stream.writeInt(meetingId);
	}

	/**
	 * auditionId, then jobProgress, as loadCounters reads them.
	 */
	public final void writeCounters(DataOutputStream stream) throws IOException {
		saveAuditionId(stream);
		saveEventCount(stream);
	}

	public final void loadCounters(DataInputStream stream) throws IOException {
		auditionId = stream.readInt();
		jobProgress = stream.readInt();
	}

	/**
	 * Mirror of saveEventLists.
	 */
	public final void loadJobs(DataInputStream stream) throws IOException {
		counts = HollywoodStar.readShortArray(stream);
		availableJobs.setSize(stream.readShort());
		for (int i = 0; i < availableJobs.size(); i++) {
			availableJobs.setElementAt(new Integer(stream.readInt()), i);
		}
		finishedEvents.setSize(stream.readShort());
		for (int i = 0; i < finishedEvents.size(); i++) {
			finishedEvents.setElementAt(new Integer(stream.readInt()), i);
		}
	}

	public final void loadTotals(DataInputStream stream) throws IOException {
		earnedTotal = stream.readInt();
		lastOfferTime = stream.readInt();
	}

	public final void saveBonuses(DataOutputStream stream) throws IOException {
		stream.writeBoolean(hasBonus);
		stream.writeBoolean(canBuy);
		stream.writeInt(cachedTime);
		stream.writeInt(cachedId);
	}
}
