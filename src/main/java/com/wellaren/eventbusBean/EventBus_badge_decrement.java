/*
 * Message object carrying one integer amount, set at construction and returned by getNumber.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBus_badge_decrement
 */
public class EventBus_badge_decrement {

    int num;
    public  EventBus_badge_decrement(int num){
        this.num = num;
    }

    public int getNumber() {
        return num;
    }
}
