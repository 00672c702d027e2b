package mivovik.androidapps.smart.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.annoucer.R;

/**
 * Drawer pane of the main screen, placed in its layout as a static fragment inside the
 * DrawerLayout. Rows, in the order the host's selectItem expects: 0 settings, 1 app intro,
 * 2 share, 3 rate, 4 privacy policy, 5 about. A tap closes the drawer and reports the row.
 */
public class NavigationDrawerFragment extends Fragment {

    private static final int[] DRAWER_ROWS = {R.string.drawer_settings, R.string.drawer_app_intro,
            R.string.share_app, R.string.rate_apps, R.string.privacy_policy, R.string.drawer_about};

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private TextView mHeaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pane swallows touches so they do not reach the content below the open drawer; the
        // header starts in the colour of the applied theme and changeColor re-tints it later.
        View root = inflater.inflate(R.layout.navigation_drawer, container, false);
        mHeaderView = root.findViewById(R.id.drawer_header);
        String[] labels = new String[DRAWER_ROWS.length];
        for (int i = 0; i < DRAWER_ROWS.length; i++) {
            labels[i] = getString(DRAWER_ROWS[i]);
        }
        ListView drawerList = root.findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return root;
    }

    /**
     * Wires the drawer to the toolbar's navigation button. fragmentId is the id of this fragment
     * in the layout, whose view is the drawer pane.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Shows the menu icon once the layout is ready.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Re-tints the drawer after a theme change, from the colours Utils.selectTheme computed.
     */
    public void changeColor() {
        if (mHeaderView != null) {
            mHeaderView.setBackgroundColor(Utils.sActionBarColor);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.setStatusBarBackgroundColor(Utils.sStatusBarColor);
        }
    }

    private void selectItem(int position) {
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
