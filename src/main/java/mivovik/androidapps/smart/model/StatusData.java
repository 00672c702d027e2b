package mivovik.androidapps.smart.model;

/**
 * One page of the status banner: the big value (for example "57%") and its caption.
 */
public class StatusData {

    private String val;
    private String val_text;

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getVal_text() {
        return val_text;
    }

    public void setVal_text(String val_text) {
        this.val_text = val_text;
    }
}
