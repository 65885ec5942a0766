package de.brilaro.cewe.resources.internal;

import de.brilaro.cewe.resources.BackgroundProvider;
import de.brilaro.cewe.resources.CWColor;

import java.util.ArrayList;
import java.util.List;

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
 * are the plain color backgrounds.
 */
public class ImplBackgroundProvider implements BackgroundProvider {
    private static final Path FOLDER = Path.create("backgrounds");
    private static final Path COLORS = Path.create("backgrounds", "colors");

    private final DataSource resources;

    public ImplBackgroundProvider(DataSource resources) {
        this.resources = resources;
    }

    @Override
    public List<Id> getDefaultEditorBackgrounds() {
        List<Id> ids = new ArrayList<>();
        for (DTO dto : DS.list(resources, FOLDER).getOrDefault(new ArrayList<>())) {
            if (!COLORS.getName().equals(dto.get(DTPath.class, FOLDER).getName())) {
                ids.add(dto.get(DTId.class, null));
            }
        }
        return ids;
    }

    @Override
    public List<CWColor> getMultiColorBackgrounds() {
        List<CWColor> colors = new ArrayList<>();
        String text = DS.readUTF8(resources, COLORS).getOrDefault("");
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                CWColor color = new CWColor();
                color.setValue(line.trim());
                color.setId(colors.size());
                color.setOrder(colors.size());
                colors.add(color);
            }
        }
        return colors;
    }

    /** The plain color background whose resource id (the background that a page holds) has that name, else null. */
    @Override
    public CWColor getMultiColorBackground(String id) {
        for (CWColor color : getMultiColorBackgrounds()) {
            if (color.getVdo() != null && color.getVdo().toPath().getName().equals(id)) {
                return color;
            }
        }
        return null;
    }
}
