/*
 * Holds fixed settings: the local database name and schema version, backend server hosts for three
 * stages, public web pages, and the text encoding name.
 */
package com.obdaza.global;

public class GlobalConfig {
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "obdaza.db";

	public static final String BACKEND_SERVER = "http://pub.photoapp.example";
	/**
	 * Unlike BACKEND_SERVER, these three hold only a host, plus a port for dev, with no scheme.
	 */
	public static final String BACKEND_SERVER_DEV = "dev.photoapp.example:9999";
	public static final String BACKEND_SERVER_PRE = "pre.photoapp.example";
	public static final String BACKEND_SERVER_PUB = "pub.photoapp.example";

	public static final String OFFICIAL_WEBSITE = "http://www.photoapp.example";
	public static final String HELP_WEBSITE = "http://www.photoapp.example/help.html";
	
	public static final String EncodingCharacterSet = "UTF-8";
}
