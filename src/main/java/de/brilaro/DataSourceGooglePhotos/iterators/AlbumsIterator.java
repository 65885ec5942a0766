/*
 * Pages through the account's albums for a data source cursor and exposes them as DTOs one
 * position at a time. move asks UtilIterators.moveToIndex for a new index, which calls back into
 * fetchUpTo, which calls grow until enough albums are loaded or no page token remains. grow keeps
 * one merged response holding every page loaded so far and writes each fetched album into the
 * cache when one is given. The first page gets an auto backup album inserted at index 0, so every
 * real album sits one position later.
 */
package de.brilaro.DataSourceGooglePhotos.iterators;

import de.brilaro.DataSourceGooglePhotos.AutoBackup;
import de.brilaro.DataSourceGooglePhotos.DataSourceGooglePhotosCache;
import de.brilaro.DataSourceGooglePhotos.ExceptionMapper;
import de.brilaro.DataSourceGooglePhotos.GooglePhotosDTO;
import de.brilaro.core.collections.Arrays;
import de.brilaro.google.exceptions.GoogleException;
import de.brilaro.googlephotos.PhotosClient;
import de.brilaro.googlephotos.rest.v1.Album;
import de.brilaro.googlephotos.rest.v1.Albums;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.Iterator;

public class AlbumsIterator
    implements Iterator<DTO>, UtilIterators.FetchUpToFuns<Albums.ListAlbumsResponse>,
    UtilIterators.MoveAccessFuns
{

  /**
   * Starts at -1, before the first album, so getCurrent yields NoData until move has advanced it.
   */
  int currentIndex = -1;
  Albums.ListAlbumsResponse mergedResponse = null;
  PhotosClient client;
  DataSourceGooglePhotosCache cache;

  public AlbumsIterator(PhotosClient client, DataSourceGooglePhotosCache cache)
  {
    this.client = client;
    this.cache = cache;
  }

  @Override
  public Result<Long, DSErr> getSizeHint()
  {
    // Before any page is loaded the hint is 1. Afterwards it is the loaded count plus one, with
    // the auto backup album counted: a first page of 50 albums plus the auto backup album gives
    // 52.
    if (mergedResponse == null)
      return Result.ok(1l);
    return Result.ok((long) mergedResponse.albums.length + 1);
  }

  @Override
  public Result<DTO, DSErr> getCurrent()
  {
    if (mergedResponse != null && currentIndex >= 0 && currentIndex < mergedResponse.albums.length)
      return Result.ok(GooglePhotosDTO.toDto(mergedResponse.albums[currentIndex]));
    return Result.err(new DSErr(DSErr.DSErrType.NoData));
  }

  @Override
  public int itemCount()
  {
    if (mergedResponse == null)
      return 0;
    return mergedResponse.albums.length;
  }

  @Override
  public String nextPageToken()
  {
    if (mergedResponse == null)
      return null;
    return mergedResponse.nextPageToken;
  }

  @Override
  public Albums.ListAlbumsResponse grow() throws GoogleException, InterruptedException
  {
 final int fetchSize = 50;
    String nextPageToken = mergedResponse == null?null:mergedResponse.nextPageToken;
    Albums.ListAlbumsResponse transfer = Albums.list(client,fetchSize, nextPageToken, false);
    if (cache != null)
      for(Album album: transfer.albums){
        cache.putAlbum(album);
      }

    if (mergedResponse == null)
    {
      mergedResponse = transfer;
      // the first page gets the auto backup album prepended
      mergedResponse.albums = Arrays.cow(mergedResponse.albums,albums -> albums.add(0,AutoBackup
          .makeAutoBackupAlbum()));
    }
    else
    {
      mergedResponse = mergedResponse.merge(transfer);
    }
    return mergedResponse;
  }

  @Override
  public boolean fetchUpTo(int n) throws InterruptedException, GoogleException
  {

    final int fetchSize = 50;
    return UtilIterators.fetchEntriesUpTo(client,n,mergedResponse,fetchSize,this);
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

    // Returns the distance actually moved. From -1 with only two albums loadable, move(5) targets
    // 4, fetchUpTo fails, the index clamps to 1 and 2 is returned. If an exception is thrown, the
    // assignment never happens and the index stays unchanged.
    return Result.ok((long)(currentIndex - oldIdx));
  }

  @Override
  public Result<Iterator<DTO>, DSErr> revalidate()
  {
    // The new iterator starts with no loaded pages and index -1, and shares the same client and
    // cache.
    return Result.ok(new AlbumsIterator(client,cache));
  }

}
