/*
 * Holds the name label, background container and selected marker of one theme row. They are found
 * once by id, so an adapter can set text, color and selection each time the row is reused.
 */
package mivovik.androidapps.smart.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.smart.annoucer.R;

public class ThemeView extends RecyclerView.ViewHolder {

    private final TextView themeName;
    private final LinearLayout themebg;
    private final ImageView themeSelView;

    /**
     * The three views are final and set only here.
     */
    public ThemeView(View view)
    {
        super(view);
        themeName = view.findViewById(R.id.theme_name);
        themebg = view.findViewById(R.id.backgd_color);
        themeSelView = view.findViewById(R.id.selected_theme);
    }

    public ImageView getThemeSelView() {
        return themeSelView;
    }

    public TextView getThemeName() {
        return themeName;
    }

    public LinearLayout getThemebg() {
        return themebg;
    }
}
