/*
 * Lets the user pick a point on a Google map and returns it to the caller. The map opens at the
 * "lat"/"lon" extras at zoom 15. From then on the lat and lon fields follow the camera centre, and
 * also follow device fixes once the location row starts the location client. Confirming
 * reverse-geocodes the current point into a short name and returns "lat", "lon" and "geoName" with
 * RESULT_OK; cancel finishes with no result. Location updates are removed in onPause and the
 * client is disconnected in onDestroy.
 */
package com.valbenia.smartpro.personal.home_management.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

import java.util.List;
import java.util.Locale;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private GoogleMap mMap;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LocationRequest mLocationRequest;
    SupportMapFragment mapFragment;
    /**
     * lat and lon always hold the point that confirm will return, whether set by the extras, a
     * camera move or a location fix.
     */
    private double lat;
    private double lon;
    /**
     * Starts empty, so "" is returned when geocoding throws or finds no address.
     */
    private String geoName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        TextView cancelBtn = findViewById(R.id.tv_map_cancel);
        TextView confirmBtn = findViewById(R.id.tv_map_confirm);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.this.finish();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                    // Any exception here is caught below, so confirm still returns the coordinates
                    // even when no name can be found.
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    // The name joins the feature name and the locality with a comma, for example
                    // "12,Lyon"; if the feature name is null, the result starts with a comma, as
                    // in ",Lyon".
                    if(!addresses.isEmpty()&&addresses.size()>0){
                        if (addresses.get(0).getFeatureName()!=null){
                            geoName = addresses.get(0).getFeatureName();
                        }
                        if(addresses.get(0).getLocality()!=null){
                            geoName += "," + addresses.get(0).getLocality();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intentR = new Intent();
                intentR.putExtra("lat", lat);
                intentR.putExtra("lon", lon);
                intentR.putExtra("geoName", geoName);
                MapActivity.this.setResult(RESULT_OK, intentR);
                MapActivity.this.finish();
            }
        });
        RelativeLayout relativeLayout = findViewById(R.id.location_layout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // Missing extras default to 0, so without them the map opens at 0,0.
        lat = getIntent().getDoubleExtra("lat", 0);
        lon = getIntent().getDoubleExtra("lon", 0);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives later, and mMap stays null until it does.
        mapFragment.getMapAsync(this);
    }

    /**
     * Updates are not restarted on resume; the user must tap the location row again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng position = new LatLng(lat, lon);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        // Keeps lat and lon on the camera target, so confirm returns whatever point sits under the
        // map centre.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                lat = mMap.getCameraPosition().target.latitude;
                lon = mMap.getCameraPosition().target.longitude;
            }
        });
    }

    /**
     * Disconnects any earlier client first, so repeated taps on the location row leave only one
     * client connected; connect() is asynchronous and leads to onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    private void startLocation() {
        // Below Android M, location permission is granted at install. On M and above, nothing
        // happens without the permission, since no request is made here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
            }
        } else {
            buildGoogleApiClient();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        LatLng position = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        // Each fix recentres the map at zoom 15 and becomes the point to return.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        lat = position.latitude;
        lon = position.longitude;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // A new balanced-power request is made on each connection. The permission is checked
            // again because requestLocationUpdates needs it, and any exception is swallowed so a
            // failure simply leaves the map where it is.
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
