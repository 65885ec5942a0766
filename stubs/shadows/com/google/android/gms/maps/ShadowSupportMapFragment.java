package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain stand-in for the map engine of Google Play services behind the served maps library's
 * SupportMapFragment (the engine and its tiles can't be had on this device): the fragment's view is
 * a plain area that draws no map, and getMapAsync hands over a GoogleMap whose camera keeps its
 * position: a camera update (a position, a place and zoom) moves it there and the camera idle
 * listener hears of it, as when the map has settled; location layer and buttons show nothing.
 */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout map = new FrameLayout(inflater.getContext());
        map.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return map;
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // the camera updates of CameraUpdateFactory are the engine's: each is a new camera position
        CameraUpdateFactory.zza(engine(ICameraUpdateFactoryDelegate.class, (method, args) -> {
            if (method.getName().equals("newLatLngZoom")) {
                return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0));
            }
            throw new UnsupportedOperationException(method.getName());
        }));
        CameraPosition[] camera = {new CameraPosition(new LatLng(0, 0), 2, 0, 0)};
        Object[] idleListener = {null};
        Class<?>[] idleListenerType = {null};
        IGoogleMapDelegate map = engine(IGoogleMapDelegate.class, (method, args) -> {
            switch (method.getName()) {
                case "getCameraPosition":
                    return camera[0];
                case "moveCamera":
                case "animateCamera":
                    camera[0] = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    Object listener = idleListener[0];
                    if (listener != null) { // the camera has settled
                        Class<?> type = idleListenerType[0];
                        MAIN.post(() -> call(type, listener));
                    }
                    return null;
                case "setOnCameraIdleListener":
                    idleListener[0] = args[0];
                    idleListenerType[0] = method.getParameterTypes()[0];
                    return null;
                case "getUiSettings":
                    return engine(IUiSettingsDelegate.class, (m, a) -> null);
                case "setMyLocationEnabled":
                case "setOnMyLocationButtonClickListener":
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
        MAIN.post(() -> callback.onMapReady(new GoogleMap(map)));
    }

    private interface Call {
        Object on(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T engine(Class<T> type, Call call) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("asBinder")) {
                return null;
            }
            return call.on(method, args);
        });
    }

    /** Calls the one method of the listener's interface (its names are the library's own). */
    private static void call(Class<?> type, Object listener) {
        for (Method m : type.getDeclaredMethods()) {
            if (m.getParameterCount() == 0) {
                try {
                    m.invoke(listener);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
