/*
 * Manages pooled explosion particle effects. The constructor loads one effect template and builds
 * a pool from it. applyEffectToDeletingBubbles takes an effect from the pool for each bubble being
 * deleted and adds it to the active list. drawEffects renders that list each frame and returns
 * finished effects to the pool.
 */
package net.galtavan.sonic.destrobubble.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

import net.galtavan.sonic.destrobubble.Bubble;

public class Particles {

    private Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();
    private ParticleEffectPool bombEffectPool;
    private ParticleEffect effect = new ParticleEffect();

    public Particles(){
        effect.load(Gdx.files.internal("pe/boom.pe"), Gdx.files.internal("pe"));
        effect.scaleEffect(1f);
        // Pool starts with 1 effect and keeps at most 25 free effects for reuse.
        bombEffectPool = new ParticleEffectPool(effect, 1, 25);
    }

    public Array<ParticleEffectPool.PooledEffect> getEffects() {
        return effects;
    }

    public ParticleEffectPool getBombEffectPool() {
        return bombEffectPool;
    }

    public void drawEffects(SpriteBatch batch){
        // Walks backwards so removeIndex never shifts an entry that has not been visited yet.
        for (int i = getEffects().size - 1; i >= 0; i--) {
            ParticleEffectPool.PooledEffect effect = getEffects().get(i);
            effect.draw(batch, Gdx.graphics.getDeltaTime());//Draw it the usual way.
            if (effect.isComplete()) {
                effect.free();
                getEffects().removeIndex(i);
            }
        }
    }

    /**
     * A bubble counts as deleting when its delete step is above zero; each call adds a new effect
     * for every such bubble.
     */
    public void applyEffectToDeletingBubbles(Bubble[][] bubbles){
        for (int column = 0; column < Constants.BUBBLE_COL_COUNT; column ++)
            for (int row = 0; row < Constants.BUBBLE_ROW_COUNT; row++)
            if (bubbles[column][row].getDeleteStep() > 0) {
                ParticleEffectPool.PooledEffect effect = getBombEffectPool().obtain();
                // The +32 offset places the effect 32 units right of and above the bubble's
                // position.
                effect.setPosition(bubbles[column][row].getPositionX() + 32, bubbles[column][row].getPositionY() + 32);
                getEffects().add(effect);
            }
    }
}
