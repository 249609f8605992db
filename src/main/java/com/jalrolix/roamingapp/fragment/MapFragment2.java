/*
 * Hosts a Google MapView that centers on the device's last known location, jumps to places picked
 * in a place-autocomplete search, and on every camera stop passes the camera target to
 * displayHotspots. onCreateView inflates the layout, requests location permission if needed and
 * calls initWindow, which starts the asynchronous map load, registers a connectivity receiver and
 * connects LocationUtil with a listener. The map and the location client become ready
 * independently, so displayCurrentLocation is called from both sides and acts only once both
 * exist. Lifecycle callbacks are forwarded to mapView and locationUtil.
 */
package com.jalrolix.roamingapp.fragment;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.receiver.OnConnectedReceiver;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.HotspotUtil;
import com.jalrolix.roamingapp.utils.LocationUtil;
import com.jalrolix.roamingapp.utils.TagUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as its own map-ready callback in initWindow and as the camera-idle listener in
 * onMapReady.
 */
public class MapFragment2 extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    /**
     * Values read once from AppConfig when the class is first loaded.
     */
    private static final String HOTSPOT_CATEGORY_PUBLIC = AppConfig.getString("ACC_HOTSPOT_CATEGORY_PUBLIC");
    private static final String HOTSPOT_CATEGORY_PARTNER = AppConfig.getString("ACC_HOTSPOT_CATEGORY_PARTNER");
    private static final String HOTSPOT_CATEGORY_PORTAL = AppConfig.getString("ACC_HOTSPOT_CATEGORY_PORTAL");

    /**
     * Zoom level used both when centering on the current location and when zooming to a selected
     * place.
     */
    private static final float MAP_DEFAULT_ZOOM = AppConfig.getFloat("CONF_MAP_DEFAULT_ZOOM");
    public static final int MAX_HOTSPOTS_ON_MAP = AppConfig.getInt("ACC_MAX_HOTSPOTS_ON_MAP");

    private static final String TAG = TagUtil.tag(MapFragment2.class);

    private static final int INITIAL_REQUEST = 1201;

    // location permission request code
    private static final int LOCATION_REQUEST = 1204;

    /**
     * canAccessLocation requires both; a request is made when either is missing.
     */
    private static final String[] LOCATION_PERMS = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Root view kept across onCreateView calls so a repeated call can detach the previous one
     * first.
     */
    private View currentView = null;
    private MapView mapView;

    private PlaceAutocompleteFragment autocompleteFragment;

    private GoogleMap googleMap;
    private OnConnectedReceiver onConnectedReceiver = null;
    /**
     * Filled by SearchClicked with one marker option per geocoded search.
     */
    private List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    private Map<Marker, Long> markerIdMappping;
    /**
     * Hotspot id to the click action run when a marker whose tag holds that id is tapped.
     */
    private Map<Long,View.OnClickListener> hsToClicks;

    private LocationUtil locationUtil;
    private HotspotUtil hotspotUtil;

    private EditText txtSearch;

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Both maps are created here so they exist before any lifecycle callback uses them.
     */
    public MapFragment2(){
        try {
            markerIdMappping  = new HashMap<Marker, Long>();
            hsToClicks = new HashMap<>();
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view left from an earlier onCreateView is detached from its old parent and from the
        // new container before a new one is inflated.
        if (currentView != null) {
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if (parent != null) {
                parent.removeView(currentView);
            }
            container.removeView(currentView);
        }
        // The autocomplete fragment is held by the activity's framework FragmentManager, not this
        // fragment's child manager, so it is removed through that manager before the layout is
        // inflated again.
        if (autocompleteFragment!=null) {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.remove(autocompleteFragment);
            ft.commit();
        }
        currentView = inflater.inflate(R.layout.fragment_map, container, false);
        try {
            hotspotUtil = HotspotUtil.getInstance(getContext());

            assetLocationUtil();
            // On API 23 and later the fragment's own requestPermissions delivers the answer to
            // onRequestPermissionsResult below; on older versions ActivityCompat delivers it to
            // the activity.
            if (!canAccessLocation()) {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(LOCATION_PERMS, LOCATION_REQUEST);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), LOCATION_PERMS, LOCATION_REQUEST);
                }
            }

            // Runs even while permission is still being asked, so the map loads regardless;
            // centering starts once the location client reports.
            initWindow(savedInstanceState);
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
        return currentView;
    }

    /**
     * Obtains the LocationUtil instance on first use and keeps it; onStart and onStop call this
     * before using it.
     */
    private void assetLocationUtil() {
        try {
            if (locationUtil == null) {
                locationUtil = LocationUtil.getInstance(getContext());
            }
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    private boolean canAccessLocation() {
        return(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private boolean hasPermission(String perm) {
        return(ActivityCompat.checkSelfPermission(getContext(), perm) == PackageManager.PERMISSION_GRANTED);
    }

    private void initWindow(Bundle savedInstanceState) {
        try {
            mapView = (MapView) currentView.findViewById(R.id.mapViewMain);
            // MapView must receive onCreate with the saved state before getMapAsync is called.
            mapView.onCreate(savedInstanceState);

            if (mapView != null) {
                mapView.getMapAsync(this);
            }
            onConnectedReceiver = new OnConnectedReceiver();
            // Unregistered in onDestroyView, which also clears the field.
            this.getContext().registerReceiver(onConnectedReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

            // Both connection and every location update recenter the camera on the last known
            // location, so the map keeps following the device.
            locationUtil.setLocationUtilListener(new LocationUtil.LocationUtilListener(){

                @Override
                public void onConnected() {
                    try {
                        displayCurrentLocation();
                    } catch (Exception e) {
                        AM.showErrorDetail(getContext(), e);
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                }

                @Override
                public void onLocationChanged(Location location) {
                    try{
                        displayCurrentLocation();
                    } catch (Exception e) {
                        AM.showErrorDetail(getContext(), e);
                    }
                }

                @Override
                public void onConnectionFailed(@NonNull ConnectionResult result) {
                    try {
                        // Only failures that carry a resolution start the system resolution flow,
                        // with request code 9000; others are ignored.
                        if (result.hasResolution()) {
                            try {
                                result.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        AM.showErrorDetail(getContext(), e);
                    }
                }

            });

            locationUtil.connectToLocationClient();
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }


    /**
     * Does nothing until both a last known location and the map exist; because onMapReady and the
     * location listener both call it, whichever becomes ready second does the centering.
     */
    private void displayCurrentLocation() {
        try {
            Location location = locationUtil.getLastLocation();
            if (location != null && googleMap != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(latLng, MAP_DEFAULT_ZOOM);
                googleMap.moveCamera(cam);
            }
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    /**
     * Any result for LOCATION_REQUEST reconnects the location client, whatever grantResults
     * contain; other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST: {
                locationUtil.connectToLocationClient();
            } break;
        }
    }


    /**
     * Receives the camera target and radius from onCameraIdle; the body only logs in debug mode.
     */
    private void displayHotspots(double latitude, double longitude, double radius) throws Exception {
        if (AppConfig.isDebugModeOn()) {
            AppLogger.debug(TAG, "Displaying hotspots");
        }
    }

    /**
     * True on ConnectionResult.SUCCESS; any other status shows the Play services error dialog and
     * returns false.
     */
    private boolean checkGooglePlayServicesAvailable() {
        // check Google Play services
        int status = locationUtil.getGooglePlayServicesStatus();

        if(status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            showErrorMessage(status);
            return false;
        }
    }

    private void showErrorMessage(int status) {
        // Request code 0 is passed for the dialog's resolution activity.
        GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),status,0).show();
    }

    /**
     * Fires after every camera movement ends, including moves made by displayCurrentLocation and
     * place selection, and passes the new target with a fixed radius of 1.
     */
    @Override
    public void onCameraIdle() {
         try {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            LatLng location = cameraPosition.target;
            if (location != null) {
                double latitude = location.latitude;
                double longitude = location.longitude;
                double radius = 1;

                displayHotspots(latitude, longitude, radius);
            }
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try {
            if (AppConfig.isDebugModeOn()) {
                AppLogger.debug(TAG, "Map is ready");
            }

            this.googleMap = googleMap;

            // Looked up by layout id through the activity's framework FragmentManager;
            // onCreateView and onDestroyView remove it through the same manager.
            autocompleteFragment = (PlaceAutocompleteFragment)
                    getActivity().getFragmentManager().findFragmentById(R.id.frPlaceAutocomplete);

            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    // Animates to the selected place at MAP_DEFAULT_ZOOM; search errors are only
                    // logged.
                    if(place != null) {
                        // Zoom to location
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place.getLatLng(), MAP_DEFAULT_ZOOM);
                        googleMap.animateCamera(cameraUpdate);
                    }
                }

                @Override
                public void onError(Status status) {
                    Log.i(TAG, "An error occurred: " + status);
                }
            });

            // Restyles the search input inside the autocomplete widget: 14 sp text in the st_title
            // color.
            EditText etPlace = (EditText)getActivity().findViewById(R.id.place_autocomplete_search_input);
            etPlace.setTextSize(14);
            etPlace.setTextColor(getResources().getColor(R.color.st_title));

            // A marker's tag must be a Long hotspot id with an entry in hsToClicks; returning true
            // suppresses the map's default marker handling, while an untagged marker, or a missing
            // entry that throws, returns false and keeps it.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    try{
                        if (marker.getTag()==null){
                            return false;
                        }
                        long id= (long) marker.getTag();
                        hsToClicks.get(id).onClick(null);
                        return true;
                    }catch(Exception e){
                        e.printStackTrace();
                        return false;
                    }
                }
            });

            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            // The my-location button stays off when setup stops at the permission check below.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Without location permission the remaining setup is skipped
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Setup stops only when both fine and coarse location are denied; either one
                // granted continues.
                return;
            }
            // From here the location dot, my-location button and map toolbar are enabled and the
            // zoom controls hidden.
            googleMap.setMyLocationEnabled(true);

           googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(true);

            MapsInitializer.initialize(getContext());

            // Move buttons
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) mapView.findViewById(Integer.parseInt("1"))
                    .getParent()).findViewById(Integer.parseInt("2")).getLayoutParams();
            // position on right bottom
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // -1 is RelativeLayout.TRUE, and the 0 passed for ALIGN_PARENT_TOP above clears that
            // rule; the margins of 30 are pixels on the right and bottom.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params.setMargins(0, 0, 30, 30);

            // Registered last so camera-idle callbacks start only after setup; the centering below
            // then triggers the first hotspot lookup when a location is known.
            googleMap.setOnCameraIdleListener(this);
            displayCurrentLocation();
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * Removes the autocomplete fragment and unregisters the connectivity receiver; nulling the
     * field prevents a second unregister. Exceptions are printed and otherwise ignored.
     */
    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            if (autocompleteFragment!=null) {
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.remove(autocompleteFragment);
                ft.commit();
            }
            if (onConnectedReceiver != null) {
                getContext().unregisterReceiver(onConnectedReceiver);
                onConnectedReceiver = null;
            }
        } catch(Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Forwards start to locationUtil, creating it first if needed; onStop does the same for stop.
     */
    @Override
    public void onStart() {
        super.onStart();

        assetLocationUtil();
        locationUtil.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        assetLocationUtil();
        locationUtil.onStop();
    }

    /**
     * Geocodes a place name off the main thread and adds a marker option for the first match to
     * markers. Returns false only when no address matched; an exception is printed and still
     * returns true.
     */
    private class SearchClicked extends AsyncTask<Void,Void,Boolean> {
        private String toSearch;
        private Address address;
        private String addressText;
        public SearchClicked(String name){
            this.toSearch=name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Geocoder coder = new Geocoder(getContext());
                List<Address> addressList;
                addressList = coder.getFromLocationName(toSearch,1);

                if(addressList.size() == 0){
                    return false;
                }else{
                    address = addressList.get(0);
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

                    // Joins the first address line and the country; when getMaxAddressLineIndex()
                    // is 0 the line part is empty, giving e.g. ", France".
                    addressText = String.format("%s, %s",
                            address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "", address.getCountryName());
                    MarkerOptions markerOptions = new MarkerOptions();

                    markerOptions.position(latLng);
                    markerOptions.title(addressText);
                    markers.add(markerOptions);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }
}
