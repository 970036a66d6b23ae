/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package secureapp.applicationlock.applock;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="secureapp.applicationlock.applock.permission.C2D_MESSAGE";
    }
}
