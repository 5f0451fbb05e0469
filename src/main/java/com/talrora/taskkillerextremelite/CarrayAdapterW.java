/*
 * Draws one row per app like CarrayAdapter, but its mark reflects only the whitelist flag and
 * ignores the kill selection. Rows are read from PackList by position while the base adapter
 * counts the name list, so the two lists must stay aligned.
 */
package com.talrora.taskkillerextremelite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CarrayAdapterW extends ArrayAdapter<String> {
    private final Context context;
    private List<PackInfo> PackList = new ArrayList<PackInfo>();


    public CarrayAdapterW(Context context, List<String> Alist, List<PackInfo> Packs) {

        super(context, R.id.row_appname, Alist);
        this.context = context;
        this.PackList = Packs;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row instead of reusing convertView.
        View rowView = inflater.inflate(R.layout.listrow, parent, false);
        TextView appNametxtv = (TextView) rowView.findViewById(R.id.row_appname);
        TextView appSiztxtv = (TextView) rowView.findViewById(R.id.totalsize);
        ImageView appIconv = (ImageView) rowView.findViewById(R.id.app_icon);
        ImageView selectStatusv = (ImageView) rowView.findViewById(R.id.taskselect);
        TextView appwhitetxt = (TextView) rowView.findViewById(R.id.whitelist);


        appNametxtv.setText(PackList.get(position).getAppName());
        appSiztxtv.setText(PackList.get(position).getSizeUnit());
        // The label and icon steps are each guarded, so a failure in one still leaves the rest of
        // the row filled in.
        try {
            if (PackList.get(position).isWhite()) {
                appwhitetxt.setText("White List");
            } else {
                appwhitetxt.setText("");
            }
        } catch (Exception e) {
        }
        try {
            if (PackList.get(position).getAppIcon() != null) {
                appIconv.setImageDrawable(PackList.get(position).getAppIcon());

            } else {
                // An app without an icon gets the platform's default app icon.
                appIconv.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        } catch (Exception e) {
        }

        // Every row gets one of the two marks: l when whitelisted and lnot otherwise.
        if (PackList.get(position).isWhite()) {
            selectStatusv.setImageResource(R.drawable.l);

        } else {
            selectStatusv.setImageResource(R.drawable.lnot);
        }

        return rowView;

    }


}
