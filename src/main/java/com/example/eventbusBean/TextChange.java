/*
 * Event object that carries one String, fixed at construction and read back.
 */
package com.example.eventbusBean;

/**
 * 文本变更事件
 *
 */
public class TextChange {
	String text;
	public TextChange(String text){
		this.text = text;		
	}
	public String getText(){
		return text;		
		
	}

}
