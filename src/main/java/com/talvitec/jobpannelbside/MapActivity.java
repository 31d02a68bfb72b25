package com.talvitec.jobpannelbside;

import android.os.Bundle;
import android.widget.TextView;

import com.talvitec.jobpannelbside.model.Location;
import com.talvitec.jobpannelbside.util.Util;

/**
 * The company's location. A map renderer can't be had here: this screen stands in for the map,
 * showing the point's coordinates and the company's address. The point comes from the "lat" and
 * "lng" extras when given, else from the company's own location.
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setupNavigationBar("公司位置", true);

        Location location = Util.company.getLocation();
        if (getIntent().hasExtra("lat")) {
            location = new Location(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        }

        TextView locationTV = (TextView) findViewById(R.id.map_location_tv);
        locationTV.setText(String.format("%.4f, %.4f", location.lat, location.lng));
        TextView addressTV = (TextView) findViewById(R.id.map_address_tv);
        addressTV.setText(Util.company.getAddress());
    }
}
