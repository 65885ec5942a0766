/*
 * One fixed int constant named for the drawer layout style.
 */
package androidx.drawerlayout;

public final class R$attr
{
    public static final int drawerLayoutStyle = 2130968942;
}
