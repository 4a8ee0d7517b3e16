/*
 * Holds one selectable exception option with name, code, status and a selection flag, and reports
 * its type field as the list view type.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ExceptionItemBean implements MultiItemEntity {
    public String name;
    public String code;
    /**
     * Starts false, and only the constructors that take a boolean set it at creation.
     */
    public boolean isSelected = false;
    public String status;

    /**
     * Defaults to 0, which getItemType returns unless some code assigns type.
     */
    public int type = 0;

    public ExceptionItemBean() {
    }

    public ExceptionItemBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public ExceptionItemBean(String name, String code, String status) {
        this.name = name;
        this.code = code;
        this.status = status;
    }
    /**
     * Leaves code and status null.
     */
    public ExceptionItemBean(String name, boolean selected) {
        this.name = name;
        this.isSelected = selected;
    }

    public ExceptionItemBean(String name, String code, boolean selected) {
        this.name = name;
        this.code = code;
        this.isSelected = selected;
    }


    @Override
    public int getItemType() {
        return type;
    }
}
