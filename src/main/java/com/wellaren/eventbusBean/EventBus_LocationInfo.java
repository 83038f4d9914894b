/*
 * Message object holding one integer status, set at construction and returned by getStatus.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBus_LocationInfo
 */
public class EventBus_LocationInfo {
    int status;
    public EventBus_LocationInfo(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
