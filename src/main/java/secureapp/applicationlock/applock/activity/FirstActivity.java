/*
 * Collects a new four-digit PIN on a custom keypad when no PIN is stored yet or when the screen is
 * opened with the from_main extra; otherwise it forwards straight to the unlock screen chosen by
 * the stored login type. Each digit press appends to the passcode string, and FeelDot redraws four
 * indicator dots from its length. Reaching four digits hands the PIN to ConfirmActivity under
 * request code 1. A RESULT_OK for code 1 or 58 finishes this screen. A network change receiver is
 * registered only between onResume and onPause, and one shared MediaPlayer field plays the key
 * click.
 */
package secureapp.applicationlock.applock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.utils.ConnectionDetector;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;
import secureapp.applicationlock.applock.com.gesture.lock.GestureLockActivity;
import secureapp.applicationlock.applock.com.patternlock.activity.PatternLockActivity;
import secureapp.applicationlock.applock.splash.reciever.NetworkChangeReceiver;

public class FirstActivity extends Activity {
    /**
     * Keypad cells; only the setup path inflates the layout and binds them, so they stay null when
     * the screen forwards to an unlock activity.
     */
    RelativeLayout lout_num1, lout_num2, lout_num3, lout_num4, lout_num5, lout_num6, lout_num7, lout_num8, lout_num9, lout_num0, lout_numback, lout_clear;
    LinearLayout lout_main_passcode;
    /**
     * Dot n shows the filled image when the passcode holds at least n digits and the open image
     * otherwise.
     */
    ImageView img_dot1, img_dot2, img_dot3, img_dot4;
    TextView txt_enter_password, txt_Confirm_password, txt_num0, txt_num1, txt_num2, txt_num3, txt_num4, txt_num5, txt_num6, txt_num7, txt_num8, txt_num9, back, clear;
    public static String name, email;
    /**
     * Filled and open dot images last fetched by FeelDot; each redraw replaces them.
     */
    private Bitmap bitmap, bitmap1;
    String datas;
    ConnectionDetector cd;
    MediaPlayer mp;
    /**
     * Set once in initView and not refreshed afterwards.
     */
    Boolean isInternetPresent = false;
    private Typeface face;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    /**
     * Read from the launching intent and passed on unchanged to ConfirmActivity.
     */
    private boolean from_main;
    String msg = "Mobile data is disabled. Connect to Wi-fi network instead, or enable mobile data and try again.";
    /**
     * Digits typed so far, 0 to 4 characters; the digit handlers never append once it holds four.
     */
    String passcode = "";

    /**
     * Decodes a Base64 string with DEFAULT flags into raw bytes and lets BitmapFactory build the
     * image from all of them; any exception thrown while decoding is swallowed and null is
     * returned instead.
     */
    public static Bitmap StringToBitMap(String image) {
        try {
            byte[] encodeByte = Base64.decode(image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent, so a plain launch sets up a PIN only if none
        // is stored.
        from_main = getIntent().getBooleanExtra("from_main", false);

        // An empty stored pin means setup has not been done yet; from_main forces the setup layout
        // even when a pin already exists.
        if (Utils.getFromUserDefaults(FirstActivity.this, "pin").equals("") || from_main==true) {
            setContentView(R.layout.first_activity);
            initView();
            // With no custom background saved, the default drawable is used and
            // param_valid_doneimage is recorded as "1"; otherwise the saved value is treated as a
            // Base64 image string.
            if (Utils.getFromUserDefaults(FirstActivity.this, "valid_background").equals("")) {
                Utils.saveToUserDefaults(getApplicationContext(), "param_valid_doneimage", "1");
                lout_main_passcode.setBackgroundResource(R.drawable.applock_0);
            } else {
                lout_main_passcode.setBackgroundDrawable(new BitmapDrawable(StringToBitMap(Utils.getFromUserDefaults(getApplicationContext(), "valid_background"))));
            }
        } else {
            // No layout is set on this path; the activity only launches the unlock screen.
            OPENLOCKEDSCREEN();
        }
    }

    /**
     * Must run after setContentView, because every findViewById here reads the inflated
     * first_activity layout. It ends by applying the theme and wiring the listeners, so the keypad
     * only responds on the setup path.
     */
    public void initView() {
        lout_num1 = (RelativeLayout) findViewById(R.id.lout_num1);
        lout_num2 = (RelativeLayout) findViewById(R.id.lout_num2);
        lout_num3 = (RelativeLayout) findViewById(R.id.lout_num3);
        lout_num4 = (RelativeLayout) findViewById(R.id.lout_num4);
        lout_num5 = (RelativeLayout) findViewById(R.id.lout_num5);
        lout_num6 = (RelativeLayout) findViewById(R.id.lout_num6);
        lout_num7 = (RelativeLayout) findViewById(R.id.lout_num7);
        lout_num8 = (RelativeLayout) findViewById(R.id.lout_num8);
        lout_num9 = (RelativeLayout) findViewById(R.id.lout_num9);
        lout_num0 = (RelativeLayout) findViewById(R.id.lout_num0);
        lout_numback = (RelativeLayout) findViewById(R.id.lout_numback);
        lout_clear = (RelativeLayout) findViewById(R.id.lout_clear);
        lout_main_passcode = (LinearLayout) findViewById(R.id.lout_main_passcode);
        img_dot1 = (ImageView) findViewById(R.id.img_dot1);
        img_dot2 = (ImageView) findViewById(R.id.img_dot2);
        img_dot3 = (ImageView) findViewById(R.id.img_dot3);
        img_dot4 = (ImageView) findViewById(R.id.img_dot4);
        cd = new ConnectionDetector(FirstActivity.this);
        isInternetPresent = cd.isConnectingToInternet();
        txt_enter_password = (TextView) findViewById(R.id.txt_enter_password);
        txt_Confirm_password = (TextView) findViewById(R.id.txt_Confirm_password);
        // The enter prompt is shown and the confirm prompt hidden, because this screen is only the
        // first entry step.
        txt_enter_password.setVisibility(View.VISIBLE);
        txt_Confirm_password.setVisibility(View.GONE);
        txt_num0 = (TextView) findViewById(R.id.txt_num0);
        txt_num1 = (TextView) findViewById(R.id.txt_num1);
        txt_num2 = (TextView) findViewById(R.id.txt_num2);
        txt_num3 = (TextView) findViewById(R.id.txt_num3);
        txt_num4 = (TextView) findViewById(R.id.txt_num4);
        txt_num5 = (TextView) findViewById(R.id.txt_num5);
        txt_num6 = (TextView) findViewById(R.id.txt_num6);
        txt_num7 = (TextView) findViewById(R.id.txt_num7);
        txt_num8 = (TextView) findViewById(R.id.txt_num8);
        txt_num9 = (TextView) findViewById(R.id.txt_num9);
        back = (TextView) findViewById(R.id.back);
        clear = (TextView) findViewById(R.id.clear);
        // One typeface loaded from the assets folder is shared by every label on the keypad.
        face = Typeface.createFromAsset(getAssets(), "font.otf");
        txt_enter_password.setTypeface(face);
        txt_Confirm_password.setTypeface(face);
        txt_num0.setTypeface(face);
        txt_num1.setTypeface(face);
        txt_num2.setTypeface(face);
        txt_num3.setTypeface(face);
        txt_num4.setTypeface(face);
        txt_num5.setTypeface(face);
        txt_num6.setTypeface(face);
        txt_num7.setTypeface(face);
        txt_num8.setTypeface(face);
        txt_num9.setTypeface(face);
        back.setTypeface(face);
        clear.setTypeface(face);
        setButtonBackgrund();
        ButtonClick();
    }


    /**
     * Only when the integer valid_teme equals 0 do the ten digit cells get the number_press
     * background; other values keep the layout's own backgrounds, and back and clear are never
     * touched.
     */
    public void setButtonBackgrund() {

        if (Utils.getFromUserDefaults1(FirstActivity.this, "valid_teme") == 0) {
            lout_num1.setBackgroundResource(R.drawable.number_press);
            lout_num2.setBackgroundResource(R.drawable.number_press);
            lout_num3.setBackgroundResource(R.drawable.number_press);
            lout_num4.setBackgroundResource(R.drawable.number_press);
            lout_num5.setBackgroundResource(R.drawable.number_press);
            lout_num6.setBackgroundResource(R.drawable.number_press);
            lout_num7.setBackgroundResource(R.drawable.number_press);
            lout_num8.setBackgroundResource(R.drawable.number_press);
            lout_num9.setBackgroundResource(R.drawable.number_press);
            lout_num0.setBackgroundResource(R.drawable.number_press);
        }
    }


    /**
     * Every handler follows the same order: release the previous click player, create and start a
     * new one if sound is on, then change the passcode. Releasing first keeps at most one player
     * alive at a time.
     */
    private void ButtonClick() {
        lout_num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                // The click plays only when param_valid_sound equals 1; any other stored value
                // stays silent.
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                // Guards the four-digit limit. For example, "123" plus this press gives "1234",
                // and FeelDot then opens confirmation; a fifth press is ignored.
                if (passcode.length() != 4) {
                    // Digits are appended as characters, so leading zeros survive; pressing 0 then
                    // 7 gives "07".
                    passcode = passcode + "1";
                    FeelDot(passcode);
                }
            }
        });
        lout_num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() != 4) {
                    passcode = passcode + "2";
                    FeelDot(passcode);
                }
            }
        });
        lout_num3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() != 4) {
                    passcode = passcode + "3";
                    FeelDot(passcode);
                }
            }
        });
        lout_num4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() != 4) {
                    passcode = passcode + "4";
                    FeelDot(passcode);
                }
            }
        });
        lout_num5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() != 4) {
                    passcode = passcode + "5";
                    FeelDot(passcode);
                }
            }
        });
        lout_num6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() != 4) {
                    passcode = passcode + "6";
                    FeelDot(passcode);
                }
            }
        });
        lout_num7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() != 4) {
                    passcode = passcode + "7";
                    FeelDot(passcode);
                }
            }
        });
        lout_num8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() != 4) {
                    passcode = passcode + "8";
                    FeelDot(passcode);
                }
            }
        });
        lout_num9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() != 4) {
                    passcode = passcode + "9";
                    FeelDot(passcode);
                }
            }
        });
        lout_num0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                if (passcode.length() != 4) {
                    passcode = passcode + "0";
                    FeelDot(passcode);
                }
            }
        });
        // Back removes the last digit instead of adding one, after the same click handling as the
        // digit keys.
        lout_numback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                // Passes the current field value; backButtonClick writes the shortened string back
                // to the field itself.
                backButtonClick(passcode);
            }
        });
        lout_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }
                if (Utils.getFromUserDefaults1(FirstActivity.this, "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(FirstActivity.this, R.raw.click);
                    mp.start();
                }
                clearButtonClick();
            }
        });
    }

    /**
     * All four branches do the same thing: they drop the last character and redraw. For example,
     * "123" becomes "12" and two dots stay filled. An empty passcode is left as it is.
     */
    private void backButtonClick(String passcode) {
        Log.e("clear", "" + passcode.length());
        if (passcode.length() != 0) {
            if (passcode.length() == 1) {
                FirstActivity.this.passcode = passcode.substring(0, passcode.length() - 1);
                FeelDot(FirstActivity.this.passcode);
            } else if (passcode.length() == 2) {
                FirstActivity.this.passcode = passcode.substring(0, passcode.length() - 1);
                FeelDot(FirstActivity.this.passcode);
            } else if (passcode.length() == 3) {
                FirstActivity.this.passcode = passcode.substring(0, passcode.length() - 1);
                FeelDot(FirstActivity.this.passcode);
            } else if (passcode.length() == 4) {
                FirstActivity.this.passcode = passcode.substring(0, passcode.length() - 1);
                FeelDot(FirstActivity.this.passcode);
            }
        }
    }

    /**
     * Empties the passcode and redraws, which shows four open dots and lets all four digits be
     * typed again.
     */
    private void clearButtonClick() {
        FirstActivity.this.passcode = "";
        FeelDot(FirstActivity.this.passcode);
    }

    /**
     * Redraws the dots from the length: with k digits, the first k dots are filled and the
     * remaining 4 − k are open. If fetching or setting an image throws, the passcode field is
     * cleared and the dots are redrawn as empty. At length 4 it also starts ConfirmActivity.
     */
    private void FeelDot(String passcode) {
        Log.i("String Lenght", "" + passcode.length());
        if (passcode.length() == 0) {
            try {
                // The open dot drawable is unwrapped to its bitmap, and that bitmap is reused for
                // all four empty dots.
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();
                img_dot1.setImageBitmap(b);
                img_dot2.setImageBitmap(b);
                img_dot3.setImageBitmap(b);
                img_dot4.setImageBitmap(b);
            } catch (Exception e) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
        }
        if (passcode.length() == 1) {
            try {
                // Each filled case fetches both images again and keeps them in the bitmap fields.
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();
                img_dot1.setImageBitmap(bitmap);
                img_dot2.setImageBitmap(b);
                img_dot3.setImageBitmap(b);
                img_dot4.setImageBitmap(b);
            } catch (Exception e) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
        }
        if (passcode.length() == 2) {
            try {
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();
                bitmap1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();
                img_dot1.setImageBitmap(bitmap);
                img_dot2.setImageBitmap(bitmap);
                img_dot3.setImageBitmap(bitmap1);
                img_dot4.setImageBitmap(bitmap1);
            } catch (Exception e) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
        }
        if (passcode.length() == 3) {
            try {
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();
                bitmap1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();
                img_dot1.setImageBitmap(bitmap);
                img_dot2.setImageBitmap(bitmap);
                img_dot3.setImageBitmap(bitmap);
                img_dot4.setImageBitmap(bitmap1);
            } catch (Exception e) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
        }
        if (passcode.length() == 4) {
            try {
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.feel_dot)).getBitmap();
                bitmap1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.open_dot)).getBitmap();
                img_dot1.setImageBitmap(bitmap);
                img_dot2.setImageBitmap(bitmap);
                img_dot3.setImageBitmap(bitmap);
                img_dot4.setImageBitmap(bitmap);
            } catch (Exception e) {
                FirstActivity.this.passcode = "";
                FeelDot(FirstActivity.this.passcode);
            }
            // Confirmation starts right after the fourth dot is drawn. The passcode field is not
            // reset here, so it stays at four digits when ConfirmActivity returns without
            // finishing this screen; only back or clear reopens entry.
            Intent intent = new Intent(FirstActivity.this, ConfirmActivity.class);
            Bundle b = new Bundle();
            // The four-digit string travels under the "Pin" key, and from_main is forwarded so
            // confirmation knows which path opened setup.
            b.putString("Pin", passcode);
            b.putBoolean("from_main", from_main);
            intent.putExtras(b);
            // Request code 1 is matched in onActivityResult, where a RESULT_OK closes this screen
            // as well.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and removed in onPause, so connectivity
        // changes are only observed while this screen is in the foreground.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(FirstActivity.this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. An activity that calls finish inside onCreate
        // goes straight to onDestroy without onResume or onPause, so the forwarding path never
        // reaches this line.
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    String CALC_PACKAGE_NAME, CALC_PACKAGE_ACITIVITY;

    /**
     * Only RESULT_OK matters. Code 1 comes from the PIN confirmation and code 58 from the unlock
     * screens; either one finishes this activity, and any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                finish();
            }
            if (requestCode == 58) {
                Log.e("onactivity result", "true");
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Chooses the unlock screen by the integer login_type: 0 opens NewActivity1, 1 opens
     * PatternLockActivity and 3 opens GestureLockActivity. Each one gets from_app set to true and
     * this app's package name. Any other value starts nothing, and this activity stays open with
     * no layout.
     */
    public void OPENLOCKEDSCREEN() {
        if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 0) {

            Intent i = new Intent(FirstActivity.this, NewActivity1.class);
            i.putExtra("from_app", true);
            i.putExtra("Packagename", getPackageName());
            // finish is called right after the unlock screen starts, so this activity does not
            // stay beneath it.
            startActivityForResult(i, 58);
            finish();

        } else if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 1) {
            Intent i = new Intent(getApplicationContext(), PatternLockActivity.class);
            i.putExtra("from_app", true);
            i.putExtra("Packagename", getPackageName());
            startActivityForResult(i, 58);
            finish();

        } else if (Utils.getIntegerFromUserDefaults(getApplicationContext(), "login_type") == 3) {
            Intent i = new Intent(getApplicationContext(), GestureLockActivity.class);
            i.putExtra("from_app", true);
            i.putExtra("Packagename", getPackageName());
            startActivityForResult(i, 58);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The last click player goes with the screen.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    /**
     * Reports RESULT_OK to the caller before closing, instead of the default back behaviour, which
     * finishes the activity with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
