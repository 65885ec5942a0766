package com.brilaro.wdg;

/**
 * An object of a graphics implementation: it knows the graphics that made it and has a lifecycle.
 */
public interface IWDGObject extends IDestroyable {

    IGraphics getGraphics();
}
