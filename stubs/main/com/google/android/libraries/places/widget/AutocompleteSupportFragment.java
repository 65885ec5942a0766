/*
 * Stand-in for the place search bar of the Places SDK, which its served version (6.x) no longer
 * has: a text field; on the keyboard's search action the first place that the app's web geocoder
 * (de.brilaro.android.core.geo.Geocoder, whose service the start host runs on this machine) finds
 * for the typed text is handed to the listener as a Place with its id, name and location (the
 * place search service behind the served PlacesClient can't be reached).
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import de.brilaro.android.core.geo.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> mFields = new ArrayList<>();
    private PlaceSelectionListener mListener;
    private EditText mInput;
    private CharSequence mText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInput = new EditText(inflater.getContext());
        mInput.setSingleLine();
        mInput.setHint("Search");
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
        new Thread(() -> {
            Place place = null;
            String error = "no place found";
            try {
                List<Address> found = new Geocoder().getFromLocationName(query, 1, Locale.getDefault().getCountry());
                if (!found.isEmpty()) {
                    Address a = found.get(0);
                    String name = a.getThoroughfare() + " " + a.getSubThoroughfare() + ", " + a.getLocality();
                    place = Place.builder().setId(a.getLatitude() + "," + a.getLongitude()).setDisplayName(name)
                            .setLocation(new LatLng(a.getLatitude(), a.getLongitude())).build();
                }
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            Place result = place;
            String message = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mListener == null) {
                    return;
                }
                if (result != null) {
                    mListener.onPlaceSelected(result);
                } else {
                    mListener.onError(new Status(CommonStatusCodes.ERROR, message));
                }
            });
        }).start();
    }
}
