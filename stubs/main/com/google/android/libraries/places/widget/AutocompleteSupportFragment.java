/*
 * Stand-in for the place search bar of the Places SDK, which its served version (6.x) no longer
 * has: a text field; on the keyboard's search action the first prediction for the typed text is
 * fetched through the served PlacesClient with the chosen fields and handed to the listener.
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> mFields = new ArrayList<>();
    private PlaceSelectionListener mListener;
    private EditText mInput;
    private CharSequence mText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInput = new EditText(inflater.getContext());
        mInput.setSingleLine();
        mInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mInput.setText(mText);
        mInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(v.getText().toString());
            return true;
        });
        return mInput;
    }

    public void setPlaceFields(List<Place.Field> fields) {
        mFields = new ArrayList<>(fields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        mListener = listener;
    }

    public void setText(CharSequence text) {
        mText = text;
        if (mInput != null) {
            mInput.setText(text);
        }
    }

    private void search(String query) {
        PlacesClient client = Places.createClient(requireContext());
        client.findAutocompletePredictions(FindAutocompletePredictionsRequest.newInstance(query)).addOnSuccessListener(response -> {
            if (response.getAutocompletePredictions().isEmpty()) {
                error(new Status(CommonStatusCodes.ERROR, "no place found"));
                return;
            }
            String placeId = response.getAutocompletePredictions().get(0).getPlaceId();
            client.fetchPlace(FetchPlaceRequest.newInstance(placeId, mFields)).addOnSuccessListener(fetched -> {
                if (mListener != null) {
                    mListener.onPlaceSelected(fetched.getPlace());
                }
            }).addOnFailureListener(e -> error(new Status(CommonStatusCodes.ERROR, e.getMessage())));
        }).addOnFailureListener(e -> error(new Status(CommonStatusCodes.ERROR, e.getMessage())));
    }

    private void error(Status status) {
        if (mListener != null) {
            mListener.onError(status);
        }
    }
}
