/*
 * Builds the mode-selection menu. On each show it picks a button atlas by locale and lays out a
 * background, logo, centred title and four image buttons on a 480x800 layout, all sliding in from
 * off-screen over half a second. The relax, hurry-up and destroy-all buttons switch to the
 * matching game screen. The back button and the Escape or Android back key return to the main
 * menu, each playing the click sound when sound is enabled. Input goes through a multiplexer that
 * offers events to the stage first and then to this screen's keyDown.
 */
package net.galtavan.sonic.destrobubble.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.Locale;

import net.galtavan.sonic.destrobubble.DestroBubble;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;

public class SelectGameScreen extends InputAdapter implements Screen {

    private Stage stage;

    private TextureAtlas textureAtlas;
    private Skin buttonsSkin;

    /**
     * Becomes true on the first show and is never reset in this class.
     */
    public boolean wasShown = false;
    private DestroBubble game;

    public SelectGameScreen(DestroBubble game) {
        this.game = game;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            if (game.settings.isSoundEnabled())
                game.sounds.click.play();
            goBack();
        }
        return true;
    }

    private void goBack() {
        game.setScreen(game.mainMenuScreen);
    }

    @Override
    public void show () {
        wasShown = true;
        // Frees the stage of the last show before building a new one.
        if (stage != null) dispose();

        // Only the exact locale strings ru_RU and uk_UA get the Russian-text button atlas; every
        // other locale gets the default one.
        if (Locale.getDefault().toString().equals("ru_RU") || Locale.getDefault().toString().equals("uk_UA")) {
            textureAtlas = game.resources.get("img/buttons/menu_gameselect_rus.pack", TextureAtlas.class);
        } else
            textureAtlas = game.resources.get("img/buttons/menu_gameselect.pack", TextureAtlas.class);

        buttonsSkin = new Skin(textureAtlas);
        // The stage shares the game camera and uses its viewport size; the fixed coordinates below
        // assume the 480x800 world the background is sized to.
        stage = new Stage(new FitViewport(game.camera.viewportWidth, game.camera.viewportHeight, game.camera));

        Image backImage = new Image(game.resources.get("img/back.png", Texture.class));
        backImage.setPosition(0, 0);
        backImage.setSize(480, 800);

        Image logoImage = new Image(game.resources.get("img/logo_menu.png", Texture.class));
        // Starts at y 800, the top edge, so the logo slides down into view at y 646; x 78 with
        // width 322 puts its centre near x 239.
        logoImage.setPosition(78, 800);
        logoImage.addAction(moveTo(78, 646, 0.5f, Interpolation.pow5Out));
        logoImage.setSize(322, 75);


        Label.LabelStyle labelStyle = new Label.LabelStyle(game.bitmapFontBig, Color.LIGHT_GRAY);
        // Scales the shared big font object itself, so 1.2 stays in effect for anything else
        // drawing with it. It must run before the label is built, because the label takes its
        // width from the font at that moment.
        labelStyle.font.getData().setScale(1.2f);

        Label selectGameLabel = new Label(game.language.selectGameName(), labelStyle);
        // Centres the title on x 240 using the scaled width; for example, a 200-wide label lands
        // at x 140.
        selectGameLabel.setPosition(240 - ((selectGameLabel.getWidth())/2), 550);

        ImageButton button_relax = new ImageButton(buttonsSkin.getDrawable("relax_up"), buttonsSkin.getDrawable("relax_down"));
        button_relax.setSize(250,36);
        // Starts at x -250, exactly its own width left of the screen, and slides to x 115, which
        // centres the 250-wide button on 240. The relax and destroy buttons enter from the left
        // and hurry-up from the right.
        button_relax.setPosition(-250,475);
        button_relax.addAction(moveTo(115,475, 0.5f, Interpolation.pow5Out));

        button_relax.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled())
                    game.sounds.click.play();
                game.setScreen(game.relaxGameScreen);
            }
        });

        ImageButton button_hurry = new ImageButton(buttonsSkin.getDrawable("hurry_up_up"), buttonsSkin.getDrawable("hurry_up_down"));
        button_hurry.setSize(250,36);
        button_hurry.setPosition(480,364);
        button_hurry.addAction(moveTo(115,364, 0.5f, Interpolation.pow5Out));

        button_hurry.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled())
                    game.sounds.click.play();
                game.setScreen(game.hurryUpGameScreen);
            }
        });


        ImageButton button_destroy = new ImageButton(buttonsSkin.getDrawable("destroy_all_up"), buttonsSkin.getDrawable("destroy_all_down"));
        button_destroy.setSize(250,36);
        button_destroy.setPosition(-250,253);
        button_destroy.addAction(moveTo(115,253, 0.5f, Interpolation.pow5Out));

        button_destroy.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled())
                    game.sounds.click.play();
                game.setScreen(game.destroyAllGameScreen);
            }
        });

        ImageButton button_back = new ImageButton(buttonsSkin.getDrawable("back_up"), buttonsSkin.getDrawable("back_down"));
        button_back.setSize(127,36);
        // Starts one button height below the bottom edge and rises to y 120; x 177 with width 127
        // centres it near 240.
        button_back.setPosition(177,-36);
        button_back.addAction(moveTo(177,120, 0.5f, Interpolation.pow5Out));

        button_back.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled())
                    game.sounds.click.play();
                goBack();
            }
        });


        stage.getActors().addAll(backImage, logoImage, selectGameLabel, button_relax, button_hurry, button_destroy, button_back);

        // The stage goes first so button clicks are handled there; keys it leaves unhandled reach
        // keyDown.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
        // Stops the Android back key from leaving the app, so keyDown can turn it into a return to
        // the main menu.
        Gdx.input.setCatchBackKey(true);

        // The banner is requested only when the game has an ads controller.
        if (game.adsController != null)
            game.adsController.showBannerAd();
    }

    @Override
    public void render (float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The no-argument act reads the frame time itself and drives the slide-in actions; the
        // delta passed to render is not used.
        stage.act();
        stage.draw();
    }

    @Override
    public void resize (int width, int height) {
        // Passing false leaves the shared camera where it is instead of re-centring it on the new
        // viewport.
        stage.getViewport().update(width, height, false);
    }

    @Override
    public void pause () {
    }

    @Override
    public void resume () {
    }

    @Override
    public void hide () {
    }

    @Override
    public void dispose() {
        // The atlas, which the skin wraps, belongs to the asset manager, which disposes it.
        stage.dispose();
    }
}
