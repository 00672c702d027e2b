package mivovik.androidapps.smart.adapter;

/**
 * One grid cell of CallAnnoucerAdapter: a drawable resource and its title.
 */
public class AdapterItemHelper {

    private int image;
    private String title;

    public AdapterItemHelper(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
