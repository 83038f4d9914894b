/*
 * Message object holding one home id string, set at construction and returned by getHomeId.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBus_HomeReleaseInfoCancelBean
 */
public class EventBus_HomeReleaseInfoCancelBean {
    //自定义实体类
    String homeId;
    public EventBus_HomeReleaseInfoCancelBean(String homeId){
        this.homeId = homeId;
    }
    public String getHomeId() {
        return homeId;
    }
}
