/*
 * Message object carrying one integer follow count, set at construction and returned by
 * getFollowNum.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBus_chartInfoUpdate
 */
public class EventBus_chartInfoUpdate {
    //自定义实体类
    int followNum;
    public EventBus_chartInfoUpdate(int followNum){
        this.followNum = followNum;
    }
    public int getFollowNum() {
        return followNum;
    }
}
