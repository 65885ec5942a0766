/*
 * Adapts a remote ACD storage session to the generic DataSource API: execute hands callers a
 * transaction whose getAbstraction returns query, id-read, thumbnail, logout, authentication and
 * api-validation handlers. All handlers share the single acdSession field, which the
 * authentication handler fills through setAcdSession and logout clears; while it is null every
 * read and query returns AuthenticationDenied. Reads take the last segment of the given Id as the
 * ACD node id and stream file content or thumbnails into the caller's function, while queries turn
 * nodes into DTOs and give the caller an iterator. ACD errors become DSErr through the static
 * mapErr.
 */
package de.brilaro.ds.acd;

import de.brilaro.acd.ACDErr;
import de.brilaro.acd.ACDErrorType;
import de.brilaro.acd.File;
import de.brilaro.acd.Node;
import de.brilaro.acd.Session;
import de.brilaro.core.collections.Collections;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import std.Callable;
import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Panic;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSStatic00PublicDeclarations;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSApiDataValidation;
import std.datasource.abstractions.ds.DSAuthenticationOAuth2;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSQueryTimeout;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;

/**
 * Datasource Implementation for ACD storage
 */
public class DataSourceACD implements DataSource {
	/**
	 * An ACD Session for the current connection
	 */
	private Session acdSession = null;

	/**
	 * Streams a file node's content into func; folders and other non-file kinds yield
	 * ResourceNotFound instead of a transfer.
	 */
	private final DSIdRead mDSIdRead = new DSIdRead() {
		@Override
		public <Res> Result<Res, DSErr> read(Id id, final ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> func) {
			if (acdSession == null) {
				return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
			}
			String nodeId = id.getLastSegment();
			Result<Node, ACDErr> nodeRes = acdSession.getNode(nodeId);
			// A failure to look up the node is mapped through mapErr, so auth and network
			// errors at this step keep their type.
			if (nodeRes.isOk() == false) {
				return Result.err(mapErr(nodeRes));
			}
			if (nodeRes.get().getKind() == Node.NodeKind.FILE) {
				File nodeAsFile = (File) nodeRes.get();
				// The outer Result is the transfer outcome and the inner one is what func
				// returned, so on a successful transfer func's own error passes through untouched.
				Result<Result<Res, DSErr>, ACDErr> transfer = nodeAsFile.transfer(func);
				if (transfer.isOk()) {
					return transfer.get();
				} else {
					return Result.err(mapErr(transfer));
				}
			} else {
				return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
			}
		}
	};

	private final DSLogout mDSLogout = new DSLogout() {
		@Override
		public Result<None, DSErr> logout() {
			// Only drops the reference; afterwards every handler sees a null session until
			// authentication sets a new one.
			acdSession = null;
			return Result.none();
		}
	};

	private final DSImageThumbnails mDSImageThumbnails = new DSImageThumbnails() {
		/**
		 * Just have a map to speedup translation
		 */
		private HashMap<File.ViewBoxSize, Optional<ThumbnailMapping>> thumbnailMapping;
		private final File.ViewBoxSize[] VALUES = File.ViewBoxSize.values();

		@Override
		public Optional<ThumbnailMapping> mapSize(int widthInPx, int heightInPx) {
			if (thumbnailMapping == null) {
				thumbnailMapping = new HashMap<>();
				for (File.ViewBoxSize viewBoxSize : File.ViewBoxSize.values()) {
					thumbnailMapping.put(viewBoxSize, Optional.some(ThumbnailMapping.createWithId(viewBoxSize.getSize())));
				}
			}
			int widthOrMinCmpHeight = Math.max(widthInPx, heightInPx);
			if (thumbnailMapping.get(convert(widthOrMinCmpHeight)) != null) {
				return thumbnailMapping.get(convert(widthOrMinCmpHeight));
			} else {
				return Optional.none();
			}

		}

		// Linear scan over all values; null means no size matched, which mapSize turns into none.
		private File.ViewBoxSize convert(int mOriginPxSize) {
			for (File.ViewBoxSize value : File.ViewBoxSize.values()) {
				if (value.getSize() == mOriginPxSize) {
					return value;
				}
			}
			return null;
		}

		@Override
		public <Res> Result<Res, DSErr> read(Id id, ThumbnailMapping mapping,
											 ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> func) {
			if (acdSession == null) {
				return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
			}
			// Finds the ViewBoxSize whose size equals the mapping id, the same value mapSize uses
			// as id, so mappings made there find a match; an unmatched id ends in the Panic below.
			File.ViewBoxSize thumbMappingSize = null;
			for (File.ViewBoxSize viewBoxSize : VALUES) {
				if (viewBoxSize.getSize() == mapping.getId()) {
					thumbMappingSize = viewBoxSize;
					break;
				}
			}
			if (thumbMappingSize == null) {
				throw new Panic("not implemented: " + mapping);
			}
			String nodeId = id.getLastSegment();
			// As in mDSIdRead, the ACD error is mapped through mapErr, so auth and throttle
			// failures keep their type. A node that is not a file gives ResourceNotFound.
			Result<Node, DSErr> nodeRes = mapErr(acdSession.getNode(nodeId));
			if (nodeRes.isOk() == false) {
				return Result.err(nodeRes);
			}
			if (nodeRes.get().getKind() != Node.NodeKind.FILE) {
				return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
			}
			File nodeAsFile = (File) nodeRes.get();
			// Requests the SCALE view box at the chosen size; the lambda only forwards the stream,
			// so func's Result comes back nested as in mDSIdRead.
			Result<Result<Res, DSErr>, ACDErr> transfer = nodeAsFile.transferThumbnail(File.ViewBox.SCALE, thumbMappingSize,
					(is) -> {
						return func.apply(is);
					});
			if (transfer.isOk()) {
				return transfer.get();
			} else {
				return Result.err(mapErr(transfer));
			}
		}

	};


	/**
	 * As soon as the {@link DSAuthenticationOAuth2} is implemented and Queries are executed
	 * this implements gathering data from ACD
	 */
	private final DSQuery mDSQuery = new DSQuery() {

		@Override
		public Result<Capabilities, DSErr> getCapabilities() {
			return mCapabilities;
		}

		@Override
		public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> f) {

			// Reads the field once so all lookups in this call use the same session even if logout
			// clears the field meanwhile.
			final Session session = acdSession;
			if (session == null) {
				return Result.err(new DSErr(DSErr.DSErrType.AuthenticationDenied));
			}

			{ //QueryByFilterId
				Optional<QueryByFilterId.QueryByFilterIdAccess> anyOptional = Queries.getMaster(QueryByFilterId.class).apply(query);
				if (anyOptional.isPresent()) {
					String id = anyOptional.get().getId().getLastSegment();
					// An empty last segment addresses the root, which is served from
					// createFakeRootDTO rather than fetched from ACD.
					if (id.isEmpty()) {
						List<DTO> dtos = new ArrayList<>();
						dtos.add(createFakeRootDTO());

						return f.apply(new DSStatic00PublicDeclarations.ListIterator<>(dtos));
					}

					Result<Node, ACDErr> nodeByIdReq = session.getNode(id);
					// A missing node gives f an empty list; any other failure is mapped and
					// returned without calling f.
					if(!nodeByIdReq.isOk()){
						if (nodeByIdReq.getErr().getType() != ACDErrorType.ResourceNotFound) {
							return Result.err(mapErr(nodeByIdReq));
						}
						return f.apply(new DSStatic00PublicDeclarations.ListIterator<>(new ArrayList()));
					}

					Result<DTO, DSErr> dtoReq = NodeListIterator.nodeAsDTO(nodeByIdReq.get());
					if (dtoReq.isOk()) {
						List<DTO> dtos = new ArrayList<>(1);
						dtos.add(dtoReq.get());
						return f.apply(DS.iteratorFrom(dtos));
					} else {
						return Result.err(dtoReq);
					}
				}
			}
			{ //QueryByFilterPath
				Optional<QueryByFilterPath.QueryByFilterPathAccess> qDescriptor = Queries.getMaster(QueryByFilterPath.class).apply(query);
				if (qDescriptor.isPresent()) {
					Path path = qDescriptor.get().getPath();
					// A path with no segments is the root, answered like an empty id.
					if (path.getSegmentCount() == 0) {
						return f.apply(new DSStatic00PublicDeclarations.ListIterator<>(Collections.asList(new DTO[]{createFakeRootDTO()})));
					}

					// Only the last path segment is used, passed to getNode as a node id; earlier
					// segments are not checked.
					Result<Node, ACDErr> nodeByPathReq = session.getNode(qDescriptor.get().getPath().getSegment(qDescriptor.get().getPath().getSegmentCount() - 1));
					if(!nodeByPathReq.isOk()) {
						// Unlike the id branch, any lookup failure here, auth errors included,
						// ends in an empty iterator around the failed result.
						return getEmptyIterator(f, nodeByPathReq);
					}

					Result<DTO, DSErr> dtoReq = NodeListIterator.nodeAsDTO(nodeByPathReq.get());
					if (dtoReq.isOk() ) {
						List<DTO> dtos = new ArrayList<>(1);
						dtos.add(dtoReq.get());
						return f.apply(DS.iteratorFrom(dtos));
					} else {
						return Result.err(dtoReq);
					}

				}
			}
			{ //QueryByFilterIdChildren
				Optional<QueryByFilterIdChildren.QueryByFilterIdChildrenAccess> qDescr = Queries.getMaster(QueryByFilterIdChildren.class).apply(query);
				if(qDescr.isPresent()) {
					String id = qDescr.get().getParentId().getLastSegment();
					Result<Node, ACDErr> nodeReq;
					if(id == null || id.length() == 0) {
						// Root
						nodeReq = session.getRootNodeAsNode();
					} else {
						nodeReq = session.getNode(id);
					}

					if (!nodeReq.isOk()) {
						return getEmptyIterator(f, nodeReq);
					}


					// Only folders are listed; the callable hands NodeListIterator the node
					// already fetched, and nodeReq may be captured because it is assigned in
					// exactly one branch. A NodeListIteratorException in this block is returned as
					// its DSErr.
					if (nodeReq.get().getKind() == Node.NodeKind.FOLDER) {
						try {
							return f.apply(new NodeListIterator(new Callable<Result<Node, ACDErr>>() {
								@Override
								public Result<Node, ACDErr> call() {
									return nodeReq;
								}
							}));

						} catch (NodeListIteratorException e) {
							return Result.err(e.getErr());
						}
					} else {

						// A file has no children, so f gets an empty iterator.
						return getEmptyIterator(f, nodeReq);

					}

				}
			}

			return Result.err(DSErr.invalidQuery(query));
		}
	};

	/**
	 * Wraps the lookup result, failed or not, in an EmptyIterator for f; a
	 * NodeListIteratorException is returned as its DSErr.
	 */
	private <T> Result<T, DSErr> getEmptyIterator(Function<Result<T, DSErr>, Iterator<DTO>> f, Result<Node, ACDErr> nodeReq) {
		try {
			return f.apply(new EmptyIterator(new Callable<Result<Node, ACDErr>>() {
				@Override
				public Result<Node, ACDErr> call() {
					return nodeReq;
				}
			}));
		} catch (NodeListIteratorException e1) {
			return Result.err(e1.getErr());
		}
	}

	/**
	 * Synthetic root entry: empty Id for the "acd" source, empty Path, Directory type, revision
	 * "1" and last modification 1; used whenever a query addresses the root by empty id or
	 * zero-segment path.
	 */
	static DTO createFakeRootDTO() {
		return DTOBuilder.define("acd")
			.put(DTId.class, new DTId(Id.createEmpty("acd")))
			.put(DTRevision.class, new DTRevision("1"))
			.put(DTLastMod.class, new DTLastMod(1L))
			.put(DTPath.class, new DTPath(Path.create()))
			.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
			.create();
	}

	/**
	 * Built once per instance and returned as the same Result by each getCapabilities call;
	 * declaring it after mDSQuery works because it is only read when getCapabilities runs.
	 */
	private final Result<Capabilities, DSErr> mCapabilities =
		Result.ok(Capabilities.CapabilitiesBuilder.declare()
			.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)))
			.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)))
			.addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None))
			.addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.Default))
			.addAbstraction(Capabilities.Cap.guaranteed(DSRemote.class))
			.addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class))
			.addAbstraction(Capabilities.Cap.guaranteed(DSAuthenticationOAuth2.class))
			.addAbstraction(Capabilities.Cap.guaranteed(DSApiDataValidation.class))
			.addAbstraction(Capabilities.Cap.guaranteed(DSQueryTimeout.class))
			//subset of standard dto available
			.addProjection(Capabilities.Cap.guaranteed(DTId.class))
			.addProjection(Capabilities.Cap.guaranteed(DTPath.class))
			.addProjection(Capabilities.Cap.guaranteed(DTParentId.class))
			.addProjection(Capabilities.Cap.guaranteed(DTParentPath.class))
			.addProjection(Capabilities.Cap.guaranteed(DTLastMod.class))
			.addProjection(Capabilities.Cap.guaranteed(DTEntryType.class))
			.addProjection(Capabilities.Cap.guaranteed(DTRevision.class))
			//exifs are only available for images
			.addProjection(Capabilities.Cap.optional(DTTakenAt.class, "Only for Images with EXIF"))
			.create());

	@Override
	public <T> Result<T, DSErr> execute(IsolationLevel isolation, Function<Result<T, DSErr>, DataSourceTransaction> f) {
		// Only None and Default are accepted; each call gives f a new transaction and returns f's
		// result as is.
		if (isolation != IsolationLevel.None  && isolation != IsolationLevel.Default) {
			return Result.err(DSErr.invalidIsolationLevel(isolation));
		}
		return f.apply(new PicasaTransaction());
	}

	/**
	 * Returns the ID of the Datasource
	 *
	 * @return Datasource ID
	 */
	@Override
	public String getId() {
		return "acd";
	}

	/**
	 * Resolves abstractions by exact class: query, id-read, thumbnail and logout handlers are the
	 * shared fields of the outer instance, the transaction itself serves as DSRemote, and the
	 * authentication and validation handlers are created anew but point to the same outer
	 * instance, so a session set through them is seen by all. Other classes give
	 * invalidAbstraction.
	 */
	private class PicasaTransaction implements DataSourceTransaction, DSRemote {
		@Override
		public <T> Result<T, DSErr> getAbstraction(Class<T> aClass) {
			if (aClass == DSQuery.class) {
				return Result.ok((T) mDSQuery);
			} else if (aClass == DSImageThumbnails.class) {
				return Result.ok((T) mDSImageThumbnails);
			} else if (aClass == DSRemote.class) {
				return Result.ok((T) this);
			} else if (aClass == DSAuthenticationOAuth2.class) {
				return Result.ok((T) new DataSourceACDAuthentication(DataSourceACD.this));
			} else if (aClass == DSApiDataValidation.class) {
				return Result.ok((T) new DatasourceACDApiDataValidation(DataSourceACD.this));
			} else if (aClass == DSIdRead.class) {
				return Result.ok((T) mDSIdRead);
			} else if (aClass == DSLogout.class) {
				return Result.ok((T) mDSLogout);
			}
			return Result.err(DSErr.invalidAbstraction(aClass));
		}

	}

	/**
	 * A success is re-wrapped unchanged; a failure is translated by type, e.g. Unauthorized and
	 * InvalidAuthToken both become AuthenticationDenied, Conflict becomes ProtocolError,
	 * TooManyRequests a throttle error with the description, and InvalidGrant a down error. Any
	 * unlisted type throws Panic.
	 */
	public static <T> Result<T, DSErr> mapErr(Result<T, ACDErr> result) {
		if (result.isOk()) {
			return Result.ok(result.get());
		}
		ACDErr err = result.getErr();
		DSErr desc;
		ACDErrorType type = err.getType();
		// An absent description gives the throttle error an empty title.
		String title = err.getDescription().isPresent() ? err.getDescription().get() : "";
		switch (type) {
			case Unauthorized:
				desc = new DSErr(DSErr.DSErrType.AuthenticationDenied, err);
				break;
			case TooManyRequests:
				desc = DSErr.throttleErr(title);
				break;
			case Http:
			case LoadingInterruptedByApp:
			case BrokenChannel:
			case Other:
				desc = DSErr.channelIoErr(err);
				break;
			case ResourceNotFound:
				desc = new DSErr(DSErr.DSErrType.ResourceNotFound, err);
				break;
			case ProtocolError:
				desc = new DSErr(DSErr.DSErrType.ProtocolError, err);
				break;
			case InvalidAuthToken:
				desc = new DSErr(DSErr.DSErrType.AuthenticationDenied, err);
				break;
			case ServiceDownRetryLater:
			case ServiceUnavailable:
			case InvalidGrant:
				desc = DSErr.downErr(err.asException());
				break;
			case Conflict:
				desc = new DSErr(DSErr.DSErrType.ProtocolError, err);
				break;
			default:
				throw new Panic("implement me " + type);
		}

		return Result.err(desc);
	}

	/**
	 * Called by the authentication handler; null logs out, and the new value is used by the next
	 * read or query.
	 */
	protected void setAcdSession(Session acdSession) {
		this.acdSession = acdSession;
	}
}
