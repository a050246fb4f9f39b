/*
 * Supplies the Russian text for each Language method. Each method returns a fixed Cyrillic string
 * for the same caption as its English counterpart. Several captions contain a newline to split
 * them over two lines.
 */
package net.galtavan.sonic.destrobubble.util;

public class Russian implements Language {
    @Override
    public String statName() {
        return "СТАТИСТИКА";
    }

    @Override
    public String optionsName() {
        return "НАСТРОЙКИ";
    }

    @Override
    public String time() {
        return "время: ";
    }

    @Override
    public String statDestroy() {
        return  "уничтожь все:\nвремя: ";
    }

    @Override
    public String statHurry() {
        return "поторопись:\nочки: ";
    }

    @Override
    public String optionsBubbles() {
        return "к-во шариков";
    }

    @Override
    public String optionsContrast() {
        // Unlike the English one-line caption, this one is split over two lines.
        return  "высокий\nконтраст";
    }

    @Override
    public String optionsConfirm() {
        return  "подтв.\nудаление";
    }

    @Override
    public String optionsSounds() {
        return  "звуки";
    }

    @Override
    public String optionsVibrate() {
        return "вибрация";
    }

    @Override
    public String optionsMusic() {
        return "музыка";
    }

    @Override
    public String selectGameName() {
        return "ВЫБЕРИ ИГРУ";
    }
}
