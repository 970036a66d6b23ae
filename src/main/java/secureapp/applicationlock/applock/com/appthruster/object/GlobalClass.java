/*
 * Static ints shared process-wide; PARAM_VALID_SOUND and PARAM_VALID_EDAPPLOCK start at 1, and the
 * other four at 0.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

public class GlobalClass {
    public static int LIST_POSITION;
    public static int globalvar;
    public static int PARAM_VALID_THEME;
    public static int PARAM_VALID_BACKGROUND;
    public static int PARAM_VALID_SOUND = 1;
    public static int PARAM_VALID_EDAPPLOCK = 1;
}
