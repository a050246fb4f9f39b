/*
 * Declares the localized captions each language implementation supplies, one string per menu,
 * statistics or options label.
 */
package net.galtavan.sonic.destrobubble.util;

public interface Language {
    String statName();
    String optionsName();
    String time();
    String statDestroy();
    String statHurry();
    String optionsBubbles();
    String optionsContrast();
    String optionsConfirm();
    String optionsSounds();
    String optionsVibrate();
    String optionsMusic();
    String selectGameName();
}
