// Stand-in for Google Play services (maps/places/common): not the real library; a search box; on search it picks the first place matching the text and reports it.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteFragment extends Fragment {
    private EditText input;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.HORIZONTAL);

        input = new EditText(getActivity());
        // The real library's layout gives the search field this id, and apps look it up.
        int inputId = getResources().getIdentifier("place_autocomplete_search_input", "id",
                getActivity().getPackageName());
        if (inputId != 0) {
            input.setId(inputId);
        }
        input.setHint(android.R.string.search_go);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        box.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ImageButton searchButton = new ImageButton(getActivity());
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setContentDescription(getActivity().getString(android.R.string.search_go));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        box.addView(searchButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** Looks up the typed text; the best match goes to onPlaceSelected, no match to onError. */
    private void search() {
        // Unlike the real fragment, which opens a screen of suggestions for the user to choose
        // from, this stub takes the first prediction for the typed text without asking, and it
        // waits for the predictions on the calling thread.
        AutocompletePredictionBuffer predictions = Places.GeoDataApi
                .getAutocompletePredictions(null, input.getText().toString(), null, null)
                .await(60, TimeUnit.SECONDS);
        if (predictions.getCount() == 0) {
            predictions.release();
            if (listener != null) {
                listener.onError(new Status(Status.ERROR, "ZERO_RESULTS"));
            }
            return;
        }
        String placeId = predictions.get(0).getPlaceId();
        predictions.release();
        Places.GeoDataApi.getPlaceById(null, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                if (listener != null) {
                    if (places.getStatus().isSuccess()) {
                        input.setText(places.get(0).getName());
                        listener.onPlaceSelected(places.get(0));
                    } else {
                        listener.onError(places.getStatus());
                    }
                }
                places.release();
            }
        });
    }
}
