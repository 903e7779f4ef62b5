// Stand-in for the city picker (2.0 API): a dialog listing the located city (first row) and the
// hot cities; onLocate on show, onPick on a tap, onCancel on cancel; one open picker per activity.
package com.zaaach.citypicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CityPicker {

    private static final Map<Activity, CityPicker> OPEN = new WeakHashMap<>();

    private final Activity activity;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;
    private LocatedCity locatedCity;
    private TextView locatedRow;

    private CityPicker(Activity activity) {
        this.activity = activity;
    }

    public static CityPicker from(Activity activity) {
        CityPicker picker = OPEN.get(activity);
        return picker != null ? picker : new CityPicker(activity);
    }

    /**
     * Ignored here; in the library this turns the dialog's open and close animation on or off.
     */
    public CityPicker enableAnimation(boolean enable) {
        return this;
    }

    public CityPicker setHotCities(List<HotCity> hotCities) {
        this.hotCities = hotCities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Only the located row and the hot cities are listed here; the library's picker also lists
     * every city, with an index bar and a search box.
     */
    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("选择城市");
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        locatedRow = addRow(dialog, list, 0, null);
        locatedRow.setText(locatedCity != null ? locatedCity.getName() : "定位中…");
        for (int i = 0; i < hotCities.size(); i++) {
            addRow(dialog, list, i + 1, hotCities.get(i));
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        dialog.setContentView(scroll);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) listener.onCancel();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                OPEN.remove(activity);
            }
        });
        OPEN.put(activity, this);
        dialog.show();
        if (listener != null) listener.onLocate();
    }

    /**
     * The state is ignored here, so a failed location with no city leaves the row as it was; the
     * library shows a failure text for it.
     */
    public void locateComplete(LocatedCity city, int state) {
        locatedCity = city;
        if (locatedRow != null && city != null) locatedRow.setText(city.getName());
    }

    private TextView addRow(final Dialog dialog, LinearLayout list, final int position, final City city) {
        TextView row = new TextView(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(16);
        if (city != null) row.setText(city.getName());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                City picked = position == 0 ? locatedCity : city;
                if (picked == null) return;
                if (listener != null) listener.onPick(position, picked);
                dialog.dismiss();
            }
        });
        list.addView(row);
        return row;
    }
}
