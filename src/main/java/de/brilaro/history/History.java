/*
 * Contract for a versioned history: push states with a message, list or read versions, move with
 * undo and redo, and get the current descriptor. Every method may throw the unchecked
 * HistoryException.
 */
package de.brilaro.history;

import java.util.List;

public interface History
{
	Object readVersion(HistoryDescriptor descriptor) throws HistoryException;

	/**
	 * Push the current state to the history.
	 */
	HistoryDescriptor pushVersion(Object version, String msg) throws HistoryException;

	List<HistoryDescriptor> getVersions() throws HistoryException;

	HistoryDescriptor undo() throws HistoryException;

	boolean canUndo() throws HistoryException;

	boolean canRedo() throws HistoryException;

	HistoryDescriptor redo() throws HistoryException;

	HistoryDescriptor getCurrent() throws HistoryException;
}
