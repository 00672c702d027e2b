package mivovik.androidapps.smart.interfaces;

/**
 * Click and long-press callback of the theme adapter; position is the adapter position of the row.
 */
public interface onGenericListener {

    void onItemClicked(int position);

    void onItemLongPressed(int position);
}
