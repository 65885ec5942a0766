/*
 * Builds a screen in code with a text field and a button; pressing the button parses the trimmed
 * text as a URI, starts a VIEW intent for it limited to this app's package, and then closes the
 * screen.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Developer tool: a field for a deeplink and a button that sends it to this app, as a link opened
 * from outside would arrive.
 */
public class ActivityDeveloperSendDeeplink extends Activity {

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ActivityDeveloperSendDeeplink.class);
		// Starting an activity from a context that is not an Activity, such as the application
		// context, requires a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText uri = new EditText(this);
		uri.setHint("scheme://host/path?query");
		root.addView(uri, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Button send = new Button(this);
		send.setText("Send deeplink");
		send.setOnClickListener(v -> {
			// setPackage keeps the intent from resolving to other apps that handle the same
			// scheme.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getText().toString().trim())).setPackage(getPackageName()));
			finish();
		});
		root.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}
}
