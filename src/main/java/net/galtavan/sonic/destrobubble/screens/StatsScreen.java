/*
 * Shows the statistics screen: a background, a logo that slides down, a centred title and two
 * labels pairing localized text with the saved destroy-all time record and hurry-up score record,
 * plus a back button. The back button and the Escape or Android back key both go through goBack,
 * which plays the click sound when sound is enabled and returns to the main menu. The stage and
 * skin are rebuilt on every show, so the records are read again each time the screen opens.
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

public class StatsScreen extends InputAdapter implements Screen {
    private Stage stage;

    private TextureAtlas textureAtlas;
    private Skin buttonSkin;

    public boolean wasShown = false;
    private DestroBubble game;

    public StatsScreen(DestroBubble game) {
        this.game = game;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            goBack();
        }
        return true;
    }

    private void goBack() {
        if (game.settings.isSoundEnabled())
            game.sounds.click.play();
        game.setScreen(game.mainMenuScreen);
    }

    @Override
    public void show () {
        wasShown = true;
        // Frees the stage of the last show before building a new one.
        if (stage != null) dispose();

        stage = new Stage(new FitViewport(game.camera.viewportWidth, game.camera.viewportHeight, game.camera));

        Image backImage = new Image(game.resources.get("img/back.png", Texture.class));

        Image logoImage = new Image(game.resources.get("img/logo_menu.png", Texture.class));
        logoImage.setPosition(79, 646);
        // Starts at the top edge, y 800, and the action slides it down to y 646.
        logoImage.setPosition(78, 800);
        logoImage.addAction(moveTo(78, 646, 0.5f, Interpolation.pow5Out));
        logoImage.setSize(322, 75);

        // Only the exact locale strings ru_RU and uk_UA get the Russian-text options atlas, which
        // holds the back button drawables.
        if (Locale.getDefault().toString().equals("ru_RU") || Locale.getDefault().toString().equals("uk_UA")) {
            textureAtlas = game.resources.get("img/buttons/menu_options_rus.pack", TextureAtlas.class);
        } else
            textureAtlas = game.resources.get("img/buttons/menu_options_eng.pack", TextureAtlas.class);

        buttonSkin = new Skin(textureAtlas);

        ImageButton button_back = new ImageButton(buttonSkin.getDrawable("back_up"), buttonSkin.getDrawable("back_down"));
        button_back.setPosition(177,-36);
        button_back.addAction(moveTo(177,120, 0.5f, Interpolation.pow5Out));
        button_back.setSize(127,36);
        button_back.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });


        Label.LabelStyle labelStyle = new Label.LabelStyle(game.bitmapFontBig, Color.LIGHT_GRAY);
        // Scales the shared big font, the same object the style holds, before any label is built.
        // Their widths, and so the centring below, then use the 1.2 size.
        game.bitmapFontBig.getData().setScale(1.2f);

        Label statLabel = new Label(game.language.statName(), labelStyle);
        statLabel.setPosition(240 - ((statLabel.getWidth())/2), 550);

        // Joins the localized prefix with the saved record. The three labels are centred on x 240
        // and spaced 150 apart, at y 550, 400 and 250.
        Label destroyRecordLabel = new Label(game.language.statDestroy() + game.settings.getDestroy_all_time_record(), labelStyle);
        destroyRecordLabel.setPosition(240 - ((destroyRecordLabel.getWidth())/2), 400);

        Label hurryRecordLabel = new Label(game.language.statHurry() + game.settings.getHurry_up_score_record(), labelStyle);
        hurryRecordLabel.setPosition(240 - ((hurryRecordLabel.getWidth())/2), 250);

        stage.getActors().addAll(backImage, logoImage, button_back, statLabel, destroyRecordLabel, hurryRecordLabel);

        // The stage goes first so the back button's click is handled there; keys then go to this
        // screen's keyDown.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void render (float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act();
        stage.draw();
    }

    @Override
    public void resize (int width, int height) {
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
