/*
 * Application class that sets up MultiDex, activates Facebook app event logging and keeps itself
 * in a static field for getInstance.
 */
package net.mivofen.common;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.appevents.AppEventsLogger;

public class OOMainApplication extends Application{
	
	static OOMainApplication instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so the secondary dex files load before onCreate and any
		// later code needs them.
		MultiDex.install(this);
	}

	public static OOMainApplication getInstance(){
		return instance;
	}
	public void startSmartBeatLoging(String mode,String version){
		
	}

	public void setSmartBeatPlayerID(int playerId) {

	}
	
	
}
