package de.brilaro.cewe.book.DesignStyleV2;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Iterate;
import de.brilaro.cewe.resources.designstyle.V2.model.Order;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.resources.designstyle.V2.model.Reset;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

/**
 * How far a pass over the book has come, per ruleset: areas, pages (planes) and double pages
 * passed so far. A design style's lists (cliparts, borders, passepartouts, backgrounds) are
 * iterated with these counters, so the same position in the book always picks the same entry.
 */
public class CounterState {

	public enum CounterEnum {
		CLIPART_AREA, BORDER_AREA, PASSPARTOUTS_AREA
	}

	private final Map<String, int[]> mCounters;

	public CounterState() {
		mCounters = new HashMap<>();
	}

	public CounterState(CounterState other) {
		mCounters = new HashMap<>();
		for (Map.Entry<String, int[]> e : other.mCounters.entrySet()) {
			mCounters.put(e.getKey(), e.getValue().clone());
		}
	}

	private int[] counters(Ruleset ruleset) {
		String key = ruleset == null ? "" : String.valueOf(ruleset.getName());
		int[] c = mCounters.get(key);
		if (c == null) {
			c = new int[3];
			mCounters.put(key, c);
		}
		return c;
	}

	public void incrementByArea(Ruleset ruleset, Area area) {
		counters(ruleset)[0]++;
	}

	public void incrementByPlane(Ruleset ruleset, GroupId groupId, PlaneType planeType) {
		counters(ruleset)[1]++;
	}

	public void incrementByPage(Ruleset ruleset, GroupId groupId) {
		counters(ruleset)[2]++;
	}

	/**
	 * Index into a list that iterates as given (per area by default); the caller wraps it with the
	 * list's length, which is the only reset there is (END_OF_LIST). RANDOM order gives a
	 * non-negative number drawn from the counter, the same for the same position.
	 */
	public int getCounter(Ruleset ruleset, Iterate iterate, Reset reset, Order order, CounterEnum kind) {
		int[] c = counters(ruleset);
		int value;
		if (iterate == Iterate.PER_PAGE) {
			value = c[1];
		} else if (iterate == Iterate.PER_DOUBLE_PAGE || iterate == Iterate.PER_CLUSTER) {
			value = c[2];
		} else {
			value = c[0];
		}
		if (order == Order.RANDOM) {
			long seed = value * 31L + (kind == null ? -1 : kind.ordinal());
			return new Random(seed).nextInt(Integer.MAX_VALUE);
		}
		return value;
	}

	/**
	 * Counts every plane of the book before the given plane, or, with an area given, everything
	 * before that area, as a pass from the cover onwards would.
	 */
	public void countTo(DesignStyleV2 designStyle, OrientationEnum orientation, ProjectDocumentBook book, GroupId groupId, PlaneType planeType, Area area) throws ApplicationException {
		if (area != null) {
			groupId = area.getParentGroup().getId();
			planeType = AreaProperties.getAreaPlaneType(area);
		}
		GroupId[] g = new GroupId[1];
		PlaneType[] p = new PlaneType[1];
		for (int page = 0; ; page++) {
			PageProperties.computeWdyFromPageNumber(page, g, p);
			boolean target = g[0] == groupId && p[0] == planeType;
			if ((target && area == null) || !book.hasGroup(g[0])) {
				return;
			}
			Ruleset ruleset = PageProperties.findMatchingOrientation(designStyle, book, orientation, g[0], p[0]).getEffectiveRuleset();
			for (Area a : book.getGroup(g[0]).getSortedAreas()) {
				if (AreaProperties.getAreaPlaneType(a) != p[0]) {
					continue;
				}
				if (a == area) {
					return;
				}
				incrementByArea(ruleset, a);
			}
			if (target) {
				return;
			}
			incrementByPlane(ruleset, g[0], p[0]);
			if (p[0] == PlaneType.RightPageBleed) {
				incrementByPage(ruleset, g[0]);
			}
		}
	}
}
