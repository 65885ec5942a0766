/*
 * Declares int array constants and one int, assigning each array exactly once in the static
 * initializer. Each array is non-null and non-empty once the class is initialized.
 */
package androidx.drawerlayout;

public final class R$styleable
{
    public static final int[] ColorStateListItem;
    public static final int[] DrawerLayout;
    /**
     * 0 is the only valid index into DrawerLayout, which holds one element.
     */
    public static final int DrawerLayout_elevation = 0;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    
    static {
        ColorStateListItem = new int[] { 16843173, 16843551, 2130968632 };
        DrawerLayout = new int[] { 2130968951 };
        FontFamily = new int[] { 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061 };
        FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969053, 2130969062, 2130969063, 2130969064, 2130969844 };
        GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        GradientColorItem = new int[] { 16843173, 16844052 };
    }
}
