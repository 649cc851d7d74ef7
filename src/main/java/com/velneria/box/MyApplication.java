/*
 * Holds process-wide state for the app. onCreate records the package version, writes the bundled
 * default avatar to a file, starts the IM library, and starts a location client whose callback
 * keeps the static location and city current. The IM login name and password live in a private
 * "im" preferences file. logout ends the IM session, clears the stored password and drops the
 * contact map.
 */
package com.velneria.box;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.velneria.box.huanxin.domain.IMUser;
import com.velneria.box.util.SharedConfig;

import java.util.Map;

/**
 * The application: version, the member's location, the IM session, and the default avatar file
 * that the screens read when the member has no photo of their own.
 */
public class MyApplication extends com.telratix.android.common.MyApplication {

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static MyApplication instance;
	/** The member's last known location, kept up to date from the start. */
	public static BDLocation locData;
	public static String locationCity;
	public static String currentUserNick = "";
	public static String versionName;
	public static int versionCode;

	private Map<String, IMUser> contactList;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, versionName stays null and versionCode stays 0.
			e.printStackTrace();
		}
		SharedConfig.saveFile(BitmapFactory.decodeResource(getResources(), R.drawable.avatar), SharedConfig.PATH_IMAGE, "avatar.jpg");
		EMChat.getInstance().init(this);
		LocationClient locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				locData = location;
				// The city read here is what the city list shows in its location row.
				locationCity = location.getCity();
			}
		});
		locationClient.start();
	}

	private SharedPreferences imPreferences() {
		return getSharedPreferences("im", Context.MODE_PRIVATE);
	}

	public void setUserName(String userName) {
		imPreferences().edit().putString("username", userName).commit();
	}

	public String getUserName() {
		// Returns null when no name has been stored.
		return imPreferences().getString("username", null);
	}

	public void setPassword(String password) {
		imPreferences().edit().putString("pwd", password).commit();
	}

	public void setContactList(Map<String, IMUser> contactList) {
		this.contactList = contactList;
	}

	/** Ends the IM session and forgets its password and contacts. */
	public void logout() {
		EMChatManager.getInstance().logout();
		// Writing null under "pwd" leaves no password to read back.
		setPassword(null);
		contactList = null;
	}
}
