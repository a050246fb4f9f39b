/*
 * Persists user options, help-shown flags and two game records in a libGDX Preferences store, and
 * mirrors each value in a field. The constructor writes defaults on first run, adds keys missing
 * from older stores, and then loads every value into the fields. Getters read only the fields.
 * Each setter updates the field, writes the key and flushes immediately, so a change persists with
 * no separate save call.
 */
package net.galtavan.sonic.destrobubble.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class SettingsManager {
    private Preferences settings;
    private boolean settingsExists;
    private boolean soundEnabled;
    private boolean vibroEnabled;
    private boolean musicEnabled;
    private boolean helpRelaxWasShown;
    private boolean helpHurryUpWasShown;
    private boolean helpDestroyAllWasShown;
    private boolean confirmDeletion;
    private boolean contrastHigh;

    public boolean isConfirmDeletion() {
        return confirmDeletion;
    }

    public void setConfirmDeletion(boolean confirmDeletion) {
        this.confirmDeletion = confirmDeletion;
        settings.putBoolean("confirmDeletion", confirmDeletion);
        // Flushing in every setter writes the store at once, costing one write per change.
        settings.flush();
    }

    public boolean isContrastHigh() {
        return contrastHigh;
    }

    public void setContrastHigh(boolean contrastHigh) {
        this.contrastHigh = contrastHigh;
        settings.putBoolean("contrastHigh", contrastHigh);
        settings.flush();
    }

    private int bubblesCount;
    private int destroy_all_time_record;
    private int hurry_up_score_record;


    public SettingsManager(){
        // Opens the named store, or creates it if absent; a missing key reads back as false or 0.
        settings = Gdx.app.getPreferences("DestroBubbleSettings.xml");
        // A store without this key reads false here, which marks it as new.
        settingsExists = settings.getBoolean("settingsExists");

        // First run only: stores defaults so later reads get these values instead of false or 0.
        // Sound, vibration and music start on, help screens start as not shown, and both records
        // start at 0.
        if (!settingsExists){
            settings.putBoolean("settingsExists", true);
            settings.putBoolean("musicEnabled", true);
            settings.putBoolean("soundEnabled", true);
            settings.putBoolean("vibroEnabled", true);
            settings.putBoolean("helpRelaxWasShown", false);
            settings.putBoolean("helpHurryUpWasShown", false);
            settings.putBoolean("helpDestroyAllWasShown", false);
            settings.putInteger("destroy_all_time_record", 0);
            settings.putInteger("hurry_up_score_record", 0);
            // The number-of-bubbles option defaults to 7.
            settings.putInteger("bubbles", 7);
            settings.flush();
        }

        //if settings file already exists, than add new settings
        if (!settings.contains("confirmDeletion")){
            settings.putBoolean("confirmDeletion", false);
            settings.flush();
        }

        if (!settings.contains("contrastHigh")){
            // High contrast defaults to on, while confirm deletion defaults to off.
            settings.putBoolean("contrastHigh", true);
            settings.flush();
        }

        // Loading happens after every default is written, so each field reads a stored value.
        soundEnabled = settings.getBoolean("soundEnabled");
        vibroEnabled = settings.getBoolean("vibroEnabled");
        musicEnabled = settings.getBoolean("musicEnabled");
        helpRelaxWasShown = settings.getBoolean("helpRelaxWasShown");
        helpHurryUpWasShown = settings.getBoolean("helpHurryUpWasShown");
        helpDestroyAllWasShown = settings.getBoolean("helpDestroyAllWasShown");
        confirmDeletion = settings.getBoolean("confirmDeletion");
        contrastHigh = settings.getBoolean("contrastHigh");
        // The count is stored under the key bubbles, not bubblesCount.
        bubblesCount = settings.getInteger("bubbles");
        destroy_all_time_record = settings.getInteger("destroy_all_time_record");
        hurry_up_score_record = settings.getInteger("hurry_up_score_record");
    }

    public int getDestroy_all_time_record() {
        return destroy_all_time_record;
    }

    /**
     * Stores the value as given, without comparing it to the current record.
     */
    public void setDestroy_all_time_record(int destroy_all_time_record) {
        this.destroy_all_time_record = destroy_all_time_record;
        settings.putInteger("destroy_all_time_record", destroy_all_time_record);
        settings.flush();
    }

    public int getHurry_up_score_record() {
        return hurry_up_score_record;
    }

    public void setHurry_up_score_record(int hurry_up_score_record) {
        this.hurry_up_score_record = hurry_up_score_record;
        settings.putInteger("hurry_up_score_record", hurry_up_score_record);
        settings.flush();
    }

    public boolean isHelpRelaxWasShown() {
        return helpRelaxWasShown;
    }

    public void setHelpRelaxWasShown(boolean helpRelaxWasShown) {
        this.helpRelaxWasShown = helpRelaxWasShown;
        settings.putBoolean("helpRelaxWasShown", helpRelaxWasShown);
        settings.flush();
    }

    public boolean isHelpHurryUpWasShown() {
        return helpHurryUpWasShown;
    }

    public void setHelpHurryUpWasShown(boolean helpHurryUpWasShown) {
        this.helpHurryUpWasShown = helpHurryUpWasShown;
        settings.putBoolean("helpHurryUpWasShown", helpHurryUpWasShown);
        settings.flush();
    }

    public boolean isHelpDestroyAllWasShown() {
        return helpDestroyAllWasShown;
    }

    public void setHelpDestroyAllWasShown(boolean helpDestroyAllWasShown) {
        this.helpDestroyAllWasShown = helpDestroyAllWasShown;
        settings.putBoolean("helpDestroyAllWasShown", helpDestroyAllWasShown);
        settings.flush();
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibroEnabled() {
        return vibroEnabled;
    }

    public int getBubblesCount() {
        return bubblesCount;
    }

    /**
     * No range check is made; any int is stored and later returned by getBubblesCount.
     */
    public void setBubblesCount(int bubblesCount) {
        this.bubblesCount = bubblesCount;
        settings.putInteger("bubbles", bubblesCount);
        settings.flush();
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        settings.putBoolean("soundEnabled", soundEnabled);
        settings.flush();
    }

    public void setVibroEnabled(boolean vibroEnabled) {
        this.vibroEnabled = vibroEnabled;
        settings.putBoolean("vibroEnabled", vibroEnabled);
        settings.flush();
    }

    public void setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
        settings.putBoolean("musicEnabled", musicEnabled);
        settings.flush();
    }
}
