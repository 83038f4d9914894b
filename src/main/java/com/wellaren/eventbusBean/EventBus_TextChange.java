/*
 * Message object holding one text string, set at construction and returned by getText.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBus_TextChange
 */
public class EventBus_TextChange {
    //自定义实体类
    String text;
    public EventBus_TextChange(String text){
        this.text = text;
    }
    public String getText() {
        return text;
    }
}
