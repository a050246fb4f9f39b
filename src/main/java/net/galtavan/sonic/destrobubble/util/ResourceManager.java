/*
 * Wraps a libGDX AssetManager. prepareResources queues sounds, music, texture atlases and textures
 * for asynchronous loading. The caller then calls update repeatedly until it returns true, and can
 * read getProgress for the fraction loaded. Only after loading finishes should assets be fetched
 * with get. destroy disposes the manager together with every asset it loaded, so objects obtained
 * through get become unusable afterwards.
 */
package net.galtavan.sonic.destrobubble.util;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class ResourceManager {
    private AssetManager media = new AssetManager();

    public boolean update(){
        // Each call advances loading by a step and returns true once every queued asset is loaded.
        return media.update();
    }

    public float getProgress(){
        // Returns the fraction of queued assets loaded so far, from 0 to 1.
        return media.getProgress();
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void prepareResources(){
        // Linear filtering for magnification and minification applies only to the Texture loads
        // that pass param; the atlases are loaded without it.
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Linear;
        param.minFilter = Texture.TextureFilter.Linear;

        //sounds
        media.load("snd/bubble_pop.mp3", Sound.class);
        // Only bubble_pop is a Sound, which is held in memory and can play overlapping instances;
        // each Music file here streams one playback per object.
        media.load("snd/win.mp3", Music.class);
        media.load("snd/game_over.mp3", Music.class);
        media.load("snd/no_moves.mp3", Music.class);
        media.load("snd/button_click.mp3", Music.class);
        media.load("snd/swipe.mp3", Music.class);
        media.load("snd/music.mp3", Music.class);

        //textures
        media.load("img/bubbles/bubbles-low.pack", TextureAtlas.class);
        // Both the low and the normal bubble atlas are queued, as are the English and Russian
        // variants of each localized image, whatever the current settings.
        media.load("img/bubbles/bubbles.pack", TextureAtlas.class);
        media.load("img/back.png", Texture.class, param);
        media.load("img/logo_menu.png", Texture.class, param);
        media.load("img/buttons/menu_main/menu_main.pack", TextureAtlas.class);
        media.load("img/buttons/menu_main/menu_main_rus.pack", TextureAtlas.class);
        media.load("img/buttons/menu_options_rus.pack", TextureAtlas.class);
        media.load("img/buttons/menu_options_eng.pack", TextureAtlas.class);
        media.load("img/buttons/menu_gameselect.pack", TextureAtlas.class);
        media.load("img/buttons/menu_gameselect_rus.pack", TextureAtlas.class);
        media.load("exit.atlas", TextureAtlas.class);
        media.load("img/game_over.png", Texture.class, param);
        media.load("img/game_over_rus.png", Texture.class, param);
        media.load("img/win_destroy_all.png", Texture.class, param);
        media.load("img/win_destroy_all_rus.png", Texture.class, param);
        media.load("img/game_over_hurry_up.png", Texture.class, param);
        media.load("img/game_over_hurry_up_rus.png", Texture.class, param);
        media.load("img/no_moves.png", Texture.class, param);
        media.load("img/no_moves_rus.png", Texture.class, param);
        media.load("img/no_moves_relax.png", Texture.class, param);
        media.load("img/no_moves_relax_rus.png", Texture.class, param);
        media.load("img/arrow.png", Texture.class, param);
        media.load("img/arrow_big.png", Texture.class, param);
        media.load("img/buttons/game_buttons/menu_up.png", Texture.class, param);
        media.load("img/buttons/game_buttons/menu_up_rus.png", Texture.class, param);
        media.load("img/buttons/game_buttons/menu_down.png", Texture.class, param);
        media.load("img/buttons/game_buttons/menu_down_rus.png", Texture.class, param);
        media.load("img/help_relax.png", Texture.class, param);
        media.load("img/help_relax_rus.png", Texture.class, param);
        media.load("img/help_hurry_up.png", Texture.class, param);
        media.load("img/help_hurry_up_rus.png", Texture.class, param);
        media.load("img/help_destroy_all.png", Texture.class, param);
        media.load("img/help_destroy_all_rus.png", Texture.class, param);
        media.load("img/bubbles/rocket.png", Texture.class, param);
        media.load("img/bubbles/bomb_x2.png", Texture.class, param);
        media.load("img/bubbles/bomb_xn.png", Texture.class, param);
        media.load("img/bubbles/clock.png", Texture.class, param);

        //sound effects
        media.load("snd/explode.mp3", Music.class);
        media.load("snd/exploden.mp3", Music.class);
        media.load("snd/rocket.mp3", Music.class);
        media.load("snd/ticking.mp3", Music.class);
    }

    public <T> T get(String resourceName, Class<T> type){
        // AssetManager.get throws if the asset is not loaded yet, so call this only after update
        // has returned true.
        return media.get(resourceName, type);
    }

    public void destroy(){
        // Unloads and disposes every asset the manager loaded; the manager is not reusable after
        // this call.
        media.dispose();
    }
}
