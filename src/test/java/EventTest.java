/*
 * JUnit tests on timed events: the audition, the shootings it wins, meetings, and the inbox and
 * agenda that show them. Before each test a career is started and five hours are skipped. The
 * first entry of activeEvents must then be an audition (type 2), which is accepted with LEFT_SOFT
 * in the open inbox and kept in audition. perform plays a scene to the end with lines that match
 * or miss the scene's key, shootings counts type-3 events, and aMeetingAccepted skips half-days
 * until an unstarted type-1 event appears. Time only moves through Play.skip, so assertions
 * compare startTime, duration and gameTime in milliseconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Events: an audition announced in the inbox, accepted, started and finished; the agenda; the performance. */
public class EventTest {
    static GameCanvas game = Play.game();
    TimedEvent audition;

    /** A new career and the audition that the agent finds at noon, accepted in the inbox. */
    @Before
    public void anAuditionIsAccepted() {
        Play.newCareer(1);
        Play.closeScreens();
        Play.skip(5 * 3600000L);
        audition = (TimedEvent) game.activeEvents.elementAt(0);
        assertEquals(2, audition.type);
        Play.waitFor(() -> game.peekFrameId() == 2 && game.active, 3000);
        // While the inbox shows the audition, the right soft key label must be 12.
        assertEquals(12, GameCanvas.softkeyLabels[1]);
        // Up to three LEFT_SOFT presses, stopping once the event reports itself active.
        for (int i = 0; i < 3 && !audition.active; i++) {
            Play.press(Play.LEFT_SOFT);
        }
        assertTrue(audition.active);
        Play.closeScreens();
    }

    static int shootings() {
        int n = 0;
        for (int i = 0; i < game.activeEvents.size(); i++) {
            if (3 == ((TimedEvent) game.activeEvents.elementAt(i)).type) {
                n++;
            }
        }
        return n;
    }

    /** At the studio when the audition or shooting starts, the star performs with the lines of the scene's key, or others. */
    static void perform(TimedEvent event, boolean well) {
        // Skips to one minute past the start. For example, an event two hours ahead gives 7200000
        // + 60000 = 7260000 ms. The game must then hold its id as the current audition or
        // shooting, chosen by type.
        Play.skip(event.startTime - HollywoodStar.gameTime + 60000L);
        assertEquals(event.eventId, 2 == event.type ? game.auditionId : game.shootingId);
        Play.closeScreens();
        // The RIGHT bus leads to district 3, so the trip is skipped when the star is already
        // there.
        if (3 != game.passedLevel) {
            Play.takeTheBus(Play.RIGHT, 3);
        }
        Play.walkTo("Stage");
        GameCanvas.playerStats[3] = 10;
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == 1, 2000);
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == 15, 2000);
        // For each of the five slots, the first value of the scene row is the key that a line's
        // first value is compared with.
        short[][] scene = game.topicData[game.getStarGender()][game.sceneIndex];
        for (int slot = 0; slot < 5; slot++) {
            short[][] lines = game.dialogueLines[game.getStarGender()][slot];
            int line = 0;
            // Finds the first line that matches the key when well is true, or the first that
            // differs when it is false. If none is found, line ends at lines.length and the
            // assertion below fails.
            while (line < lines.length && (lines[line][0] == scene[slot][0]) != well) {
                line++;
            }
            // FIRE is pressed at most eight times to move the slot's dialogueProgress onto the
            // chosen line.
            for (int i = 0; i < 8 && game.dialogueProgress[game.getStarGender()][slot] != line; i++) {
                Play.press(Play.FIRE);
            }
            assertEquals(line, game.dialogueProgress[game.getStarGender()][slot]);
            // DOWN moves the highlight in listState[13] off this slot before the next one is
            // handled.
            for (int i = 0; i < 4 && game.listState[13] == slot; i++) {
                Play.press(Play.DOWN);
            }
        }
        // The scene ends with RIGHT_SOFT, and the test waits until the game's state is 1.
        for (int i = 0; i < 3 && 1 != game.state; i++) {
            Play.press(Play.RIGHT_SOFT);
        }
        Play.waitFor(() -> 1 == game.state, 2000);
    }

    @Test
    public void theAnnouncementIsInTheInboxAndTheMissedAuditionEndsWithAMessage() {
        int[] notice = (int[]) game.inbox.elementAt(game.indexOfRecord(audition.eventId));
        assertEquals(1, notice[0]);
        // Skips to one hour past the audition's end: startTime + duration − gameTime + 3600000.
        // The missed audition must then be started, removed from the events and the inbox, and no
        // longer the current audition.
        Play.skip(audition.startTime + audition.duration - HollywoodStar.gameTime + 3600000L);
        assertTrue(audition.started);
        assertEquals(-1, game.activeEvents.indexOf(audition));
        assertEquals(-1, game.indexOfRecord(audition.eventId));
        assertTrue(audition.eventId != game.auditionId);
        boolean over = false;
        for (int i = 0; i < game.inbox.size(); i++) {
            // Some inbox record must carry 128 in its fourth field.
            over |= 128 == ((int[]) game.inbox.elementAt(i))[3];
        }
        assertTrue(over);
    }

    @Test
    public void theAgendaListsTheComingAudition() {
        Play.careerMenu(385);
        Play.waitFor(() -> game.peekFrameId() == 2 && 4 == game.selectionMode, 2000);
        assertEquals(game.activeEvents.indexOf(audition), ((Integer) game.listedIndices.elementAt(0)).intValue());
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.active, 2000);
        assertNotNull(audition.getFormattedText());
        assertTrue(game.dialogLines.size() > 1);
    }

    @Test
    public void aGoodPerformanceWinsTheRoleAndItsShootings() {
        perform(audition, true);
        // A good scene must score 100 with rating 2; a bad one scores under 70 with rating 0.
        assertEquals(100, game.sceneScore);
        assertEquals(2, game.sceneRating);
        Play.press(Play.FIRE);
        Play.waitFor(() -> Play.says(12), 2000);
        // The number of shootings scheduled must equal column 6 of the audition's job row.
        assertEquals(game.getJobRow(audition.targetIndex)[6], shootings());
    }

    @Test
    public void aBadPerformanceLosesTheRoleAndSchedulesNoShooting() {
        perform(audition, false);
        assertTrue(game.sceneScore < 70);
        assertEquals(0, game.sceneRating);
        Play.press(Play.FIRE);
        Play.waitFor(() -> Play.says(13), 2000);
        assertEquals(0, shootings());
    }

    /** The director is known: the next meeting that he asks for, accepted. */
    static TimedEvent aMeetingAccepted() {
        game.setUnlocked(4);
        TimedEvent meeting = null;
        // Each round skips 12 hours, so eight rounds cover at most four days. The inner loop keeps
        // the last matching event in list order.
        for (int day = 0; day < 8 && meeting == null; day++) {
            Play.skip(12 * 3600000L);
            for (int i = 0; i < game.activeEvents.size(); i++) {
                TimedEvent event = (TimedEvent) game.activeEvents.elementAt(i);
                if (1 == event.type && !event.started) {
                    meeting = event;
                }
            }
        }
        assertNotNull(meeting);
        // Accepted by setting the flag directly, not through the inbox.
        meeting.active = true;
        return meeting;
    }

    /** The shooting and the agent's next audition, not accepted, start at once: the star plays the shooting and is paid. */
    @Test
    public void aShootingBesideAnAuditionNotAcceptedIsPaidAndAMeetingAfterItLeavesTheGameRunning() {
        perform(audition, true);
        Play.press(Play.FIRE);
        Play.waitFor(() -> Play.says(12), 2000);
        Play.closeScreens();
        TimedEvent shooting = null;
        TimedEvent other = null;
        // Scanning from the end means the last assignment comes from the lowest index, so shooting
        // and other end up as the first events of their types in list order.
        for (int i = game.activeEvents.size() - 1; i >= 0; i--) {
            TimedEvent event = (TimedEvent) game.activeEvents.elementAt(i);
            shooting = 3 == event.type ? event : shooting;
            other = 2 == event.type ? event : other;
        }
        TimedEvent moved = other;
        long start = shooting.startTime;
        // skip(0) only pauses the loop; the event is changed while the game's thread is asleep and
        // is resumed afterwards.
        Play.skip(0L, () -> {
            // moved as the game moves an event, back in the list by its start: an audition that ends
            // in the same update is then finished before this one starts
            moved.startTime = start;
            game.reinsertEvent(moved);
        });
        perform(shooting, true);
        // The other audition must have started alongside the shooting and left a non-zero
        // auditionId.
        assertTrue(other.started && 0 != game.auditionId);
        int money = GameCanvas.playerStats[4];
        Play.press(Play.FIRE);
        Play.waitFor(() -> Play.says(34), 2000);
        Play.closeScreens();
        // The money must grow by exactly column 13 of the shooting's job row.
        assertEquals(money + game.getJobRow(shooting.targetIndex)[13], GameCanvas.playerStats[4]);
        TimedEvent meeting = aMeetingAccepted();
        // Skips to one hour past the meeting's end; screen 12 must then appear and the MIDlet must
        // survive it.
        Play.skip(meeting.startTime + meeting.duration - HollywoodStar.gameTime + 3600000L);
        Play.waitFor(() -> Play.shows(12), 3000);
        Play.closeScreens();
        assertFalse(Play.destroyed());
    }

    @Test
    public void aMeetingTakenPartInReportsWhatItChanged() {
        TimedEvent meeting = aMeetingAccepted();
        assertEquals(2, meeting.eventSlot);
        Play.closeScreens();
        Play.walkTo("Bus stop");
        Play.press(Play.FIRE);
        Play.waitFor(() -> game.peekFrameId() == 7, 2000);
        // LEFT, UP and FIRE choose the bus to district 2, where the test waits for passedLevel 2
        // and full loading.
        Play.press(Play.LEFT, Play.UP, Play.FIRE);
        Play.waitFor(() -> 2 == game.passedLevel && GameCanvas.loadProgress >= 1000, 5000);
        Play.press(Play.FIRE);
        Play.closeScreens();
        // The relation with character 4 is taken before the meeting, to check the change it makes.
        int relation = game.itemStates[4][2];
        TimedEvent met = meeting;
        // Stops one minute before the start, and then a ten-minute skip must have screen 6 on top
        // while the game is still paused.
        Play.skip(met.startTime - HollywoodStar.gameTime - 60000L);
        Play.closeScreens();
        Play.skip(600000L, () -> assertEquals(6, game.peekFrameId()));
        Play.waitFor(() -> !Play.shows(6), 30000);
        assertEquals(-1, game.activeEvents.indexOf(met));
        assertTrue(Play.shows(12));
        Play.closeScreens();
        // The relation must grow by exactly column 2 of the meeting's record row.
        assertEquals(relation + game.recordTable[met.recordRow][2], game.itemStates[4][2]);
    }
}
