/*
 * greenDAO entity holding the find-friend settings: a region choice, a sex type and whether a
 * search has run. DBHelper stores it by primary key and reads back the last loaded row.
 */
package com.wellaren.database;

public class ChooseFriendInfoDB {
	
	private Long id;
	
	/**
	 * Boxed Integer, so a row built with the id-only constructor leaves this and the other
	 * settings null.
	 */
	private Integer region_select;
	
	private Integer sex_type;
	
	private Boolean has_search;
	
public ChooseFriendInfoDB() {
}

public ChooseFriendInfoDB(Long id) {
	this.id = id;
}

public ChooseFriendInfoDB(Long id, Integer region_select, Integer sex_type,
		Boolean has_search) {
	this.id = id;
	this.region_select = region_select;
	this.sex_type = sex_type;
	this.has_search = has_search;
}

public Long getId() {
	return id;
}

public void setId(Long id) {
	this.id = id;
}

public Integer getRegion_select() {
	return region_select;
}

public void setRegion_select(Integer region_select) {
	this.region_select = region_select;
}

public Integer getSex_type() {
	return sex_type;
}

public void setSex_type(Integer sex_type) {
	this.sex_type = sex_type;
}

public Boolean getHas_search() {
	return has_search;
}

public void setHas_search(Boolean has_search) {
	this.has_search = has_search;
}

}
