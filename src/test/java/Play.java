import org.microemu.app.Headless;

/** Runs the real MIDlet once in MicroEmulator's headless mode, and presses its keys as a player does. */
public class Play {
    /**
     * Key codes as passed to keyPressed and keyReleased.
     */
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    private static GameCanvas game;

    /** Whether the first screen after loading asked whether to play sound. */
    public static boolean askedForSound;

    /** The game, started on first use and left at its title screen, the sound question answered "off". */
    public static synchronized GameCanvas game() {
        if (game == null) {
            // The test reads the MIDlet's statics directly, so both must run on the same class
            // loader.
            Headless.main(new String[] { "--usesystemclassloader", "HollywoodStar" });
            // Up to 20 s for the engine to exist and menu screen 4 to show over the title.
            waitFor(() -> HollywoodStar.engine != null && GameCanvas.gameMode == 2 && 17 == GameCanvas.currentCommandCode
                    && HollywoodStar.engine.peekFrameId() == 4, 20000);
            game = HollywoodStar.engine;
            // menu()[2] is the menu on top, and 6 is the sound question.
            askedForSound = 6 == menu()[2];
            chooseInMenu(390);
            waitFor(() -> game.peekFrameId() == -1, 3000);
        }
        return game;
    }

    /**
     * Game time passes as on the time-skip screen, while the MIDlet is paused (its loop asleep, as the host
     * pauses it); the check runs before it is resumed.
     */
    public static void skip(long ms, Runnable check) {
        HollywoodStar midlet = (HollywoodStar) GameCanvas.midlet;
        // The loop must be asleep before the clock moves, so no frame runs mid-jump.
        midlet.pauseApp();
        waitFor(() -> game.wasSuspended, 2000);
        HollywoodStar.advanceClock(ms);
        // Runs before any frame handles the jump, so it sees the state right after it.
        check.run();
        try {
            // startApp declares a checked exception, rethrown unchecked here.
            midlet.startApp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        waitFor(() -> !game.wasSuspended, 2000);
    }

    public static void skip(long ms) {
        skip(ms, () -> { });
    }

    /** Whether the MIDlet told its host that it is destroyed. */
    public static boolean destroyed() {
        // Once destroyed, the bridge no longer holds this MIDlet.
        return org.microemu.MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet;
    }

    /** Presses each key until a frame of the game loop has handled it, then releases it. */
    public static void press(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
            // Waits until the loop has taken the key from its queue, then for two more frames, so
            // the press is handled before the release.
            waitFor(() -> !HollywoodStar.containsKey(HollywoodStar.queuedKeys, key), 3000);
            for (int frame = 0; frame < 2; frame++) {
                long now = GameCanvas.frameTime;
                waitFor(() -> GameCanvas.frameTime != now || game.hidden, 3000);
            }
            game.keyReleased(key);
            // A 20 ms gap between keys.
            pause(20);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void waitFor(Condition condition, long ms) {
        // Polls every 20 ms. On timeout the error names the screen, mode and deferred count, to
        // show where the game stopped.
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there in " + ms + " ms: screen " + game.peekFrameId()
                        + ", mode " + GameCanvas.currentCommandCode + ", " + game.deferredCommands.size() + " waiting");
            }
            pause(20);
        }
    }

    /** Back at the title screen, from wherever the game is. */
    public static void title() {
        // At most five rounds. Menu 8 holds entry 17, which leads back to the title.
        for (int i = 0; i < 5 && 17 != GameCanvas.currentCommandCode; i++) {
            closeScreens();
            press(LEFT_SOFT);
            if (game.peekFrameId() == 4 && 8 == menu()[2]) {
                chooseInMenu(17);
                waitFor(() -> 17 == GameCanvas.currentCommandCode, 5000);
            }
        }
        closeScreens();
    }

    /** A new career from the title: Play, (New career,) then the gender. */
    public static void newCareer(int gender) {
        title();
        // UP until the cursor is on entry 27 of menu row 9.
        while (game.menuItems[9][game.listState[13]] != 27) {
            press(UP);
        }
        press(FIRE);
        waitFor(() -> game.peekFrameId() == 4, 3000);
        // When menu 2 opens first, entry 381 leads on to menu 7.
        if (2 == menu()[2]) {
            chooseInMenu(381);
            waitFor(() -> game.peekFrameId() == 4 && 7 == menu()[2], 3000);
        }
        chooseInMenu(gender == 1 ? 387 : 388);
        // Loading is done when loadProgress reaches 1000. Up to 10 s are allowed.
        waitFor(() -> 40 == GameCanvas.currentCommandCode && GameCanvas.loadProgress >= 1000, 10000);
        press(FIRE);
        // Input is unlocked before the test may press keys.
        waitFor(() -> 0 == GameCanvas.inputLock, 3000);
    }

    /** The game menu's career menu, then its entry of that action. */
    public static void careerMenu(int action) {
        press(LEFT_SOFT);
        waitFor(() -> game.peekFrameId() == 4, 2000);
        chooseInMenu(19);
        waitFor(() -> game.peekFrameId() == 4 && 5 == menu()[2], 2000);
        chooseInMenu(action);
    }

    /** By bus to the part of the city that the arrow key leads to; the city loaded, a key goes on. */
    public static void takeTheBus(int arrow, int district) {
        walkTo("Bus stop");
        press(FIRE);
        waitFor(() -> game.peekFrameId() == 7, 2000);
        press(arrow, FIRE);
        waitFor(() -> district == game.passedLevel && GameCanvas.loadProgress >= 1000, 5000);
        press(FIRE);
        waitFor(() -> 0 == GameCanvas.inputLock, 2000);
        closeScreens();
    }

    /** The values of the menu on top: value, cursor, menu, entries. */
    public static int[] menu() {
        return (int[]) ((Object[]) ((Object[]) game.actionStack.peek())[2])[0];
    }

    public static void chooseInMenu(int action) {
        // At most ten DOWN presses, then it fails naming the menu.
        for (int i = 0; i < 10 && menu()[0] != action; i++) {
            press(DOWN);
        }
        if (menu()[0] != action) {
            throw new AssertionError("no entry " + action + " in menu " + menu()[2]);
        }
        press(FIRE);
    }

    /** Moves the map's cursor to the place of that name. */
    public static void walkTo(String place) {
        // Twelve RIGHT presses, then twelve LEFT. currentItem is checked because -1 has no
        // itemInfo row.
        for (int i = 0; i < 24; i++) {
            if (game.currentItem >= 0 && place.equals(HollywoodStar.getString(game.itemInfo[game.currentItem][2]))) {
                return;
            }
            press(i < 12 ? RIGHT : LEFT);
        }
        throw new AssertionError("no place " + place);
    }

    /** Whether the screen of that id is open or waits to be. */
    public static boolean shows(int screen) {
        // Screens already open and screens queued in deferredCommands both count.
        for (int i = 0; i < game.actionStack.size(); i++) {
            if (screen == ((Integer) ((Object[]) game.actionStack.elementAt(i))[0]).intValue()) {
                return true;
            }
        }
        for (int i = 0; i < game.deferredCommands.size(); i++) {
            if (screen == ((Integer) ((Object[]) game.deferredCommands.elementAt(i))[0]).intValue()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the message of that id is open or waits to be. */
    public static boolean says(int message) {
        for (int i = 0; i < game.actionStack.size(); i++) {
            Object[] entry = (Object[]) game.actionStack.elementAt(i);
            // An open message's id comes from messageIds[messageIndex]. A queued one's id is its
            // first argument.
            if (1 == ((Integer) entry[0]).intValue() && game.messageIndex >= 0 && game.messageIds[game.messageIndex] == message) {
                return true;
            }
        }
        for (int i = 0; i < game.deferredCommands.size(); i++) {
            Object[] entry = (Object[]) game.deferredCommands.elementAt(i);
            Object[] args = (Object[]) entry[1];
            if (1 == ((Integer) entry[0]).intValue() && args != null && ((Integer) args[0]).intValue() == message) {
                return true;
            }
        }
        return false;
    }

    /** Closes every screen, as the player does: a menu with its first entry, news with fire, the others with the right soft key. */
    public static void closeScreens() {
        // Stops after three quiet checks in a row (about 180 ms), or after 60 rounds. Any screen
        // resets the count.
        for (int i = 0, quiet = 0; i < 60 && quiet < 3; i++) {
            if (game.peekFrameId() != -1 || !game.deferredCommands.isEmpty()) {
                int screen = game.peekFrameId();
                // Screens 4 and 10 close with FIRE, all others with the right soft key.
                press(screen == 4 || screen == 10 ? FIRE : RIGHT_SOFT);
                quiet = 0;
            } else {
                pause(60);
                quiet++;
            }
        }
    }
}
