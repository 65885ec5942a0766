/*
 * Provides the editor's context menu bar for an HTML text area, with buttons to change the
 * background colour, edit the text, change the font, draw, and change the border, stacking order
 * or removal through base-class helpers. The constructor builds all buttons once via initUI, and
 * updateButtons later decides which are visible for the area currently held in mSelectedArea. Text
 * editing runs through showTextEditor, which opens a dialog prefilled with the area's text and
 * reports the result through the MenuBarHtmlListener registered with setListenerHtml.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.emoji.widget.EmojiAppCompatEditText;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.PaintAction;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.draw.DrawController;
import de.brilaro.cewe.applib.core.ui.views.colorpicker.ViewColorTable;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.CWColor;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.RefinementType;

import java.util.List;

class MenuBarHtml extends AbsMenuBar<AreaHtml>{

    /**
     * Callbacks to the host screen; onTextChanged receives the plain dialog text, and
     * onEditorClosed fires on every dismissal of the text dialog, whether through OK or otherwise.
     */
    public interface MenuBarHtmlListener{
        public void onEditorClosed();
        public void onAreaDraw(final AreaHtml area);
        public void onChangeFontSettings(AreaHtml area);
        public void onTextChanged(String text);
    }

    private MenuBarHtmlListener mListenerHtml;
    private ViewIconTextFixedWidth mBtnHandWriting;
    private ViewIconTextFixedWidth mBtnSignature;
    private ViewIconTextFixedWidth mBtnChangeFont;
    private ViewIconTextFixedWidth mBtnBackground;
    private RecentColorController mRecentColorController;

    /**
     * The recent-colour controller is read from the editor before initUI runs, so it is already
     * set when the buttons are built.
     */
    public MenuBarHtml(UIS_Editor editorUI, CWProject<? extends ProjectDocument> project){
        super(editorUI, project);
        mRecentColorController = editorUI.getRecentColorController();
        initUI();
    }

    /**
     * Opens the same text dialog as the keyboard button.
     */
    @Override
    protected void edit() {
        showTextEditor();
    }

    protected void initUI(){
        // The multi-colour background list is fetched once here and shared by every later opening
        // of the colour dialog.
        CWMResources res = mEditor.getController().getCEWE().getModule(CWMResources.class);
        final List<CWColor> cwColors = res.getFactory().getBackgroundProvider().getMultiColorBackgrounds();
        mBtnBackground = addButton(R.drawable.ic_format_color_fill_white_48dp, R.string.pen_settings_color);
        mBtnBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour table starts on the area's current background colour.
                final int color = mSelectedArea.getBackgroundColor();
                final ViewColorTable colorTable = new ViewColorTable(mEditor.getController(), color, cwColors, mEditor.getRecentBackgroundColorController());
                Dlg.buildContent(mEditor.getContext())
                        .setContent(colorTable)
                        .disableScrollView()
                        .setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMaxWidthHeight(UIProperties.dipToPix(600), UIProperties.dipToPix(600)))
                        .setTitle(R.string.pb_choose_color)
                        .addButton(TextRes.from(R.string.no_background), new de.brilaro.android.core.ui.dialogs.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // Color.TRANSPARENT is 0, so the area keeps no visible fill, and
                                // the invalidate call makes the engine redraw it.
                                mSelectedArea.setBackgroundColor(Color.TRANSPARENT);
                                mEditor.getPrjEngineCtrl().invalidate();
                                dialog.dismiss();
                            }
                        })
                        .addButtonOk(dialog1 -> {
                            // The chosen colour goes into both recent lists, the general one and
                            // the background one, so it appears in later pickers of either kind.
                            CWColor color1 = colorTable.getColor();
                            mSelectedArea.setBackgroundColor(color1.getColor());
                            mEditor.getRecentColorController().addColor(color1.getColor());
                            mEditor.getRecentBackgroundColorController().addColor(color1.getColor());
                            mEditor.getPrjEngineCtrl().invalidate();
                            dialog1.dismiss();
                        })
                        .create().show();
            }
        });
        // This label is replaced with a different string each time updateButtons runs.
        mBtnHandWriting = addButton(R.drawable.icon_content_keyboard, R.string.button_edit);
        mBtnHandWriting.setOnClickListener(v -> showTextEditor());
        mBtnChangeFont = addButton(R.drawable.icon_font_changefont, R.string.dlg_edit_font);
        mBtnChangeFont.setOnClickListener(v -> mListenerHtml.onChangeFontSettings(mSelectedArea));
        mBtnSignature = addButton(R.drawable.icon_content_handwriting, R.string.pb_hint_emptytext_signature_2);
        mBtnSignature.setOnClickListener(v -> {
            if(mListenerHtml != null){
                mListenerHtml.onAreaDraw(mSelectedArea);
            }
            // The tracking entry is logged even when no listener is registered.
            Tracking.logAction(new TrackingAction(PaintAction.TEXT.name(), ActionType.LOG_ONLY));
        });
        addButtonAreaBorder();
        addButtonAreaUp();
        addButtonAreaDown();
        addButtonRemArea();
        // Relabels the remove button that addButtonRemArea created just above.
        setBtnRemoveText(R.string.editor_contextmenu_delete);
    }

    @Override
    protected void updateButtons() {
        // With no selected area there is nothing to show, and the base update is skipped too.
        if(mSelectedArea == null){
            return;
        }
        super.updateButtons();
        boolean isDrawingSupported = DrawController.isDrawingSupported();
        mBtnHandWriting.setText(R.string.pb_hint_emptytext_signature_1);
        // An area with fixed content but a variable background only allows colouring, so the edit
        // and remove buttons are hidden, the background button is shown, and drawing is forced
        // off. Any other area gets the reverse.
        if(mSelectedArea.getArea().getMarkerHelper().getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_VARIABLE_BACKGROUND)){
            mBtnHandWriting.setVisibility(View.GONE);
            mBtnBackground.setVisibility(View.VISIBLE);
            mBtnRemove.setVisibility(View.GONE);
            isDrawingSupported = false;
        } else {
            mBtnHandWriting.setVisibility(View.VISIBLE);
            mBtnBackground.setVisibility(View.GONE);
            mBtnRemove.setVisibility(View.VISIBLE);
        }
        // The signature button is visible only when drawing is supported in general and the area
        // is not restricted.
        if(isDrawingSupported){
            mBtnSignature.setVisibility(View.VISIBLE);
        } else {
            mBtnSignature.setVisibility(View.GONE);
        }
        mBtnChangeFont.setVisibility(View.VISIBLE);

    }

    private void showTextEditor(){
        // The area is captured when the dialog opens, so the dialog callbacks act on that area
        // even if the selection changes while it is open.
        final AreaHtml area = mSelectedArea;

        final EmojiAppCompatEditText editText = new EmojiAppCompatEditText(getContext());
        // The emoji count is unlimited, while the watcher from UtilEmojiCleaner strips unsupported
        // emojis as they are typed.
        editText.setMaxEmojiCount(Integer.MAX_VALUE);
        editText.addTextChangedListener(UtilEmojiCleaner.getUnsupportedEmojiDeletingTextWatcher(getContext()));

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        editText.setLines(5);
        // For example, a 1080 px wide phone gives a field 720 px wide, while a 1600 px tablet
        // gives 800 px.
        int w = UIProperties.IsScreenSmarphone() ? metrics.widthPixels * 2 / 3 : metrics.widthPixels / 2;
        editText.setWidth(w);
        editText.setSingleLine(false);
        editText.setGravity(Gravity.TOP);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setText(IHtmlTextEditorPPM.editHTML(area).getText());

        // The positive button gets a null listener here and its real handler in onShow. A plain
        // View listener does not close the dialog by itself, so the dialog can stay open when
        // emojis are removed.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(editText).setPositiveButton(R.string.button_okay, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean doSetUpdatedText = true;

                        Editable editable = editText.getText();
                        // Emojis are rejected only when the area has refinement enabled and the
                        // project's refinement type is not NONE. In that case they are deleted
                        // from the field, a toast is shown and the dialog stays open, so the user
                        // sees the cleaned text and presses OK again.
                        if(area.isRefinementEnabled()){
                            RefinementType rftp = UtilProject.getRefinementType((ProjectDocument) mProject.getModel().get());
                            if(rftp != RefinementType.NONE) {
                                if (editable != null && UtilEmojiCleaner.hasEmojis(editable)) {
                                    UtilEmojiCleaner.deleteAllEmojis(editable);
                                    UtilEmojiCleaner.showEmojiNotSupportedToast(getContext());
                                    doSetUpdatedText = false;
                                }
                            }
                        }

                        // Without a listener the text is not passed on, but the dialog still
                        // closes. An empty text also switches off refinement on the area before
                        // the buttons are refreshed.
                        if(doSetUpdatedText){
                            if(mListenerHtml != null){
                                mListenerHtml.onTextChanged(editText.getText().toString());
                                if(editText.getText().toString().equals("")){
                                    area.setRefinementEnabled(false);
                                }
                                updateButtons();
                            }
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // After the host is told, the edit text is detached from its dialog parent, and
                // the dismiss listener clears itself so this block runs only once.
                if(mListenerHtml != null){
                    mListenerHtml.onEditorClosed();
                }
                ((ViewGroup) editText.getParent()).removeAllViews();
                alertDialog.setOnDismissListener(null);
            }
        });

        alertDialog.show();
        // ADJUST_RESIZE lets the dialog shrink above the soft keyboard instead of being covered by
        // it.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Posting delays the focus and keyboard request until the edit text is attached in the
        // shown dialog. SHOW_IMPLICIT asks for the keyboard as a non-forced request.
        editText.post(() -> {
            editText.requestFocus();
            InputMethodManager manager = (InputMethodManager) mController.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    /**
     * Replaces any previously registered listener.
     */
    public void setListenerHtml(MenuBarHtmlListener listener){
        mListenerHtml = listener;
    }

}
