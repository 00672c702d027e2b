package mivovik.androidapps.smart.model;

/**
 * One tile of the main grid: its icon, its label and, for the first six tiles, whether the
 * feature is on.
 */
public class ScreenData {

    private int mResource;
    private String settingName;
    private boolean settignOn;

    public int getmResource() {
        return mResource;
    }

    public void setmResource(int mResource) {
        this.mResource = mResource;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public boolean isSettignOn() {
        return settignOn;
    }

    public void setSettignOn(boolean settignOn) {
        this.settignOn = settignOn;
    }
}
