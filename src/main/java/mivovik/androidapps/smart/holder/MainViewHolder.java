/*
 * Caches the name text, image and selection view of one option row, so an adapter can bind them
 * through these public fields without looking them up again.
 */
package mivovik.androidapps.smart.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.smart.annoucer.R;

public class MainViewHolder extends RecyclerView.ViewHolder {
    public TextView optionsText;
    public ImageView optionImageView;
    public View optionsTogView;
    public MainViewHolder(View v) {
        super(v);
        optionsText = v.findViewById(R.id.op_name);
        optionImageView = v.findViewById(R.id.op_image);
        optionsTogView = v.findViewById(R.id.op_sel);
    }
}
