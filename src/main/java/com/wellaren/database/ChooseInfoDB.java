/*
 * Holds one CHOOSE_INFO_DB row as a key id plus seven text values, which ChooseInfoDBDao reads and
 * writes through the full constructor, getters and setters.
 */
package com.wellaren.database;

/**
 * Home filter settings; type "-1" means no filter. Prices and scope are kept as text.
 */
public class ChooseInfoDB {
	
	/**
	 * Boxed so it can be null before insert. A null id lets SQLite choose the row id, which the
	 * DAO then copies back here.
	 */
	private Long id;
	
	private String longitude;
	
	private String latitude;
	
	private String type;
	
	private String sale_begin;
	
	private String sale_end;
	
	private String scope;
	
	private String page;
	
public ChooseInfoDB() {
}

public ChooseInfoDB(Long id) {
	this.id = id;
}

/**
 * The parameters follow the table's column order, and ChooseInfoDBDao.readEntity depends on that
 * order when it builds an entity from a cursor.
 */
public ChooseInfoDB(Long id, String longitude, String latitude, String type,
		String sale_begin, String sale_end, String scope, String page) {
	this.id = id;
	this.longitude = longitude;
	this.latitude = latitude;
	this.type = type;
	this.sale_begin = sale_begin;
	this.sale_end = sale_end;
	this.scope = scope;
	this.page = page;
}

public Long getId() {
	return id;
}

public void setId(Long id) {
	this.id = id;
}

public String getLongitude() {
	return longitude;
}

public void setLongitude(String longitude) {
	this.longitude = longitude;
}

public String getLatitude() {
	return latitude;
}

public void setLatitude(String latitude) {
	this.latitude = latitude;
}

public String getType() {
	return type;
}

public void setType(String type) {
	this.type = type;
}

public String getSale_begin() {
	return sale_begin;
}

public void setSale_begin(String sale_begin) {
	this.sale_begin = sale_begin;
}

public String getSale_end() {
	return sale_end;
}

public void setSale_end(String sale_end) {
	this.sale_end = sale_end;
}

public String getScope() {
	return scope;
}

public void setScope(String scope) {
	this.scope = scope;
}

public String getPage() {
	return page;
}

public void setPage(String page) {
	this.page = page;
}

}
