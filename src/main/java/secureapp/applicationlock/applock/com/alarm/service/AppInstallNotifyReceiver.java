/*
 * Handles app install, removal and boot broadcasts for the app locker. On removal it deletes the
 * package's lock rows from both databases. For a theme package it also flags the theme's entry in
 * the JSON list kept by PrefUtils as not downloaded, and restores the default look if that theme
 * was active. On install it adds the app to DataBaseNew unless it is the home launcher, records
 * theme packages in the same list, and may offer a lock dialog, offer to apply a theme, or post a
 * notification. On boot it starts AppService1 and arms a repeating alarm. Every helper and both
 * inner tasks read the Context field stored by onReceive.
 */
package secureapp.applicationlock.applock.com.alarm.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.activity.FirstActivity;
import secureapp.applicationlock.applock.com.appthruster.object.ThemeData;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBase;
import secureapp.applicationlock.applock.com.appthruster.utils.DataBaseNew;
import secureapp.applicationlock.applock.com.appthruster.utils.PrefUtils;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;

public class AppInstallNotifyReceiver extends BroadcastReceiver {
    /**
     * Set at the start of onReceive, and read by every helper method and both inner tasks, so none
     * of them can work before a broadcast has arrived.
     */
    Context context;
    /**
     * Theme list decoded from the JSON string PrefUtils keeps under getTheme. It is rebuilt on
     * each theme install or removal and written back whole with setTheme.
     */
    ArrayList<ThemeData> appDatas;
    Gson gson = new Gson();


    /**
     * Schedules AppService1 to be started by the alarm system, first at the current time and then
     * every 500 ms, with RTC_WAKEUP so the device wakes for it. It runs only from KitKat on, and
     * any exception is swallowed, so a failure leaves no alarm and reports nothing.
     */
    public static void startAlaramService(Context c) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(c, AppService1.class);
                PendingIntent pi;
                // Request code 0 and no flags give an equal PendingIntent on every call, so a
                // repeated call replaces the earlier alarm rather than adding a second one.
                pi = PendingIntent.getService(c, 0, i, 0);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 500, pi);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Dispatches on the action string alone; any other action falls through all three branches and
     * does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // The data URI has the form "package:<name>", so the scheme-specific part is the bare
        // package name.
        // An update sends a removal with EXTRA_REPLACING before its add: the package's rows stay.
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            String intentData = intent.getData().getEncodedSchemeSpecificPart();
            DataBase db = new DataBase(context);
            db.open();
            // Deletes only this package's rows with flag 1, the same flag the lock dialog inserts.
            // sqlEscapeString quotes the name, so a quote character in it cannot break the where
            // clause.
            db.delete("getapppackage", "packagename=" + DatabaseUtils.sqlEscapeString(intentData) + " and flag=1");
            db.close();


            /*DELETe FROM DATA BASE*/
            DataBaseNew dataBaseNew = new DataBaseNew(context);
            dataBaseNew.open();
            dataBaseNew.delete(intentData);
            dataBaseNew.close();


            /*CHECK WHETHER THE REMOVED PACKAGE IS A THEME PACKAGE*/
            if (intentData.contains(context.getResources().getString(R.string.theme_packagename))) {

                ThemeData appData = new ThemeData();
                Type type = new TypeToken<List<ThemeData>>() {
                }.getType();
                // An empty stored string means no theme list has been saved yet, so there is
                // nothing to update.
                if (!PrefUtils.getTheme(context).equals("")) {

                    appDatas = gson.fromJson(PrefUtils.getTheme(context), type);


                    // The probe carries only the package name. indexOf matches it through
                    // ThemeData.equals, so a hit depends on how that class defines equality.
                    appData.setPackagename(intentData);
                    if (appDatas.indexOf(appData) != -1) {
                        int pose = appDatas.indexOf(appData);


                        // The entry is replaced in place by a copy with is_download false and the
                        // other four fields kept. The theme stays listed at the same position but
                        // shows as not installed.
                        ThemeData appData1 = new ThemeData();

                        appData1.setIs_download(false);
                        appData1.setBanner_img(appDatas.get(pose).getBanner_img());
                        appData1.setBanner_name(appDatas.get(pose).getBanner_name());
                        appData1.setPackagename(appDatas.get(pose).getPackagename());
                        appData1.setTheme_id(appDatas.get(pose).getTheme_id());

                        appDatas.remove(pose);
                        appDatas.add(pose, appData1);

                    }

                    // Written back even when nothing matched, which only re-serialises the
                    // unchanged list.
                    PrefUtils.setTheme(context, gson.toJson(appDatas));

                }


                /*IS DELETE THEN SET DEFAULT THEME*/
                if (Utils.getThemeType(context, "theme_type").equals((intentData))) {
                    LockAsyncBackground ob = new LockAsyncBackground(intentData);
                    ob.execute();
                }
            }

        } else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {


            String intentData = intent.getData().getEncodedSchemeSpecificPart();
            String appName = intentData;
            Drawable icon = null;
            // If the package cannot be found, appName stays the package name and icon null.
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(intentData, 0);
                icon = context.getPackageManager().getApplicationIcon(ai);
                appName = (String) context.getPackageManager().getApplicationLabel(ai);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }////GET DEFAULT HOME SCREEN NAME

            // Resolving the default handler of the HOME intent gives the current launcher package.
            // That package is kept out of the app list.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);

            ResolveInfo ri = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
            String currentHomePackage = ri.activityInfo.packageName;

            if (!intentData.equals(currentHomePackage)) {
                DataBaseNew dataBaseNew = new DataBaseNew(context);
                dataBaseNew.open();
                // Apostrophes in the label are replaced by ^ before storing, so a label such as
                // "Kid's Game" is stored as "Kid^s Game".
                dataBaseNew.inserAppList(intentData, "0", appName.replaceAll("'", "^"), "1");
                dataBaseNew.close();
            }


            /*CHECK WHETHER THE ADDED PACKAGE IS A THEME PACKAGE*/
            if (intentData.contains(context.getResources().getString(R.string.theme_packagename))) {

                Log.e("packagename", "true" + intentData);
                ThemeData appData = new ThemeData();
                Type type = new TypeToken<List<ThemeData>>() {
                }.getType();
                // On the first theme ever installed, the list is built fresh. Entry 0 is the app's
                // own default theme with theme_id "0", and the new package follows with theme_id
                // "1".
                if (PrefUtils.getTheme(context).equals("")) {
                    appDatas = new ArrayList<>();


                    ThemeData appData1 = new ThemeData();
                    appData1.setPackagename(context.getPackageName());
                    appData1.setTheme_id("0");
                    appData1.setBanner_name("default");
                    appData1.setBanner_img(context.getString(android.R.string.cancel));
                    appData1.setIs_download(true);
                    appDatas.add(appData1);

                    appData = new ThemeData();
                    appData.setIs_download(true);
                    appData.setBanner_img("banner");
                    appData.setBanner_name(appName);
                    appData.setTheme_id("1");
                    appData.setPackagename(intentData);

                    Log.e("data added", "true");

                    // The new theme is listed only if its package has a drawable named banner.
                    // getDrawable returns null otherwise, and also when the package cannot be
                    // found.
                    if (getDrawable(intentData, "banner") != null) {
                        appDatas.add(appData);

                    }


                    PrefUtils.setTheme(context, gson.toJson(appDatas));

                } else {


                    appDatas = gson.fromJson(PrefUtils.getTheme(context), type);


                    appData.setPackagename(intentData);
                    if (appDatas.indexOf(appData) != -1) {
                        int pose = appDatas.indexOf(appData);
                        // A reinstalled theme keeps its position and fields but is flagged as
                        // downloaded again.
                        ThemeData appData1 = new ThemeData();

                        appData1.setIs_download(true);
                        appData1.setBanner_img(appDatas.get(pose).getBanner_img());
                        appData1.setBanner_name(appDatas.get(pose).getBanner_name());
                        appData1.setPackagename(appDatas.get(pose).getPackagename());
                        appData1.setTheme_id(appDatas.get(pose).getTheme_id());

                        appDatas.remove(pose);
                        appDatas.add(pose, appData1);

                    } else {
                        // A theme not yet listed is appended with theme_id "1", the same id this
                        // branch gives every newly added theme.
                        appData = new ThemeData();

                        appData.setIs_download(true);
                        appData.setBanner_img("banner");
                        appData.setBanner_name(appName);
                        appData.setTheme_id("1");
                        appData.setPackagename(intentData);

                        Log.e("data added", "true");
                        if (getDrawable(intentData, "banner") != null) {
                            appDatas.add(appData);
                        }


                    }
                    PrefUtils.setTheme(context, gson.toJson(appDatas));

                }
                // The banner check runs again here, so a theme without a banner is neither listed
                // nor offered. A theme with one brings up the apply dialog.
                if (getDrawable(intentData, "banner") != null) applyTheme(intentData);
            }


            // The lock prompt needs all of these: the package isn't this app, a PIN is set,
            // new_app_reminder is 0, Marshmallow or later, overlay permission granted, and not a
            // theme package. Below Marshmallow it never appears.
            if (!intentData.equalsIgnoreCase(context.getPackageName())) {
                if (!Utils.getFromUserDefaults(context, "pin").equals("")) {
                    if (Utils.getIntegerFromUserDefaults(context, "new_app_reminder") == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(context)) {
                                if (!intentData.contains(context.getResources().getString(R.string.theme_packagename))) {
                                    addMessageDailogue(intentData, appName, icon);
                                }
                            }
                        }
                    }
                }
            }

            /*CHECK APP INSTALL ALERT*/
            if (Utils.getIntegerFromUserDefaults(context, "app_install_alert") == 1) {
                // Needs app_install_alert set to 1, and this app's own install or update never
                // triggers it.
                if (!intentData.equals(context.getPackageName())) {
                    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                    // Only the top running task is checked. No notification is posted while this
                    // app is in the foreground. From Android 5.0 only this app's own tasks are
                    // listed, so an empty list means it is not in front.
                    List<ActivityManager.RunningTaskInfo> mTasks = mActivityManager.getRunningTasks(1);


                    if (mTasks.isEmpty() || !mTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())) {

                        String msgg = "Protected by " + context.getResources().getString(R.string.app_name);
                        // Notification id 12 is fixed, so a later install replaces the previous
                        // install notification instead of stacking beside it.
                        displayNotification(msgg, appName + " is safe", "hello", 12);
                    }
                }
            }


        } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {


            // On boot, AppService1 is started once at once, and the alarm then keeps starting it
            // every 500 ms.
            context.startService(new Intent(context,
                    AppService1.class));
            startAlaramService(context);



        }
    }

    /**
     * Shows an overlay dialog asking whether to lock the newly installed app. It needs overlay
     * permission, which the only caller checks first. "Later" just dismisses; "Lock" records the
     * package as locked in both databases.
     */
    private void addMessageDailogue(final String packagename, final String appName, final Drawable drawable) {
        final Dialog dialog = new Dialog(context);
        // The system-alert window type must be set before show, because a receiver context has no
        // activity window for a normal dialog to attach to.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailogue_addmessage);

        TextView tv_name = (TextView) dialog.findViewById(R.id.tvAppNmae);
        tv_name.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "font.otf"));
        TextView tv_later = (TextView) dialog.findViewById(R.id.tvlater);
        tv_later.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "font.otf"));
        TextView tv_lock = (TextView) dialog.findViewById(R.id.tvlovck);
        tv_lock.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "font.otf"));
        TextView tv_App = (TextView) dialog.findViewById(R.id.app);
        tv_App.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "font.otf"));
        ImageView ivAppIcon = (ImageView) dialog.findViewById(R.id.ivappicon);
        // The drawable is null when the package lookup in onReceive failed, and then the icon
        // stays empty.
        ivAppIcon.setImageDrawable(drawable);


        tv_name.setText("Lock " + appName + "?");
        tv_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inserted row carries flag "1", the value the removal branch deletes by.
                // DataBaseNew is then updated with "1" for the same package.
                ContentValues cv = new ContentValues();
                cv.put("packagename", packagename);

                cv.put("flag", "1");
                DataBase db = new DataBase(context);
                db.open();
                db.insert("getapppackage", cv);
                db.close();

		/*UPDATE DATABASENEW*/

                DataBaseNew dataBaseNew = new DataBaseNew(context);
                dataBaseNew.open();
                dataBaseNew.updateAppList(packagename, "1");
                dataBaseNew.close();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Asks in a non-cancelable system-alert dialog whether to switch to the newly installed theme.
     * OK copies its images in the background through LockAsync; Cancel changes nothing.
     */
    public void applyTheme(final String packagename) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.lout_changetheme, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(dialogView);

        dialog.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                  /*CALL ASYNC TASK SET ALL THEME*/
                        LockAsync ob = new LockAsync(packagename);
                        ob.execute();
                        dialog.cancel();

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        alertDialog.show();
    }

    /**
     * Posts a maximum-priority, auto-cancelling notification with a custom layout showing title
     * and text. Tapping it opens FirstActivity with m_type "12"; CLEAR_TOP and SINGLE_TOP reuse an
     * instance already on top of the stack.
     */
    public void displayNotification(String text, String title, String tag, int id) {
        /** Creating an Long integer */
        long when = System.currentTimeMillis();
        /** Creating an NotificationManager */
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, FirstActivity.class);
        intent.putExtra("m_type", "12");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification noti = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.iv_notification_icon)

                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT)).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true).build();

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.appinstall_custom_notification);
        contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);

        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.text, text);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            contentView.setTextColor(R.id.title, context.getResources().getColor(R.color.black));
            contentView.setTextColor(R.id.text, context.getResources().getColor(R.color.black));
        } else {
            contentView.setTextColor(R.id.title, context.getResources().getColor(R.color.black));
            contentView.setTextColor(R.id.text, context.getResources().getColor(R.color.black));
        }
        // The custom RemoteViews replace the builder's default content layout on the built
        // notification.
        noti.contentView = contentView;

        /** Setting the defaults  must add permission VIBRATE */
        noti.defaults |= Notification.DEFAULT_LIGHTS;
        noti.defaults |= Notification.DEFAULT_SOUND;
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        // Posting again with the same id updates the notification already shown under it.
        nm.notify(id, noti);

    }

    /**
     * Loads a drawable by name from another installed package's resources and returns its bitmap,
     * or null if the package is not installed or has no such drawable. getIdentifier returns 0 for
     * a missing name, which is why resID is checked before loading.
     */
    public Bitmap getDrawable(String ApkName, String img) {
        int resID = 0;
        Resources resources;
        Bitmap bitmap = null;
        try {
            resources = context.getPackageManager()
                    .getResourcesForApplication(ApkName);
            resID = resources.getIdentifier(img, "drawable",
                    ApkName);

            Log.d("tag", "resID = " + resID);
            if (resID != 0) {
                bitmap = ((BitmapDrawable) resources.getDrawable(resID)).getBitmap();
            }
            Log.d("tag", "resID = " + resID);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Looks up a named drawable in another package and returns its entry name, or null when the
     * package isn't installed.
     */
    public String getDrawableName(String ApkName, String img) {
        int resID = 0;
        Resources resources;
        String name = null;
        try {
            resources = context.getPackageManager()
                    .getResourcesForApplication(ApkName);
            resID = resources.getIdentifier(img, "drawable",
                    ApkName);

            name = resources.getResourceEntryName(resID);


        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return name;
    }

    /**
     * Restores the default look. The theme type becomes this app's package, the wallpaper name
     * becomes applock_0's entry name, and both the digit and pattern backgrounds are decoded from
     * applock_0 and saved.
     */
    public class LockAsyncBackground extends AsyncTask<Void, String, Void> {
        String packagename;

        public LockAsyncBackground(String packagename) {

            this.packagename = packagename;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

        /*DEFAULT THEME ID*/
            Utils.saveThemeType(context, "theme_type", context.getPackageName());
            Utils.saveWallPaperName(context, "wallpapaer_name",context.getResources().getResourceEntryName(R.drawable.applock_0));

             Utils.saveBitmap(context, "digit_bg", BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.applock_0));
            Utils.saveBitmap(context, "pattern_bg", BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.applock_0));

            return null;
        }

        @Override
        protected void onProgressUpdate(String... s) {
            super.onProgressUpdate(s);
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
        }
    }

    /*ASYNC BACKGROUND*/
    public class LockAsync extends AsyncTask<Void, String, Void> {
        String packagename;

        public LockAsync(String packagename) {


            this.packagename = packagename;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Copies every lock-screen image of the theme package into the app's saved bitmaps, then
         * records that package as the active theme.
         */
        @Override
        protected Void doInBackground(Void... params) {


            // image_N holds the normal digit key for N and image_N_press its pressed form, taken
            // from digital_N_normal and digital_N_press in the theme. A missing drawable is handed
            // to saveBitmap as null.
            Utils.saveBitmap(context, "image_0", getDrawable(packagename, "digital_0_normal"));
            Utils.saveBitmap(context, "image_1", getDrawable(packagename, "digital_1_normal"));
            Utils.saveBitmap(context, "image_2", getDrawable(packagename, "digital_2_normal"));
            Utils.saveBitmap(context, "image_3", getDrawable(packagename, "digital_3_normal"));
            Utils.saveBitmap(context, "image_4", getDrawable(packagename, "digital_4_normal"));
            Utils.saveBitmap(context, "image_5", getDrawable(packagename, "digital_5_normal"));
            Utils.saveBitmap(context, "image_6", getDrawable(packagename, "digital_6_normal"));
            Utils.saveBitmap(context, "image_7", getDrawable(packagename, "digital_7_normal"));
            Utils.saveBitmap(context, "image_8", getDrawable(packagename, "digital_8_normal"));
            Utils.saveBitmap(context, "image_9", getDrawable(packagename, "digital_9_normal"));


            Utils.saveBitmap(context, "image_0_press", getDrawable(packagename, "digital_0_press"));
            Utils.saveBitmap(context, "image_1_press", getDrawable(packagename, "digital_1_press"));
            Utils.saveBitmap(context, "image_2_press", getDrawable(packagename, "digital_2_press"));
            Utils.saveBitmap(context, "image_3_press", getDrawable(packagename, "digital_3_press"));
            Utils.saveBitmap(context, "image_4_press", getDrawable(packagename, "digital_4_press"));
            Utils.saveBitmap(context, "image_5_press", getDrawable(packagename, "digital_5_press"));
            Utils.saveBitmap(context, "image_6_press", getDrawable(packagename, "digital_6_press"));
            Utils.saveBitmap(context, "image_7_press", getDrawable(packagename, "digital_7_press"));
            Utils.saveBitmap(context, "image_8_press", getDrawable(packagename, "digital_8_press"));
            Utils.saveBitmap(context, "image_9_press", getDrawable(packagename, "digital_9_press"));


            // open_dot and feel_dot are copied under their own names; the delete key's two states
            // go to clear and clear_selected.
            Utils.saveBitmap(context, "open_dot", getDrawable(packagename, "open_dot"));
            Utils.saveBitmap(context, "feel_dot", getDrawable(packagename, "feel_dot"));


            Utils.saveBitmap(context, "clear", getDrawable(packagename, "del_normal"));
            Utils.saveBitmap(context, "clear_selected", getDrawable(packagename, "del_press"));


            // wall0 becomes the PIN screen background and wall1 the pattern screen background, the
            // same two keys LockAsyncBackground resets to applock_0.
            Utils.saveBitmap(context, "digit_bg", getDrawable(packagename, "wall0"));

            Utils.saveBitmap(context, "pattern_bg", getDrawable(packagename, "wall1"));
            Utils.saveBitmap(context, "pattern_normal", getDrawable(packagename, "pattern_normal"));
            Utils.saveBitmap(context, "pattern_active", getDrawable(packagename, "pattern_press"));

            /*THEME ID SAVE ON SHARED PREFERENCE*/
            Utils.saveThemeType(context, "theme_type", packagename);

            /*CLEAR GALLERY POSITION AND WALLPAPER NAME*/
            Utils.savePosition(context, "img", "");
            // The gallery position and wallpaper name are blanked, so no earlier gallery choice
            // stays recorded once the theme is applied.
            Utils.saveWallPaperName(context, "wallpapaer_name","");


            Log.e("packagename", "" + packagename);

            return null;
        }

        @Override
        protected void onProgressUpdate(String... s) {
            super.onProgressUpdate(s);
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
        }
    }


}
