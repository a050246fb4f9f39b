/*
 * Holds the game's audio handles. The constructor keeps only the game reference. initSounds
 * fetches each handle from game.resources, whose loading must be finished. It then sets the
 * background track to loop and sets wasInitiated. dispose releases every handle.
 */
package net.galtavan.sonic.destrobubble.util;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

import net.galtavan.sonic.destrobubble.DestroBubble;

public class Sounds implements Disposable {
    public Music music;
    public Music click;
    public Music game_over;
    public Music noMoves;
    public Music swipe;
    public Sound bubblePop;
    public Music explode;
    public Music rocket;
    public Music explodeN;
    public Music tick;

    private DestroBubble game;

    /**
     * Until initSounds runs, the public audio fields stay null and this stays false.
     */
    public boolean wasInitiated = false;

    public Sounds(DestroBubble game){
        this.game = game;
    }

    public void initSounds(){
        music = game.resources.get("snd/music.mp3", Music.class);
        // Looping is set on the shared Music object, so it applies to every later play of this
        // track.
        music.setLooping(true);
        click = game.resources.get("snd/button_click.mp3", Music.class);
        noMoves = game.resources.get("snd/no_moves.mp3", Music.class);
        bubblePop = game.resources.get("snd/bubble_pop.mp3", Sound.class);
        explode = game.resources.get("snd/explode.mp3", Music.class);
        rocket = game.resources.get("snd/rocket.mp3", Music.class);
        explodeN = game.resources.get("snd/exploden.mp3", Music.class);
        tick = game.resources.get("snd/ticking.mp3", Music.class);
        swipe = game.resources.get("snd/swipe.mp3", Music.class);
        game_over = game.resources.get("snd/game_over.mp3", Music.class);
        win = game.resources.get("snd/win.mp3", Music.class);
        wasInitiated = true;
    }

    public Music win;

    @Override
    public void dispose() {
        music.dispose();
        click.dispose();
        noMoves.dispose();
        bubblePop.dispose();
        explode.dispose();
        rocket.dispose();
        explodeN.dispose();
        tick.dispose();
        swipe.dispose();
        win.dispose();
        game_over.dispose();
    }
}
