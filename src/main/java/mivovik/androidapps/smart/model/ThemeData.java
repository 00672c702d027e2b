package mivovik.androidapps.smart.model;

/**
 * One theme choice. themeIntCode is its list position, themecode the name stored under
 * "theme_select" ("Blue", "Red", ...), and mResToolbar the colour resource of its preview.
 * mResourcebg (the screen background colour) is only recorded.
 */
public class ThemeData {

    private String themeName;
    private int themeIntCode;
    private String themecode;
    private boolean themeSel;
    private int mResourcebg;
    private int mResToolbar;

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public int getThemeIntCode() {
        return themeIntCode;
    }

    public void setThemeIntCode(int themeIntCode) {
        this.themeIntCode = themeIntCode;
    }

    public String getThemecode() {
        return themecode;
    }

    public void setThemecode(String themecode) {
        this.themecode = themecode;
    }

    public boolean isThemeSel() {
        return themeSel;
    }

    public void setThemeSel(boolean themeSel) {
        this.themeSel = themeSel;
    }

    public void setmResourcebg(int mResourcebg) {
        this.mResourcebg = mResourcebg;
    }

    public int getmResToolbar() {
        return mResToolbar;
    }

    public void setmResToolbar(int mResToolbar) {
        this.mResToolbar = mResToolbar;
    }
}
