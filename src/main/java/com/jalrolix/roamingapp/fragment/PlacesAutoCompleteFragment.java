/*
 * Shows a place-search field backed by the Places geo data API and reports the place the user
 * picks through OnPlaceSelectedListener. The field's suggestions come from a
 * PlaceAutoCompleteAdapter built on a single GoogleApiClient. Tapping a suggestion, pressing Enter
 * or tapping the search button all go through mAutocompleteClickListener, which asks for the
 * place's details by id. mUpdatePlaceDetailsCallback then moves that prediction to the top of the
 * list, passes the Place to the listener and hides the keyboard. The client is set up again on
 * every resume and, once placesResume has run, on every connectivity broadcast while online. The
 * suggestions saved in onPause seed the next adapter.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.adapter.PlaceAutoCompleteAdapter;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.TagUtil;

import java.util.ArrayList;

public class PlacesAutoCompleteFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = TagUtil.tag(PlacesAutoCompleteFragment.class);
    /**
     * Built once by setupLocationClient and kept, so every adapter made later shares this one
     * client.
     */
    protected GoogleApiClient mGoogleApiClient;
    private AutoCompleteTextView mAutocompleteView;
    private ImageButton btnSearch;
    private PlaceAutoCompleteAdapter mAdapter;
    private OnPlaceSelectedListener listener;

    /**
     * Null until the first onPause, which copies in the adapter's items; every adapter made after
     * that starts with them.
     */
    private ArrayList<AutocompletePrediction> lastPlaces = null;
    /**
     * Created and registered in placesResume and unregistered in onDestroyView, so it stays null
     * if placesResume is never called.
     */
    private BroadcastReceiver networkStateReceiver;
    private View currentView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        currentView = inflater.inflate(R.layout.fragment_places_auto_complete, container, false);
        // Only the view lookups and listeners are set up here; the adapter is attached later, when
        // setupLocationClient runs.
        initWindow(currentView);
        return currentView;
    }

    /**
     * Khởi tạo các giao diện
     */
    private void initWindow(View view) {
        try {
            mAutocompleteView = (AutoCompleteTextView) view.findViewById(R.id.txtPlaceAutoComplete);
            btnSearch = (ImageButton) view.findViewById(R.id.btnSearch);

            // Because the old text is selected when the field gains focus, the first keystroke
            // replaces it.
            mAutocompleteView.setSelectAllOnFocus(true);
            mAutocompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean isFocus) {
                    // The field can lose its focus after this fragment has been removed
                    if (!isFocus && isAdded()) {
                        hideSoftKeyboard(view);
                    }
                }
            });

            mAutocompleteView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter sends both ACTION_DOWN and ACTION_UP, so checking for ACTION_DOWN
                    // alone starts one search per press; returning true consumes the event.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Null text becomes a null argument, which doSearchPlace ignores.
                        doSearchPlace(mAutocompleteView.getText() != null ? mAutocompleteView.getText().toString() : null);
                        return true;
                    }
                    return false;
                }
            });

            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearchPlace(mAutocompleteView.getText() != null ? mAutocompleteView.getText().toString() : null);
                }
            });

            // Suggestion taps, Enter and the search button all end up in this one listener.
            mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cho phép truy cập vào GooglePlace
     */
    private void setupLocationClient() {
        try {
            // enableAutoManage with client id 1 ties the connection to the activity's lifecycle
            // and sends connection failures to this fragment's onConnectionFailed.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                        .enableAutoManage(getActivity(), 1, this)
                        .addApi(Places.GEO_DATA_API)
                        .build();
            }

            // Connects only when it is neither connected nor connecting, so the repeated calls
            // from onResume and the network receiver don't start overlapping connects.
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }

            // Every call makes a new adapter, seeded with lastPlaces so the suggestions saved in
            // onPause show up again.
            mAdapter = new PlaceAutoCompleteAdapter(getContext(), mGoogleApiClient, null, null, lastPlaces);
            mAutocompleteView.setAdapter(mAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * tìm kiếm nơi đến
     */
    private void doSearchPlace(String search) {
        // The typed text only has to be non-null; what gets selected is the adapter's current
        // first suggestion, not the text itself.
        if (search == null)
            return;
        try {
            boolean isClickFirstItem = false;
            // For example, with three suggestions showing, Enter acts like a tap on the first one;
            // with none, the listener gets onNothingSelected.
            if (mAdapter.getCount() > 0) {
                // Passing null for parent and view works because the click listener only reads the
                // position.
                mAutocompleteClickListener.onItemClick(null, null, 0, 0);
                isClickFirstItem = true;
            }
            if (!isClickFirstItem && listener != null) {
                listener.onNothingSelected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Phục hồi lại tìm kiếm
     */
    public void placesResume() {
        try {
            // Set up the client right away when online, then again whenever connectivity changes
            if (isOnlineOverMobile() || isOnlineOverWifi()) {
                setupLocationClient();
            }

            networkStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts with any other action are ignored.
                    if (!intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
                        return;

                    if (isOnlineOverMobile() || isOnlineOverWifi()) {
                        setupLocationClient();
                    }
                }
            };

            // Registered with the fragment's context; onDestroyView unregisters it with the same
            // context.
            getContext().registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The auto-managed client calls this when it can't connect, and the listener gets the same
        // fixed message.
        AppLogger.err(TAG, "Cannot connect to ApiClient");

        if (listener != null) {
            listener.onError("Cannot connect to ApiClient");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Null when placesResume never ran, so there is nothing to unregister.
            if (networkStateReceiver != null) {
                getContext().unregisterReceiver(networkStateReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Saves the current suggestions so that the adapter setupLocationClient builds in
            // onResume starts with them.
            lastPlaces = mAdapter.getItems();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Unlike placesResume, this runs without checking whether the device is online.
            setupLocationClient();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //
    // xóa bàn phím ảo
    //
    public void hideKeyboard(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Every view in the tree that is not an EditText hides the keyboard when touched;
            // returning false lets the touch still reach the view's own handlers.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(v);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Walks into the children, so nested layouts get the touch listener too, and
            // containers themselves also get one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboard(innerView);
            }
        }
    }

    public void hideSoftKeyboard(View view) {
        if (view == null)
            return;
        // Returns quietly when the input method service is not available.
        InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr == null)
            return;
        // Below API 11 the keyboard is hidden with the given view's window token; from 11 on, with
        // the token of whichever view in the activity has focus.
        if (Build.VERSION.SDK_INT < 11) {
            inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            // If no view has focus, nothing is hidden, but the given view's focus is still
            // cleared.
            if (getActivity().getCurrentFocus() != null) {
                inputMgr.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            view.clearFocus();
        }
        view.clearFocus();
    }


    //
    // item list click listener
    //
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // A position of 0 coming from doSearchPlace means the top suggestion.
                final AutocompletePrediction item = mAdapter.getItem(position);
                final String placeId = item.getPlaceId();
                // A null style returns the primary text with no spans added.
                final CharSequence primaryText = item.getPrimaryText(null);

                AppLogger.info(TAG, "Autocomplete item selected: " + primaryText);

                // Issue a request to the Places Geo Data API to retrieve a Place object with additional details about the place.
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                        .getPlaceById(mGoogleApiClient, placeId);
                // The request is asynchronous; its result arrives in mUpdatePlaceDetailsCallback.
                placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

                AppLogger.info(TAG, "Called getPlaceById to get Place details for " + placeId);
            } catch (Exception ex) {
                // Any failure, including a position with no prediction, is passed to onError
                // instead of being thrown; the message may be null.
                if (listener != null)
                    listener.onError(ex.getMessage());
            }
        }
    };

    //
    // place detail result callback
    //
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {

            try {
                // The buffer is released on the failure path too, as it is on success.
                if (!places.getStatus().isSuccess()) {
                    // Request did not complete successfully
                    AppLogger.err(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                    places.release();
                    return;
                }

                // Get the Place object from the buffer.
                final Place place = places.get(0);
                // Moving the chosen prediction to the top means the next Enter or button press
                // selects it again.
                setToFirstPlace(place.getId());

                AppLogger.info(TAG, "Place details received: " + place.getName());

                if (listener != null) {
                    listener.onPlaceSelected(place);
                }
                // Scrolls back to the start so the beginning of a long place name is what shows.
                mAutocompleteView.scrollTo(0, 0);
                hideSoftKeyboard(mAutocompleteView);

                places.release();

            } catch (Exception ex) {

                if (listener != null)
                    listener.onError(ex.getMessage());
            }
        }
    };


    /**
     * Moves the prediction with the given place id to the top of the suggestion list
     */
    private void setToFirstPlace(String placeId) {
        try {
            // Builds a new list that puts the matching prediction first and keeps the others in
            // order. For example, picking B from [A, B, C] gives [B, A, C]; if several predictions
            // match, the last one ends up first.
            ArrayList<AutocompletePrediction> items = new ArrayList<>();
            for (AutocompletePrediction pl : mAdapter.getItems()) {
                if (pl.getPlaceId().equals(placeId))
                    items.add(0, pl);
                else
                    items.add(pl);
            }
            mAdapter.setItems(items);
            // Refreshes the drop-down so it shows the new order.
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * check co ket noi mobile
     */
    public boolean isOnlineOverMobile() {
        // True only when the active network is connected or connecting and is a mobile network.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Check ket noi wifi
     */
    public boolean isOnlineOverWifi() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Active networks of other types, such as ethernet, count as offline in both this check
        // and the mobile one.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) &&
                (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * on place selected listener subscribe
     */
    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        // Holds a single listener; each call replaces the previous one, and null removes it.
        this.listener = listener;
    }

    /**
     * disconnect location client
     */
    public void disconnectLocationClient(FragmentActivity activity) {
        try {
            if (mGoogleApiClient != null) {
                // Stops automatic management before disconnecting so the activity's lifecycle
                // won't connect the client again.
                mGoogleApiClient.stopAutoManage(activity);
                mGoogleApiClient.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //
    // place selected listener
    //
    public interface OnPlaceSelectedListener {
        /**
         * Called with the place details after a successful lookup.
         */
        void onPlaceSelected(Place place);

        /**
         * Called when a search is started while the adapter has no suggestions.
         */
        void onNothingSelected();

        /**
         * Gets the connection-failure message or an exception's message, which may be null.
         */
        void onError(String message);
    }
}
