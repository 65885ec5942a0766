package com.brilaro.wdg;

/**
 * Chooses mipmap levels of images; it holds no state.
 */
public class MipmapCalculator {
}
