/*
 * Runs a DataSource query on a dedicated background thread and reports result pages to registered
 * observers through a callback executor. The public methods only enqueue Operation objects into a
 * blocking queue, and the TransactionThread takes them one at a time. It serves them either from
 * the DataSourceQueryEmulator, when that reports emulation, or from a DS query whose iterator is
 * carried from one operation to the next inside the doQuery loop. Loaded entries accumulate in
 * mResultCache and are mirrored into mLatestValues and mSizeHint for getEstimatedSize. With a
 * cache source, a cached iterator may be used first and revalidated in the background, and the
 * final iterator is stored back on destroy.
 */
package std.datasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Function;
import std.Lang;
import std.Panic;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Progress;
import std.concurrent.Task;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.implementations.DataSourceCache;

public final class AsyncIterator implements Destroyable {
  /**
   * Default copied into mDoQuickReturns whenever the four-argument constructor is used.
   */
  private static boolean mQuickReturnDefault = false;

  /**
   * Progress report that the emulator passes through a Progress object; getEmulatedResults
   * forwards it to the ProgressCallback, if one is set.
   */
  public final static class DataSourceQueryEmulationEvent {
    private final float mProgress;
    private final int mProcessedDTOs;

    DataSourceQueryEmulationEvent(float progress, int processedDTOs) {
      mProgress = progress;
      mProcessedDTOs = processedDTOs;
    }

    public float getProgress() {
      return mProgress;
    }

    public int getProcessedDTOs() {
      return mProcessedDTOs;
    }
  }

  /**
   * Each event carries a copy of the loaded list (or an error) and a token that is incremented on
   * the callback executor just before the event is built.
   */
  public static final class DataSetChangedEvent {
    private final AsyncIterator mIterator;
    private final DataSetChangedSignal mType;
    private final long mToken;
    private final Result<List<DTO>, DSErr> mREntries;

    private DataSetChangedEvent(AsyncIterator iterator, final DataSetChangedSignal type, long token, Result<List<DTO>, DSErr> entries) {
      mIterator = iterator;
      mType = type;
      mToken = token;
      mREntries = entries;
    }

    public Result<List<DTO>, DSErr> getEntries() {
      return mREntries;
    }

    public DataSetChangedSignal getType() {
      return mType;
    }
  }

  /**
   * Failed comes from dispatchErr, Invalidated when the list was rebuilt from a revalidated or
   * preloaded source, Appended when entries were added, and NoChanges when a page yielded nothing
   * or a requested index was already loaded.
   */
  public enum DataSetChangedSignal {
    Failed,
    Appended,
    Invalidated,
    NoChanges,
  }

  public interface DataSetObserver {
    void onDataSetChanged(DataSetChangedEvent e);
  }

  /**
   * Changed only by tasks posted from registerDataSetObserver and iterated only inside posted
   * tasks, so both sides run on the callback executor.
   */
  private final List<DataSetObserver> mObservers = new ArrayList<>();

  public interface ProgressCallback {
    void onProgress(float progress, int processedDTOs);
  }

  /**
   * QuickRefresh is never requested by a public method; only background revalidation and the
   * emulator's redefine callback create it.
   */
  private enum OpCode {
    Destroy,
    Update,
    NextPage,
    ProvideIndex,
    QuickRefresh,
  }

  /**
   * accessibleIndex is -1 except for ProvideIndex; refreshDTOs is filled for the emulated path and
   * refreshIterator for the query path, chosen by which three-argument constructor is used.
   */
  private static class Operation {
    final OpCode opCode;
    final long accessibleIndex;
    Result<List<DTO>, DSErr> refreshDTOs;
    Result<Iterator<DTO>, DSErr> refreshIterator;


    private Operation(OpCode opCode, long accessibleIndex) {
      this.opCode = opCode;
      this.accessibleIndex = accessibleIndex;
    }

    /**
     * A non-null err takes precedence; callers pass a null list together with the error.
     */
    Operation(OpCode code, List<DTO> cachedDTOs, DSErr err) {
      this.opCode = code;
      this.accessibleIndex = 0;

      if (err != null) {
        refreshDTOs = Result.err(err);
      } else {
        refreshDTOs = Result.ok(cachedDTOs);
      }
    }

    Operation(OpCode code, Iterator<DTO> iterator, DSErr err) {
      this.opCode = code;
      this.accessibleIndex = 0;

      if (err != null) {
        refreshIterator = Result.err(err);
      } else {
        refreshIterator = Result.ok(iterator);
      }
    }

    public Result<List<DTO>, DSErr> getRefreshDTOs() {
      return refreshDTOs;
    }

    public Result<Iterator<DTO>, DSErr> getRefreshIterator() {
      return refreshIterator;
    }

    public static Operation destroy() {
      return new Operation(OpCode.Destroy, -1);
    }

    public static Operation update() {
      return new Operation(OpCode.Update, -1);
    }

    public static Operation nextPage() {
      return new Operation(OpCode.NextPage, -1);
    }

    public static Operation provideEntryAt(long accessibleIndex) {
      return new Operation(OpCode.ProvideIndex, accessibleIndex);
    }
  }

  /**
   * Owns all query state. Only this thread reads pages and touches mResultCache; results leave it
   * as copies posted to the callback executor.
   */
  static class TransactionThread extends Thread {
    private long mToken;
    /**
     * Starts as a settable task so that the first interrupt() call has a target; it is replaced
     * under this thread's monitor.
     */
    private Task mQuickRefreshTask = Task.SettableTask.create();
    private final AsyncIterator mParent;
    /**
     * Shared with background revalidation tasks and the emulator's Progress, which poll it to stop
     * early.
     */
    AtomicBoolean mDestroyed;
    private final DataSource mDataSource;
    private final DSQuery.Query mQuery;
    private boolean mUpdateCache;
    private final Executor mExecutorCallbacks;
    private final BlockingQueue<Operation> mQueryQueue;
    /**
     * All DTOs loaded through the current iterator, in order; it is cleared whenever a page read
     * starts over.
     */
    private final List<DTO> mResultCache;
    private DataSourceCache mCache;

    TransactionThread(AsyncIterator parent, Executor callbackExecutor, final DataSource dataSource, final DSQuery.Query query, DataSourceCache queryCache, boolean updateCache) {
      mParent = parent;
      mDestroyed = new AtomicBoolean(false);

      mDataSource = dataSource;
      mQuery = query;

      mUpdateCache = updateCache;

      mExecutorCallbacks = callbackExecutor;
      mQueryQueue = new LinkedBlockingQueue<>();
      mResultCache = new ArrayList<>();
      mCache = queryCache;

      setName(dataSource.getId() + ": " + query.toString());
    }

    /**
     * The queue is unbounded, so put does not wait for space; it may be called from any thread,
     * including background tasks.
     */
    void exec(Operation op) {
      try {
        mQueryQueue.put(op);
      } catch (InterruptedException ie) {
        throw new Panic(ie);
      }
    }

    @Override
    public void run() {
      try {
        while (true) {
          Operation op;
          try {
            op = mQueryQueue.take();
          } catch (InterruptedException e) {
            // An interrupt while waiting is treated as a request to destroy.
            op = Operation.destroy();
          }

          // Emulation is checked once; after that the inner loop keeps serving operations from the
          // emulator until Destroy returns.
          if (mParent.mQueryEmulator.isQueryEmulated()) {
              while (true) {
                switch (op.opCode) {
                  case Update:
                    getEmulatedResults(null);
                    break;
                  case NextPage:
                    getEmulatedResults(null);
                    break;
                  case ProvideIndex:
                    // don't need to do anything, as the list is already ready
                    break;
                  case Destroy:
                    mDestroyed.set(true);
                    mParent.mQueryEmulator.destroy();
                    return;
                  case QuickRefresh:
                    getEmulatedResults(op.getRefreshDTOs());
                    break;
                  default:
                    LoggerFactory.getLogger(getClass()).error("unkown opcode " + op.opCode);
                    throw new InternalError("unkown opcode " + op.opCode);
                }

                try {
                  // If this take is interrupted, op keeps its previous value and the switch runs
                  // that operation again.
                  op = mQueryQueue.take();
                } catch (InterruptedException iie) {
                  // ignore
                }
              }
          } else {
             // Copied into a final local so the lambda below can capture it.
             final Operation capturedOperation = op;

            // Runs inside the DS query with the starting iterator and keeps consuming the queue,
            // so one query serves all later operations until Destroy or an error returns from it.
            Function<Result, Iterator> doQuery = (Iterator iStart) -> {
              Iterator iterator = iStart;
              Operation operation = capturedOperation;

              while (true) {
                try {
                  switch (operation.opCode) {
                    case Update: {
                      // Update revalidates the iterator and reloads the first page with update
                      // set, which clears mResultCache and signals Invalidated.
                      Result<Iterator<DTO>, DSErr> result = iterator.revalidate();
                      if (result.hasErr()) {
                        return Result.err(result);
                      }

                      iterator = readNextPage(result.get(), true, true);
                      break;
                    }

                    case NextPage: {
                      iterator = readNextPage(iterator, false, true);
                      break;
                    }

                    case ProvideIndex: {
                      // Indexes are zero-based: with 20 cached entries, index 19 satisfies 19 >=
                      // 19 and only a NoChanges event with the current list is posted.
                      if (mResultCache.size() - 1 >= operation.accessibleIndex) {
                        final List<DTO> loadedDTOs = new ArrayList<>(mResultCache);
                        post(() -> {
                          long currentToken = ++mToken;
                          DataSetChangedEvent e = new DataSetChangedEvent(mParent, DataSetChangedSignal.NoChanges, currentToken, Result.ok(loadedDTOs));
                          for (DataSetObserver observer : mParent.mObservers) {
                            observer.onDataSetChanged(e);
                          }
                        });
                        break;
                      }

                      // Pages are read silently until the index is covered or a page adds nothing;
                      // with a page size of 13, 13 cached entries and index 30, the cache grows to
                      // 26 and then 39, and the loop stops.
                      long prevIndex = -1;

                      while (prevIndex != mResultCache.size()) {
                        prevIndex = mResultCache.size();
                        iterator = readNextPage(iterator, false, false);

                        if (mResultCache.size() - 1 >= operation.accessibleIndex) {
                          // nothing to do:
                          break;
                        }
                      }

                      // Compared with the iterator doQuery started with, so any revalidation since
                      // then, not just during this request, yields Invalidated.
                      final boolean invalidated = iStart != iterator;
                      final List<DTO> providedDTOs = new ArrayList<>(mResultCache);
                      post(() -> {
                        long currentToken = ++mToken;
                        DataSetChangedEvent e = new DataSetChangedEvent(mParent, (invalidated ? AsyncIterator.DataSetChangedSignal.Invalidated : AsyncIterator.DataSetChangedSignal.Appended), currentToken, Result.ok(providedDTOs));
                        for (DataSetObserver observer : mParent.mObservers) {
                          observer.onDataSetChanged(e);
                        }
                      });

                      break;
                    }

                    case Destroy:
                      // Stores the current iterator so a later instance querying the same source
                      // can start from it.
                      if (mUpdateCache && mCache != null) {
                        DataSourceCache.putIterator(mCache.getDataSource(), mDataSource, mQuery, iterator);
                      }

                      mDestroyed.set(true);
                      return Result.none();

                    case QuickRefresh: {
                      // The iterator was revalidated by the background task started below; it
                      // replaces the current one, and the first page is reloaded as Invalidated.
                      Result<Iterator<DTO>, DSErr> result = operation.getRefreshIterator();

                      if (result.hasErr()) {
                        return Result.err(result);
                      }

                      iterator = readNextPage(result.get(), true, true);

                      break;
                    }

                    default:
                      LoggerFactory.getLogger(getClass()).error("unkown opcode " + operation.opCode);
                      throw new InternalError("unkown opcode " + operation.opCode);
                  }

                  // An interrupt here leaves operation unchanged, so the loop runs it again before
                  // taking the next one.
                  operation = mQueryQueue.take();
                } catch (InterruptedException ie) {
                  // ignore
                }
              }
            };

            Result<Iterator, DSErr> iterator;

            if (mCache != null) {
              iterator = mDataSource.execute(DataSource.IsolationLevel.None, (t) -> {
                Result<Iterator<DTO>, DSErr> iResult = DataSourceCache.getIterator(mCache.getDataSource(), mDataSource, mQuery);

                if (iResult.isOk()) {
                  // Quick returns hand the cached iterator to doQuery at once, while a background
                  // task revalidates it and feeds the result back as a QuickRefresh operation.
                  if (mParent.doQuickReturns()) {
                    // The previous revalidation task is interrupted before being replaced, so that
                    // an outdated result is not posted.
                    synchronized (TransactionThread.this) {
                      mQuickRefreshTask.interrupt();
                      mQuickRefreshTask = Task.create(Exec.inLimitedBackground(), () -> {
                        Result<Iterator<DTO>, DSErr> result = iResult.get().revalidate();

                        // The result is queued only if the task was not interrupted, the thread is
                        // not destroyed and any error does not stem from an InterruptedException.
                        if (!Thread.currentThread().isInterrupted()) {
                          if (mDestroyed.get()) {
                            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
                          } else if (!result.hasErr() || !Lang.traceContains(result.getErr(), InterruptedException.class)) {
                            TransactionThread.this.exec(new Operation(OpCode.QuickRefresh, result.isOk() ? result.get() : null, result.hasErr() ? result.getErr() : null));
                            return Result.none();
                          }
                        }

                        return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
                      });
                    }

                    return doQuery.apply(iResult.get());
                  }

                  // Without quick returns the cached iterator is revalidated synchronously; if
                  // that fails, the code falls through to a fresh query.
                  Result<Iterator<DTO>, DSErr> result = iResult.get().revalidate();
                  if (result.isOk()) {
                    return doQuery.apply(result.get());
                  }
                }

                return DS.query(mDataSource, mQuery, (Function) doQuery);
              });
            } else {
              iterator = mDataSource.execute(DataSource.IsolationLevel.None, (t) -> DS.query(mDataSource, mQuery, (Function) doQuery));
            }

            // After a failed query the thread goes back to the queue, and the next operation
            // starts a new query; only a failure while handling Destroy ends the thread.
            if (iterator.hasErr()) {
              if (op.opCode == OpCode.Destroy) {
                mDestroyed.set(true);
                return;
              } else {
                dispatchErr(iterator.getErr());
              }
            }
          }

          if (mDestroyed.get()) {
            break;
          }
        }
      } catch (Throwable t) {
        // Any unexpected failure marks the thread destroyed and is rethrown as a Panic on the main
        // executor.
        Exec.inMain().submit(() -> {
          mDestroyed.set(true);
          throw new Panic("unexpected crash, rethrow in main", t);
        });
      }
    }

    /**
     * A null argument runs the full emulated query with progress reporting; a non-null one comes
     * from a QuickRefresh, and its result is announced as Invalidated rather than Appended.
     */
    private void getEmulatedResults(Result<List<DTO>, DSErr> preloadedResult) {
      DataSourceQueryEmulator.QuickUpdateRunnable quickUpdate = new DataSourceQueryEmulator.QuickUpdateRunnable() {
        @Override
        public void redefine(Result<List<DTO>, DSErr> result) {
          TransactionThread.this.exec(new Operation(OpCode.QuickRefresh, result.isOk() ? result.get() : null, result.hasErr() ? result.getErr() : null));
        }
      };

      final boolean invalidated = preloadedResult != null;
      // When quick returns are on, the emulator may call redefine later, which queues a
      // QuickRefresh carrying the newer list.
      final Result<List<DTO>, DSErr> entries = preloadedResult != null ? preloadedResult : mParent.mQueryEmulator.queryEntireList(new Progress<DataSourceQueryEmulationEvent>() {
        @Override
        public void publishProgress(DataSourceQueryEmulationEvent progressEvent) {
          if (mParent.mProgressCallback != null) {
            mParent.mProgressCallback.onProgress(progressEvent.getProgress(), progressEvent.getProcessedDTOs());
          }
        }

        @Override
        public boolean isInterrupted() {
          // Lets the emulator stop once this thread is destroyed.
          return mDestroyed.get();
        }
      }, mParent.doQuickReturns() ? quickUpdate : null);

      if (entries.isOk()) {
        // An identical list produces no event.
        if (dtosEqual(mResultCache, entries.get())) {
          // nothing was changed
          return;
        }

        mResultCache.clear();
        mResultCache.addAll(entries.get());

        // mPutDTOs is true only when the source offered a DSRemote abstraction; the copy is
        // written to the cache in the background.
        if (mParent.mPutDTOs && mCache != null) {
          ArrayList<DTO> list = new ArrayList<>(entries.get());

          Task.create(Exec.inLimitedBackground(), () -> {
             for (DTO dto : list) {
                DataSourceCache.putDTO(mCache.getDataSource(), dto);
             }

             return Result.none();
          });
        }
        // An unmodifiable snapshot is published so that getEstimatedSize can read it from other
        // threads.
        mParent.mLatestValues = Collections.unmodifiableList(new ArrayList<>(mResultCache));

        final List<DTO> emulatedDTOs = new ArrayList<>(mResultCache);
        post(() -> {
          long currentToken = ++mToken;
          DataSetChangedEvent e = new DataSetChangedEvent(mParent, (invalidated ? DataSetChangedSignal.Invalidated : DataSetChangedSignal.Appended), currentToken, Result.ok(emulatedDTOs));
          for (DataSetObserver observer : mParent.mObservers) {
            observer.onDataSetChanged(e);
          }
        });
      } else {
        dispatchErr(entries.getErr());
      }
    }

    /**
     * Entries are compared by hashCode at each position. Two empty lists count as different, so an
     * empty first result still produces an event.
     */
    static boolean dtosEqual(List<DTO> a, List<DTO> b) {
      if (a.size() != b.size() || a.size() == 0) {
        return false;
      }

      for (int i = 0; i < a.size(); ++i) {
        if (a.get(i).hashCode() != b.get(i).hashCode()) {
          return false;
        }
      }

      return true;
    }

    void dispatchErr(DSErr err) {
      post(() -> {
        long currentToken = ++mToken;
        DataSetChangedEvent e = new DataSetChangedEvent(mParent, DataSetChangedSignal.Failed, currentToken, Result.err(err));
        for (DataSetObserver observer : mParent.mObservers) {
          observer.onDataSetChanged(e);
        }
      });
    }

    void post(Runnable runnable) {
      mExecutorCallbacks.submit(runnable);
    }

    /**
     * Reads up to one page into mResultCache, falling back to 13 entries when the query gives no
     * page size, and returns the iterator in use, which differs from the argument after a
     * revalidation.
     */
    Iterator<DTO> readNextPage(Iterator<DTO> iterable, boolean update, boolean sendOnUpdate) {
      if (update) {
        mResultCache.clear();
      }

      Result<Long, DSErr> sizeHint = iterable.getSizeHint();
      if (sizeHint.isOk()) {
        mParent.mSizeHint = sizeHint.get();
        // A negative size hint is clamped to 0.
        if (mParent.mSizeHint < 0) {
          mParent.mSizeHint = 0;
        }
      }

      Long pageSize = mQuery.getPageSize().get(13L);

      Iterator<DTO> readIterator = iterable;

      {
        long sizeDiscovered = 0;
        ArrayList<DTO> dtos = new ArrayList<>();

        while (pageSize > 0) {
          Result<Long, DSErr> iMove = readIterator.move(1);

          if (iMove.isOk()) {
            // A move of 0 steps means the iterator has no more entries.
            if (iMove.get() > 0) {
              Result<DTO, DSErr> iEntry = readIterator.getCurrent();

              if (iEntry.isOk()) {
                dtos.add(iEntry.get());
                mResultCache.add(iEntry.get());
                --pageSize;
                ++sizeDiscovered;
              } else if (iEntry.getErr().getType() != DSErr.DSErrType.IteratorInvalidated) {
                dispatchErr(iEntry.getErr());
                return readIterator;
              }
            } else {
              // the iterator reached a dead end
              break;
            }
          } else {
            // On invalidation the read restarts on the revalidated iterator with a full page
            // budget and an empty cache, and update is forced so that the event signals
            // Invalidated.
            if (iMove.getErr().getType() == DSErr.DSErrType.IteratorInvalidated) {
              Result<Iterator<DTO>, DSErr> iRestart = readIterator.revalidate();

              if (iRestart.hasErr()) {
                dispatchErr(iRestart.getErr());
                return readIterator;
              }

              readIterator = iRestart.get();
              update = true;
              pageSize = mQuery.getPageSize().get(13L);

              mResultCache.clear();
            } else {
              // Any other move error is reported and ends the page read.
              dispatchErr(iMove.getErr());
              return readIterator;
            }
          }
        }

        // Every DTO read during this call, including any read before a restart, is written to the
        // cache in the background.
        if (mParent.mPutDTOs && mCache != null) {
          Task.create(Exec.inLimitedBackground(), () -> {
            for (DTO dto : dtos) {
              DataSourceCache.putDTO(mCache.getDataSource(), dto);
            }

            return Result.none();
          });
        }

        mParent.mLatestValues = Collections.unmodifiableList(new ArrayList<>(mResultCache));

        if (sendOnUpdate) {
          List<DTO> dtosFinal = new ArrayList<>(mResultCache);
          // For example, a restarted read gives Invalidated, a read of 0 new entries gives
          // NoChanges, and 5 new entries give Appended.
          final DataSetChangedSignal sendSignal = update ? DataSetChangedSignal.Invalidated : (sizeDiscovered == 0 ? DataSetChangedSignal.NoChanges : DataSetChangedSignal.Appended);

          post(() -> {
            long currentToken = ++mToken;
            DataSetChangedEvent e = new DataSetChangedEvent(mParent, sendSignal, currentToken, Result.ok(dtosFinal));
            for (DataSetObserver observer : mParent.mObservers) {
              observer.onDataSetChanged(e);
            }
          });
        }
      }

      return readIterator;
    }
  }

  private DataSourceCache mCache;
  private final TransactionThread mTransaction;
  private DataSourceQueryEmulator mQueryEmulator;
  private List<DTO> mLatestValues;
  /**
   * Written by the transaction thread from the iterator's size hint, and read by getEstimatedSize.
   */
  private long mSizeHint;
  private ProgressCallback mProgressCallback;
  private boolean mPutDTOs;
  private boolean mDestroyed;
  private boolean mDoQuickReturns = mQuickReturnDefault;

  private AsyncIterator(Executor executor, DataSource dataSource, DataSource cache, DSQuery.Query query) {
    this(executor, dataSource, cache, query, mQuickReturnDefault);
  }

  private boolean doQuickReturns() {
    return mDoQuickReturns;
  }

  /**
   * The thread receives the cache wrapper only when a cache source is given, which also enables
   * storing the iterator back on destroy.
   */
  private AsyncIterator(Executor executor, DataSource dataSource, DataSource cache, DSQuery.Query query, boolean doQuickReturns) {
    mCache = new DataSourceCache(cache);
    mDoQuickReturns = doQuickReturns;
    mQueryEmulator = new DataSourceQueryEmulator(dataSource, query);
    mTransaction = new TransactionThread(this, executor, dataSource, query, cache != null ? mCache : null, cache != null);

    mTransaction.start();
    mLatestValues = Collections.emptyList();

    // Enables copying loaded DTOs into the cache only when the source provides a DSRemote
    // abstraction.
    dataSource.execute(DataSource.IsolationLevel.None, (transaction) -> {
        Result<DSRemote, DSErr> rSource = transaction.getAbstraction(DSRemote.class);
        mPutDTOs = rSource.isOk();

        return Result.none();
    });
  }

  /**
   * Returns an AsyncIterator based on the given query from a data source directly.
   * The query is predefined so than the iterator cannot define its own query.
   *
   * @param executor The executor to schedule reads and transformations to
   * @param src The data source to query
   * @param query The query itself
   * @return An iterator which directly relies on the DS
   */
  public static AsyncIterator withEntries(Executor executor, DataSource src, DSQuery.Query query) {
    // No cache source is given, so neither cached iterators nor DTO caching are used.
    return new AsyncIterator(executor, src, null, query);
  }

  /**
   * Returns an AsyncIterator based on the given query of a data source with cache enablement.
   * The query is predefined so than the iterator cannot define its own query.
   *
   * <p>Note that after reading results, the iterator will try to cache the data in the global
   * VFS folder. Cache entries will be used in further instantiations of AsyncIterator.</p>
   *
   * @param executor The executor to schedule reads and transformations to
   * @param src The data source to query
   * @param query The query itself
   * @return An iterator which relies on the DS and caches data
   */
  public static AsyncIterator withCachedEntries(Executor executor, DataSource src, DSQuery.Query query) {
    // Uses the global VFS cache as the cache source.
    return new AsyncIterator(executor, src, VFS.getCache(), query);
  }

  public void setProgressCallback(ProgressCallback callback) {
    mProgressCallback = callback;
  }

  @Override
  public void destroy() {
    if (mDestroyed) {
      return;
    }

    mQueryEmulator.destroy();
    mTransaction.exec(Operation.destroy());
    mTransaction.interrupt();
  }

  /**
   * Asks the DS for a revalidation of the iterator and reloads the first page.
   */
  public void update() {
    mTransaction.exec(Operation.update());
  }

  /**
   * Reads the next page from the current iterator and signals Appended, or NoChanges when nothing
   * was left.
   */
  public void nextPage() {
    mTransaction.exec(Operation.nextPage());
  }

  /**
   * Loads pages until the zero-based index is available, then posts one event with the whole list.
   */
  public void provideIndex(long index) {
    mTransaction.exec(Operation.provideEntryAt(index));
  }

  /**
   * Returns the larger of the size hint and the loaded count: with a hint of 10 and 13 loaded
   * entries, the result is 13.
   */
  public long getEstimatedSize() {
    if (mSizeHint < mLatestValues.size()) {
      return mLatestValues.size();
    } else {
      return mSizeHint;
    }
  }

  public void registerDataSetObserver(DataSetObserver o) {
    // Added on the callback executor, so events posted before registration reach only the earlier
    // observers.
    mTransaction.post(() -> mObservers.add(o));
  }
}
