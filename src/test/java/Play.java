import org.microemu.app.Headless;

/** Runs the real MIDlet once in MicroEmulator's headless mode, and presses its keys as a player does. */
public class Play {
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    private static GameCanvas game;

    /** The game, started on first use and left at its title screen with the sound question answered. */
    public static synchronized GameCanvas game() {
        if (game == null) {
            Headless.main(new String[] { "--usesystemclassloader", "HollywoodStar" });
            waitFor(() -> HollywoodStar.engine != null && GameCanvas.gameMode == 2 && 17 == GameCanvas.currentCommandCode
                    && HollywoodStar.engine.peekFrameId() == 4, 20000);
            game = HollywoodStar.engine;
        }
        return game;
    }

    public static void press(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
            pause(70);
            game.keyReleased(key);
            pause(70);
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
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there in " + ms + " ms");
            }
            pause(20);
        }
    }

    /** Closes every screen, as the player does with the right soft key. */
    public static void closeScreens() {
        for (int i = 0; i < 20 && game.peekFrameId() != -1; i++) {
            press(RIGHT_SOFT);
        }
    }
}
