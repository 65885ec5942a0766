/*
 * Holds an image's bounding area and a list of areas of interest, and answers queries on them. The
 * combined area of interest is built lazily as the bounding union of the list and cached in
 * areaOfInterest. setArea stores a copy of the area it is given.
 */
package de.brilaro.cewe.book.layout.imp;

import java.util.ArrayList;
import java.util.List;

public class ImageMeta implements de.brilaro.cewe.book.layout.ImageMeta {
	SimpleArea imageArea = new SimpleArea(0, 0, 0, 0);
	SimpleArea areaOfInterest = null;

	List<AreaOfInterest> areasOfInterest = new ArrayList<>();

	/**
	 * Folds the list from left to right with SimpleArea.union, starting from a copy of the first
	 * entry. With an empty list the result stays null. E.g. (0,0,10,10) and (5,5,20,15) give
	 * (0,0,20,15).
	 */
	void joinAOI() {
		// update areaofInterest, by joining every area of interest
		areaOfInterest = null;

		for (AreaOfInterest a : areasOfInterest) {
			if (areaOfInterest == null) {
				areaOfInterest = new SimpleArea(a);
			} else {
				areaOfInterest = SimpleArea.union(areaOfInterest, a);
			}
		}
	}
	
	public void setArea(Area a) {
		imageArea = new SimpleArea(a);
	}

	public void addAreaOfInterest(AreaOfInterest a) {
		areasOfInterest.add(a);
	}

	@Override
	public Area getArea() {
		return imageArea;
	}

	@Override
	public Area getAreaOfInterest() {
		if (areaOfInterest == null) {
			joinAOI();
		}

		return areaOfInterest;
	}

	@Override
	public int getNumberOfInterestingAreas() {
		return areasOfInterest.size();
	}

	@Override
	public AreaOfInterest getAreaOfInterest(int i) {
		if (i < getNumberOfInterestingAreas()) {
			return areasOfInterest.get(i);
		}
		return null;
	}

}
