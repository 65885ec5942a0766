/*
 * Builds a data source that wraps another one and rewrites values passing through it. Field pipes
 * registered as "in" rewrite matching fields in query filters before the query reaches the
 * delegate, "out" pipes rewrite fields of each DTO the delegate returns, and abstraction pipes
 * transform any abstraction object handed out. Inside each list the functions run in registration
 * order. The wrapper forwards execute to the delegate and wraps its transaction, and that wrapper
 * replaces the query abstraction with one that pipes the query on the way in and every DTO on the
 * way out.
 */
package std.datasource.implementations;

import java.util.ArrayList;
import java.util.List;

import std.Function;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;

public final class PipedDataSourceBuilder {
	private String mId;
	private List<Pipe<?, ?>> mIn;
	private List<Pipe<?, ?>> mOut;
	private List<Pipe<?,?>> mAbstractions;
	private DataSource mDelegate;

	private PipedDataSourceBuilder(DataSource delegate) {
		this.mIn = new ArrayList<>();
		this.mOut = new ArrayList<>();
		this.mAbstractions = new ArrayList<>();
		this.mDelegate = delegate;
	}

	public static PipedDataSourceBuilder createPipe(DataSource delegate) {
		return new PipedDataSourceBuilder(delegate);
	}

	/**
	 * Each call appends a pipe, so two pipes on the same field run one after the other on the
	 * value.
	 */
	public <T,F extends Field<T>> PipedDataSourceBuilder pipeInField(Class<F> cls, Function<T,T> in){
		mIn.add(new Pipe<>(cls, in));
		return this;
	}

	public <T,F extends Field<T>> PipedDataSourceBuilder pipeOutField(Class<F> cls, Function<T,T> in){
		mOut.add(new Pipe<>(cls, in));
		return this;
	}

	public <T> PipedDataSourceBuilder pipeAbstraction(Class<T> cls, Function<T, T> in) {
		mAbstractions.add(new Pipe<>(cls, in));
		return this;
	}

	/**
	 * Copies the lists so later builder calls cannot change a source that was already created. mId
	 * is passed as is, and a null id makes the source use the delegate's id.
	 */
	public DataSource create() {
		return new DelegateConfigurableDataSourceInternal(
				mId,
				new ArrayList<>(mIn),
				new ArrayList<>(mOut),
				new ArrayList<>(mAbstractions),
				mDelegate);
	}

	/**
	 * Pairs a class, which is a field type or an abstraction type depending on the list, with the
	 * function applied to matching values.
	 */
	private static class Pipe<F, T> {
		private Class<F> type;
		private Function<T,T> function;
		Pipe(Class<F> cls, Function<T,T> fct){
			this.type = cls;
			this.function = fct;
		}
	}

	private static class DelegateConfigurableDataSourceInternal
			implements DataSource {
		private final String mId;
		private final List<Pipe<?, ?>> mIn, mOut, mAbstractions;
		private final DataSource mDelegate;

		DelegateConfigurableDataSourceInternal(String id, List<Pipe<?,?>> in, List<Pipe<?,?>> out, List<Pipe<?,?>> abs, DataSource delegate) {
			this.mId = id == null ? delegate.getId() : id;
			mIn = in;
			mOut = out;
			mAbstractions = abs;
			this.mDelegate = delegate;
		}

		@Override
		public <T> Result<T, DSErr> execute(IsolationLevel level,
											Function<Result<T, DSErr>, DataSourceTransaction> work
		) {
			// Each transaction the delegate opens is wrapped so that piping covers all work done
			// inside it.
			return mDelegate.execute(level, p ->
					work.apply(new DelegateConfigurableDataSourceTransactionInternal(this, p){
						@Override
						public <T> Result<T, DSErr> getAbstraction(Class<T> anyAbstraction) {
							// For DSQuery this is the piping query wrapper below, so a DSQuery
							// abstraction pipe receives that wrapper rather than the delegate's
							// query.
							Result<T, DSErr> superResult = super.getAbstraction(anyAbstraction);
							if(superResult.isOk()){
								//any abstraction is pipable
								return Result.ok(pipeNonDTO(anyAbstraction, superResult.get()));
							}
							return superResult;
						}
					}));
		}

		/**
		 * Applies each out pipe to the DTO's field of that type, in order, and returns the
		 * rewritten DTO.
		 */
		private DTO pipeDTO(DTO dto) {
			for(Pipe<?, ?> pipe : mOut){
				dto = dto.replaceFieldValue(this.getId(), (Class) pipe.type, (Function) pipe.function);

				//the root has no parent
				Path p = dto.get(DTPath.class, null);
				// A rewritten path can be the root, so its parent path and parent id fields are
				// removed to keep the root without a parent.
				if(Path.getRoot().equals(p)) {
					dto = dto.removeField(DTParentPath.class, DTParentId.class);
				}
			}
			return dto;
		}

		/**
		 * Applies every abstraction pipe whose class equals the requested one; other pipes leave
		 * the result unchanged.
		 */
		private <T> T pipeNonDTO(Class<T> abstraction, T result){
			for(Pipe<?, ?> pipe : mAbstractions){
				if(pipe.type == abstraction){
					result = ((Function<T, T>)pipe.function).apply(result);
				}
			}
			return result;
		}

		/**
		 * Rewrites matching field values inside the filter, one in pipe at a time.
		 */
		private DSQuery.Filter pipeFilter(DSQuery.Filter filter){
			for(Pipe<?,?> pipe : mIn){
				filter = filter.replaceAll((Class) pipe.type, (Function) pipe.function);
			}
			return filter;
		}

		/**
		 * Only the filter is rewritten; projection, sorting and grouping currently pass through
		 * these identity steps, and limit and page size are copied unchanged.
		 */
		private DSQuery.Query pipeQuery(DSQuery.Query query) {
			return DSQuery.Query.create(pipeProjection(query.getProjection()),
					pipeFilter(query.getFilter()),
					pipeSorting(query.getSorting()),
					pipeGrouping(query.getGrouping()),
					query.getLimit(),
					query.getPageSize());
		}

		private DSQuery.Grouping pipeGrouping(DSQuery.Grouping grouping) {
			return grouping;
		}

		private DSQuery.Sorting pipeSorting(DSQuery.Sorting sorting) {
			return sorting;
		}

		private DSQuery.Projection pipeProjection(DSQuery.Projection projection) {
			return projection;
		}

		@Override
		public String getId() {
			return mId;
		}
	}

	private static class DelegateConfigurableDataSourceTransactionInternal
			implements DataSourceTransaction {
		private final DataSourceTransaction mTransaction;
		private final DelegateConfigurableDataSourceInternal mParent;

		public DelegateConfigurableDataSourceTransactionInternal(DelegateConfigurableDataSourceInternal parent, DataSourceTransaction transaction) {
			mTransaction = transaction;
			mParent = parent;
		}

		@Override
		public <T> Result<T, DSErr> getAbstraction(Class<T> anyAbstraction) {
			// The delegate's query abstraction is fetched here with get, before the wrapper is
			// returned.
			if (anyAbstraction == DSQuery.class) {
				DSQuery superQuery = mTransaction.getAbstraction(DSQuery.class).get();

				return Result.ok((T) new DSQuery() {
					@Override
					public Result<Capabilities, DSErr> getCapabilities() {
						return superQuery.getCapabilities();
					}

					@Override
					public <T> Result<T, DSErr> withEntries(Query query, Function<Result<T, DSErr>, Iterator<DTO>> dsQueryResultIterFunction) {
						//pipes every DTO, also after any revalidation
						class PipingIterator extends DelegateConfigurableIterator<DTO> {
							PipingIterator(Iterator<DTO> iterator) {
								super(iterator);
							}

							@Override
							public Result<DTO, DSErr> getCurrent() {
								Result<DTO, DSErr> r = super.getCurrent();
								// Errors pass through unchanged; only successful DTOs are piped.
								return r.isOk() ?
										Result.ok(mParent.pipeDTO(r.get())) :
										r;
							}

							@Override
							public Result<Iterator<DTO>, DSErr> revalidate() {
								// Without this override the base class would return a plain
								// forwarding iterator and later DTOs would come back unpiped.
								return super.revalidate().flatMap(iter -> Result.ok(new PipingIterator(iter)));
							}
						}

						// The piped query goes to the delegate, and the caller's function only
						// ever sees the piping iterator.
						return superQuery
								.withEntries(
										mParent.pipeQuery(query),
										iterator -> dsQueryResultIterFunction.apply(new PipingIterator(iterator)));
					}
				});
			} else {
				// Abstractions other than the query are passed through here; the outer execute
				// still applies abstraction pipes to them.
				return mTransaction.getAbstraction(anyAbstraction);
			}
		}
	}

	/**
	 * Forwards every iterator call to the delegate; subclasses override getCurrent and revalidate
	 * to change values.
	 */
	private static class DelegateConfigurableIterator<T>
			implements Iterator<T> {
		private final Iterator<T> mDelegate;

		public DelegateConfigurableIterator(Iterator<T> delegate) {
			this.mDelegate = delegate;
		}

		@Override
		public Result<T, DSErr> getCurrent() {
			return mDelegate.getCurrent();
		}

		@Override
		public Result<Long, DSErr> getSizeHint() {
			return mDelegate.getSizeHint();
		}

		@Override
		public Result<Long, DSErr> move(long offset) {
			return mDelegate.move(offset);
		}

		@Override
		public Result<Iterator<T>, DSErr> revalidate() {
			Result<Iterator<T>, DSErr> revalidate = mDelegate.revalidate();
			if (revalidate.hasErr()) {
				// Errors are cast and returned as is; on success the new delegate is wrapped again
				// so later calls keep going through a wrapper.
				return Result.castErr(revalidate);
			} else {
				return Result.ok(new DelegateConfigurableIterator<T>(revalidate.get()));
			}
		}
	}
}
