/*
 * Styles a Spinner's string entries. The closed spinner shows the chosen entry at 16sp in
 * filterTextSelected on a transparent background. Each row of the open drop-down shows 14sp white
 * text on main_app_bg.
 */
package com.ralledor.shortvideo.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralledor.shortvideo.R;

public class SpinnerArrayAdapter extends ArrayAdapter<String> {

    /**
     * Both views read labels by index straight from this array and not through getItem.
     */
    private String[] mStringArray;
    private Context mContext;

    public SpinnerArrayAdapter(Context context, String[] stringArray) {
        // The same array is passed to super, which sets the item count, so every position handed
        // to the two view methods is a valid index into mStringArray.
        super(context, android.R.layout.simple_spinner_item, stringArray);
        mContext = context;
        mStringArray = stringArray;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuse convertView when available
        if (convertView == null) {
            // Inflated with attachToRoot false because the spinner attaches the row itself. A
            // recycled row is fully restyled below, so its old look never carries over.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(mStringArray[position]);

        textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.main_app_bg));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_white));

        return convertView;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The same recycling applies here, and the text, background, size and color are set again
        // on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(mStringArray[position]);

        textView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.filterTextSelected));

        return convertView;
    }
}
