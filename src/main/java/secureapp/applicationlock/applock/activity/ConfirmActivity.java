/*
 * Runs the second step of setting a four-digit PIN: the user types the PIN again on a custom
 * keypad, and it is compared with the PIN passed in as the "Pin" extra. initView binds the views,
 * applies the font and theme, and wires the keypad through ButtonClick. Each key press goes
 * through one shared click-sound player and then edits the shared passcode string, either by
 * appending a digit or through backButtonClick and clearButtonClick. FeelDot redraws the four dots
 * from the length of passcode. At four digits it compares them with setpin: a mismatch shakes the
 * layout and resets the entry, and a match starts the next screen for a result. onActivityResult
 * and onBackPressed both finish this screen with RESULT_OK.
 */
package secureapp.applicationlock.applock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import secureapp.applicationlock.applock.R;
import secureapp.applicationlock.applock.com.appthruster.utils.Utils;

public class ConfirmActivity extends Activity {

    /**
     * Root layout whose background onCreate sets, either from a stored image or from the bundled
     * default.
     */
    LinearLayout lout_main_passcode;
    /**
     * Chooses the screen started after a match: true leads to ChangePasswordDoneActivity, and
     * false leads to ConfirmEmailActivity. An absent extra counts as false.
     */
    private boolean from_main;
    String datas;
    RelativeLayout lout_num0, lout_num1, lout_num2, lout_num3, lout_num4,
            lout_num5, lout_num6, lout_num7, lout_num8, lout_num9,
            lout_numback, lout_clear;
    ImageView img_dot1, img_dot2, img_dot3, img_dot4, img_dot;
    TextView txt_num0, txt_num1, txt_num2, txt_num3, txt_num4, txt_num5,
            txt_num6, txt_num7, txt_num8, txt_num9, txt_enter_password, txt_Confirm_password;
    private Typeface face;
    /**
     * Click-sound player shared by all twelve keys. Each press releases the previous player before
     * creating a new one, so only the latest is held, and onDestroy releases the last.
     */
    MediaPlayer mp;
    /**
     * setpin is the PIN to match, read from the "Pin" extra. passcode holds the digits typed so
     * far, from "" up to four characters, and every keypad handler and FeelDot reads and replaces
     * it.
     */
    String setpin, passcode = "";
    private TextView back;
    private TextView clear;
    private Intent nextIntent;

    /**
     * Decodes Base64 text with DEFAULT flags into bytes and hands them to BitmapFactory. Text that
     * fails to decode throws and lands in the catch, which returns null, and BitmapFactory returns
     * null for bytes that are not an image.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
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
        setContentView(R.layout.first_activity);
        from_main = getIntent().getBooleanExtra("from_main",false);
        Bundle extras = getIntent().getExtras();
        // FeelDot compares exactly four typed characters against this value with equals, so a
        // match is only possible when it is a four-character string.
        setpin=extras.getString("Pin");
        // Views must be bound first, because the background below is applied to
        // lout_main_passcode.
        initView();
        String file2 = Utils.getFromUserDefaults(this, "valid_background");

        // An empty stored value means no custom background was saved, so the bundled applock_0
        // image is used. Otherwise the same key is read again through the application context and
        // decoded as a Base64 image.
        if(file2.equals("")) {
            lout_main_passcode.setBackgroundResource(R.drawable.applock_0);
        }else {
            file2 = Utils.getFromUserDefaults(getApplicationContext(), "valid_background");
            lout_main_passcode.setBackgroundDrawable(new BitmapDrawable(StringToBitMap(file2)));
        }
    }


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
        txt_enter_password = (TextView) findViewById(R.id.txt_enter_password);
        txt_Confirm_password = (TextView) findViewById(R.id.txt_Confirm_password);
        // The layout carries both titles; this screen hides the enter prompt and shows the confirm
        // prompt.
        txt_enter_password.setVisibility(View.GONE);
        txt_Confirm_password.setVisibility(View.VISIBLE);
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

        // Loads font.otf from assets once and applies it to both titles, the ten digit labels and
        // the back and clear labels.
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


    public void setButtonBackgrund() {
        // A theme value of 0 gives the ten digit keys the number_press background. The back and
        // clear keys, and all keys under any other theme value, keep whatever the layout defines.
        if (Utils.getFromUserDefaults1(this,
                "valid_teme") == 0) {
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

    private void ButtonClick() {
        // Every key listener follows the same order: release the previous click player, play a
        // fresh click when "param_valid_sound" is 1, then change passcode.
        lout_num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }

                // Digits are ignored once four are entered, which keeps passcode at four or fewer.
                // After a match passcode stays at four, so if this screen is shown again, new
                // digits do nothing until back or clear is pressed.
                if(passcode.length()!=4) {
                    passcode += "1";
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

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                if(passcode.length()!=4) {
                    passcode += "2";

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

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                if(passcode.length()!=4) {
                    passcode += "3";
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

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                if(passcode.length()!=4) {
                    passcode += "4";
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

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                if(passcode.length()!=4) {
                    passcode += "5";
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

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                if(passcode.length()!=4) {
                    passcode += "6";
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

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                if(passcode.length()!=4) {
                    passcode += "7";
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

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                if(passcode.length()!=4) {
                    passcode += "8";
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

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                if(passcode.length()!=4) {
                    passcode += "9";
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

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                if(passcode.length()!=4) {
                    passcode += "0";
                    FeelDot(passcode);
                }
            }
        });

        lout_numback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                // The handler passes the current passcode, and backButtonClick writes the
                // shortened string back into the field.
                backButtonClick(passcode);
            }
        });

        lout_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.release();
                }

                if (Utils.getFromUserDefaults1(ConfirmActivity.this,
                        "param_valid_sound") == 1) {
                    mp = MediaPlayer.create(ConfirmActivity.this, R.raw.click);
                    mp.start();
                }
                // Clear empties the entry in one step, whatever its length.
                clearButtonClick();
            }
        });
    }


    /**
     * Dot images taken from the open_dot and feel_dot drawables; FeelDot reloads them on each call
     * before setting them.
     */
    private Bitmap feelDotBitmap, openDotBitmap;

    /**
     * Drops the last digit. For lengths 1 to 4, substring(0, length - 1) keeps all but the final
     * character: for example "572" becomes "57", and FeelDot then shows two filled dots. An empty
     * entry is left as it is and nothing is redrawn.
     */
    private void backButtonClick(String type) {
        Log.e("clear", "" + type.length());

        if (type.length() != 0) {
            if (type.length() == 1) {
                passcode = type.substring(0, (type.length() - 1));
                FeelDot(passcode);
            } else if (type.length() == 2) {
                passcode = type.substring(0, (type.length() - 1));
                FeelDot(passcode);
            } else if (type.length() == 3) {
                passcode = type.substring(0, (type.length() - 1));
                FeelDot(passcode);
            } else if (type.length() == 4) {
                passcode = type.substring(0, (type.length() - 1));
                FeelDot(passcode);
            }
        }
    }

    private void clearButtonClick() {
        passcode = "";
        FeelDot(passcode);
    }


    // Shows one filled dot per entered digit; at four digits checks the pin against the one to confirm.
    private void FeelDot(String pass) {
        Log.i("String Lenght", "" + pass.length());
        // Separate blocks handle lengths 0 to 4. Each fills dots 1 up to the length with feel_dot
        // and leaves the rest as open_dot; for example, length 3 fills dots 1 to 3 and leaves dot
        // 4 open.
        if (pass.length() == 0) {
            try {
                openDotBitmap = ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(openDotBitmap);
                img_dot2.setImageBitmap(openDotBitmap);
                img_dot3.setImageBitmap(openDotBitmap);
                img_dot4.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                // A failure while loading or setting the dot images empties the entry and redraws
                // through the length-0 block.
                passcode = "";
                FeelDot(passcode);
            }
        }

        if (pass.length() == 1) {
            try {
                feelDotBitmap = ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.feel_dot)).getBitmap();

                openDotBitmap = ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(feelDotBitmap);
                img_dot2.setImageBitmap(openDotBitmap);
                img_dot3.setImageBitmap(openDotBitmap);
                img_dot4.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                passcode = "";
                FeelDot(passcode);
            }
        }

        if (pass.length() == 2) {
            try {
                feelDotBitmap = ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.feel_dot)).getBitmap();

                openDotBitmap = ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(feelDotBitmap);
                img_dot2.setImageBitmap(feelDotBitmap);
                img_dot3.setImageBitmap(openDotBitmap);
                img_dot4.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                passcode = "";
                FeelDot(passcode);
            }
        }

        if (pass.length() == 3) {
            try {
                feelDotBitmap = ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.feel_dot)).getBitmap();

                openDotBitmap = ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(feelDotBitmap);
                img_dot2.setImageBitmap(feelDotBitmap);
                img_dot3.setImageBitmap(feelDotBitmap);
                img_dot4.setImageBitmap(openDotBitmap);
            } catch (Exception e) {
                passcode = "";
                FeelDot(passcode);
            }
        }

        if (pass.length() == 4) {
            try {
                feelDotBitmap = ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.feel_dot)).getBitmap();

                openDotBitmap = ((BitmapDrawable) getResources().getDrawable(
                        R.drawable.open_dot)).getBitmap();

                img_dot1.setImageBitmap(feelDotBitmap);
                img_dot2.setImageBitmap(feelDotBitmap);
                img_dot3.setImageBitmap(feelDotBitmap);
                img_dot4.setImageBitmap(feelDotBitmap);
            } catch (Exception e) {
                passcode = "";
                FeelDot(passcode);
            }

            // The comparison runs only at exactly four digits, and equals is exact: "1234" typed
            // against a setpin of "1234" matches, while "1243" does not.
            if (!setpin.equals(pass)) {
                try {
                    // On a mismatch the view with id shakelayout is shaken. The device vibrates
                    // for 200 ms only when the "Vibrate" preference reads Yes in any letter case.
                    // The entry is then emptied so the user starts over.
                    View s1lay = findViewById(R.id.shakelayout);
                    Animation shakeAnimation = AnimationUtils.loadAnimation(
                            this, R.anim.shake);
                    s1lay.startAnimation(shakeAnimation);
                    if (getpreferences("Vibrate").equalsIgnoreCase("Yes"))
                        ((Vibrator) getApplicationContext().getSystemService(
                                VIBRATOR_SERVICE)).vibrate(200);
                    passcode = "";
                    FeelDot(passcode);
                } catch (Exception e) {
                    passcode = "";
                    FeelDot(passcode);
                }
            } else {
                // On a match the typed digits go forward under request code 1. With from_main they
                // travel as "pin" together with type "0"; otherwise they travel as "Pin" inside a
                // Bundle.
                if(from_main) {
                    nextIntent = new Intent(this, ChangePasswordDoneActivity.class);
                    nextIntent.putExtra("pin",pass);
                    nextIntent.putExtra("type","0");
                    startActivityForResult(nextIntent,1);
                } else {
                    nextIntent = new Intent(this, ConfirmEmailActivity.class);
                    Bundle toSend = new Bundle();
                    toSend.putString("Pin", pass);
                    nextIntent.putExtras(toSend);
                    startActivityForResult(nextIntent, 1);
                }
            }
        }
    }

    /**
     * Reads from the private "pref" file. A missing key yields "0", which never equals Yes, so
     * vibration stays off until the preference is set.
     */
    private String getpreferences(String id) {
        SharedPreferences p = getSharedPreferences("pref", MODE_PRIVATE);
        return p.getString(id, "0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1, the code both next screens are started with, closes
        // this screen and passes RESULT_OK up to its caller. Any other result leaves the keypad
        // open with its current entry.
        if(resultCode==RESULT_OK && requestCode==1) {
            setResult(Activity.RESULT_OK);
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

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, so the result code alone does not tell a back press apart
        // from a confirmation that went through onActivityResult.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
