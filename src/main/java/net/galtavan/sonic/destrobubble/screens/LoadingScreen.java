/*
 * Shows a loading picture with a green progress bar while the shared resource manager loads
 * assets. show() builds the stage and a 1x1 green texture and starts loading, and render() calls
 * update() on every frame. update() eases the displayed progress toward the manager's progress and
 * stretches the bar up to 240 units. Once the manager reports done and the bar has caught up, it
 * switches to the main menu and disposes this screen's own textures and stage.
 */
package net.galtavan.sonic.destrobubble.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;

import net.galtavan.sonic.destrobubble.DestroBubble;

public class LoadingScreen implements Screen {
    private DestroBubble game;
    private Stage stage;
    private Image backgroundImage;
    private Image barImage;
    private Texture backgroundTexture;
    private Texture barTexture;
    private Pixmap barPixmap;
    /**
     * A boxed Float that is null until show() sets it to 0. It is unboxed in each lerp.
     */
    private Float progress;
    private boolean loaded;
	           
    /**
     * Package-private, so only classes in this package can construct it.
     */
    LoadingScreen(DestroBubble game) {    	
        this.game = game;
    }
    
    @Override
    public void show() {
    	stage = new Stage(new FitViewport(game.camera.viewportWidth, game.camera.viewportHeight, game.camera));   	
    	backgroundTexture = new Texture(Gdx.files.internal("img/loading.png"));
    	backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	// A single green pixel that the bar image stretches to any size.
    	barPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    	barPixmap.setColor(Color.GREEN);
    	barPixmap.drawPixel(0, 0);
    	barTexture = new Texture(barPixmap);
    	backgroundImage = new Image(backgroundTexture);
    	backgroundImage.setPosition(0, 0);
    	backgroundImage.setSize(480, 800);
        barImage = new Image(barTexture);
        barImage.setPosition(120, 137);
        barImage.setSize(0, 20);
        // The bar is added first, so the background image is drawn over it.
        stage.getActors().addAll(barImage, backgroundImage);
        progress = 0f;
        game.resources.prepareResources();
    }
    
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        update();        
        // update() disposes this screen on the frame that switches to the main menu.
        if (loaded) return;
        stage.act();
        stage.draw();
    }
    
    private void update() {
        // Moves 10% of the remaining gap each frame. With a target of 1 the values run 0.1, 0.19,
        // 0.271 and so on, and at 0.5 the bar is 120 units wide.
        progress = MathUtils.lerp(progress, game.resources.getProgress(), .1f);
        barImage.setWidth(240f * progress);
        // update() must report everything loaded and the eased value must sit within 0.001 of the
        // real progress. The loaded flag stops a second switch on later frames.
        if (game.resources.update() &&
                progress >= game.resources.getProgress() - .001f && !loaded) {
            loaded = true;
            if (game.settings.isVibroEnabled()) {
                // Vibrates for 50 ms.
                Gdx.input.vibrate(50);
            }
            game.setScreen(game.mainMenuScreen);            
            // Disposed right after switching. render() sees loaded and skips drawing the disposed
            // stage.
            dispose();
        }
    }
    
    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, false);
    }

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
        // Releases only what show() created here. The loaded assets stay with the resource
        // manager.
        backgroundTexture.dispose();
        barPixmap.dispose();
        barTexture.dispose();
        stage.dispose();
    }
}
