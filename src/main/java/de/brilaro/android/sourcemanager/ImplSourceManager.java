/*
 * Keeps the registered sources in a list sorted by preferred location, a data source pool, and a
 * lazily filled map from data source id to source. Lookups scan the sorted list, so the first
 * matching source wins, and guessSourceByDataSourceId consults the map first but only trusts
 * entries whose source is still in the list. Three listener groups share one pattern: each list
 * holds weak references and is guarded by synchronizing on itself. Unregistering and notifying
 * also prune cleared references, and notification must run on the main thread.
 */
package de.brilaro.android.sourcemanager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

class ImplSourceManager implements ISourceManager {

  /**
   * Kept in ascending getPreferredLocation order by the sort in addSource; getSources hands out
   * this same list object.
   */
  private List<ISource> mSources;
  private DataSourcePool mDSP;
  private LinkedList<WeakReference<OnLoginStatusChangedListener>> mOnLoginStatusChangedListeners = new LinkedList<>();
  private LinkedList<WeakReference<OnAlternativeDTOFoundListener>> mOnAlternativeDTOFoundListeners = new LinkedList<>();
  private LinkedList<WeakReference<OnErrFixedListener>> mOnDSErrFixedListeners = new LinkedList<>();
  /**
   * Filled by guessSourceByDataSourceId only and never cleaned when a source is removed, which is
   * why lookups recheck membership in mSources.
   */
  private Map<String, ISource> dataSourceIdToSource;

  /**
   * Starts with no sources and a new pool from DataSourcePool.create().
   */
  ImplSourceManager() {
    mSources = new ArrayList<>();
    mDSP = DataSourcePool.create();
    dataSourceIdToSource = new HashMap<>();
  }

  @Override
  public List<ISource> getSources() {
    // The internal list itself is returned, so changes made through it affect lookups and ordering
    // here.
    return mSources;
  }

  @Override
  public void addSource(ISource source) {
    // The source is appended before validation; if validation throws, the exception propagates and
    // the sort below is not reached.
    mSources.add(source);

    // check validity, especially if the DataSource is valid
    if (source instanceof BaseSource) {
      // Only BaseSource instances are validated; other ISource implementations are added
      // unchecked.
      BaseSource bsrc = ((BaseSource) source);
      try {
        bsrc.checkDataSource();
      } catch (BaseSource.DataSourceMissingException e) {
        // addSource declares no checked exceptions, so the checked DataSourceMissingException is
        // wrapped in an unchecked one.
        throw new IllegalStateException(e);
      }
    }

    // Collections.sort is stable, so equal locations keep insertion order; locations 2, 0, 1 end
    // up as 0, 1, 2.
    Collections.sort(mSources, (source1, source2) -> source1.getPreferredLocation() - source2.getPreferredLocation());
    LoggerFactory.getLogger(ImplSourceManager.class).info("Source successfully added: " + source.getId());
  }

  @Override
  public void removeSourceBySourceId(String sourceId) {
    // Only the first source with a matching id is removed; an unknown id leaves the list
    // unchanged.
    ISource remove = null;
    for (ISource s : mSources) {
      if (s.getId().equals(sourceId)) {
        remove = s;
        break;
      }
    }
    if (remove != null) {
      mSources.remove(remove);
      LoggerFactory.getLogger(ImplSourceManager.class).info("Source successfully removed: " + remove.getId());
    }
  }

  @Override
  public Optional<ISource> guessSourceByDataSourceId(String dataSourceId) {
    // Cached entries may refer to sources which have been removed meanwhile, so:
    if (dataSourceIdToSource.containsKey(dataSourceId) && mSources.contains(dataSourceIdToSource.get(dataSourceId))) {
      // The cache hit is returned without rescanning, even if an earlier source now also uses this
      // data source.
      return Optional.some(dataSourceIdToSource.get(dataSourceId));
    }

    // Fallback scan in preferred-location order; the first source using the data source is cached
    // and returned, while an unknown id returns none and caches nothing.
    for (ISource s : mSources) {
      if (s.getDataSource().getId().equals(dataSourceId)) {
        dataSourceIdToSource.put(dataSourceId, s);
        return Optional.some(s);
      }
    }
    return Optional.none();
  }

  @Override
  public Optional<ISource> getSourceBySourceId(String sourceId) {
    for (ISource s : mSources) {
      if (s.getId().equals(sourceId)) {
        return Optional.some(s);
      }
    }
    return Optional.none();
  }

  @Override
  public DataSourcePool getDataSourcePool() {
    return mDSP;
  }

  @Override
  public Task<IErrorHandler> getErrHandler(ContextProvider ctxp, Id id, Throwable err) {
    // Uses a default ErrHandlerSettings instance.
    return getErrHandler(ctxp, id, err, new ErrHandlerSettings());
  }

  @Override
  public Task<IErrorHandler> getErrHandler(ContextProvider ctxp, Id id, Throwable err, ErrHandlerSettings errHandlerSettings) {
    // Building the handler, including the get() on the build result, happens inside the background
    // task and not on the caller's thread.
    return Task.create(Exec.inBackground(), () -> Result.ok(new ErrHandlerBuilder(ctxp, errHandlerSettings).build(id, err).get()));
  }

  @Override
  public List<String> getDataSourceIds() {

    // Several sources may share a data source; keep each id once, in source order.
    Set<String> lkTemp = new LinkedHashSet<>();
    for (ISource s : mSources) {
      lkTemp.add(s.getDataSource().getId());
    }
    // Sources using data sources x, y, x in that order give [x, y].
    return new ArrayList<>(lkTemp);
  }

  @Override
  public ISourceManager.OnLoginStatusChangedListener registerOnLoginStatusChangedListener(ISourceManager.OnLoginStatusChangedListener l) {
    synchronized (mOnLoginStatusChangedListeners) {
      // The same listener registered twice gets two entries, and each unregister call removes only
      // one of them.
      mOnLoginStatusChangedListeners.add(new WeakReference(l));
      return l;
    }
  }

  @Override
  public boolean unregisterListener(ISourceManager.OnLoginStatusChangedListener l) {
    synchronized (mOnLoginStatusChangedListeners) {
      // Walks the live list, dropping cleared references on the way, and stops at the first entry
      // whose referent is l; returns false if none matches.
      Iterator<WeakReference<ISourceManager.OnLoginStatusChangedListener>> it = mOnLoginStatusChangedListeners.iterator();
      while (it.hasNext()) {
        WeakReference<ISourceManager.OnLoginStatusChangedListener> next = it.next();
        if (next.get() == null) {
          it.remove();
        } else if (next.get() == l) {
          it.remove();
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public void notifyOnLoginStatusChanged(String sourceId, boolean isLogin) {
    // Listeners are called on the main thread.
    Exec.assertMainThread();
    // sourceId must name a registered source, because the lookup result is unwrapped directly.
    ISource remove = getSourceBySourceId(sourceId).get();

    synchronized (mOnLoginStatusChangedListeners) {
      // Iterating a copy lets the loop remove cleared references from the original list. Listeners
      // that unregister themselves during the callback also leave it intact, since the lock is
      // reentrant for this thread.
      Iterator<WeakReference<ISourceManager.OnLoginStatusChangedListener>> it = new ArrayList<>(mOnLoginStatusChangedListeners).iterator();
      while (it.hasNext()) {
        WeakReference<ISourceManager.OnLoginStatusChangedListener> next = it.next();
        if (next.get() == null) {
          mOnLoginStatusChangedListeners.remove(next);
        } else {
          next.get().onLoginStatusChanged(remove, isLogin);
        }
      }
    }
  }

  @Override
  public OnAlternativeDTOFoundListener registerOnAlternativeDTOFoundListener(OnAlternativeDTOFoundListener l) {
    synchronized (mOnAlternativeDTOFoundListeners) {
      mOnAlternativeDTOFoundListeners.add(new WeakReference(l));
      return l;
    }
  }

  /**
   * Same pruning and first-match removal as the login listener variant.
   */
  @Override
  public boolean unregisterListener(OnAlternativeDTOFoundListener l) {
    synchronized (mOnAlternativeDTOFoundListeners) {
      Iterator<WeakReference<OnAlternativeDTOFoundListener>> it = mOnAlternativeDTOFoundListeners.iterator();
      while (it.hasNext()) {
        WeakReference<OnAlternativeDTOFoundListener> next = it.next();
        if (next.get() == null) {
          it.remove();
        } else if (next.get() == l) {
          it.remove();
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Same copy-and-prune notification as notifyOnLoginStatusChanged, passing id and the
   * alternatives list unchanged.
   */
  @Override
  public void notifyOnAlternativeDTOFound(Id id, List<DTO> dto) {
    Exec.assertMainThread();
    synchronized (mOnAlternativeDTOFoundListeners) {
      Iterator<WeakReference<OnAlternativeDTOFoundListener>> it = new ArrayList<>(mOnAlternativeDTOFoundListeners).iterator();
      while (it.hasNext()) {
        WeakReference<OnAlternativeDTOFoundListener> next = it.next();
        if (next.get() == null) {
          mOnAlternativeDTOFoundListeners.remove(next);
        } else {
          next.get().onAlternativeDTOFound(id, dto);
        }
      }
    }
  }

  @Override
  public OnErrFixedListener registerOnDSErrFixed(OnErrFixedListener l) {
    synchronized (mOnDSErrFixedListeners) {
      mOnDSErrFixedListeners.add(new WeakReference(l));
      return l;
    }
  }

  @Override
  public boolean unregisterListener(OnErrFixedListener l) {
    synchronized (mOnDSErrFixedListeners) {
      Iterator<WeakReference<OnErrFixedListener>> it = mOnDSErrFixedListeners.iterator();
      while (it.hasNext()) {
        WeakReference<OnErrFixedListener> next = it.next();
        if (next.get() == null) {
          it.remove();
        } else if (next.get() == l) {
          it.remove();
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public void notifyOnErrFixed(Id id, DTO dto, Err err) {
    // Listeners for fixed errors are also notified on the main thread, using the same
    // copy-and-prune loop.
    Exec.assertMainThread();
    synchronized (mOnDSErrFixedListeners) {
      Iterator<WeakReference<OnErrFixedListener>> it = new ArrayList<>(mOnDSErrFixedListeners).iterator();
      while (it.hasNext()) {
        WeakReference<OnErrFixedListener> next = it.next();
        if (next.get() == null) {
          mOnDSErrFixedListeners.remove(next);
        } else {
          next.get().onErrFixed(id, dto, err);
        }
      }
    }
  }
}
