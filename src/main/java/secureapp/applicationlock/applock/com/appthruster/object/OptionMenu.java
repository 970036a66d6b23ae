/*
 * Pairs an int resource with a title string, both as public fields.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

public class OptionMenu {
    public int resource;
    public String title;
    public OptionMenu(){

    }
}
