package com.talnerix.mp1.application;

import android.app.Application;

import com.talnerix.mp1.common.AppPaths;

import java.io.File;

/**
 * The app's Application, named in AndroidManifest.xml and created by the host when the app starts.
 */
public class Mp1Application extends Application {

	private static Mp1Application instance;

	public static Mp1Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppPaths.DB_DIR = getDatabasePath("db").getParent() + File.separator;
	}
}
