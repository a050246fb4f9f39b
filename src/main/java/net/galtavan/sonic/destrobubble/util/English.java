/*
 * Supplies the English text for each Language method. Each method returns a fixed string for a
 * caption on the statistics, options or game-select screen. A few strings contain a newline so the
 * caption spans two lines.
 */
package net.galtavan.sonic.destrobubble.util;

public class English implements Language {

    @Override
    public String statName() {
        return "STATISTICS";
    }

    @Override
    public String optionsName() {
        return "GAME OPTIONS";
    }

    @Override
    public String time() {
        return "time: ";
    }

    @Override
    public String statDestroy() {
        // The newline puts the time label on its own line under the mode name.
        return  "destroy all:\ntime: ";
    }

    @Override
    public String statHurry() {
        return "hurry up:\nscore: ";
    }

    @Override
    public String optionsBubbles() {
        return "number of bubbles";
    }

    @Override
    public String optionsContrast() {
        return "hi contr.";
    }

    @Override
    public String optionsConfirm() {
        return "confirm\ndeletion";
    }

    @Override
    public String optionsSounds() {
        return "sound";
    }

    @Override
    public String optionsVibrate() {
        return "vibrate";
    }

    @Override
    public String optionsMusic() {
        return "music";
    }

    @Override
    public String selectGameName() {
        return "SELECT GAME";
    }
}
