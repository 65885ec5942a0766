/*
 * Starts the file picker as soon as the activity is created, waits for its result, shows the count
 * of selected photos or a cancel notice as a toast, and then closes.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.brilaro.cewe.applib.core.ui.task.editor_new.ActivityFilePicker;

/**
 * Developer tool: opens the photo selection (the file picker) on its own and tells how many photos
 * came back from it.
 */
public class ActivitySelectiontest extends Activity {

	/**
	 * Android only lets a context that is not an Activity, such as an Application or a Service,
	 * start an activity if the new-task flag is set.
	 */
	public static void startTest(Context context) {
		Intent intent = new Intent(context, ActivitySelectiontest.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker is started only on the first creation. After a recreation, for example a
		// rotation, the picker is already open and its result still comes back here.
		if (savedInstanceState == null) {
			ActivityFilePicker.Companion.startFilePickerForResult(this, "photo selection test");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityFilePicker.FILEPICKER_REQUEST) {
			// With RESULT_OK, three picked photos give the text "3 photos selected". Any other
			// result code, including a back press in the picker, gives the cancel text.
			String msg = resultCode == RESULT_OK
					? ActivityFilePicker.Companion.getSelectionFromResult(data).size() + " photos selected"
					: "photo selection canceled";
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
