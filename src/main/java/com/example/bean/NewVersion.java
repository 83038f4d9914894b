/*
 * Holds version, url and msg strings, each null until assigned.
 */
package com.example.bean;

public class NewVersion {
	public String version = null;
	public String url = null;
	public String msg = null;
}
