/*
 * Holds the state of one bubble as plain data, with no logic of its own. It stores an integer
 * position, an integer type, selected, marked and bombed flags, and three float step values. Other
 * code reads and writes all of these through getters and setters. The two static constants are
 * shared by every bubble.
 */
package net.galtavan.sonic.destrobubble;

public class Bubble {
    /**
     * Static and final, so one fixed value is shared by every bubble instead of being stored per
     * instance.
     */
    public final static float size = 64;
    public final static float margin = 16;
    private int positionX, positionY;
    private int type;
    private boolean isSelected;
    private boolean isMarked;

    public boolean isMarked() {
        return isMarked;
    }

    public void setMarked(boolean marked) {
        isMarked = marked;
    }

    public float getDeleteStep() {
        return deleteStep;
    }

    public void setDeleteStep(float deleteStep) {
        this.deleteStep = deleteStep;
    }

    /**
     * Declared below the accessors that use it. Field order in a Java class body does not affect
     * those methods.
     */
    private float deleteStep;
    private float showStep;

    private boolean bombed;
    private float moveStep;

    /**
     * A new bubble starts unmarked and not bombed, with deleteStep and moveStep at 0 but showStep
     * at 0.5 rather than 0.
     */
    public Bubble(int x, int y, int type, boolean isSelected) {
        positionX = x;
        positionY = y;
        this.type = type;
        this.isSelected = isSelected;
        isMarked = false;
        bombed = false;
        deleteStep = 0;
        showStep = 0.5f;
        moveStep = 0;
    }

    public boolean isBombed() {
        return bombed;
    }

    public void setBombed(boolean bombed) {
        this.bombed = bombed;
    }

    public float getMoveStep() {
        return moveStep;
    }

    public void setMoveStep(float moveStep) {
        this.moveStep = moveStep;
    }

    public float getShowStep() {
        return showStep;
    }

    public void setShowStep(float showStep) {
        this.showStep = showStep;
    }

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
