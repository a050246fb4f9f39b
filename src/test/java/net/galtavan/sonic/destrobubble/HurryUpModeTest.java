/*
 * Drives the running game through Hurry Up mode: a 90 s countdown, a score of destroyed bubbles, a
 * record kept at game over, specials made by large groups, and a clock that adds time. Tests share
 * one game and run in name order, so job08 runs first, while the help is still unseen. Time is
 * moved by shifting the screen's private startTime, which the elapsed seconds in currentTime then
 * reflect.
 */
package net.galtavan.sonic.destrobubble;

import static net.galtavan.sonic.destrobubble.GameDriver.click;
import static net.galtavan.sonic.destrobubble.GameDriver.field;
import static net.galtavan.sonic.destrobubble.GameDriver.frames;
import static net.galtavan.sonic.destrobubble.GameDriver.game;
import static net.galtavan.sonic.destrobubble.GameDriver.onRender;
import static net.galtavan.sonic.destrobubble.GameDriver.setField;
import static net.galtavan.sonic.destrobubble.GameDriver.tap;
import static net.galtavan.sonic.destrobubble.GameDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.glfw.GLFW;

import net.galtavan.sonic.destrobubble.screens.game.HurryUpGameScreen;

/** Job 8 and the rules of Hurry Up mode, on the running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HurryUpModeTest {

    @BeforeClass
    public static void openHurryUp() throws Exception {
        GameDriver.start();
        GameDriver.openMode(382, game.hurryUpGameScreen);
        // A fixed seed makes MathUtils random draws repeat from run to run.
        MathUtils.random.setSeed(8);
    }

    /** A new round, leaving the one running, with the help out of the way. */
    private static void newRound() {
        if (game.getScreen() == game.hurryUpGameScreen) {
            // openMode reaches the select game screen from wherever Escape lands.
            GameDriver.key(GLFW.GLFW_KEY_ESCAPE);
        }
        GameDriver.openMode(382, game.hurryUpGameScreen);
        if (!game.settings.isHelpHurryUpWasShown()) {
            click(240, 400);
        }
    }

    private static Object get(String name) {
        return onRender(() -> field(game.hurryUpGameScreen, name));
    }

    private static void set(String name, Object value) {
        onRender(() -> setField(game.hurryUpGameScreen, name, value));
    }

    private static Bubble[][] board() {
        return (Bubble[][]) field(game.hurryUpGameScreen, "bubbles");
    }

    private static boolean deleting() {
        return GameDriver.deleting(game.hurryUpGameScreen);
    }

    /** The filler with the given type at cells {col, row}. */
    private static void setBoard(int type, int[]... cells) {
        // Listed cells get type, all others the five-colour filler.
        GameDriver.setBoard(game.hurryUpGameScreen, (c, r) -> {
            for (int[] cell : cells) {
                if (cell[0] == c && cell[1] == r) {
                    return type;
                }
            }
            return GameDriver.filler(c, r);
        });
    }

    private static final int[][] PAIR = {{0, 0}, {1, 0}};

    @Test
    public void job08_countdownScoringAndGameOverSetTheRecordThenATapLeaves() {
        assertFalse(game.settings.isHelpHurryUpWasShown());
        // The help holds the clock at the full 90 s.
        set("startTime", (Long) get("startTime") - 60_000);
        // startTime is 60 s back, yet currentTime stays 0, so the clock does not run while the
        // help is up.
        frames(3);
        assertEquals(0L, get("currentTime"));
        tap(0, 0);
        assertTrue(game.settings.isHelpHurryUpWasShown());
        assertEquals(0, get("bubblesDestroyed"));
        assertEquals(90, HurryUpGameScreen.TIMER);

        setBoard(6, PAIR);
        // Type 6 is outside the filler's 0 to 4, so only the pair pops, adding 2.
        tap(0, 0);
        waitUntil(() -> !deleting() && board()[0][0].getType() != 6, "the pair to go", 20);
        assertEquals(2, get("bubblesDestroyed"));

        // A move on the board, so the tap at game over is not taken as a reshuffle.
        setBoard(6, PAIR);
        assertEquals(0, game.settings.getHurry_up_score_record());
        assertFalse((Boolean) get("gameOver"));
        set("startTime", (Long) get("startTime") - 100_000);
        // More than the 90 s TIMER has now passed, so game over comes and stores the score 2 as
        // the first record.
        waitUntil(() -> (Boolean) field(game.hurryUpGameScreen, "gameOver"), "game over", 20);
        assertEquals(2, game.settings.getHurry_up_score_record());

        click(240, 400);
        waitUntil(() -> game.getScreen() == game.selectGameScreen, "select game");
    }

    /** Time spent paused, with the app in the background, is not taken off the clock. */
    @Test
    public void pausedTimeIsNotTakenOffTheClock() throws Exception {
        newRound();
        onRender(() -> game.pause());
        Thread.sleep(4000);
        onRender(() -> game.resume());
        frames(3);
        // Under 3 s after a 4 s pause shows the paused time was not counted.
        long elapsed = (Long) get("currentTime");
        assertTrue("elapsed " + elapsed, elapsed < 3);
    }

    @Test
    public void recordOnlyImproves() {
        newRound();
        onRender(() -> {
            game.settings.setHurry_up_score_record(1000);
            // 998 destroyed against a record of 1000: game over must keep 1000.
            setField(game.hurryUpGameScreen, "bubblesDestroyed", 998);
            setField(game.hurryUpGameScreen, "startTime", System.currentTimeMillis() - 100_000);
        });
        waitUntil(() -> (Boolean) field(game.hurryUpGameScreen, "gameOver"), "game over", 20);
        frames(3);
        assertEquals(1000, game.settings.getHurry_up_score_record());
    }

    /** With n colours a group of 11 - n makes a bomb, 12 - n a rocket, 13 - n a bombN, more a clock. */
    @Test
    public void specialMadeByEachGroupSizeForFiveSixAndSevenColours() {
        newRound();
        try {
            for (int colours = 5; colours <= 7; colours++) {
                final int n = colours;
                onRender(() -> game.settings.setBubblesCount(n));
                for (int size = 10 - n; size <= 14 - n; size++) {
                    int[][] group = new int[size][];
                    for (int k = 0; k < size; k++) {
                        // The first seven cells fill row 0 and the rest start row 1 at column 0,
                        // so the group stays connected; for n 5, size 9 adds 0,1 and 1,1.
                        group[k] = k < 7 ? new int[]{k, 0} : new int[]{k - 7, 1};
                    }
                    setBoard(6, group);
                    tap(0, 0);
                    waitUntil(() -> !deleting(), "the group to go");
                    // The tapped cell 0,0 holds whatever the group made.
                    int made = onRender(() -> board()[0][0].getType());
                    String what = n + " colours, group of " + size;
                    if (size == 10 - n) {
                        // The smallest size makes no special, so 0,0 holds a colour below 7.
                        assertTrue(what + " made " + made, made < 7);
                    } else {
                        // Each larger size gives type size + n - 4: for n 5, size 6 gives 7 and
                        // size 9 gives 10, the clock of the last test.
                        assertEquals(what, size + n - 4, made);
                    }
                }
            }
        } finally {
            // Seven colours come back even on failure, so later tests keep them.
            onRender(() -> game.settings.setBubblesCount(7));
        }
    }

    @Test
    public void tappedClockAddsFifteenSeconds() {
        newRound();
        setBoard(10, new int[]{3, 5});
        long before = (Long) get("startTime");
        tap(3, 5);
        // A lone clock pops on one tap and moves startTime 15 s later, adding 15 s to the
        // countdown.
        assertEquals(before + 15_000, get("startTime"));
    }
}
