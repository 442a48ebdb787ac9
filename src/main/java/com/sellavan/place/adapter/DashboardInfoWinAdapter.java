/*
 * Supplies marker info windows that show the marker title in a plain TextView built on each call.
 */
package com.sellavan.place.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

public class DashboardInfoWinAdapter implements AMap.InfoWindowAdapter {

    private Context context;

    public DashboardInfoWinAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        TextView textView = new TextView(context);
        textView.setText(marker.getTitle());
        return textView;
    }

    /**
     * Because getInfoWindow never returns null, the map draws that view and does not ask for these
     * contents.
     */
    @Override
    public View getInfoContents(Marker marker) {
        TextView textView = new TextView(context);
        textView.setText(marker.getTitle() + ",222");
        return textView;
    }
}
