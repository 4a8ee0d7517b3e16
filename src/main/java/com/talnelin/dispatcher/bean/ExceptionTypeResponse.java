/*
 * Holds an exception type list whose entries are ExceptionItemBean, so each entry comes with its
 * selection flag and item type.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class ExceptionTypeResponse {

    public String code;
    public String errmsg;
    public String title;
    public int type;
    public List<ExceptionItemBean> data;

}
