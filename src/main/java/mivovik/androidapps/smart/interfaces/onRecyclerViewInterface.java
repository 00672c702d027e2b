package mivovik.androidapps.smart.interfaces;

/**
 * Click callback of the recycler adapters; position is the adapter position of the row.
 */
public interface onRecyclerViewInterface {

    void onItemClicked(int position);
}
