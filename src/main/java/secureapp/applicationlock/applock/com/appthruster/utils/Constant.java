/*
 * A single static flag shared across the process and readable without an instance.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

/**
 * Set by AppService1: 1 when the foreground app could not be read (no usage access), else 0.
 */
public class Constant {
    public static int app_permission;
}
