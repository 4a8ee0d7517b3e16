package com.talnelin.dispatcher.bean;

/**
 * A selectable filter chip: an id (a number, or "" where the label itself is the value) and its
 * label.
 */
public class WishConditionModel {

    private final Object id;
    private final String txt;
    private boolean sel;

    public WishConditionModel(Object id, String txt) {
        this.id = id;
        this.txt = txt;
    }

    public Object getId() {
        return id;
    }

    public String getTxt() {
        return txt;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
