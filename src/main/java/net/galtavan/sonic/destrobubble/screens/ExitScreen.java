/*
 * Shows the exit confirmation screen. Each show() builds a new stage with the background, a logo
 * sliding down, a title that scales in, and yes and no buttons sliding in from the sides. Russian
 * image names are used for the ru_RU and uk_UA locales. Yes quits the application; no, Escape and
 * Back all go through goBack, which plays the click sound when enabled and returns to the main
 * menu. Input passes through a multiplexer that gives the stage first chance at events before this
 * class's keyDown. Textures and the atlas come from the shared resource manager.
 */
package net.galtavan.sonic.destrobubble.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.Locale;

import net.galtavan.sonic.destrobubble.DestroBubble;

/**
 * Extends InputAdapter so this screen can act as the key handler behind the stage in the
 * multiplexer.
 */
public class ExitScreen extends InputAdapter implements Screen {
    public boolean wasShown = false;
    private DestroBubble game;
    private Stage stage;
    private TextureAtlas textureAtlas;
    private Skin skin;

    public ExitScreen(DestroBubble game) {
        this.game = game;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Escape covers desktop keyboards and Back covers Android.
        if((keycode == Input.Keys.ESCAPE) || (keycode == Input.Keys.BACK)) {
            goBack();
        }
        // Returns true for every key, so any key that reaches here counts as handled.
        return true;
    }

    private void goBack() {
        if (game.settings.isSoundEnabled()) {
            game.sounds.click.play();
        }
        game.setScreen(game.mainMenuScreen);
    }

    @Override
    public void show() {
        // DestroBubble.dispose() reads this flag to decide whether this screen has a stage to
        // release.
        wasShown = true;
        // Frees the stage of the last show before building a new one.
        if (stage != null) dispose();
        // The viewport is sized from the game camera (480x800) and shares that camera.
        stage = new Stage(new FitViewport(game.camera.viewportWidth, game.camera.viewportHeight, game.camera));        
        Image backgroundImage = new Image(game.resources.get("img/back.png", Texture.class));
        stage.addActor(backgroundImage);
        Image logoImage = new Image(game.resources.get("img/logo_menu.png", Texture.class));
        // The logo starts at y 800, the top edge of the world, and eases down to 646 over 0.5 s
        // with pow5Out.
        logoImage.setPosition(78, 800);
        logoImage.addAction(Actions.moveTo(78, 646, 0.5f, Interpolation.pow5Out));
        logoImage.setSize(322, 75);
        stage.addActor(logoImage); 
        textureAtlas = game.resources.get("exit.atlas", TextureAtlas.class);
        skin = new Skin(textureAtlas);  
        // With no suffix the names are "exit", "yes" and so on. With the Russian locale they
        // become "exit_rus", "yes_rus" and so on.
        String lang = "";
        if (Locale.getDefault().toString().equals("ru_RU") ||
                Locale.getDefault().toString().equals("uk_UA")) {
            lang = "_rus";
        }
        Image titleImage = new Image(skin.getDrawable("exit" + lang));
        // Scale 0 with a centred origin lets the title grow from its middle to full size over 0.25
        // s.
        titleImage.setScale(0);
        titleImage.setOrigin(Align.center);
        titleImage.setPosition(140, 450);
        titleImage.addAction(Actions.scaleTo(1, 1, 0.25f));
        stage.addActor(titleImage); 
        ImageButton yesBtn = new ImageButton(
                skin.getDrawable("yes" + lang),
                skin.getDrawable("yes_down" + lang));
        // The button starts at x -75, left of the world, and slides to 83. The no button mirrors
        // it from x 480 to 323.
        yesBtn.setPosition(-75, 300);
        yesBtn.addAction(Actions.moveTo(83, 300, 0.25f));
        yesBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.exit();
            }
        });
        stage.addActor(yesBtn);
        ImageButton noBtn = new ImageButton(
                skin.getDrawable("no" + lang),
                skin.getDrawable("no_down" + lang));
        noBtn.setPosition(480, 300);
        noBtn.addAction(Actions.moveTo(323, 300, 0.25f));
        noBtn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });
        stage.addActor(noBtn);
        // The stage comes first, so button clicks are handled before keyDown sees any event.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
        // Without catching Back, the Android back key would leave the activity instead of reaching
        // keyDown.
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The false argument leaves the shared camera where it is instead of centring it.
        stage.getViewport().update(width, height, false);
    }

    /**
     * Nothing is released here. The stage lives until the next show() or until the game disposes.
     */
    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // The atlas, which the skin wraps, belongs to the asset manager, which disposes it.
        stage.dispose();
    }
}
