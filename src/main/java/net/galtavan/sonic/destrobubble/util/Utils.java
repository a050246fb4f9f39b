/*
 * Static helpers for a grid of Bubble objects indexed as [column][row], with both bounds taken
 * from Constants. They build sprites from loaded assets, scan the grid for special bubbles (any
 * type above 6), and flood-fill groups of same-typed neighbours. They also test whether any move
 * remains, refill the grid at random and turn a group size into a score. The marking helpers share
 * one piece of state, the marked flag on each Bubble: markSameBubbles leaves its marks set, and
 * callers read them with getMarkedBubblesCount and clear them with unmarkAllBubbles.
 */
package net.galtavan.sonic.destrobubble.util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

import net.galtavan.sonic.destrobubble.Bubble;
import net.galtavan.sonic.destrobubble.DestroBubble;

public class Utils {

    public static ArrayList<Sprite> getBubblesSpriteArrayList(DestroBubble game) {
        TextureAtlas textureAtlas;

        // The contrast setting only chooses which atlas the seven regular regions come from; the
        // four special textures are the same either way.
        if(game.settings.isContrastHigh()) {
            textureAtlas = game.resources.get("img/bubbles/bubbles.pack", TextureAtlas.class);
        } else {
            textureAtlas = game.resources.get("img/bubbles/bubbles-low.pack", TextureAtlas.class);
        }

        Texture bombX2 = game.resources.get("img/bubbles/bomb_x2.png", Texture.class);
        // The filter is set on the shared loaded texture, so every other user of that asset also
        // draws with linear filtering.
        bombX2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Texture bombXN = game.resources.get("img/bubbles/bomb_xn.png", Texture.class);
        bombXN.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Texture rocket = game.resources.get("img/bubbles/rocket.png", Texture.class);
        rocket.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Texture clock = game.resources.get("img/bubbles/clock.png", Texture.class);
        clock.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        ArrayList<Sprite> sprites = new ArrayList<>();

        // List order is the contract: indices 0–6 are atlas regions and 7–10 are the special
        // textures, which lines up with the scans below treating types above 6 as special.
        sprites.add(new Sprite(textureAtlas.findRegion("01")));
        sprites.add(new Sprite(textureAtlas.findRegion("02")));
        sprites.add(new Sprite(textureAtlas.findRegion("03")));
        sprites.add(new Sprite(textureAtlas.findRegion("04")));
        sprites.add(new Sprite(textureAtlas.findRegion("05")));
        sprites.add(new Sprite(textureAtlas.findRegion("06")));
        sprites.add(new Sprite(textureAtlas.findRegion("07")));
        sprites.add(new Sprite(bombX2)); // x2
        sprites.add(new Sprite(rocket)); // rocket
        sprites.add(new Sprite(bombXN)); // xn
        sprites.add(new Sprite(clock)); // clock

        return sprites;
    }

    public static boolean thereIsABomb(Bubble[][] bubbleArray) {
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                // This returns on the first special bubble found, so its cost depends on how early
                // in the row-by-row scan that bubble appears.
                if (bubbleArray[col][row].getType() > 6) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks the first special bubble in a row-by-row scan. Nothing is selected when there is none.
     */
    public static void selectFirstBomb(Bubble[][] bubbleArray) {
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                if (bubbleArray[col][row].getType() > 6) {
                    // Other bubbles keep their selected flag, so a caller that wants a single
                    // selection must clear the grid first.
                    bubbleArray[col][row].setSelected(true);
                    return;
                }
            }
        }
    }

    public static void unmarkAllBubbles(Bubble[][] bubbleArray) {
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                bubbleArray[col][row].setMarked(false);
            }
        }
    }

    public static int getMarkedBubblesCount(Bubble[][] bubbleArray) {
        int rVal = 0;
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                if (bubbleArray[col][row].isMarked()) {
                    rVal++;
                }
            }
        }
        return rVal;
    }

    public static void markSameBubbles(int column, int row, int type, Bubble[][] bubbleArray) {
        // A type of -1 makes the call do nothing at all. Any other start cell is marked whatever
        // its type, because `type` is only compared against neighbours.
        if (bubbleArray[column][row].getType() != -1) {
            bubbleArray[column][row].setMarked(true);
            if (column >= 0 && column <= Constants.BUBBLE_COL_COUNT - 1) {
                if (row >= 0 && row <= Constants.BUBBLE_ROW_COUNT - 1) {

                    if ((row < Constants.BUBBLE_ROW_COUNT - 1) &&
                            (!bubbleArray[column][row + 1].isMarked()) &&
                            (bubbleArray[column][row + 1].getType() == type)) {

                        // Each neighbour is marked before the recursive call, so the isMarked test
                        // stops the fill from visiting any cell twice.
                        bubbleArray[column][row + 1].setMarked(true);
                        markSameBubbles(column, row + 1, type, bubbleArray);
                    }

                    if ((column < Constants.BUBBLE_COL_COUNT - 1) &&
                            (!bubbleArray[column + 1][row].isMarked()) &&
                            (bubbleArray[column + 1][row].getType() == type)) {

                        bubbleArray[column + 1][row].setMarked(true);
                        markSameBubbles(column + 1, row, type, bubbleArray);
                    }

                    if (row > 0 &&
                            (!bubbleArray[column][row - 1].isMarked()) &&
                            (bubbleArray[column][row - 1].getType() == type)) {

                        bubbleArray[column][row - 1].setMarked(true);
                        markSameBubbles(column, row - 1, type, bubbleArray);
                    }

                    if (column > 0 &&
                            (!bubbleArray[column - 1][row].isMarked()) &&
                            (bubbleArray[column - 1][row].getType() == type)) {

                        bubbleArray[column - 1][row].setMarked(true);
                        markSameBubbles(column - 1, row, type, bubbleArray);
                    }
                }
            }

            // This count covers the whole grid and runs at every recursion level. An isolated
            // bubble marks only itself, the count is 1, and all marks are cleared. For a pair A–B,
            // B's call sees 2 and keeps both marks.
            if (Utils.getMarkedBubblesCount(bubbleArray) < 2) {
                Utils.unmarkAllBubbles(bubbleArray);
            }
        }
    }

    public static boolean checkIsThereAnyMovesLeft(Bubble[][] bubbleArray) {
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                Utils.markSameBubbles(col, row, bubbleArray[col][row].getType(), bubbleArray);

                // thereIsABomb scans the whole grid, not just the marked group, so any special
                // bubble makes the first iteration return true.
                if (thereIsABomb(bubbleArray)) {
                    return true;
                }

                // A marked count above 1 means the group just filled has at least two bubbles,
                // which counts as a playable move.
                if (Utils.getMarkedBubblesCount(bubbleArray) > 1) {
                    Utils.unmarkAllBubbles(bubbleArray);
                    return true;
                } else {
                    Utils.unmarkAllBubbles(bubbleArray);
                }
            }
        }
        return false;
    }

    public static Sprite getBackGroundTexture(DestroBubble game) {
        Texture tex = game.resources.get("img/back.png", Texture.class);
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return new Sprite(tex);
    }

    public static void unSelectAllBubbles(Bubble[][] bubbleArray) {
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                bubbleArray[col][row].setSelected(false);
            }
        }
    }

    public static int getInBombDeleteProcessBubblesCount(Bubble[][] bubbleArray) {
        int rVal = 0;
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                // Only bubbles that are both mid-deletion (deleteStep above zero) and flagged as
                // bombed are counted.
                if (bubbleArray[col][row].getDeleteStep() > 0.0f) {
                    if (bubbleArray[col][row].isBombed()) {
                        rVal++;
                    }
                }
            }
        }
        return rVal;
    }

    public static void shuffle(Bubble[][] bubbleArray, int maxBubbles) {

        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {

                // Every cell gets a fresh Bubble, so marked, selected and deletion state from the
                // old objects is dropped. MathUtils.random(int, int) includes both ends, so a
                // maxBubbles of 6 yields types 0 through 6. The pixel position is col * size +
                // margin.
                bubbleArray[col][row] = new Bubble((int) (col * Bubble.size + Bubble.margin), (int) (row * Bubble.size + Bubble.margin),
                        MathUtils.random(0, maxBubbles), false);
            }
        }
    }

    public static int addScore(int count) {
        // The score grows quadratically with group size: 3 bubbles score 3 * 2 = 6 and 5 score 20.
        // Two bubbles score 2, the same value the formula gives, and counts below 2 score 0.
        if (count > 2) {
            return count * (count - 1);
        } else {
            if (count == 2) {
                return 2;
            }
        }
        return 0;
    }
}
