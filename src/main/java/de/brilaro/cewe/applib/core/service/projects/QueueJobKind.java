/*
 * Kinds of queued project jobs; toJson writes the name under "type", and parse matches against it.
 */
package de.brilaro.cewe.applib.core.service.projects;

public enum QueueJobKind {
	PUSH,
	PULL,
	DELETE,
	MERGE,
	CLONE,
	RENAME,
	RESTORE,
	EXPORT,
	IMPORT_ALL,
	TERMINATE,
	UNKOWN
}
