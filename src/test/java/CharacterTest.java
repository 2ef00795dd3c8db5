/*
 * JUnit tests on dates at the agency, the relations and ranking lists, the agenda, a locked star
 * and the stats screen, all run on the game shared through Play. Before each test a new career is
 * started, its screens are closed and the cursor is moved to the Agency, so every test starts
 * there. date walks the dialog's viewMode levels from 1 to 3 and back to 0, and relation reads
 * itemStates[0][2]. Tests compare that value before and after dates. Every wait is bounded by a
 * timeout, but the DOWN loops in date have no cap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Characters: dates with the agent, the character screen, the relations, the ranking and the stats. */
public class CharacterTest {
    /**
     * Play.game returns the one cached instance, so this test class shares the MIDlet with the
     * others.
     */
    static GameCanvas game = Play.game();

    @Before
    public void atTheAgency() {
        Play.newCareer(1);
        Play.closeScreens();
        Play.walkTo("Agency");
    }

    /** A date at the place chosen: the kind of date, then the option, then back to the options. */
    static void date(int kind, int option) {
        Play.press(Play.FIRE);
        Play.waitFor(() -> 1 == game.viewMode, 2000);
        // commandParams[13] holds the highlighted entry; DOWN is pressed until it equals kind, and
        // then the same is done for option.
        while (game.commandParams[13] != kind) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.waitFor(() -> 2 == game.viewMode, 2000);
        while (game.commandParams[13] != option) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        Play.waitFor(() -> 3 == game.viewMode, 2000);
        // This FIRE closes the result at viewMode 3 and returns to the options at 2.
        Play.press(Play.FIRE);
        Play.waitFor(() -> 2 == game.viewMode, 2000);
        // Two rounds of choosing the back entry: the first leaves viewMode 2 for 1, the second
        // leaves 1 for 0, the map.
        for (int step = 2; step > 0; step--) {
            while (!game.isBackOption(game.commandParams[13])) {
                Play.press(Play.DOWN);
            }
            Play.press(Play.FIRE);
            // back is copied to its own local because the lambda can only capture an effectively
            // final variable.
            int back = step - 1;
            Play.waitFor(() -> back == game.viewMode, 2000);
        }
    }

    /**
     * The relation with character 0 is the one met by every date from this agency.
     */
    static int relation() {
        return game.itemStates[0][2];
    }

    @Test
    public void aDateThatSucceedsRaisesTheRelationAndOneThatFailsLowersIt() {
        // From 0, one successful date gives 5 and the failed second kind brings it back to 0.
        // Together the two dates take 40 of the starting 200.
        date(0, 0);
        assertEquals(5, relation());
        assertTrue(game.isKnown(0));
        date(1, 0);
        assertEquals(0, relation());
        assertEquals(160, GameCanvas.playerStats[4]);
    }

    @Test
    public void anOptionPastItsLimitFails() {
        // Three successes give 3 × 5 = 15; the fourth use of the same option lowers the relation
        // by 2, to 13.
        for (int i = 0; i < 3; i++) {
            date(0, 0);
        }
        assertEquals(15, relation());
        date(0, 0);
        assertEquals(13, relation());
    }

    @Test
    public void theRankingIsOrderedByFameWithTheStar() {
        // playerStats[2] is set before the list opens, so the ranking is built with 70. There must
        // be exactly five entries, matched position by position, with -1 in third place.
        GameCanvas.playerStats[2] = 70;
        Play.closeScreens();
        Play.careerMenu(384);
        Play.waitFor(() -> 1 == game.selectionMode, 2000);
        int[] expected = { 5, 3, -1, 2, 4 };
        assertEquals(expected.length, game.rankingCount);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], game.rankingOrder[i]);
        }
        Play.press(Play.RIGHT_SOFT);
        Play.waitFor(() -> -1 == game.selectionMode, 2000);
    }

    @Test
    public void theRelationsListOpensACharacter() {
        date(0, 0);
        Play.careerMenu(383);
        Play.waitFor(() -> 0 == game.selectionMode, 2000);
        assertEquals(1, game.listedIndices.size());
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.active, 2000);
        // The two dialog lines joined by one space must equal string 171, so the text was split at
        // a space across those two lines.
        assertEquals(HollywoodStar.getString(171), game.dialogLines.elementAt(0) + " " + game.dialogLines.elementAt(1));
        // Two RIGHT_SOFT presses close the character first and then the relations list.
        Play.press(Play.RIGHT_SOFT, Play.RIGHT_SOFT);
        Play.waitFor(() -> -1 == game.selectionMode, 2000);
    }

    /** A message that arrives over the character of the relations, then over the ranking: the inbox, closed, leaves the map's keys. */
    @Test
    public void listsOverTheMapGiveBackItsSoftKeysWhenAMessageArrives() {
        date(0, 0);
        Play.careerMenu(383);
        Play.waitFor(() -> 0 == game.selectionMode, 2000);
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.active, 2000);
        // In the first pass the message arrives over the character opened above, and in the second
        // over the ranking opened by action 384. The 0 ends the loop without opening a third list.
        // Each pass skips 24 hours and then waits for screen 2.
        for (int action : new int[] { 384, 0 }) {
            Play.skip(24 * 3600000L);
            Play.waitFor(() -> game.peekFrameId() == 2, 3000);
            Play.closeScreens();
            assertFalse(game.inList());
            assertEquals(1, GameCanvas.softkeyDepth);
            assertEquals(2, GameCanvas.softkeyLabels[0]);
            assertEquals(1, GameCanvas.softkeyLabels[1]);
            if (action != 0) {
                Play.careerMenu(action);
                Play.waitFor(() -> 1 == game.selectionMode, 2000);
            }
        }
    }

    @Test
    public void okOnTheEmptyAgendaLeavesTheGameRunning() {
        // With no event accepted the agenda is empty; LEFT_SOFT, FIRE and RIGHT_SOFT on it must
        // close it without destroying the MIDlet.
        Play.careerMenu(385);
        Play.waitFor(() -> game.peekFrameId() == 2 && 4 == game.selectionMode, 2000);
        Play.press(Play.LEFT_SOFT, Play.FIRE, Play.RIGHT_SOFT);
        Play.waitFor(() -> game.peekFrameId() == -1, 2000);
        assertFalse(Play.destroyed());
    }

    @Test
    public void anUnknownStarNeedsFameAndLooks() {
        Play.takeTheBus(Play.LEFT, 1);
        Play.walkTo("Night club");
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == 3, 2000);
        // At the night club of district 1 the selected character is 2, who is not yet known.
        assertEquals(2, game.selectedNpc);
        assertTrue(!game.isKnown(2));
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == -1, 2000);
    }

    @Test
    public void theStatsScreenShowsTheStarsBars() {
        Play.careerMenu(382);
        Play.waitFor(() -> game.peekFrameId() == 12 && 2 == game.reportMode, 2000);
        assertEquals(6, game.statBars.length);
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == -1, 2000);
    }
}
