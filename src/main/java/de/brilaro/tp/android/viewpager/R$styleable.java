/*
 * Groups attribute resource IDs into arrays that are passed to obtainStyledAttributes, where an
 * ID's position in its array becomes the index for reading that value back from the resulting
 * TypedArray. Every non-empty array here lists its IDs in ascending order, which is the order
 * obtainStyledAttributes expects.
 */
package de.brilaro.tp.android.viewpager;

public final class R$styleable {
  /**
   * ActionBar and ActionMode share several IDs at different positions, so an attribute's index is
   * specific to the array it is read from.
   */
  public static final int[] ActionBar = { 2130968659, 2130968666, 2130968667, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968886, 2130968917, 2130968918, 2130968951, 2130969094, 2130969103, 2130969110, 2130969111, 2130969115, 2130969137, 2130969165, 2130969308, 2130969463, 2130969538, 2130969557, 2130969558, 2130969693, 2130969697, 2130969801, 2130969815 };
  
  public static final int[] ActionBarLayout = { 16842931 };
  
  public static final int[] ActionMenuItemView = { 16843071 };
  
  /**
   * Empty, so styled attributes obtained with it form a TypedArray of length zero.
   */
  public static final int[] ActionMenuView = new int[0];
  
  public static final int[] ActionMode = { 2130968659, 2130968666, 2130968801, 2130969094, 2130969697, 2130969815 };
  
  public static final int[] ActivityChooserView = { 2130968979, 2130969149 };
  
  /**
   * The page indicator arrays reuse some IDs at different positions; for example, the second entry
   * here is the first entry of LinePageIndicator and UnderlinePageIndicator.
   */
  public static final int[] CirclePageIndicator = { 16842948, 16842964, 2130968749, 2130969028, 2130969504, 2130969574, 2130969660, 2130969689, 2130969690 };
  
  public static final int[] DrawerArrowToggle = { 2130968643, 2130968644, 2130968674, 2130968808, 2130968936, 2130969077, 2130969664, 2130969783 };
  
  public static final int[] LinePageIndicator = { 16842964, 2130968749, 2130969078, 2130969290, 2130969618, 2130969690, 2130969858 };
  
  public static final int[] LinearLayoutCompat = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968918, 2130968924, 2130969372, 2130969643 };
  
  public static final int[] LinearLayoutCompat_Layout = { 16842931, 16842996, 16842997, 16843137 };
  
  public static final int[] ListPopupWindow = { 16843436, 16843437 };
  
  public static final int[] MenuGroup = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
  
  public static final int[] MenuItem = { 
      16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 
      16843236, 16843237, 16843375, 2130968592, 2130968614, 2130968616, 2130968633, 2130968839, 2130969123, 2130969124, 
      2130969484, 2130969637, 2130969822 };
  
  public static final int[] MenuView = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969554, 2130969691 };
  
  public static final int[] PopupWindow = { 16843126, 16843465, 2130969493 };
  
  public static final int[] PopupWindowBackgroundState = { 2130969680 };
  
  public static final int[] SearchView = { 
      16842970, 16843039, 16843296, 16843364, 2130968794, 2130968831, 2130968897, 2130969082, 2130969125, 2130969195, 
      2130969571, 2130969572, 2130969607, 2130969608, 2130969692, 2130969701, 2130969879 };
  
  public static final int[] Spinner = { 16842930, 16843126, 16843131, 16843362, 2130969538 };
  
  public static final int[] SwitchCompat = { 16843044, 16843045, 16843074, 2130969648, 2130969668, 2130969707, 2130969708, 2130969712, 2130969789, 2130969790, 2130969791, 2130969827, 2130969834, 2130969835 };
  
  public static final int[] TitlePageIndicator = { 16842901, 16842904, 16842964, 2130968789, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969288, 2130969617, 2130969618, 2130969811, 2130969823 };
  
  /**
   * Entries 5 to 10 are the same IDs as ActionBar's entries 3 to 8.
   */
  public static final int[] Toolbar = { 
      16842927, 16843072, 2130968723, 2130968802, 2130968803, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 
      2130968845, 2130969308, 2130969309, 2130969359, 2130969373, 2130969460, 2130969461, 2130969538, 2130969693, 2130969695, 
      2130969696, 2130969801, 2130969805, 2130969806, 2130969807, 2130969808, 2130969809, 2130969810, 2130969812, 2130969813 };
  
  public static final int[] UnderlinePageIndicator = { 16842964, 2130969019, 2130969020, 2130969021, 2130969618 };
  
  public static final int[] View = { 16842752, 16842970, 2130969498, 2130969501, 2130969781 };
  
  /**
   * The first entry equals R$attr.vpiCirclePageIndicatorStyle, so index 0 reads that same style
   * attribute.
   */
  public static final int[] ViewPagerIndicator = { 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885 };
  
  public static final int[] ViewStubCompat = { 16842960, 16842994, 16842995 };
}
