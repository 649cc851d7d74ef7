/*
 * Holds a static app context and current nickname, plus preference key names and unset credential
 * fields.
 */
package com.velneria.box.huanxin;

import android.content.Context;

public class HXApplication {
	
	public static Context applicationContext;
	
	public static String currentUserNick = "";
	
	public final String PREF_USERNAME = "username";
	
	private static final String PREF_PWD = "pwd";
	
	private String userName = null;
	private String password = null;
}
