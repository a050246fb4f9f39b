/*
 * Runs one timed round of a bubble-popping game on a 480x800 layout: show() builds a grid of
 * random Bubble cells and resets state, and render() advances the clock, draws the board and
 * overlays, and drives the shrink and grow animations each frame. touchDown() turns a tap into a
 * grid cell and either selects a same-type group by flood fill or fires a special bubble (types 7
 * to 10), which chain into each other. Marked bubbles shrink in drawBubbles until
 * deleteBubblesAndGenerateNew collapses each column, refills empty cells and may put a new special
 * at the last tapped cell. Pause, the help overlay and clock bubbles all steer the timer by moving
 * startTime.
 */
package net.galtavan.sonic.destrobubble.screens.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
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
import java.util.Locale;

import net.galtavan.sonic.destrobubble.Bubble;
import net.galtavan.sonic.destrobubble.DestroBubble;
import net.galtavan.sonic.destrobubble.util.Constants;
import net.galtavan.sonic.destrobubble.util.Particles;
import net.galtavan.sonic.destrobubble.util.Utils;

public class HurryUpGameScreen implements Screen, InputProcessor {

    /**
     * Set by show(), so other code can tell whether this screen has been set up at least once.
     */
    public boolean wasShown = false;

    private DestroBubble game;

    private ArrayList<Sprite> bubbleSprites;

    /**
     * Indexed [column][row]; each cell keeps its pixel position, and only type, selection and
     * animation steps move between cells.
     */
    private Bubble[][] bubbles;
    private Vector3 touchPos;
    /**
     * Round length in seconds; render() ends the round once more whole seconds than this have
     * passed, so after 91 elapsed seconds.
     */
    public static final int TIMER = 90;//60+30
    private boolean noMovesSoundPlayed;
    /**
     * Moved forward by resume(), by every frame while help is up and by clock bubbles, so elapsed
     * time is always measured against it rather than a separate counter.
     */
    private long startTime;
    private long currentTime;
    /**
     * Time pause() was called; resume() adds the gap since then to startTime.
     */
    private long pauseTime;
    private Particles particles;
    private int bubblesDestroyed;
    /**
     * Scale factor for selected bubbles; it pulses between about 0.69 and 1.0 while a group is
     * selected.
     */
    private float selectedBubbleSizeRatio;
    private float sizeStep;
    /**
     * Recomputed each frame in render(); while true, a touch reshuffles the board instead of
     * selecting.
     */
    private boolean noMoves;

    private Texture textureNoMovesRelax;
    private Texture textureGameOver;
    private Texture textureHelp;
    private Texture textureButtonMenuUp;
    private Texture textureButtonsMenuDown;

    private Sprite spriteNoMovesRelax;
    private Sprite spriteGameOver;
    private Sprite spriteHelp;
    private Sprite spriteButtonMenuUp;
    private Sprite spriteButtonMenuDown;
    private Sprite spriteBackGround;
    /**
     * These four flags record which special effects went off; deleteBubblesAndGenerateNew plays
     * the matching sounds and clears them.
     */
    private boolean bombed;
    private boolean rocket;
    private boolean bombedn;
    private boolean clock;
    private boolean menuPressed;
    private boolean paused;
    /**
     * Grid cell of the last tap that hit a bubble; a special created by the next collapse is
     * placed here.
     */
    private int bombX;
    private int bombY;
    /**
     * Letterboxed viewport from resize(), needed by touchDown() to unproject screen touches.
     */
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    private boolean gameOver;

    public HurryUpGameScreen(DestroBubble game) {
        this.game = game;
    }

    @Override
    public void show() {
        wasShown = true;
        touchPos = new Vector3();
        particles = new Particles();

        spriteBackGround = Utils.getBackGroundTexture(game);

        // Russian and Ukrainian default locales both get the Russian-text images; any other locale
        // gets the default ones.
        if (Locale.getDefault().toString().equals("ru_RU") || Locale.getDefault().toString().equals("uk_UA")) {
            textureNoMovesRelax = game.resources.get("img/no_moves_relax_rus.png", Texture.class);
            textureGameOver = game.resources.get("img/game_over_hurry_up_rus.png", Texture.class);
            textureHelp = game.resources.get("img/help_hurry_up_rus.png", Texture.class);
            textureButtonMenuUp = game.resources.get("img/buttons/game_buttons/menu_up_rus.png", Texture.class);
            textureButtonsMenuDown = game.resources.get("img/buttons/game_buttons/menu_down_rus.png", Texture.class);
        } else {
            textureNoMovesRelax = game.resources.get("img/no_moves_relax.png", Texture.class);
            textureGameOver = game.resources.get("img/game_over_hurry_up.png", Texture.class);
            textureHelp = game.resources.get("img/help_hurry_up.png", Texture.class);
            textureButtonMenuUp = game.resources.get("img/buttons/game_buttons/menu_up.png", Texture.class);
            textureButtonsMenuDown = game.resources.get("img/buttons/game_buttons/menu_down.png", Texture.class);
        }

        textureNoMovesRelax.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteNoMovesRelax = new Sprite(textureNoMovesRelax);
        textureGameOver.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteGameOver = new Sprite(textureGameOver);
        textureHelp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteHelp = new Sprite(textureHelp);
        textureButtonMenuUp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textureButtonsMenuDown.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteButtonMenuUp = new Sprite(textureButtonMenuUp);
        spriteButtonMenuDown = new Sprite(textureButtonsMenuDown);

        bubbleSprites = Utils.getBubblesSpriteArrayList(game);

        // Rows and columns are swapped relative to the loop order, so j is the column and i the
        // row.
        bubbles = new Bubble[Constants.BUBBLE_COL_COUNT][Constants.BUBBLE_ROW_COUNT];
        for (int i = 0; i < Constants.BUBBLE_ROW_COUNT; i++) {
            for (int j = 0; j < Constants.BUBBLE_COL_COUNT; j++) {
                // Each cell sits Bubble.size apart from its neighbour with a Bubble.margin offset;
                // only normal types from 0 to bubblesCount - 1 are dealt at start.
                bubbles[j][i] = new Bubble((int) (j * Bubble.size + Bubble.margin), (int) (i * Bubble.size + Bubble.margin), MathUtils.random(0, game.settings.getBubblesCount() - 1), false);
            }
        }

        // This screen takes all input itself, and catching the back key lets keyDown() send it to
        // goBack() instead of letting the system handle it.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);

        bubblesDestroyed = 0;
        selectedBubbleSizeRatio = 0.99f;
        sizeStep = 0.01f;
        paused = false;
        noMoves = false;
        bombed = false;
        bombedn = false;
        rocket = false;
        clock = false;
        noMovesSoundPlayed = false;
        gameOver = false;
        // The clock starts here, but render() keeps resetting it until the help overlay has been
        // dismissed.
        startTime = System.currentTimeMillis();
        if (game.settings.isMusicEnabled()) {
            game.sounds.music.play();
        }

        if (game.adsController != null) {
            game.adsController.hideBannerAd();
        }

    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.spriteBatch.begin();
        if (!paused) {

            // Whole seconds elapsed, by integer division; for example 12 345 ms gives 12, so the
            // shown timer reads 78.
            currentTime = (System.currentTimeMillis() - startTime) / 1000;

            // Game over is sticky: nothing but show() clears it, and the record check then repeats
            // each frame but only writes while the score beats the stored record.
            if (TIMER - currentTime < 0) {
                gameOver = true;
                if (game.settings.getHurry_up_score_record() < this.bubblesDestroyed) {
                    game.settings.setHurry_up_score_record(this.bubblesDestroyed);
                }
            }

            // Overlays are drawn after the board so the help, no-moves and game-over images sit on
            // top; when paused, nothing but the clear is drawn.
            game.spriteBatch.draw(spriteBackGround, 0, 0, 480, 800);

            drawText();
            drawMenuButton();
            setSelectedBubbleAnimationStep();
            particles.drawEffects(game.spriteBatch);
            drawBubbles();

            // Checked after drawBubbles because that call may have just collapsed and refilled the
            // grid; the sound flag makes the no-moves sound play once per stuck state.
            if (!Utils.checkIsThereAnyMovesLeft(bubbles)) {
                noMoves = true;
                if (game.settings.isSoundEnabled()) {
                    if (!noMovesSoundPlayed) {
                        game.sounds.noMoves.play();
                        noMovesSoundPlayed = true;
                    }
                }
            } else {
                noMoves = false;
                noMovesSoundPlayed = false;
            }

            // Resetting startTime every frame holds the timer at the full 90 until the first touch
            // dismisses help.
            if (!game.settings.isHelpHurryUpWasShown()) {
                startTime = System.currentTimeMillis();//timer does not run while help is shown
                game.spriteBatch.draw(spriteHelp, 8, 38.999657f, 462.8737f, 722.0216f);
            }

            if (noMoves) {
                game.spriteBatch.draw(spriteNoMovesRelax, 39.02439f, 321.28513f, 403.36133f, 156.86275f);
            }

            if (gameOver) {
                game.spriteBatch.draw(spriteGameOver, 0, 0, 480, 800);
                drawWinScore();
            }
        }
        game.spriteBatch.end();
    }

    /**
     * Sets its own font scale because the big font's scale is shared with drawText.
     */
    private void drawWinScore() {
        /*show final score*/
        StringBuilder sb = new StringBuilder();
        sb.append(bubblesDestroyed);

        game.bitmapFontBig.getData().setScale(0.9f);
        game.bitmapFontBig.draw(game.spriteBatch, sb, 245, 353);

    }

    /**
     * Score goes top-left and remaining seconds top-right, both with the shared big font at scale
     * 1.11.
     */
    private void drawText() {
        game.bitmapFontBig.setColor(Color.LIGHT_GRAY);
        game.bitmapFontBig.getData().setScale(1.11f);
        StringBuilder sb = new StringBuilder();
        sb.append(bubblesDestroyed);
        game.bitmapFontBig.draw(game.spriteBatch, sb, 16, 780);
        /*show timer*/
        sb.setLength(0);//reset
        // Clamps the shown timer at 0; on the frames where 90 seconds have passed, it reads 0
        // before game over is flagged.
        if (TIMER - currentTime > 0) {
            sb.append(TIMER - currentTime);
        } else {
            sb.append("0");
        }

        game.bitmapFontBig.draw(game.spriteBatch, sb, 400, 780);

        // Restores the batch's default shader for whatever is drawn after the text.
        game.spriteBatch.setShader(null);
    }

    /**
     * Draws the pressed image from touchDown() until touchUp() clears menuPressed.
     */
    private void drawMenuButton() {
        if (menuPressed) {
            game.spriteBatch.draw(spriteButtonMenuDown, 176, 750, 127, 36);
        } else {
            game.spriteBatch.draw(spriteButtonMenuUp, 176, 750, 127, 36);
        }
    }


    /**
     * Cells in the delete process are drawn shrinking, selected cells pulsing, and freshly filled
     * cells growing from their showStep; type -1 cells are skipped.
     */
    private void drawBubbles() {
        for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
            for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
                // Marking sets deleteStep to 10 and each frame takes off 0.5, so a bubble shrinks
                // through sizes 10/10 down to 2/10 over 17 frames.
                if (bubbles[col][row].getDeleteStep() > 1) {
                    /*destroy animation*/
                    if (bubbles[col][row].getDeleteStep() < 2) {
                        if (game.settings.isVibroEnabled()) {
                            Gdx.input.vibrate(getInDeleteProcessBubblesCount() * 25);
                        }
                        // Vibration length and score both come from the number of bubbles still in
                        // the delete process, read before the collapse resets them; five bubbles
                        // vibrate for 125 ms.
                        bubblesDestroyed += Utils.addScore(getInDeleteProcessBubblesCount());
                        deleteBubblesAndGenerateNew();
                    }

                    if (bubbles[col][row].getType() != -1) {
                        game.spriteBatch.draw(bubbleSprites.get(bubbles[col][row].getType()),
                                bubbles[col][row].getPositionX() + (Bubble.size - ((bubbles[col][row].getDeleteStep() / 10) * Bubble.size)) / 2,
                                bubbles[col][row].getPositionY() + (Bubble.size - ((bubbles[col][row].getDeleteStep() / 10) * Bubble.size)) / 2,
                                (bubbles[col][row].getDeleteStep() / 10) * Bubble.size,
                                (bubbles[col][row].getDeleteStep() / 10) * Bubble.size);
                    }

                    // Stops at 0.5, so a bubble left alone in the delete process would stay at 1.5
                    // only for one frame before the collapse clears all steps to 0.
                    if (bubbles[col][row].getDeleteStep() > 0.5f) {
                        bubbles[col][row].setDeleteStep(bubbles[col][row].getDeleteStep() - 0.5f);
                    }

                } else {
                    // Selected bubbles are drawn centred and scaled by the shared pulse ratio, so
                    // a whole group pulses together.
                    if (bubbles[col][row].isSelected()) {
                        game.spriteBatch.draw(bubbleSprites.get(bubbles[col][row].getType()),
                                bubbles[col][row].getPositionX() + (Bubble.size - (selectedBubbleSizeRatio * Bubble.size)) / 2,
                                bubbles[col][row].getPositionY() + (Bubble.size - (selectedBubbleSizeRatio * Bubble.size)) / 2,
                                selectedBubbleSizeRatio * Bubble.size, selectedBubbleSizeRatio * Bubble.size);
                    } else {
                        if (bubbles[col][row].getType() != -1) {
                            // New bubbles start at showStep 0.5 and gain 0.5 a frame, so they grow
                            // to full size in 19 frames, then are drawn at full size.
                            if (bubbles[col][row].getShowStep() < 10) {
                                game.spriteBatch.draw(bubbleSprites.get(bubbles[col][row].getType()),
                                        bubbles[col][row].getPositionX() + (Bubble.size - ((bubbles[col][row].getShowStep() / 10) * Bubble.size)) / 2,
                                        bubbles[col][row].getPositionY() + (Bubble.size - ((bubbles[col][row].getShowStep() / 10) * Bubble.size)) / 2,
                                        (bubbles[col][row].getShowStep() / 10) * Bubble.size,
                                        (bubbles[col][row].getShowStep() / 10) * Bubble.size);
                                bubbles[col][row].setShowStep(bubbles[col][row].getShowStep() + 0.5f);
                            } else {

                                game.spriteBatch.draw(bubbleSprites.get(bubbles[col][row].getType()),
                                        bubbles[col][row].getPositionX(),
                                        bubbles[col][row].getPositionY(),
                                        Bubble.size, Bubble.size);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starting from 0.99 the first step reaches 1.00 and flips the sign, then it falls by 0.01
     * until below 0.7 and flips again; with no selection it snaps back to 0.99.
     */
    private void setSelectedBubbleAnimationStep() {
        if (getSelectedBubblesCount() > 0) {
            selectedBubbleSizeRatio += sizeStep;
            if (selectedBubbleSizeRatio > 0.99f || selectedBubbleSizeRatio < 0.7f) {
                sizeStep = -sizeStep;
            }
        } else {
            selectedBubbleSizeRatio = 0.99f;
        }
    }

    @Override
    public void resize(int width, int height) {

        // Scaling.fit keeps the 480x800 ratio; for a 1080x1920 screen the scale is 2.25, giving
        // 1080x1800 with 60 px bars top and bottom, so viewportY is 60.
        Vector2 crop = Scaling.fit.apply(480, 800, width, height);
        viewportX = (int) (width - crop.x) / 2;
        viewportY = (int) (height - crop.y) / 2;
        viewportWidth = (int) crop.x;
        viewportHeight = (int) crop.y;

        game.camera.update();
    }

    @Override
    public void dispose() {
        textureButtonMenuUp.dispose();
        textureButtonsMenuDown.dispose();
        textureHelp.dispose();
        textureNoMovesRelax.dispose();
        textureGameOver.dispose();
    }

    @Override
    public void pause() {
        // Stops all drawing and updating in render() and records when the pause began.
        paused = true;
        pauseTime = System.currentTimeMillis();
    }

    @Override
    public void resume() {
        // Moving startTime on by the paused span keeps that span off the clock.
        startTime += System.currentTimeMillis() - pauseTime;
        paused = false;
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean keyDown(int keycode) {
        // Both Escape and the system back key leave the round; every key is reported as handled.
        if (keycode == Keys.ESCAPE || keycode == Keys.BACK) {
            goBack();
        }
        return true;
    }

    /**
     * Stops the music before switching to the game-selection screen.
     */
    private void goBack() {
        game.sounds.music.stop();
        if (game.settings.isSoundEnabled()) {
            game.sounds.click.play();
        }
        game.setScreen(game.selectGameScreen);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        // Unprojecting through the letterboxed viewport gives layout coordinates, which the next
        // line flips so y counts down from the top edge.
        touchPos.set(screenX, screenY, 0);
        game.camera.unproject(touchPos, viewportX, viewportY, viewportWidth, viewportHeight);
        touchPos.y = 800 - touchPos.y;

        // The first touch only dismisses the help overlay. After that, any touch reshuffles while
        // no moves are left, and once the game is over any touch leaves for the selection
        // screen.
        if (!game.settings.isHelpHurryUpWasShown()) {
            game.settings.setHelpHurryUpWasShown(true);
        } else {
            if (noMoves) {
                Utils.shuffle(bubbles, game.settings.getBubblesCount() - 1);

            } else {
                if (gameOver) {
                    game.setScreen(game.selectGameScreen);
                    return true;

                } else {
                    // Tests every cell; a tap on a gap between bubbles matches none and only the
                    // menu check below can react.
                    for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
                        for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                            // After the y flip the vertical test accepts layout y from posY to
                            // posY + size, but the horizontal test accepts x from 480 - posX -
                            // size to 480 - posX, which is the horizontally mirrored cell.
                            float x = 480.0f - bubbles[col][row].getPositionX() - Bubble.margin;
                            float y = 800.0f - bubbles[col][row].getPositionY() - Bubble.margin;
                            if (touchPos.x < x + Bubble.margin &&
                                    touchPos.x > x + Bubble.margin - Bubble.size &&
                                    touchPos.y < y + Bubble.margin &&
                                    touchPos.y > y + Bubble.margin - Bubble.size) {
                                // this bubble was touched
                                int mirroredCol = 6 - col;
                                // 6 - col undoes that mirroring and names the same cell as
                                // BUBBLE_COL_COUNT - 1 - col in the selectSameBubbles call below
                                // only while the grid is seven columns wide.
                                if (bubbles[mirroredCol][row].getType() != -1) { //touched bubble is not empty
                                    // Remembered before any marking, so a special earned by this
                                    // tap is placed at the tapped cell after the collapse.
                                    bombX = mirroredCol;
                                    bombY = row;
                                    // Specials fire only when not already shrinking, so a second
                                    // tap during the animation does nothing to them.
                                    if (bubbles[mirroredCol][row].getType() == 9 && bubbles[mirroredCol][row].getDeleteStep() == 0) {
                                        markBombNBubblesForDeletion(mirroredCol, row, MathUtils.random(0, game.settings.getBubblesCount() - 1));

                                    } else if (bubbles[mirroredCol][row].getType() == 7 && bubbles[mirroredCol][row].getDeleteStep() == 0) {
                                        markBombBubblesForDeletion(mirroredCol, row);

                                    } else if (bubbles[mirroredCol][row].getType() == 8 && bubbles[mirroredCol][row].getDeleteStep() == 0) {
                                        markRocketBubblesForDeletion(mirroredCol, row);

                                    } else if (bubbles[mirroredCol][row].getType() == 10 && bubbles[mirroredCol][row].getDeleteStep() == 0) {
                                        markClockForDeletion(mirroredCol, row);

                                    } else if (bubbles[mirroredCol][row].getDeleteStep() == 0) {//if bubble is not in delete process already
                                        // With deletion confirmation on, the first tap selects a
                                        // group and a second tap on any member deletes it.
                                        if (bubbles[mirroredCol][row].isSelected() && getSelectedBubblesCount() > 1) {//if bubble is selected
                                            markSelectedBubblesForDeletion();

                                        } else {
                                            //unselect
                                            if (getSelectedBubblesCount() > 0) {
                                                // Tapping outside the current group drops it and
                                                // restarts the pulse before the new group is
                                                // selected.
                                                Utils.unSelectAllBubbles(bubbles);
                                                selectedBubbleSizeRatio = 0.99f;
                                            }
                                            selectSameBubbles(Constants.BUBBLE_COL_COUNT - 1 - col, row, bubbles[Constants.BUBBLE_COL_COUNT - 1 - col][row].getType());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // In flipped y this box covers layout y 756 to about 792, over the drawn menu
                // button; it is only reached when there are moves left and the round is still
                // running.
                if (touchPos.x > 176 && touchPos.x < 176 + 126.98413f && touchPos.y > 8 && touchPos.y < 8 + 36.0036f) {
                    if (game.settings.isSoundEnabled()) {
                        game.sounds.click.play();
                    }
                    menuPressed = true;
                }
            }
        }
        return true;
    }

    /**
     * Adding 15 000 ms to startTime makes elapsed time 15 s shorter; with 10 s left it becomes 25
     * s.
     */
    private void markClockForDeletion(int col, int row) {
        startTime += 15 * 1000;//+15sec
        bubbles[col][row].setDeleteStep(10);
        bubbles[col][row].setBombed(true);
        clock = true;
    }

    /**
     * Marks the bomb and its up to eight neighbours, clipped at the grid edges.
     */
    private void markBombBubblesForDeletion(int col, int row) {
        bubbles[col][row].setDeleteStep(10);
        bubbles[col][row].setBombed(true);

        // The centre was flagged bombed first, so recursion from a neighbouring bomb skips it
        // instead of looping forever.
        for (int i = col - 1; i <= col + 1; i++) {
            for (int j = row - 1; j <= row + 1; j++) {
                if (j >= 0 && j < Constants.BUBBLE_ROW_COUNT && i >= 0 && i < Constants.BUBBLE_COL_COUNT) {
                    // Specials not yet hit fire their own effect first, which is how bombs,
                    // rockets, colour bombs and clocks chain.
                    if (bubbles[i][j].isBombed()) {
                    } else {
                        if (bubbles[i][j].getType() == 7) {
                            markBombBubblesForDeletion(i, j);
                        }
                        if (bubbles[i][j].getType() == 8) {
                            markRocketBubblesForDeletion(i, j);
                        }
                        if (bubbles[i][j].getType() == 9) {
                            markBombNBubblesForDeletion(i, j, MathUtils.random(0, game.settings.getBubblesCount() - 1));
                        }
                        if (bubbles[i][j].getType() == 10) {
                            markClockForDeletion(i, j);
                        }
                    }
                    // Every cell in range is marked, specials included, after any chained effect
                    // has run.
                    bubbles[i][j].setDeleteStep(10);
                    bubbles[i][j].setBombed(true);
                }
                // Set on each pass, so it is true once any bomb has gone off, for the explosion
                // sound.
                bombed = true;
            }
        }
        // Runs after all marking, so the particles are given the grid with the whole blast marked;
        // the selection is cleared so the pulse stops.
        particles.applyEffectToDeletingBubbles(bubbles);
        Utils.unSelectAllBubbles(bubbles);
    }

    /**
     * Marks every bubble of one randomly drawn normal type anywhere on the grid, plus the
     * triggering bubble itself.
     */
    private void markBombNBubblesForDeletion(int col, int row, int type) {
        bubbles[col][row].setDeleteStep(10);
        bubbles[col][row].setBombed(true);
        for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
            for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
                // Specials are only reached here when the drawn type number equals a special's
                // number.
                if (bubbles[i][j].getType() == type) {
                    if (bubbles[i][j].isBombed()) {

                    } else {
                        if (bubbles[i][j].getType() == 7) {
                            markBombBubblesForDeletion(i, j);
                        }
                        if (bubbles[i][j].getType() == 8) {
                            markRocketBubblesForDeletion(i, j);
                        }
                        if (bubbles[i][j].getType() == 9) {
                            // A colour bomb hit by another reuses the same type instead of drawing
                            // a new one.
                            markBombNBubblesForDeletion(i, j, type);
                        }
                        if (bubbles[i][j].getType() == 10) {
                            markClockForDeletion(i, j);
                        }

                    }
                    bubbles[i][j].setDeleteStep(10);
                    bubbles[i][j].setBombed(true);
                }
                bombedn = true;
            }
        }
        // The trigger cell is marked again after the scan, so it ends bombed and at step 10
        // whatever the scan did.
        bubbles[col][row].setBombed(true);//trigger bubble
        bubbles[col][row].setDeleteStep(10);//trigger bubble
        particles.applyEffectToDeletingBubbles(bubbles);
        Utils.unSelectAllBubbles(bubbles);
    }

    /**
     * Clears the rocket's column from its own row through the last row.
     */
    private void markRocketBubblesForDeletion(int col, int row) {
        bubbles[col][row].setDeleteStep(10);
        bubbles[col][row].setBombed(true);

        // The loop starts at the rocket's own row, which is already bombed, so only the cells
        // after it can chain.
        for (int i = row; i < Constants.BUBBLE_ROW_COUNT; i++) {

            if (bubbles[col][i].isBombed()) {

            } else {
                if (bubbles[col][i].getType() == 7) {
                    markBombBubblesForDeletion(col, i);
                }
                if (bubbles[col][i].getType() == 8) {
                    markRocketBubblesForDeletion(col, i);
                }
                if (bubbles[col][i].getType() == 9) {
                    markBombNBubblesForDeletion(col, i, MathUtils.random(0, game.settings.getBubblesCount() - 1));
                }
                if (bubbles[col][i].getType() == 10) {
                    markClockForDeletion(col, i);
                }
            }
            bubbles[col][i].setDeleteStep(10);
            bubbles[col][i].setBombed(true);
        }
        rocket = true;
        bubbles[col][row].setBombed(true);//trigger bubble
        bubbles[col][row].setDeleteStep(10);//trigger bubble
        particles.applyEffectToDeletingBubbles(bubbles);
        Utils.unSelectAllBubbles(bubbles);
    }

    /**
     * Pitch rises with group size: 3 selected bubbles give 3/10 + 0.7 = 1.0, and 6 give 1.3.
     */
    private void playPopSound() {
        long id = game.sounds.bubblePop.play();
        game.sounds.bubblePop.setPitch(id, (float) getSelectedBubblesCount() / 10 + 0.7f);
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }


    /**
     * The menu acts on release, not on press, so the pressed image shows for the length of the
     * touch.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (menuPressed) {
            menuPressed = false;
            goBack();
        }
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Counts selected cells over the whole grid; used for the pulse, the pop pitch and group
     * checks.
     */
    private int getSelectedBubblesCount() {
        int count = 0;
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                if (bubbles[col][row].isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    private void markSelectedBubblesForDeletion() {
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                if (bubbles[col][row].isSelected()) {
                    bubbles[col][row].setDeleteStep(10);
                }
            }
        }
    }

    /**
     * Counts every cell whose deleteStep is above 0, whether marked by a group or by a special.
     */
    private int getInDeleteProcessBubblesCount() {
        int count = 0;
        for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                if (bubbles[col][row].getDeleteStep() > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Scores nothing itself; it decides on a new special, plays sounds, collapses columns, refills
     * and places the special, in that order.
     */
    private void deleteBubblesAndGenerateNew() {

        boolean isBombCreate = false;
        boolean isRocketCreate = false;
        boolean isBombNCreate = false;
        boolean isClockCreate = false;

        // Bubbles marked by specials are taken out of the count, so only the plain group size
        // counts; with 6 bubble types a group of exactly 5 makes a bomb, 6 a rocket and 7 a colour
        // bomb.
        if (getInDeleteProcessBubblesCount() - Utils.getInBombDeleteProcessBubblesCount(bubbles) == 11 - game.settings.getBubblesCount()) {
            //create bomb
            isBombCreate = true;
        }

        if (getInDeleteProcessBubblesCount() - Utils.getInBombDeleteProcessBubblesCount(bubbles) == 12 - game.settings.getBubblesCount()) {
            //create rocket
            isRocketCreate = true;
        }

        if (getInDeleteProcessBubblesCount() - Utils.getInBombDeleteProcessBubblesCount(bubbles) == 13 - game.settings.getBubblesCount()) {
            //create bombN
            isBombNCreate = true;
        }

        // Any larger group, 8 or more with 6 types, makes a clock; the four conditions are
        // exclusive, so at most one special is made.
        if (getInDeleteProcessBubblesCount() - Utils.getInBombDeleteProcessBubblesCount(bubbles) > 13 - game.settings.getBubblesCount()) {
            //create clock
            isClockCreate = true;
        }

        // The clock sound does not count as an explosion, so a clock can tick and a pop can still
        // play.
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
            if (clock) {
                game.sounds.tick.play();
                clock = false;
            }
            if (rocket) {
                game.sounds.rocket.play();
                rocket = false;
            }

            //if no bombs and rockets in delete process - play pop sound
            if (popOnly) {
                playPopSound();
            }
        }

        // Each deleting cell pulls the cells above it down one and empties the top cell; a cell
        // refilled from above is not rechecked in the same pass, so the outer loop repeats until
        // none remain.
        while (getInDeleteProcessBubblesCount() > 0) {
            for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
                for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
                    bubbles[col][row].setBombed(false);
                    if (bubbles[col][row].getDeleteStep() > 0) {//if bubble is deleting
                        // Shifts deleteStep, type and selection but not position or showStep,
                        // which stay with the cell.
                        for (int i = row; i < Constants.BUBBLE_ROW_COUNT - 1; i++) {
                            bubbles[col][i].setDeleteStep(bubbles[col][i + 1].getDeleteStep());
                            bubbles[col][i].setType(bubbles[col][i + 1].getType());
                            bubbles[col][i].setSelected(bubbles[col][i + 1].isSelected());
                        }
                        bubbles[col][Constants.BUBBLE_ROW_COUNT - 1].setDeleteStep(0);
                        bubbles[col][Constants.BUBBLE_ROW_COUNT - 1].setSelected(false);
                        bubbles[col][Constants.BUBBLE_ROW_COUNT - 1].setType(-1);
                    }
                }
            }
        }

        // Empty cells get a random normal type and showStep 0.5, so drawBubbles grows them in over
        // the next frames.
        for (int col = 0; col < Constants.BUBBLE_COL_COUNT; col++) {
            for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++) {
                if (bubbles[col][row].getType() == -1) {
                    bubbles[col][row].setType(MathUtils.random(0, game.settings.getBubblesCount() - 1));
                    bubbles[col][row].setShowStep(0.5f);
                }
            }
        }

        // Overwrites whatever type the refill or the shift left in the tapped cell.
        if (isBombCreate) {
            bubbles[bombX][bombY].setType(7);
        }
        if (isRocketCreate) {
            bubbles[bombX][bombY].setType(8);
        }
        if (isBombNCreate) {
            bubbles[bombX][bombY].setType(9);
        }
        if (isClockCreate) {
            bubbles[bombX][bombY].setType(10);
        }
    }

    /**
     * Flood-fills the orthogonally connected cells that share the tapped type; the selected flag
     * keeps cells from being visited twice.
     */
    private void selectSameBubbles(int x, int y, int type) {
        if (bubbles[x][y].getType() != -1) {
            bubbles[x][y].setSelected(true);

            // The bounds test is always true for the indices passed in; each neighbour test checks
            // its own edge.
            if (x >= 0 && x <= Constants.BUBBLE_COL_COUNT - 1 && y >= 0 && y <= Constants.BUBBLE_ROW_COUNT - 1) {
                if (y < Constants.BUBBLE_ROW_COUNT - 1 && !bubbles[x][y + 1].isSelected() && bubbles[x][y + 1].getType() == type) {
                    bubbles[x][y + 1].setSelected(true);
                    selectSameBubbles(x, y + 1, type);
                }
                if (x < Constants.BUBBLE_COL_COUNT - 1 && !bubbles[x + 1][y].isSelected() && bubbles[x + 1][y].getType() == type) {
                    bubbles[x + 1][y].setSelected(true);
                    selectSameBubbles(x + 1, y, type);
                }
                if (y > 0 && !bubbles[x][y - 1].isSelected() && bubbles[x][y - 1].getType() == type) {
                    bubbles[x][y - 1].setSelected(true);
                    selectSameBubbles(x, y - 1, type);
                }
                if (x > 0 && !bubbles[x - 1][y].isSelected() && bubbles[x - 1][y].getType() == type) {
                    bubbles[x - 1][y].setSelected(true);
                    selectSameBubbles(x - 1, y, type);
                }
            }

            // Runs at every recursion level as well as at the top; a lone bubble ends up
            // unselected, and without confirmation a group of two or more is marked at once.
            if (getSelectedBubblesCount() < 2) {
                Utils.unSelectAllBubbles(bubbles);
            } else {
                if (!game.settings.isConfirmDeletion()) {
                    markSelectedBubblesForDeletion();
                }
            }
        }
    }
}
