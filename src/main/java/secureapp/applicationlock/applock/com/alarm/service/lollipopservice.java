/*
 * Checks the foreground app every 500 ms against locked packages loaded from the database in
 * onCreate, and starts the lock screen chosen by login_type on a match. onStartCommand creates a
 * single Timer when the action is START or missing, and stops it for any other action. Two values
 * carry state across ticks: ServicePreference's setunlock flag and the static mLastPackageName.
 * While setunlock is true no lock screen starts, and the flag is cleared once a package other than
 * the last locked one and other than this app comes to the front.
 */
package secureapp.applicationlock.applock.com.alarm.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import secureapp.applicationlock.applock.activity.NewActivity1;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBase;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.com.gesture.lock.GestureLockActivity;
import secureapp.applicationlock.applock.com.patternlock.activity.PatternLockActivity;

public class lollipopservice extends Service
{
    /**
     * Filled only in onCreate, so packages added to the database later appear only after the
     * service is created again.
     */
    HashMap<String,Boolean> mLockedPackages;
    Timer timer;
    ServicePreference servicePreference;
    /**
     * Static so it outlives ticks and service instances in the process; holds the last package a
     * lock screen was triggered for.
     */
    public static String mLastPackageName = null;
    Context mcontext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mcontext = this;
        servicePreference = new ServicePreference(getApplicationContext());
        mLockedPackages = new HashMap<String,Boolean>();
        // Replaces the empty map just created with the database contents.
        mLockedPackages = GetLockApps();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String mcommand = "START";
        try {
           // On a null intent, which a sticky restart may deliver, this throws and is caught, so
           // mcommand keeps "START"; a missing extra gives null, handled next.
           mcommand = intent.getStringExtra("action");
        } catch(Exception e) {
        
        }
             
        if(mcommand == null) {
             mcommand = "START";
        }
        
        if(mcommand.equalsIgnoreCase("START")) {
            System.out.println("=======Timertask==" + timer);
            // The null check stops repeated START commands from scheduling extra timers.
            if(timer == null) {
                timer = new Timer();
                // First run after 500 ms, then every 500 ms on the Timer's own thread.
                timer.scheduleAtFixedRate(new Timertask(), 500, 500);
            }
        } else {
            // Any action other than START, for example "STOP", stops the timer.
            Stoptimerservice();
        }
        
        Log.e("==>","START_STICKY");
        return START_STICKY;
    }
    
    public void Stoptimerservice() {
        try {
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
                // Reached only when a timer exists, so a stop command with no timer leaves the
                // service running.
                stopService(new Intent(getApplicationContext(),lollipopservice.class));
            }
        } catch(Exception e) {
        }
    }
    
    public class Timertask extends TimerTask {

        @Override
        public void run() {
            IsOpenLockeScreen();
        }
    }
    
    public void IsOpenLockeScreen() {
         try {
            if(servicePreference.GetLockUnlockOrNot()) {
                // Re-arm the lock once the user leaves the unlocked app
                String packageName = printForegroundTask();
                System.out.println("=====Unlockk**************=========" + mLastPackageName + "====" + packageName);
                // With no recorded package the flag is cleared at once.
                if(mLastPackageName == null) {
                    servicePreference.SetLockUnlock(false);
                } else {
                    // Example: the lock opened for package A and the flag is now true; when B
                    // comes to the front and B is not this app, the flag turns false and B is
                    // checked on the next tick. Staying in A or on this app's own screens keeps
                    // it.
                    if(!mLastPackageName.equalsIgnoreCase(packageName) && (!packageName.equalsIgnoreCase(getPackageName()))){
                        servicePreference.SetLockUnlock(false);
                        System.out.println("=====Unlockk=========");
                    } 
                }                
            } else {       
                String mActiveTopPackage =  printForegroundTask();
                System.out.println("======>>>><<<<<====" + mActiveTopPackage);
                // With no usage stats the value is the string "NULL", which passes this check but
                // matches no stored package.
                if(mActiveTopPackage != null) {
                    if(mLockedPackages.size() > 0) {
                        if(mLockedPackages.containsKey(mActiveTopPackage)) {
                            Intent mIntent = GetIntent();
                            if(mIntent != null) {
                                mIntent.putExtra("Packagename", mActiveTopPackage); 
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Started again on every tick while a locked app stays in front
                                // and setunlock remains false.
                                startActivity(mIntent);
                            }
                            // Recorded even when GetIntent returned null, for the unlock check
                            // above.
                            mLastPackageName = mActiveTopPackage;    
                        }
                    }
                }
            }
         } catch(Exception e) {}
    }
    
    private String printForegroundTask() {
        // The string "NULL" is returned when the usage query yields no entries.
        String currentApp = "NULL";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            return componentInfo.getPackageName();
        } else {
            UsageStatsManager usm = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,  time - 1000*1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    // Keyed by last-used time so lastKey gives the most recent use; an entry with
                    // an equal time replaces the earlier one.
                    mySortedMap.put(usageStats.getLastTimeUsed(),usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
            return currentApp;
        }
    }
    
    public Intent GetIntent() {
        Intent mIntent;
        if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 0) {
            mIntent = new Intent(getApplicationContext(), NewActivity1.class);
            // Only the login_type 0 screen receives the extra num = "4".
            Bundle bundle = new Bundle();
            bundle.putString("num","4");
            mIntent.putExtras(bundle);
            return mIntent;
        } else if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 1) {
            mIntent = new Intent(getApplicationContext(), PatternLockActivity.class);
            return mIntent;
        } else if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 3) {
            mIntent = new Intent(getApplicationContext(), GestureLockActivity.class);
            return mIntent;
        }
        // Returned for any other login_type; the caller then starts nothing but still records the
        // package.
        return null;
    }
    
	/**
	 * The values are always true; only the keys are used, as a set of package names.
	 */
	public HashMap<String,Boolean> GetLockApps() {
        HashMap<String,Boolean> mPackageName = new HashMap<String,Boolean>();
        DataBase dataBase = new DataBase(getApplicationContext());
        dataBase.open();
        try {
            Cursor mcursor = dataBase.fetchAll("getapppackage");
            if (mcursor != null && mcursor.getCount()>0) {
                mcursor.moveToFirst();
                do {
                     String packagename = mcursor.getString(mcursor.getColumnIndex("packagename"));
                    mPackageName.put(packagename,true);
                } while (mcursor.moveToNext());
            }
            mcursor.close();
        } catch(Exception e) {}
        dataBase.close();

        return mPackageName;
    }
    
}
