/*
 * Wraps the AdvanceApplockPreferences shared preferences in getter and setter pairs for a saved
 * string of locked apps, an unlock flag and an update flag. Each call reopens the preferences and
 * each setter commits synchronously, so the next read returns the written value.
 */
package secureapp.applicationlock.applock.com.alarm.service;

import android.content.Context;
import android.content.SharedPreferences;

public class ServicePreference {

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	public Context context;
	public ServicePreference(Context _context) {
		this.context = _context;
	}
	public void SetLockApp(String appname) {
		preferences = context.getSharedPreferences("AdvanceApplockPreferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("string_hashmap", appname);
		editor.commit();
	}
	
	public String GetLockApps() {
		preferences = context.getSharedPreferences("AdvanceApplockPreferences", Context.MODE_PRIVATE);
		// Returns null when nothing has been saved.
		return preferences.getString("string_hashmap",null);
	}
	
	
	public void SetLockUnlock(boolean isLockUnlock) {
		preferences = context.getSharedPreferences("AdvanceApplockPreferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("setunlock", isLockUnlock);
		editor.commit();
	}
	
	public boolean GetLockUnlockOrNot() {
		preferences = context.getSharedPreferences("AdvanceApplockPreferences", Context.MODE_PRIVATE);
		// Defaults to false when the flag was never written.
		return preferences.getBoolean("setunlock",false);
	}
	
	public void SaveIsupdate(boolean isupdate) {
		preferences = context.getSharedPreferences("AdvanceApplockPreferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("setupdate", isupdate);
		editor.commit();
	}
	
	public boolean IsUpdate() {
		preferences = context.getSharedPreferences("AdvanceApplockPreferences", Context.MODE_PRIVATE);
		// Defaults to false when the flag was never written.
		return preferences.getBoolean("setupdate",false);
	}
}
