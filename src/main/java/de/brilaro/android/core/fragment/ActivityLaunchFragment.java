/*
 * Lets a thread launch an activity and wait for its result. waitForActivityResult posts
 * startActivityForResult to the main thread and then waits on mActivityReturned. That condition is
 * signalled either by onActivityResult with the matching request code or by onDestroy. On wake-up,
 * destruction, a non-OK result and success are checked in that order.
 */
package de.brilaro.android.core.fragment;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.core.concurrent.SimpleCondition;

public class ActivityLaunchFragment extends Fragment {
    /**
     * Stored before the launch so that onActivityResult ignores results meant for other requests.
     */
    int mRequestCode;
    /**
     * Set by onDestroy so the waiting thread can tell a destroy wake-up from a real result.
     */
    boolean mIsInterruptOnDestroy = false;
    int mResultCode;
    Intent mData;
    SimpleCondition mActivityReturned = new SimpleCondition();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == mRequestCode) {
            mResultCode = resultCode;
            mData = data;
            mActivityReturned.signal();
        }

    }

    /**
     * @return Returns the data of the activity
     * @throws InterruptedException            if the fragment is destroyed while waiting
     * @throws ActivityLaunchFailedException   if the activity did not return RESULT_OK
     */
    public Intent waitForActivityResult(Intent intent, int requestCode) throws InterruptedException, ActivityLaunchFailedException {
        mRequestCode = requestCode;

        main.run(() -> {
            this.startActivityForResult(intent, requestCode);
        });

        mActivityReturned.await();
        // Checked before the result code, so a destroyed fragment raises InterruptedException even
        // if a result had already arrived.
        if (mIsInterruptOnDestroy) {
            throw new InterruptedException();
        }

        // Any code other than RESULT_OK, including RESULT_CANCELED, becomes an
        // ActivityLaunchFailedException carrying the code and the returned Intent.
        if (mResultCode != Activity.RESULT_OK) {
            throw new ActivityLaunchFailedException(mResultCode, mData);
        }
        return mData;
    }

    @Override
    public void onDestroy() {
        // The flag must be set before signalling, so the woken thread sees it.
        mIsInterruptOnDestroy = true;
        mActivityReturned.signal();
        super.onDestroy();
    }
}
