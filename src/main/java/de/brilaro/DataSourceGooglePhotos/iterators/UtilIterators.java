package de.brilaro.DataSourceGooglePhotos.iterators;

import de.brilaro.google.exceptions.GoogleException;
import de.brilaro.googlephotos.PhotosClient;

/**
 * Shared paging and cursor logic for the Google Photos iterators.
 */
public class UtilIterators
{

  public interface FetchUpToFuns<T>
  {
    T grow() throws GoogleException, InterruptedException;

    int itemCount();

    String nextPageToken();

  }

  interface MoveAccessFuns
  {

    boolean fetchUpTo(int n) throws InterruptedException, GoogleException;

    int itemCount();
  }

  /**
   * Returns the new index; going past the end stops at the last loaded item, and going below zero
   * from a valid index stops at 0.
   */
  public static int moveToIndex(int currentIndex, long n, MoveAccessFuns funs) throws GoogleException,
      InterruptedException
  {
    int oldIdx = currentIndex;
    if (n == 0)
      return oldIdx;

    // The long step is truncated to int before adding.
    int newIndex = (int) n + oldIdx;
    //newIndex is not negative
    if (newIndex >= 0)
    {
      //check if answer can be immediately provided
      if (funs.fetchUpTo(newIndex))
      {
        //answer is immediately provided
        return newIndex;
      }
      else
      {
        //index not available so we go up to the end
        return funs.itemCount() - 1;
      }
    }
    else
    {
      //newIndex is negative
      if (currentIndex < 0)
      {
        // Only reached when the cursor is before the start, so a backward move keeps it there.
        if (n > 0)
          return newIndex;

        return oldIdx;
      }
      else
        return 0;
    }
  }

  /**
   * Fetches pages until index n exists or there are no more pages; returns whether n is now
   * loaded.
   */
  public static <T> boolean fetchEntriesUpTo(PhotosClient client, int n, T mergedResponse, int pageSize,
                                             FetchUpToFuns<T> funs)
      throws GoogleException,
      InterruptedException
  {
    if (mergedResponse != null && n < funs.itemCount())
    {
      return true;
    }
    else
    {
      //if we absolutely know that there are no more we cancel early to avoid error responses
      if (mergedResponse != null && funs.nextPageToken() == null)
      {
        return false;
      }
      else
      {
        // Runs at least once, so the first call always loads a page even when n is negative.
        do{
          funs.grow();
        }while(funs.nextPageToken() != null && n >= funs.itemCount());

        // Pages ran out before reaching n.
        if (funs.itemCount() <= n)
          return false;
      }
    }
    return true;
  }

}
