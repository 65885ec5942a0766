/*
 * Routes activity results to callbacks registered by request code, independent of which activity
 * started the request. Every created activity gets a hidden fragment. Launches go through that
 * fragment, and its onActivityResult forwards to the singleton. The singleton calls the weakly
 * held callback for that code, or stores the result until a callback registers. Registering later
 * delivers a stored result at once, and dead weak references are pruned on registration and on
 * activity destruction.
 */
package de.brilaro.cewe.applib.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.brilaro.android.core.fragment.ActivityLaunchFailedException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityResultHandler implements Application.ActivityLifecycleCallbacks
{

  public interface ActivityResult
  {
    void onActivityResult(int requestCode, int resultCode, Intent data);
  }

  private static ActivityResultHandler                   instance;
  /**
   * Callbacks are held weakly, so a callback with no other strong reference can be collected
   * before its result arrives.
   */
  private        Map<Integer, WeakReference<ActivityResult>> resultHandler = new HashMap<>();
  /**
   * At most one pending result per request code; a newer result for the same code replaces an
   * older unclaimed one.
   */
  private        Map<Integer, ActivityResultHolder>          resultHolder  = new HashMap<>();

  private class ActivityResultHolder
  {
    int    requestCode;
    int    resultCode;
    Intent data;

    public ActivityResultHolder(int requestCode, int resultCode, Intent data)
    {
      this.requestCode = requestCode;
      this.resultCode = resultCode;
      this.data = data;
    }
  }

  /**
   * Lazily creates the process-wide singleton with double-checked locking on the class.
   */
  public static ActivityResultHandler getInstance()
  {
    if (instance == null)
    {
      synchronized (ActivityResultHandler.class)
      {
        if (instance == null)
        {
          instance = new ActivityResultHandler();
        }
      }
    }
    return instance;
  }

  public synchronized void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    WeakReference<ActivityResult> resultWeakReference = this.resultHandler.get(requestCode);
    ActivityResult result = null;
    if (resultWeakReference != null)
    {
      result = resultWeakReference.get();
    }
    // After delivery the callback stays registered, so a later result with the same code reaches
    // it again.
    if (result != null)
    {
      result.onActivityResult(requestCode, resultCode, data);
    }
    else
    {
      //Hold activity result for later processing, reference is only stored once
      this.resultHandler.remove(requestCode);
      // For example, a result for code 7 that arrives while its callback is gone is kept here
      // until registerActivityResult(7, …) is called.
      this.resultHolder.put(requestCode, new ActivityResultHolder(requestCode, resultCode, data));
    }
  }

  public synchronized void registerActivityResult(int requestCode, ActivityResult activityResult)
  {
    // A new registration replaces any earlier callback for the same code.
    resultHandler.put(requestCode, new WeakReference<>(activityResult));
    //Look if there is already a result holder
    ActivityResultHolder resultHolder = this.resultHolder.get(requestCode);
    if (resultHolder != null)
    {
      // The held result is removed before delivery, so it is delivered only once.
      this.resultHolder.remove(requestCode);
      activityResult.onActivityResult(resultHolder.requestCode, resultHolder.resultCode, resultHolder.data);
    }
    clearDeadReferences();
  }

  private synchronized void clearDeadReferences()
  {
    //Delete all dead activity references from the activity registration handler
    List<Integer> toDelete = new ArrayList<>();
    // Removal is deferred to a second loop so the map is not modified while its key set is
    // iterated.
    for (Integer requestCode : resultHandler.keySet())
    {
      WeakReference<ActivityResult> ref = resultHandler.get(requestCode);
      if (ref.get() == null)
      {
        toDelete.add(requestCode);
      }
    }
    for (Integer requestCode : toDelete)
    {
      this.resultHandler.remove(requestCode);
    }
  }

  public static class ActivityResultHandlerFragment extends Fragment
  {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      super.onActivityResult(requestCode, resultCode, data);
      ActivityResultHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    }
  }

  public static void startActivityForResult(Activity context, Intent intent, int requestCode) throws ActivityLaunchFailedException
  {
    startActivityForResult(context, intent, requestCode, null);
  }

  public static void startActivityForResult(Activity context, Intent intent, int requestCode, Bundle options) throws ActivityLaunchFailedException
  {
    // get the specially added fragment from the fragment manager...
    androidx.fragment.app.Fragment fragment = ((AppCompatActivity) context)
        .getSupportFragmentManager().findFragmentByTag(ActivityResultHandlerFragment.class.getName());
    // The activity must be an AppCompatActivity, or the cast fails. If the handler fragment was
    // not added by onActivityCreated, the launch fails with request code -1.
    if (fragment instanceof ActivityResultHandlerFragment)
    {
      fragment.startActivityForResult(intent, requestCode, options); // any other call on Activity is considered an error
    }
    else
    {
      throw new ActivityLaunchFailedException(-1, intent);
    }
  }


  /**
   * commitNow attaches the fragment synchronously, so startActivityForResult can find it right
   * after creation. The cast requires every activity to be an AppCompatActivity.
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle bundle)
  {
    //add universal result handler for activity calls over activities
    ((AppCompatActivity) activity)
        .getSupportFragmentManager()
        .beginTransaction()
        .add(new ActivityResultHandlerFragment(), ActivityResultHandlerFragment.class.getName())
        .commitNow();
  }

  @Override
  public void onActivityStarted(Activity activity)
  {
    //No implementation needed
  }

  @Override
  public void onActivityResumed(Activity activity)
  {
    //No implementation needed
  }

  @Override
  public void onActivityPaused(Activity activity)
  {
    //No implementation needed
  }

  @Override
  public void onActivityStopped(Activity activity)
  {
    //No implementation needed
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
  {
    //No implementation needed
  }

  @Override
  public void onActivityDestroyed(Activity activity)
  {
    clearDeadReferences();
  }
}
