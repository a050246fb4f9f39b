/*
 * Runs one timed round of a puzzle on a grid of coloured bubbles. The player taps to select a
 * connected group of one colour and remove it, and swipes to change the direction the remaining
 * bubbles pack toward. show() builds the board and the input chain. render() is the per-frame
 * driver: it either plays the 20-frame swipe animation, calling bubblesDefrag halfway through, or
 * draws bubbles, advances delete animations and checks for a win, no moves and game over. Input
 * handlers only select bubbles and set counters; the board's contents are rearranged inside
 * render's animation steps, using the gravity directions and the per-Bubble counters both sides
 * share.
 */
package net.galtavan.sonic.destrobubble.screens.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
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
import net.galtavan.sonic.destrobubble.util.GestureDirectionDetector;
import net.galtavan.sonic.destrobubble.util.GravityMovesChecker;
import net.galtavan.sonic.destrobubble.util.Utils;

public class DestroyAllGameScreen implements Screen, InputProcessor, GestureDirectionDetector.DirectionListener {

	/**
	 * Set to true the first time show() runs on this screen.
	 */
	public boolean wasShown = false;

	private DestroBubble game;

	private Texture textureGameOver;
	private Texture textureWin;
	private Texture textureHelp;
	private Texture textureNoMoves;
	private Sprite spriteBackGround;
	private Sprite spriteGameOver;
	private Sprite spriteWin;
	private Sprite spriteHelp;
	private Sprite spriteNoMoves;
	private ArrayList<Sprite> bubbleSprites;
	/**
	 * Board indexed [column][row], with row 0 drawn lowest. A type of -1 marks an empty cell, and
	 * each Bubble also holds its own delete, show and move animation counters.
	 */
	private Bubble bubbles[][];

	private boolean gameOver;
	private Vector3 touchPos;
	/**
	 * Wall-clock millis that the displayed seconds count from; resume() and the help overlay both
	 * move it forward.
	 */
	private long startTime;
	private long pauseTime;
	/**
	 * Elapsed seconds frozen at the moment the board became empty, shown on the win image and
	 * compared against the stored record.
	 */
	private long winTime;
	/**
	 * Current scale of selected bubbles, pulsed each frame by setSelectedBubbleAnimationStep;
	 * sizeStep holds the signed per-frame change.
	 */
	private float selectedBubbleSizeRatio;
	private float sizeStep;

	//arrow
	private Texture textureArrow;
	private Sprite spriteArrow;
	//big arrow
	private Texture textureBigArrow;
	private Sprite spriteBigArrow;

	//view port constants for touch input
	private int viewportX, viewportY, viewportWidth, viewportHeight;

	private Texture textureButtonMenuUp;
	private Texture textureButtonsMenuDown;
	private Sprite spriteButtonMenuUp;
	private Sprite spriteButtonMenuDown;
	/**
	 * Set by a touch inside the menu button area; touchUp clears it and leaves the screen, and
	 * while it is set the pressed image is drawn.
	 */
	private boolean menuPressed;
	private boolean paused;

	//GRAVITY
	private Constants.SwipeDirection swipeDirection;
	/**
	 * True while the 20-frame swipe animation runs; render then takes the gravity branch and
	 * touchDown ignores bubble taps.
	 */
	private boolean bubblesNeedToDefrag;
	/**
	 * Collects which gravity combinations have been found to have no moves, so game over waits
	 * until the checker reports none left.
	 */
	private GravityMovesChecker movesChecker;
	private boolean gameWin;
	/**
	 * Together with verticalDirection this is the gravity combination used by deletion, repacking,
	 * orphan refills and the small arrow's angle.
	 */
	private Constants.HDirection horizontalDirection;
	private Constants.VDirection verticalDirection;

	/**
	 * Drives the no-moves banner; noMovesSoundPlayed keeps its sound to once per stretch of frames
	 * without moves.
	 */
	private boolean noMoves;
	private boolean noMovesSoundPlayed;

	public DestroyAllGameScreen(DestroBubble game) {
		this.game = game;
	}

	@Override
	public void show() {
		wasShown = true;
		touchPos = new Vector3();
		// Every screen resource and all round state are created here rather than in the
		// constructor, so each show() starts a fresh board and timer.
		spriteBackGround = Utils.getBackGroundTexture(game);

		//localized textures

		if (Locale.getDefault().toString().equals("ru_RU")) {
			textureGameOver = game.resources.get("img/game_over_rus.png", Texture.class);
			textureWin = game.resources.get("img/win_destroy_all_rus.png", Texture.class);
			textureHelp = game.resources.get("img/help_destroy_all_rus.png", Texture.class);
			textureNoMoves = game.resources.get("img/no_moves_rus.png", Texture.class);
			textureButtonMenuUp = game.resources.get("img/buttons/game_buttons/menu_up_rus.png", Texture.class);
			textureButtonsMenuDown = game.resources.get("img/buttons/game_buttons/menu_down_rus.png", Texture.class);
		} else if (Locale.getDefault().toString().equals("uk_UA")) {
			// uk_UA loads the same Russian-language images as ru_RU; every other locale gets the
			// default set.
			textureGameOver = game.resources.get("img/game_over_rus.png", Texture.class);
			textureWin = game.resources.get("img/win_destroy_all_rus.png", Texture.class);
			textureHelp = game.resources.get("img/help_destroy_all_rus.png", Texture.class);
			textureNoMoves = game.resources.get("img/no_moves_rus.png", Texture.class);
			textureButtonMenuUp = game.resources.get("img/buttons/game_buttons/menu_up_rus.png", Texture.class);
			textureButtonsMenuDown = game.resources.get("img/buttons/game_buttons/menu_down_rus.png", Texture.class);
		} else {
			textureGameOver = game.resources.get("img/game_over.png", Texture.class);
			textureWin = game.resources.get("img/win_destroy_all.png", Texture.class);
			textureHelp = game.resources.get("img/help_destroy_all.png", Texture.class);
			textureNoMoves = game.resources.get("img/no_moves.png", Texture.class);
			textureButtonMenuUp = game.resources.get("img/buttons/game_buttons/menu_up.png", Texture.class);
			textureButtonsMenuDown = game.resources.get("img/buttons/game_buttons/menu_down.png", Texture.class);
		}

		// Linear filtering keeps the overlays smooth when the sprite batch scales them to the
		// sizes used in render.
		textureGameOver.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteGameOver = new Sprite(textureGameOver);

		textureWin.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteWin = new Sprite(textureWin);

		textureHelp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteHelp = new Sprite(textureHelp);

		textureNoMoves.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteNoMoves = new Sprite(textureNoMoves);

		//arrow
		textureArrow = game.resources.get("img/arrow.png", Texture.class);
		textureArrow.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteArrow = new Sprite(textureArrow);
		//big arrow
		textureBigArrow = game.resources.get("img/arrow_big.png", Texture.class);
		textureBigArrow.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteBigArrow = new Sprite(textureBigArrow);

		//menu buttons
		textureButtonMenuUp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		textureButtonsMenuDown.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteButtonMenuUp = new Sprite(textureButtonMenuUp);
		spriteButtonMenuDown = new Sprite(textureButtonsMenuDown);

		bubbleSprites = Utils.getBubblesSpriteArrayList(game);

		//fill the field with bubbles of random types
		bubbles = new Bubble[Constants.BUBBLE_COL_COUNT][Constants.BUBBLE_ROW_COUNT];
		// Cell (j, i) sits at j*size+margin, i*size+margin, so column 0 is leftmost and row 0
		// lowest; MathUtils.random with ints is inclusive, giving types 0 to bubblesCount-1.
		for (int i = 0; i < Constants.BUBBLE_ROW_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_COL_COUNT; j++) {
				bubbles[j][i] = new Bubble(
						(int) (j * Bubble.size + Bubble.margin),
						(int) (i * Bubble.size + Bubble.margin),
						MathUtils.random(0, game.settings.getBubblesCount() - 1),
						false
				);
			}
		}

		// InputMultiplexer offers each event to the gesture detector first and passes it to this
		// screen's handlers only when the detector does not consume it.
		InputMultiplexer im = new InputMultiplexer();
		im.addProcessor(new GestureDirectionDetector(this));
		im.addProcessor(this);
		Gdx.input.setInputProcessor(im);
		// Catching the back key lets keyDown see Input.Keys.BACK and return to the game selection
		// screen instead of the system closing the app.
		Gdx.input.setCatchBackKey(true);

		// Selected bubbles start at 99 percent size and shrink first once the pulse reverses.
		selectedBubbleSizeRatio = 0.99f;
		sizeStep = 0.01f;
		paused = false;
		gameOver = false;
		gameWin = false;

		//GRAVITY
		movesChecker = new GravityMovesChecker();
		noMoves = true;
		noMovesSoundPlayed = false;
		horizontalDirection = Constants.HDirection.Right;
		verticalDirection = Constants.VDirection.Down;
		bubblesNeedToDefrag = false;

		//save start time
		startTime = System.currentTimeMillis();

		//play level music
		if (game.settings.isMusicEnabled()) {
			game.sounds.music.play();
		}

		//hide banner
		if (game.adsController != null) {
			game.adsController.hideBannerAd();
		}

	}

	@Override
	public void render(float delta) {
		// While paused nothing is drawn or advanced. resume() moves startTime on by the paused
		// span, so paused time does not count toward the timer.
		if (!paused) {
			// Whole seconds since startTime; for example 12,750 ms elapsed shows as 12.
			long timer = (System.currentTimeMillis() - startTime) / 1000;
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			game.spriteBatch.begin();
			//background texture
			game.spriteBatch.draw(spriteBackGround, 0, 0, 480, 800);

			//draw arrow
			game.spriteBatch.draw(spriteArrow, 149.0f, 748.0f,
					22.4f, 22.4f, 44.8f,
					44.8f, 1.0f, 1.0f, getArrowRotateAngle());

			//draw menu button
			drawMenuButton();

			// Swipes set every non-empty bubble's moveStep to 20, and drawBubblesInGravityMove
			// lowers it by one per frame. The first non-empty cell's value serves as the shared
			// clock: at 10, after ten shrinking frames, the board is repacked, and once it drops
			// below 1 after frame 20 the animation ends.
			if (bubblesNeedToDefrag) {
				//draw bubbles
				drawBubblesInGravityMove();
				//draw big arrow for few time at field center
				drawFadingArrowGravityDirection(bubbles[getFirstNonEmptyBubbleX()][getFirstNonEmptyBubbleY()].getMoveStep());
				//move bubbles only once the shrinking half of the animation is done
				if (bubbles[getFirstNonEmptyBubbleX()][getFirstNonEmptyBubbleY()].getMoveStep() == 10) {
					bubblesDefrag();
				}
				//check end of the move animation
				if (bubbles[getFirstNonEmptyBubbleX()][getFirstNonEmptyBubbleY()].getMoveStep() < 1) {
					// Clearing swipeDirection stops the big arrow from being drawn with a stale
					// direction.
					bubblesNeedToDefrag = false;
					swipeDirection = Constants.SwipeDirection.None;
				}
				//draw score
				if (!gameOver) drawScore(timer);
				this.game.spriteBatch.end();
			} else {
				//size of selected bubbles in this cycle
				setSelectedBubbleAnimationStep();

				//draw bubbles
				drawBubbles();

				// The win check runs only once, because gameWin stays set and freezes winTime for
				// drawWinScore.
				if (!gameOver && !gameWin) {
					//draw score
					drawScore(timer);

					//checking if there is no bubbles left
					if (getVisibleBubblesCount() == 0) {
						gameWin = true;
						winTime = timer;
						//checking/updating old record
						if (game.settings.getDestroy_all_time_record() > (int) winTime || game.settings.getDestroy_all_time_record() == 0) {
							// A stored record of 0 is treated as no record yet. Otherwise only a
							// faster time replaces it, e.g. a record of 45 is replaced by a win at
							// 38 but not by one at 50.
							game.settings.setDestroy_all_time_record((int) winTime);
						}
						//play win sound
						if (game.settings.isSoundEnabled()) {
							game.sounds.win.play();
						}
					}
				}
				//checking game over situation
				if (!gameOver && !gameWin && !Utils.checkIsThereAnyMovesLeft(bubbles)) {
					// When the current gravity combination has no moves, it is flagged in
					// movesChecker and the banner is shown. The player can still swipe to another
					// combination, and game over is declared only when the checker's noMoves()
					// reports true for the accumulated flags.
					noMoves = true;
					fillMovesChecker();
					if (game.settings.isSoundEnabled() && !noMovesSoundPlayed) {
						game.sounds.noMoves.play();
						noMovesSoundPlayed = true;
					}
					if (movesChecker.noMoves()) {
						gameOver = true;
						//play game over sound
						if (game.settings.isSoundEnabled()) {
							game.sounds.game_over.play();
						}
					}
				} else {
					// Reached when moves exist or the round has ended, so the banner and its sound
					// reset and the accumulated no-move flags are discarded.
					noMoves = false;
					noMovesSoundPlayed = false;
					movesChecker.clearNoMovesFlags();
				}

				//draw help if needed
				if (!game.settings.isHelpDestroyAllWasShown()) {
					//restore start time
					startTime = System.currentTimeMillis();
					// Because startTime is reset every frame while the help is up, the timer reads
					// 0 until the first touch dismisses it.
					game.spriteBatch.draw(spriteHelp, 8, 38.999657f, 462.8737f, 722.0216f);
				}

				//draw GameOver
				if (gameOver) game.spriteBatch.draw(spriteGameOver, 0, 0, 480, 800);
				//draw WIN
				if (gameWin) {
					game.spriteBatch.draw(spriteWin, 0, 0, 480, 800);
					drawWinScore(winTime);
				}
				//draw NO MOVES
				if (noMoves)
					game.spriteBatch.draw(spriteNoMoves, 39.02439f, 321.28513f, 403.36133f, 156.86275f);

				this.game.spriteBatch.end();
			}
		}
	}

	/**
	 * Fades the big centre arrow in and then out over the swipe animation, using the move counter
	 * after its decrement. For example 19 gives alpha 0.1, 11 gives 0.9, 10 gives 1.0, 5 gives 0.5
	 * and 0 gives 0.
	 */
	private void drawFadingArrowGravityDirection(float alphaStep) {
		float alpha;
		if (alphaStep == 20 || alphaStep == 0) alpha = 0;
		else if (alphaStep > 10) {
			alpha = 1 - ((alphaStep - 10) / 10);
		} else {
			alpha = alphaStep / 10;
		}
		// The batch colour tints every following draw, so it is set to opaque white again once the
		// arrow has been drawn.
		game.spriteBatch.setColor(1, 1, 1, alpha);

		if (swipeDirection == Constants.SwipeDirection.Up)
			game.spriteBatch.draw(spriteBigArrow, 176.0f, 336.0f,
					64.0f, 64.0f, 128.0f,
					128.0f, 1.0f, 1.0f, 0.0f);

		if (swipeDirection == Constants.SwipeDirection.Down)
			game.spriteBatch.draw(spriteBigArrow, 176.0f, 336.0f,
					64.0f, 64.0f, 128.0f,
					128.0f, 1.0f, 1.0f, 180.0f);

		if (swipeDirection == Constants.SwipeDirection.Left)
			game.spriteBatch.draw(spriteBigArrow, 176.0f, 336.0f,
					64.0f, 64.0f, 128.0f,
					128.0f, 1.0f, 1.0f, 90.0f);

		if (swipeDirection == Constants.SwipeDirection.Right)
			game.spriteBatch.draw(spriteBigArrow, 176.0f, 336.0f,
					64.0f, 64.0f, 128.0f,
					128.0f, 1.0f, 1.0f, 270.0f);

		game.spriteBatch.setColor(1, 1, 1, 1);
	}

	/**
	 * Records the current gravity combination as lacking moves; flags set earlier are kept until
	 * render clears them in its moves-available branch.
	 */
	private void fillMovesChecker() {
		if (verticalDirection == Constants.VDirection.Down && horizontalDirection == Constants.HDirection.Left)
			movesChecker.setNoMovesLeftDown(true);
		if (verticalDirection == Constants.VDirection.Down && horizontalDirection == Constants.HDirection.Right)
			movesChecker.setNoMovesRightDown(true);
		if (verticalDirection == Constants.VDirection.Up && horizontalDirection == Constants.HDirection.Left)
			movesChecker.setNoMovesLeftUp(true);
		if (verticalDirection == Constants.VDirection.Up && horizontalDirection == Constants.HDirection.Right)
			movesChecker.setNoMovesRightUp(true);
	}

	private void drawMenuButton() {
		if (menuPressed) {
			game.spriteBatch.draw(spriteButtonMenuDown, 8.0f, 750.0f,
					127.0f, 36.0f);
		} else {
			game.spriteBatch.draw(spriteButtonMenuUp, 8.0f, 750.0f,
					127.0f, 36.0f);
		}
	}

	/**
	 * Handles three animations per cell. A positive deleteStep shrinks the bubble by 5 percent of
	 * its size per frame from full size. Selected bubbles are drawn at the pulsing ratio. New
	 * bubbles grow with showStep by 0.5 per frame until 10, after which they are drawn at full
	 * size.
	 */
	private void drawBubbles() {
		for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
				if (bubbles[i][j].getDeleteStep() > 1) {
					// deleteStep runs 10, 9.5 and so on down to 2.0, then 1.5. The first cell seen
					// at 1.5 triggers the feedback and deleteBubbles, which removes every marked
					// cell at once.
					if (bubbles[i][j].getDeleteStep() < 2) {
						//vibrate if needed
						if (game.settings.isVibroEnabled()) {
							// Vibration length scales with the group, e.g. 4 bubbles still in
							// deletion vibrate for 100 ms.
							Gdx.input.vibrate(getInDeleteProcessBubblesCount() * 25);
						}
						//play sound if needed
						if (game.settings.isSoundEnabled()) {
							playSound();
						}
						//remove bubbles marked for deletion
						deleteBubbles();
					}
					if (bubbles[i][j].getType() != -1) {
						game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),
								bubbles[i][j].getPositionX() + (Bubble.size - bubbles[i][j].getDeleteStep() / 10.0f * Bubble.size) / 2,
								bubbles[i][j].getPositionY() + (Bubble.size - bubbles[i][j].getDeleteStep() / 10.0f * Bubble.size) / 2,
								bubbles[i][j].getDeleteStep() / 10.0f * Bubble.size,
								bubbles[i][j].getDeleteStep() / 10.0f * Bubble.size);
					}
					// The counter stops decreasing at 0.5 or below, so it never goes negative.
					if (bubbles[i][j].getDeleteStep() > 0.5) {
						bubbles[i][j].setDeleteStep(bubbles[i][j].getDeleteStep() - 0.5f);
					}
				} else {
					if (bubbles[i][j].isSelected()) {
						game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),
								bubbles[i][j].getPositionX() + (Bubble.size - selectedBubbleSizeRatio * Bubble.size) / 2,
								bubbles[i][j].getPositionY() + (Bubble.size - selectedBubbleSizeRatio * Bubble.size) / 2,
								selectedBubbleSizeRatio * Bubble.size,
								selectedBubbleSizeRatio * Bubble.size);
					} else {
						if (bubbles[i][j].getType() != -1) {
							// A bubble whose showStep is below 10 is drawn centred in its cell at
							// showStep/10 of full size, e.g. 5 gives half size.
							if (bubbles[i][j].getShowStep() < 10.0f) {
								game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),
										bubbles[i][j].getPositionX() + (Bubble.size - bubbles[i][j].getShowStep() / 10.0f * Bubble.size) / 2,
										bubbles[i][j].getPositionY() + (Bubble.size - bubbles[i][j].getShowStep() / 10.0f * Bubble.size) / 2,
										bubbles[i][j].getShowStep() / 10.0f * Bubble.size,
										bubbles[i][j].getShowStep() / 10.0f * Bubble.size);
								bubbles[i][j].setShowStep(bubbles[i][j].getShowStep() + 0.5f);
							} else {
								game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),
										bubbles[i][j].getPositionX(),
										bubbles[i][j].getPositionY(),
										Bubble.size,
										Bubble.size);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Two halves of the swipe animation, with moveStep read before its decrement. From 20 down to
	 * 11 the size is (moveStep-10)/10, shrinking from full to 10 percent. From 10 down to 1 it is
	 * (10.5-moveStep)/10, growing from 5 to 95 percent. Repacking happens between the halves, so
	 * bubbles vanish in the old layout and reappear in the new one.
	 */
	private void drawBubblesInGravityMove() {
		for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
				if (bubbles[i][j].getType() != -1) {
					if (bubbles[i][j].getMoveStep() < 11) {
						game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),
								bubbles[i][j].getPositionX() + ((Bubble.size - ((10 + 0.5f - bubbles[i][j].getMoveStep()) / 10) * Bubble.size) / 2),
								bubbles[i][j].getPositionY() + ((Bubble.size - ((10 + 0.5f - bubbles[i][j].getMoveStep()) / 10) * Bubble.size) / 2),
								((10 + 0.5f - bubbles[i][j].getMoveStep()) / 10 * Bubble.size),
								((10 + 0.5f - bubbles[i][j].getMoveStep()) / 10 * Bubble.size));
						bubbles[i][j].setMoveStep(bubbles[i][j].getMoveStep() - 1);
					} else {
						game.spriteBatch.draw(bubbleSprites.get(bubbles[i][j].getType()),
								bubbles[i][j].getPositionX() + ((Bubble.size - (((bubbles[i][j].getMoveStep() - 10) / 10) * Bubble.size)) / 2),
								bubbles[i][j].getPositionY() + ((Bubble.size - (((bubbles[i][j].getMoveStep() - 10) / 10) * Bubble.size)) / 2),
								((bubbles[i][j].getMoveStep() - 10) / 10 * Bubble.size),
								((bubbles[i][j].getMoveStep() - 10) / 10 * Bubble.size));
						bubbles[i][j].setMoveStep(bubbles[i][j].getMoveStep() - 1);
					}
				}
			}
		}
	}

	/**
	 * Draws the localized time label followed by the elapsed seconds near the top of the screen.
	 */
	private void drawScore(long timer) {
		game.bitmapFontBig.setColor(Color.LIGHT_GRAY);
		StringBuilder sb = new StringBuilder().append(game.language.time()).append(timer);
		game.bitmapFontBig.getData().setScale(0.9f);
		game.bitmapFontBig.draw(
				game.spriteBatch,
				sb,
				215.0f,
				781.0f);
		// Passing null restores the batch's default shader.
		game.spriteBatch.setShader(null);
	}

	/**
	 * Draws only the frozen seconds, positioned to sit on the win image.
	 */
	private void drawWinScore(long timer) {
		StringBuilder sb = new StringBuilder().append(timer);
		game.bitmapFontBig.getData().setScale(0.9090909f);
		game.bitmapFontBig.draw(
				game.spriteBatch,
				sb,
				263.73627f,
				353.0726f);
		game.spriteBatch.setShader(null);
	}

	/**
	 * Scans columns from the left and rows from the bottom and returns the column of the first
	 * non-empty cell; getFirstNonEmptyBubbleY uses the same scan to return its row. Render reads
	 * the swipe animation clock from that cell.
	 */
	private int getFirstNonEmptyBubbleX() {
		for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
				if (bubbles[i][j].getType() != -1) return i;
			}
		}
		return -1;
	}

	private int getFirstNonEmptyBubbleY() {
		for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
				if (bubbles[i][j].getType() != -1) return j;
			}
		}
		return -1;
	}

	/**
	 * Maps the gravity combination to the small arrow's rotation, e.g. Down with Right gives 225
	 * degrees and Up with Left gives 45.
	 */
	private float getArrowRotateAngle() {
		float angle = 0;
		if (verticalDirection == Constants.VDirection.Down && horizontalDirection == Constants.HDirection.Right) {
			angle = 225;
		}
		if (verticalDirection == Constants.VDirection.Down && horizontalDirection == Constants.HDirection.Left) {
			angle = 135;
		}

		if (verticalDirection == Constants.VDirection.Up && horizontalDirection == Constants.HDirection.Right) {
			angle = 315;
		}

		if (verticalDirection == Constants.VDirection.Up && horizontalDirection == Constants.HDirection.Left) {
			angle = 45;
		}

		return angle;
	}

	/**
	 * A result of 0 is what render treats as a win.
	 */
	private int getVisibleBubblesCount() {
		int result = 0;
		for (int i = 0; i < Constants.BUBBLE_ROW_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_COL_COUNT; j++) {
				if (bubbles[j][i].getType() != -1) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Steps the ratio by 0.01 per frame and flips direction once it passes 0.99 or drops below
	 * 0.7. For example, from 0.99 the next frame reaches 1.00 and reverses, then it falls to about
	 * 0.69 and reverses again. With nothing selected it snaps back to 0.99.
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

	/**
	 * Selection is cleared first because the shifts below move types between cells without
	 * carrying the selected flag.
	 */
	private void bubblesDefrag() {
		Utils.unSelectAllBubbles(bubbles);
		// Columns are repacked before rows, both toward the current gravity directions.
		defragBubbleVertical();
		defragBubblesHorizontal();
	}

	/**
	 * Moves each partly filled column as a whole toward the gravity end until that end cell holds
	 * a bubble. For example, a column with two bubbles packed at the bottom, with gravity now Up,
	 * shifts up twice until both sit at the top.
	 */
	private void defragBubbleVertical() {
		for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
			int m = getBubblesCountInColumn(i);
			// Empty columns are skipped because shifting them could never fill the end cell, so
			// the while loop would not end. Full columns have nothing to move.
			if (m > 0 && m < Constants.BUBBLE_ROW_COUNT) {
				switch (verticalDirection) {
					case Down:
						while (bubbles[i][0].getType() == -1) {
							for (int j = 0; j < Constants.BUBBLE_ROW_COUNT - 1; j++) {
								bubbles[i][j].setType(bubbles[i][j + 1].getType());
								bubbles[i][j].setDeleteStep(bubbles[i][j + 1].getDeleteStep());
								bubbles[i][j].setMoveStep(bubbles[i][j + 1].getMoveStep());
							}
							bubbles[i][Constants.BUBBLE_ROW_COUNT - 1].setType(-1);
							bubbles[i][Constants.BUBBLE_ROW_COUNT - 1].setDeleteStep(0);
						}
						break;
					case Up:
						while (bubbles[i][Constants.BUBBLE_ROW_COUNT - 1].getType() == -1) {
							for (int j = Constants.BUBBLE_ROW_COUNT - 1; j > 0; j--) {
								bubbles[i][j].setType(bubbles[i][j - 1].getType());
								bubbles[i][j].setDeleteStep(bubbles[i][j - 1].getDeleteStep());
								bubbles[i][j].setMoveStep(bubbles[i][j - 1].getMoveStep());
							}
							bubbles[i][0].setType(-1);
							bubbles[i][0].setDeleteStep(0);
						}
						break;
				}
			}
		}
	}

	private int getBubblesCountInColumn(int i) {
		int count = 0;
		for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
			if (bubbles[i][j].getType() != -1) count++;
		}
		return count;
	}

	/**
	 * Converts the touch to the 480x800 world through the letterboxed viewport, then flips y so it
	 * is measured from the top. The first touch only dismisses the help. After that, a tap ends a
	 * finished round, is ignored during swipe animation, and otherwise selects or deletes a bubble
	 * group or presses the menu button.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		touchPos.set(x, y, 0);
		game.camera.unproject(touchPos, viewportX, viewportY, viewportWidth, viewportHeight);
		// The bubble hit boxes below are flipped in y in the same way, and the menu area is given
		// in this top-down frame.
		touchPos.y = 800 - touchPos.y;

		if (!game.settings.isHelpDestroyAllWasShown()) {
			game.settings.setHelpDestroyAllWasShown(true);
		} else {
			if (gameOver || gameWin) {
				goBack();
				return true;
			}
			if (bubblesNeedToDefrag) {
				//bubbles are in move, ignoring touch
				return true;
			}
			for (int i = 0; i < Constants.BUBBLE_ROW_COUNT; i++) {
				for (int j = 0; j < Constants.BUBBLE_COL_COUNT; j++) {
					// The box tested is the cell mirrored left to right, so the cell actually
					// under the finger is found at the mirrored column index used below.
					float bubble_x = 480 - bubbles[j][i].getPositionX() - Bubble.size;
					float bubble_y = 800 - bubbles[j][i].getPositionY() - Bubble.size;
					if (touchPos.x < bubble_x + Bubble.size && touchPos.x > bubble_x) {
						if (touchPos.y < bubble_y + Bubble.size && touchPos.y > bubble_y) {
							if (bubbles[6 - j][i].getType() != -1) {
								// Cells already shrinking toward deletion do not respond to taps.
								if (bubbles[6 - j][i].getDeleteStep() == 0) {
									//check if player select bubble tail and just destroy all tail
									if (bubbles[6 - j][i].isSelected() && getSelectedBubblesCount() > 1) {
										// Tapping a member of an existing group of two or more
										// deletes it, which is how groups are removed when
										// confirm-deletion is enabled.
										markSelectedBubblesForDeletion();
									} else {
										//unselect all selected if they are present
										if (getSelectedBubblesCount() > 0) {
											Utils.unSelectAllBubbles(bubbles);
											this.selectedBubbleSizeRatio = 0.99f;
										}
										// Any previous selection is dropped first so only the
										// newly tapped group ends up selected.
										selectSameBubbles(Constants.BUBBLE_COL_COUNT - 1 - j, i, bubbles[Constants.BUBBLE_COL_COUNT - 1 - j][i].getType());
									}
								}
							}
						}
					}
				}
			}

			if (touchPos.x > 8.0f && touchPos.x < 134.98413f
					&& touchPos.y > 22.009453f && touchPos.y < 58.013054f) {
				if (game.settings.isSoundEnabled()) {
					game.sounds.click.play();
				}
				menuPressed = true;
			}


		}
		return true;
	}

	/**
	 * Stops the level music before switching, since show() starts it again on the next round.
	 */
	private void goBack() {
		game.sounds.music.stop();
		game.setScreen(game.selectGameScreen);
	}

	private void playSound() {
		long id = game.sounds.bubblePop.play();
		// Pitch rises with the group size while it is still selected, e.g. 3 selected bubbles give
		// 3/10 + 0.7 = 1.0.
		game.sounds.bubblePop.setPitch(id, (getSelectedBubblesCount() / 10f) + 0.7f);
	}

	private int getSelectedBubblesCount() {
		int result = 0;
		for (int i = 0; i < Constants.BUBBLE_ROW_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_COL_COUNT; j++) {
				if (bubbles[j][i].isSelected()) result++;
			}
		}
		return result;
	}

	/**
	 * A deleteStep of 10 starts the shrink animation in drawBubbles at full size.
	 */
	private void markSelectedBubblesForDeletion() {
		for (int i = 0; i < Constants.BUBBLE_ROW_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_COL_COUNT; j++) {
				if (bubbles[j][i].isSelected()) {
					bubbles[j][i].setDeleteStep(10.0f);
				}
			}
		}
	}

	private int getInDeleteProcessBubblesCount() {
		int deletedInprocessCount = 0;
		for (int i = 0; i < Constants.BUBBLE_ROW_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_COL_COUNT; j++) {
				if (bubbles[j][i].getDeleteStep() > 0) {
					deletedInprocessCount++;
				}
			}
		}
		return deletedInprocessCount;
	}

	/**
	 * Removes every cell with a positive deleteStep, sliding the rest of its column one cell
	 * toward the gravity end and emptying the far end. The outer while repeats the scan because a
	 * marked bubble can slide into a cell the loop has already passed. For example, with gravity
	 * Down, bottom-up A*, B*, C first becomes B*, C, empty and then C, empty, empty.
	 */
	private void deleteBubbles() {
		switch (verticalDirection) {
			case Down:
				while (getInDeleteProcessBubblesCount() > 0) {
					for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
						for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
							if (bubbles[i][j].getDeleteStep() > 0) {
								for (int k = j; k < Constants.BUBBLE_ROW_COUNT - 1; k++) {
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
				break;
			case Up:
				while (getInDeleteProcessBubblesCount() > 0) {
					for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
						for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
							if (bubbles[i][j].getDeleteStep() > 0) {
								for (int k = j; k > 0; k--) {
									bubbles[i][k].setDeleteStep(bubbles[i][k - 1].getDeleteStep());
									bubbles[i][k].setType(bubbles[i][k - 1].getType());
									bubbles[i][k].setSelected(bubbles[i][k - 1].isSelected());
								}
								bubbles[i][0].setDeleteStep(0);
								bubbles[i][0].setSelected(false);
								bubbles[i][0].setType(-1);
							}
						}
					}
				}
				break;
		}
		// Refill runs before the horizontal repack so the added bubbles are packed along with the
		// rest.
		if (orphanBubblePresent()) addBubbleAtFirstEmptyPlace();
		defragBubblesHorizontal();
	}

	/**
	 * While some colour has exactly one bubble left, a copy of that colour is placed in the first
	 * empty cell found: scanning from the leftmost column and bottom row for gravity Down, or from
	 * the rightmost column and top row for Up. A lone bubble could never form the group of two
	 * that selection needs.
	 */
	private void addBubbleAtFirstEmptyPlace() {
		while (orphanBubblePresent()) {
			switch (verticalDirection) {
				case Down:
					loop:
					for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
						for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
							if (bubbles[i][j].getType() == -1) {
								bubbles[i][j].setType(orphanBubbleType());
								// Starting showStep at 0.5 makes drawBubbles grow the new bubble
								// in rather than having it appear at full size.
								bubbles[i][j].setShowStep(0.5f);
								break loop;
							}
						}
					}
					break;
				case Up:
					loop:
					for (int i = Constants.BUBBLE_COL_COUNT - 1; i >= 0; i--) {
						for (int j = Constants.BUBBLE_ROW_COUNT - 1; j >= 0; j--) {
							if (bubbles[i][j].getType() == -1) {
								bubbles[i][j].setType(orphanBubbleType());
								break loop;
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * Counts bubbles of each colour on the board and reports whether any colour has a count of
	 * exactly one, e.g. counts 4, 1 and 0 give true.
	 */
	private boolean orphanBubblePresent() {
		boolean result = false;
		boolean[] orphan = new boolean[game.settings.getBubblesCount()];
		int[] summ = new int[game.settings.getBubblesCount()];
		//summ bubbles on field
		for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
				if (bubbles[i][j].getType() != -1) {
					summ[bubbles[i][j].getType()]++;
				}
			}
		}
		//find and mark orphan bubbles
		for (int i = 0; i < game.settings.getBubblesCount(); i++) {
			if (summ[i] == 1) {
				orphan[i] = true;
			}
		}
		//return true if one or more color is orphan
		for (int i = 0; i < game.settings.getBubblesCount(); i++) {
			// Once result is true it stays true, so the loop finishes as an OR over all colours.
			if (result || orphan[i]) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the first color with a count of exactly one, or -1 when there is none.
	 * addBubbleAtFirstEmptyPlace calls it only while orphanBubblePresent() is true.
	 */
	private int orphanBubbleType() {
		int[] summ = new int[game.settings.getBubblesCount()];
		for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
			for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
				if (bubbles[i][j].getType() != -1) {
					summ[bubbles[i][j].getType()]++;
				}
			}
		}
		for (int i = 0; i < game.settings.getBubblesCount(); i++) {
			if (summ[i] == 1) return i;
		}
		return -1;
	}

	/**
	 * For each row from the top down, repeatedly slides bubbles one cell toward the gravity side
	 * until no empty cell sits on that side of a bubble, keeping their order. For example, with
	 * gravity Right, the row A, empty, B, empty becomes empty, A, empty, B after one pass and
	 * empty, empty, A, B after the second.
	 */
	public void defragBubblesHorizontal() {
		for (int i = Constants.BUBBLE_ROW_COUNT - 1; i >= 0; i--) {
			switch (horizontalDirection) {
				case Right:
					// moveStep and deleteStep travel with the type so in-progress animations
					// continue in the new cell.
					while (isThereAnyEmptyFragmentsAtLeftInRow(i)) {
						for (int j = Constants.BUBBLE_COL_COUNT - 1; j > 0; j--) {
							if (bubbles[j][i].getType() == -1) {
								if (bubbles[j - 1][i].getType() != -1) {
									bubbles[j][i].setType(bubbles[j - 1][i].getType());
									bubbles[j][i].setMoveStep(bubbles[j - 1][i].getMoveStep());
									bubbles[j][i].setDeleteStep(bubbles[j - 1][i].getDeleteStep());
									bubbles[j - 1][i].setType(-1);
									bubbles[j - 1][i].setDeleteStep(0);
								}
							}
						}
					}
					break;
				case Left:
					while (isThereAnyEmptyFragmentsAtRightInRow(i)) {
						for (int j = 0; j < Constants.BUBBLE_COL_COUNT - 1; j++) {
							if (bubbles[j][i].getType() == -1) {
								if (bubbles[j + 1][i].getType() != -1) {
									bubbles[j][i].setType(bubbles[j + 1][i].getType());
									bubbles[j][i].setMoveStep(bubbles[j + 1][i].getMoveStep());
									bubbles[j][i].setDeleteStep(bubbles[j + 1][i].getDeleteStep());
									bubbles[j + 1][i].setType(-1);
									bubbles[j + 1][i].setDeleteStep(0);
								}
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * True when some empty cell has a bubble directly to its left, meaning a rightward pass can
	 * still move something; isThereAnyEmptyFragmentsAtRightInRow is the same test in the other
	 * direction.
	 */
	private boolean isThereAnyEmptyFragmentsAtLeftInRow(int row) {
		boolean result = false;
		for (int i = Constants.BUBBLE_COL_COUNT - 1; i > 0; i--) {
			if (bubbles[i][row].getType() == -1 && bubbles[i - 1][row].getType() != -1) {
				result = true;
			}
		}
		return result;
	}

	private boolean isThereAnyEmptyFragmentsAtRightInRow(int row) {
		boolean result = false;
		for (int i = 0; i < Constants.BUBBLE_COL_COUNT - 1; i++) {
			if (bubbles[i][row].getType() == -1 && bubbles[i + 1][row].getType() != -1) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Flood-fills four-neighbour cells of bubbleType from cell (i, j). Each neighbour is marked
	 * selected before the recursive call, so no cell is entered twice.
	 */
	private void selectSameBubbles(int i, int j, int bubbleType) {
		// Tapping an empty cell selects nothing.
		if (bubbles[i][j].getType() == -1) return;

		bubbles[i][j].setSelected(true);
		if (i < 0 || i > Constants.BUBBLE_COL_COUNT - 1 || j < 0 || j > Constants.BUBBLE_ROW_COUNT - 1) return;
		//if not top line
		if (j < Constants.BUBBLE_ROW_COUNT - 1) {
			//CHECK UP
			if (!bubbles[i][j + 1].isSelected() && bubbles[i][j + 1].getType() == bubbleType) {
				bubbles[i][j + 1].setSelected(true);
				selectSameBubbles(i, j + 1, bubbleType);
			}
		}
		//if not right line
		if (i < Constants.BUBBLE_COL_COUNT - 1) {
			//CHECK RIGHT
			if (!bubbles[i + 1][j].isSelected() && bubbles[i + 1][j].getType() == bubbleType) {
				bubbles[i + 1][j].setSelected(true);
				selectSameBubbles(i + 1, j, bubbleType);
			}
		}
		//if not bottom line
		if (j > 0) {
			//CHECK DOWN
			if (!bubbles[i][j - 1].isSelected() && bubbles[i][j - 1].getType() == bubbleType) {
				bubbles[i][j - 1].setSelected(true);
				selectSameBubbles(i, j - 1, bubbleType);
			}
		}
		//if not left line
		if (i > 0) {
			//CHECK LEFT
			if (!bubbles[i - 1][j].isSelected() && bubbles[i - 1][j].getType() == bubbleType) {
				bubbles[i - 1][j].setSelected(true);
				selectSameBubbles(i - 1, j, bubbleType);
			}
		}

		// A group of fewer than two is discarded. Without confirm-deletion, a valid group is
		// marked for deletion at once. This check also runs at the end of every recursive call,
		// but marking again only resets deleteStep to the same 10.
		if (getSelectedBubblesCount() < 2) {
			Utils.unSelectAllBubbles(bubbles);
		} else {
			if (!game.settings.isConfirmDeletion()) {
				markSelectedBubblesForDeletion();
			}
		}
	}

	/**
	 * Leaving happens on release rather than on press, so the pressed image is shown for the
	 * duration of the touch.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (menuPressed) {
			menuPressed = false;
			if (game.settings.isSoundEnabled()) {
				game.sounds.click.play();
			}
			goBack();
		}
		return true;
	}

	@Override
	public void hide() {
	}

	/**
	 * Computes a letterbox viewport that keeps the 480x800 aspect ratio, which touchDown passes to
	 * unproject. For example, 1080x1920 fits to scale 2.25 as 1080x1800, so viewportX is 0 and
	 * viewportY is 60.
	 */
	@Override
	public void resize(int width, int height) {
		Vector2 size = Scaling.fit.apply(480, 800, width, height);
		viewportX = (int) (width - size.x) / 2;
		viewportY = (int) (height - size.y) / 2;
		viewportWidth = (int) size.x;
		viewportHeight = (int) size.y;
		game.camera.update();
	}

	/**
	 * Recording the pause moment lets resume() shift startTime by the time spent paused.
	 */
	@Override
	public void pause() {
		paused = true;
		pauseTime = System.currentTimeMillis();
	}

	@Override
	public void resume() {
		// A 5,000 ms pause pushes startTime forward by 5,000, so the shown seconds continue from
		// where they stopped.
		startTime += System.currentTimeMillis() - pauseTime;
		paused = false;
	}

	@Override
	public void dispose() {
		textureNoMoves.dispose();
		textureHelp.dispose();
		textureWin.dispose();
		textureGameOver.dispose();
		textureArrow.dispose();
		textureBigArrow.dispose();
		textureButtonMenuUp.dispose();
		textureButtonsMenuDown.dispose();
	}

	// Input Multiplexer stuff

	@Override
	public boolean keyDown(int keycode) {
		// Escape and Android back both return to the game selection screen; returning true
		// consumes every key event.
		if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
			if (game.settings.isSoundEnabled()) {
				game.sounds.click.play();
			}
			goBack();
		}
		return true;
	}

	/**
	 * Returning false from the unused callbacks leaves those events unhandled.
	 */
	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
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
	 * A swipe left takes effect only if it changes the horizontal gravity and the help has been
	 * dismissed. It starts the 20-frame animation in render by setting every non-empty bubble's
	 * moveStep to 20; onRight, onUp and onDown do the same for their directions.
	 */
	@Override
	public void onLeft() {
		if (horizontalDirection != Constants.HDirection.Left && game.settings.isHelpDestroyAllWasShown()) {
			horizontalDirection = Constants.HDirection.Left;
			bubblesNeedToDefrag = true;
			swipeDirection = Constants.SwipeDirection.Left;
			if (game.settings.isSoundEnabled()) {
				game.sounds.swipe.play();
			}
			for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
				for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
					if (bubbles[i][j].getType() != -1) {
						// Empty cells are skipped because the drawing loop never draws or
						// decrements them, so only bubbles carry the animation clock.
						bubbles[i][j].setMoveStep(2 * 10);
					}
				}
			}
		}
	}

	@Override
	public void onRight() {
		if (horizontalDirection != Constants.HDirection.Right && game.settings.isHelpDestroyAllWasShown()) {
			horizontalDirection = Constants.HDirection.Right;
			bubblesNeedToDefrag = true;
			swipeDirection = Constants.SwipeDirection.Right;
			if (game.settings.isSoundEnabled()) {
				game.sounds.swipe.play();
			}
			for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
				for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
					if (bubbles[i][j].getType() != -1) {
						bubbles[i][j].setMoveStep(2 * 10);
					}
				}
			}
		}
	}

	@Override
	public void onUp() {
		// Changing verticalDirection here also changes which end deleteBubbles slides columns
		// toward and where orphan refills are placed.
		if (verticalDirection != Constants.VDirection.Up && game.settings.isHelpDestroyAllWasShown()) {
			verticalDirection = Constants.VDirection.Up;
			bubblesNeedToDefrag = true;
			swipeDirection = Constants.SwipeDirection.Up;
			if (game.settings.isSoundEnabled()) {
				game.sounds.swipe.play();
			}
			for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
				for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
					if (bubbles[i][j].getType() != -1) {
						bubbles[i][j].setMoveStep(2 * 10);
					}
				}
			}
		}
	}

	@Override
	public void onDown() {
		if (verticalDirection != Constants.VDirection.Down && game.settings.isHelpDestroyAllWasShown()) {
			verticalDirection = Constants.VDirection.Down;
			bubblesNeedToDefrag = true;
			swipeDirection = Constants.SwipeDirection.Down;
			if (game.settings.isSoundEnabled()) {
				game.sounds.swipe.play();
			}
			for (int i = 0; i < Constants.BUBBLE_COL_COUNT; i++) {
				for (int j = 0; j < Constants.BUBBLE_ROW_COUNT; j++) {
					if (bubbles[i][j].getType() != -1) {
						bubbles[i][j].setMoveStep(2 * 10);
					}
				}
			}
		}
	}
}
