/*
 * Supplies place suggestions to an autocomplete text field by asking the Places client for
 * predictions. The filter's performFiltering calls getAutocomplete, which sends one request built
 * from the bias bounds, the optional country and the current session token. It then blocks on a
 * ConditionalValue that the task's success or failure listener fills. publishResults stores the
 * list in mResultList, which getCount, getItem and getView read to draw each row with bold matched
 * text. The session token is shared by every query until getSessionToken hands it out and replaces
 * it.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder.autocomplete;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import de.brilaro.core.concurrent.ConditionalValue;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Collections;

/**
 * Adapter for the autocompletion of places via the {@link PlacesClient}. It displays the secondary text on the second
 * line of an autocompletion-suggestion.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";

    private final Logger logger = LoggerFactory.getLogger(PlaceAutocompleteAdapter.class);

    /**
     * Currently displayed autocompletions.
     */
    private List<AutocompletePrediction> mResultList;

    /**
     * Google client api.
     */
    private PlacesClient mGoogleApiClient;

    /**
     * {@link RectangularBounds} as filter for the autocompletion.
     */
    private RectangularBounds mBounds;

    /**
     * Country filter.
     */
    private String mCountryFilter;

    /**
     * Style for the matched parts of an autocompletion-suggestion which are displayed in bold face.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * Session token sent with every prediction request; it stays the same across queries until
     * getSessionToken swaps it for a new one.
     */
    AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

    public PlaceAutocompleteAdapter(Context context,
                                    PlacesClient googleApiClient,
                                    RectangularBounds bounds,
                                    String country) {
        // The built-in two-line layout supplies text1 and text2; text1 is named as the field the
        // base adapter fills, and getView then overwrites both lines.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mCountryFilter = country;
    }

    /**
     * Sets {@link #mBounds} as filter.
     *
     * @param bounds bounds to restrict autocompletion
     */
    public void setBounds(RectangularBounds bounds) {
        this.mBounds = bounds;
    }

    @Override
    public int getCount() {
        // Before the first filter result, or after a result whose values were null, mResultList is
        // null, so the list reports no rows.
        return (mResultList == null) ? 0 : mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Returns the view for the suggestion.
     *
     * The bold face will be applied here.
     *
     * @param position    of the suggestion
     * @param convertView suggestion
     * @param parent      {@link ViewGroup} which contains the autocompletion
     * @return {@link View}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the two-line row and writes the item's toString into
        // text1; both lines are replaced below.
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction prediction = getItem(position);

        TextView textView1 = row.findViewById(android.R.id.text1);
        TextView textView2 = row.findViewById(android.R.id.text2);

        // Matched parts of the query get the shared bold span; the primary text goes on the first
        // line and the secondary text on the second.
        textView1.setText(prediction.getPrimaryText(STYLE_BOLD));
        textView2.setText(prediction.getSecondaryText(STYLE_BOLD));
        return row;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // performFiltering runs on the filter's worker thread, so blocking inside
                // getAutocomplete does not stall the UI; a null constraint or a null result leaves
                // the results empty with a count of zero.
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    List<AutocompletePrediction> resultList = getAutocomplete(constraint);
                    // Assign the data to the FilterResults
                    if (resultList != null) {
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null && results != null) {
                    // Example: a failed query yields values null and count 0, so mResultList
                    // becomes null and getCount reports 0; an empty response yields an empty list.
                    // A null constraint keeps the previous list in place.
                    mResultList = (List<AutocompletePrediction>) results.values;
                }
                // A positive count redraws the rows; a zero count invalidates the data so the
                // drop-down treats the adapter as empty.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Text written into the field when a suggestion is chosen: the prediction's
                    // full text with no style span applied.
                    return ((AutocompletePrediction)resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
        return filter;
    }

    /**
     * Hands out the token used by the queries so far and starts a new session, so any query after
     * this call is sent with a fresh token.
     */
    public AutocompleteSessionToken getSessionToken() {
        AutocompleteSessionToken session = token;
        token = AutocompleteSessionToken.newInstance();
        return session;
    }

    /**
     * Queries {@link #mGoogleApiClient} for autocompletion and blocks until the result arrives or the wait times out.
     *
     * @return the predictions, or {@code null} if the query failed
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {

        logger.info(TAG + ": Starting autocomplete query for: " + constraint);

        // Bias bounds, token and query are always set; the country list is first set empty and
        // only replaced when a country filter was given, so a null mCountryFilter sends no country
        // restriction.
        FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder()
                                                                                               .setLocationBias(mBounds)
                                                                                               .setCountries()
                                                                                               .setSessionToken(token)
                                                                                               .setQuery(constraint.toString());
        if (mCountryFilter != null) {
            builder = builder.setCountries(mCountryFilter);
        }
        FindAutocompletePredictionsRequest request = builder.build();

        Task<FindAutocompletePredictionsResponse> autocompletePredictions = mGoogleApiClient.findAutocompletePredictions(request);
        ConditionalValue<List<AutocompletePrediction>> value = new ConditionalValue<>();
        // Task listeners added without an executor run on the main thread, which lets the failure
        // branch show a Toast; the success branch copies the predictions into the ConditionalValue
        // the filtering thread waits on.
        autocompletePredictions.addOnSuccessListener((response) -> {
            value.set(new ArrayList<>(response.getAutocompletePredictions()));

        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException)exception;
                Log.e(getClass().getSimpleName(), "Place not found: " + apiException.getStatusCode());
                Toast.makeText(getContext(), "Error contacting API: " + apiException.getMessage(), Toast.LENGTH_SHORT)
                     .show();
                logger.error(TAG + ": Error getting autocomplete prediction API call: " + apiException.toString());
            }
            // Set for any exception type, so the waiting thread reads null as the failure result.
            value.set(null);
        });

        try {
            // Blocks the filtering thread until one of the listeners sets the value or the 60 000
            // wait ends.
            value.await(60_000);
            List<AutocompletePrediction> list = value.get();
            if (list == null) {
                return null;
            }
            logger.info(TAG + ": Query completed. Received " + list.size() + " predictions.");
            return Collections.unmodifiableList(list);
        } catch (InterruptedException e) {
            // An interrupt while waiting is logged and the method falls through to return null,
            // which the filter treats as no results.
            LoggerFactory.getLogger(getClass()).error("Exception while waiting!", e);
        }
        return null;
    }
}
