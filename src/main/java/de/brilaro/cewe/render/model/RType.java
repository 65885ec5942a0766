/*
 * Kinds of renderable object: image, HTML, SVG, drawing and video.
 */
package de.brilaro.cewe.render.model;

public enum RType {
	Image,HTML,SVG,DRAWING,VIDEO
}
