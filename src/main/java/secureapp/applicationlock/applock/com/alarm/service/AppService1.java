/*
 * Runs as a sticky service whose background loop finds the app in front and launches the chosen
 * lock screen when it matches a package stored in the local database. onCreate starts one
 * LockerThread, and the loop runs until onDestroy sets the volatile destroyed flag or usage stats
 * come back empty. The "Lock" string in the "pref" preferences is the state the loop shares with
 * compareForHomeButton2: seeing the launcher sets it to "False", and a match sets it to "True". As
 * a result, the lock screen opens once per visit instead of on every 50 ms pass.
 */
package secureapp.applicationlock.applock.com.alarm.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import secureapp.applicationlock.applock.activity.NewActivity1;
import secureapp.applicationlock.applock.com.appthruster.utils.Constant;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBase;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.com.gesture.lock.GestureLockActivity;
import secureapp.applicationlock.applock.com.patternlock.activity.PatternLockActivity;

public class AppService1 extends Service {

	Handler handler = new Handler();

	Context context;

	ActivityManager activityManager;

	Context mcontext;

	private static final int REQ_ENTER_PATTERN = 2;
	char[] patterndata;

	static final String MY_ACTION = "MY_ACTION";

	/**
	 * Volatile so the write made in onDestroy on the main thread is seen by the polling thread's
	 * loop condition.
	 */
	volatile boolean destroyed;

	public AppService1() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		mcontext = context;
		// The inner Runnable keeps a reference to this instance and polls until destroyed is set.
		new Thread(new LockerThread()).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intent contents are ignored; because onCreate starts the thread, a service the system
		// recreates after being killed starts polling again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends this instance's loop; a new start creates a fresh one
		destroyed = true;
	}

	/**
	 * Polls the foreground app and shows the configured lock screen when a locked package comes up.
	 */
	class LockerThread implements Runnable {


		Intent pwdIntent;

		@Override
		public void run() {

			while (!destroyed) {
				Intent intent = null;
				// login_type picks the screen: 0 opens NewActivity1, 1 the pattern lock, 3 the
				// gesture lock; the preference may be read up to three times per pass.
				if (Utils.getIntegerFromUserDefaults(mcontext, "login_type") == 0) {
					intent = new Intent(AppService1.this, NewActivity1.class);
				} else if (Utils.getIntegerFromUserDefaults(mcontext, "login_type") == 1) {
					intent = new Intent(mcontext, PatternLockActivity.class);
				} else if (Utils.getIntegerFromUserDefaults(mcontext, "login_type") == 3) {
					intent = new Intent(mcontext, GestureLockActivity.class);
				}
				// NEW_TASK is required because the activity is started from a service context,
				// which has no task of its own.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				final ActivityManager am = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);

				String foregroundApp = "";

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					foregroundApp = printForegroundTask();
				} else {
					// Before Android 5.0, getRunningTasks(1) reports the top task of any app, so
					// its top activity's package is the app in front.
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
					ComponentName componentInfo = tasks.get(0).topActivity;
					foregroundApp = componentInfo.getPackageName();
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Checkforpackagename is false only for null (no usage stats). In that case
					// app_permission is set to 1 and the loop ends for good.
					if (Checkforpackagename(foregroundApp) == false) {
						Constant.app_permission = 1;
						break;
					} else {
						Constant.app_permission = 0;
					}
				}

				// Reset the lock state when the launcher is in front
				final Intent mIntent = new Intent(Intent.ACTION_MAIN);
				mIntent.addCategory(Intent.CATEGORY_HOME);
				// Resolving the HOME intent finds whichever launcher is installed, so the
				// comparison does not depend on one launcher package.
				final ResolveInfo homeInfo = mcontext.getPackageManager().resolveActivity(mIntent, PackageManager.MATCH_DEFAULT_ONLY);
				compareForHomeButton2(homeInfo.activityInfo.packageName, foregroundApp);


				DataBase dataBase;
				Cursor mcursor;
				if (getpreferences("Lock").equalsIgnoreCase("True")) {

					// A new database connection is opened on each pass and closed at the end of
					// that pass in both branches below.
					dataBase = new DataBase(context);
					dataBase.open();
					mcursor = dataBase.fetchAll("getapppackage");
					mcursor.moveToFirst();
				} else {
					dataBase = new DataBase(context);
					dataBase.open();
					mcursor = dataBase.fetchAll("getapppackage");
					mcursor.moveToFirst();
				}

				if (mcursor != null && mcursor.getCount() > 0) {
					if (mcursor.moveToFirst()) {
						do {

							// A match counts only while Lock is "False", and it sets "True" first.
							// Example: the user opens a stored package, Lock becomes "True" and
							// the screen starts; 50 ms later the same package is still in front
							// but Lock is "True", so nothing more happens until the launcher is
							// seen.
							if (foregroundApp.equalsIgnoreCase(mcursor.getString(mcursor.getColumnIndex("packagename"))) && getpreferences("Lock").equalsIgnoreCase("False")) {
								SavePreferences("Lock", "True");
								// valid_edapplock of 0 lets the screen start; any other value
								// still sets Lock to "True" but shows nothing.
								if (Utils.getFromUserDefaults1(AppService1.this, "valid_edapplock") == 0) {
									// Hands the matched package to the lock activity in the
									// Packagename extra.
									intent.putExtra("Packagename", foregroundApp);
									mcontext.startActivity(intent);
								}


							} else {
							}
						} while (mcursor.moveToNext());
					}
					mcursor.close();
					dataBase.close();

					try {
						// This 50 ms pause sets the polling rate, about 20 passes a second plus
						// the time each pass takes.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else {
					mcursor.close();
					dataBase.close();
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	String[] getActivePackagesCompat() {
		// Uses the activityManager field, which is assigned only inside the polling loop, and
		// returns a one-element array.
		final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		final ComponentName componentName = taskInfo.get(0).topActivity;
		final String[] activePackages = new String[1];
		activePackages[0] = componentName.getPackageName();
		return activePackages;
	}

	String[] getActivePackages() {
		final Set<String> activePackages = new HashSet<String>();
		final List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		// Gathers the packages of every process marked IMPORTANCE_FOREGROUND; the set drops
		// duplicates when processes share a package.
		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				activePackages.addAll(Arrays.asList(processInfo.pkgList));
			}
		}
		return activePackages.toArray(new String[activePackages.size()]);
	}

	/**
	 * Returns true when the launcher package equals the foreground one, writing "False" only if
	 * Lock is not already "False".
	 */
	public boolean compareForHomeButton2(String homedustbin, String appdustbin) {
		if (homedustbin.equals(appdustbin)) {
			if (getpreferences("Lock").equalsIgnoreCase("False")) {

			} else {
				SavePreferences("Lock", "False");
			}
			Log.e("current home page set", "true");
			return true;
		} else {
			return false;
		}
	}

	private void SavePreferences(String key, String value) {
		SharedPreferences sharedPreferences = mcontext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the polling thread's next read sees the new value.
		editor.commit();
	}

	private String getpreferences(String key) {
		SharedPreferences pref = mcontext.getSharedPreferences("pref", MODE_PRIVATE);
		// An unset key reads as "0", which equals neither "True" nor "False", so no match starts a
		// lock screen until the launcher has been seen once.
		String val = pref.getString(key, "0");
		return val;
	}

	/**
	 * Picks the package most recently used in the last 1,000,000 ms (about 16.7 minutes). With no
	 * stats (usage access not granted) it returns null. Equal last-used times keep the later entry.
	 */
	private String printForegroundTask() {
		String currentApp = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
			long time = System.currentTimeMillis();
			List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
			if (appList != null && appList.size() > 0) {
				SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
				for (UsageStats usageStats : appList) {
					// Keying by last-used time lets lastKey below select the newest entry.
					mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
				}
				if (mySortedMap != null && !mySortedMap.isEmpty()) {
					currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
				}
			}
		} else {
			ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
			// Before Android 5.0 the first running process's name stands for the app in front.
			currentApp = tasks.get(0).processName;
		}

		Log.e("adapter", "Current App in foreground is: " + currentApp);
		return currentApp;
	}

	public boolean Checkforpackagename(Object ob) {
		if (ob != null)
			return true;
		else
			return false;
	}

}
