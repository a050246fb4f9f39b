package net.galtavan.sonic.destrobubble.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import net.galtavan.sonic.destrobubble.DestroBubble;

/**
 * Desktop entry point. No ads controller is registered, so the game's adsController stays null.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(DestroBubble.TITLE);
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(new DestroBubble(), config);
    }
}
