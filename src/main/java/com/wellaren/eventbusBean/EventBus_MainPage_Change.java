/*
 * Message object holding one integer No, set at construction and returned unchanged by getNo.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBus_MainPage_Change
 */
public class EventBus_MainPage_Change {
    //自定义实体类
    int No;

    public EventBus_MainPage_Change(int No) {
        this.No = No;
    }

    public int getNo() {
        return No;
    }

}
