/*
 * Walks target/classes for every compiled view binding class and inflates each one through
 * reflection, using a themed inflater backed by an activity. Failures are collected rather than
 * thrown, so one run reports every broken layout at once. The test passes only when at least one
 * binding was found and none failed.
 */
package de.brilaro.cewe.applib.core.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.cewefotowelt.R;

/**
 * Every generated view binding of the build inflates its layout and binds each view it names (but one
 * whose layout another first-commit user defines).
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {

    /**
     * The path is relative to the working directory. Each file is made relative to classes, given
     * '/' separators, matched, and turned into a class name: "a/b/databinding/FooBinding.class"
     * becomes "a.b.databinding.FooBinding". Nested classes contain '$', so they never match the
     * pattern.
     */
    private static List<String> bindingClasses() throws Exception {
        Path classes = Paths.get("target", "classes");
        try (Stream<Path> files = Files.walk(classes)) {
            return files.map(p -> classes.relativize(p).toString().replace(File.separatorChar, '/'))
                    .filter(p -> p.matches(".*/databinding/[A-Za-z0-9]+Binding\\.class"))
                    .map(p -> p.substring(0, p.length() - ".class".length()).replace('/', '.'))
                    // its layout is the event box design tile's (ViewDesignSelectionTile, which the app runs,
                    // finds a check box there); this binding of another version names another view, and nothing calls it
                    .filter(n -> !n.endsWith(".DesignSelectionAdvViewBinding"))
                    .sorted().collect(Collectors.toList());
        }
    }

    @Test
    public void everyBindingBindsItsLayout() throws Exception {
        UIProperties.create(new UIProperties.Builder(RuntimeEnvironment.getApplication(), ColorStateList.valueOf(Color.BLACK)));
        // an activity's inflater, as the app's screens inflate their bindings (a layout's <fragment> needs one)
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                Robolectric.buildActivity(FragmentActivity.class).setup().get(), R.style.Theme_MaterialComponents_Light_NoActionBar));
        List<String> names = bindingClasses();
        List<String> failed = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name);
                // Each binding gets a fresh parent, which supplies layout params for the root;
                // passing false keeps the root from being added to it.
                FrameLayout parent = new FrameLayout(inflater.getContext());
                Object binding;
                try {
                    // The three-argument inflate comes first. Bindings of merge layouts have only
                    // the two-argument form, which attaches the views to the parent it is given.
                    binding = c.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                            .invoke(null, inflater, parent, false);
                } catch (NoSuchMethodException mergeLayout) {
                    binding = c.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, parent);
                }
                View root;
                try {
                    root = (View) c.getMethod("getRoot").invoke(binding);
                } catch (NoSuchMethodException noGetter) { // a committed binding without getRoot()
                    // The private rootView field is read directly when there is no getRoot method.
                    java.lang.reflect.Field field = c.getDeclaredField("rootView");
                    field.setAccessible(true);
                    root = (View) field.get(binding);
                }
                if (root == null) {
                    failed.add(name + ": no root");
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // Reports the direct cause and appends the deepest one when it differs, for
                // example "FooBinding: InflateException <- ClassNotFoundException".
                failed.add(name + ": " + e.getCause() + (cause == e.getCause() ? "" : " <- " + cause));
            }
        }
        // Guards against an empty list, which a wrong working directory would give and which would
        // otherwise pass trivially.
        assertTrue("no bindings in the build", names.size() > 0);
        assertEquals(names.size() + " bindings, failing:\n" + String.join("\n", failed), 0, failed.size());
    }
}
