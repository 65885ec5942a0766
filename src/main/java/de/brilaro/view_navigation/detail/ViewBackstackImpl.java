/*
 * Keeps the views a navigation has left as Node records in a list, oldest first, and turns that
 * list into a Bundle and back. A Node built from a view captures the view's class name, id and
 * hierarchy state. recreateView later makes a new instance by reflection and replays the id and
 * state on it. This works only while the class stays loadable and has a public (Context) or
 * (Context, AttributeSet) constructor.
 */
package de.brilaro.view_navigation.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import de.brilaro.view_navigation.IViewBackstack;

/**
 * Backstack of left views: each node keeps a view's class, id and saved view hierarchy state, so
 * the view can be built again (through its (Context) or (Context, AttributeSet) constructor) and
 * restored.
 */
public class ViewBackstackImpl implements IViewBackstack {
    private static final String KEY_NODES = "nodes";

    private final ArrayList<Node> mNodes = new ArrayList<>();

    @Override
    public List<Node> nodes() {
        // Changes made through the returned list change the backstack itself.
        return mNodes;
    }

    @Override
    public Bundle saveState() {
        Bundle b = new Bundle();
        // A copy is stored, so later changes to mNodes do not alter the saved Bundle.
        b.putParcelableArrayList(KEY_NODES, new ArrayList<>(mNodes));
        return b;
    }

    @Override
    public void restoreState(Bundle state) {
        // Clearing first means a null state, or a state without nodes, leaves an empty backstack
        // rather than the old one.
        mNodes.clear();
        if (state != null) {
            // Node's class loader is set so the Node parcelables can be found when the Bundle
            // unparcels them.
            state.setClassLoader(Node.class.getClassLoader());
            ArrayList<Node> nodes = state.getParcelableArrayList(KEY_NODES);
            if (nodes != null) {
                mNodes.addAll(nodes);
            }
        }
    }

    /** The saved form of one view. */
    public static class Node implements Parcelable {
        private final String mViewClass;
        private final int mId;
        private final SparseArray<Parcelable> mState;

        public Node(View view) {
            mViewClass = view.getClass().getName();
            mId = view.getId();
            mState = new SparseArray<>();
            // Stores the state of the view and its descendants keyed by view id; views without an
            // id save nothing.
            view.saveHierarchyState(mState);
        }

        @SuppressWarnings("unchecked")
        private Node(Parcel in) {
            mViewClass = in.readString();
            mId = in.readInt();
            // Read with Node's class loader so the contained view states can be created.
            mState = in.readSparseArray(Node.class.getClassLoader());
        }

        /** Builds the view again and restores its state; the context gives the class loader. */
        public View recreateView(Context context, ViewGroup parent) {
            View view;
            try {
                Class<? extends View> cls = Class.forName(mViewClass, true, context.getClassLoader()).asSubclass(View.class);
                Constructor<? extends View> ctor;
                try {
                    // The public single-Context constructor is tried first. Only when it is
                    // missing is the (Context, AttributeSet) one used, with null attributes.
                    ctor = cls.getConstructor(Context.class);
                    view = ctor.newInstance(context);
                } catch (NoSuchMethodException e) {
                    ctor = cls.getConstructor(Context.class, AttributeSet.class);
                    view = ctor.newInstance(context, null);
                }
            } catch (ReflectiveOperationException e) {
                // A missing class, a missing constructor or a constructor that fails all end in
                // this unchecked exception.
                throw new IllegalStateException("cannot rebuild view " + mViewClass, e);
            }
            view.setId(mId);
            // A state read from a parcel can be null; the view then keeps its fresh state.
            if (mState != null) {
                view.restoreHierarchyState(mState);
            }
            return view;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mViewClass);
            dest.writeInt(mId);
            dest.writeSparseArray((SparseArray<Object>) (SparseArray<?>) mState);
        }

        public static final Creator<Node> CREATOR = new Creator<Node>() {
            @Override
            public Node createFromParcel(Parcel in) {
                return new Node(in);
            }

            @Override
            public Node[] newArray(int size) {
                return new Node[size];
            }
        };
    }
}
