/*
 * Message object carrying one integer follow count, set at construction and returned by
 * getFollowNum.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBus_followInfoUpdate
 */
public class EventBus_followInfoUpdate {
    //自定义实体类
    int followNum;
    public EventBus_followInfoUpdate(int followNum){
        this.followNum = followNum;
    }
    public int getFollowNum() {
        return followNum;
    }
}
