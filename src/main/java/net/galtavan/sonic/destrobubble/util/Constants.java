/*
 * Holds shared game settings: the help timer length, the bubble grid's column and row counts, and
 * the direction enums.
 */
package net.galtavan.sonic.destrobubble.util;

public class Constants {
    public static final int HELP_TIMER_SECONDS = 3;
    public static int BUBBLE_COL_COUNT = 7;
    public static int BUBBLE_ROW_COUNT = 11;
    public enum VDirection{Up, Down}
    public enum HDirection{Left, Right}
    public enum SwipeDirection{Up, Down, Left, Right, None}
}
