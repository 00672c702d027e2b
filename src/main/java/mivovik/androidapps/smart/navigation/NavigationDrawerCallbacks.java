package mivovik.androidapps.smart.navigation;

/**
 * Implemented by the activity hosting NavigationDrawerFragment; position is the drawer row.
 */
public interface NavigationDrawerCallbacks {

    void onNavigationDrawerItemSelected(int position);
}
