package de.brilaro.cewe.applib.calendar.dependencies;

import android.content.Context;
import android.content.SharedPreferences;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.UtilDependencies;
import de.brilaro.cewe.resources.DesignDefinition;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import std.Result;
import std.concurrent.AsyncErr;

/**
 * The downloadable contents (DLCs) a calendar design needs: the design itself and the fonts of its
 * documents. Once made, the list is kept per design element id in the app's preferences, so that
 * later calls only download what it names.
 */
public final class CalDeps {
    private static final String PREFERENCES = "calendar_dependencies";

    private CalDeps() {
    }

    /**
     * @return the list saved for the design element, or null when none was saved yet.
     */
    public static DTDependencies.CWDependencies loadCalDependencies(Context ctx, String designElementId) throws JSONException {
        String json = preferences(ctx).getString(designElementId, null);
        if (json == null) {
            return null;
        }
        DTDependencies deps = DTDependencies.serializer().read(new JSONObject(json));
        return deps == null ? null : deps.getValue();
    }

    /**
     * Downloads the design and reads the fonts its documents require, then downloads those.
     * May only be called from a background thread.
     */
    public static DTDependencies.CWDependencies downloadAndMakeDependencies(Context ctx, String designElementId) throws Exception {
        Result<DesignDefinition, AsyncErr> definition = AbsApplicationCewe.getCeweResources(ctx).getDlcManager().getDesign(designElementId).await();
        if (definition.hasErr()) {
            throw definition.getErr().asException();
        }
        DTDependencies.CCWDependencies deps = new DTDependencies.CCWDependencies()
                .setDesigns(designElementId)
                .setFonts(new Design(definition.get()).getRequiredFonts());
        UtilDependencies.downloadDependencies(ctx, deps);
        return deps;
    }

    public static void saveCalDependencies(Context ctx, String designElementId, DTDependencies.CWDependencies deps) throws JSONException {
        JSONObject json = new JSONObject();
        DTDependencies.serializer().write(new DTDependencies(deps), json);
        preferences(ctx).edit().putString(designElementId, json.toString()).apply();
    }

    private static SharedPreferences preferences(Context ctx) {
        return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
