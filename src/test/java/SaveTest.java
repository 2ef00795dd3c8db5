/*
 * JUnit tests on saving and loading, on unlock announcements, and on the clock across pause and
 * hide, all run on the game shared through Play. Before each test a career is started with gender
 * 0 and its screens are closed. The save test plays a little, saves through the career menu, and
 * records the state. It then overwrites that state, calls loadSaveRecord and compares.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Progress and saving: the save of the career menu read back, unlocks, pause and resume. */
public class SaveTest {
    /**
     * Play.game returns the one cached instance, so saves and unlocks persist on the same MIDlet
     * that the other classes use.
     */
    static GameCanvas game = Play.game();

    @Before
    public void aCareerUnderWay() {
        Play.newCareer(0);
        Play.closeScreens();
    }

    @Test
    public void aSavedCareerIsReadBackWhole() throws Exception {
        // One gym action, one date and a five-hour skip give the save changed stats, a relation
        // and an audition to restore.
        Play.walkTo("Gym");
        Play.press(Play.FIRE);
        Play.closeScreens();
        Play.walkTo("Agency");
        CharacterTest.date(0, 0);
        Play.skip(5 * 3600000L);
        Play.closeScreens();
        Play.careerMenu(25);
        Play.waitFor(() -> game.peekFrameId() == -1, 2000);
        // The array is cloned so the changes below do not alter the snapshot.
        int[] stats = (int[]) GameCanvas.playerStats.clone();
        long time = HollywoodStar.gameTime;
        int events = game.activeEvents.size();
        int messages = game.inbox.size();
        int relation = game.itemStates[0][2];
        TimedEvent audition = (TimedEvent) game.activeEvents.elementAt(0);
        // The "hwssm" record store must hold exactly one record after the save.
        assertEquals(1, RecordStore.openRecordStore("hwssm", false).getNumRecords());

        // Every field is changed before loading, so a load that leaves any of them alone fails its
        // assertion.
        GameCanvas.playerStats[4] = 1;
        GameCanvas.playerStats[3] = 0;
        HollywoodStar.gameTime += 86400000L;
        game.activeEvents.removeAllElements();
        game.inbox.removeAllElements();
        game.itemStates[0][2] = 0;
        game.loadSaveRecord();

        assertArrayEquals(stats, GameCanvas.playerStats);
        // The clock keeps running during the test, so a difference under 60000 ms, one minute, is
        // accepted.
        assertTrue(Math.abs(time - HollywoodStar.gameTime) < 60000L);
        assertEquals(events, game.activeEvents.size());
        assertEquals(audition.startTime, ((TimedEvent) game.activeEvents.elementAt(0)).startTime);
        assertEquals(audition.targetIndex, ((TimedEvent) game.activeEvents.elementAt(0)).targetIndex);
        assertEquals(messages, game.inbox.size());
        // Checking 5 first makes the later equality prove a restore, not just that a cleared 0
        // stayed 0.
        assertEquals(5, relation);
        assertEquals(relation, game.itemStates[0][2]);
        assertTrue(game.busy);
    }

    @Test
    public void anUnlockIsAnnouncedOnce() {
        // Setting playerStats[2] to 20 must bring screen 10 within two seconds, with goalIndex 1
        // and levelData[1][4] set to 1.
        GameCanvas.playerStats[2] = 20;
        Play.waitFor(() -> game.peekFrameId() == 10, 2000);
        assertEquals(1, game.goalIndex);
        assertEquals(1, game.levelData[1][4]);
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.dialogMode == GameCanvas.modeActive, 2000);
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == -1, 2000);
        // After an hour's skip and 200 ms for the loop to run, screen 10 must not come back.
        Play.skip(3600000L);
        Play.pause(200);
        assertFalse(game.peekFrameId() == 10);
    }

    @Test
    public void pauseOrHidingStopsTheClockAndResumeOrShowingRestartsIt() throws Exception {
        HollywoodStar midlet = (HollywoodStar) GameCanvas.midlet;
        midlet.pauseApp();
        // The first 100 ms let the loop reach its paused state; game time must then stay fixed
        // over the next 300 ms.
        Play.pause(100);
        long paused = HollywoodStar.gameTime;
        Play.pause(300);
        assertEquals(paused, HollywoodStar.gameTime);
        midlet.startApp();
        Play.waitFor(() -> HollywoodStar.gameTime > paused, 2000);

        // Hiding is checked like pausing: the test waits for wasSuspended, then the time must stay
        // fixed until showNotify restarts it.
        game.hideNotify();
        Play.waitFor(() -> game.wasSuspended, 2000);
        long hidden = HollywoodStar.gameTime;
        Play.pause(300);
        assertEquals(hidden, HollywoodStar.gameTime);
        game.showNotify();
        Play.waitFor(() -> HollywoodStar.gameTime > hidden, 2000);
        assertFalse(Play.destroyed());
    }
}
