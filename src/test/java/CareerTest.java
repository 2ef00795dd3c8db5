/*
 * JUnit tests that drive one running game through the Play helper: key presses, bounded waits on
 * game fields and clock skips, followed by assertions on the game's public fields. The game
 * instance is shared, so each test first starts a new career from the title menus. It waits until
 * peekFrameId reports 17 with the title text "Hollywood", then closes every screen, so each test
 * starts on the map with nothing open. Several assertions rely on that career's starting values,
 * such as 200 in playerStats[4].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** A career: a new game, the map and its cursor, a place's action, the rent, skipping time. */
public class CareerTest {
    /**
     * Play.game caches the instance in its own static field, so every test class in one JVM shares
     * one MIDlet, which is started on first use.
     */
    static GameCanvas game = Play.game();

    @Before
    public void newCareer() {
        Play.newCareer(1);
        // waitFor polls every 20 ms and fails with an AssertionError after 3000 ms if frame 17
        // never shows.
        Play.waitFor(() -> game.peekFrameId() == 17, 3000);
        assertEquals("Hollywood", game.textTitle);
        Play.closeScreens();
    }

    @Test
    public void aNewCareerStartsOnTheMapWithTheStar() {
        assertEquals(40, GameCanvas.currentCommandCode);
        assertEquals(200, GameCanvas.playerStats[4]);
        assertEquals(1, game.getStarGender());
        assertEquals(1, game.entities[game.selectedIndex][0]);
        assertTrue(game.focusOrder.length > 1);
        assertFalse(game.enabled);
    }

    @Test
    public void theCursorMovesToAnotherPlace() {
        int before = game.currentItem;
        Play.press(Play.RIGHT);
        // press returns after the key has been handled for two frames; waiting here also covers a
        // cursor move that lands later.
        Play.waitFor(() -> game.currentItem != before, 2000);
        assertTrue(game.canUse(game.currentItem));
    }

    @Test
    public void anActionIsPaidAndChangesTheStats() {
        Play.walkTo("Gym");
        long before = HollywoodStar.gameTime;
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == 12, 3000);
        assertEquals("Looks", game.castNames[0]);
        // playerStats[4] starts at 200, as the first test asserts, so 190 means the gym took 10.
        assertEquals(190, GameCanvas.playerStats[4]);
        Play.press(Play.FIRE);
        Play.waitFor(() -> 3 == GameCanvas.playerStats[3], 2000);
        // Game time must be at least 3600000 ms, one hour, past the value taken before the action,
        // and this must happen within five seconds of real time.
        Play.waitFor(() -> HollywoodStar.gameTime - before >= 3600000L, 5000);
    }

    @Test
    public void aDozenActionsInOnePartOfTheCityLeaveTheMapWithItsSoftKeys() {
        Play.walkTo("Gym");
        // Each of the twelve FIRE presses must open some screen within three seconds; closeScreens
        // shuts it before the next press.
        for (int i = 0; i < 12; i++) {
            Play.press(Play.FIRE);
            Play.waitFor(() -> game.peekFrameId() != -1, 3000);
            Play.closeScreens();
        }
        assertFalse(Play.destroyed());
        assertEquals(2, GameCanvas.softkeyLabels[0]);
        assertEquals(1, GameCanvas.softkeyLabels[1]);
    }

    @Test
    public void fiveLessonsInSevenDaysGiveTheActingSchoolsBonus() {
        Play.walkTo("Acting school");
        // Only the fifth lesson may bring message 45. One day is skipped after lessons 2 and 4, so
        // the five lessons fall within about three days, well inside seven.
        for (int lesson = 1; lesson <= 5; lesson++) {
            Play.closeScreens();
            Play.press(Play.FIRE);
            Play.waitFor(() -> Play.shows(12), 3000);
            assertEquals(5 == lesson, Play.says(45));
            Play.closeScreens();
            // The next lesson is only started once isCooldownOver reports true.
            Play.waitFor(HollywoodStar::isCooldownOver, 5000);
            if (0 == lesson % 2) {
                Play.skip(86400000L);
            }
        }
    }

    @Test
    public void anActionIsRefusedWithoutTheMoney() {
        Play.walkTo("Gym");
        // Five is less than the 10 the gym took in the paid test. The refusal must leave both
        // playerStats[4] and playerStats[3] unchanged.
        GameCanvas.playerStats[4] = 5;
        Play.press(Play.FIRE);
        Play.waitFor(() -> Play.says(25), 2000);
        assertEquals(5, GameCanvas.playerStats[4]);
        assertEquals(0, GameCanvas.playerStats[3]);
    }

    @Test
    public void theWeeklyRentIsTakenOrWarnedOf() {
        GameCanvas.playerStats[4] = 500;
        // The check runs while the MIDlet is still paused after the seven-day skip, so message 40
        // must already be open or queued by then. Starting from 500, the expected 400 means 100
        // was taken; starting from 50, message 41 comes instead and the 50 stays.
        Play.skip(7 * 86400000L, () -> assertTrue(Play.says(40)));
        Play.closeScreens();
        assertEquals(400, GameCanvas.playerStats[4]);
        GameCanvas.playerStats[4] = 50;
        Play.skip(7 * 86400000L, () -> assertTrue(Play.says(41)));
        Play.closeScreens();
        assertEquals(50, GameCanvas.playerStats[4]);
    }

    @Test
    public void timeIsSkippedToTheHourChosen() {
        Play.walkTo("Home");
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == 16, 2000);
        // chosen is 1200000 ms, 20 minutes, after the current wake time. At most four RIGHT
        // presses are made, stopping once it is reached, and the equality then needs the steps to
        // land on it exactly.
        long chosen = game.wakeTime + 2 * 600000L;
        for (int i = 0; i < 4 && game.wakeTime < chosen; i++) {
            Play.press(Play.RIGHT);
        }
        assertEquals(chosen, game.wakeTime);
        for (int i = 0; i < 3 && game.peekFrameId() == 16; i++) {
            Play.press(Play.LEFT_SOFT);
        }
        Play.waitFor(() -> game.peekFrameId() != 16, 2000);
        // The skip must end within 300000 ms, five minutes, of the chosen time.
        assertTrue(Math.abs(HollywoodStar.gameTime - chosen) < 300000L);
    }

    @Test
    public void theBusGoesToAnotherPartOfTheCity() {
        // takeTheBus waits until passedLevel is 1; the Cafe must then be found on that map, with
        // mode 1.
        Play.takeTheBus(Play.LEFT, 1);
        Play.walkTo("Cafe");
        assertEquals(1, game.mode);
    }
}
