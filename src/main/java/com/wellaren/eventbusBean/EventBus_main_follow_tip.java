/*
 * Message object carrying one boolean tip flag, set at construction and returned by getStatus.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBus_main_follow_tip
 */
public class EventBus_main_follow_tip {
    boolean tipflag;
    public EventBus_main_follow_tip(boolean tipflag){
        this.tipflag = tipflag;

    }

    public boolean getStatus() {
        return tipflag;
    }

}
