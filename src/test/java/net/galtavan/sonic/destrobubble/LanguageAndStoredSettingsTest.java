/*
 * Checks one game started in the ru_RU locale over a settings file that was written before the
 * start. It checks that the stored choices come back as checked option buttons, and that the
 * locale picks the Russian labels and the button atlas for the options screen. It also checks that
 * turning on high contrast swaps the atlas the bubbles are drawn from. All tests share the single
 * start in the class setup. Name order runs a_storedSettingsAreReadBackAtStart first, before job12
 * turns contrast on, so the stored values are still unchanged when they are read back.
 */
package net.galtavan.sonic.destrobubble;

import static net.galtavan.sonic.destrobubble.GameDriver.click;
import static net.galtavan.sonic.destrobubble.GameDriver.field;
import static net.galtavan.sonic.destrobubble.GameDriver.game;
import static net.galtavan.sonic.destrobubble.GameDriver.key;
import static net.galtavan.sonic.destrobubble.GameDriver.onRender;
import static net.galtavan.sonic.destrobubble.GameDriver.waitStill;
import static net.galtavan.sonic.destrobubble.GameDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.glfw.GLFW;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.galtavan.sonic.destrobubble.screens.MainMenuScreen;
import net.galtavan.sonic.destrobubble.util.Russian;

/**
 * Jobs 11 and 12, and settings stored by an earlier run: the game starts in ru_RU over a settings
 * file that an earlier run wrote.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageAndStoredSettingsTest {

    /**
     * Several values differ from the defaults that MenusTest asserts: sound off, vibration off,
     * confirmation on, contrast low and 5 bubbles. This lets a read-back be told apart from a
     * fresh start. The help flags are already true, which matters because bubbleTexture opens
     * Relax.
     */
    @BeforeClass
    public static void startInRussianOverStoredSettings() throws Exception {
        Properties stored = new Properties();
        stored.setProperty("settingsExists", "true");
        stored.setProperty("soundEnabled", "false");
        stored.setProperty("musicEnabled", "true");
        stored.setProperty("vibroEnabled", "false");
        stored.setProperty("confirmDeletion", "true");
        stored.setProperty("contrastHigh", "false");
        stored.setProperty("bubbles", "5");
        stored.setProperty("helpRelaxWasShown", "true");
        stored.setProperty("helpHurryUpWasShown", "true");
        stored.setProperty("helpDestroyAllWasShown", "true");
        stored.setProperty("destroy_all_time_record", "0");
        stored.setProperty("hurry_up_score_record", "0");
        GameDriver.start(new Locale("ru", "RU"), stored);
    }

    /**
     * Runs the lookup on the render thread and returns the instance the game's resources hold.
     * Callers use assertSame on the result, so a screen must hold that same loaded atlas, not an
     * equal copy.
     */
    private static Object asset(String path, Class<?> type) {
        return onRender(() -> game.resources.get(path, type));
    }

    /**
     * The options button sits at y 426 on the main menu. waitStill lets the new screen settle so
     * the next click or key is not lost in a transition.
     */
    private static void openOptions() {
        click(240, 426);
        waitUntil(() -> game.getScreen() == game.optionsScreen, "options");
        waitStill();
    }

    private static void backToMenu() {
        key(GLFW.GLFW_KEY_ESCAPE);
        waitUntil(() -> game.getScreen() == game.mainMenuScreen, "the main menu");
        waitStill();
    }

    @Test
    public void job11_russianLocaleGivesRussianLabelsAndImages() {
        // The language object is fixed at start from the ru_RU locale.
        assertTrue(game.language instanceof Russian);
        assertSame(asset("img/buttons/menu_main/menu_main_rus.pack", TextureAtlas.class),
                field(game.mainMenuScreen, "textureAtlas"));
        openOptions();
        assertSame(asset("img/buttons/menu_options_rus.pack", TextureAtlas.class),
                field(game.optionsScreen, "textureAtlas"));
        // The screen's labels come joined by "|", so this checks that the options title comes
        // first and is in Russian.
        String labels = GameDriver.labels();
        assertTrue(labels, labels.startsWith("НАСТРОЙКИ|"));
        backToMenu();

        // uk_UA picks the Russian images too; any other locale, even a bare "ru", the English ones.
        Object[][] cases = {{new Locale("uk", "UA"), "img/buttons/menu_options_rus.pack"},
                {new Locale("ru"), "img/buttons/menu_options_eng.pack"},
                {Locale.US, "img/buttons/menu_options_eng.pack"}};
        // The atlas is chosen from the default locale at the moment options is opened, so each
        // case changes the default and then reopens the screen. Only ru_RU and uk_UA give the
        // Russian pack. The finally block puts ru_RU back even if an assertion fails, so later
        // tests open options in Russian again.
        try {
            for (Object[] c : cases) {
                Locale.setDefault((Locale) c[0]);
                openOptions();
                // The locale's text is the failure message, so a failing case names itself.
                assertSame(c[0].toString(), asset((String) c[1], TextureAtlas.class),
                        field(game.optionsScreen, "textureAtlas"));
                backToMenu();
            }
        } finally {
            Locale.setDefault(new Locale("ru", "RU"));
        }
    }

    @Test
    public void job12_highContrastSwitchesTheBubbleAtlas() {
        // The stored settings say contrast is low, so Relax must draw its first bubble from the
        // first texture of the low-contrast atlas.
        assertEquals(bubbleTexture(), ((TextureAtlas) asset("img/bubbles/bubbles-low.pack", TextureAtlas.class))
                .getTextures().first());
        openOptions();
        // On the contrast row, x 297 is the "yes" side, so this turns high contrast on. The change
        // shows the next time Relax opens.
        click(297, 593);
        backToMenu();
        assertEquals(bubbleTexture(), ((TextureAtlas) asset("img/bubbles/bubbles.pack", TextureAtlas.class))
                .getTextures().first());
    }

    /** Opens Relax and returns the texture its first bubble is drawn from, then goes back to the menu. */
    @SuppressWarnings("unchecked")
    private static Texture bubbleTexture() {
        // y 493 is Relax on the select-game screen.
        GameDriver.openMode(493, game.relaxGameScreen);
        // The sprite is read on the render thread before leaving the screen. The cast is unchecked
        // because the field is fetched by reflection.
        Texture texture = onRender(() -> ((List<Sprite>) field(game.relaxGameScreen, "bubbleSprites")).get(0).getTexture());
        // Two Escapes are needed: Relax goes back to select game, and only select game goes back
        // to the main menu.
        key(GLFW.GLFW_KEY_ESCAPE);
        waitUntil(() -> game.getScreen() == game.selectGameScreen, "select game");
        waitStill();
        key(GLFW.GLFW_KEY_ESCAPE);
        waitUntil(() -> game.getScreen() instanceof MainMenuScreen, "the main menu");
        waitStill();
        return texture;
    }

    /**
     * The "a_" prefix sorts before every "job" name, so this runs before job12 changes contrast.
     * Each button listed matches one stored value: confirm true, contrast false, sound false,
     * music true, vibration false, and bubbles 5.
     */
    @Test
    public void a_storedSettingsAreReadBackAtStart() {
        openOptions();
        for (String button : new String[]{"confirmYesButton", "contrastNoButton", "soundNoButton",
                "musicYesButton", "vibroNoButton", "button5"}) {
            assertTrue(button, ((ImageButton) field(game.optionsScreen, button)).isChecked());
        }
        backToMenu();
    }
}
