/*
 * A plain holder of three public strings: icon, title and desc.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

public class AppThemeData {

    public String icon,title,desc;

    public AppThemeData(){

    }
}
