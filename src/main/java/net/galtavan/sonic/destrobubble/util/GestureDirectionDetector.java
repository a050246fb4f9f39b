package net.galtavan.sonic.destrobubble.util;

import com.badlogic.gdx.input.GestureDetector;

/**
 * Turns a fling into one of four directions, taken from the larger of its two speeds. Screen y
 * grows downward, so a positive vertical speed is a swipe down.
 */
public class GestureDirectionDetector extends GestureDetector {

    public interface DirectionListener {
        void onLeft();
        void onRight();
        void onUp();
        void onDown();
    }

    public GestureDirectionDetector(final DirectionListener directionListener) {
        super(new GestureAdapter() {
            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX > 0) {
                        directionListener.onRight();
                    } else {
                        directionListener.onLeft();
                    }
                } else {
                    if (velocityY > 0) {
                        directionListener.onDown();
                    } else {
                        directionListener.onUp();
                    }
                }
                return true;
            }
        });
    }
}
