/*
 * Message object wrapping a list of MiFriendListInfo, set at construction and returned by the
 * getter.
 */
package com.wellaren.eventbusBean;

import com.wellaren.bean.MiFriendListInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * ClassName: EventBus_MiFriendInfoListBean
 */
public class EventBus_MiFriendInfoListBean {

    /**
     * The constructor replaces this empty LinkedList at once through the setter, so a reader gets
     * the caller's own list object, or null if null was passed.
     */
    private List<MiFriendListInfo> friendInfoBeans = new LinkedList<MiFriendListInfo>();
    public EventBus_MiFriendInfoListBean(List<MiFriendListInfo> friendInfoBeans){
        setFriendInfoBeans(friendInfoBeans);
    }

    public List<MiFriendListInfo> getFriendInfoBeans() {
        return friendInfoBeans;
    }

    public void setFriendInfoBeans(List<MiFriendListInfo> friendInfoBeans) {
        this.friendInfoBeans = friendInfoBeans;
    }
}
