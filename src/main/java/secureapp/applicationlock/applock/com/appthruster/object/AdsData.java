/*
 * Holds one ad identifier as a public field with accessors; toString prints it as
 * AdsData{ADId='…'}.
 */
package secureapp.applicationlock.applock.com.appthruster.object;

public class AdsData {

    public String ADId;

    @Override
    public String toString() {
        return "AdsData{" +
                "ADId='" + ADId + '\'' +
                '}';
    }

    public String getADId() {
        return ADId;
    }

    public void setADId(String ADId) {
        this.ADId = ADId;
    }
}
