/*
 * A static process-wide flag that starts at 0 and is lost when the process ends.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

/**
 * 1 while ListAppFragment's list shows its header (row 0), so item positions shift by one.
 */
public class Constant1 {
    public static int LIST_HEADER_ADDED = 0;
}
