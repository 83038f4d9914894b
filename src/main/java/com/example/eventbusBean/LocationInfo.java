/*
 * Event object that carries one int status, fixed at construction.
 */
package com.example.eventbusBean;

public class LocationInfo {
	int status;
	
	public LocationInfo(int status){
		this.status=status;		
	}
	public int getStatus(){
		return status;		
		
	}

}
