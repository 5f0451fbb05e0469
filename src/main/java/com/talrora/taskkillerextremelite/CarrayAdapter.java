/*
 * Draws one row per running app for the kill list. The base adapter is backed by the name list,
 * while each row's content comes from the PackInfo list at the same position. Both lists must
 * therefore stay aligned, and PackList must be at least as long. A row shows the app's name, size
 * label, whitelist label, icon and a selection mark.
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

public class CarrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private List<PackInfo> PackList = new ArrayList<PackInfo>();


    public CarrayAdapter(Context context, List<String> Alist, List<PackInfo> Packs) {

        super(context, R.id.row_appname, Alist);
        this.context = context;
        this.PackList = Packs;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.listrow, parent, false);
        TextView appNametxtv = (TextView) rowView.findViewById(R.id.row_appname);
        TextView appSiztxtv = (TextView) rowView.findViewById(R.id.totalsize);
        ImageView appIconv = (ImageView) rowView.findViewById(R.id.app_icon);
        ImageView selectStatusv = (ImageView) rowView.findViewById(R.id.taskselect);
        TextView appwhitetxt = (TextView) rowView.findViewById(R.id.whitelist);


        appNametxtv.setText(PackList.get(position).getAppName());
        appSiztxtv.setText(PackList.get(position).getSizeUnit());
        try {
            if (PackList.get(position).isWhite()) {
                appwhitetxt.setText("White List");
            } else {
                appwhitetxt.setText("");
            }
        } catch (Exception e) {
        }
        // An app without an icon gets the platform's default app icon.
        try {
            if (PackList.get(position).getAppIcon() != null) {
                appIconv.setImageDrawable(PackList.get(position).getAppIcon());

            } else {
                appIconv.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        } catch (Exception e) {
        }

        try {
            // Selection is looked up by app name in TaskKillerLite's selected list, so two apps
            // with the same name share one mark.
            if (TaskKillerLite.getSelAppName().contains(PackList.get(position).getAppName())) {
                selectStatusv.setImageResource(R.drawable.chked);

            } else {
                selectStatusv.setImageResource(R.drawable.chknot);
            }
        } catch (Exception e) {
        }

        // This runs after the selection mark is set, so a whitelisted app always shows this icon
        // whatever its selection state.
        if (PackList.get(position).isWhite()) {
            selectStatusv.setImageResource(R.drawable.l);

        }

        return rowView;

    }


}
