/*
 * A concrete loader that adds nothing to ImageLoaderBase's behaviour.
 */
package de.brilaro.uni_image.impl;

public class ImageLoaderWDG2 extends ImageLoaderBase {
}
