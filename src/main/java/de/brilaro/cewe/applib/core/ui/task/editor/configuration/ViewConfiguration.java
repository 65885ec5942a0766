package de.brilaro.cewe.applib.core.ui.task.editor.configuration;

import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.Asterisks;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.form.TextViewWithHint;
import de.brilaro.cewe.applib.core.utils.NewlineFilter;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.cart.CartManagerFactory;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.log.Log;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartManager;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.CostType;

import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.Procedure;

/**
 * The common view configuration for configuration editors.
 * It contains a {@link TextInputWithHint} with a {@link TextInputEditText} showing the project name,
 * an optional product name label and, once {@link #getContentView()} is called, a price section.
 * Further rows and views can be added with {@link #addRow(TextView, View)} and {@link #addView(View)}.
 */
public class ViewConfiguration {

  private UIController mController;
  private LinearLayout mContentView;
  private TextInputWithHint mProjectName;
  private int mArticleId;
  private TextViewWithHint mProductName;
  private boolean mPortoIncluded;
  private AppCompatTextView mShippingNotice;
  private TextViewWithHint mPriceTxt;
  /**
   * All price workers are forked into this group so that destroy() can stop every calculation that
   * is still running with one call.
   */
  private ThreadGroup mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), ViewConfiguration.this.getClass().getSimpleName());
  private Thread mPriceCalc;
  private CWProject mProject;


  /**
   * With this method you get a initialized View configuration, containing a
   * edit text with hint label, showing the project name
   *
   * @param controller           needed to get the context to add the settings button a text areas etc.
   * @param articleId            the article id; if not 0, a product name label is shown
   * @param project              the {@link CWProject}, referenced to the project name and its model
   * @param isProjectNameEnabled define, if the project name is editable or not
   */
  public ViewConfiguration(UIController controller, int articleId, CWProject project, boolean isProjectNameEnabled) {

    this.mController = controller;
    this.mArticleId = articleId;
    this.mProject = project;
    this.mPortoIncluded = false;
    initUI(isProjectNameEnabled);
  }

  /**
   * Initialize the basic view configuration.
   * The padding is set by a UIProperties implementation.
   * The labels for project name and product name have hints in them.
   * The product name label is only initialized, if the article id is not 0
   */
  private void initUI(boolean isProjectNameEditable) {

    Context ctx = mController.getContext();
    int margin = UIProperties.GetMargin();

    mContentView = new LinearLayout(ctx);
    mContentView.setPadding(margin, margin, margin, margin);
    mContentView.setOrientation(LinearLayout.VERTICAL);

    mContentView.setFocusable(true);
    mContentView.setFocusableInTouchMode(true);

    // The container takes focus first, so that the project name field does not grab focus and open
    // the keyboard when the view is shown.
    mContentView.requestFocus();


    mProjectName = new TextInputWithHint(ctx);
    TextInputEditText editText = new TextInputEditText(ctx);
    // The filter is there so that the project name stays a single line even when text is pasted.
    editText.setFilters(new InputFilter[]{new NewlineFilter()});

    if (!isProjectNameEditable) {
      editText.setEnabled(false);
      mProjectName.setEnabled(false);
    }

    mProjectName.addView(editText);
    mProjectName.setHint(ctx.getString(R.string.property_project_name));
    mProjectName.setSingleLine(true);
    mProjectName.setMinWidth(UIProperties.dipToPix(102.0F, 88.0F, 74.0F));
    mProjectName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    mProjectName.setText(mProject.getDisplayName());
    mContentView.addView(mProjectName);

    // An article id of 0 means no product label is created. setProductName and updateProductName
    // then need a non-zero id, because mProductName stays null.
    if (mArticleId != 0) {

      mProductName = new TextViewWithHint(ctx);
      mProductName.setHint(R.string.libcewe1_pricesview_product);
      try {
        String articleNameById = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider().getName(mArticleId);
        mProductName.setText(articleNameById);
        mProductName.setMinEms(5);
        mProductName.setMaxEms(5);
      } catch (EntityNotFoundException e) {
        LoggerFactory.getLogger(getClass()).warn("failed to retrieve product name for " + mArticleId, e);
      }


      this.addView(mProductName);
    }

  }

  public void setProductName(String productName) {
    mProductName.setText(productName);
  }

  /**
   * After creating a ViewConfiguration, it is possible to receive the current design
   *
   * @return a view ready to draw on some UIElements at the right place (add a new section to the
   * existing design)
   */
  public View getContentView() {

    Context ctx = mController.getContext();

    // view containing the price
    LinearLayout linearLayout = new LinearLayout(ctx);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    // A new price label is created on every call. Workers always write to whichever label is
    // stored at the moment they post to the main thread.
    mPriceTxt = new TextViewWithHint(ctx);
    mPriceTxt.setHint(R.string.c_price);

    // initialize a new calculation thread (it is possible, that there is still an old thread for
    // calculation).
    // If this is running, we kill the old calculation process and start a new one
    synchronized (this) {

      // The previous worker is captured inside the lock, so two quick calls cannot both see the
      // same old thread. The new worker kills the old one itself, off the calling thread, before
      // showing the placeholder text.
      final Thread priceCalcOld = mPriceCalc;

      mPriceCalc = Forked.forkInto(mThreads,
          () -> {

            Money resultPrice = null;
            try {
              // An old calculation that is killed returns through its InterruptedException branch
              // without touching the label. A stale price therefore never overwrites the newer
              // "calculating" text.
              Interrupt.killThread(priceCalcOld);
              main.run(() -> mPriceTxt.setText(R.string.ph_calculate_price));
              resultPrice = calculatePrice(mProject);
            } catch (InterruptedException e) {
              return;
            } catch (ExecutionException e) {
              Log.e(getClass(), e);
            }

            // A null price here means the calculation failed with an ExecutionException, and the
            // label then shows the error string instead of a price.
            final Money finalResultPrice = resultPrice;
            main.run(() -> {
              if (finalResultPrice != null) {
                mPriceTxt.setText(Formatter.formatMoney(mController.getContext(), finalResultPrice, Asterisks.LEVEL_NONE));
              } else {
                mPriceTxt.setText(R.string.say_error);
              }
            });
          }
      );
    }

    mShippingNotice = new AppCompatTextView(ctx);
    // mPortoIncluded is only read here, so setPortoIncluded must be called before getContentView
    // to have an effect.
    if (mPortoIncluded) {
      mShippingNotice.setText(Html.fromHtml(ctx.getString(R.string.c_incl_porto)));
    } else {
      mShippingNotice.setText(Html.fromHtml(ctx.getString(R.string.c_plus_porto)));
    }
    mShippingNotice.setTextAppearance(mController.getContext(), R.style.TextAppearance_Footnote);

    // set up the price label according to the design
    linearLayout.addView(mPriceTxt);
    linearLayout.addView(mShippingNotice);
    // Every call appends another price section to the same container, so this method is meant to
    // be called once.
    this.addView(linearLayout);

    return mContentView;
  }

  /**
   * Returns the current string, written in {@link ViewConfiguration#mProjectName}
   *
   * @return current string of project name label
   */
  public String getProjectName() {
    return mProjectName.getText();
  }

  /**
   * Set up a listener to get informed if user clicks "incl. porto" or "add porto"
   *
   * @param listener listener for click events
   */
  public void setOnShippingNoticeListener(View.OnClickListener listener) {

    // The listener is only set if getContentView has already created the notice. A call made
    // before that has no effect.
    if (mShippingNotice != null) {
      mShippingNotice.setOnClickListener(listener);
    }
  }

  /**
   * Add the given view as a new Row in the title/view mode.
   *
   * @param title  the title of the row, this is always left of the given views
   * @param second the view, you want to place behind the title
   */
  public void addRow(TextView title, View second) {
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    titleParams.setMargins(0, 0, UIProperties.GetMargin(), 0);

    LinearLayout parent = new LinearLayout(mController.getContext());
    parent.addView(title, titleParams);
    parent.addView(second);


    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // These margins match addView, so rows and whole views line up the same way.
    params.setMargins(UIProperties.GetPadding() / 2,
        UIProperties.GetMargin(),
        UIProperties.GetMargin(), 0);

    mContentView.addView(parent, params);
  }

  /**
   * Adds a whole row to the {@link #mContentView}
   * Sets some standard parameter to the appearance of the view
   *
   * @param row the row you want to place there
   * @see #addRow(TextView, View)
   */
  public void addView(View row) {

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    params.setMargins(UIProperties.GetPadding() / 2, UIProperties.GetMargin(), UIProperties.GetMargin(), 0);

    mContentView.addView(row, params);
  }

  /**
   * Tells the configuration, if the porto is included or not.
   * Depending on the param, the shipping notice created in {@link #getContentView()}
   * says "incl. porto" (true) or "plus porto" (false)
   *
   * @param portoIncluded whether the porto is included
   */
  public void setPortoIncluded(boolean portoIncluded) {
    mPortoIncluded = portoIncluded;
  }

  /**
   * Updates the name of the product regarding
   * the given artId.
   * If the id is not correct, a warning is logged.
   *
   * @param artId the article id we want to update the name
   */
  public void updateProductName(int artId) {
    // Only the label changes here. The displayed price is not recalculated for the new id.
    mArticleId = artId;
    try {
      String articleName = mController.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider().getName(mArticleId);
      mProductName.setText(articleName);
    } catch (EntityNotFoundException e) {
      LoggerFactory.getLogger(getClass()).warn("failed to update Product name in Configuration Dialog", e);
    }
  }

  /**
   * Does the same, as {@link ViewConfiguration#calculatePriceWithDifferentArtId(int, Procedure)}
   * without a model modifier.
   *
   * @param artId another article id
   */
  public void calculatePriceWithDifferentArtId(int artId) {
    calculatePriceWithDifferentArtId(artId, null);
  }

  /**
   * calculation of a new price with another
   * article id.
   * Saves the project, creates a copy of it, sets the given article id on the copy,
   * calculates its price, shows it in the price label and removes the copy again.
   *
   * @param artId               another article id
   * @param clonedModelModifier is used to let the caller modify the model after cloning it
   */
  public void calculatePriceWithDifferentArtId(int artId, Procedure<ProjectDocument> clonedModelModifier) {

    synchronized (this) {

      final Thread priceCalcOld = mPriceCalc;

      mPriceCalc = Forked.forkInto(mThreads, () -> {

        Money resultPrice = null;
        try {

          Interrupt.killThread(priceCalcOld);
          main.run(() -> mPriceTxt.setText(mController.getResources().getString(R.string.ph_calculate_price)));

          // The clone is made from the last saved state, so a project with no current history
          // snapshot is rejected before saving. The exception is logged by the catch-all below and
          // the label shows the error text.
          if ( mProject.getHistoryProvider( mProject ).getCurrent( ) == null) {
            throw new IllegalStateException( "history snapshot is null" );
          }
          mProject.save(CWProject.SafeKind.Maintenance );
          CWProject<ProjectDocument> cloneProject = (CWProject<ProjectDocument>) mProject.getProjects().createCopy(mProject.getId()).get();
          try {
            // Only the copy gets the new article id. The opened project keeps its own id, and the
            // displayed price is for a model that is never shown.
            cloneProject.getModel().get().setArticleId("" + artId);
            // The modifier runs on the copy's model after the article id is set, so it can also
            // override the article id.
            if (clonedModelModifier != null) {
              clonedModelModifier.apply(cloneProject.getModel().get());
            }

            resultPrice = calculatePrice(cloneProject);

          } finally {
            // The copy is removed even when the price calculation or the modifier throws. Each
            // call therefore leaves the project list as it was, apart from the save of the
            // original.
            mProject.getProjects().remove(cloneProject.getId());
          }

        } catch (InterruptedException e) {
          // This is the interrupt path, taken when a newer calculation or destroy() killed this
          // worker. Any other Throwable, including the IllegalStateException above, falls through
          // and shows the error text.
          return;
        } catch (Throwable e) {
          Log.e(getClass(), e);
        }

        final Money finalResultPrice = resultPrice;
        main.run(() -> {
              if (finalResultPrice != null) {
                mPriceTxt.setText(Formatter.formatMoney(mController.getContext(), finalResultPrice, Asterisks.LEVEL_NONE));
              } else {
                mPriceTxt.setText(R.string.say_error);
              }
            }
        );
      });
    }
  }

  /**
   * Calculate the price of the current project, use the {@link CartManager#getCartCalculation()}
   * Excludes shipping charges: {@link CostType#SHIPPING} is subtracted from {@link CostType#TOTAL}.
   * Understands a {@link InterruptedException} throwing to react on a thread interrupt.
   *
   * @param project a clone of the current project, with modified articleId (default: currently opened project)
   * @return the price, calculated out of the current project
   * @throws InterruptedException by external canceling
   * @throws ExecutionException   if the cart calculation fails
   */
  private Money calculatePrice(CWProject project) throws InterruptedException, ExecutionException {

    // The interrupt flag is checked before and after the slow cart calculation. A superseded
    // worker then stops without saving or reporting a price. Thread.interrupted() clears the flag,
    // so the throw is the only signal that remains.
    if (Thread.interrupted()) {
      throw new InterruptedException();
    }

    project.save(CWProject.SafeKind.Maintenance);

    // A separate, fresh cart is used so that the user's real cart is never changed by a price
    // preview.
    CartManager cartM = CartManagerFactory.manageCart(
        new Cart(),
        project.getProjects(),
        mController.getCEWE().getModule(CWMResources.class).getFactory(),
        mController.getCEWE().getModule(CWMXTCIService.class).getXTCI());

    cartM.resetCart();
    // The delivery type is copied from the user's real cart so the preview uses the same shipping
    // choice. If the real cart has none, the first known delivery type is used.
    CEWECartProperties cartProps = new CEWECartProperties(mController.getCEWE().getModule(CWMCart.class).getCartmanager().getCart().getProperties());
    CEWECartProperties clonePros = new CEWECartProperties(cartM.getCart().getProperties());
    clonePros.setDeliveryType(cartProps.getDeliveryType());
    setDeliveryTypeToDefault(clonePros);
    cartM.addOrder(project.getId());


    CartOrderpartsCalculations calculation = cartM.getCartCalculation().get();
    if (Thread.interrupted()) {
      throw new InterruptedException();
    }

    // Shipping is shown as a separate notice, so the price shown is the gross total minus gross
    // shipping. For example, 24.99 total with 4.99 shipping gives 20.00.
    Money shippingPrice = calculation.getCost(CostType.SHIPPING).getGross();
    Money total = calculation.getCost(CostType.TOTAL).getGross();

    return total.subtract(shippingPrice);
  }

  /**
   * Sets the given properties to default delivery type
   *
   * @param props properties, you want to set default delivery type
   */
  private void setDeliveryTypeToDefault(CEWECartProperties props) {


    try {
      // An existing delivery type is kept. Only a missing one is replaced, with the first entry of
      // the provider's list. A failed lookup leaves the type null and is only printed.
      if (props.getDeliveryType() == null) {
        DeliveryType deliveryType = mController.getCEWE().getModule(CWMResources.class).
            getFactory().
            getArticleProvider().
            getDeliveryTypes().get(0);

        props.setDeliveryType(deliveryType);
      }
    } catch (EntityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Call this method, if you want to destroy, without use this object again
   */
  public void destroy() {

    // Killing the group may block, so it runs on its own thread to keep the caller, usually the UI
    // thread, free.
    Forked.fork(() -> {
      try {
        Interrupt.killThreadGroup(mThreads);
      } catch (InterruptedException e) {
      }
    });
    setOnShippingNoticeListener(null);
  }
}
