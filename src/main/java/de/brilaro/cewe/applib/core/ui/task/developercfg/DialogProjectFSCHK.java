/*
 * Developer dialog that runs a WizCheck file-system check over a project base directory and
 * streams its output into a scrolling, colour-coded log. show builds the view with a listener
 * whose onStart clears the log and runs the check as a low-priority Task. The checker's print-out
 * fills "{}" placeholders in each message and posts the text to the view's thread, where
 * appendMessage renders it. The verbose flag is read from the checkbox when Start is pressed, so
 * toggling it during a run has no effect until the next start. appendMessage trims the log from
 * the front once it passes 2000 lines.
 */
package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.brilaro.wiz.Options;
import com.brilaro.wiz.fsck.Verifier;
import com.brilaro.wiz.fsck.WizCheck;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import std.None;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

public class DialogProjectFSCHK extends RelativeLayout {
    /**
     * Chooses the colour appendMessage wraps around a message; VERBOSE text is left uncoloured.
     */
    enum LogLevel {
        VERBOSE,
        WARN,
        ERR
    }

    /**
     * Button callbacks of the dialog: onStart receives the checkbox state at click time and the
     * dialog itself, so the implementation can clear and fill its log.
     */
    interface FSCHKListener {
        void onStart(boolean verbose, DialogProjectFSCHK overlay);

        void onSendReport();
    }

    /**
     * Read only when Start is clicked, which is why it can be created after the Start button's
     * listener is set.
     */
    private CheckBox   mCheckVerbose;
    /**
     * Holds the whole accumulated log; appendMessage adds to its end and trims its start.
     */
    private TextView   mLogView;
    private ScrollView mContentScrollView;

    /**
     * Each Start click clears the log and submits a new check task for wizBaseDir.
     */
    public static void show(Context c, final File wizBaseDir) {
        DialogProjectFSCHK view = new DialogProjectFSCHK(c, new FSCHKListener() {
            @Override
            public void onStart(final boolean _verbose, DialogProjectFSCHK _view) {
                _view.clear();
                Task.<None>create(Exec.inLowPriority(), () ->
                {
                    // A fresh default V1 option set and checker are built for every run.
                    Options options = Options.OptionsBuilder.createDefaultV1().create();
                    final WizCheck checker = new WizCheck(options, wizBaseDir);
                    checker.setPrintOut(new Verifier.PrintOut() {
                        @Override
                        public void verbose(Object o, Object... objects) {
                            if (_verbose) {
                                if (o == null) {
                                    return;
                                }

                                String msg = o.toString();
                                // Each non-null argument replaces the first remaining "{}", in
                                // order. A null argument is skipped and leaves its placeholder for
                                // the next one, so "a {} b {}" with ("x", null, "y") becomes "a x
                                // b y". Unfilled placeholders stay as literal "{}".
                                for (Object obj : objects) {
                                    if (obj == null) {
                                        continue;
                                    }
                                    // Pattern.quote stops the braces from being read as a regex
                                    // quantifier, and Matcher.quoteReplacement stops "$" or "\" in
                                    // the argument from being treated as group references.
                                    msg = msg.replaceFirst(Pattern.quote("{}"), Matcher.quoteReplacement(obj.toString()));
                                }
                                final String message = msg;
                                // The print-out is called on the task thread, so the TextView
                                // update is posted to the view's thread.
                                _view.post(() -> _view.appendMessage(message, LogLevel.VERBOSE));
                            }
                        }

                        @Override
                        public void warn(Object o, Object... objects) {
                            if (o == null) {
                                return;
                            }

                            String msg = o.toString();
                            for (Object obj : objects) {
                                if (obj == null) {
                                    continue;
                                }
                                msg = msg.replaceFirst(Pattern.quote("{}"), Matcher.quoteReplacement(obj.toString()));
                            }
                            final String message = msg;
                            _view.post(() -> _view.appendMessage(message, LogLevel.WARN));
                        }

                        @Override
                        public void err(Object o, Object... objects) {
                            if (o == null) {
                                return;
                            }

                            String msg = o.toString();
                            for (Object obj : objects) {
                                if (obj == null) {
                                    continue;
                                }
                                msg = msg.replaceFirst(Pattern.quote("{}"), Matcher.quoteReplacement(obj.toString()));
                            }
                            final String message = msg;
                            _view.post(() -> _view.appendMessage(message, LogLevel.ERR));
                        }
                    });
                    // The check runs on the low-priority task thread, keeping it off the UI
                    // thread; its output arrives only through the print-out above, and the task
                    // returns no value.
                    checker.check();
                    return Result.none();
                });
            }

            @Override
            public void onSendReport() {
                throw new RuntimeException("send report for project file fs check");
            }
        });

        // The dialog's own scroll view is disabled; the log scrolls inside mContentScrollView
        // instead.
        Dlg.buildContent(c).setContent(view).disableScrollView().create().show();
    }

    private DialogProjectFSCHK(Context context, FSCHKListener listener) {
        super(context);

        // 8dp converted to pixels, reused as padding for the layout, the scroll view and every
        // control in the button row.
        int spacing = UIProperties.dipToPix(8);
        setPadding(spacing, spacing, spacing, spacing);

        // setup button row
        LinearLayout buttonRow = new LinearLayout(context);
        // Fixed ids let the RelativeLayout rules refer to these views; the button row needs its id
        // before the ABOVE rule below reads it.
        buttonRow.setId(4212);

        // setup main log view
        mContentScrollView = new ScrollView(context);
        mContentScrollView.setId(2412);
        mContentScrollView.setPadding(spacing, spacing, spacing, spacing);
        LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Keeps the log above the bottom-aligned button row, so a long log does not cover the
        // buttons.
        scrollViewLayoutParams.addRule(RelativeLayout.ABOVE, buttonRow.getId());
        addView(mContentScrollView, scrollViewLayoutParams);
        mLogView = new TextView(context);
        mContentScrollView.addView(mLogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        // Right alignment of the buttons is applied only from Lollipop on; older versions keep the
        // default gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buttonRow.setGravity(Gravity.RIGHT);
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(buttonRow, layoutParams);

        Button startButton = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        startButton.setHeight(UIProperties.dipToPix(36));
        startButton.setText(R.string.pm_project_fs_check_start);
        startButton.setPadding(spacing, spacing, spacing, spacing);
        startButton.setOnClickListener(v ->
                                       {
                                           if (listener != null) {
                                               // Passes the checkbox state as it is at the moment
                                               // of the click.
                                               listener.onStart(mCheckVerbose.isChecked(), DialogProjectFSCHK.this);
                                           }
                                       }
        );
        buttonRow.addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


        Button sendButton = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        sendButton.setHeight(UIProperties.dipToPix(36));
        sendButton.setPadding(spacing, spacing, spacing, spacing);
        sendButton.setText(R.string.pm_project_fs_check_send);
        sendButton.setOnClickListener(v ->
                                      {
                                          if (listener != null) {
                                              listener.onSendReport();
                                          }
                                      }
        );
        buttonRow.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mCheckVerbose = new AppCompatCheckBox(context);
        mCheckVerbose.setText(R.string.pm_project_fs_check_verbose);
        mCheckVerbose.setPadding(spacing, spacing, spacing, spacing);
        buttonRow.addView(mCheckVerbose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void clear() {
        mLogView.setText("");
    }

    /**
     * Must run on the view's thread, which is why the print-out posts to it. Message text is
     * parsed as HTML, so markup inside a message is rendered rather than shown. Each call ends by
     * scheduling a scroll 100 ms later.
     */
    void appendMessage(String msg, LogLevel level) {
        switch (level) {
            case WARN:
                // Warnings get a yellow font tag and errors a dark red one; VERBOSE falls through
                // the switch unchanged.
                msg = "<font color='#ffdc00'>" + msg + "</font>";
                break;
            case ERR:
                msg = "<font color='#b40000'>" + msg + "</font>";
                break;
        }
        mLogView.append(Html.fromHtml(msg));
        mLogView.append("\n");

        // limit to max amount of lines (2000)
        int limitLines = 2000;
        // getLineCount counts the lines of the current layout, while the trim below counts '\n'
        // characters, so the two measures differ when lines wrap.
        int countLines = mLogView.getLineCount();
        countLines -= limitLines;
        if (countLines > 0) {
            int index = -1;
            CharSequence chars = mLogView.getText();
            // Walks to the newline that ends the countLines-th line. For example, at 2003 lines
            // countLines is 3 and index stops on the third '\n'. If the text runs out first, index
            // ends at chars.length().
            for (int i = 0; i < countLines; i++) {
                do {
                    index++;
                    if (index < chars.length()) {
                        if (chars.charAt(index) == '\n') {
                            break;
                        }
                    } else {
                        break;
                    }
                } while (true);
            }
            // Deletes up to and including that newline; when too few newlines were found, the
            // whole log is cleared instead.
            if (index < chars.length()) {
                mLogView.getEditableText().delete(0, index + 1);
            } else {
                mLogView.setText("");
            }
        }

        // scroll to the bottom after 100ms
        mContentScrollView.postDelayed(() -> mContentScrollView.scrollTo(0, mContentScrollView.getBottom()), 100);
    }
}
