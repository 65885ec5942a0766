package de.brilaro.cewe.applib.core.maic.service.model;

import de.obberix.calvin.data.Event;
import de.obberix.calvin.data.EventKt;
import de.obberix.calvin.data.MediaItem;
import de.obberix.calvin.data.Moment;
import de.obberix.calvin.selection.AnalysedValue;
import de.obberix.calvin.selection.SmartSelectionResult;
import de.obberix.calvin.selection.ranking.CoverRanking;
import de.obberix.calvin.selection.ranking.RankedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.datasource.abstractions.dao.Id;

/**
 * An event found by the MAIC clustering: the engine's {@link Event} with its photos as
 * {@link MaicMedia} (each with its moment and its data source id, which the media item's id holds
 * as text).
 */
public class MaicEvent implements MaicEvaluatableCollection {

    private final Event mEvent;
    private final List<MaicMedia> mMedia = new ArrayList<>();
    private final Map<String, MaicMedia> mMediaById = new HashMap<>();
    private SmartSelectionResult mSmartSelectionResult;
    private Id mRepresentativeImage;
    private boolean mRepresentativeImageKnown;

    public MaicEvent(Event event) {
        mEvent = event;
        for (Moment moment : event.getMoments()) {
            for (MediaItem item : moment.getMediaItems()) {
                MaicMedia media = new MaicMedia(item, moment, Id.parse(item.getId().getValue()).get());
                mMedia.add(media);
                mMediaById.put(media.getId().toString(), media);
            }
        }
    }

    public Event getEvent() {
        return mEvent;
    }

    public String getId() {
        return mEvent.getId().getValue();
    }

    public Date getStartDate() {
        return new Date(mEvent.getStartDate());
    }

    public Date getEndDate() {
        return new Date(mEvent.getEndDate());
    }

    public boolean isMeaningful() {
        return EventKt.isMeaningful(mEvent);
    }

    /** The best cover photo of the event, null for an event without photos. */
    public synchronized Id getRepresentativeImage() {
        if (!mRepresentativeImageKnown) {
            List<Id> covers = getPotentialCoverPhotos(0);
            mRepresentativeImage = covers.isEmpty() ? null : covers.get(0);
            mRepresentativeImageKnown = true;
        }
        return mRepresentativeImage;
    }

    /**
     * The ids of the best cover photos up to the given index, best first: {@code lastIndex + 1} of
     * them (ViewMaicEvent asks for its previews by the last one's index, -1 for none).
     */
    public List<Id> getPotentialCoverPhotos(int lastIndex) {
        int n = Math.max(0, Math.min(lastIndex + 1, mMedia.size()));
        List<MediaItem> items = new ArrayList<>();
        for (MaicMedia media : mMedia) {
            items.add(media.getMedia());
        }
        List<Id> ids = new ArrayList<>();
        for (RankedValue<MediaItem> ranked : new CoverRanking().rank(items, n)) {
            MaicMedia media = mMediaById.get(ranked.getValue().getId().getValue());
            if (media != null) {
                ids.add(media.getId());
            }
        }
        return ids;
    }

    /** All photos of the event ordered as cover candidates. */
    public List<Id> getPotentialCoverPhotos() {
        return getPotentialCoverPhotos(mMedia.size() - 1);
    }

    @Override
    public List<MaicMedia> getMedia() {
        return mMedia;
    }

    @Override
    public List<MaicMedia> getTopMedia(int count) {
        SmartSelectionResult result = mSmartSelectionResult;
        if (count <= 0 || result == null) {
            return Collections.emptyList();
        }
        List<AnalysedValue> values = new ArrayList<>(result.getValues());
        Collections.sort(values, (a, b) -> Integer.compare(a.getRank(), b.getRank()));
        List<MaicMedia> top = new ArrayList<>();
        for (AnalysedValue value : values) {
            MaicMedia media = mMediaById.get(value.getValue().getId().getValue());
            if (media != null && top.size() < count) {
                top.add(media);
            }
        }
        return top;
    }

    @Override
    public int getRecommendImageCount() {
        SmartSelectionResult result = mSmartSelectionResult;
        return result == null ? 0 : result.getRecommendedCount();
    }

    @Override
    public boolean isScored() {
        for (MaicMedia media : mMedia) {
            if (!media.isScored() && !media.isToSmall()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setEvaluationResult(EvaluationResult result) {
        mSmartSelectionResult = result == null ? null : result.getResult();
    }
}
