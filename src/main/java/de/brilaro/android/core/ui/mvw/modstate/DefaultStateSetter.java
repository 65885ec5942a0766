package de.brilaro.android.core.ui.mvw.modstate;

/**
 * The state handler a modular view group runs before all others, to give each child its default
 * state.
 */
public interface DefaultStateSetter extends ModularChildrenStateHandler
{
}
