package net.galtavan.sonic.destrobubble;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

import net.galtavan.sonic.destrobubble.screens.SelectGameScreen;

/**
 * Runs the real game in an LWJGL3 window, as the desktop start does, once per JVM. Input goes
 * through the window's own GLFW callbacks, so it takes the user's path with real event times.
 * Coordinates are in the 480x800 world (y up), which the window shows one to one.
 */
public final class GameDriver {
    public static DestroBubble game;
    public static Path prefsDir;
    /** The screens in the order the game showed them while starting. */
    public static final List<Class<?>> screensSeen = new ArrayList<>();
    private static volatile Throwable crash;
    private static Thread appThread;

    private GameDriver() {
    }

    /** Starts the game in English with Preferences in a new, empty folder and waits for the main menu. */
    public static DestroBubble start() throws Exception {
        return start(Locale.US, null);
    }

    /** Starts the game in the given locale, with the given settings already stored, if any. */
    public static DestroBubble start(Locale locale, Properties storedSettings) throws Exception {
        Locale.setDefault(locale);
        prefsDir = java.nio.file.Files.createTempDirectory("prefs");
        if (storedSettings != null) {
            try (OutputStream out = new FileOutputStream(settingsFile())) {
                storedSettings.storeToXML(out, null);
            }
        }
        game = new DestroBubble();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(DestroBubble.TITLE);
        config.setWindowedMode(480, 800);
        config.setPreferencesConfig(prefsDir.toString(), Files.FileType.Absolute);
        appThread = new Thread(() -> {
            try {
                new Lwjgl3Application(game, config);
            } catch (Throwable t) {
                crash = t;
            }
        }, "game");
        appThread.setDaemon(true);
        appThread.start();
        waitUntil(() -> {
            if (game.getScreen() != null && (screensSeen.isEmpty()
                    || screensSeen.get(screensSeen.size() - 1) != game.getScreen().getClass())) {
                screensSeen.add(game.getScreen().getClass());
            }
            return game.getScreen() == game.mainMenuScreen;
        }, "the main menu");
        waitStill();
        return game;
    }

    /** Runs the task on the render thread and returns its result. */
    public static <T> T onRender(Callable<T> task) {
        if (Thread.currentThread() == appThread) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            AssertionError failure = new AssertionError("render thread task failed" + crashText(), e);
            Throwable renderThread = new Throwable("the render thread is at");
            renderThread.setStackTrace(appThread.getStackTrace());
            failure.addSuppressed(renderThread);
            throw failure;
        }
    }

    public static void onRender(Runnable task) {
        onRender(() -> {
            task.run();
            return null;
        });
    }

    /** Checks the condition once a frame, on the render thread, for up to two minutes. */
    public static void waitUntil(BooleanSupplier condition, String what) {
        waitUntil(condition, what, 120);
    }

    public static void waitUntil(BooleanSupplier condition, String what, int seconds) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            if (crash == null && Gdx.app != null && onRender(condition::getAsBoolean)) {
                return;
            }
            if (crash != null) {
                break;
            }
            pause(20);
        }
        throw new AssertionError("waited in vain for " + what + crashText());
    }

    /** Waits for n more frames to be rendered. */
    public static void frames(int n) {
        long target = onRender(() -> Gdx.graphics.getFrameId()) + n;
        waitUntil(() -> Gdx.graphics.getFrameId() >= target, n + " frames");
    }

    /** Waits until the current screen's stage, if it has one, has finished its slide-in actions. */
    public static void waitStill() {
        waitUntil(() -> {
            Object stage = field(game.getScreen(), "stage");
            if (stage == null) {
                return true;
            }
            for (Actor actor : ((Stage) stage).getActors()) {
                if (actor.getActions().size > 0) {
                    return false;
                }
            }
            return true;
        }, "the screen to settle");
    }

    /** Opens a mode by its button on the select game screen, going there from a main menu first. */
    public static void openMode(float buttonY, Object mode) {
        if (!(onRender(() -> game.getScreen()) instanceof SelectGameScreen)) {
            waitStill();
            click(240, 526);
            waitUntil(() -> game.getScreen() instanceof SelectGameScreen, "select game");
        }
        waitStill();
        click(240, buttonY);
        waitUntil(() -> game.getScreen() == mode, mode.getClass().getSimpleName());
    }

    /** Taps the bubble in the given column and row, row 0 at the bottom. */
    public static void tap(int col, int row) {
        click(48 + 64 * col, 48 + 64 * row);
    }

    /** The type of (col, row) in the five-colour filler, which has no two equal neighbours. */
    public static int filler(int col, int row) {
        return (col + 2 * row) % 5;
    }

    /** Gives each bubble of the mode's board the type typeAt(col, row), at rest, and lets it render. */
    public static void setBoard(Object mode, IntBinaryOperator typeAt) {
        onRender(() -> {
            Bubble[][] bubbles = (Bubble[][]) field(mode, "bubbles");
            for (int c = 0; c < 7; c++) {
                for (int r = 0; r < 11; r++) {
                    bubbles[c][r].setType(typeAt.applyAsInt(c, r));
                    bubbles[c][r].setSelected(false);
                    bubbles[c][r].setBombed(false);
                    bubbles[c][r].setDeleteStep(0);
                    bubbles[c][r].setMoveStep(0);
                    bubbles[c][r].setShowStep(10);
                }
            }
        });
        // A frame measures noMoves on the new board, or the next tap may be taken as a reshuffle.
        frames(2);
    }

    /** Whether a bubble of the mode's board is being removed; for use on the render thread. */
    public static boolean deleting(Object mode) {
        for (Bubble[] column : (Bubble[][]) field(mode, "bubbles")) {
            for (Bubble bubble : column) {
                if (bubble.getDeleteStep() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the labels on the current screen's stage, each followed by '|'. */
    public static String labels() {
        return onRender(() -> {
            StringBuilder labels = new StringBuilder();
            for (Actor actor : ((Stage) field(game.getScreen(), "stage")).getActors()) {
                if (actor instanceof Label) {
                    labels.append(((Label) actor).getText()).append('|');
                }
            }
            return labels.toString();
        });
    }

    public static void click(float x, float y) {
        press(x, y);
        release(x, y);
    }

    public static void press(float x, float y) {
        move(x, y);
        mouseButton(GLFW.GLFW_PRESS);
        frames(2);
    }

    public static void release(float x, float y) {
        move(x, y);
        mouseButton(GLFW.GLFW_RELEASE);
        frames(2);
    }

    /** A quick drag from one point to another in a few steps, which the gesture detector reads as a fling. */
    public static void swipe(float x1, float y1, float x2, float y2) {
        move(x1, y1);
        mouseButton(GLFW.GLFW_PRESS);
        for (int step = 1; step <= 5; step++) {
            pause(10);
            move(x1 + (x2 - x1) * step / 5, y1 + (y2 - y1) * step / 5);
        }
        pause(10);
        mouseButton(GLFW.GLFW_RELEASE);
        frames(2);
    }

    public static void key(int glfwKey) {
        GLFWKeyCallback callback = (GLFWKeyCallback) field(Gdx.input, "keyCallback");
        callback.invoke(window(), glfwKey, 0, GLFW.GLFW_PRESS, 0);
        callback.invoke(window(), glfwKey, 0, GLFW.GLFW_RELEASE, 0);
        frames(2);
    }

    private static void move(float x, float y) {
        ((GLFWCursorPosCallback) field(Gdx.input, "cursorPosCallback")).invoke(window(), x, 800 - y);
    }

    static void mouseButton(int action) {
        ((GLFWMouseButtonCallback) field(Gdx.input, "mouseButtonCallback"))
                .invoke(window(), GLFW.GLFW_MOUSE_BUTTON_LEFT, action, 0);
    }

    private static long window() {
        return ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
    }

    /** The stored Preferences file, as the next start reads it. */
    public static Properties storedSettings() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(settingsFile())) {
            properties.loadFromXML(in);
        }
        return properties;
    }

    private static File settingsFile() {
        return prefsDir.resolve("DestroBubbleSettings.xml").toFile();
    }

    /** Waits for the game thread to end, as it does after Gdx.app.exit(). */
    public static Throwable awaitExit() throws InterruptedException {
        appThread.join(TimeUnit.MINUTES.toMillis(2));
        if (appThread.isAlive()) {
            throw new AssertionError("the game did not exit");
        }
        return crash;
    }

    /** Reads a field, declared on the object's class or a superclass, or null if there is none. */
    public static Object field(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    public static void setField(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String crashText() {
        return crash == null ? "" : " (the game crashed: " + crash + ")";
    }
}
