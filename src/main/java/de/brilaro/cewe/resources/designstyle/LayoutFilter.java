/*
 * Decides whether a layout fits a page by checking up to four optional criteria read from a filter
 * XML element: orientation, page type, alignment and page number. filterMatches tests them in that
 * order and returns false at the first one that fails. A missing or empty criterion passes. An
 * unknown orientation, page type or alignment value throws a RuntimeException. The page number is
 * checked last through groupIdMatches, which turns the group and alignment into a page number and
 * tests it against a list of ranges.
 */
package de.brilaro.cewe.resources.designstyle;

import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.InnerElementString;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "filter")
public class LayoutFilter {
  @Element(name = "number")
  InnerElementString number;
  @Element(name = "pagetype")
  InnerElementString pagetype;
  @Element(name = "intendetAlignment")
  InnerElementString alignment;
  @Element(name = "orientation")
  InnerElementString orientation;

  /**
   * Folds a missing element and an empty value into null, so callers test only for null;
   * lowercasing makes every comparison in filterMatches case-insensitive.
   */
  protected String strOrZero(InnerElementString i) {
    if (i == null) {
      return null;
    }
    if (i.getValue().isEmpty()) {
      return null;
    }
    return i.getValue().toLowerCase();
  }

  public String getOrientation() {
    return strOrZero(orientation);
  }

  public String getPagetype() {
    return strOrZero(pagetype);
  }

  public String getNumber() {
    return strOrZero(number);
  }

  public String getAlignment() {
    return strOrZero(alignment);
  }

  public boolean filterMatches(final CWResources resources, final ProjectDocument projectDocument, GroupId groupId, DesignStyle.Alignment ganzAlignment)
      throws EntityNotFoundException {

    String orientation = getOrientation();
    if (orientation != null) {
      // The name picks one category, and the check below needs the article only to be in it, not
      // to be in it alone.
      ArticleCategory cat;
      if (orientation.equals("portrait")) {
        cat = ArticleCategory.Portrait;
      } else if (orientation.equals("landscape")) {
        cat = ArticleCategory.Landscape;
      } else if (orientation.equals("quadratic")) {
        cat = ArticleCategory.Quadratic;
      } else {
        throw new RuntimeException("Unknown orientation-filter: " + orientation);
      }

      //articles may be in more than one cat
      if (!resources.getArticleProvider().getArticleCategories(projectDocument.getArticleIdAsInt()).contains(cat)) {
        return false;
      }
    }


    String pagetype = getPagetype();
    // A null or "all" page type skips this check; the spine counts only as a cover group with
    // CENTER alignment.
    if (pagetype != null && !pagetype.equals("all")) {
      if (pagetype.equals("cover") || pagetype.equals("fullcover")) {
        if (groupId != GroupId.Cover) {
          return false;
        }
      } else if (pagetype.equals("normalpage") || pagetype.equals("normalpages")) {
        if (groupId == GroupId.Cover) {
          return false;
        }
      } else if (pagetype.equals("spine")) {
        if (groupId == GroupId.Cover &&
            ganzAlignment == DesignStyle.Alignment.CENTER) {
          //passt
        } else {
          return false;
        }
      } else {
        throw new RuntimeException("unknown pagetype-filter: " + pagetype);
      }
    }

    String alignment = getAlignment();
    if (alignment != null) {
      if (alignment.equals("left")) {
        if (ganzAlignment != DesignStyle.Alignment.LEFT) {
          return false;
        }
      } else if (alignment.equals("right")) {
        if (ganzAlignment != DesignStyle.Alignment.RIGHT) {
          return false;
        }
      } else if (alignment.equals("center")) {
        if (ganzAlignment != DesignStyle.Alignment.CENTER) {
          return false;
        }
      } else {
        throw new RuntimeException("unknown alignment-filter: " + alignment);
      }

    }

    // Any earlier failure has already returned false, so this result decides the match.
    String number = getNumber();
    if (number != null) {
      return groupIdMatches(projectDocument, groupId, ganzAlignment, number);
    }

    //every filter is ok
    return true;
  }

  /**
   * Splits on a regular expression and trims each part; String.split drops trailing empty parts
   * but keeps a leading one, and the range parsing below relies on this.
   */
  static String[] splitAndTrim(String s, String delims) {
    String[] splits = s.split(delims);
    for (int i = 0; i < splits.length; ++i) {
      splits[i] = splits[i].trim();
    }
    return splits;
  }

  static boolean groupIdMatches(ProjectDocument projectDocument, GroupId groupId, DesignStyle.Alignment intendetAlignment, String filterNumber) {
    String[] filters = splitAndTrim(filterNumber, ",");

    // 0: cover, 1: chapter, 2/3: spread 4/5: spread 6/7: spread
    // we have to map this to cew's page-numbering scheme
    int logicalPageNumber = groupId.getLogicalPageNumber();
    int pageNumber;
    // With ordinals LEFT 0, CENTER 1 and RIGHT 2, the cover yields 0, 1 or 2 from the alignment
    // alone, and logical page 1 always yields 3. Logical page 3 with RIGHT gives (3 - 2) * 2 + 4 +
    // 2 / 2 = 7, while LEFT and CENTER on that page both give 6 because of integer division.
    if (logicalPageNumber == 0) {
      pageNumber = logicalPageNumber + intendetAlignment.ordinal();
    } else if (logicalPageNumber == 1) {
      pageNumber = 4 - 1;
    } else {
      // content spreads start at page number 4 and take two page numbers each
      pageNumber = (logicalPageNumber - 2) * 2 + 4 + (intendetAlignment.ordinal() / 2);
    }

    for (String filter : filters) {
      Integer lower;
      Integer upper;
      String[] parts = splitAndTrim(filter, "-");
      // "5-" splits into one part and gets an open upper bound; "-5" splits into an empty first
      // part plus "5" and takes the two-part branch with an open lower bound; "7" matches only 7;
      // "2-last" runs from 2 to Integer.MAX_VALUE.
      if (parts.length < 2) {
        if (filter.startsWith("-")) {
          lower = Integer.MIN_VALUE;
          upper = (parts.length == 1) ? pageNumberConstant(parts[0]) : Integer.MAX_VALUE;
        } else if (filter.endsWith("-")) {
          lower = (parts.length == 1) ? pageNumberConstant(parts[0]) : Integer.MIN_VALUE;
          upper = Integer.MAX_VALUE;
        } else {
          lower = upper = pageNumberConstant(parts[0]);
        }
      } else {
        lower = parts[0].isEmpty() ? Integer.MIN_VALUE : pageNumberConstant(parts[0]);
        upper = pageNumberConstant(parts[1]);
      }
      // Bounds are inclusive, and one matching range is enough.
      if (pageNumber >= lower && pageNumber <= upper) {
        return true;
      }
    }

    return false;
  }

  /**
   * "last" and "first" become the extreme int values so they act as open bounds; anything else
   * must be a base-10 integer, or parseInt throws NumberFormatException.
   */
  static Integer pageNumberConstant(String pageNumber) {
    if (pageNumber.equals("last")) {
      return Integer.MAX_VALUE;
    }
    if (pageNumber.equals("first")) {
      return Integer.MIN_VALUE;
    }

    return Integer.parseInt(pageNumber, 10);
  }

}
