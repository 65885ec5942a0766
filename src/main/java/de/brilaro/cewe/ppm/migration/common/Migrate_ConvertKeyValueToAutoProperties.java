package de.brilaro.cewe.ppm.migration.common;

import com.brilaro.wdg.filter.ImageFilterFactory;
import com.brilaro.wdg.filter.Template;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;
import de.brilaro.property.Properties;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertySet;
import de.brilaro.property.PropertyWithType;

import java.util.List;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * The settings of the image effects were stored as plain key-value lines ("brightness=0.5"). AutoProperties read
 * lines which name the type of the value first ("float32 brightness=0.5"): each plain line of an effect gets the type
 * of the property of the effect's settings it names. Lines which name no such property are removed.
 */
public class Migrate_ConvertKeyValueToAutoProperties implements ProjectProcessor<None> {

    public Migrate_ConvertKeyValueToAutoProperties(CWProject<?> project) {
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        try {
            XMLDoc doc = XMLDoc.parse(tx);
            if (doc == null) {
                return Result.none();
            }
            boolean changed = false;
            for (XMLElement filter : doc.match("//data/filter[p]")) {
                PropertySet settings = null;
                for (XMLElement p : filter.getChildElements("p")) {
                    String line = p.getTextContent();
                    int eq = line.indexOf('=');
                    if (eq < 0 || line.substring(0, eq).indexOf(' ') >= 0) {
                        continue; // already typed
                    }
                    if (settings == null) {
                        Template<?> template = ImageFilterFactory.getFilter(filter.getAttribute("id")).getTemplates().get(0);
                        settings = PropertySet.create(Properties.autoImplement(template.getSettings()));
                    }
                    PropertyRead<?> property = settings.getProperty(line.substring(0, eq).split("\\."));
                    String type = property instanceof PropertyWithType ? typeId(((PropertyWithType<?>) property).getWrappedClass()) : null;
                    if (type == null) {
                        p.delete();
                    } else {
                        p.setValue(type + " " + line);
                    }
                    changed = true;
                }
            }
            if (changed) {
                return doc.save(tx);
            }
            return Result.none();
        } catch (Throwable t) {
            return Result.err(DSErr.auto(t));
        }
    }

    /**
     * The id under which AutoProperties serializes values of the given type, null for a type it cannot serialize.
     */
    static String typeId(Class<?> type) {
        if (Enum.class.isAssignableFrom(type)) {
            return "enum";
        } else if (List.class.isAssignableFrom(type)) {
            return "[]";
        } else if (type == String.class) {
            return "string";
        } else if (type == Long.class) {
            return "int64";
        } else if (type == Integer.class) {
            return "int32";
        } else if (type == Byte.class) {
            return "int8";
        } else if (type == Boolean.class) {
            return "bool";
        } else if (type == Double.class) {
            return "float64";
        } else if (type == Float.class) {
            return "float32";
        }
        return null;
    }

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
