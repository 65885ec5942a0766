/*
 * Two fixed int constants for browser actions context menu sizing.
 */
package androidx.browser;

public final class R$dimen
{
    public static final int browser_actions_context_menu_max_width = 2131165272;
    public static final int browser_actions_context_menu_min_padding = 2131165273;
}
