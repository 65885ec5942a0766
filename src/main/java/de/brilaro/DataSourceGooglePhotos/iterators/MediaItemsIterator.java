/*
 * Pages through the media items of one album, or of the whole library for the auto backup album,
 * and exposes each item as a DTO tagged with the album id. move goes through
 * UtilIterators.moveToIndex, which calls fetchUpTo, which repeats grow until the wanted index is
 * loaded or the page token runs out. grow fetches 100 items per request, caches each one and
 * merges the page into one growing response. The album itself is loaded lazily and only for the
 * size hint.
 */
package de.brilaro.DataSourceGooglePhotos.iterators;

import de.brilaro.DataSourceGooglePhotos.DataSourceGooglePhotosCache;
import de.brilaro.DataSourceGooglePhotos.ExceptionMapper;
import de.brilaro.DataSourceGooglePhotos.GooglePhotosDTO;
import de.brilaro.DataSourceGooglePhotos.UtilCache;
import de.brilaro.google.exceptions.GoogleException;
import de.brilaro.googlephotos.PhotosClient;
import de.brilaro.googlephotos.rest.v1.Album;
import de.brilaro.googlephotos.rest.v1.MediaItem;
import de.brilaro.googlephotos.rest.v1.MediaItems;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.Iterator;

public class MediaItemsIterator
    implements Iterator<DTO>, UtilIterators.MoveAccessFuns,
    UtilIterators.FetchUpToFuns<MediaItems.SearchMediaItemsResponse>
{

  int pageSize = 100;
  int currentIndex = -1;
  MediaItems.SearchMediaItemsResponse mergedResponse = null;

  Album album = null;
  String albumId;
  PhotosClient client;
  DataSourceGooglePhotosCache cache;

  public MediaItemsIterator(PhotosClient client, DataSourceGooglePhotosCache cache, String id){
    this.client = client;
    this.albumId = id;
    this.cache = cache;
  }

  Album getAlbum() throws GoogleException, InterruptedException
  {
    if (album == null)
    {
        // The album is loaded at most once per iterator, on first use. If the load fails, album
        // stays null, so the next call tries again.
        album = UtilCache.getAlbum(client,cache,albumId);
    }
    return album;
  }

  @Override
  public Result<Long, DSErr> getSizeHint()
  {
    try
    {
      // The album's own count is used when it is zero or more. Otherwise the hint is one more than
      // the items loaded so far, or 1 before any page is loaded.
      long mediaItemsCount = getAlbum().mediaItemsCount;
      if (mediaItemsCount < 0)
      {
        //the count is not always provided, so fall back to the loaded items plus one
        if(mergedResponse != null){
          mediaItemsCount = 1 + mergedResponse.mediaItems.length;
        }else{
          mediaItemsCount = 0 + 1;
        }

      }
      return Result.ok(mediaItemsCount);
    }
    catch (Exception e)
    {
      return Result.err(ExceptionMapper.mapException(e));
    }
  }

  @Override
  public Result<DTO, DSErr> getCurrent()
  {
    // itemCount returns 0 while nothing is loaded, so this check also keeps mergedResponse from
    // being read while it is null.
    if (currentIndex >= 0 && currentIndex < itemCount())
      return Result.ok(GooglePhotosDTO.toDto(albumId,
          mergedResponse.mediaItems[currentIndex]));

    return Result.err(new DSErr(DSErr.DSErrType.NoData));
  }

  @Override
  public Result<Long, DSErr> move(long n)
  {
    int oldIdx = currentIndex;

    try{
      currentIndex = UtilIterators.moveToIndex(currentIndex,n,this);
    }catch(Exception e){
      return Result.err(ExceptionMapper.mapException(e));
    }

    return Result.ok((long)(currentIndex - oldIdx));
  }

  @Override
  public Result<Iterator<DTO>, DSErr> revalidate()
  {
    // The new iterator reloads the album and all pages from scratch.
    return Result.ok(new MediaItemsIterator(client,cache,albumId));
  }

  @Override
  public boolean fetchUpTo(int n) throws InterruptedException, GoogleException
  {
    return UtilIterators.fetchEntriesUpTo(client,n,mergedResponse,pageSize,this);
  }

  @Override
  public int itemCount()
  {
    if (mergedResponse == null)
      return 0;
    return mergedResponse.mediaItems.length;
  }

  @Override
  public String nextPageToken()
  {
    if (mergedResponse == null)
      return null;
    return mergedResponse.nextPageToken;
  }

  @Override
  public MediaItems.SearchMediaItemsResponse grow() throws GoogleException, InterruptedException
  {

    //the auto backup album searches without an album id
    String id = albumId != null && albumId.equals("%%auto-backup%%")?null:albumId;
    // The current token continues from the last merged page. Before the first page it is null, so
    // the search starts from the beginning.
    MediaItems.SearchMediaItemsResponse transfer = MediaItems.search(client,id,pageSize,nextPageToken());
    if (cache != null)
      for(MediaItem item: transfer.mediaItems){
        cache.putItem(item);
      }

    if (mergedResponse == null)
    {
      mergedResponse = transfer;
    }
    else
    {
      mergedResponse = mergedResponse.merge(transfer);
    }
    return mergedResponse;
  }
}
