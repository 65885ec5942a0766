package de.brilaro.cewe.resources.internal;

import android.graphics.Bitmap;

import com.brilaro.wdg.Color;

import de.brilaro.cewe.resources.BackgroundProvider;
import de.brilaro.cewe.resources.CWColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import std.Result;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Backgrounds of the resource files: the images of the folder "backgrounds" are the default editor
 * backgrounds; the lines of the text file "backgrounds/colors" ("#RRGGBB" each, in their order)
 * are the plain color backgrounds 201, 202 and so on (201 white, 212 black). A color background,
 * of the list or a picked color, is the file "backgrounds/&lt;number&gt;" of the resources, a
 * plain image of its color, that a page holds as its background; a picked color's number is its
 * ARGB value (an opaque color's is negative, so it names no design).
 */
public class ImplBackgroundProvider implements BackgroundProvider {
    private static final Path FOLDER = Path.create("backgrounds");
    private static final Path COLORS = Path.create("backgrounds", "colors");
    private static final int FIRST_COLOR = 201;

    private final DataSource resources;
    private List<CWColor> colors;

    public ImplBackgroundProvider(DataSource resources) {
        this.resources = resources;
    }

    @Override
    public List<Id> getDefaultEditorBackgrounds() {
        List<Id> ids = new ArrayList<>();
        for (DTO dto : DS.list(resources, FOLDER).getOrDefault(new ArrayList<>())) {
            String name = dto.get(DTPath.class, FOLDER).getName();
            if (!COLORS.getName().equals(name) && getMultiColorBackground(name) == null) {
                ids.add(dto.get(DTId.class, null));
            }
        }
        return ids;
    }

    @Override
    public synchronized List<CWColor> getMultiColorBackgrounds() {
        if (colors == null) {
            colors = new ArrayList<>();
            String text = DS.readUTF8(resources, COLORS).getOrDefault("");
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    CWColor color = new CWColor();
                    color.setValue(line.trim());
                    color.setId(FIRST_COLOR + colors.size());
                    color.setOrder(colors.size());
                    color.setVdo(backing(String.valueOf(color.getId()), color.getColor()));
                    colors.add(color);
                }
            }
        }
        return new ArrayList<>(colors);
    }

    /**
     * The color background whose resource id (the background that a page holds) has that name: one
     * of the list, or the picked color of that ARGB value; else null.
     */
    @Override
    public CWColor getMultiColorBackground(String id) {
        for (CWColor color : getMultiColorBackgrounds()) {
            if (color.getVdo().toPath().getName().equals(id)) {
                return color;
            }
        }
        try {
            int argb = Integer.parseInt(id);
            if (Color.alpha(argb) == 255) {
                CWColor color = new CWColor();
                color.setValue(String.format(Locale.ROOT, "#%08X", argb));
                color.setVdo(backing(id, argb));
                return color;
            }
        } catch (NumberFormatException notAColor) {
            // a design's background
        }
        return null;
    }

    /** The resource id of the color background of that name, its plain image written when missing. */
    private Id backing(String name, int argb) {
        Path path = Path.createChild(FOLDER, name);
        if (!DS.exists(resources, path).getOrDefault(false)) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(argb);
            DS.write(resources, path, out -> {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                return Result.none();
            });
        }
        return Id.create(resources.getId(), path);
    }
}
