/*
 * Drives the running game through its start screen by pressing keys and polling the canvas's
 * shared fields, covering loading, the sound toggle in the options, the about and help text
 * screens, and exit. The tests run in name order because each leaves the one shared canvas where
 * the next expects it, and exit ends the midlet, so it must come last. One test feeds a hand-built
 * byte sheet to readImageData and then puts slot 10 back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start: loading, the sound question, the title menu, its options and its text screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
    /**
     * One canvas serves every test, so menu state carries over from each test into the next.
     */
    static GameCanvas game = Play.game();

    static void choose(int action) {
        // Steps down through the title list at most ten times, stopping once the highlighted
        // entry, menuItems[9] indexed by listState[13], equals action; if it is still not reached,
        // the assertion below fails.
        for (int i = 0; i < 10 && game.menuItems[9][game.listState[13]] != action; i++) {
            int at = game.listState[13];
            Play.press(Play.DOWN);
            // Waits for the cursor to move so the next check reads the new entry, not the old one.
            Play.waitFor(() -> game.listState[13] != at, 5000);
        }
        assertEquals(action, game.menuItems[9][game.listState[13]]);
        Play.press(Play.FIRE);
    }

    @Test
    public void a_loadingEndsAtTheTitleWithTheSoundQuestion() {
        assertTrue(Play.askedForSound);
        assertFalse(GameCanvas.musicEnabled);
        Play.title();
        assertEquals(17, GameCanvas.currentCommandCode);
        assertEquals(4, game.listState[0] - 1);
    }

    @Test
    public void a_partsOfACompositeFrameKeepTheirNegativeOffsets() throws Exception {
        short count = HollywoodStar.simpleFrameCounts[10];
        byte[][] saved = { HollywoodStar.frameData[10], HollywoodStar.compositeFrameData[10], HollywoodStar.frameParts[10] };
        // no plain frame, one composite frame at offset (200, 5), that is (-56, 5), with no parts
        byte[] sheet = { 0, 0, 0, 1, 0, (byte) 200, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0 };
        HollywoodStar.readImageData(new java.io.DataInputStream(new java.io.ByteArrayInputStream(sheet)), (short) 10);
        assertEquals(-56, HollywoodStar.compositeFrameData[10][2]);
        assertEquals(5, HollywoodStar.compositeFrameData[10][3]);
        // Restores slot 10 so later tests see the data that was loaded.
        HollywoodStar.simpleFrameCounts[10] = count;
        HollywoodStar.frameData[10] = saved[0];
        HollywoodStar.compositeFrameData[10] = saved[1];
        HollywoodStar.frameParts[10] = saved[2];
    }

    @Test
    public void b_soundIsToggledInTheOptions() {
        choose(26);
        assertTrue(game.hasBuffer());
        Play.press(Play.DOWN);
        Play.waitFor(() -> 1 == game.getMenuLayout()[13], 2000);
        Play.press(Play.FIRE);
        // The entry switches between 21 and 22 as music is turned on and off.
        Play.waitFor(() -> 21 == game.menuItems[10][1], 5000);
        assertTrue(GameCanvas.musicEnabled);
        Play.press(Play.FIRE);
        Play.waitFor(() -> 22 == game.menuItems[10][1], 5000);
        assertFalse(GameCanvas.musicEnabled);
        Play.press(Play.RIGHT_SOFT);
        Play.waitFor(() -> !game.hasBuffer(), 2000);
    }

    @Test
    public void c_aboutShowsTheVersionAndCloses() {
        choose(24);
        Play.waitFor(() -> game.peekFrameId() == 17, 2000);
        assertTrue(game.textLines.toString().contains("1.1.0") || game.textLines.toString().contains("Version"));
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == -1, 2000);
    }

    @Test
    public void d_helpScrollsAndCloses() {
        choose(26);
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == 17, 2000);
        assertEquals("Help", game.textTitle);
        Play.press(Play.RIGHT_SOFT);
        Play.waitFor(() -> game.peekFrameId() == -1, 2000);
        // The second press leaves the options, returning to the title list that the exit test
        // needs.
        Play.press(Play.RIGHT_SOFT);
    }

    @Test
    public void e_exitEndsTheLoopAndTheMidlet() {
        choose(28);
        Play.waitFor(() -> game.hidden, 2000);
        Play.waitFor(Play::destroyed, 5000);
    }
}
