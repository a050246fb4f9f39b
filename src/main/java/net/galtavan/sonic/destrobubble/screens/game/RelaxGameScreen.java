/*
 * Runs an untimed tap-to-pop bubble board on a 480x800 virtual screen. Tapping a cell
 * flood-selects its same-typed neighbours, and groups of two or more shrink away, fall and are
 * refilled at random while the score grows. show builds the grid and state, render draws each
 * frame and drives the delete animation, and touchDown turns taps into selection, deletion or
 * special effects. Types 7, 8 and 9 clear a 3x3 square, a column segment or every bubble of one
 * type, and can chain into each other. An idle timer selects the largest group as a hint, and a
 * board with no moves is reshuffled on the next tap.
 */
package net.galtavan.sonic.destrobubble.screens.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.galtavan.sonic.destrobubble.Bubble;
import net.galtavan.sonic.destrobubble.DestroBubble;
import net.galtavan.sonic.destrobubble.util.Constants;
import net.galtavan.sonic.destrobubble.util.Particles;
import net.galtavan.sonic.destrobubble.util.Utils;

/**
 * Class with Relax game mode
 */
public class RelaxGameScreen extends InputAdapter implements Screen {
    /**
     * Shared game object; supplies resources, settings, sounds, the sprite batch, the camera and
     * the screen to return to.
     */
    private DestroBubble game;
    private Sprite spriteBackGround;
    private Particles particles;
    private Texture textureButtonMenuUp;
    private Texture textureButtonsMenuDown;
    private Sprite spriteButtonMenuUp;
    private Sprite spriteButtonMenuDown;
    private Sprite spriteHelp;
    private Texture textureHelp;
    /**
     * Set by a touch on the menu button and consumed by touchUp, which leaves the screen;
     * drawMenuButton uses it to pick the pressed image.
     */
    private boolean menuPressed;
    /**
     * Letterboxed viewport computed in resize and passed to camera.unproject so touches map into
     * the 480x800 space.
     */
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    /**
     * Board indexed [column][row]; each Bubble keeps a fixed pixel position while its type,
     * selection, delete and show steps change, so falling is done by copying state down a column
     * rather than by moving objects.
     */
    private Bubble[][] bubbles;
    private Texture textureNoMovesRelax;
    private Sprite spriteNoMovesRelax;
    /**
     * Reused for every touch so no vector is allocated per event.
     */
    private Vector3 touchPos;
    private ArrayList<Sprite> bubbleSprites;
    private float selectedBubbleSizeRatio; // Этот коэффициент отвечает за размерности выделенных пузырей в большую и меньшую сторону.
    /**
     * Per-frame change of selectedBubbleSizeRatio; its sign flips at the ends of the range to make
     * selected bubbles pulse.
     */
    private float sizeStep;
    /**
     * Score shown top-left; grows by Utils.addScore for each completed deletion.
     */
    private int bubblesDestroyed;
    /**
     * Wall-clock milliseconds of the last selection, deletion or hint; render compares it with
     * Constants.HELP_TIMER_SECONDS.
     */
    private long lastMoveTime;
    /**
     * Set by pause and cleared by resume; while set render draws no board, only the help overlay
     * if it is still pending.
     */
    private boolean paused;
    /**
     * Recomputed every unpaused frame; when true a tap reshuffles instead of selecting.
     */
    private boolean noMoves;
    /**
     * Keeps the no-moves sound to one play per stuck period; cleared once moves exist again.
     */
    private boolean noMovesSoundPlayed;
    /**
     * True while a hint selection made by the idle timer is shown, so selectSameBubbles does not
     * delete it at once; a normal tap clears it.
     */
    private boolean helper;
    /**
     * Record which effect ran since the last deletion so deleteBubblesAndGenerateNew plays the
     * matching sound and then clears the flag.
     */
    private boolean bombed, bombedn, rocket;
    /**
     * Cell of the last tapped non-empty bubble; a special bubble earned by the next deletion is
     * placed here after the refill.
     */
    private int bombX, bombY;

    /**
     * Reused buffer for the score and clock text so drawing does not build a new String each
     * frame.
     */
    private StringBuilder outText;
    /**
     * Public flag set by show; nothing in this class reads it.
     */
    public boolean wasShown = false;
    /**
     * Only stores the game; textures, grid and state are built in show, so each visit to the
     * screen starts a fresh board.
     */
    public RelaxGameScreen(DestroBubble game) {
        this.game = game;
    }

    @Override
    public void show() {
        wasShown = true;
        touchPos = new Vector3();
        outText = new StringBuilder();

        particles = new Particles();

        spriteBackGround = Utils.getBackGroundTexture(game);

        // Russian artwork is used only for the exact default locales ru_RU and uk_UA; any other
        // locale, including a bare language code, gets the English images.
        if (Locale.getDefault().toString().equals("ru_RU") || Locale.getDefault().toString().equals("uk_UA")) {
            textureHelp = game.resources.get("img/help_relax_rus.png", Texture.class);
            textureButtonMenuUp = game.resources.get("img/buttons/game_buttons/menu_up_rus.png", Texture.class);
            textureButtonsMenuDown = game.resources.get("img/buttons/game_buttons/menu_down_rus.png", Texture.class);
            textureNoMovesRelax = game.resources.get("img/no_moves_relax_rus.png", Texture.class);
        } else {
            textureHelp = game.resources.get("img/help_relax.png", Texture.class);
            textureButtonMenuUp = game.resources.get("img/buttons/game_buttons/menu_up.png", Texture.class);
            textureButtonsMenuDown = game.resources.get("img/buttons/game_buttons/menu_down.png", Texture.class);
            textureNoMovesRelax = game.resources.get("img/no_moves_relax.png", Texture.class);
        }

        textureHelp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textureHelp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textureNoMovesRelax.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteNoMovesRelax = new Sprite(textureNoMovesRelax);
        spriteHelp = new Sprite(textureHelp);

        textureButtonMenuUp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textureButtonsMenuDown.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        spriteButtonMenuUp = new Sprite(textureButtonMenuUp);
        spriteButtonMenuDown = new Sprite(textureButtonsMenuDown);

        // A bubble's type is used directly as the index into this list when drawing.
        bubbleSprites = Utils.getBubblesSpriteArrayList(game);

        // Each cell starts with a random ordinary type in 0 .. getBubblesCount() - 1; its position
        // is margin plus size times column or row, so row 0 is at the bottom of the screen.
        bubbles = new Bubble[Constants.BUBBLE_COL_COUNT][Constants.BUBBLE_ROW_COUNT];

        for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
            for (int k = 0; k < Constants.BUBBLE_COL_COUNT; k++) {
                bubbles[k][j] = new Bubble((int) (Bubble.margin + Bubble.size * k), (int) (Bubble.margin + Bubble.size * j), MathUtils.random(0, game.settings.getBubblesCount() - 1), false);
            }
        }

        // Routes touchDown, touchUp and keyDown of this screen; catching the back key keeps the
        // platform from handling it, so keyDown can go to the menu instead.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        bubblesDestroyed = 0;
        // Starts at the top of the pulse range; the first frame with a selection pushes it to
        // 1.00, above 0.99, which flips sizeStep to shrinking.
        selectedBubbleSizeRatio = 0.99f;

        sizeStep = 0.01f;

        paused = false;
        noMoves = false;
        noMovesSoundPlayed = false;
        helper = false;

        bombed = false;
        bombedn = false;
        rocket = false;

        if (game.settings.isMusicEnabled()) {
            game.sounds.music.play();
        }

        // adsController can be null, so the banner is hidden only when one is present.
        if (game.adsController != null) {
            game.adsController.hideBannerAd();
        }

        // Starts the idle-hint timer from the moment the board appears.
        lastMoveTime = System.currentTimeMillis();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0,0,0,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Integer division truncates to whole seconds, so with a limit of 5 the hint fires only
        // after 6000 ms. The timer is reset even when a group of two or more is already selected,
        // in which case no hint replaces it.
        if ((System.currentTimeMillis() - lastMoveTime) / 1000 > Constants.HELP_TIMER_SECONDS) {
            if (getSelectedBubblesCount() < 2) {
                helper = true;
                selectLargestBubblePile();
            }

            lastMoveTime = System.currentTimeMillis();
        }

        // Draw order sets layering: background, HUD, particles and bubbles first, then the
        // no-moves and help overlays on top.
        game.spriteBatch.begin();

            if (!paused) {
                game.spriteBatch.draw(spriteBackGround, 0, 0, 480, 800);

                drawMenuButton();
                drawText();
                particles.drawEffects(game.spriteBatch);
                // Advanced before drawBubbles so selected bubbles use this frame's scale.
                setSelectedBubbleAnimationStep();

                drawBubbles();

                // Checked every frame after drawing, so the overlay and the shuffle-on-tap mode
                // follow the board as soon as a refill ends.
                if (Utils.checkIsThereAnyMovesLeft(bubbles)) {
                    noMoves = false;
                    noMovesSoundPlayed = false;
                } else {
                    noMoves = true;
                    if (game.settings.isSoundEnabled() && !noMovesSoundPlayed) {
                        game.sounds.noMoves.play();
                        noMovesSoundPlayed = true;
                    }
                }

                if (noMoves) {
                    game.spriteBatch.draw(spriteNoMovesRelax, 39.02439f, 321.28513f, 403.36133f, 156.86275f);
                }
            }

            // Drawn even while paused; the first tap in touchDown sets the flag and dismisses it.
            if (!game.settings.isHelpRelaxWasShown()) {
                game.spriteBatch.draw(spriteHelp, 8, 38.999657f, 462.8737f, 722.0216f);
            }
        game.spriteBatch.end();
    }

    /**
     * Draws the score at the left and the local time as HH:MM at the right, padding single-digit
     * hours and minutes with a zero, so 9 and 5 become "09:05".
     */
    private void drawText() {
        game.bitmapFontBig.setColor(Color.LIGHT_GRAY);
        game.bitmapFontBig.getData().setScale(1.11f);

        outText.setLength(0);
        outText.append(bubblesDestroyed);
        game.bitmapFontBig.draw(game.spriteBatch, outText, 16, 780);

        outText.setLength(0);
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 10) {
            outText.append("0").append(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).append(":");
        } else {
            outText.append(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).append(":");
        }

        if (Calendar.getInstance().get(Calendar.MINUTE) < 10) {
            outText.append("0").append(Calendar.getInstance().get(Calendar.MINUTE));
        } else {
            outText.append(Calendar.getInstance().get(Calendar.MINUTE));
        }

        game.bitmapFontBig.draw(game.spriteBatch, outText, 335, 780);

        // Leaves the batch on its default shader for whatever is drawn after the text.
        game.spriteBatch.setShader(null);
    }

    /**
     * Both images share the 127x36 rectangle at x 176, y 750; the pressed one shows from touchDown
     * until touchUp.
     */
    private void drawMenuButton() {
        if (menuPressed) {
            game.spriteBatch.draw(spriteButtonMenuDown, 176, 750, 127, 36);
        } else {
            game.spriteBatch.draw(spriteButtonMenuUp, 176, 750, 127, 36);
        }
    }

    /**
     * Draws every cell in one of three ways, shrinking while being deleted, pulsing while
     * selected, or growing in after a refill, and triggers the removal once a shrink is almost
     * over.
     */
    private void drawBubbles() {
        for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
            for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
                // deleteStep starts at 10 and drops by 0.5 per frame, so after 17 frames it is
                // 1.5, which lies between 1 and 2 and triggers the removal.
                if (bubbles[i][j].getDeleteStep() > 1) {
                    if (bubbles[i][j].getDeleteStep() < 2) {
                        if (game.settings.isVibroEnabled()) {
                            // Vibration grows with the group at 25 ms per bubble, so clearing 4
                            // bubbles vibrates for 100 ms.
                            Gdx.input.vibrate(25 * getInDeleteProcessBubblesCount());
                        }

                        bubblesDestroyed += Utils.addScore(getInDeleteProcessBubblesCount());
                        // Removes every cell with deleteStep above 0 at once, not only this one,
                        // so later cells in this loop see the already refilled board.
                        deleteBubblesAndGenerateNew();
                    }

                    if (bubbles[i][j].getType() != -1) {
                        // Scale is deleteStep / 10 and the offset (size - scaled size) / 2 keeps
                        // the image centred; at deleteStep 5 a bubble is drawn at half size, inset
                        // by a quarter of its size on each side.
                        game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),
                                bubbles[i][j].getPositionX() + (Bubble.size - (bubbles[i][j].getDeleteStep() / 10) * Bubble.size) / 2,
                                bubbles[i][j].getPositionY() + (Bubble.size - (bubbles[i][j].getDeleteStep() / 10) * Bubble.size) / 2,
                                (bubbles[i][j].getDeleteStep() / 10) * Bubble.size,
                                (bubbles[i][j].getDeleteStep() / 10) * Bubble.size);
                    }

                    if (bubbles[i][j].getDeleteStep() > 0.5f) {
                        bubbles[i][j].setDeleteStep(bubbles[i][j].getDeleteStep() - 0.5f);
                    }
                } else {
                    // Selected cells ignore the show step and use the shared pulsing ratio, so all
                    // of them throb in sync.
                    if (bubbles[i][j].isSelected()) {
                        game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),
                                bubbles[i][j].getPositionX() + (Bubble.size - selectedBubbleSizeRatio * Bubble.size) / 2,
                                bubbles[i][j].getPositionY() + (Bubble.size - selectedBubbleSizeRatio * Bubble.size) / 2,
                                selectedBubbleSizeRatio * Bubble.size,
                                selectedBubbleSizeRatio * Bubble.size);
                    } else {
                        // Type -1 marks an empty cell, which is skipped; it exists only between
                        // removal and refill.
                        if (bubbles[i][j].getType() != -1) {
                            // Growing animation for a newly spawned bubble
                            if (bubbles[i][j].getShowStep() < 10) {
                                game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),
                                        bubbles[i][j].getPositionX() + (Bubble.size - (bubbles[i][j].getShowStep() / 10) * Bubble.size) / 2,
                                        bubbles[i][j].getPositionY() + (Bubble.size - (bubbles[i][j].getShowStep() / 10) * Bubble.size) / 2,
                                        (bubbles[i][j].getShowStep() / 10) * Bubble.size,
                                        (bubbles[i][j].getShowStep() / 10) * Bubble.size);

                                // New bubbles start at 0.5 and gain 0.5 per frame, so they reach
                                // full size after 19 frames.
                                bubbles[i][j].setShowStep(bubbles[i][j].getShowStep() + 0.5f);
                            } else {
                                game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),bubbles[i][j].getPositionX(), bubbles[i][j].getPositionY(), Bubble.size, Bubble.size);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * While anything is selected the shared scale moves by sizeStep each frame and reverses once
     * it passes 0.99 or drops below 0.7, so it bounces roughly between 0.69 and 1.00; with nothing
     * selected it resets to 0.99, but sizeStep keeps its last direction.
     */
    private void setSelectedBubbleAnimationStep() {
        if (getSelectedBubblesCount() > 0) {
            this.selectedBubbleSizeRatio += sizeStep;

            // 0.29f - разница между максимальным размером пузыря и минимальным.
            if (this.selectedBubbleSizeRatio > 0.99f || this.selectedBubbleSizeRatio < 0.7f) {
                sizeStep *= (-1);
            }
        } else {
            this.selectedBubbleSizeRatio = 0.99f;
        }
    }

    @Override
    public void resize(int width, int height) {
        // Scaling.fit gives the largest 480:800 size inside the window, and the rest is split
        // evenly as borders; a 1080x1920 window yields 1080x1800, so viewportX is 0 and viewportY
        // is 60.
        Vector2 viewport = Scaling.fit.apply(480, 800, width, height);
        viewportX = (int) (width - viewport.x) / 2;
        viewportY = (int) (height - viewport.y) / 2;
        viewportWidth = (int) viewport.x;
        viewportHeight = (int) viewport.y;

        game.camera.update();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        touchPos.set(screenX, screenY, 0);
        game.camera.unproject(touchPos, viewportX, viewportY, viewportWidth, viewportHeight);
        // After unproject y grows upwards; flipping it measures y from the top, which the hit
        // tests below rely on.
        touchPos.y = 800 - touchPos.y;

        // The first tap while the help image is up only dismisses it and is not handled as a move.
        if (!game.settings.isHelpRelaxWasShown()) {
            game.settings.setHelpRelaxWasShown(true);
        } else {
            // With no moves left, a tap anywhere reshuffles the board and the next frame rechecks
            // for moves.
            if (noMoves) {
                Utils.shuffle(bubbles, game.settings.getBubblesCount() - 1);
            } else {
                for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
                    for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
                        // The x position is mirrored across the 480-wide screen while y is flipped
                        // like the touch, so a hit found at loop column i is the bubble in column
                        // 6 - i, the index used below.
                        float bubbleX = 480.0f - bubbles[i][j].getPositionX() - Bubble.margin;
                        float bubbleY = 800.0f - bubbles[i][j].getPositionY() - Bubble.margin;

                        if (touchPos.x < bubbleX + Bubble.margin && touchPos.x > bubbleX + Bubble.margin - Bubble.size) {
                            if (touchPos.y < bubbleY + Bubble.margin && touchPos.y > bubbleY + Bubble.margin - Bubble.size) {
                                // Empty cells are ignored, and cells already shrinking (deleteStep
                                // not 0) do nothing, so a tap cannot restart a running deletion.
                                if (bubbles[6 - i][j].getType() != -1) {
                                    // Stored before the type is checked, so a special bubble
                                    // earned by this tap appears where the finger was.
                                    bombX = 6 - i;
                                    bombY = j;
                                    if (bubbles[6 - i][j].getType() == 7 && bubbles[6 - i][j].getDeleteStep() == 0) {
                                        markBombBubblesForDeletion(6 - i, j);
                                    } else if (bubbles[6 - i][j].getType() == 8 && bubbles[6 - i][j].getDeleteStep() == 0) {
                                        markRocketBubblesForDeletion(6 - i, j);
                                    } else if (bubbles[6 - i][j].getType() == 9 && bubbles[6 - i][j].getDeleteStep() == 0) {
                                        // The type to clear is drawn at random from the ordinary
                                        // types 0 .. getBubblesCount() - 1.
                                        markBombNBubblesForDeletion(6 - i, j, MathUtils.random(0, game.settings.getBubblesCount() - 1));
                                    } else if (bubbles[6 - i][j].getDeleteStep() == 0) {
                                        helper = false;

                                        // A second tap on an existing group of two or more
                                        // confirms it; this is how deletion happens when
                                        // confirm-deletion is on or the group came from a hint.
                                        if (bubbles[6 - i][j].isSelected() && getSelectedBubblesCount() > 1) {
                                            markSelectedBubblesForDeletion();
                                        } else {
                                            // Tapping elsewhere drops the old selection and resets
                                            // the pulse, then flood-selects the new group, which
                                            // selectSameBubbles may delete at once.
                                            if (getSelectedBubblesCount() > 0) {
                                                Utils.unSelectAllBubbles(bubbles);
                                                selectedBubbleSizeRatio = 0.99f;
                                            }

                                            selectSameBubbles(Constants.BUBBLE_COL_COUNT - 1 - i, j, bubbles[Constants.BUBBLE_COL_COUNT - 1 - i][j].getType());
                                            // Resets the idle timer so no hint appears while the
                                            // player is acting.
                                            lastMoveTime = System.currentTimeMillis();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The menu press is tested in y-from-top coordinates and only when the board has
                // moves; the action itself waits for touchUp.
                if (touchPos.x > 176 && touchPos.x < 302.98413f && touchPos.y > 8 && touchPos.y < 44.0036f) {
                    if (game.settings.isSoundEnabled()) {
                        game.sounds.click.play();
                    }

                    menuPressed = true;
                }
            }
        }

        // Always true, so this screen consumes every touch.
        return true;
    }

    /**
     * Clears the 3x3 square centred on (X, Y), clipped at the board edges. The centre is flagged
     * bombed first so chained effects treat it as done, and any unflagged bomb, rocket or type-9
     * cell in the square fires its own effect before being flagged, which lets chains spread
     * without revisiting cells.
     */
    private void markBombBubblesForDeletion(int X, int Y) {
        bubbles[X][Y].setDeleteStep(10);
        bubbles[X][Y].setBombed(true);
        for (int i = X - 1; i <= X + 1; i++) {
            for (int j = Y - 1; j <= Y  + 1; j++) {
                if (!(j < 0 || j >= Constants.BUBBLE_ROW_COUNT || i < 0 || i >= Constants.BUBBLE_COL_COUNT)) {
                    if (!bubbles[i][j].isBombed()) {
                        if (bubbles[i][j].getType() == 7) {
                            markBombBubblesForDeletion(i, j);
                        }
                        if (bubbles[i][j].getType() == 8) {
                            markRocketBubblesForDeletion(i, j);
                        }
                        if (bubbles[i][j].getType() == 9) {
                            markBombNBubblesForDeletion(i, j, MathUtils.random(0, game.settings.getBubblesCount() - 1));
                        }
                    }
                    bubbles[i][j].setDeleteStep(10);
                    bubbles[i][j].setBombed(true);
                }
                // Set for each of the nine offsets; it only tells deleteBubblesAndGenerateNew to
                // play the explosion sound.
                bombed = true;
            }
        }
        // Particles start on all deleting cells and the selection is cleared so no pulsing group
        // remains.
        particles.applyEffectToDeletingBubbles(bubbles);
        Utils.unSelectAllBubbles(bubbles);
    }

    /**
     * Marks every cell whose type equals type, plus the cell at (X, Y). Because the outer test
     * requires that type, the chain checks for 7, 8 and 9 fire only when type is itself one of
     * those values; recursion with type 9 ends because each visited cell is flagged bombed.
     */
    private void markBombNBubblesForDeletion(int X, int Y, int type) {
        bubbles[X][Y].setDeleteStep(10);
        bubbles[X][Y].setBombed(true);
        for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
            for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
                if (bubbles[i][j].getType() == type) {
                    if (!bubbles[i][j].isBombed()) {
                        if (bubbles[i][j].getType() == 7) {
                            markBombBubblesForDeletion(i, j);
                        }
                        if (bubbles[i][j].getType() == 8) {
                            markRocketBubblesForDeletion(i, j);
                        }
                        if (bubbles[i][j].getType() == 9) {
                            markBombNBubblesForDeletion(i, j, type);
                        }
                    }
                    bubbles[i][j].setDeleteStep(10);
                    bubbles[i][j].setBombed(true);
                }
                bombedn = true;
            }
        }
        bubbles[X][Y].setBombed(true);
        bubbles[X][Y].setDeleteStep(10);
        particles.applyEffectToDeletingBubbles(bubbles);
        Utils.unSelectAllBubbles(bubbles);
    }

    /**
     * Clears column X from row Y up to the top row, the part of the column drawn above the tapped
     * cell, chaining into any unflagged special cell on the way.
     */
    private void markRocketBubblesForDeletion(int X, int Y) {
        bubbles[X][Y].setDeleteStep(10);
        bubbles[X][Y].setBombed(true);
        for (int j = Y; j < Constants.BUBBLE_ROW_COUNT; j++) {
            if (!bubbles[X][j].isBombed()) {
                if (bubbles[X][j].getType() == 7) {
                    markBombBubblesForDeletion(X, j);
                }
                if (bubbles[X][j].getType() == 8) {
                    markRocketBubblesForDeletion(X, j);
                }
                if (bubbles[X][j].getType() == 9) {
                    markBombNBubblesForDeletion(X, j, MathUtils.random(0, game.settings.getBubblesCount() - 1));
                }
            }
            bubbles[X][j].setDeleteStep(10);
            bubbles[X][j].setBombed(true);
        }
        rocket = true;
        bubbles[X][Y].setBombed(true);
        bubbles[X][Y].setDeleteStep(10);
        particles.applyEffectToDeletingBubbles(bubbles);
        Utils.unSelectAllBubbles(bubbles);
    }

    /**
     * Pitch rises with the group: 0.7 plus a tenth per selected bubble, so 3 bubbles play at 1.0
     * and 5 at 1.2; deleting cells are still selected at this point, which the count relies on.
     */
    private void playPopSound() {
        long id = game.sounds.bubblePop.play();
        game.sounds.bubblePop.setPitch(id, 0.7f + getSelectedBubblesCount() / 10f);
    }

    /**
     * Full scan on every call; it runs several times per frame and at each recursion level of
     * selectSameBubbles.
     */
    private int getSelectedBubblesCount() {
        int count = 0;
        for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
            for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
                if (bubbles[i][j].isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Only sets deleteStep to 10; the selected flag stays on until the cells are shifted out, and
     * drawBubbles does the rest.
     */
    private void markSelectedBubblesForDeletion() {
        for (int i = 0; i < Constants.BUBBLE_ROW_COUNT; i++) {
            for (int j = 0; j < Constants.BUBBLE_COL_COUNT; j++) {
                if (bubbles[j][i].isSelected()) {
                    bubbles[j][i].setDeleteStep(10);
                }
            }
        }
    }

    /**
     * Counts every cell with deleteStep above 0, whatever stage its animation has reached.
     */
    private int getInDeleteProcessBubblesCount() {
        int result = 0;
        for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
            for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
                if (bubbles[i][j].getDeleteStep() > 0) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Works out any special reward, plays sounds, collapses each column over removed cells,
     * refills the gaps and then places the earned special bubble.
     */
    private void deleteBubblesAndGenerateNew() {
        // The reward count is the deleting cells minus what
        // Utils.getInBombDeleteProcessBubblesCount reports; with 5 ordinary types a bomb needs
        // exactly 6, a rocket exactly 7 and a type-9 bubble 8 or more, so the three tests never
        // overlap. Computed first because the loop below clears the bombed flags.
        boolean makeBomb = (getInDeleteProcessBubblesCount() - Utils.getInBombDeleteProcessBubblesCount(bubbles)) == (11 - game.settings.getBubblesCount());
        boolean makeRocket = (getInDeleteProcessBubblesCount() - Utils.getInBombDeleteProcessBubblesCount(bubbles)) == (12 - game.settings.getBubblesCount());
        boolean makeBombn = (getInDeleteProcessBubblesCount() - Utils.getInBombDeleteProcessBubblesCount(bubbles)) > (12 - game.settings.getBubblesCount());

        if (game.settings.isSoundEnabled()) {
            // Read before the flags below are cleared.
            boolean popOnly = !bombed && !bombedn && !rocket;
            if (bombed) {
                game.sounds.explode.play();
                bombed = false;
            }

            if (bombedn) {
                game.sounds.explodeN.play();
                bombedn = false;
            }

            if (rocket) {
                game.sounds.rocket.play();
                rocket = false;
            }

            if (popOnly) {
                playPopSound();
            }
        }

        // Each marked cell is overwritten by shifting the cells above it down one and emptying the
        // top. One pass can miss runs: with rows 2 and 3 marked, the shift at row 2 leaves a
        // marked row 2 the loop has passed, so the while repeats until no marked cell remains.
        while (getInDeleteProcessBubblesCount() > 0) {
            for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
                for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
                    // Clears every bombed flag so the next effect can chain through these cells
                    // again.
                    bubbles[i][j].setBombed(false);

                    if (bubbles[i][j].getDeleteStep() > 0) {
                        // Shift the column down over the deleted bubble
                        for (int k = j; k < Constants.BUBBLE_ROW_COUNT - 1; k++) {
                            bubbles[i][k].getDeleteStep();

                            // Show steps are not copied, so a fallen bubble takes the grow state
                            // of the cell it lands in.
                            bubbles[i][k].setDeleteStep(bubbles[i][k + 1].getDeleteStep());
                            bubbles[i][k].setType(bubbles[i][k + 1].getType());
                            bubbles[i][k].setSelected(bubbles[i][k + 1].isSelected());
                        }
                        bubbles[i][Constants.BUBBLE_ROW_COUNT - 1].setDeleteStep(0);
                        bubbles[i][Constants.BUBBLE_ROW_COUNT - 1].setSelected(false);
                        bubbles[i][Constants.BUBBLE_ROW_COUNT - 1].setType(-1);
                    }
                }
            }
        }

        // Every empty cell, now all at column tops, gets a random ordinary type and restarts its
        // grow-in at 0.5.
        for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
            for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
                if (bubbles[i][j].getType() == -1) {
                    bubbles[i][j].setType(MathUtils.random(0, game.settings.getBubblesCount() - 1));
                    bubbles[i][j].setShowStep(0.5f);
                }
            }
        }

        lastMoveTime = System.currentTimeMillis();

        // Applied after the refill so the special bubble replaces whatever landed on the tapped
        // cell.
        if (makeBomb) {
            bubbles[bombX][bombY].setType(7);
        }

        if (makeRocket) {
            bubbles[bombX][bombY].setType(8);
        }

        if (makeBombn) {
            bubbles[bombX][bombY].setType(9);
        }
    }

    /**
     * Recursive 4-way flood fill from (i, j) over cells equal to type, going up, right, down, then
     * left; the selected flag doubles as the visited mark, so no cell is entered twice. The size
     * test at the end runs at every recursion level: a group of one is cleared, and a larger group
     * is marked for deletion at once unless confirm-deletion is on or the selection is a hint.
     */
    private void selectSameBubbles(int i, int j, int type) {
        if (bubbles[i][j].getType() != -1) {
            bubbles[i][j].setSelected(true);

            if (i < 0 || i > Constants.BUBBLE_COL_COUNT - 1 || j < 0 || j > Constants.BUBBLE_ROW_COUNT - 1) {
            } else {
                if (j < Constants.BUBBLE_ROW_COUNT - 1) {
                    if (!bubbles[i][j + 1].isSelected() && bubbles[i][j + 1].getType() == type) {
                        bubbles[i][j + 1].setSelected(true);
                        selectSameBubbles(i, j + 1, type);
                    }
                }

                if (i < Constants.BUBBLE_COL_COUNT - 1) {
                    if (!bubbles[i + 1][j].isSelected() && bubbles[i + 1][j].getType() == type) {
                        bubbles[i + 1][j].setSelected(true);
                        selectSameBubbles(i + 1, j, type);
                    }
                }

                if (j > 0) {
                    if (!bubbles[i][j - 1].isSelected() && bubbles[i][j - 1].getType() == type) {
                        bubbles[i][j - 1].setSelected(true);
                        selectSameBubbles(i, j - 1, type);
                    }
                }

                if (i > 0) {
                    if (!bubbles[i - 1][j].isSelected() && bubbles[i - 1][j].getType() == type) {
                        bubbles[i - 1][j].setSelected(true);
                        selectSameBubbles(i - 1, j, type);
                    }
                }
            }

            if (getSelectedBubblesCount() < 2) {
                Utils.unSelectAllBubbles(bubbles);
            } else {
                if (!game.settings.isConfirmDeletion() && !helper) {
                    markSelectedBubblesForDeletion();
                }
            }
        }
    }

    /**
     * Picks a hint: when Utils.thereIsABomb finds one, Utils.selectFirstBomb makes the selection;
     * otherwise the largest same-type group of at least two is selected. Groups are measured with
     * Utils' separate marked flag, reset after each cell, so selected flags are untouched; ties
     * keep the group found first, scanning rows from the bottom and columns left to right.
     */
    private void selectLargestBubblePile() {
        if (Utils.thereIsABomb(bubbles)) {
            Utils.selectFirstBomb(bubbles);
        } else {
            int maxBubblesInPile = 0;
            int maxBubblesJ = 0;
            int maxBubblesI = 0;
            // -2 matches no cell type, not even empty -1; if no group of two is found, the final
            // call selects a group of one, which selectSameBubbles then clears.
            int maxBubblesType = -2;

            for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
                for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
                    Utils.markSameBubbles(i, j, bubbles[i][j].getType(), bubbles);

                    if (Utils.getMarkedBubblesCount(bubbles) > 1) {
                        if (maxBubblesInPile < Utils.getMarkedBubblesCount(bubbles)) {
                            maxBubblesInPile = Utils.getMarkedBubblesCount(bubbles);
                            maxBubblesI = i;
                            maxBubblesJ = j;
                            maxBubblesType = bubbles[i][j].getType();
                        }

                        Utils.unmarkAllBubbles(bubbles);
                    }
                    Utils.unmarkAllBubbles(bubbles);
                }
            }

            // helper is already true from render, so the hint stays selected instead of being
            // deleted.
            selectSameBubbles(maxBubblesI, maxBubblesJ, maxBubblesType);
        }
    }

    /**
     * Releases the four textures loaded in show.
     */
    @Override
    public void dispose() {
        textureNoMovesRelax.dispose();
        textureButtonMenuUp.dispose();
        textureButtonsMenuDown.dispose();
        textureHelp.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Escape and the Android back key both leave for the game selection screen; returning true
        // marks every key as handled.
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            goBack();
        }

        return true;
    }

    /**
     * Music is stopped before switching so it does not keep playing on the selection screen.
     */
    private void goBack() {
        game.sounds.music.stop();

        if (game.settings.isSoundEnabled()) {
            game.sounds.click.play();
        }

        game.setScreen(game.selectGameScreen);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The menu action runs on the release that follows a press on the button.
        if (menuPressed) {
            menuPressed = false;
            goBack();
        }

        return true;
    }


    /**
     * Only stops the board from being drawn; the idle check in render still runs, so a hint can be
     * selected while paused.
     */
    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void hide() {
    }

    /**
     * This and the remaining input callbacks return false, leaving those events unhandled.
     */
    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override public boolean mouseMoved(int screenX, int screenY) { return false; }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }
}
