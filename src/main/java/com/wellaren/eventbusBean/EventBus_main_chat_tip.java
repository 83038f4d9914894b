/*
 * Message object carrying one boolean flag, set at construction and returned by getStatus.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBus_main_chat_tip
 */
public class EventBus_main_chat_tip {
    boolean tipflag;
    public EventBus_main_chat_tip(boolean tipflag){
        this.tipflag = tipflag;

    }

    public boolean getStatus() {
        return tipflag;
    }

}
