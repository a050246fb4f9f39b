/*
 * Tracks four direction flags, one for each pairing of left or right with up or down. noMoves
 * reports true only when all four are set. Callers set each flag through its setter and reset all
 * of them with clearNoMovesFlags before a new check.
 */
package net.galtavan.sonic.destrobubble.util;

public class GravityMovesChecker {

    private boolean noMovesRightDown;
    private boolean noMovesLeftUp;
    /**
     * The explicit false matches the default the other three flags get implicitly.
     */
    private boolean noMovesLeftDown = false;
    private boolean noMovesRightUp;

    public boolean noMoves(){
        return noMovesLeftDown && noMovesLeftUp && noMovesRightDown && noMovesRightUp;
    }

    public void clearNoMovesFlags(){
        noMovesRightDown = false;
        noMovesLeftUp = false;
        noMovesLeftDown = false;
        noMovesRightUp = false;
    }


    public void setNoMovesRightDown(boolean noMovesRightDown) {
        this.noMovesRightDown = noMovesRightDown;
    }

    public void setNoMovesLeftUp(boolean noMovesLeftUp) {
        this.noMovesLeftUp = noMovesLeftUp;
    }

    public void setNoMovesLeftDown(boolean noMovesLeftDown) {
        this.noMovesLeftDown = noMovesLeftDown;
    }

    public void setNoMovesRightUp(boolean noMovesRightUp) {
        this.noMovesRightUp = noMovesRightUp;
    }
}
