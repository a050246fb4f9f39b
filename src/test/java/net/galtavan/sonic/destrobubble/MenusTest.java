/*
 * Drives one game started with default settings in English through the splash, the menus, the
 * options, the stats and the game-mode screens. Name order matters: the tests share the running
 * game, each one returns to the main menu, and job10 closes the game, so it must sort last. The
 * open and backWithEscape helpers pair each click or key with a wait for the target screen and for
 * stillness. job04 changes the stored options and then clicks them back to the defaults, so later
 * tests keep default settings. job06b still sees the English options atlas.
 */
package net.galtavan.sonic.destrobubble;

import static net.galtavan.sonic.destrobubble.GameDriver.click;
import static net.galtavan.sonic.destrobubble.GameDriver.field;
import static net.galtavan.sonic.destrobubble.GameDriver.game;
import static net.galtavan.sonic.destrobubble.GameDriver.key;
import static net.galtavan.sonic.destrobubble.GameDriver.onRender;
import static net.galtavan.sonic.destrobubble.GameDriver.waitStill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ObjectSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.glfw.GLFW;

import java.util.Arrays;
import java.util.Properties;

import net.galtavan.sonic.destrobubble.screens.LoadingScreen;
import net.galtavan.sonic.destrobubble.screens.MainMenuScreen;
import net.galtavan.sonic.destrobubble.screens.SplashScreen;
import net.galtavan.sonic.destrobubble.util.AdsController;
import net.galtavan.sonic.destrobubble.util.English;

/** Jobs 1, 3, 4, 5, 6 and 10: the start and the menus, in one running game; Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // With no locale or settings given, the game starts fresh. job04 relies on this to read
        // the default values from the file written at start.
        GameDriver.start();
    }

    private static void open(float x, float y, Object screen) {
        // Waiting before the click as well as after keeps the click from landing while an earlier
        // transition is still running. The screen's simple class name serves as the wait's failure
        // message.
        waitStill();
        click(x, y);
        GameDriver.waitUntil(() -> game.getScreen() == screen, screen.getClass().getSimpleName());
        waitStill();
    }

    private static void backWithEscape() {
        key(GLFW.GLFW_KEY_ESCAPE);
        GameDriver.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, "the main menu");
        waitStill();
    }

    private static Actor actorAt(float x, float y) {
        // Hit-tests the current screen's stage on the render thread. Passing true means only
        // touchable actors can be returned.
        return onRender(() -> ((Stage) field(game.getScreen(), "stage")).hit(x, y, true));
    }

    @Test
    public void job01_startShowsSplashThenLoadingThenMenuWithFourButtons() {
        // screensSeen records the screens in the order the game showed them, so this checks the
        // exact start sequence.
        assertEquals(Arrays.asList(SplashScreen.class, LoadingScreen.class, MainMenuScreen.class),
                GameDriver.screensSeen);
        assertTrue(game.language instanceof English);
        // These are the four main-menu buttons, 100 apart from top to bottom: select game,
        // options, stats and exit, as job03 opens them. The hit can land on the button's inner
        // image, so either that actor's parent or the actor itself must be an ImageButton.
        for (float y : new float[]{526, 426, 326, 226}) {
            assertTrue("button at y " + y, actorAt(240, y).getParent() instanceof ImageButton
                    || actorAt(240, y) instanceof ImageButton);
        }
    }

    @Test
    public void job03_mainMenuOpensEachScreenAndAsksForAnInterstitialOnExit() {
        open(240, 526, game.selectGameScreen);
        backWithEscape();
        open(240, 426, game.optionsScreen);
        backWithEscape();
        open(240, 326, game.statsScreen);
        backWithEscape();
        open(240, 226, game.exitScreen);
        backWithEscape();

        // A one-element array lets the anonymous controller update a counter that the lambda and
        // the inner class can only capture as effectively final.
        int[] interstitials = {0};
        onRender(() -> game.registerAdsController(new AdsController() {
            public void showInterstitialAd() {
                interstitials[0]++;
            }
            public void showBannerAd() {
            }
            public void hideBannerAd() {
            }
        }));
        try {
            // Escape on the main menu opens the exit screen, and exactly one interstitial request
            // must be made on the way.
            key(GLFW.GLFW_KEY_ESCAPE);
            GameDriver.waitUntil(() -> game.getScreen() == game.exitScreen, "the exit screen");
            assertEquals(1, interstitials[0]);
            backWithEscape();
        } finally {
            // The controller is removed in finally so that later tests never call the counting
            // one.
            onRender(() -> game.registerAdsController(null));
        }
    }

    @Test
    public void job04_optionsWriteEachChoiceAtOnceAndKeepOneOfAGroupChecked() throws Exception {
        // These values come from the file the game wrote at start, before any option was touched.
        Properties defaults = GameDriver.storedSettings();
        assertEquals("true", defaults.getProperty("soundEnabled"));
        assertEquals("true", defaults.getProperty("musicEnabled"));
        assertEquals("true", defaults.getProperty("vibroEnabled"));
        assertEquals("7", defaults.getProperty("bubbles"));
        assertEquals("false", defaults.getProperty("confirmDeletion"));
        assertEquals("true", defaults.getProperty("contrastHigh"));

        open(240, 426, game.optionsScreen);
        String[][] pairs = {
                {"confirmYesButton", "confirmNoButton", "confirmDeletion", "673"},
                {"contrastYesButton", "contrastNoButton", "contrastHigh", "593"},
                {"soundYesButton", "soundNoButton", "soundEnabled", "513"},
                {"musicYesButton", "musicNoButton", "musicEnabled", "433"},
                {"vibroYesButton", "vibroNoButton", "vibroEnabled", "353"}};
        for (String[] pair : pairs) {
            float y = Float.parseFloat(pair[3]);
            // Example: sound starts true, so x is 407 (the "no" side). Two clicks must leave
            // "false" stored, with "no" checked and "yes" unchecked. The second click checks that
            // clicking a chosen side does not uncheck it, so one of the pair stays checked.
            boolean wasOn = Boolean.parseBoolean(defaults.getProperty(pair[2]));
            // Click the side that is not chosen yet, then the same side again.
            float x = wasOn ? 407 : 297;
            click(x, y);
            click(x, y);
            // The file is read again right after the clicks, without leaving the screen, so each
            // choice must be written as soon as it is made.
            assertEquals(pair[2], String.valueOf(!wasOn), GameDriver.storedSettings().getProperty(pair[2]));
            assertEquals(pair[0], !wasOn, checked(pair[0]));
            assertEquals(pair[1], wasOn, checked(pair[1]));
        }
        // x 101 on the bubble row picks 5. The count must reach the stored file, the live
        // settings, and a single checked button of the three.
        click(101, 233);
        assertEquals("5", GameDriver.storedSettings().getProperty("bubbles"));
        assertEquals(5, game.settings.getBubblesCount());
        assertTrue(checked("button5"));
        assertFalse(checked("button6") || checked("button7"));

        // (240, 138) is the screen's back button. open() waits for stillness before its own click,
        // so none is awaited here.
        click(240, 138);
        GameDriver.waitUntil(() -> game.getScreen() == game.mainMenuScreen, "the main menu");
        // Back to the defaults, which sound the clicks again.
        open(240, 426, game.optionsScreen);
        // Clicks, in order: sound yes, confirm no, contrast yes, music yes, vibration yes, and 7
        // bubbles (x 379). Together these return every value to the defaults checked above.
        click(297, 513);
        click(407, 673);
        click(297, 593);
        click(297, 433);
        click(297, 353);
        click(379, 233);
        assertTrue(checked("button7") && checked("soundYesButton") && !checked("soundNoButton"));
        backWithEscape();
    }

    private static boolean checked(String button) {
        return ((ImageButton) field(game.optionsScreen, button)).isChecked();
    }

    @Test
    public void job05_statsShowTheStoredRecords() {
        // The records are set directly on the render thread before stats opens, so the screen must
        // read them each time it is shown.
        onRender(() -> {
            game.settings.setDestroy_all_time_record(42);
            game.settings.setHurry_up_score_record(1234);
        });
        open(240, 326, game.statsScreen);
        String labels = GameDriver.labels();
        // Labels are joined by "|", so the trailing bar marks where each record's label ends.
        assertTrue(labels, labels.contains("destroy all:\ntime: 42|"));
        assertTrue(labels, labels.contains("hurry up:\nscore: 1234|"));
        click(240, 138);
        GameDriver.waitUntil(() -> game.getScreen() == game.mainMenuScreen, "the main menu");
    }

    @Test
    public void job06_selectGameOpensEachMode() {
        open(240, 526, game.selectGameScreen);
        // Each row gives the y of a mode on the select-game screen and the screen that mode must
        // open.
        Object[][] modes = {{493f, game.relaxGameScreen}, {382f, game.hurryUpGameScreen},
                {271f, game.destroyAllGameScreen}};
        for (Object[] mode : modes) {
            open(240, (Float) mode[0], mode[1]);
            // Escape in a game mode returns to select game, not to the main menu.
            key(GLFW.GLFW_KEY_ESCAPE);
            GameDriver.waitUntil(() -> game.getScreen() == game.selectGameScreen, "select game");
            waitStill();
        }
        click(240, 138);
        GameDriver.waitUntil(() -> game.getScreen() instanceof MainMenuScreen, "the main menu");
        waitStill();
    }

    /** Each menu screen opened again frees what its last opening made, and leaves the shared atlases. */
    @Test
    public void job06b_reopenedScreensFreeTheirLastStageAndFontButNotTheSharedAtlases() {
        // The baseline is taken after round 0 has opened every screen once. Rounds 1 and 2 must
        // then end at the same native buffer total, which would keep growing if each reopening
        // kept what its last opening made.
        long unsafeBytes = 0;
        Texture firstOptionsFont = null;
        for (int round = 0; round < 3; round++) {
            open(240, 526, game.selectGameScreen);
            click(240, 138);
            GameDriver.waitUntil(() -> game.getScreen() == game.mainMenuScreen, "the shared main menu");
            open(240, 426, game.optionsScreen);
            if (round == 0) {
                // The options font texture from the first opening must be disposed by a later
                // reopening, and a disposed texture reports handle 0.
                firstOptionsFont = ((BitmapFont) field(game.optionsScreen, "optionsFont")).getRegion().getTexture();
            }
            backWithEscape();
            open(240, 326, game.statsScreen);
            backWithEscape();
            open(240, 226, game.exitScreen);
            backWithEscape();
            if (round == 0) {
                unsafeBytes = onRender(() -> BufferUtils.getAllocatedBytesUnsafe());
            }
        }
        assertEquals(unsafeBytes, (long) onRender(() -> BufferUtils.getAllocatedBytesUnsafe()));
        assertEquals(0, firstOptionsFont.getTextureObjectHandle());
        // The atlases shared by the menus must still be loaded, with a live texture handle, after
        // all the reopenings.
        for (String atlas : new String[]{"img/buttons/menu_main/menu_main.pack", "img/buttons/menu_gameselect.pack",
                "img/buttons/menu_options_eng.pack", "exit.atlas"}) {
            ObjectSet<Texture> textures = game.resources.get(atlas, TextureAtlas.class).getTextures();
            assertTrue(atlas, textures.size > 0 && textures.first().getTextureObjectHandle() != 0);
        }
    }

    @Test
    public void job10_exitNoReturnsAndYesClosesTheGameCleanly() throws Exception {
        open(240, 226, game.exitScreen);
        // On the exit screen, x 360 is "no" and returns to the menu; x 120 is "yes".
        click(360, 318);
        GameDriver.waitUntil(() -> game.getScreen() == game.mainMenuScreen, "the main menu");
        open(240, 226, game.exitScreen);
        // The game ends on this release, so no frame is awaited after it.
        GameDriver.press(120, 318);
        GameDriver.mouseButton(GLFW.GLFW_RELEASE);
        // After the game has stopped, the current screen must still be the exit screen.
        assertNull(GameDriver.awaitExit());
        assertSame(game.exitScreen, game.getScreen());
    }
}
