package com.jalrolix.roamingapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.utils.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Adapter that handles Autocomplete requests from the Places Geo Data API.
 * Results are encoded as {@link AutocompletePrediction} objects.
 */
@SuppressLint("InflateParams")
public class PlaceAutoCompleteAdapter
    extends ArrayAdapter<AutocompletePrediction> implements Filterable {

  /**
   * Tag used for every log line this adapter writes.
   */
  private static final String TAG = "PlaceAutocompleteAdapter";

  /**
   * Backs getCount and getItem instead of ArrayAdapter's own storage. publishResults replaces the
   * whole list. A null list counts as zero rows.
   */
  private ArrayList<AutocompletePrediction> mResultList;

  /**
   * The bounds used to restrict the request to predictions to a given area.
   */
  private LatLngBounds mBounds;

  /**
   * The autocomplete filter used to restrict queries to a specific set of place types.
   */
  private AutocompleteFilter mPlaceFilter;

  /**
   * Handles autocomplete requests.
   */
  private GoogleApiClient mGoogleApiClient;

  /**
   * See {@link ArrayAdapter#ArrayAdapter(Context, int, int)}.  Initializes the adapter's bounds
   * and constraints.
   */
  public PlaceAutoCompleteAdapter(Context context, GoogleApiClient googleApiClient,
      LatLngBounds bounds, AutocompleteFilter filter, ArrayList<AutocompletePrediction> items) {
    // ArrayAdapter's internal list stays empty. Rows come from mResultList through the getCount
    // and getItem overrides.
    super(context, R.layout.item_place_auto_complete, R.id.text1);
    this.mGoogleApiClient = googleApiClient;
    this.mBounds = bounds;
    this.mPlaceFilter = filter;
    this.mResultList = items;
  }

  /**
   * Sets the bounds for restricting autocomplete requests to locations within a given area.
   */
  public void setBounds(LatLngBounds bounds) {
    mBounds = bounds;
  }

  public ArrayList<AutocompletePrediction> getItems() {
    return mResultList;
  }

  public void setItems(ArrayList<AutocompletePrediction> items) {
    mResultList = items;
  }
  
  @Override
  public int getCount() {
    // A null list reports zero rows, so the dropdown shows nothing instead of throwing.
    return mResultList == null ? 0 : mResultList.size();
  }

  @Override
  public AutocompletePrediction getItem(int position) {
    return mResultList.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    @SuppressLint("InflateParams") View view = inflater.inflate
        (R.layout.item_place_auto_complete, null, true);

    final AutocompletePrediction item = getItem(position);
    
    TextView textView1 = (TextView) view.findViewById(R.id.text1);
    TextView textView2 = (TextView) view.findViewById(R.id.text2);
    
    // The style is applied to the parts of each text that match the typed query.
    textView1.setText(item.getPrimaryText(STYLE_BOLD));
    textView2.setText(item.getSecondaryText(STYLE_BOLD));

    return view;
  }

  /**
   * Returns the filter for the current set of autocomplete results.
   */
  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // Android runs this on a filter worker thread, which is why getAutocomplete may block on
        // the API.
        FilterResults results = new FilterResults();
        // Skip the autocomplete query if no constraints are given.
        ArrayList<AutocompletePrediction> predictions = new ArrayList<>();
        if (constraint != null) {
          // Query the autocomplete API for the (constraint) search string.
          predictions = getAutocomplete(constraint);          
        }
        // Results
        results.values = predictions;
        // getAutocomplete returns null when the client is disconnected, the call fails or it times
        // out. The count is then 0, so publishResults never casts a null list.
        if (predictions != null) {
          results.count = predictions.size();
        } else {
          results.count = 0;
        }
        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {              
        // Only a non-empty result replaces mResultList. After an empty or failed query the
        // previous list stays and the view is invalidated.
        if (results != null && results.count > 0) {
          mResultList = (ArrayList<AutocompletePrediction>) results.values;
          notifyDataSetChanged();
        } else {
          // The API did not return any results, invalidate the data set.
          notifyDataSetInvalidated();
        }
      }

      @Override
      public CharSequence convertResultToString(Object resultValue) {
        // Override this method to display a readable result in the AutocompleteTextView
        // when clicked.
        if (resultValue instanceof AutocompletePrediction) {
          // A null style gives the full description as plain text, without spans, for the input
          // field.
          return ((AutocompletePrediction) resultValue).getFullText(null);
        } else {
          return super.convertResultToString(resultValue);
        }
      }
    };
  }

  /**
   * Returns frozen predictions, or null if the client is not connected or the call does not
   * succeed. Blocks the calling thread for up to 60 seconds.
   */
  private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
    if (mGoogleApiClient.isConnected()) {
      AppLogger.info(TAG, "Starting autocomplete query for: " + constraint);

      // Submit the query to the autocomplete API and retrieve a PendingResult that will
      // contain the results when the query completes.
      
      PendingResult<AutocompletePredictionBuffer> results =
          Places.GeoDataApi
              .getAutocompletePredictions(mGoogleApiClient, String.valueOf(constraint), mBounds,
                  mPlaceFilter);

      // This method should have been called off the main UI thread. Block and wait for at most 60s
      // for a result from the API.
      AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);

      // Confirm that the query completed successfully, otherwise return null
      final Status status = autocompletePredictions.getStatus();
      // A timed-out await also yields a non-success status, so it takes this path.
      if (!status.isSuccess()) {
        Toast.makeText(getContext(), "Error contacting API: " + status.toString(),
        		Toast.LENGTH_SHORT).show();
        AppLogger.err(TAG, "Error getting autocomplete prediction API call: " + status.toString());
        // The buffer is released on the failure path too, since freezeAndClose is never reached
        // here.
        autocompletePredictions.release();
        return null;
      }

      AppLogger.info(TAG, "Query completed. Received " + autocompletePredictions.getCount()
          + " predictions.");

      // Freeze the results immutable representation that can be stored safely.
      return DataBufferUtils.freezeAndClose(autocompletePredictions);
    }
    AppLogger.err(TAG, "Google API client is not connected for autocomplete query.");
    return null;
  }

  /**
   * One span instance is shared by both text lines of every row.
   */
  private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
  
}
