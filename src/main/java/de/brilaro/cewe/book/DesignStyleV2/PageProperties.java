/*
 * Lays out photo book pages by design-style rules, then gives them backgrounds. A page's position
 * is turned into a flat page number: 0 to 2 are the cover's left side, spine and right side, and
 * inner pages start at 3. That number picks a design-style template, and the template's
 * orientation supplies the layout filter and the effective ruleset. Layouts come either from the
 * layout provider, filtered and then picked by a LayoutChooser, or from an Instruction's picture
 * rectangles, and are placed on the page with UtilEditor.setTemplate. The returned ruleset then
 * drives applyPageProperties, which picks a background through a CounterState.
 */
package de.brilaro.cewe.book.DesignStyleV2;

import com.example.layoutalgorithm.data.Picture;
import com.example.layoutalgorithm.instruction.Instruction;
import com.brilaro.wdg.RectF;
import com.brilaro.wiz.Profiler;
import com.brilaro.wiz.profiler.ProfilerFactory;

import de.brilaro.cewe.book.BookEditor;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.ppm.UtilEditor;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.Backgrounds;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Layouts;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum;
import de.brilaro.cewe.resources.designstyle.V2.model.Page;
import de.brilaro.cewe.resources.designstyle.V2.model.PageType;
import de.brilaro.cewe.resources.designstyle.V2.model.PageTypeEnum;
import de.brilaro.cewe.resources.designstyle.V2.model.Pages;
import de.brilaro.cewe.resources.designstyle.V2.model.Ruleset;
import de.brilaro.cewe.resources.layout.FilterEnum;
import de.brilaro.cewe.resources.layout.Layout;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.datasource.abstractions.dao.Id;

public class PageProperties {
    /**
     * Background areas carry ids made of one of these prefixes plus a fresh UUID, and
     * getBackgroundArea finds an existing area by matching this prefix.
     */
    public static final String UID_PREFIX_LEFT_BACKGROUND = "page_production_background_left_";
    public static final String UID_PREFIX_RIGHT_BACKGROUND = "page_production_background_right_";
    

	public static Ruleset applyAestheticLayout(PagePropertiesRuntimeData data, DesignStyleV2 designStyle, ProjectDocumentBook book, GroupId groupId, PlaneType planeType, CWResources resources, int minImages, int maxImages, int maxTextAreas, Instruction instruction, UtilEditor.MatrixOperations ops) throws ApplicationException {
		Profiler prof = ProfilerFactory.getThreadLocalProfiler();
		prof.start(PageProperties.class, "applyAestheticLayout");
		try {
            // Resolved before the spine check because the spine case also returns this
            // orientation's ruleset.
            Orientation orientation = findMatchingOrientation(designStyle, book, resources, groupId, planeType);
            if (planeType == PlaneType.CoverSpineBleed) {
                // no layout for the cover spine
                return orientation.getEffectiveRuleset();
            }

			Template template = new Template();
			// For example, 3 pictures with settings named "grid" give the template name "3_grid".
			template.setName(instruction.getPic().size()+"_"+instruction.getSettings().getName());
			LoggerFactory.getLogger(PageProperties.class).info(template.getName());
			
			// Keys are layout-area hash codes and values are image ids, which stay null when no
			// user image matches. useMxm is never set to true, so the matrix flag passed below
			// depends on ops alone.
			HashMap<Integer,Id> mxmList = new HashMap<>();
			boolean useMxm = false;
			
			// Only the USER subgroup is searched when matching picture paths back to image ids.
			List<Area> areas = book.getGroup(groupId).getSubGroup(SubGroupId.USER()).getSortedAreas();
			
			Layout layout = new Layout();
			long sequence = 0;
			List<de.brilaro.cewe.resources.layout.Area> layoutareas = new ArrayList<>();
			// Sequence numbers start at 0 and follow the entry set's iteration order, so that
			// order becomes the reading order of the image areas.
			for(Map.Entry<Picture, com.example.layoutalgorithm.instruction.RectF> place : instruction.getPic().entrySet()) {
				de.brilaro.cewe.resources.layout.Area newArea = new de.brilaro.cewe.resources.layout.Area();
				// The int cast truncates toward zero, so a coordinate of 10.7 becomes 10.
				newArea.setLeft((int) place.getValue().getLeft());
				newArea.setTop((int) place.getValue().getTop());
				newArea.setRight((int) place.getValue().getRight());
				newArea.setBottom((int) place.getValue().getBottom());
				newArea.setRotation(0);
				newArea.setSequence(sequence); // reading order of the image areas
				layoutareas.add(newArea);
				// getId parses the picture path with Integer.parseInt, so a path that is not a
				// decimal int throws NumberFormatException here.
				mxmList.put(newArea.hashCode(),getId(place.getKey().getPath(), areas));
				sequence++;
			}
			layout.setImageAreas(layoutareas);
			// Empty clipart, free-text and text lists give a template that holds image areas only.
			layout.setClipartAreas(new ArrayList<>());
			layout.setFreeTextAreas(new ArrayList<>());
			layout.setTextAreas(new ArrayList<>());
			template.setLayout(layout);
			
			prof.start(PageProperties.class, "applyAestheticLayout.setTemplate");
			try {
				RectF cutArea = new RectF(instruction.getPage().getCutRect().getLeft(), instruction.getPage().getCutRect().getTop(), instruction.getPage().getCutRect().getRight(), instruction.getPage().getCutRect().getBottom()) ;
				// The layout's width and height come from the cut rectangle, truncated to int.
				template.getLayout().setWidth((int)cutArea.width());
				template.getLayout().setHeight((int)cutArea.height());
				RectF safeArea = new RectF(instruction.getPage().getSafeRect().getLeft(), instruction.getPage().getSafeRect().getTop(), instruction.getPage().getSafeRect().getRight(), instruction.getPage().getSafeRect().getBottom()) ;
				RectF bleedArea = new RectF(instruction.getPage().getBleedRect().getLeft(), instruction.getPage().getBleedRect().getTop(), instruction.getPage().getBleedRect().getRight(), instruction.getPage().getBleedRect().getBottom()) ;
				LoggerFactory.getLogger(PageProperties.class).info(safeArea+"\n"+cutArea+"\n"+bleedArea+"\n");
				UtilEditor.setTemplate(book, groupId, null, template, null, new UtilEditor.TemplateProvider() {
					@Override
					public boolean isAreaInPlane(Area area, RectF plane) {
						// An area belongs to a plane when its centre lies inside it. For example,
						// left 100, width 50, top 20 and height 40 give the test point (125, 40).
						return plane.contains(area.getLeft() + area.getWidth() / 2f, area.getTop() + area.getHeight() / 2f);
					}
				}, cutArea, safeArea,
						bleedArea,
						UtilWDYPPM.Orientation.DEFAULT, ops != null || useMxm,
						ops != null ? ops : new UtilEditor.MatrixOperations() {
							@Override
							public void resetMatrix(Area a) {
							}
						} ,mxmList);
			} finally {
				prof.stop();
			}
			return orientation.getEffectiveRuleset();
		} finally {
			prof.stop();
		}
	}
	
	/**
	 * Returns the id of the image whose hash code matches the given hash.
	 */
	private static Id getId(String hash, List<Area> areas) {
		
		// Every non-empty image area is checked and a later match overwrites an earlier one, so
		// the last match wins, and null is returned when nothing matches.
		Id id = null;
		for (Area area : areas) {
			if (area.hasAbstraction(AreaImage.class) && !area.isEmpty()) {
				if (area.getAbstraction(AreaImage.class).getImage().hashCode() ==Integer.parseInt(hash)) {
						id = area.getAbstraction(AreaImage.class).getImage();
				}
				
			}
		}
		return id;
	}

	public static Orientation findMatchingOrientation(DesignStyleV2 designStyle, ProjectDocumentBook book, CWResources resources, GroupId groupId, PlaneType planeType) throws ApplicationException {
	    // May be null when no article category maps to an orientation, and the null is then passed
	    // on to getOrientation.
	    OrientationEnum orientationName = getOrientationEnum(resources, book);
		de.brilaro.cewe.resources.designstyle.V2.model.Template template = findMatchingTemplate(designStyle, book, groupId, planeType);
		return template.getOrientation(orientationName);
	}

	public static OrientationEnum getOrientationEnum(CWResources resources, ProjectDocumentBook book) throws ApplicationException {
		try {
	        // Categories are tried in iteration order and the first one that maps to a non-null
	        // OrientationEnum wins. A missing article is rethrown as ApplicationException.
	        Iterable<ArticleCategory> categories = resources.getArticleProvider().getArticleCategories(book.getArticleIdAsInt());

            for (ArticleCategory category : categories) {
                OrientationEnum oe = OrientationEnum.fromArticleCategory(category);
                if (oe != null) {
                    return oe;
                }
            }
	    } catch (EntityNotFoundException e) {
                throw new ApplicationException(e);
	    }
		return null;
	}

	/**
	 * Same as the overload above, but the caller supplies the orientation, so no article lookup is
	 * needed.
	 */
	public static Orientation findMatchingOrientation(DesignStyleV2 designStyle, ProjectDocumentBook book, OrientationEnum orientationName, GroupId groupId, PlaneType planeType) throws ApplicationException {
		de.brilaro.cewe.resources.designstyle.V2.model.Template template = findMatchingTemplate(designStyle, book, groupId, planeType);
		return template.getOrientation(orientationName);
	}

    /**
     * Returns candidate layout template ids for one page. A page-type entry on the orientation
     * that matches the group's page type short-circuits to that single id. Otherwise the provider
     * is queried with filters for orientation, type, page type, assistant usability, image count
     * and text count. The result is never empty: an empty or missing result becomes
     * MissingLayoutsException.
     */
    public static List<String> findMatchingTemplateIds(PagePropertiesRuntimeData data, DesignStyleV2 designStyle, ProjectDocumentBook book, GroupId groupId, PlaneType planeType, CWResources resources, int minImages, int maxImages, int maxTextAreas, LayoutProvider.LayoutFilterRef[] refOut) throws ApplicationException {
        Profiler prof = ProfilerFactory.getThreadLocalProfiler();
        prof.start(PageProperties.class, "findTemplateIds");
        try {
            Layouts layouts = findMatchingOrientation(designStyle, book, resources, groupId, planeType);
            OrientationEnum orientation = getOrientationEnum(resources, book);
            PageTypeEnum pageType = PageTypeEnum.fromGroupId(groupId);
            LayoutProvider layoutProvider = resources.getLayoutProvider();
            LayoutProvider.LayoutFilterRef ref = layouts.getLayoutFilter(layoutProvider);

            // Filled before any return, so callers that pass an array always get the filter ref,
            // even on the page-type shortcut.
            if (refOut != null) {
                refOut[0] = ref;
            }

            if (layouts.getPageType() != null)
                for (PageType pt : layouts.getPageType()) {
                    // The first matching page type wins, and its single id skips all provider
                    // filtering.
                    if (pt.getPageType() == pageType) {
                        return Arrays.asList(pt.getId());
                    }
                }


            List<LayoutProvider.Filter> filters = new ArrayList<>(3);
            // With no orientation, or one without an article category, orientation is left out of
            // the filter.
            if(orientation != null && orientation.getArticleCategory() != null)
                filters.add(new LayoutProvider.Filter(FilterEnum.Orientation, orientation.getArticleCategory().getStringId()));
            filters.add(new LayoutProvider.Filter(FilterEnum.Type, "fotobook"));
            filters.add(new LayoutProvider.Filter(FilterEnum.PageType, pageType.getTemplateFilterValue()));
            filters.add(new LayoutProvider.Filter(FilterEnum.IsUsableByAssistant, "true"));

            // Both bounds must be non-negative for the image filter to apply; for example,
            // minImages = -1 matches any image count. Text areas are always bounded to
            // 0..maxTextAreas.
            if (minImages >= 0 && maxImages >= 0)
                filters.add(new LayoutProvider.FilterBetween(FilterEnum.ImageAreas, minImages, maxImages));
            filters.add(new LayoutProvider.FilterBetween(FilterEnum.TextAreas, 0, maxTextAreas));
            List<String> ids;

            try{
                ids = layoutProvider
                        .getTemplateIdsByFilter(filters, ref);
                // An empty list is treated like a lookup failure, so both cases surface as
                // MissingLayoutsException with the design element id and the image bounds.
                if (ids.size() == 0) throw new EntityNotFoundException();
            }catch (EntityNotFoundException enfe)  {
                throw new MissingLayoutsException(designStyle.getDesignElementId(), minImages, maxImages);
            }

            return ids;
        } finally {
            prof.stop();
        }
	}
	
	public static boolean isLeftPlane(PlaneType planeType) {
		// Only the three left-page planes give true, so spine and single-page planes count as
		// right.
		switch(planeType) {
		case LeftPageBleed:
		case LeftPageCut:
		case LeftPageSafe:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Places an existing layout template on one side of a page group. The cut, safe and bleed
	 * rectangles are read from the book for the side isLeftPlane picks, and areas are assigned to
	 * planes by the same centre-point test used in applyAestheticLayout.
	 */
	public static void applyLayout(ProjectDocumentBook book, GroupId groupId, PlaneType planeType, Template template, final UtilEditor.MatrixOperations ops) {
		Profiler prof2 = ProfilerFactory.getThreadLocalProfiler();
		prof2.start(PageProperties.class, "applyLayout.setTemplate");
		try {
			RectF cutArea = book.getPlane(groupId, isLeftPlane(planeType) ? PlaneType.LeftPageCut : PlaneType.RightPageCut).getInset().asRectF(); 
			RectF safeArea = book.getPlane(groupId, isLeftPlane(planeType) ? PlaneType.LeftPageSafe : PlaneType.RightPageSafe).getInset().asRectF();
			RectF bleedArea = book.getPlane(groupId, isLeftPlane(planeType) ? PlaneType.LeftPageBleed : PlaneType.RightPageBleed).getInset().asRectF();
			UtilEditor.setTemplate(book, groupId, null, template, null, new UtilEditor.TemplateProvider() {
				@Override
				public boolean isAreaInPlane(Area area, RectF plane) {
					return plane.contains(area.getLeft() + area.getWidth()/2f, area.getTop() + area.getHeight()/2f);
				}
			}, cutArea, safeArea, bleedArea, UtilWDYPPM.Orientation.DEFAULT, ops!=null, ops != null ? ops : new UtilEditor.MatrixOperations() {
				@Override
				public void resetMatrix(Area a) {}
			});
		} finally {
			prof2.stop();
		}
	}

	public static Ruleset applyLayout(PagePropertiesRuntimeData data, DesignStyleV2 designStyle, ProjectDocumentBook book, GroupId groupId, PlaneType planeType, CWResources resources, int minImages, int maxImages, int maxTextAreas, LayoutChooser chooser, UtilEditor.MatrixOperations ops) throws ApplicationException {
		Profiler prof = ProfilerFactory.getThreadLocalProfiler();
		prof.start(PageProperties.class, "applyLayout");
		try {
            LayoutProvider.LayoutFilterRef[] refOut = new LayoutProvider.LayoutFilterRef[1];
            // Ids are looked up and chosen before the spine check below, so a spine call still
            // throws MissingLayoutsException when the filters match nothing.
            List<String> ids = findMatchingTemplateIds(data, designStyle, book, groupId, planeType, resources, minImages, maxImages, maxTextAreas, refOut);
			
			String id;
			try {
                // Any failure inside the chooser, including a runtime exception, is wrapped in
                // ApplicationException.
                id = chooser.choose(resources.getLayoutProvider(), refOut[0], ids);
			} catch (Exception e) {
				throw new ApplicationException(e);
			}
			Orientation orientation = findMatchingOrientation(designStyle, book, resources, groupId, planeType);
			
			// no layout for the cover spine
			if (planeType == PlaneType.CoverSpineBleed) {
				return orientation.getEffectiveRuleset();
			}

			// set the layout
			LayoutProvider provider = resources.getLayoutProvider();
			Template template;
            try {
                template = provider.getTemplateById(id, orientation.getLayoutFilter(provider));
                // A null template is treated as not found, so both cases become
                // ApplicationException naming the id.
                if (template == null) throw new EntityNotFoundException(id);
            } catch (EntityNotFoundException e) {
                throw new ApplicationException("missing template "+id);
            }
            applyLayout(book, groupId, planeType, template, ops);

			return orientation.getEffectiveRuleset();
		} finally {
			prof.stop();
		}
	}

	public static void applyPageProperties(PagePropertiesRuntimeData data, ProjectDocument doc, Ruleset ruleset, CounterState state, GroupId groupId, PlaneType planeType) throws ApplicationException {
        Profiler prof = ProfilerFactory.getThreadLocalProfiler();
        prof.start(PageProperties.class, "applyPageProps");
            try {
            // Only the background is applied, and any Throwable, errors included, is rethrown
            // wrapped in ApplicationException.
            applyBackground(data, doc, groupId, planeType, ruleset, state);
        }catch (Throwable e) {
            throw new ApplicationException(e);
        }finally {
            prof.stop();
        }
    }

	/** computes how the wdy PPM sees the actual page */
	public static void computeWdyFromPageNumber(int pageNumber, GroupId[] outGroupId, PlaneType[] outPlaneType) {
		// Each output array needs at least one slot. A negative number sets Cover but leaves
		// outPlaneType unchanged, because no case matches.
		if(pageNumber < 3) {
			outGroupId[0] = GroupId.Cover;
			switch(pageNumber) {
			case 0:
				outPlaneType[0] = PlaneType.LeftPageBleed;
				return;
			case 1:
                outPlaneType[0] = PlaneType.CoverSpineBleed;
				return;
			case 2:
				outPlaneType[0] = PlaneType.RightPageBleed;
				return;
			}
		} else {
			// From 3 on, the number is rebased, halved for the double page index, and its parity
			// picks the side. For example, 6 becomes 3, giving double page 1 on the right side.
			pageNumber-=3;
			outGroupId[0] = GroupId.getDoublePage(pageNumber/2);
			outPlaneType[0] = (pageNumber&1)==0?PlaneType.LeftPageBleed:PlaneType.RightPageBleed;
		}
	}

	/**
	 * Inverse direction of computeWdyFromPageNumber for the plane kinds it handles. A cover plane
	 * outside the nine listed throws IllegalArgumentException, while on inner groups any plane not
	 * on the right side counts as left.
	 */
	public static int computeCewePageNumber(GroupId groupId, PlaneType planeType) {
		int pageNumber;
		if(groupId == GroupId.Cover) {
			switch(planeType) {
			case LeftPageBleed: case LeftPageCut: case LeftPageSafe: return 0;
			case CoverSpineCut: case CoverSpineSafe: case CoverSpineBleed: return 1;
			case RightPageCut: case RightPageSafe: case RightPageBleed: return 2;
            default: throw new IllegalArgumentException("unsupported plane " + planeType);
			}
		} else {
			pageNumber = 3;
			// Two pages per logical page after the three cover pages. For example, logical page 2
			// on the right gives 3 + 2 + 1 = 6.
			pageNumber += (groupId.getLogicalPageNumber()-1)<<1;
			switch(planeType) {
			case RightPageCut: case RightPageSafe: case RightPageBleed: pageNumber++; break;
			case LeftPageBleed: case LeftPageCut: case LeftPageSafe: break;
			}
		}
		return pageNumber; 
	}


    public static de.brilaro.cewe.resources.designstyle.V2.model.Template findMatchingTemplate(DesignStyleV2 designStyle, ProjectDocument book, GroupId groupId, PlaneType planeType) throws ApplicationException {
		Pages pages = designStyle.getPages();
		// The template is chosen in order: a fixed first page by index, then a particular page by
		// distance from the last page, then the undefined pages in a repeating cycle.
		int pageNumber = computeCewePageNumber(groupId, planeType);
		
		// page numbers from 4 on are shifted down by one
		if (pageNumber >= 4) {
		    // With this shift, numbers 3 and 4 both become 3 and 5 becomes 4, so the shifted
		    // numbers index into the design style's page lists.
		    pageNumber--;
		}
		if(pageNumber < pages.getFirstPages().length) {
			return designStyle.getTemplates().getTemplate(pages.getFirstPages()[pageNumber].getTemplate());
		}
		List<Group> pagesList = book.getGroups();
		// The last group's left page is numbered and shifted the same way, so offsetToLastPage is
		// 0 for the final left page.
		int lastPage = computeCewePageNumber(pagesList.get(pagesList.size()-1).getId(),PlaneType.LeftPageBleed);	
		if (lastPage >= 4) {
		    lastPage--;
		}
		int offsetToLastPage = lastPage -pageNumber;
		
		for (Page page : pages.getParticularPages()) {
		    if (page.getPosition().getOffsetToLastPage() == offsetToLastPage) {
		        return designStyle.getTemplates().getTemplate(page.getTemplate());
		    }
		}
		
		if (pages.getUndefinedPages() == null || pages.getUndefinedPages().length == 0) {
            throw new ApplicationException("no template for page " + pageNumber);
        }
		
		// The cycle index counts from the end of the fixed first pages. For example, with 4 first
		// pages and 2 undefined pages, shifted page 7 gives 3 % 2 = 1.
		pageNumber-=pages.getFirstPages().length;
		
		return designStyle.getTemplates().getTemplate(pages.getUndefinedPages()[pageNumber%pages.getUndefinedPages().length].getTemplate());
	}

	protected static void applyBackground(PagePropertiesRuntimeData data, ProjectDocument doc, GroupId groupId, PlaneType planeType, Ruleset ruleset, CounterState state) {
		Backgrounds bg = ruleset.getBackgrounds();
		if(bg == null || bg.getBackgroundCount() == 0) {
			return;
		}
		// The counter is reduced modulo the background count; for example, counter 5 with 3
		// backgrounds picks index 2. How the counter advances is up to the ruleset's iterate,
		// reset and order settings.
		int index = state.getCounter(ruleset, bg.getIterate(), bg.getReset(), bg.getOrder(), null)%bg.getBackgroundCount();
		String background = bg.getBackgroundId(index);
		// A null or empty background id leaves the page's current background unchanged.
		if (background != null && !background.isEmpty()) {
			setBackground(doc, groupId, planeType, Id.create("cw", "backgrounds", background));
		}
	}

	public static boolean doublePageBackgroundsEqual(ProjectDocument book, GroupId group) {
        // Reading either side may create its background area, because getBackgroundArea adds the
        // area when it is missing.
        AreaProductionBackground left = getBackgroundArea(book, group, PlaneType.LeftPageBleed);
        AreaProductionBackground right = getBackgroundArea(book, group, PlaneType.RightPageBleed);
        // A null left background gives false even when the right background is also null.
        if (left.getBackground() == null){
            return false;
        }
        return left.getBackground().equals(right.getBackground());
	}

	public static void setBackground(ProjectDocument book, GroupId group, PlaneType planeType, Id background) {
		// Any plane of the cover sets the single spine-based area, centred across the whole cover.
		if(group == GroupId.Cover) {
			AreaProductionBackground bg = getBackgroundArea(book, group, PlaneType.CoverSpineBleed);
			bg.setAlignment(BackgroundAlignment.CENTER2);
			bg.setBackground(background);
		} else {
            PlaneType instructionRef = (planeType == PlaneType.LeftPageBleed ?
                    PlaneType.RightPageBleed : PlaneType.LeftPageBleed);
			AreaProductionBackground bg = getBackgroundArea(book, group, planeType);
			// Set before the equality check below, because that check reads the value just
			// written.
			bg.setBackground(background);
			AreaProductionBackground bgOther = getBackgroundArea(book, group, instructionRef);
            // Identical backgrounds are aligned as one spread, with the right side RIGHT and the
            // left side LEFT. Different backgrounds are each centred on their own page.
            if (doublePageBackgroundsEqual(book, group)) {
                if (!isLeftPlane(planeType)) {
                    bg.setAlignment(BackgroundAlignment.RIGHT);
                    bgOther.setAlignment(BackgroundAlignment.LEFT);
                } else {
                    bg.setAlignment(BackgroundAlignment.LEFT);
                    bgOther.setAlignment(BackgroundAlignment.RIGHT);
                }
            } else {
                bg.setAlignment(BackgroundAlignment.CENTER);
                bgOther.setAlignment(BackgroundAlignment.CENTER);
            }
		}
	}

	public static AreaProductionBackground getBackgroundArea(ProjectDocument book, GroupId group, PlaneType planeType) {
	    PlaneType searchBgType;
	    PlaneType searchCutType;
	    String uidPrefix;
		// Each side maps to its own bleed and cut planes for the background rectangle. Spine
		// planes map to the single-page planes, so the cover background spans the whole cover.
		switch(planeType) {
		case LeftPageBleed:
		case LeftPageCut:
		case LeftPageSafe:
		    searchBgType = PlaneType.LeftPageBleed;
		    searchCutType = PlaneType.LeftPageCut;
		    uidPrefix = UID_PREFIX_LEFT_BACKGROUND;
		    break;
		case CoverSpineCut:
		case CoverSpineSafe:
		case CoverSpineBleed:
		    searchBgType = PlaneType.SinglePageBleed;
		    searchCutType = PlaneType.SinglePageCut;
            uidPrefix = "cover_production_background";
            break;
		case RightPageCut:
		case RightPageSafe:
		case RightPageBleed:
		    searchBgType = PlaneType.RightPageBleed;
		    searchCutType = PlaneType.RightPageCut;
            uidPrefix = UID_PREFIX_RIGHT_BACKGROUND;
            break;
		default:
			throw new IllegalArgumentException("unsup plane type "+planeType);
		}

		for(Area a : book.getGroup(group).getSortedAreas())
		{
			// The first area in sorted order with this prefix is reused. Its rectangle is reset on
			// every call, so it follows any change in page geometry.
			if(a.getId().startsWith(uidPrefix))
			{
				a.set(BookEditor.getBackgroundRect(book, group, searchBgType, searchCutType));
				return (a.getAbstraction(AreaProductionBackground.class));
			}
		}

        // The cover uses the bare prefix as its id, so the next call finds it again by prefix
        // instead of adding another. Inner pages add a UUID to keep ids unique.
        String uid = group == GroupId.Cover ? uidPrefix : (uidPrefix + book.nextUUID());

        Area a  = book.addArea(group, SubGroupId.BACKGROUND(), uid, AreaType.ProductionBackground);
		a.set(BookEditor.getBackgroundRect(book, group, searchBgType, searchCutType));
		return a.getAbstraction(AreaProductionBackground.class);
	}

    /**
     * Loads every candidate template, keeps only those with the fewest text areas, and picks one
     * of them uniformly at random. For example, a with 2 text areas and b and c with 0 give {b,
     * c}, each chosen with probability 1/2. An empty list throws IllegalArgumentException.
     */
    public static final LayoutChooser randomLayoutChooser = (provider, ref, ids) -> {
        if (ids.size() <= 0) {
            throw new IllegalArgumentException("empty list");
        }
        int minTextareas = Integer.MAX_VALUE;
        List<String> selectedIds = new ArrayList<>();
        for (String id : ids) {
            Template template = provider.getTemplateById(id, ref);
            int numTextareas = template.getLayout().getNumTextAreas();
            if (numTextareas < minTextareas) {
                // A new minimum drops the earlier picks, and the check below then adds the current
                // id as the first entry of the new group.
                selectedIds.clear();
                minTextareas = numTextareas;
            }
            if (numTextareas == minTextareas) {
                selectedIds.add(id);
            }
        }
        int index = (int) (Math.random() * selectedIds.size());
        return selectedIds.get(index);
    };


    /**
     * Picks one id from a non-empty candidate list. The filter ref is passed so that templates can
     * be loaded the same way they were filtered, and any exception thrown is wrapped by
     * applyLayout.
     */
    public interface LayoutChooser {
        public abstract String choose(LayoutProvider provider, LayoutProvider.LayoutFilterRef ref, List<String> ids) throws Exception;
    }

    /**
     * Keeps the requested image bounds so that callers can read them back, while the message also
     * records the design element id.
     */
    @SuppressWarnings("serial")
    public static class MissingLayoutsException extends ApplicationException {
        int minImages;
        int maxImages;

        public MissingLayoutsException(String designElementId, int minImages, int maxImages) {
            super("Missing layout for (designElementId,minPhotos,maxPhotos): "+designElementId+","+minImages+","+maxImages);
            this.minImages = minImages;
            this.maxImages = maxImages;
        }

        public int getMinImages() {
            return minImages;
        }

        public int getMaxImages() {
            return maxImages;
        }
    }

	public static class PagePropertiesRuntimeData {
	}
    
    
}
