/*
 * Ties a Scope to an object: enter registers a fresh scope in a static weak map keyed by that
 * object and marks it valid, and leave marks a scope invalid and drops its map entry. leave finds
 * the scope either from the scope itself or from the object. The map holds its keys weakly, and
 * the scope holds the object only through a weak reference, so a scope whose object has been
 * collected reports invalid. Each validity change is pushed to the scope's listeners and then to
 * any child scopes.
 */
package std.concurrent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Scopes {
	private static final Map<Object, InternalScope> mActiveScopes = new WeakHashMap<Object, InternalScope>();

	public static Scope enter(Object obj) {
		InternalScope result = new InternalScope(obj);

		synchronized (mActiveScopes) {
			// Entering twice with the same object replaces the earlier scope in the map, and that
			// earlier scope keeps its valid flag.
			mActiveScopes.put(obj, result);
		}

		result.setValid(true);

		return result;
	}

	public static boolean leave(Object obj) {
		synchronized (mActiveScopes) {
			if (obj instanceof Scopes.InternalScope) {
				Scopes.InternalScope scope = (Scopes.InternalScope) obj;

				Object remove = scope.mObjectInScope.get();

				// The object has already been collected, so there is no map entry to drop, but the
				// scope is still flagged invalid.
				if (remove == null) {
					scope.setValid(false);
					return false;
				}

				mActiveScopes.remove(remove);

				scope.setValid(false);
				return true;
			} else {
				InternalScope remove = mActiveScopes.remove(obj);

				if (remove == null) {
					return false;
				}

				remove.setValid(false);
				return true;
			}
		}
	}

	private static class InternalScope implements Scope {
		private final WeakReference<Object> mObjectInScope;
		private boolean mValid;
		private List<ScopeListener> mListener = new CopyOnWriteArrayList<Scope.ScopeListener>();
		private List<Scope> mChildren = new CopyOnWriteArrayList<Scope>();
		private InternalScope mParent;

		InternalScope(Object obj) {
			mObjectInScope = new WeakReference<Object>(obj);
		}

		@Override
		public boolean isValid() {
			return mObjectInScope.get() != null && mValid
					&& (mParent == null || mParent.isValid());
		}

		public void setValid(boolean value) {
			boolean statusChanged = value != mValid;
			mValid = value;

			if (statusChanged) {
				notifyStatusChanged();
			}
		}

		@Override
		public boolean addListener(ScopeListener listener) {
			// Re-adding a listener already present moves it to the end of the list and returns
			// false.
			if (removeListener(listener)) {
				mListener.add(listener);
				return false;
			} else {
				mListener.add(listener);
				return true;
			}
		}

		public boolean removeListener(ScopeListener listener) {
			return mListener.remove(listener);
		}

		private void notifyStatusChanged() {
			for (ScopeListener l : mListener) {
				l.onStatusChanged(this);
			}

			for (Scope child : mChildren) {
				if (child instanceof InternalScope) {
					((InternalScope) child).notifyStatusChanged();
				}
			}
		}
	}

}
