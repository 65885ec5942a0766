/*
 * Answers layout questions for a book whose production type is "simple": which page counts are
 * declared, which groups and planes exist, and the rectangle of each plane. The constructor checks
 * the type and builds a lookup from single-page count to cover-pages declaration.
 * getSpineCoverDeclaration, getGroups and getBoundsCover go through that lookup and throw
 * IllegalArgumentException for a count that is not declared. Cover bounds combine the cover's base
 * width with the spine data for that count, while double-page bounds come only from the
 * production's pages geometry.
 */
package de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.book;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.core.collections.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPMManual {

	private ConstructionManualPhotobook book;

	/**
	 * Keyed by CoverPages.getSinglePages() and filled once, during construction; cover pages added
	 * to the book afterwards are not in the map.
	 */
	private Map<Integer, CoverPages> spinePagesReverseLookup;
	
	PPMManual(ConstructionManualPhotobook book) {
		this.book = book;
		// A null type throws NullPointerException here rather than IllegalArgumentException.
		if (!book.getProduction().getType().equals("simple")) {
			throw new IllegalArgumentException("can only handle simple book declarations");
		}
		calculate();
	}

	private void calculate() {
		this.spinePagesReverseLookup = new HashMap<Integer, CoverPages>();
		for (CoverPages cp : book.getProduction().getCover().getPages()) {
			// If two declarations share a page count, the later one in the list replaces the
			// earlier.
			spinePagesReverseLookup.put(cp.getSinglePages(), cp);
		}
	}
	
	/**
	 * Checks, whether this simple book is declared for the given number of pages
	 */
	public boolean isValidQuantity(int pageQuantity) {
		return spinePagesReverseLookup.containsKey(pageQuantity);
	}

	/**
	 * Returns the cover pages declaration for the given simple number of pages.
	 * Throws if no cover is declared
	 */
	public CoverPages getSpineCoverDeclaration(int pageQuantity) {
		CoverPages cp = spinePagesReverseLookup.get(pageQuantity);
		if(cp == null) {
			throw new IllegalArgumentException(book.getTypeId() + " does not define " + pageQuantity + " pages");
		}
		return cp;
	}

	public List<GroupId> getGroups(int pageQuantity) {
		CoverPages cp = spinePagesReverseLookup.get(pageQuantity);
		if(cp == null) {
			throw new IllegalArgumentException(book.getTypeId() + " does not define " + pageQuantity + " pages");
		}
		
		// Example: 24 declared pages give 26 total, so 13 double pages, and the list is Cover
		// followed by getDoublePage(0) through getDoublePage(12), 14 entries.
		int totalPages = pageQuantity + 2; // add cover
		int doublePages = totalPages / 2;
		
		// This check runs after the lookup, so an odd count that is not declared fails with
		// IllegalArgumentException first; only a declared odd count reaches InternalError.
		if (totalPages % 2 != 0) {
			throw new InternalError("total pages uneven is unexpected " + totalPages);
		}
		
		List<GroupId> groups = new ArrayList<GroupId>();
		groups.add(GroupId.Cover);
		for (int i = 0; i < doublePages; i++) {
			groups.add(GroupId.getDoublePage(i));
		}
		return groups;
        
	}

	public List<PlaneType> getPlaneTypesCover() {
		// Starts from every PlaneType and removes Spawn, which getBoundsCover has no case for.
		List<PlaneType> result = Collections.asList(PlaneType.values());
		result.remove(PlaneType.Spawn);
		
		return result;
	}

	public RectF getBoundsCover(PlaneType type, int pageCount) {
		CoverPages cp = spinePagesReverseLookup.get(pageCount);
		if(cp == null) {
			throw new IllegalArgumentException(book.getTypeId() + " does not define " + pageCount + " pages");
		}

		RectF bounds = new RectF();
		Cover cv = book.getProduction().getCover();
		
		// With W = baseWidth − additionalWidth and S = the spine width for this count, the left
		// panel spans [0, W], the spine [W, W+S] and the right panel [W+S, 2W+S]. For example, a
		// base width of 3000, an additional width of 100 and a spine width of 150 give a spine
		// from 2900 to 3050 and a right edge of 5950.
		switch(type) {
		case CoverSpineCut: {
			bounds.left = cv.getBaseWidth() - cp.getAdditionalWidth();
			bounds.top = 0;
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth();
			bounds.bottom = cv.getCutHeight();
			break;
		}
		case CoverSpineBleed: {
			bounds.left = cv.getBaseWidth() - cp.getAdditionalWidth();
			bounds.top = -cv.getBleedMarginVertical();
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth();
			bounds.bottom = cv.getCutHeight() + cv.getBleedMarginVertical();
			break;
		}
		
		// The spine's safe area is inset only vertically; its left and right edges stay on the cut
		// lines.
		case CoverSpineSafe: {
			bounds.left = cv.getBaseWidth() - cp.getAdditionalWidth();
			bounds.top = cv.getSafetyMarginVertical();
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth();
			bounds.bottom = cv.getCutHeight() - cv.getSafetyMarginVertical();
			break;
		}
		
		// The "single page" planes cover the whole spread, meaning both panels plus the spine.
		case SinglePageCut: {
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth() + cv.getBaseWidth() - cp.getAdditionalWidth();
			bounds.bottom = cv.getCutHeight();
			break;
		}
			
		// Bleed grows the rectangle outward on all four sides, so left and top become negative.
		case SinglePageBleed: {
			bounds.left = -cv.getBleedMarginHorizontal();
			bounds.top = -cv.getBleedMarginVertical();
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth() + cv.getBaseWidth() + cv.getBleedMarginHorizontal() - cp.getAdditionalWidth();
			bounds.bottom = cv.getCutHeight() + cv.getBleedMarginVertical();
			break;
		}
			
		case SinglePageSafe: {
			bounds.left = cv.getSafetyMarginHorizontal();
			bounds.top = cv.getSafetyMarginVertical();
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth() + cv.getBaseWidth() - cp.getAdditionalWidth() - cv.getSafetyMarginHorizontal();
			bounds.bottom = cv.getCutHeight() - cv.getSafetyMarginVertical();
			break;
		}
		
		// The cut edges of the left panel also serve as its bleed and safe outlines along the
		// spine: neither bleed nor safety margin is applied on the spine side.
		case LeftPageCut: {
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth();
			bounds.bottom = cv.getCutHeight();
			break;
		}
			
		case LeftPageBleed: {
			bounds.left = -cv.getBleedMarginHorizontal();
			bounds.top = -cv.getBleedMarginVertical();
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth();
			bounds.bottom = cv.getCutHeight() + cv.getBleedMarginVertical();
			break;
		}
			
		case LeftPageSafe: {
			bounds.left = cv.getSafetyMarginHorizontal();
			bounds.top = cv.getSafetyMarginVertical();
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth();
			bounds.bottom = cv.getCutHeight() - cv.getSafetyMarginVertical();
			break;
		}
		
		case RightPageCut: {
			bounds.left = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth();
			bounds.top = 0;
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth() + cv.getBaseWidth() - cp.getAdditionalWidth();
			bounds.bottom = cv.getCutHeight();
			break;
		}
		case RightPageBleed: {
			bounds.left = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth();
			bounds.top = -cv.getBleedMarginVertical();
			// The bleed margin is added only on the outer right edge; the left edge stays at the
			// spine.
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth() + (cv.getBaseWidth() - cp.getAdditionalWidth()) + cv.getBleedMarginHorizontal();
			bounds.bottom = cv.getCutHeight() + cv.getBleedMarginVertical();
			break;
		}
		case RightPageSafe: {
			bounds.left = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth();
			bounds.top = cv.getSafetyMarginVertical();
			bounds.right = cv.getBaseWidth() - cp.getAdditionalWidth() + cp.getWidth() + cv.getBaseWidth() - cp.getAdditionalWidth() - cv.getSafetyMarginHorizontal();
			bounds.bottom = cv.getCutHeight() - cv.getSafetyMarginVertical();
			break;
		}
		
		// This branch is reached for Spawn and for any other plane type without a case above.
		default:
			throw new IllegalArgumentException("unsupported type " + type);
		}
		return bounds;
	}

	/**
	 * These are the nine planes that getBoundsDoublePage has cases for; none of them is a spine
	 * plane.
	 */
	public List<PlaneType> getPlaneTypesDoublePage() {
		return Collections.asList(PlaneType.SinglePageCut,PlaneType.SinglePageBleed ,PlaneType.SinglePageSafe,PlaneType.LeftPageCut,
				PlaneType.LeftPageBleed,
				PlaneType.LeftPageSafe,
				PlaneType.RightPageCut,
				PlaneType.RightPageBleed,
				PlaneType.RightPageSafe);
	}

	/**
	 * Unlike the cover, this does not depend on page count: two cut widths sit side by side with
	 * the fold at cutWidth. For example, a cut width of 2100, a cut height of 2970 and bleed
	 * margins of 30 make SinglePageBleed span (−30, −30) to (4230, 3000).
	 */
	public RectF getBoundsDoublePage(PlaneType type) {
		RectF bounds = new RectF();
		Pages pg = book.getProduction().getPages();
		
		switch(type) {
		case SinglePageCut: {
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = pg.getCutWidth() + pg.getCutWidth();
			bounds.bottom = pg.getCutHeight();
			break;
		}
			
		case SinglePageBleed: {
			bounds.left = -pg.getBleedMarginHorizontal();
			bounds.top = -pg.getBleedMarginVertical();
			bounds.right = pg.getCutWidth() + pg.getCutWidth() + pg.getBleedMarginHorizontal();
			bounds.bottom = pg.getCutHeight() + pg.getBleedMarginVertical();
			break;
		}
			
		case SinglePageSafe: {
			bounds.left = pg.getSafetyMarginHorizontal();
			bounds.top = pg.getSafetyMarginVertical();
			bounds.right = pg.getCutWidth() + pg.getCutWidth() - pg.getSafetyMarginHorizontal();
			bounds.bottom = pg.getCutHeight() - pg.getSafetyMarginVertical();
			break;
		}
		
		case LeftPageCut: {
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = pg.getCutWidth();
			bounds.bottom = pg.getCutHeight();
			break;
		}
			
		case LeftPageBleed: {
			bounds.left = -pg.getBleedMarginHorizontal();
			bounds.top = -pg.getBleedMarginVertical();
			bounds.right = pg.getCutWidth();
			bounds.bottom = pg.getCutHeight() + pg.getBleedMarginVertical();
			break;
		}
			
		// Here both sides of the left page are inset, including the side at the fold, whereas the
		// cover's left safe area is not inset at the spine.
		case LeftPageSafe: {
			bounds.left = pg.getSafetyMarginHorizontal();
			bounds.top = pg.getSafetyMarginVertical();
			bounds.right = pg.getCutWidth() - pg.getSafetyMarginHorizontal();
			bounds.bottom = pg.getCutHeight() - pg.getSafetyMarginVertical();
			break;
		}
		
		case RightPageCut: {
			bounds.left = pg.getCutWidth();
			bounds.top = 0;
			bounds.right = pg.getCutWidth() + pg.getCutWidth();
			bounds.bottom = pg.getCutHeight();
			break;
		}
		case RightPageBleed: {
			bounds.left = pg.getCutWidth();
			bounds.top = -pg.getBleedMarginVertical();
			bounds.right = pg.getCutWidth() + pg.getCutWidth() + pg.getBleedMarginHorizontal();
			bounds.bottom = pg.getCutHeight() + pg.getBleedMarginVertical();
			break;
		}
		
		case RightPageSafe: {
			bounds.left = pg.getCutWidth() + pg.getSafetyMarginHorizontal();
			bounds.top = pg.getSafetyMarginVertical();
			bounds.right = pg.getCutWidth() + pg.getCutWidth() - pg.getSafetyMarginHorizontal();
			bounds.bottom = pg.getCutHeight() - pg.getSafetyMarginVertical();
			break;
		}
		
		default:
			throw new IllegalArgumentException("unsupported type " + type);
		}
		return bounds;
	}

	/**
	 * Only double-page groups can be empty. On the first double page the left-hand planes are
	 * empty, and on the group whose logical number equals (pageCount + 2) / 2 the right-hand
	 * planes are empty; all other combinations return false.
	 */
	public boolean isEmpty(GroupId groupId, PlaneType planeType,int pageCount) {
		if (!GroupId.isDoublePage(groupId)) {
			return false;
		}
		//now its sure that this may be the first or the last page of the doublepage set
		if (groupId.getLogicalPageNumber() == 0) {
			// first group
			switch(planeType) {
			case LeftPageCut:
			case LeftPageBleed:
			case LeftPageSafe:
				return true;
	
			default:
				return false;
			}
		}
		else {
			int totalPages = pageCount + 2; // add cover
			int doublePages = totalPages / 2;
			// The evenness check is reached only for groups other than logical page 0, and
			// pageCount is not checked against the declared counts.
			if (totalPages % 2 != 0) {
				throw new IllegalArgumentException("uneven not expected");
			}
			
			// Example: pageCount 24 gives 13, so only the double-page group with logical number 13
			// reports empty right planes.
			if (groupId.getLogicalPageNumber() == doublePages) {
				// last group
				switch(planeType) {
				case RightPageCut:
				case RightPageBleed:
				case RightPageSafe:
					return true;
		
				default:
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the same fixed sub-group list for every group; groupId is not used.
	 */
	public List<SubGroupId> getSubGroups(GroupId groupId) {		
		return Collections.asList(SubGroupId.BACKGROUND(), SubGroupId.BACKGROUND(),SubGroupId.USER(), SubGroupId.ARTWORK_FOREGROUND());
	}

	
	
	

}
