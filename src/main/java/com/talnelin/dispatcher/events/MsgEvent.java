package com.talnelin.dispatcher.events;

/**
 * EventBus event carrying an action string.
 */
public class MsgEvent {

    private final String msg;

    public MsgEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
