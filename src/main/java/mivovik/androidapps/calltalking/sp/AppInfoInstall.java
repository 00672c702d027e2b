package mivovik.androidapps.calltalking.sp;

/**
 * One row of the installed-apps list: package name, label and whether its notifications are
 * announced.
 */
public class AppInfoInstall {

    private String pkgName;
    private String label;
    private boolean selected;

    public AppInfoInstall(String pkgName, String label, boolean selected) {
        this.pkgName = pkgName;
        this.label = label;
        this.selected = selected;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
