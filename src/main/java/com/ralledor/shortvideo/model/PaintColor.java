/*
 * Pairs a fixed color int with a selection flag that starts false and is changed only through
 * setClicked.
 */
package com.ralledor.shortvideo.model;

public class PaintColor {
    private boolean isClicked = false;
    private int color;

    public PaintColor(int color) {
        this.color = color;
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    public boolean isClicked(){
        return this.isClicked;
    }

    public int getColor() {
        return color;
    }
}
