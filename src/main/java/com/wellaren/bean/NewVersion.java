/*
 * Public-field record of a version string, a message and a url.
 */
package com.wellaren.bean;

public class NewVersion {
	public String version;
	public String msg;
	public String url;
}
