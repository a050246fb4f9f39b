/*
 * Builds a libGDX main menu on a fresh Stage each time the screen is shown: a background, a logo
 * that slides down and four image buttons that slide in from alternating sides. show() picks a
 * button atlas by the default locale, wraps it in a Skin, and sends input to the stage first and
 * then to this object's keyDown through an InputMultiplexer. Three buttons play the click sound
 * when sound is enabled and switch the game to a screen the game object holds. The exit button and
 * the Escape/Back keys share goExitScreen. render() and resize() use the stage built in show(), so
 * show() must run first.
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
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.Locale;

import net.galtavan.sonic.destrobubble.DestroBubble;

public class MainMenuScreen extends InputAdapter implements Screen {

    private Stage stage;
    
    private TextureAtlas textureAtlas;
    
    private DestroBubble game;
    
    private Skin buttonsSkin;
    
    /**
     * Set to true on each show and never reset in this class.
     */
    public boolean wasShown;
    
    public MainMenuScreen(DestroBubble game){

        this.wasShown = false;
        this.game = game;
    }
    
    @Override
    public void show(){
        
        this.wasShown = true;

        // Frees the stage of the last show before building a new one.
        if(this.stage != null){

            this.dispose();
        }

        this.game.sounds.initSounds();
        
        final Interpolation interpolation = Interpolation.pow5Out;
        
        // Only the exact strings "ru_RU" and "uk_UA" select the Russian atlas, so a locale such as
        // "ru_BY" gets the default one; both atlases must hold the same region names that the
        // buttons look up below.
        if(!Locale.getDefault().toString().equals("ru_RU") && !Locale.getDefault().toString().equals("uk_UA")){
            
            this.textureAtlas = this.game.resources.get("img/buttons/menu_main/menu_main.pack", TextureAtlas.class);
        }else{

            this.textureAtlas = this.game.resources.get("img/buttons/menu_main/menu_main_rus.pack", TextureAtlas.class);
        }

        this.buttonsSkin = new Skin(this.textureAtlas);

                
        // The viewport takes its world size from the shared game camera; the positions below are
        // in those world units, with the background filling 480 by 800.
        this.stage = new Stage(new FitViewport(this.game.camera.viewportWidth, this.game.camera.viewportHeight, this.game.camera));
        
        Image imageBackground = new Image(this.game.resources.get("img/back.png", Texture.class));

        imageBackground.setPosition(0f, 0f);
        imageBackground.setSize(480f, 800f);        
        
        Image imageLogo = new Image(this.game.resources.get("img/logo_menu.png", Texture.class));
                
        // The logo starts at y=800, the top edge, and eases down to y=646 over half a second;
        // pow5Out makes it slow sharply near the end.
        imageLogo.setPosition(78f, 800f);         
        imageLogo.addAction(Actions.moveTo(78f, 646 , 0.5f, interpolation));
        
        imageLogo.setSize(322, 75);      
        
        ImageButton buttonStartGame = new ImageButton(this.buttonsSkin.getDrawable("start_game_up"), this.buttonsSkin.getDrawable("start_game_down"));
        
        // The start x of -250 equals the button width, so it begins fully off the left edge; the
        // target x of 115 centres it, since 115 + 250 + 115 = 480.
        buttonStartGame.setPosition(-250f, 508f);
        buttonStartGame.addAction(Actions.moveTo(115f, 508f, 0.5f, interpolation));
        buttonStartGame.setSize(250, 36);

        buttonStartGame.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y){
                
                if(MainMenuScreen.this.game.settings.isSoundEnabled()){
                    
                    MainMenuScreen.this.game.sounds.click.play();                                    
                }
                
                MainMenuScreen.this.game.setScreen(MainMenuScreen.this.game.selectGameScreen);
            }        
        });
        
        ImageButton buttonOptions = new ImageButton(this.buttonsSkin.getDrawable("options_up"), this.buttonsSkin.getDrawable("options_down"));
                
        // The buttons alternate between starting off the left and off the right edge (x=480), and
        // sit 100 units apart vertically: 508, 408, 308, 208.
        buttonOptions.setPosition(480f, 408f);
        buttonOptions.addAction(Actions.moveTo(115f, 408f, 0.5f, interpolation));
        
        buttonOptions.setSize(250, 36);

        buttonOptions.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y){
                
                if(MainMenuScreen.this.game.settings.isSoundEnabled()){
                    
                    MainMenuScreen.this.game.sounds.click.play();                                    
                }
                
                MainMenuScreen.this.game.setScreen(MainMenuScreen.this.game.optionsScreen);
            }        
        });        
        
        ImageButton buttonStats = new ImageButton(this.buttonsSkin.getDrawable("stats_up"), this.buttonsSkin.getDrawable("stats_down"));
        
        buttonStats.setPosition(-250f, 308f);
        buttonStats.addAction(Actions.moveTo(115f, 308f, 0.5f, interpolation));
        buttonStats.setSize(250, 36);

        buttonStats.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y){
                
                if(MainMenuScreen.this.game.settings.isSoundEnabled()){
                    
                    MainMenuScreen.this.game.sounds.click.play();                                    
                }
                
                MainMenuScreen.this.game.setScreen(MainMenuScreen.this.game.statsScreen);
            }        
        });        
        
        ImageButton buttonExit = new ImageButton(this.buttonsSkin.getDrawable("exit_up"), this.buttonsSkin.getDrawable("exit_down"));
                
        buttonExit.setPosition(480f, 208f);
        buttonExit.addAction(Actions.moveTo(115f, 208f, 0.5f, interpolation));
        buttonExit.setSize(250, 36);

        buttonExit.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y){
                                
                MainMenuScreen.this.goExitScreen();
            }        
        });
            
        // The order of this list is the paint order, so the background goes first and everything
        // else is drawn over it.
        this.stage.getActors().addAll(imageBackground, imageLogo, buttonStartGame, buttonOptions, buttonStats, buttonExit);

        // Touch events reach the buttons through the stage; key presses the stage leaves unhandled
        // fall through to keyDown here.
        Gdx.input.setInputProcessor(new InputMultiplexer(this.stage, this));
        
        // Catching the back key lets Android's Back reach keyDown instead of leaving the
        // application.
        Gdx.input.setCatchBackKey(true);
        
        // The ads controller can be null; the banner is requested on every show only when one
        // exists.
        if(this.game.adsController != null){
            
            this.game.adsController.showBannerAd();
        }
    }
    
    @Override
    public void render(float delta){
        
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);  
        // The delta argument is unused; act() with no argument reads the frame time itself, capped
        // at 1/30 s, and that is what advances the slide-in actions.
        this.stage.act();
        this.stage.draw();       
    }
    
    @Override
    public void resize(int width, int height){
        
        
        // Passing false leaves the shared camera's position as it is instead of recentring it.
        this.stage.getViewport().update(width, height, false); 
    }

    /**
     * The stage is kept on hide and only disposed by the next show() or by dispose().
     */
    @Override
    public void hide(){
        
    }
    
    @Override
    public void dispose(){
        
        // The atlas, which the skin wraps, belongs to the asset manager, which disposes it.
        this.stage.dispose();
    }

    @Override
    public void pause() {
    }
    
    @Override
    public void resume() {
    }
    
    @Override
    public boolean keyDown(int keycode){
        
        // Escape covers desktop and Back covers Android; both take the same exit path as the exit
        // button.
        if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK){
         
            this.goExitScreen();
        }
        
        // Every key is reported as handled, whether or not it was Escape or Back.
        return true;
    }
    
    /**
     * Plays the click sound if enabled, requests an interstitial ad when a controller exists, then
     * switches to the exit screen, in that order.
     */
    private void goExitScreen(){
        
        if(this.game.settings.isSoundEnabled()){
                    
            this.game.sounds.click.play();                                    
        }
        
        if(this.game.adsController != null){
                
            this.game.adsController.showInterstitialAd();
        }
                
        this.game.setScreen(this.game.exitScreen);            
    }
}
