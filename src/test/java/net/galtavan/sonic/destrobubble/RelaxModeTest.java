/*
 * Plays Relax mode on one running game. Helpers read the private 7-by-11 bubble grid and the score
 * by reflection on the render thread. setBoard lays out a chosen board, and each test taps cells
 * by column and row, then checks which cells are selected or deleting and how the score moved. The
 * After method turns confirmation off and waits for every deletion to finish, so each test starts
 * from an idle board. The random seed is fixed once Relax is open, so random choices repeat from
 * run to run.
 */
package net.galtavan.sonic.destrobubble;

import static net.galtavan.sonic.destrobubble.GameDriver.click;
import static net.galtavan.sonic.destrobubble.GameDriver.field;
import static net.galtavan.sonic.destrobubble.GameDriver.game;
import static net.galtavan.sonic.destrobubble.GameDriver.onRender;
import static net.galtavan.sonic.destrobubble.GameDriver.tap;
import static net.galtavan.sonic.destrobubble.GameDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Job 7 and the rules of Relax mode, on the running game. */
public class RelaxModeTest {

    @BeforeClass
    public static void openRelax() throws Exception {
        GameDriver.start();
        GameDriver.openMode(493, game.relaxGameScreen);
        // The first touch only dismisses the help.
        int scoreBefore = score();
        // This tap lands on the help, so the score must not change.
        tap(3, 5);
        assertTrue(game.settings.isHelpRelaxWasShown());
        assertEquals(scoreBefore, score());
        // The seed is set after the help is gone, so only the moves made by the tests draw from
        // it.
        MathUtils.random.setSeed(7);
    }

    @After
    public void settle() {
        onRender(() -> game.settings.setConfirmDeletion(false));
        waitUntil(() -> deleting().isEmpty(), "deletions to finish");
    }

    /**
     * The grid is indexed [column][row]. The loops in cells cover 7 columns and 11 rows, and row 0
     * is the bottom, as job07's fall shows.
     */
    static Bubble[][] board() {
        return (Bubble[][]) field(game.relaxGameScreen, "bubbles");
    }

    static int score() {
        return onRender(() -> (Integer) field(game.relaxGameScreen, "bubblesDestroyed"));
    }

    /** The filler, then the given types at "col,row"; the hint's idle time starts anew. */
    static void setBoard(Object... cellsAndTypes) {
        // Arguments come in pairs: a "col,row" string, then an Integer type.
        Map<String, Integer> types = new HashMap<>();
        for (int i = 0; i < cellsAndTypes.length; i += 2) {
            types.put((String) cellsAndTypes[i], (Integer) cellsAndTypes[i + 1]);
        }
        // Every cell not named gets its type from filler(c, r).
        GameDriver.setBoard(game.relaxGameScreen, (c, r) -> types.getOrDefault(c + "," + r, GameDriver.filler(c, r)));
        // Resetting lastMoveTime keeps the four-second hint from selecting cells in the middle of
        // a test.
        onRender(() -> GameDriver.setField(game.relaxGameScreen, "lastMoveTime", System.currentTimeMillis()));
    }

    static Set<String> cells(java.util.function.Predicate<Bubble> test) {
        return onRender(() -> {
            // A TreeSet keeps the cells sorted, so sets of cells compare and print the same way
            // every time.
            Set<String> found = new TreeSet<>();
            Bubble[][] bubbles = board();
            for (int c = 0; c < 7; c++) {
                for (int r = 0; r < 11; r++) {
                    if (test.test(bubbles[c][r])) {
                        found.add(c + "," + r);
                    }
                }
            }
            return found;
        });
    }

    static Set<String> deleting() {
        // A positive delete step marks a bubble in its removal animation.
        return cells(b -> b.getDeleteStep() > 0);
    }

    static Set<String> set(String... cells) {
        return new TreeSet<>(java.util.Arrays.asList(cells));
    }

    @Test
    public void job07_aTapRemovesAGroupColumnsFallAndTheMenuButtonLeaves() throws Exception {
        // After the pair at 0,0 and 1,0 goes, column 0 falls, so the bubble that was at 0,1 must
        // end up at 0,0. A pair scores 2 × 1 = 2.
        setBoard("0,0", 5, "1,0", 5, "5,10", 6, "6,10", 6);
        int above = onRender(() -> board()[0][1].getType());
        int before = score();
        tap(0, 0);
        waitUntil(() -> score() == before + 2, "the pair to be scored");
        assertEquals(above, (int) onRender(() -> board()[0][0].getType()));
        // No cell is left with a negative type once the column has fallen.
        assertTrue(cells(b -> b.getType() < 0).isEmpty());

        // (240, 770) is the in-game menu button. Leaving Relax must stop the music.
        click(240, 770);
        waitUntil(() -> game.getScreen() == game.selectGameScreen, "select game");
        assertFalse(game.sounds.music.isPlaying());
        GameDriver.openMode(493, game.relaxGameScreen);
    }

    @Test
    public void scoringIsNTimesNMinusOneAndALoneBubbleStays() {
        // The 6 at 2,3 has no neighbour of its type, so the tap must neither select nor delete
        // anything.
        setBoard("2,3", 6, "5,10", 5, "6,10", 5);
        int before = score();
        tap(2, 3);
        // A few frames pass so that any reaction to the tap would have shown.
        GameDriver.frames(3);
        assertTrue(cells(Bubble::isSelected).isEmpty());
        assertTrue(deleting().isEmpty());

        // The four 6s touch in a chain: 2,3 above 2,4, then 3,4 and 4,4. This gives 4 × 3 = 12.
        // The lone tap added nothing, so the score is measured from the first value read.
        setBoard("2,3", 6, "2,4", 6, "3,4", 6, "4,4", 6);
        tap(3, 4);
        waitUntil(() -> score() == before + 12, "a group of four to score 12");
    }

    @Test
    public void confirmDeletionSelectsFirstAndRemovesOnTheSecondTap() {
        onRender(() -> game.settings.setConfirmDeletion(true));
        setBoard("4,7", 6, "4,8", 6, "4,9", 6);
        // With confirmation on, the first tap only selects the whole group.
        tap(4, 8);
        assertEquals(set("4,7", "4,8", "4,9"), cells(Bubble::isSelected));
        assertTrue(deleting().isEmpty());
        // The second tap may land on any cell of the selected group.
        tap(4, 9);
        assertEquals(set("4,7", "4,8", "4,9"), deleting());
    }

    /** With n colours a plain group of 11 - n makes a bomb, 12 - n a rocket and more a bombN. */
    @Test
    public void theGroupSizeMakesTheSpecialForFiveSixAndSevenColours() {
        try {
            for (int colours = 5; colours <= 7; colours++) {
                final int n = colours;
                onRender(() -> game.settings.setBubblesCount(n));
                // Example for n = 7: sizes 3 to 6 give a plain bubble, a bomb (7), a rocket (8)
                // and a bombN (9). For n = 5 the sizes are 5 to 8. The group fills row 0 from
                // column 0, and members 7 and up continue on row 1. The special appears at the
                // tapped cell 0,0.
                for (int size = 10 - n; size <= 13 - n; size++) {
                    Object[] group = new Object[2 * size];
                    for (int k = 0; k < size; k++) {
                        group[2 * k] = k < 7 ? k + ",0" : (k - 7) + ",1";
                        group[2 * k + 1] = 6;
                    }
                    setBoard(group);
                    tap(0, 0);
                    waitUntil(() -> deleting().isEmpty(), "the group to go");
                    int made = onRender(() -> board()[0][0].getType());
                    int expected = size == 10 - n ? -1 : size == 11 - n ? 7 : size == 12 - n ? 8 : 9;
                    if (expected < 0) {
                        assertTrue(n + " colours, " + size + " bubbles", made < 7);
                    } else {
                        assertEquals(n + " colours, " + size + " bubbles", expected, made);
                    }
                }
            }
        } finally {
            // The count goes back to 7 even if a case fails.
            onRender(() -> game.settings.setBubblesCount(7));
        }
    }

    @Test
    public void aBombClearsItsClippedBlockAndSetsOffTheSpecialsInIt() {
        // The bomb's block around 0,0 is clipped at the corner to 0,0, 0,1, 1,0 and 1,1. The
        // rocket at 1,1 is caught in it and then clears column 1 from row 1 to row 10.
        setBoard("0,0", 7, "1,1", 8);
        tap(0, 0);
        Set<String> expected = set("0,0", "0,1", "1,0");
        for (int r = 1; r < 11; r++) {
            expected.add("1," + r);
        }
        assertEquals(expected, deleting());
    }

    @Test
    public void aRocketClearsItsColumnUpward() {
        setBoard("3,4", 8);
        tap(3, 4);
        // Only cells at and above row 4 are cleared.
        assertEquals(set("3,4", "3,5", "3,6", "3,7", "3,8", "3,9", "3,10"), deleting());
    }

    @Test
    public void aBombNClearsEveryBubbleOfOneColour() {
        // Five colours, so the one picked at random is on the board.
        onRender(() -> game.settings.setBubblesCount(5));
        setBoard("5,5", 9);
        tap(5, 5);
        // The count goes back to 7 right after the tap, because the colour has already been
        // picked.
        onRender(() -> game.settings.setBubblesCount(7));
        Set<String> gone = deleting();
        assertTrue(gone.remove("5,5"));
        // The colour is read from any deleted cell other than the bombN. The deleted cells must
        // then be exactly every cell of that colour.
        String[] first = gone.iterator().next().split(",");
        int colour = onRender(() -> board()[Integer.parseInt(first[0])][Integer.parseInt(first[1])].getType());
        Set<String> sameColour = cells(b -> b.getType() == colour);
        sameColour.remove("5,5");
        assertEquals(sameColour, gone);
    }

    @Test
    public void afterFourIdleSecondsTheLargestGroupIsSelectedAsAHint() {
        setBoard("0,9", 6, "1,9", 6, "5,2", 5, "5,3", 5, "6,3", 5);
        // Moving the last move 4000 ms into the past starts the hint. The group of three must win
        // over the pair.
        onRender(() -> GameDriver.setField(game.relaxGameScreen, "lastMoveTime", System.currentTimeMillis() - 4000));
        waitUntil(() -> !cells(Bubble::isSelected).isEmpty(), "a hint");
        assertEquals(set("5,2", "5,3", "6,3"), cells(Bubble::isSelected));
        assertTrue(deleting().isEmpty());
    }

    @Test
    public void withNoMovesTheOverlayShowsAndATapReshuffles() {
        // With no arguments the board is only filler, which leaves no move and shows the overlay.
        setBoard();
        waitUntil(() -> (Boolean) field(game.relaxGameScreen, "noMoves"), "no moves");
        Set<String> before = cells(b -> b.getType() == 0);
        tap(3, 3);
        // The tap must move the type-0 bubbles and keep every type between 0 and 6.
        assertNotEquals(before, cells(b -> b.getType() == 0));
        assertTrue(cells(b -> b.getType() < 0 || b.getType() > 6).isEmpty());
    }
}
