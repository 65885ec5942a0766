/*
 * Lifetime that may become invalid; listeners hear of status changes.
 */
package std.concurrent;

public interface Scope {
	boolean isValid();
	
	public interface ScopeListener {
		void onStatusChanged(Scope scope);
	}

	boolean addListener(ScopeListener scopeListener);
}
