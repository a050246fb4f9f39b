/*
 * Shows the splash logo for three seconds, playing the start jingle if sound is enabled, then
 * replaces itself with a new loading screen. The logo texture and music are loaded straight from
 * files, not through the game's resources, so dispose frees them along with the stage.
 */
package net.galtavan.sonic.destrobubble.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;

import net.galtavan.sonic.destrobubble.DestroBubble;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class SplashScreen implements Screen {
    private Texture logoTexture;
    private Stage stage;

    private Music startMusic;

    DestroBubble game;

    public SplashScreen(DestroBubble game) {
        this.game = game;
    }

    @Override
    public void show () {
        logoTexture = new Texture(Gdx.files.internal("img/logo.png"));
        logoTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        Image logoImage = new Image(logoTexture);
        stage = new Stage(new FitViewport(game.camera.viewportWidth, game.camera.viewportHeight, game.camera));
        stage.addActor(logoImage);

        // Created even when sound is off, because dispose frees it unconditionally.
        startMusic = Gdx.audio.newMusic(Gdx.files.internal("snd/start.mp3"));

        logoImage.setPosition(70, 340);
        // Fade the logo in and out, then move on to the loading screen
        logoImage.addAction(sequence(alpha(0), fadeIn(2f), fadeOut(1f), run(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new LoadingScreen(game));

                dispose();
            }
        })));

        if (game.settings.isSoundEnabled())
            startMusic.play();
    }

    @Override
    public void render (float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The no-argument act advances the fade sequence using the frame time libGDX reads itself.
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
        logoTexture.dispose();
        startMusic.dispose();
        stage.dispose();
    }
}
