/*
 * Shows a Google map with Wi-Fi hotspot markers around the camera, and lets the user search for
 * places and refresh the hotspot list. onCreateView inflates the layout and initWindow prepares
 * the MapView and a broadcast receiver. resumeMap then looks at the connection and, if mobile data
 * use is confirmed or no network is needed, starts the location client and the MapView.
 * initLocationClient asks for permissions and the map, and onMapReady sets up the map and the
 * camera-idle listener. Each camera stop adds markers through displayHotspots and saves the
 * position, which an offline start later centres on.
 */
package com.jalrolix.roamingapp.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.HotspotUtil;
import com.jalrolix.roamingapp.utils.LocationUtil;
import com.jalrolix.roamingapp.utils.PreferenceHelper;
import com.jalrolix.roamingapp.utils.TagUtil;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * onMapReady receives the map requested by getMapAsync in initLocationClient. onCameraIdle only
 * fires after onMapReady registers this fragment as the camera-idle listener.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback,
		GoogleMap.OnCameraIdleListener {
	/**
	 * Request code passed to startResolutionForResult when the location client reports a failure
	 * that Google Play services can resolve.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private static final int INITIAL_REQUEST = 1201;
	/**
	 * Evaluates to 1204 (1201 + 3). initLocationClient sends this code and
	 * onRequestPermissionsResult matches it.
	 */
	private static final int LOCATION_REQUEST = INITIAL_REQUEST + 3;
	/**
	 * 10,000 ms is only the length of the progress-bar colour cycle in updateHotspotData. It does
	 * not bound the hotspot update itself.
	 */
	private static final int UPDATE_HOTSPOT_TIMEOUT = 10 * 1000;
	/**
	 * Compared case-insensitively with each marker's snippet, which holds the hotspot category, to
	 * decide whether the marker is a public hotspot.
	 */
	private static final String HOTSPOT_CATEGORY_PUBLIC = AppConfig
			.getString("ACC_HOTSPOT_CATEGORY_PUBLIC");
	private static final String HOTSPOT_CATEGORY_PARTNER = AppConfig
			.getString("ACC_HOTSPOT_CATEGORY_PARTNER");
	private static final String HOTSPOT_CATEGORY_PORTAL = AppConfig
			.getString("ACC_HOTSPOT_CATEGORY_PORTAL");
	
	/**
	 * Zoom level used for every camera move in this class: the current location, the saved
	 * location and a searched place.
	 */
	private static final float MAP_DEFAULT_ZOOM = AppConfig.getFloat("CONF_MAP_DEFAULT_ZOOM");
	/**
	 * Upper bound on markers kept in markerIdMappping. displayHotspots stops adding once the map
	 * holds this many.
	 */
	public static final int MAX_HOTSPOTS_ON_MAP = AppConfig.getInt("ACC_MAX_HOTSPOTS_ON_MAP");
	private static final int MAP_DEFAULT_QUERY_DIAMETER = AppConfig.getInt("CONF_MAP_DEFAULT_QUERY_DIAMETER");
	private static final String TAG = TagUtil.tag(MapFragment.class);
	/**
	 * canAccessLocation requires both permissions, and initLocationClient requests both together.
	 */
	private static final String[] LOCATION_PERMS = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Kept across onCreateView calls so the previous view can be detached from its parent before a
	 * new one is inflated.
	 */
	private View currentView = null;

	private HotspotUtil hotspotUtil;
	private LocationUtil locationUtil;
	private WifiNearbyScanUtil wifiUtil;

	private MapView mapView;
	private EditText txtSearch;
	private ImageButton btnUpdateHotspot;
	/**
	 * Single slot for the status dialog. Each new status dialog dismisses the one already here, so
	 * at most one stays open.
	 */
	private SweetAlertDialog prStatus;
	private GoogleMap googleMap;
	private PlacesAutoCompleteFragment autocompleteFragment;

	/**
	 * Makes the offline error dialog in resumeMap appear only on the first offline resume of this
	 * fragment instance.
	 */
	private boolean isFirstTime = true;
	/**
	 * Set once the user accepts map use over mobile data. It stays true for this instance and
	 * opens the mobile branches of resumeMap, isAllowResumeMap and onLowMemory.
	 */
	private boolean isConfirmedUseData = false;

	/**
	 * Kept from onCreateView so resumeMap can pass it to initLocationClient later, including from
	 * dialog callbacks.
	 */
	private Bundle savedInstanceState;

	/**
	 * Stays null when Google Play services is unavailable, because initWindow returns before
	 * creating it. onDestroyView checks for null before unregistering.
	 */
	private BroadcastReceiver hotspotDisplayTypeReceiver;

	// Store hotsport into Map
	private Map<Marker, Long> markerIdMappping;
	/**
	 * Maps a hotspot id to the action run when its marker is tapped. onMarkerClick looks it up
	 * with the id stored as the marker's tag.
	 */
	private Map<Long, View.OnClickListener> hsToClicks;
	private TextView mesage;
	private CardView note;
	private CardView cardView;

	/**
	 * The framework recreates fragments through a public no-argument constructor, so the two maps
	 * are created here rather than in a factory.
	 */
	@SuppressWarnings("unused")
	public MapFragment() {
		super();
		try {
			// First need an empty constructor for fragment
			// Init fields
			markerIdMappping = new HashMap<Marker, Long>();
			hsToClicks = new HashMap<Long, View.OnClickListener>();
		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
	}

	/**
	 * Can run again for the same instance. It first detaches the old view and removes the old
	 * place-search child fragment, then inflates a fresh layout and binds its views. initWindow
	 * needs currentView and the bound views already set, so it runs after the lookups.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Detach the previously created view before inflating a new one
		if (currentView != null) {
			ViewGroup parent = (ViewGroup) currentView.getParent();
			if (parent != null)
				parent.removeView(currentView);
			container.removeView(currentView);
		}
		// The place-search fragment from the previous view is removed from the child manager.
		// onMapReady later looks up the one in the new layout.
		if (autocompleteFragment != null) {
			FragmentTransaction fragTransaction = getChildFragmentManager()
					.beginTransaction();
			fragTransaction.remove(autocompleteFragment);
			fragTransaction.commit();
		}
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		currentView = inflater.inflate(R.layout.fragment_map, container, false);
		try {
			hotspotUtil = HotspotUtil.getInstance(getContext());
			wifiUtil = WifiNearbyScanUtil.getInstance(getContext());
		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
		mesage = (TextView) currentView.findViewById(R.id.messsge_check);
		 note = (CardView) currentView.findViewById(R.id.note);
		cardView = (CardView) currentView.findViewById(R.id.cardView);
	
		btnUpdateHotspot = (ImageButton) currentView
				.findViewById(R.id.btnUpdateHotspot);
		btnUpdateHotspot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateHotspot();
			}
		});

		initWindow(savedInstanceState);
		// Stored for resumeMap, which may start the location client long after this call returns.
		this.savedInstanceState = savedInstanceState;
		return currentView;
	}

	/**
	 * Ensures locationUtil exists, requests both location permissions if either is missing, and
	 * asks for the map asynchronously. It then attaches the listener and connects. The connection
	 * is made even while the permission request is pending, and onRequestPermissionsResult
	 * connects again once the user answers.
	 */
	private void initLocationClient(Bundle savedInstanceState) {
		try {
			// Assign location util
			assetLocationUtil();
			if (!canAccessLocation()) {
				// From API 23 the fragment's own requestPermissions is used, so the answer arrives
				// in this fragment's onRequestPermissionsResult. Older versions go through the
				// activity.
				if (Build.VERSION.SDK_INT >= 23) {
					requestPermissions(LOCATION_PERMS, LOCATION_REQUEST);
				} else {
					ActivityCompat.requestPermissions(getActivity(), LOCATION_PERMS, LOCATION_REQUEST);
				}
			}
			// Also requested offline, where the map then shows the last visited position; resumeMap
			// only calls this on Wi-Fi, on confirmed mobile data or offline.
			if(mapView != null) {
				mapView.getMapAsync(this);
			}
			// Attach listener
			locationUtil.setLocationUtilListener(new LocationUtil.LocationUtilListener() {
				// Both a first connection and every later location update recentre the camera
				// through displayCurrentLocation. That method picks the live or the saved location
				// by connectivity.
				@Override
				public void onConnected() {
					try {
						// Display current position
						displayCurrentLocation();
					} catch (Exception e) {
						AM.showErrorDetail(getContext(), e);
					}
				}

				@Override
				public void onLocationChanged(Location location) {
					try {
						// Display current position
						displayCurrentLocation();
					} catch (Exception e) {
						AM.showErrorDetail(getContext(), e);
					}
				}

				@Override
				public void onConnectionFailed(@NonNull ConnectionResult result) {
					// Google Play services can resolve some errors it detects.
					// If the error has a resolution, try sending an Intent to
					// start a Google Play services activity that can resolve
					// error.
					try {
						// Only failures that carry a resolution open an activity. Others are
						// dropped, and onConnectionSuspended does nothing.
						if (result.hasResolution()) {
							try {
								// Start an Activity that tries to resolve the
								// error
								result.startResolutionForResult(getActivity(),
										CONNECTION_FAILURE_RESOLUTION_REQUEST);
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
								// Thrown if Google Play services canceled the
								// original
								// PendingIntent
							}
						}
					} catch (Exception e) {
						AM.showErrorDetail(getContext(), e);
					}
				}

				@Override
				public void onConnectionSuspended(int cause) {

				}
			});

			// Get the location information
			locationUtil.connectToLocationClient();
		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
	}

	/**
	 * Entry point of the refresh button. When online it asks for confirmation, using the
	 * mobile-data wording whenever mobile is connected, and runs updateHotspotData on Yes. When
	 * offline it shows a no-connection error in the prStatus slot instead.
	 */
	private void updateHotspot() {
		// Prepare data
		try {
			// Check wifi or wireless
			if (wifiUtil.isOnlineOverMobile()
					|| wifiUtil.isOnlineOverWifi()) {
				// Confirm update
				String strConfirmText =
						wifiUtil.isOnlineOverMobile() ? getContext()
								.getString(R.string.common_confirm_update_hotspot_3g_detail)
								: getContext()
								.getString(R.string.common_confirm_update_hotspot_wifi_detail);
				// Held in a local variable rather than prStatus, so a later status dialog does not
				// dismiss this confirmation.
				SweetAlertDialog pDialog = new SweetAlertDialog(getContext(),
						SweetAlertDialog.CUSTOM_IMAGE_TYPE)
						.setCustomImage(com.jalrolix.roamingapp.R.drawable.ic_dialog_confirm)
						.setTitleText(getContext().getString(
								R.string.common_confirm_update_hotspot))
						.setContentText(strConfirmText)
						.setConfirmText(
								getContext().getString(
										R.string.popup_confim_settings_yes))
						.setCancelText(
								getContext().getString(
										R.string.popup_confim_settings_no))
						.showCancelButton(true).setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										try {
											sweetAlertDialog.dismissWithAnimation();
											// Update hotspot
											updateHotspotData();
										} catch (Exception e) {
											AM.showErrorDetail(getContext(), e);
										}
									}
								});
				pDialog.show();
			} else {
				// Closes any earlier status dialog before the error replaces it.
				if (null != prStatus) {
					prStatus.dismiss();
				}
				prStatus = new SweetAlertDialog(getContext(),
						SweetAlertDialog.ERROR_TYPE)
						.setTitleText(
								getContext().getString(
										R.string.common_confirm_update_hotspot))
						.setContentText(
								getContext()
										.getString(R.string.no_connection))
						.setConfirmText(
								getContext().getString(
										R.string.popup_confim_settings_yes))
						.showCancelButton(false).setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismissWithAnimation();
									}
								});
				prStatus.show();
			}
		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
	}

	/**
	 * Shows a non-cancelable progress dialog and starts a timer that changes its bar colour. It
	 * hands the dialog to hotspotUtil.updateHotspotList together with a callback that redraws
	 * around the camera. Closing the dialog is left to updateHotspotList, because the user cannot
	 * cancel it.
	 */
	private void updateHotspotData() {
		try {
			// Show loading
			if (null != prStatus) {
				prStatus.dismiss();
			}
			prStatus = new SweetAlertDialog(getContext(),
					SweetAlertDialog.PROGRESS_TYPE).setTitleText(
					getContext().getString(R.string.common_confirm_updating_hotspot))
					.setContentText(null);
			prStatus.setCancelable(false);
			prStatus.show();
			// Ticks every 800 ms for 10 s, about twelve ticks. Steps 0 to 6 each set a colour, and
			// later ticks fall to default, so the bar keeps the colour set at step 6.
			new CountDownTimer(UPDATE_HOTSPOT_TIMEOUT, 800) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Fragment.getResources throws once the fragment is detached, so the timer
					// stops itself instead of touching resources.
					if (!isAdded()) { cancel(); return; }
					step++;
					switch (step) {
					case 0:
						prStatus.getProgressHelper().setBarColor(
								getResources().getColor(
										R.color.blue_btn_bg_color));
						break;
					case 1:
						prStatus.getProgressHelper().setBarColor(
								getResources().getColor(
										R.color.material_deep_teal_50));
						break;
					case 2:
						prStatus.getProgressHelper().setBarColor(
								getResources().getColor(
										R.color.success_stroke_color));
						break;
					case 3:
						prStatus.getProgressHelper().setBarColor(
								getResources().getColor(
										R.color.material_deep_teal_20));
						break;
					case 4:
						prStatus.getProgressHelper().setBarColor(
								getResources().getColor(
										R.color.material_blue_grey_80));
						break;
					case 5:
						prStatus.getProgressHelper().setBarColor(
								getResources().getColor(
										R.color.warning_stroke_color));
						break;
					case 6:
						prStatus.getProgressHelper().setBarColor(
								getResources().getColor(
										R.color.success_stroke_color));
						break;
					default:
						break;
					}
				}

				// Starts at -1 so the first tick increments it to 0 and shows the first colour.
				int step = -1;

				@Override
				public void onFinish() {
					step = -1;
				}
			}.start();
			// The callback calls onCameraIdle, which reads the current camera target and bounds.
			// It runs only once googleMap exists, and because displayHotspots skips known ids,
			// only hotspots new to the list gain markers.
			hotspotUtil.updateHotspotList(prStatus, new Runnable() {
				@Override
				public void run() {
					// Show the new list around the camera
					if (googleMap != null) {
						onCameraIdle();
					}
				}
			});
		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
	}

	/**
	 * Creates the LocationUtil lazily. onStart, onStop and initLocationClient all call it, since
	 * any of them can run first.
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
	 * True only when both fine and coarse location are granted. Missing either one triggers a new
	 * request.
	 */
	private boolean canAccessLocation() {
		return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
	}

	private boolean hasPermission(String perm) {
		return (ActivityCompat.checkSelfPermission(getContext(),
				perm) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Looks up the MapView. If Google Play services is unavailable, it hides the map, its cards
	 * and the button, shows the message view, and stops. Otherwise it forwards onCreate to the
	 * MapView, which must precede its other lifecycle calls, and registers the hotspot-type
	 * receiver.
	 */
	private void initWindow(Bundle savedInstanceState) {
		try {
			mapView = (MapView) currentView.findViewById(R.id.mapViewMain);
			// This return skips both mapView.onCreate and the receiver registration.
			if (!checkGooglePlayServicesAvailable()) {
				note.setVisibility(View.GONE);
				mesage.setVisibility(View.VISIBLE);
				cardView.setVisibility(View.GONE);
				btnUpdateHotspot.setVisibility(View.GONE);
				mapView.setVisibility(View.GONE);
			
				return;
			}
			// Init map
			mapView.onCreate(savedInstanceState);
			// Register broadcast
			hotspotDisplayTypeReceiver = new BroadcastReceiver() {
				// Shows or hides only the markers whose category is public. The boolean extra
				// defaults to false, so a broadcast without it hides them.
				@Override
				public void onReceive(Context context, Intent intent) {
					// Show or hide the public hotspot markers
					if (intent.getBooleanExtra(
							"P_IS_SHOW_PUBLIC_HOTSPOT",
							false)) {
						for (Marker marker : markerIdMappping.keySet()) {
							if (HOTSPOT_CATEGORY_PUBLIC
									.equalsIgnoreCase(marker.getSnippet())) {
								marker.setVisible(true);
							}
						}
					} else {
						for (Marker marker : markerIdMappping.keySet()) {
							if (HOTSPOT_CATEGORY_PUBLIC
									.equalsIgnoreCase(marker.getSnippet())) {
								marker.setVisible(false);
							}
						}
					}
				}
			};
			IntentFilter f = new IntentFilter(
					"com.jalrolix.roaming.SHOW_HOTSPOT_TYPE");
			// Registered on the context here and unregistered in onDestroyView, so each
			// onCreateView pass pairs with one onDestroyView.
			getContext().registerReceiver(hotspotDisplayTypeReceiver, f);
		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
	}

	/**
	 * Needs googleMap from onMapReady. When online it centres on the location client's last fix,
	 * otherwise on the position saved by the last camera stop.
	 */
	private void displayCurrentLocation() {
		try {
			// Zoom to current position:
			Location currentLocation = null;
			if (wifiUtil.isOnlineOverWifi() || wifiUtil.isOnlineOverMobile()) {
				currentLocation = locationUtil.getLastLocation();
			} else
				currentLocation = getLastVisitedLocation();
			// With no fix and no saved position the camera is left where it is.
			if (currentLocation != null) {
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
						new LatLng(currentLocation.getLatitude(),
								currentLocation.getLongitude()),
						MAP_DEFAULT_ZOOM);
				googleMap.moveCamera(center);
			}
		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
	}

	/**
	 * Only request code 1204 is handled, by connecting the location client again. Other codes are
	 * ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case LOCATION_REQUEST:
			locationUtil.connectToLocationClient();
			break;
		}
	}

	/**
	 * Haversine distance in kilometres between two points given in degrees. Example: (0,0) to
	 * (1,0) gives dLat about 0.017453 rad and a about 7.615e-5, so c is about 0.017453, and times
	 * 6371 that is about 111.19 km.
	 */
	public static double getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		// convert degrees to radians
		double earthRadiusKm = EARTH_RADIUS_KM();
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double sinDLat = Math.sin(dLat / 2);
		double sinDLng = Math.sin(dLng / 2);
		double a = sinDLat * sinDLat + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * sinDLng * sinDLng;
		// atan2 of sqrt(a) and sqrt(1-a) equals asin(sqrt(a)) but stays accurate as a approaches
		// 1, for nearly antipodal points.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return earthRadiusKm * c;
	}

	/**
	 * Only ConnectionResult.SUCCESS counts as available. Any other status, including one that
	 * needs an update, hides the map in initWindow.
	 */
	private boolean checkGooglePlayServicesAvailable() {
		int errorCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity());
		if (errorCode == ConnectionResult.SUCCESS) {
			return true;
		}
		return false;
	}

	private void showErrorMessage(int errorCode) {
		GoogleApiAvailability.getInstance()
				.getErrorDialog(getActivity(), errorCode, 0).show();
	}

	/**
	 * Runs after each camera move ends and after a hotspot refresh. It adds markers for hotspots
	 * inside the visible bounds and saves the camera target, which displayCurrentLocation uses
	 * when offline.
	 */
	@Override
	public void onCameraIdle() {
		// Update displaying hotspot
		try {
			LatLng position = googleMap.getCameraPosition().target;
			if (position != null) {
				displayHotspots(position.latitude, position.longitude,
						googleMap.getProjection().getVisibleRegion()
								.latLngBounds);
				// Remember the last visited position
				setLastVisitedLocation(position.latitude, position.longitude);
			}
		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
	}

	/**
	 * Stores the map, connects the place-search fragment found in the layout, and installs the
	 * marker click handler. Past the permission check it enables the my-location layer, moves the
	 * location button and places the refresh button next to it. It registers the camera-idle
	 * listener, then centres on the current position.
	 */
	@Override
	public void onMapReady(final GoogleMap googleMap) {
		try {
			// Attach to member
			this.googleMap = googleMap;
			// The search fragment is read from the child manager by id here, so it stays null
			// until the map is ready. onDestroyView looks it up itself for that case.
			autocompleteFragment = (PlacesAutoCompleteFragment) getChildFragmentManager()
					.findFragmentById(R.id.frPlaceAutocomplete);
			autocompleteFragment.placesResume();

			autocompleteFragment
					.setOnPlaceSelectedListener(new PlacesAutoCompleteFragment.OnPlaceSelectedListener() {
						@Override
						public void onPlaceSelected(Place place) {
							if (place != null) {
								CameraUpdate center = CameraUpdateFactory
										.newLatLngZoom(place.getLatLng(),
												MAP_DEFAULT_ZOOM);
								googleMap.animateCamera(center);
							}
						}

						@Override
						public void onError(String error) {
							AppLogger.err(TAG, error);
						}

						@Override
						public void onNothingSelected() {
							Toast.makeText(
									getContext(),
									getString(R.string.map_search_place_result_empty),
									Toast.LENGTH_SHORT).show();
						}
					});

			googleMap
					.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							try {
								// Markers without a tag return false, which lets the map apply its
								// default marker behaviour.
								if (marker.getTag() == null)
									return false;
								// The tag was set as a boxed Long in displayHotspots, and this
								// cast unboxes it to get the key into hsToClicks.
								long hsId = (long) marker.getTag();
								hsToClicks.get(hsId).onClick(null);
								return true;
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});
			// Set map to terrain
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);

			// Returns only when neither permission is granted. Everything below, including the
			// camera-idle listener that loads hotspots, is set up only past this check.
			if (ActivityCompat.checkSelfPermission(getContext(),
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(getContext(),
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}

			googleMap.setMyLocationEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			googleMap.getUiSettings().setMapToolbarEnabled(true);

			MapsInitializer.initialize(getContext());
			// Change current location button position
			final int mapLayoutId = Integer
					.parseInt("1");
			final int locationLayoutId = Integer
					.parseInt("2");

			// Reads the view with id 1 inside the MapView, takes its parent, and from that parent
			// takes the view with id 2. Its RelativeLayout parameters are then changed.
			final View mapView = (View) this.mapView.findViewById(mapLayoutId)
					.getParent();
			final View locationView = mapView.findViewById(locationLayoutId);

			// and next place it, for exemple, on bottom right (as Google Maps
			// app)
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationView
					.getLayoutParams();
			// Clears the top alignment and aligns to the bottom with 30-pixel right and bottom
			// margins.
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			rlp.setMargins(0, 0, 30, 30);

			// Add listener
			googleMap.setOnCameraIdleListener(this);
			// Display current position
			displayCurrentLocation();

			// The refresh button takes the same layout parameters, so it sits at the same
			// bottom-right spot. It is then shifted 120 pixels left to sit beside the location
			// view rather than on top of it.
			btnUpdateHotspot.setLayoutParams(locationView.getLayoutParams());
			btnUpdateHotspot.setTranslationX(btnUpdateHotspot.getTranslationX()-120);

		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
	}

	/**
	 * Chooses among three paths by connection. On unconfirmed mobile data it asks first, and Yes
	 * starts everything while No leaves the map paused. On Wi-Fi, or on confirmed mobile data, it
	 * starts the location client and resumes the map. Offline, the first call shows a blocking
	 * error and starts the client, which centres on the saved position, and every offline call
	 * resumes the map.
	 */
	public void resumeMap() {
		try {
			// Mobile is tested first, so a device on mobile data is asked before the Wi-Fi branch
			// is reached.
			if (wifiUtil.isOnlineOverMobile() && !isConfirmedUseData) {
				if (null != prStatus) {
					prStatus.dismiss();
				}
				prStatus = new SweetAlertDialog(getContext(),
						SweetAlertDialog.CUSTOM_IMAGE_TYPE)
						.setCustomImage(R.drawable.ic_dialog_confirm)
						.setTitleText(
								getContext()
										.getString(
												R.string.map_confirm_access_map_use_data))
						.setContentText(
								getString(R.string.map_confirm_access_map_use_data_detail))
						.setConfirmText(
								getContext().getString(
										R.string.popup_confim_settings_yes))
						.setCancelText(
								getContext().getString(
										R.string.popup_confim_settings_no))
						.showCancelButton(true)
						// Click yes to use data
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog
												.dismissWithAnimation();
										// Set before initLocationClient so that later resumeMap,
										// onResume and onLowMemory calls skip the question.
										isConfirmedUseData = true;
										initLocationClient(savedInstanceState);
										mapView.onResume();
									}
								})
						// Click No to cancel
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog
												.dismissWithAnimation();
									}
								});
				prStatus.show();
			} else if (wifiUtil.isOnlineOverMobile()
					|| wifiUtil.isOnlineOverWifi()) {
				// Already confirmed for data using or wifi connected
				initLocationClient(savedInstanceState);
				// The location client is started again on every resumeMap call that reaches this
				// branch.
				mapView.onResume();
			} else {
				// If this is the first time open
				if (isFirstTime) {
					// Cleared before the dialog is shown, so the error and this client start
					// happen once per fragment instance.
					isFirstTime = false;
					if (null != prStatus) {
						prStatus.dismiss();
					}
					prStatus = new SweetAlertDialog(getContext(),
							SweetAlertDialog.ERROR_TYPE)
							.setTitleText(
									getContext().getString(
											R.string.prefix_error_header))
							.setContentText(
									getString(R.string.common_error_no_network_connection));
					prStatus.setCancelable(false);
					prStatus.show();
					initLocationClient(savedInstanceState);
				}
				// Offline, the MapView is resumed on every call, even though onResume's
				// isAllowResumeMap check would refuse it.
				mapView.onResume();
			}
		} catch (Exception e) {
			AM.showErrorDetail(getContext(), e);
		}
	}

	/**
	 * Forwarded to the MapView only if the map may have been started. Unconfirmed mobile data
	 * returns early, matching the path where resumeMap never resumes the map.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (wifiUtil.isOnlineOverMobile() && !isConfirmedUseData)
			return;
		mapView.onLowMemory();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map resumes here only on Wi-Fi or confirmed mobile data. The other cases are left to
		// resumeMap.
		if(mapView != null && isAllowResumeMap()) {
			mapView.onResume();
		}
		try {
			if (autocompleteFragment != null) {
				autocompleteFragment.placesResume();
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * Disconnects the search fragment's location client before pausing the map. onResume
	 * reconnects it through placesResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (autocompleteFragment != null) {
				autocompleteFragment.disconnectLocationClient(getActivity());
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		if (mapView != null) {
			mapView.onPause();
		}
	}

	/**
	 * Puts a fixed key and value into outState before the superclass saves, so the bundle always
	 * holds at least one entry.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
		String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
		outState.putString(WORKAROUND_FOR_BUG_19917_KEY,
				WORKAROUND_FOR_BUG_19917_VALUE);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Clears the marker map, since its markers belong to the map being destroyed. It removes the
	 * search child fragment and unregisters the receiver, disconnects the search client and
	 * destroys the MapView. super.onDestroyView sits in finally, so the framework's teardown runs
	 * even if a step throws.
	 */
	@Override
	public void onDestroyView() {
		markerIdMappping.clear();
		AppLogger.debug(TAG, "onDestroyView");
		try {
			// Also when the map was never opened, its place fragment is removed and its client stopped
			if (autocompleteFragment == null && getActivity() != null) {
				// onMapReady may never have run, so the search fragment is looked up here to make
				// sure it is still removed.
				autocompleteFragment = (PlacesAutoCompleteFragment) getChildFragmentManager()
						.findFragmentById(R.id.frPlaceAutocomplete);
			}
			if (autocompleteFragment != null && getActivity() != null) {
				FragmentTransaction fragTransaction = getChildFragmentManager()
						.beginTransaction();
				fragTransaction.remove(autocompleteFragment);
				fragTransaction.commit();
				// Runs the removal at once, so the child fragment is gone before the view
				// hierarchy is torn down.
				getChildFragmentManager().executePendingTransactions();
			}
			if (hotspotDisplayTypeReceiver != null) {
				getContext().unregisterReceiver(hotspotDisplayTypeReceiver);
			}
			if (autocompleteFragment != null) {
				autocompleteFragment.disconnectLocationClient(getActivity());
			}
			mapView.onDestroy();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		} finally {
			super.onDestroyView();
		}
		AppLogger.debug(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLogger.debug(TAG, "onDestroy");
	}

	/**
	 * LocationUtil is created first, because onStart can run before initLocationClient.
	 */
	@Override
	public void onStart() {
		super.onStart();
		assetLocationUtil();
		locationUtil.onStart();
	}

	/**
	 * Mirrors onStart and stops the location client whether or not it was ever connected.
	 */
	@Override
	public void onStop() {
		super.onStop();
		assetLocationUtil();
		locationUtil.onStop();
	}

	/**
	 * Parses the "latitude;longitude" text saved by setLastVisitedLocation. For example,
	 * "21.03;105.85" splits at the semicolon into 21.03 and 105.85. It returns null when nothing
	 * is saved, or when parsing throws, for instance if the text has no semicolon and substring
	 * gets -1.
	 */
	private Location getLastVisitedLocation() {
		try {
			String lastLocation = PreferenceHelper.read(
					"P_LAST_VISITED_LOCATION", null,
					getContext());
			if (lastLocation != null) {
				double latitude = Double.parseDouble(lastLocation.substring(0,
						lastLocation.indexOf(";")));
				double longitude = Double.parseDouble(lastLocation.substring(
						lastLocation.indexOf(";") + 1, lastLocation.length()));
				// The Location only carries coordinates for moving the camera. The provider name
				// is not read in this class.
				Location result = new Location("dummyprovider");
				result.setLatitude(latitude);
				result.setLongitude(longitude);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Uses Double's string form on both sides of ";". For example, 21.03 and 105.85 are stored as
	 * "21.03;105.85", which getLastVisitedLocation parses back.
	 */
	private void setLastVisitedLocation(double lat, double lng) {
		try {
			String lastLocation = lat + ";" + lng;
			PreferenceHelper.save(
					"P_LAST_VISITED_LOCATION",
					lastLocation, getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mean Earth radius in kilometres, which makes getDistance return kilometres.
	 */
	private static final double EARTH_RADIUS_KM() {
		return 6371.0;
	}

	// Check whether the map is allow to resume
	private boolean isAllowResumeMap() {
		// Returns true on Wi-Fi, or on mobile data once the user has agreed. Any exception from
		// the connectivity checks yields false, so the map is not resumed.
		try {
            return (wifiUtil.isOnlineOverMobile() && isConfirmedUseData) || wifiUtil.isOnlineOverWifi();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Adds a marker for each hotspot in the visible bounds that has not been drawn yet. Markers
	 * are never removed here, so they add up across camera moves until the map holds
	 * MAX_HOTSPOTS_ON_MAP. After that no new hotspot is drawn until onDestroyView clears the map.
	 */
	private void displayHotspots(final double latitude, final double longitude, final LatLngBounds latlngBounds)
			throws Exception {
		// Markers stay once added: a hotspot already shown is skipped, and new ones stop at the maximum
		for (JSONObject hotspot : hotspotUtil.getHotspots(latlngBounds)) {
			final long hsId = hotspot.getLong("id");
			// containsValue scans every stored id, so each hotspot costs time linear in the
			// markers already shown.
			if (markerIdMappping.containsValue(hsId)) {
				continue;
			}
			// Checked after the duplicate test, so hotspots that are already shown are skipped
			// without ending the loop.
			if (markerIdMappping.size() >= MAX_HOTSPOTS_ON_MAP) {
				break;
			}
			final String name = hotspot.getString("name");
			Marker marker = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(hotspot.getDouble("latitude"), hotspot.getDouble("longitude")))
					.title(name).snippet(hotspot.getString("category")));
			// A new marker is visible unless it is public while the public-hotspot setting is off.
			// The broadcast receiver can flip it later.
			marker.setVisible(AppConfig.isDisplayPublicHotspot()
					|| !HOTSPOT_CATEGORY_PUBLIC.equalsIgnoreCase(marker.getSnippet()));
			// The id is stored both as the tag, for onMarkerClick, and as the value in
			// markerIdMappping, for the duplicate check.
			marker.setTag(hsId);
			markerIdMappping.put(marker, hsId);
			// The listener captures the hotspot name, so a tap shows it as a short toast.
			hsToClicks.put(hsId, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getContext(), name, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
