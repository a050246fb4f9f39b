/*
 * Boots the game as a libGDX Game. create() picks the text language from the default locale, then
 * sets up a 480x800 camera, one sprite batch and the big font. It goes on to build the sound,
 * resource and settings managers and every menu and game screen, each built once, and hands
 * control to a splash screen. Screens reach these shared objects through the public fields and
 * move between each other by calling setScreen on this instance. dispose() releases the shared
 * objects and only those screens whose wasShown flag is set.
 */
package net.galtavan.sonic.destrobubble;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Locale;

import net.galtavan.sonic.destrobubble.screens.ExitScreen;
import net.galtavan.sonic.destrobubble.screens.MainMenuScreen;
import net.galtavan.sonic.destrobubble.screens.OptionsScreen;
import net.galtavan.sonic.destrobubble.screens.SelectGameScreen;
import net.galtavan.sonic.destrobubble.screens.SplashScreen;
import net.galtavan.sonic.destrobubble.screens.StatsScreen;
import net.galtavan.sonic.destrobubble.screens.game.DestroyAllGameScreen;
import net.galtavan.sonic.destrobubble.screens.game.HurryUpGameScreen;
import net.galtavan.sonic.destrobubble.screens.game.RelaxGameScreen;
import net.galtavan.sonic.destrobubble.util.AdsController;
import net.galtavan.sonic.destrobubble.util.English;
import net.galtavan.sonic.destrobubble.util.Language;
import net.galtavan.sonic.destrobubble.util.ResourceManager;
import net.galtavan.sonic.destrobubble.util.Russian;
import net.galtavan.sonic.destrobubble.util.SettingsManager;
import net.galtavan.sonic.destrobubble.util.Sounds;

public class DestroBubble extends Game {
	public final static String TITLE = "Destro Bubble";
    public SpriteBatch spriteBatch;
    public OrthographicCamera camera;
    public BitmapFont bitmapFontBig;
    public Language language;
    public ResourceManager resources;
    public SettingsManager settings;
    public Sounds sounds;
    public MainMenuScreen mainMenuScreen;
    public StatsScreen statsScreen;
    public OptionsScreen optionsScreen;
    public SelectGameScreen selectGameScreen;
    public RelaxGameScreen relaxGameScreen;
    public HurryUpGameScreen hurryUpGameScreen;
    public DestroyAllGameScreen destroyAllGameScreen;
    public ExitScreen exitScreen;
    public AdsController adsController;

    @Override
	public void create() {
        // The locale string must match exactly. For example "ru_RU" gives Russian, while "ru"
        // alone or "ru_BY" falls through to English.
        String systemLanguage = Locale.getDefault().toString();
        if (systemLanguage.equals("ru_RU") || systemLanguage.equals("uk_UA")) {
            language = new Russian();
        } else {
            language = new English();
        }
        camera = new OrthographicCamera();
        // With yDown false the origin is bottom-left and y grows upward. The world is 480 units
        // wide and 800 tall whatever the screen's pixel size.
        camera.setToOrtho(false, 480, 800);
        spriteBatch = new SpriteBatch();
        // The matrix is taken once, from a camera that setToOrtho has already updated. The batch
        // keeps it until something sets another.
        spriteBatch.setProjectionMatrix(camera.combined);
        // The true argument builds mipmaps, which the MipMapLinearNearest minification filter on
        // the next line needs.
        Texture fontTexture = new Texture(Gdx.files.internal("font/neuropol.png"), true);
        fontTexture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
        // flip is false to match the y-up camera set above.
        bitmapFontBig = new BitmapFont(
                Gdx.files.internal("font/neuropol.fnt"),
                new TextureRegion(fontTexture), false);
        // A font built from a region does not own its texture unless told so.
        bitmapFontBig.setOwnsTexture(true);
        sounds = new Sounds(this);
        resources = new ResourceManager();
        settings = new SettingsManager();
        // Each screen receives this game only after the managers above are assigned.
        mainMenuScreen = new MainMenuScreen(this);
        statsScreen = new StatsScreen(this);
        optionsScreen = new OptionsScreen(this);        
        selectGameScreen = new SelectGameScreen(this);
        relaxGameScreen = new RelaxGameScreen(this);
        hurryUpGameScreen = new HurryUpGameScreen(this);
        destroyAllGameScreen = new DestroyAllGameScreen(this);
        exitScreen = new ExitScreen(this);
        // The splash screen is not kept in a field, so dispose() below never releases it directly.
        setScreen(new SplashScreen(this));
    }

    @Override
	public void render() {
        super.render();
    }
	
	@Override
	public void dispose() {
		// Game.dispose() hides the current screen before the shared objects are released.
		super.dispose();
        spriteBatch.dispose();
        bitmapFontBig.dispose();
        resources.destroy();
        // The Sounds object is disposed only if its wasInitiated flag is set.
        if (sounds.wasInitiated) {
            sounds.dispose();
        }
        // Each screen is disposed only if it was shown. ExitScreen.dispose(), for one, uses a
        // stage that only its show() creates.
        if (mainMenuScreen.wasShown) {
            mainMenuScreen.dispose();
        }
        if (statsScreen.wasShown) {
            statsScreen.dispose();
        }
        if (optionsScreen.wasShown) {
            optionsScreen.dispose();
        }
        if (selectGameScreen.wasShown) {
            selectGameScreen.dispose();
        } 
        if (relaxGameScreen.wasShown) {
            relaxGameScreen.dispose();
        }
        if (hurryUpGameScreen.wasShown) {
            hurryUpGameScreen.dispose();
        }
        if (destroyAllGameScreen.wasShown) {
            destroyAllGameScreen.dispose();
        }
        if (exitScreen.wasShown) {
            exitScreen.dispose();
        }
	}

    /**
     * The Android launcher calls this right after constructing the game and before initializing
     * its view. Otherwise adsController stays null.
     */
    public void registerAdsController(AdsController adsController) {
        this.adsController = adsController;
    }
}
