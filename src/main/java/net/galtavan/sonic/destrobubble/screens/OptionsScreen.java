/*
 * Builds and runs the options menu: each show creates a stage on the game's shared camera. It lays
 * out labels, on/off button pairs for five boolean settings and three bubble-count buttons, and
 * wires each button to write its setting and re-sync the checked states of its group. Input goes
 * first to the stage, then to this class, whose key handler and the sliding back button both
 * return to the main menu through goBack. The stage and a font loaded from files belong to the
 * screen: show frees the previous ones before rebuilding, and dispose frees the current ones.
 * render and resize use the stage that show creates, so show must run first.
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.Locale;

import net.galtavan.sonic.destrobubble.DestroBubble;

public class OptionsScreen extends InputAdapter implements Screen {
    /**
     * Set to true by each show and never reset in this class.
     */
    public boolean wasShown = false;
    /**
     * Supplies the camera, loaded resources, shared fonts, language strings, settings, sounds and
     * the main menu screen used below.
     */
    private DestroBubble game;
    /**
     * These are fields rather than locals because each listener sets its partner's state, and
     * several partners are assigned only after the listener that refers to them is created. The
     * field is read at click time, when every button exists.
     */
    private ImageButton confirmYesButton, confirmNoButton, contrastYesButton, contrastNoButton, soundYesButton,
            soundNoButton, musicYesButton, musicNoButton, vibroYesButton, vibroNoButton, button5, button6, button7;
    /**
     * Taken from the asset manager according to the default locale, so this screen does not free
     * it.
     */
    private TextureAtlas textureAtlas;
    /**
     * Wraps the atlas so drawables can be looked up by region name, such as "on_up" or "5_down".
     */
    private Skin buttonsSkin;
    /**
     * Loaded from files on each show and disposed by this screen, unlike the fonts taken from
     * game.
     */
    private BitmapFont optionsFont;
    private Stage stage;

    public OptionsScreen(DestroBubble game) {
        this.game = game;
    }

    @Override
    public void show() {
        wasShown = true;
        // Frees the stage and font of the last show before building new ones.
        if (stage != null) dispose();
        // All coordinates below are in this viewport's world units and are written as 800 minus a
        // distance from the top. They therefore assume a world 480 wide and 800 tall.
        stage = new Stage(new FitViewport(game.camera.viewportWidth, game.camera.viewportHeight, game.camera));

        Image backgroundImage = new Image(game.resources.get("img/back.png", Texture.class));
        backgroundImage.setPosition(0, 0);
        // Covers the whole 480 by 800 layout area.
        backgroundImage.setSize(480, 800);

        // The locale strings are compared whole, so only exactly ru_RU or uk_UA select the Russian
        // atlas. A default of plain "ru", with no country, does not match "ru_RU" and gets the
        // English one.
        if (!Locale.getDefault().toString().equals(new Locale("ru", "RU").toString()) &&
                !Locale.getDefault().toString().equals(new Locale("uk", "UA").toString())) {
            textureAtlas = game.resources.get("img/buttons/menu_options_eng.pack", TextureAtlas.class);
        } else {
            textureAtlas = game.resources.get("img/buttons/menu_options_rus.pack", TextureAtlas.class);
        }
        buttonsSkin = new Skin(textureAtlas);

        LabelStyle optionsTextStyle = new LabelStyle(game.bitmapFontBig, Color.LIGHT_GRAY);
        // This scales the shared game.bitmapFontBig, so any other label drawn with that font also
        // renders at 1.4. It comes before the label is built, so the width used for centring
        // includes the scale.
        optionsTextStyle.font.getData().setScale(1.4f);
        Label optionsLabel = new Label(game.language.optionsName(), optionsTextStyle);
        // Centres on x 240: a label 200 units wide is placed at x 140. Its bottom edge sits 60
        // units below the top.
        optionsLabel.setPosition(240 - optionsLabel.getWidth() / 2, 800 - 60);

        // The true argument builds mipmaps, which the MipMapLinearNearest minifying filter needs
        // to sample the scaled-down glyphs.
        Texture eurofontNeuropolFontTexture = new Texture(Gdx.files.internal("font/neuropol.png"), true);
        eurofontNeuropolFontTexture.setFilter(TextureFilter.MipMapLinearNearest, TextureFilter.Linear);
        optionsFont = new BitmapFont(
                Gdx.files.internal("font/neuropol.fnt"),
                new TextureRegion(eurofontNeuropolFontTexture),
                false);
        // A font built from a region does not own its texture unless told so.
        optionsFont.setOwnsTexture(true);
        optionsFont.getData().setScale(0.9f);
        // The same style object is reused, and its font is swapped here, so every label built from
        // this point uses the file font at 0.9 scale.
        optionsTextStyle.font = optionsFont;
        Label confirmLabel = new Label(game.language.optionsConfirm(), optionsTextStyle);
        // Setting rows step 80 units down the left edge, from 660 to 340, and each row's buttons
        // sit 5 units lower than its label.
        confirmLabel.setPosition(32, 800 - 140);
        Label contrastLabel = new Label(game.language.optionsContrast(), optionsTextStyle);
        contrastLabel.setPosition(32, 800 - 220);
        Label soundLabel = new Label(game.language.optionsSounds(), optionsTextStyle);
        soundLabel.setPosition(32, 800 - 300);
        Label musicLabel = new Label(game.language.optionsMusic(), optionsTextStyle);
        musicLabel.setPosition(32, 800 - 380);
        Label vibroLabel = new Label(game.language.optionsVibrate(), optionsTextStyle);
        vibroLabel.setPosition(32, 800 - 460);
        Label bubblesLabel = new Label(game.language.optionsBubbles(), optionsTextStyle);
        // Centred like the title, this heading sits above the three bubble-count buttons at y 215.
        bubblesLabel.setPosition(240 - bubblesLabel.getWidth() / 2, 800 - 530);

        // The third drawable is the checked image, the same as the pressed one, so a checked
        // button keeps its held-down look.
        confirmYesButton = new ImageButton(buttonsSkin.getDrawable("on_up"),
                                            buttonsSkin.getDrawable("on_down"),
                                            buttonsSkin.getDrawable("on_down"));
        confirmYesButton.setPosition(260, 800 - 145);
        confirmYesButton.setSize(75, 36);
        // The no button tests the negation of the same setting, so exactly one of the pair starts
        // checked.
        if (game.settings.isConfirmDeletion()) {
            confirmYesButton.setChecked(true);
        }
        // The click sound plays only when sound is on, and the setting is written only when it
        // would change. Both buttons of the pair are then set explicitly, because the button's own
        // click handling toggles its checked flag. Without this, clicking an already checked
        // button would leave neither checked.
        confirmYesButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (!game.settings.isConfirmDeletion()) {
                    game.settings.setConfirmDeletion(true);
                }
                confirmYesButton.setChecked(true);
                confirmNoButton.setChecked(false);
            }
        });
        // Mirrors the yes button with the off images and writes false.
        confirmNoButton = new ImageButton(buttonsSkin.getDrawable("off_up"),
                                            buttonsSkin.getDrawable("off_down"),
                                            buttonsSkin.getDrawable("off_down"));
        confirmNoButton.setPosition(370, 800 - 145);
        confirmNoButton.setSize(75, 36);
        if (!game.settings.isConfirmDeletion()) {
            confirmNoButton.setChecked(true);
        }
        confirmNoButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (game.settings.isConfirmDeletion()) {
                    game.settings.setConfirmDeletion(false);
                }
                confirmYesButton.setChecked(false);
                confirmNoButton.setChecked(true);
            }
        });

        // Same pair pattern as confirmation, placed on the second row and bound to the contrast
        // setting.
        contrastYesButton = new ImageButton(buttonsSkin.getDrawable("on_up"),
                                            buttonsSkin.getDrawable("on_down"),
                                            buttonsSkin.getDrawable("on_down"));
        contrastYesButton.setPosition(260, 800 - 225);
        contrastYesButton.setSize(75, 36);
        if (game.settings.isContrastHigh()) {
            contrastYesButton.setChecked(true);
        }
        contrastYesButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (!game.settings.isContrastHigh()) {
                    game.settings.setContrastHigh(true);
                }
                contrastYesButton.setChecked(true);
                contrastNoButton.setChecked(false);
            }
        });
        contrastNoButton = new ImageButton(buttonsSkin.getDrawable("off_up"),
                                            buttonsSkin.getDrawable("off_down"),
                                            buttonsSkin.getDrawable("off_down"));
        contrastNoButton.setPosition(370, 800 - 225);
        contrastNoButton.setSize(75, 36);
        if (!game.settings.isContrastHigh()) {
            contrastNoButton.setChecked(true);
        }
        contrastNoButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (game.settings.isContrastHigh()) {
                    game.settings.setContrastHigh(false);
                }
                contrastYesButton.setChecked(false);
                contrastNoButton.setChecked(true);
            }
        });

        // Same pair pattern, bound to the sound setting, which every listener also reads to decide
        // whether to click.
        soundYesButton = new ImageButton(buttonsSkin.getDrawable("on_up"),
                                            buttonsSkin.getDrawable("on_down"),
                                            buttonsSkin.getDrawable("on_down"));
        soundYesButton.setPosition(260, 800 - 305);
        soundYesButton.setSize(75, 36);
        if (game.settings.isSoundEnabled()) {
            soundYesButton.setChecked(true);
        }
        soundYesButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Sound is tested before it is switched on. Turning sound on from off is therefore
                // silent, while clicking yes when it is already on plays the click.
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (!game.settings.isSoundEnabled()) {
                    game.settings.setSoundEnabled(true);
                }
                soundNoButton.setChecked(false);
                soundYesButton.setChecked(true);
            }
        });
        soundNoButton = new ImageButton(buttonsSkin.getDrawable("off_up"),
                                            buttonsSkin.getDrawable("off_down"),
                                            buttonsSkin.getDrawable("off_down"));
        soundNoButton.setPosition(370, 800 - 305);
        soundNoButton.setSize(75, 36);
        if (!game.settings.isSoundEnabled()) {
            soundNoButton.setChecked(true);
        }
        soundNoButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Sound is tested before it is switched off, so the click turning it off is still
                // heard, and any click after that is silent.
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (game.settings.isSoundEnabled()) {
                    game.settings.setSoundEnabled(false);
                }
                soundNoButton.setChecked(true);
                soundYesButton.setChecked(false);
            }
        });

        // Same pair pattern, bound to the music setting. Only the stored flag changes here.
        musicYesButton = new ImageButton(buttonsSkin.getDrawable("on_up"),
                                            buttonsSkin.getDrawable("on_down"),
                                            buttonsSkin.getDrawable("on_down"));
        musicYesButton.setPosition(260, 800 - 385);
        musicYesButton.setSize(75, 36);
        if (game.settings.isMusicEnabled()) {
            musicYesButton.setChecked(true);
        }
        musicYesButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (!game.settings.isMusicEnabled()) {
                    game.settings.setMusicEnabled(true);
                }
                musicYesButton.setChecked(true);
                musicNoButton.setChecked(false);
            }
        });
        musicNoButton = new ImageButton(buttonsSkin.getDrawable("off_up"),
                                            buttonsSkin.getDrawable("off_down"),
                                            buttonsSkin.getDrawable("off_down"));
        musicNoButton.setPosition(370, 800 - 385);
        musicNoButton.setSize(75, 36);
        if (!game.settings.isMusicEnabled()) {
            musicNoButton.setChecked(true);
        }
        musicNoButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (game.settings.isMusicEnabled()) {
                    game.settings.setMusicEnabled(false);
                }
                musicYesButton.setChecked(false);
                musicNoButton.setChecked(true);
            }
        });

        // Same pair pattern, bound to the vibration setting on the fifth row.
        vibroYesButton = new ImageButton(buttonsSkin.getDrawable("on_up"),
                                            buttonsSkin.getDrawable("on_down"),
                                            buttonsSkin.getDrawable("on_down"));
        vibroYesButton.setPosition(260, 800 - 465);
        vibroYesButton.setSize(75, 36);
        if (game.settings.isVibroEnabled()) {
            vibroYesButton.setChecked(true);
        }
        vibroYesButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (!game.settings.isVibroEnabled()) {
                    game.settings.setVibroEnabled(true);
                }
                vibroYesButton.setChecked(true);
                vibroNoButton.setChecked(false);
            }
        });
        vibroNoButton = new ImageButton(buttonsSkin.getDrawable("off_up"),
                                            buttonsSkin.getDrawable("off_down"),
                                            buttonsSkin.getDrawable("off_down"));
        vibroNoButton.setPosition(370, 800 - 465);
        vibroNoButton.setSize(75, 36);
        if (!game.settings.isVibroEnabled()) {
            vibroNoButton.setChecked(true);
        }
        vibroNoButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (game.settings.isVibroEnabled()) {
                    game.settings.setVibroEnabled(false);
                }
                vibroYesButton.setChecked(false);
                vibroNoButton.setChecked(true);
            }
        });

        // The three count buttons form one group at x 64, 202 and 342, 138 to 140 units apart,
        // each 75 wide.
        button5 = new ImageButton(buttonsSkin.getDrawable("5_up"),
                                            buttonsSkin.getDrawable("5_down"),
                                            buttonsSkin.getDrawable("5_down"));
        button5.setPosition(64, 800 - 585);
        button5.setSize(75, 36);
        // If the stored count is not 5, 6 or 7, none of the three starts checked until one is
        // clicked.
        if (game.settings.getBubblesCount() == 5) {
            button5.setChecked(true);
        }
        // Same radio pattern as the pairs, extended to three buttons: all three checked states are
        // set after each click.
        button5.addListener(new ClickListener() {
           public void clicked(InputEvent event, float x, float y) {
               if (game.settings.isSoundEnabled()) {
                   game.sounds.click.play();
               }
               if (game.settings.getBubblesCount() != 5) {
                   game.settings.setBubblesCount(5);
               }
               button5.setChecked(true);
               button6.setChecked(false);
               button7.setChecked(false);
           }
        });
        button6 = new ImageButton(buttonsSkin.getDrawable("6_up"),
                                            buttonsSkin.getDrawable("6_down"),
                                            buttonsSkin.getDrawable("6_down"));
        button6.setPosition(202, 800 - 585);
        button6.setSize(75, 36);
        if (game.settings.getBubblesCount() == 6) {
            button6.setChecked(true);
        }
        button6.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (game.settings.getBubblesCount() != 6) {
                    game.settings.setBubblesCount(6);
                }
                button5.setChecked(false);
                button6.setChecked(true);
                button7.setChecked(false);
            }
        });
        button7 = new ImageButton(buttonsSkin.getDrawable("7_up"),
                                            buttonsSkin.getDrawable("7_down"),
                                            buttonsSkin.getDrawable("7_down"));
        button7.setPosition(342, 800 - 585);
        button7.setSize(75, 36);
        if (game.settings.getBubblesCount() == 7) {
            button7.setChecked(true);
        }
        button7.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (game.settings.isSoundEnabled()) {
                    game.sounds.click.play();
                }
                if (game.settings.getBubblesCount() != 7) {
                    game.settings.setBubblesCount(7);
                }
                button5.setChecked(false);
                button6.setChecked(false);
                button7.setChecked(true);
            }
        });

        // Built with only up and down images, so it has no checked look and acts as a plain push
        // button.
        final ImageButton backButton = new ImageButton(buttonsSkin.getDrawable("back_up"),
                                                        buttonsSkin.getDrawable("back_down"));
        // It starts at y -36, just below the bottom edge for a 36-unit-tall button, and slides up
        // to 120 in half a second. pow5Out makes the slide decelerate sharply near its end.
        backButton.setPosition(177, -36);
        backButton.addAction(Actions.moveTo(177, 120, 0.5f, Interpolation.pow5Out));
        backButton.setSize(127, 36);
        backButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });

        // Actors draw in the order added, so adding the background first keeps it behind all
        // labels and buttons.
        stage.getActors().addAll(backgroundImage, optionsLabel, confirmLabel, contrastLabel, soundLabel,
                musicLabel, vibroLabel, bubblesLabel);
        stage.getActors().addAll(confirmYesButton, confirmNoButton, contrastYesButton, contrastNoButton,
                soundYesButton, soundNoButton, musicYesButton, musicNoButton, vibroYesButton, vibroNoButton);
        stage.getActors().addAll(button5, button6, button7, backButton);
        // Each event is offered to the stage first, and only events it leaves unhandled reach
        // keyDown.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, this));
        // Makes the Android back key arrive at keyDown instead of being handled by the system.
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Shared by the back button and the escape and back keys, so all three give the same click and
     * return.
     */
    private void goBack() {
        if (game.settings.isSoundEnabled()) {
            game.sounds.click.play();
        }
        // The stage and font are left alive here, and hide does nothing. They are freed only by
        // the next show or by dispose.
        game.setScreen(game.mainMenuScreen);
    }

    @Override
    public boolean keyDown (int keycode) {
        // Escape covers desktop and back covers Android, and both lead to the same return.
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            goBack();
        }
        // Returns true for every keycode, so each key is reported as handled, not only escape and
        // back.
        return true;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void resize(int width, int height) {
        // Passing false leaves the shared camera's position unchanged rather than centring it on
        // the world.
        stage.getViewport().update(width, height, false);
    }

    @Override
    public void render(float delta) {
        // Clears to opaque black, which shows only in letterbox bars, because the background image
        // covers the whole world.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // act() with no argument reads the frame time from Gdx.graphics itself. This advances the
        // back button's slide-in.
        stage.act();
        stage.draw();
    }

    @Override
    public void dispose() {
        // The atlas, which the skin wraps, belongs to the asset manager, which disposes it.
        stage.dispose();
        // The font was told it owns its texture, so this also frees the neuropol texture created
        // in show.
        optionsFont.dispose();
    }
}
