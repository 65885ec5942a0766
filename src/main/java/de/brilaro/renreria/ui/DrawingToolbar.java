/*
 * Builds and drives the drawing toolbar: a width button, a color button, a tool spinner and undo,
 * redo and delete-all buttons, all inflated from one layout. The constructor wires the pen
 * controls to edit the shared current PenSettings, either through width and color dialogs or by
 * switching the pen mode from the spinner. Each change ends in updateView, which posts to the main
 * looper and there syncs the spinner, the color button's visibility, the tool settings view, the
 * undo/redo enabled state and the width preview with the current pen. Stroke editing is handed to
 * a StrokeModifierInterface given later through setStrokeModifierInterface, and until one is set
 * the edit buttons only refresh the view.
 */
package de.brilaro.renreria.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.android.views.colorpicker.ViewColorPicker;
import de.brilaro.renreria.R;
import de.brilaro.renreria.model.PenSettings;
import de.brilaro.renreria.ui.util.PointDraw;

import java.util.ArrayList;
import java.util.List;

/**
 * This tool bar is particularly for the Renreria drawing functionality.
 *
 */
public class DrawingToolbar {

  /**
   * A <CODE>StrokeModifierInterface </CODE> class is a simple interface to handle the basic editing
   * functionality.
   *
   */
  interface StrokeModifierInterface {
    /**
     * The toolbar asks canUndo and canRedo both to enable its buttons in updateView and to guard
     * each undo or redo click, so these should be cheap and consistent with the action methods.
     */
    boolean canUndo();

    boolean canRedo();

    void undoLastAction();

    void redoLastAction();

    /**
     * Called by the delete button without any prior check, so it must cope with there being
     * nothing to delete.
     */
    void deleteAllStrokes();
  }

  /**
   * This drawable draws the current pen color as background of the color button. The color is
   * drawn over a checkered bitmap so that its transparency is visible.
   *
   */
  class BackgroundDraw extends Drawable {

    /**
     * The paint is reused across draws, so any style or width set for the eraser stays set on
     * later draws.
     */
    Paint paint = new Paint();
    Bitmap backgroundBitmap;

    public BackgroundDraw() {
      // Inner class: it reads the toolbar's context here and the toolbar's current penSettings on
      // every draw, so swapping the pen takes effect at the next invalidate.
      backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_checked);
    }

    @Override
    public void draw(Canvas canvas) {
      // Layers, bottom to top: a black fill, the checkered bitmap inset by this spacing, then a
      // rectangle in the pen color over the same inset area, so a translucent color shows the
      // checks through it.
      int spacing = UIProperties.dipToPix(1);
      int color = Color.BLACK;
      canvas.drawColor(color);
      color = penSettings.getColor();

      // For an eraser no color is shown; the rectangle becomes a thin black outline instead of a
      // color fill.
      if(penSettings.isEraser()) {
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        color = Color.BLACK;
      }

      paint.setColor(color);
      // The checkered layer is skipped if the resource could not be decoded, leaving just black
      // under the color.
      if(backgroundBitmap != null) {
        canvas.drawBitmap(backgroundBitmap, new Rect(0, 0, canvas.getWidth(), backgroundBitmap.getHeight()), new Rect(
            spacing, spacing, canvas.getWidth() - spacing, canvas.getHeight() - spacing), new Paint());
      }

      canvas.drawRect(
          new Rect(spacing, spacing, canvas.getWidth() - spacing,
              canvas.getHeight() - spacing),
          paint);
    }

    /**
     * Alpha and color filters are ignored, and the opacity is reported as unknown.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
      return PixelFormat.UNKNOWN;
    }
  }

  /**
   * Used for inflating, resources, dialogs and new settings views; kept for the toolbar's
   * lifetime.
   */
  private Context context;

  private ViewGroup mainLayout;
  /**
   * Rebuilt on each updateView run and null before the first one has run on the main thread.
   */
  private ToolSettings toolSettingsInstance;

  private View drawingToolWidth;
  private Button penColor;
  private Spinner toolsSpinner;
  private ImageButton btnUndo;
  private ImageButton btnRedo;
  private ImageButton btDeleteAll;
  private PointDraw toolWidthDrawable;

  // settings view
  private int settingsViewMinWidth;
  /**
   * May be null (two-argument constructor); the color dialog only records picked colors when it is
   * set.
   */
  private RecentColorController recentColorController;

  /**
   * The last pen and eraser handed in or defaulted; penSettings is set to one of them by the
   * constructor and setters.
   */
  private PenSettings editedPen;
  private PenSettings editedEraser;
  /**
   * The pen every control reads and writes in place; the spinner mutates this object rather than
   * replacing it.
   */
  private PenSettings penSettings;
  /**
   * Read and written under the toolbar's monitor in the click handlers and
   * setStrokeModifierInterface.
   */
  private StrokeModifierInterface strokeModifierInterface;

  public DrawingToolbar(Context context, PenSettings penToEdit) {
    this(context, penToEdit, null);
  }

  public DrawingToolbar(final Context context, PenSettings penToEdit, RecentColorController recentColorController) {

    this.context = context;
    this.penSettings = penToEdit;
    this.recentColorController = recentColorController;

    // Whichever of pen or eraser is not passed in gets a fresh default below, so both fields are
    // non-null after the constructor.
    if(penToEdit.isEraser())
      editedEraser = penToEdit;
    else
      editedPen = penToEdit;

    if(editedPen == null)
      editedPen = new PenSettings();

    if(editedEraser == null) {
      editedEraser = new PenSettings();
      // A new PenSettings is turned into an eraser keeping its own default width.
      editedEraser.makeEraser(editedEraser.getWidth());
    }

    LayoutInflater inflater = LayoutInflater.from(context);
    mainLayout = (ViewGroup) inflater.inflate(R.layout.drawing_toolbar_layout, null);
    // Registering a listener makes the layout clickable, so taps on its empty areas are consumed
    // here instead of reaching views behind it.
    mainLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // by default we want to disable the click event of the
        // toolbar
      }
    });

    drawingToolWidth = mainLayout.findViewById(R.id.drawing_tool_width);
    // The preview starts from editedPen's width even when an eraser was passed in; updateView
    // later points it at penSettings.
    toolWidthDrawable = new PointDraw(context, (int) editedPen.getWidth(), penSettings);
    drawingToolWidth.setBackgroundDrawable(toolWidthDrawable);

    drawingToolWidth.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The picker edits penSettings directly, so the dialog needs no apply step; OK just closes
        // it and the dismiss handler refreshes the view.
        DrawingToolWidthPicker widthPicker = new DrawingToolWidthPicker(context, penSettings);

        DialogContent dia =
            Dlg.buildContent(context).addButtonOk(new OnClickListener() {
              @Override
              public void onClick(Dialog dia) {
                dia.dismiss();
              }
            }).setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMinWidth(UIProperties.dipToPix(200)))
                .setContent(widthPicker.getMainLayout()).create();
        dia.show().setOnDismissListener(new Dialog.ListenerOnDismiss<DialogContent>() {
          @Override
          public void onDismiss(DialogContent dia, boolean canceledBySystem) {
            updateView();
          }
        });

      }
    });

    penColor = (Button) mainLayout.findViewById(R.id.drawing_tool_color);
    penColor.setBackgroundDrawable(new BackgroundDraw());
    penColor.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The picker starts at the current color; the pen is only changed on OK, while Cancel
        // refreshes the view and leaves the pen alone.
        final int color = penSettings.getColor();

        final ViewColorPicker viewColorPicker = new ViewColorPicker(context, recentColorController, color, Color.BLACK, true);

        DialogContent dialog = Dlg.buildContent(context)
            .setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMaxHeight(UIProperties.dipToPix(500)))
            .setTitle(R.string.pb_button_effects_change_color)
            .addButtonCancel(new OnClickListener() {
              @Override
              public void onClick(Dialog dia) {
                updateView();
                dia.dismiss();
              }
            })
            .addButtonOk(new OnClickListener() {
              @Override
              public void onClick(Dialog dia) {
                int color = viewColorPicker.getColor();
                penSettings.setColor(color);
                if(recentColorController != null)
                  recentColorController.addColor(color);
                updateView();
                dia.dismiss();
              }
            }).setContent(viewColorPicker).disableScrollView().create();
        dialog.show();
      }
    });

    // Both entries share editedPen and differ only in the variable width flag that onItemSelected
    // applies to the current pen.
    final List<ToolSpinnerItem> items = new ArrayList<ToolSpinnerItem>();

    items.add(new ToolSpinnerItem(R.drawable.uis_editor_tool_ic_pen, context.getString(R.string.tool_brush), editedPen, false, true));
    items.add(new ToolSpinnerItem(R.drawable.uis_editor_tool_edit, context.getString(R.string.tool_pen), editedPen, false, false));

    toolsSpinner = (Spinner) mainLayout.findViewById(R.id.drawing_tools_spinner);
    final ArrayAdapter<ToolSpinnerItem> toolsAdapter = new ArrayAdapter<ToolSpinnerItem>(context, android.R.layout.simple_spinner_item, items) {

      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LinearLayout newView = getToolView(position, convertView, true);
        newView.setBackgroundResource(R.drawable.spinner_background);
        newView.setMinimumHeight(UIProperties.GetMinSize());
        return newView;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout newView = getToolView(position, convertView, false);
        return newView;
      }

      // Shared by both views: the closed spinner shows only the icon, while the dropdown rows add
      // the label and a minimum height.
      private LinearLayout getToolView(final int position, View convertView, boolean includeText) {
        LinearLayout res;
        // A recycled row is cleared and refilled, which relies on every view this adapter returns
        // being a LinearLayout.
        if(convertView == null) {
          res = new LinearLayout(context);
        } else {
          res = (LinearLayout) convertView;
          res.removeAllViews();
        }
        ImageView imageView = new ImageView(context) {
          @Override
          protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The icon height is forced to the action bar height minus four paddings; for example
            // a 56 px bar with 4 px padding gives 40 px icons, while the width is left to the
            // parent spec.
            super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                    context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) - UIProperties.GetPadding() * 4,
                    MeasureSpec.EXACTLY));
          }
        };
        imageView.setImageResource(getItem(position).getImageRes());

        TextView textView = null;
        if(includeText) {
          textView = new TextView(context);
          textView.setTextColor(Color.WHITE);
          textView.setGravity(Gravity.CENTER_VERTICAL);
          textView.setText(getItem(position).getText());
          textView.setPadding(0, 0, UIProperties.GetPadding(), 0);
        }

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_VERTICAL;
        res.addView(imageView, param);
        if(includeText) {
          res.addView(textView, param);
        }

        return res;
      }

    };
    toolsSpinner.setAdapter(toolsAdapter);

    toolsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        ToolSpinnerItem tsItem = toolsAdapter.getItem(position);

        // Converts the current pen in place, keeping its width and, for a color pen, its color,
        // then sets the variable width flag from the chosen item.
        if(tsItem.isEraser()) {
          penSettings.makeEraser(penSettings.getWidth());
        } else {
          penSettings.makeColorPen(penSettings.getColor(), penSettings.getWidth());
          penSettings.setVariableWidth(tsItem.isHasVariableWidth());
        }
        updateView();
      }
    });

    btnUndo = (ImageButton) mainLayout.findViewById(R.id.drawing_tool_undo);
    btnRedo = (ImageButton) mainLayout.findViewById(R.id.drawing_tool_redo);
    btDeleteAll = (ImageButton) mainLayout.findViewById(R.id.drawing_tool_delete);

    btnUndo.setBackgroundDrawable(getSelectedItemBackground());

    btnRedo.setBackgroundDrawable(getSelectedItemBackground());
    btDeleteAll.setBackgroundDrawable(getSelectedItemBackground());

    btnRedo.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Locking on the toolbar matches the synchronized setStrokeModifierInterface, so the
        // handler cannot be swapped mid-action; the local copy keeps the check and the call on the
        // same object.
        synchronized(DrawingToolbar.this) {
          StrokeModifierInterface handler = strokeModifierInterface;
          if(handler != null) {
            if(handler.canRedo()) {
              handler.redoLastAction();
            }
          }
        }
        // Runs outside the lock; updateView only posts, and the undo/redo state is re-read when
        // the post runs.
        updateView();
      }
    });
    btnUndo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        synchronized(DrawingToolbar.this) {
          StrokeModifierInterface handler = strokeModifierInterface;
          if(handler != null) {
            if(handler.canUndo()) {
              handler.undoLastAction();
            }
          }
        }

        updateView();
      }
    });
    btDeleteAll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        synchronized(DrawingToolbar.this) {
          StrokeModifierInterface handler = strokeModifierInterface;
          if(handler != null) {
            handler.deleteAllStrokes();
          }
        }
        updateView();
      }
    });

    updateView();
  }

  public ViewGroup getMainLayout() {
    return mainLayout;
  }

  /**
   * Resolves the theme's selectableItemBackground; called once per button so each gets its own
   * drawable, and the TypedArray is recycled as the API requires.
   */
  public Drawable getSelectedItemBackground() {

    int[] attrs = {android.R.attr.selectableItemBackground};
    TypedArray ta = context.obtainStyledAttributes(attrs);
    Drawable res = ta.getDrawable(0);
    ta.recycle();

    return res;
  }

  /**
   * Returns null until updateView's posted runnable has run, and a later updateView builds a new
   * instance, so callers should fetch this again after each change.
   */
  public ViewGroup getToolSettingsLayout() {
    if(toolSettingsInstance != null)
      return toolSettingsInstance.getMainLayout();
    return null;
  }

  public void setSettingsClickListener(View.OnClickListener l) {
  }

  public void setSettingsViewMinWidth(int width) {
    // Applied only when updateView next rebuilds the settings view, not to the current one.
    this.settingsViewMinWidth = width;
  }

  /**
   * A null pen is replaced by a default color pen; the given pen becomes the current one and the
   * eraser is kept for later.
   */
  public void setPen(PenSettings pen) {
    if(pen == null) {
      pen = new PenSettings();
      pen.makeColorPen(pen.getColor(), pen.getWidth());
    }
    this.editedPen = pen;
    this.penSettings = editedPen;
    updateView();
  }

  /**
   * A null eraser is replaced by a default eraser with its default width; it then becomes the
   * current pen.
   */
  public void setEraser(PenSettings eraser) {
    if(eraser == null) {
      eraser = new PenSettings();
      eraser.makeEraser(eraser.getWidth());
    }
    this.editedEraser = eraser;
    this.penSettings = editedEraser;
    updateView();
  }

  /**
   * The pen must not be null, as isEraser is called on it; it is stored as pen or eraser by its
   * own type.
   */
  public void setPenToEdit(PenSettings pen) {
    this.penSettings = pen;
    if(penSettings.isEraser())
      editedEraser = pen;
    else
      editedPen = pen;

    updateView();
  }

  public PenSettings getCurrentSettings() {
    return penSettings;
  }

  void updateView() {
    // Posting lets this be called from any thread; all view updates run later on the main thread
    // and read penSettings as it is then, not at call time.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        boolean isEraser = penSettings.isEraser();
        // The mode is derived from two flags: eraser wins, otherwise variable width means the
        // brush entry and fixed width means the pen entry.
        boolean isPen = !isEraser && penSettings.isVariableWidth();
        boolean isEdit = !isEraser && !penSettings.isVariableWidth();

        // update spinner selection
        if(isEraser)
          toolsSpinner.setSelection(2);
        else if(isPen)
          toolsSpinner.setSelection(0);
        else if(isEdit)
          toolsSpinner.setSelection(1);

        // update tool settings view
        toolSettingsInstance = null;

        // A fresh settings view is built on every run, sized to settingsViewMinWidth; the color
        // button is hidden for erasers but stays laid out, as INVISIBLE keeps its space.
        if(penSettings.isEraser()) {
          toolSettingsInstance = new DrawingToolEraserSettings(context, penSettings);
          toolSettingsInstance.getMainLayout().setMinimumWidth(settingsViewMinWidth);
          penColor.setVisibility(View.INVISIBLE);
        } else {
          penColor.setVisibility(View.VISIBLE);
          penColor.invalidate();

          if(penSettings.isVariableWidth())
            toolSettingsInstance = new DrawingToolPenSettings(context, penSettings, recentColorController);
          else
            toolSettingsInstance = new DrawingToolPenSettings(context, penSettings, recentColorController);

          toolSettingsInstance.getMainLayout().setMinimumWidth(settingsViewMinWidth);
        }

        // update undo, redo
        boolean canUndo = false;
        // Without a handler both buttons are disabled; the delete button's state is never changed
        // here.
        boolean canRedo = false;
        if(strokeModifierInterface != null) {
          canUndo = strokeModifierInterface.canUndo();
          canRedo = strokeModifierInterface.canRedo();
        }

        btnUndo.setEnabled(canUndo);
        btnRedo.setEnabled(canRedo);

        // Update tool width's background
        toolWidthDrawable.setPen(penSettings);
        drawingToolWidth.postInvalidate();

        mainLayout.postInvalidate();
      }
    });
  }

  /**
   * Synchronized on the same monitor the button handlers lock, so a new handler is seen by the
   * next click; the buttons' enabled state only updates at the next updateView.
   */
  synchronized void setStrokeModifierInterface(StrokeModifierInterface handler) {
    strokeModifierInterface = handler;
  }
}
