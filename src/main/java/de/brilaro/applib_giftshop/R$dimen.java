/*
 * Holds int resource IDs for three dimensions, named for padding and margin sizes.
 */
package de.brilaro.applib_giftshop;

public final class R$dimen {
    public static final int largePadding = 2131165386;
    public static final int marginLarge = 2131165389;
    public static final int ultraLargePadding = 2131165802;
}
