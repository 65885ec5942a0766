package de.brilaro.android.core.app2.service;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import de.brilaro.android.core.R;
import de.brilaro.android.core.ui.dialogs.Dlg;

import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * Asks the user for the runtime permissions of features, through the activity whose events it
 * listens to. A request whose permission is granted gives the feature; a denied one gives an
 * AsyncErr (after a dialog that tells the user, if setShowDialogOnFails is on).
 */
public class ServicePermissions<T extends Activity>
{
	public enum Feature
	{
		ReadExternalStorage(Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE),
		AccessMediaLocation("android.permission.ACCESS_MEDIA_LOCATION"),
		AccessFineLocation(Manifest.permission.ACCESS_FINE_LOCATION),
		Camera(Manifest.permission.CAMERA),
		ReadContacts(Manifest.permission.READ_CONTACTS);

		private final String mPermissionId;

		Feature(final String permissionId)
		{
			mPermissionId = permissionId;
		}

		public String getPermissionId()
		{
			return mPermissionId;
		}
	}

	/**
	 * Shown before the system asks, when the system says the user should be told why.
	 */
	public interface ShowRationaleForFeature
	{
		/**
		 * @param shownFeatureTask to be set once the user has read the rationale
		 * @return true if a rationale is shown for the feature, and the request waits for the task
		 */
		boolean show(Feature feature, Task.SettableTask<None> shownFeatureTask);
	}

	private final ServiceActivityEvents<T> mEvents;
	private final SparseArray<Task.SettableTask<None>> mPending = new SparseArray<>();
	private boolean mShowDialogOnFails;

	public ServicePermissions(final ServiceActivityEvents<T> events)
	{
		mEvents = events;
		events.register(new ServiceActivityEvents.AbsActivityEventCallback<T>()
		{
			@Override
			public void onActivityRequestPermissionsResult(final T activity, final int requestCode, final String[] permissions, final int[] grantResults)
			{
				onRequestPermissionsResult(requestCode, grantResults);
			}
		});
	}

	public T getActivity()
	{
		return mEvents.getActivity();
	}

	public void setShowDialogOnFails(final boolean showDialogOnFails)
	{
		mShowDialogOnFails = showDialogOnFails;
	}

	public boolean check(final Feature feature)
	{
		return getActivity().checkSelfPermission(feature.getPermissionId()) == PackageManager.PERMISSION_GRANTED;
	}

	public Task<Feature> request(final Feature feature)
	{
		return request(feature, null, mShowDialogOnFails);
	}

	public Task<Feature> requestFeatureReadExternal()
	{
		final Task.SettableTask<Feature> task = Task.SettableTask.create();
		request(Feature.ReadExternalStorage).whenDone(Exec.inMain(), new ServicePermissionsFinishRequestSecond(task));
		return task;
	}

	/**
	 * @param rationale   may be null: then the system is asked at once
	 * @param dialogOnFail tell the user in a dialog when the permission is denied
	 */
	public Task<Feature> request(final Feature feature, final ShowRationaleForFeature rationale, final boolean dialogOnFail)
	{
		if (check(feature))
		{
			return Task.create(Result.ok(feature));
		}
		final Task.SettableTask<Feature> asked = Task.SettableTask.create();
		final Task.SettableTask<None> rationaleShown = Task.SettableTask.create();
		rationaleShown.whenDone(Exec.inMain(), new ServicePermissionsRequestTask(this, asked, feature));
		Exec.inMain().submit(() -> {
			if (rationale == null || !getActivity().shouldShowRequestPermissionRationale(feature.getPermissionId())
					|| !rationale.show(feature, rationaleShown))
			{
				rationaleShown.set(Result.none());
			}
		});
		if (!dialogOnFail)
		{
			return asked;
		}
		final Task.SettableTask<Feature> result = Task.SettableTask.create();
		asked.whenDone(Exec.inMain(), r -> {
			if (r.isOk())
			{
				finishRequest(result, r);
			}
			else
			{
				showDenied(feature, result, r);
			}
			return Result.none();
		});
		return result;
	}

	/**
	 * The rationale (if any) has been read: now the system asks the user.
	 */
	void onPermissionResult(final Task.SettableTask<Feature> task, final Feature feature, final Result<None, AsyncErr> rationale)
	{
		final int requestCode = ServiceActivityEvents.generateNextRequestId() & 0xffff;
		final Task.SettableTask<None> answer = Task.SettableTask.create();
		mPending.put(requestCode, answer);
		answer.whenDone(Exec.inMain(), new ServicePermissionsFeatureResult(this, feature, task, Result.ok(feature)));
		getActivity().requestPermissions(new String[]{feature.getPermissionId()}, requestCode);
	}

	private void onRequestPermissionsResult(final int requestCode, final int[] grantResults)
	{
		final Task.SettableTask<None> answer = mPending.get(requestCode);
		if (answer == null)
		{
			return;
		}
		mPending.remove(requestCode);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			answer.set(Result.none());
		}
		else
		{
			answer.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "permission denied")));
		}
	}

	/**
	 * The system has answered: the request gives the feature, or the denial.
	 */
	void onRequestFeatureResult(final Feature feature, final Task.SettableTask<Feature> task, final Result<Feature, AsyncErr> requested, final Result<None, AsyncErr> answer)
	{
		task.set(answer.isOk() ? requested : Result.err(answer.getErr()));
	}

	private void showDenied(final Feature feature, final Task.SettableTask<Feature> task, final Result<Feature, AsyncErr> denied)
	{
		final Activity activity = getActivity();
		CharSequence name;
		try
		{
			name = activity.getPackageManager().getPermissionInfo(feature.getPermissionId(), 0).loadLabel(activity.getPackageManager());
		}
		catch (PackageManager.NameNotFoundException e)
		{
			name = feature.name();
		}
		Dlg.buildMessage(activity)
		   .setMessage(String.format(activity.getString(R.string.permission_denied_dialog_text), name))
		   .addButtonOk(d -> d.dismiss())
		   .setOnDismissListener((d, c) -> finishRequest(task, denied))
		   .create()
		   .show();
	}

	static <V> void finishRequest(final Task.SettableTask<V> task, final Result<V, AsyncErr> result)
	{
		task.set(result);
	}

	static <V> void finishRequestSecond(final Task.SettableTask<V> task, final Result<V, AsyncErr> result)
	{
		finishRequest(task, result);
	}
}
