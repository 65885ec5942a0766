package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Developer screen: a field for a custom deeplink and a button that sends it to this app, as a
 * link tapped elsewhere would.
 */
public class ActivityDeveloperSendDeeplink extends Activity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ActivityDeveloperSendDeeplink.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        EditText link = new EditText(this);
        link.setHint("photoworld://editor?...");
        link.setSingleLine(true);
        layout.addView(link);

        Button send = new Button(this);
        send.setText("Send Deeplink");
        send.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getText().toString().trim()));
            intent.setPackage(getPackageName());
            try {
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No screen of this app opens " + intent.getData(), Toast.LENGTH_LONG).show();
            }
        });
        layout.addView(send);

        setContentView(layout);
    }
}
