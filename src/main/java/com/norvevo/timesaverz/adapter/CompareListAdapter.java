/*
 * Fills a two-column comparison table from a list of ParameterData. Each row shows a parameter
 * name and, for each of two options, either a check or cross icon or a plain text value. Rows are
 * recycled through a ViewHolder kept in the view's tag. Every bind resets the icon and text
 * visibility before choosing between them, so nothing leaks between rows. Rows alternate
 * background colour by position.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.model.ParameterData;
import com.norvevo.timesaverz.util.FuturaTextView;

import java.util.ArrayList;
import java.util.List;

public class CompareListAdapter extends ArrayAdapter<ParameterData> {


    Context context;//Context object
    int resource;//Layout Resource
    /**
     * The empty initial list is replaced by the constructor's argument; getCount and getView read
     * only this field.
     */
    List<ParameterData> parameterDataList = new ArrayList<>();


    public CompareListAdapter(Context context, int resource, List<ParameterData> parameterDataList) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.parameterDataList = parameterDataList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView,
                        @NonNull ViewGroup parent) {

        // getContext() comes from the superclass and returns the same context the constructor
        // passed in.
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(resource, parent, false);
            viewHolder.parent_ll = (LinearLayout) convertView.findViewById(R.id.parent_ll);
            viewHolder.parameter_name = (FuturaTextView) convertView.findViewById(R.id.parameter_name);
            viewHolder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
            viewHolder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
            viewHolder.subcategory1_text = (FuturaTextView) convertView.findViewById(R.id.subcategory1_text);
            viewHolder.subcategory2_text = (FuturaTextView) convertView.findViewById(R.id.subcategory2_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The parameter name, getValueOne and getValueTwo are trimmed without null checks, so each
        // item must supply non-null strings.
        viewHolder.parameter_name.setText(parameterDataList.get(position).getParameterName().trim());
        // Reset visibility that a recycled row may have changed
        viewHolder.icon1.setVisibility(View.VISIBLE);
        viewHolder.subcategory1_text.setVisibility(View.GONE);
        // Values are compared after trimming and ignoring case, so " Check " shows the green check
        // and "CROSS" shows the cross. Any other value, such as "24 hours", hides the icon and
        // shows the text instead.
        if (parameterDataList.get(position).getValueOne().trim().equalsIgnoreCase("check")) {
            viewHolder.icon1.setImageResource(R.drawable.green_check);
        } else if (parameterDataList.get(position).getValueOne().trim().equalsIgnoreCase("cross")) {
            viewHolder.icon1.setImageResource(R.drawable.cross);
        } else {
            viewHolder.icon1.setVisibility(View.GONE);
            viewHolder.subcategory1_text.setVisibility(View.VISIBLE);
            viewHolder.subcategory1_text.setText(parameterDataList.get(position).getValueOne().trim());
        }
        // The second column follows the same rules as the first, and each column decides from its
        // own value independently.
        viewHolder.icon2.setVisibility(View.VISIBLE);
        viewHolder.subcategory2_text.setVisibility(View.GONE);
        if (parameterDataList.get(position).getValueTwo().trim().equalsIgnoreCase("check")) {
            viewHolder.icon2.setImageResource(R.drawable.green_check);
        } else if (parameterDataList.get(position).getValueTwo().trim().equalsIgnoreCase("cross")) {
            viewHolder.icon2.setImageResource(R.drawable.cross);
        } else {
            viewHolder.icon2.setVisibility(View.GONE);
            viewHolder.subcategory2_text.setVisibility(View.VISIBLE);
            viewHolder.subcategory2_text.setText(parameterDataList.get(position).getValueTwo().trim());
        }
        // Even positions (0, 2, 4…) get light gray and odd ones get the primary colour, which
        // stripes the rows. The colour is set on every bind because recycled rows move between
        // positions.
        if (position % 2 == 0) {
            viewHolder.parent_ll.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightGray));
        } else {
            viewHolder.parent_ll.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }


        return (convertView);
    }

    @Override
    public int getCount() {
        return parameterDataList.size();
    }

    private class ViewHolder {
        FuturaTextView parameter_name;
        ImageView icon1;
        ImageView icon2;
        FuturaTextView subcategory1_text;
        FuturaTextView subcategory2_text;
        LinearLayout parent_ll;
    }
}
