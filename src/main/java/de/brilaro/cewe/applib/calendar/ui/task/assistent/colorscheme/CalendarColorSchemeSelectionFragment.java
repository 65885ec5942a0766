/*
 * Shows the colour schemes once both the views and the InfoAssistent exist. onViewCreated calls
 * load() if the assistent is already set, and setInfoAssistent calls it if the views already
 * exist. load() fetches the schemes through ViewThreads and, back in its main() callback, fills
 * the inner adapter and previews the first scheme. Tapping a list cell calls show(), which writes
 * that scheme's name into the assistent as the stylesheet.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent.colorscheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.UtilStyleCalendar;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.utils.ViewThreads;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour scheme step of the calendar assistant (calendar_color_scheme_selection_fragment):
 * lists the colour schemes of the chosen design (UtilStyleCalendar.loadColorSchemes) and previews
 * the one tapped, which the calendar then takes (the first until another is tapped).
 */
public class CalendarColorSchemeSelectionFragment extends Fragment {

	/**
	 * Null until setInfoAssistent; load() and show() dereference it, so neither may run before it
	 * is set.
	 */
	private InfoAssistent mInfoAssistent;
	/**
	 * Created in onCreateView; setInfoAssistent uses its being non-null to tell whether the views
	 * exist yet.
	 */
	private ViewThreads mViewThreads;
	private View mLoadingView;
	private TextView mColorInfo;
	private View mColorPreview;
	/**
	 * Built with the fragment, so each view created for it gets this same adapter.
	 */
	private final SchemeAdapter mAdapter = new SchemeAdapter();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_color_scheme_selection_fragment, container, false);
		mLoadingView = view.findViewById(R.id.loadingView);
		mColorInfo = view.findViewById(R.id.color_info);
		mColorPreview = view.findViewById(R.id.color_preview);
		RecyclerView recycler = view.findViewById(R.id.color_recycler);
		recycler.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		recycler.setAdapter(mAdapter);
		mViewThreads = new ViewThreads(view);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Handles the case where setInfoAssistent ran before the view existed.
		if (mInfoAssistent != null) {
			load();
		}
	}

	/**
	 * The assistent whose design's colour schemes are shown; before the view exists they are
	 * loaded once it is created.
	 */
	public void setInfoAssistent(InfoAssistent infoAssistent) {
		mInfoAssistent = infoAssistent;
		// Without views there is nothing to fill yet; onViewCreated starts the load later instead.
		if (mViewThreads != null) {
			load();
		}
	}

	private void load() {
		// Read before the thread switch, so the loader uses the id as it was when loading started.
		final String designElementId = mInfoAssistent.getDesignElementId();
		mLoadingView.setVisibility(View.VISIBLE);
		mViewThreads.switchThreadIgnoreInterrupt(() -> {
			final List<UtilStyleCalendar.Data> schemes = UtilStyleCalendar.loadColorSchemes(requireContext(), designElementId);
			mViewThreads.main(() -> {
				mAdapter.setSchemes(schemes);
				mLoadingView.setVisibility(View.GONE);
				// An empty list leaves the preview and the assistent's stylesheet as they were.
				if (!schemes.isEmpty()) {
					show(schemes.get(0));
				}
			});
		});
	}

	/** Previews the scheme and takes it for the calendar (its stylesheet, which the autogenerator applies). */
	private void show(UtilStyleCalendar.Data scheme) {
		mColorPreview.setBackgroundColor(scheme.getBgColor());
		mColorInfo.setText(scheme.getName());
		mInfoAssistent.setDesignElementStyleSheet(scheme.getName());
	}

	private class SchemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<UtilStyleCalendar.Data> mSchemes = new ArrayList<>();

		void setSchemes(List<UtilStyleCalendar.Data> schemes) {
			// The list is kept as given, not copied, and every cell is rebound.
			mSchemes = schemes;
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			TextView cell = new TextView(parent.getContext());
			cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Padding is a tenth of the screen density in dpi: 480 dpi gives 48 px and 160 dpi
			// gives 16 px, which is 16 dp in both cases.
			int pad = parent.getResources().getDisplayMetrics().densityDpi / 10;
			cell.setPadding(pad, pad, pad, pad);
			// An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
			return new RecyclerView.ViewHolder(cell) { };
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			UtilStyleCalendar.Data scheme = mSchemes.get(position);
			TextView cell = (TextView) holder.itemView;
			cell.setText(scheme.getName());
			cell.setBackgroundColor(scheme.getBgColor());
			cell.setTextColor(scheme.getTextColor());
			// Each cell's listener captures its own scheme, so a tap previews that scheme and sets
			// it on the assistent.
			cell.setOnClickListener(v -> show(scheme));
		}

		@Override
		public int getItemCount() {
			return mSchemes.size();
		}
	}
}
