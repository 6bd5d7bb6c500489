/*
 * Builds the app-wide shared objects once, when the process starts, and exposes them through
 * static fields and getters: a persistent cookie store, a device ID source, the activity stack,
 * four preference managers, push messaging and the image loader. Other code reaches these through
 * the static fields, so each stays null until onCreate has run.
 */
package com.obdaza.global;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class GlobalApplication extends Application {
	public static final String TAG = GlobalApplication.class.getSimpleName();

	/**
	 * Each manager is opened on its own Prefs constant: user, group, baby and setting prefs.
	 */
	public static SharedPreferencesManager UserSPM, GroupSPM, BabySPM, SettingSPM;
	public static DeviceIDFactory DeviceIDFactoryInstance;
	public static PersistentCookieStore CookieStore;
	public static GlobalActivityManager activityManager;

	@Override
	public void onCreate() {
		super.onCreate();

		CookieStore = new PersistentCookieStore(getApplicationContext());
		DeviceIDFactoryInstance = new DeviceIDFactory(getApplicationContext());
		activityManager = GlobalActivityManager.getInstance();

		UserSPM = new SharedPreferencesManager(getApplicationContext(),
				SharedPreferencesManager.Prefs.user_prefs);
		GroupSPM = new SharedPreferencesManager(getApplicationContext(),
				SharedPreferencesManager.Prefs.group_prefs);
		BabySPM = new SharedPreferencesManager(getApplicationContext(),
				SharedPreferencesManager.Prefs.baby_prefs);
		SettingSPM = new SharedPreferencesManager(getApplicationContext(),
				SharedPreferencesManager.Prefs.setting_prefs);

		JPushInterface.init(this);

		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(29360128))
				.memoryCacheSize(29360128)
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000))
				.build();
		// Images held in memory are limited to 480×800, and the memory cache is capped at 29360128
		// bytes (28 × 1024 × 1024, or 28 MiB). The downloader waits 5 s to connect and 30 s to
		// read, given in milliseconds. ImageLoader must be initialised here before any screen
		// loads an image.
		ImageLoader.getInstance().init(config);

		Log.d(TAG, "onCreate");
	}

	public static PersistentCookieStore getCookieStore() {
		return CookieStore;
	}

	/**
	 * Needs onCreate to have run first, and formats the device ID object with its toString.
	 */
	public static String getDeviceStringUUID() {
		return DeviceIDFactoryInstance.getDeviceID().toString();
	}

	public static GlobalActivityManager getActivityManager() {
		return activityManager;
	}

	public static SharedPreferencesManager getUserSPM() {
		return UserSPM;
	}

	public static SharedPreferencesManager getGroupSPM() {
		return GroupSPM;
	}

	public static SharedPreferencesManager getBabySPM() {
		return BabySPM;
	}

	public static SharedPreferencesManager getSettingSPM() {
		return SettingSPM;
	}
}
