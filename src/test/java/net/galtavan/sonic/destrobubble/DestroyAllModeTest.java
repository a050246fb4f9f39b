/*
 * Drives the running game through Destroy All mode and checks its rules: no refill after a pop,
 * swipes that turn gravity toward one of four corners and repack the board, a win once the board
 * is empty, a time record where lower is better, and game over only after all four corners are
 * stuck. The tests share one game and run in name order, so job09 runs first, while the help is
 * still unseen. Checks read the screen's private fields through GameDriver, inside onRender or
 * inside waitUntil, whose conditions already run on the render thread.
 */
package net.galtavan.sonic.destrobubble;

import static net.galtavan.sonic.destrobubble.GameDriver.click;
import static net.galtavan.sonic.destrobubble.GameDriver.field;
import static net.galtavan.sonic.destrobubble.GameDriver.filler;
import static net.galtavan.sonic.destrobubble.GameDriver.frames;
import static net.galtavan.sonic.destrobubble.GameDriver.game;
import static net.galtavan.sonic.destrobubble.GameDriver.onRender;
import static net.galtavan.sonic.destrobubble.GameDriver.setField;
import static net.galtavan.sonic.destrobubble.GameDriver.tap;
import static net.galtavan.sonic.destrobubble.GameDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.IntBinaryOperator;

import net.galtavan.sonic.destrobubble.util.Constants.HDirection;
import net.galtavan.sonic.destrobubble.util.Constants.VDirection;

/** Job 9 and the rules of Destroy All mode, on the running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DestroyAllModeTest {

    @BeforeClass
    public static void openDestroyAll() throws Exception {
        GameDriver.start();
        GameDriver.openMode(271, game.destroyAllGameScreen);
    }

    /** A new round, gravity down and right, with the help out of the way. */
    private static void newRound() {
        // Escape is sent only when the mode is showing, since the first test leaves by a tap and
        // already ends on the select game screen.
        if (game.getScreen() == game.destroyAllGameScreen) {
            GameDriver.key(GLFW.GLFW_KEY_ESCAPE);
        }
        waitUntil(() -> game.getScreen() == game.selectGameScreen, "select game");
        GameDriver.openMode(271, game.destroyAllGameScreen);
        // The help shows until its first dismissal, and a click in the middle clears it.
        if (!game.settings.isHelpDestroyAllWasShown()) {
            click(240, 400);
        }
    }

    private static Object get(String name) {
        // Safe to call from the test thread; flag and board read directly and are only called
        // inside waitUntil or onRender tasks.
        return onRender(() -> field(game.destroyAllGameScreen, name));
    }

    private static boolean flag(String name) {
        return (Boolean) field(game.destroyAllGameScreen, name);
    }

    private static Bubble[][] board() {
        return (Bubble[][]) field(game.destroyAllGameScreen, "bubbles");
    }

    /** Swipes in the margins, away from every bubble and the menu button, then waits for the move. */
    private static void swipe(String way) {
        switch (way) {
            // y 6 lies below row 0, whose centres sit at y 48, and x 472 lies right of column 6 at
            // x 432, so no bubble takes the touch.
            case "left": GameDriver.swipe(400, 6, 80, 6); break;
            case "right": GameDriver.swipe(80, 6, 400, 6); break;
            case "up": GameDriver.swipe(472, 150, 472, 650); break;
            default: GameDriver.swipe(472, 650, 472, 150);
        }
        // A swipe toward the current gravity starts no move, so this wait can end at once.
        waitUntil(() -> !flag("bubblesNeedToDefrag"), "the move after a swipe " + way, 20);
    }

    private static void assertGravity(VDirection vertical, HDirection horizontal) {
        assertEquals(vertical + "-" + horizontal,
                get("verticalDirection") + "-" + get("horizontalDirection"));
    }

    private static void setBoard(IntBinaryOperator typeAt) {
        GameDriver.setBoard(game.destroyAllGameScreen, typeAt);
    }

    private static int[][] types() {
        return onRender(() -> {
            // Indexed [column][row], row 0 at the bottom; -1 marks an empty cell.
            int[][] types = new int[7][11];
            for (int c = 0; c < 7; c++) {
                for (int r = 0; r < 11; r++) {
                    types[c][r] = board()[c][r].getType();
                }
            }
            return types;
        });
    }

    private static Set<String> cellsOf(int type) {
        // A TreeSet of "c,r" strings compares equal to an expected TreeSet whatever the scan
        // order.
        Set<String> cells = new TreeSet<>();
        int[][] types = types();
        for (int c = 0; c < 7; c++) {
            for (int r = 0; r < 11; r++) {
                if (types[c][r] == type) {
                    cells.add(c + "," + r);
                }
            }
        }
        return cells;
    }

    private static boolean deleting() {
        return GameDriver.deleting(game.destroyAllGameScreen);
    }

    @Test
    public void job09_noRefillSwipeTurnsGravityAndClearingTheBoardWinsThenATapLeaves() {
        // The first tap only dismisses the help: it sets the shown flag and leaves every type as
        // it was, even 20 frames later.
        assertFalse(game.settings.isHelpDestroyAllWasShown());
        int[][] before = types();
        tap(0, 0);
        assertTrue(game.settings.isHelpDestroyAllWasShown());
        frames(20);
        assertTrue(Arrays.deepEquals(before, types()));

        // The filler uses types 0 to 4, so the type-6 cells at 0,0 and 1,0 are the only group;
        // after the pop columns 0 and 1 drop by one and their top cells stay empty.
        setBoard((c, r) -> r == 0 && c < 2 ? 6 : filler(c, r));
        tap(0, 0);
        waitUntil(() -> !deleting() && board()[0][0].getType() != 6, "the pair to go", 20);
        assertEquals(new TreeSet<>(Arrays.asList("0,10", "1,10")), cellsOf(-1));

        // Gravity left repacks row 10: its five bubbles in columns 2 to 6 slide to columns 0 to 4,
        // moving the holes to 5,10 and 6,10.
        swipe("left");
        assertGravity(VDirection.Down, HDirection.Left);
        assertEquals(new TreeSet<>(Arrays.asList("5,10", "6,10")), cellsOf(-1));

        assertEquals(0, game.settings.getDestroy_all_time_record());
        // The pair is the whole board, so popping it wins; startTime set 42 s back makes the win
        // time at least 42 s, and a record of 0 counts as none.
        setBoard((c, r) -> r == 0 && c < 2 ? 3 : -1);
        onRender(() -> setField(game.destroyAllGameScreen, "startTime", System.currentTimeMillis() - 42_000));
        tap(0, 0);
        waitUntil(() -> flag("gameWin"), "the win", 20);
        long winTime = (Long) get("winTime");
        assertTrue("win time " + winTime, winTime >= 42);
        assertEquals(winTime, game.settings.getDestroy_all_time_record());

        click(240, 400);
        waitUntil(() -> game.getScreen() == game.selectGameScreen, "select game");
    }

    @Test
    public void noGameOverUntilAllFourGravityCornersAreStuck() {
        newRound();
        setBoard(GameDriver::filler);
        waitUntil(() -> flag("noMoves"), "no moves", 20);
        // From Down-Right, left gives Down-Left and up gives Up-Left; a full board cannot move, so
        // each swipe only turns gravity and noMoves comes back.
        for (String way : new String[]{"left", "up"}) {
            frames(3);
            assertFalse("game over before the swipe " + way, (Boolean) get("gameOver"));
            swipe(way);
            waitUntil(() -> flag("noMoves"), "no moves after the swipe " + way, 20);
        }
        frames(3);
        assertFalse("game over in three corners", (Boolean) get("gameOver"));
        // Up-Right is the fourth corner tried, and only now does game over come.
        swipe("right");
        assertGravity(VDirection.Up, HDirection.Right);
        waitUntil(() -> flag("gameOver"), "game over in the fourth corner", 20);
    }

    @Test
    public void packingFollowsGravityInAllFourDirections() {
        newRound();
        // Packed down and right, as a new round starts, with columns of different heights. Its
        // colours leave a move in every corner, so no game over (where a touch leaves) comes.
        int[] heights = {0, 2, 3, 5, 8, 10, 11};
        // Colour (c + r / 2) % 7 gives rows 0 and 1, 2 and 3, and so on, the same colour in a
        // column; column 0 is empty and column 6 full.
        setBoard((c, r) -> r < heights[c] ? (c + r / 2) % 7 : -1);
        int[][] start = types();
        // The raw swipe is used, since no move starts and nothing needs waiting for.
        GameDriver.swipe(80, 6, 400, 6);
        assertFalse("a swipe toward the gravity starts a move", (Boolean) get("bubblesNeedToDefrag"));
        assertTrue(Arrays.deepEquals(start, types()));

        String[] ways = {"left", "up", "right", "down"};
        VDirection[] vertical = {VDirection.Down, VDirection.Up, VDirection.Up, VDirection.Down};
        HDirection[] horizontal = {HDirection.Left, HDirection.Left, HDirection.Right, HDirection.Right};
        for (int i = 0; i < ways.length; i++) {
            swipe(ways[i]);
            assertGravity(vertical[i], horizontal[i]);
            boolean up = vertical[i] == VDirection.Up;
            boolean left = horizontal[i] == HDirection.Left;
            int[][] types = types();
            // Comparing the sorted types, empties included, shows no bubble was lost, added or
            // changed.
            assertEquals("types after " + ways[i], sorted(start), sorted(types));
            for (int c = 0; c < 7; c++) {
                int height = 0;
                for (int r = 0; r < 11; r++) {
                    height += types[c][r] < 0 ? 0 : 1;
                }
                // With height h, down gravity fills rows 0 to h-1 and up fills 11-h to 10; for
                // column 5, h 10, up leaves only row 0 empty.
                for (int r = 0; r < 11; r++) {
                    assertEquals("after " + ways[i] + ", cell " + c + "," + r,
                            up ? r >= 11 - height : r < height, types[c][r] >= 0);
                }
            }
            for (int r = 0; r < 11; r++) {
                int width = 0;
                for (int c = 0; c < 7; c++) {
                    width += types[c][r] < 0 ? 0 : 1;
                }
                // Rows are checked the same way: left fills columns 0 to width-1, right fills
                // 7-width to 6.
                for (int c = 0; c < 7; c++) {
                    assertEquals("after " + ways[i] + ", cell " + c + "," + r,
                            left ? c < width : c >= 7 - width, types[c][r] >= 0);
                }
            }
        }
    }

    private static List<Integer> sorted(int[][] types) {
        List<Integer> all = new ArrayList<>();
        for (int[] column : types) {
            for (int type : column) {
                all.add(type);
            }
        }
        Collections.sort(all);
        return all;
    }

    @Test
    public void recordTimeOnlyImproves() {
        newRound();
        onRender(() -> game.settings.setDestroy_all_time_record(5));
        // The type-2 bubbles at 5,0 and 6,0 are the whole board, so the tap wins at about 60 s,
        // which must leave the 5 s record alone.
        setBoard((c, r) -> r == 0 && c > 4 ? 2 : -1);
        onRender(() -> setField(game.destroyAllGameScreen, "startTime", System.currentTimeMillis() - 60_000));
        tap(5, 0);
        waitUntil(() -> flag("gameWin"), "the win", 20);
        frames(3);
        assertEquals(5, game.settings.getDestroy_all_time_record());
    }

    /** Time spent paused, with the app in the background, does not count toward the win time. */
    @Test
    public void pausedTimeDoesNotCountTowardTheWinTime() throws Exception {
        newRound();
        setBoard((c, r) -> r == 0 && c > 4 ? 2 : -1);
        onRender(() -> game.pause());
        // The 4 s between pause and resume must not count, so the win time stays under 3 s.
        Thread.sleep(4000);
        onRender(() -> game.resume());
        tap(5, 0);
        waitUntil(() -> flag("gameWin"), "the win", 20);
        long winTime = (Long) get("winTime");
        assertTrue("win time " + winTime, winTime < 3);
    }

    /** A swipe while a group pops moves the popping bubbles with their pop (others went instead). */
    @Test
    public void swipeDuringThePopTakesThePopAlong() {
        newRound();
        // Row 10 holds empties in columns 0 to 2, a type-6 pair at 3 and 4, and filler at 5 and 6;
        // the rows below are filler.
        setBoard((c, r) -> r < 10 ? filler(c, r) : c < 3 ? -1 : c < 5 ? 6 : filler(c, r));
        onRender(() -> {
            // touchDown takes screen coordinates, y down: x 240 is column 3 and 800 - 688 is row
            // 10. The pop and the turn left share one render task, so no frame runs between them.
            game.destroyAllGameScreen.touchDown(240, 800 - (48 + 64 * 10), 0, 0);
            assertTrue(deleting());
            game.destroyAllGameScreen.onLeft();
        });
        waitUntil(() -> !flag("bubblesNeedToDefrag") && !deleting(), "the move and the pop", 20);
        // No type-6 bubble survives and row 10 keeps two bubbles, packed into columns 0 and 1.
        assertEquals(new TreeSet<>(), cellsOf(6));
        assertEquals(new TreeSet<>(Arrays.asList("2,10", "3,10", "4,10", "5,10", "6,10")), cellsOf(-1));
    }

    /** Under upward gravity a removal empties row 0, where the orphan's partner must go (it hung). */
    @Test
    public void upwardGravityOrphanGetsItsPartnerInRowZero() {
        newRound();
        swipe("up");
        assertGravity(VDirection.Up, HDirection.Right);
        assertEquals(7, game.settings.getBubblesCount());
        // The pair at 3,5 and 4,5 goes; under upward gravity columns 3 and 4 slide up and empty
        // row 0, while a lone type 6 waits at 0,10.
        setBoard((c, r) -> r == 5 && (c == 3 || c == 4) || c == 0 && r == 10 ? 6 : filler(c, r));
        tap(3, 5);
        waitUntil(() -> !deleting() && board()[3][5].getType() != 6 && board()[4][5].getType() != 6,
                "the pair to go", 20);
        // Two type-6 cells and one empty cell mean one freed cell got a new type-6 bubble.
        assertEquals(2, cellsOf(6).size());
        assertEquals(1, cellsOf(-1).size());
        // Frames must still advance after the new bubble is placed.
        frames(3);
    }
}
