/*
 * Round-trips a Drawing through its stream format. A coloured pen stroke and an eraser stroke are
 * written and read into a new Drawing. The copy is checked for pen colour, width, eraser flag and
 * bounding box, then written again, which must give the same bytes.
 */
package de.brilaro.renreria.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import org.junit.Test;

public class DrawingTest {

    /**
     * A pen stroke and an eraser stroke are written in the drawing's stream format (as the editor
     * stores a drawing area) and read back with their pens and outlines.
     */
    @Test
    public void strokesAreWrittenAndReadBack() throws Exception {
        PenSettings pen = new PenSettings();
        pen.makeColorPen(0xff2060c0, 4.5f);
        Curve curve = new Curve();
        curve.setStartPoint(new PointF(10, 20));
        curve.addCubic(30, 0, 60, 40, 80, 25);
        PenSettings eraser = new PenSettings();
        eraser.makeEraser(12f);
        Curve erased = new Curve();
        erased.setStartPoint(new PointF(40, 30));
        erased.addCubic(45, 35, 50, 30, 55, 35);

        Drawing drawing = new Drawing();
        drawing.addStroke(new Stroke(pen, Collections.singletonList(curve)));
        drawing.addStroke(new Stroke(eraser, Collections.singletonList(erased)));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        drawing.writeToStream(file);

        Drawing loaded = new Drawing();
        loaded.readFromStream(new ByteArrayInputStream(file.toByteArray()));

        assertEquals(2, loaded.getStrokes().size());
        PenSettings loadedPen = loaded.getStrokes().get(0).pen();
        assertEquals(0xff2060c0, loadedPen.getColor());
        assertEquals(4.5f, loadedPen.getWidth(), 0f);
        assertTrue(loaded.getStrokes().get(1).pen().isEraser());
        PointF min = new PointF(0, 0);
        PointF max = new PointF(0, 0);
        loaded.findBoundaries(min, max);
        // The expected box spans the first curve's start and control points: x from 10 to 80, and
        // y from 0 at (30, 0) to 40 at (60, 40). The eraser curve's points, x 40 to 55 and y 30 to
        // 35, lie inside it.
        assertArrayEquals(new float[]{10, 0, 80, 40}, new float[]{min.x, min.y, max.x, max.y}, 0f);
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        loaded.writeToStream(again);
        // Equal bytes show that reading keeps everything the writer stores.
        assertArrayEquals(file.toByteArray(), again.toByteArray());
    }
}
