/*
 * Shows one shopping-cart project in a details panel with a quantity stepper, a price line with a
 * clickable disclaimer, and actions to open, delete, duplicate or add a recipient. setModelProject
 * stores the ModelProject, which the inner ShoppingCartOptions reads for option visibility,
 * quantity limits and price, and then passes the project summary to setProject.
 * ShoppingCartOptions.setProject computes texts between two posted UI blocks, and a shared flag
 * cancels those blocks if the work is interrupted. Stepper clicks change a local amount and
 * restart a 250 ms delayed runnable, so a burst of clicks sends one quantity change to
 * ProjectActionCallback. Each action button cancels that pending runnable before calling the
 * callback and closing the view.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.project.PhotoworldProjectType;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewProject;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewProjectDetails;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

import std.datasource.DTO;
import std.datasource.abstractions.dao.DTDisplayName;

/**
 * Details view for a shopping cart project:
 * - Titel
 * - Details
 * - Mengenauswahl
 * - Bearbeiten
 * - Duplizieren
 * - Entfernen
 * - Gesamtpreis
 */

abstract public class ViewProductDetails extends ViewProjectDetails
{
    /**
     * Checked in the debounced runnable: a quantity change is sent only while this parent reports
     * canChangeQuantity().
     */
    private ViewShoppingCartNew mParent;
    /**
     * Shared by every option handler and by setProject; it must be set before they run, since none
     * of them checks it for null.
     */
    private ModelProject mModelProject;
    private ProjectActionCallback mProjectActionCallback;

    public ViewProductDetails(UIController ctrl, ServiceProjects serviceProjects, ProjectActionCallback projectActionCallback, ViewShoppingCartNew parent)
    {
        super(ctrl, serviceProjects);

        mProjectActionCallback = projectActionCallback;
        mParent = parent;
    }

    public void setModelProject(ModelProject model) throws InterruptedException
    {
        // Stored before setProject so the options code, which reads mModelProject for visibility,
        // limits and price, works against the new model rather than the previous one.
        mModelProject = model;

        resetCurrent();

        setProject(model.getProjectSummary());
    }

    /**
     * Returns the projectId of the current model, if any, else null
     * @return null or the projectId
     */
    public String getProjectId()
    {
        if (mModelProject == null) {
            return null;
        }

        return mModelProject.getProjectId();
    }

    /**
     * Called when the disclaimer text under the price is clicked; fillTextLine3Layout wires the
     * disclaimer TextView to it.
     */
    abstract void onClickShipmentPriceDisclaimer(View view);

    @Override
    protected ShoppingCartOptions createOptions()
    {
        // Supplies the cart-specific option set in place of the base one; createOptions,
        // fillTextLine3Layout and setProject of this class are its overrides.
        return new ShoppingCartOptions();
    }

    class ShoppingCartOptions extends OptionsBase {

        private View mOptionDuplicate;
        private View mOptionQuantityChange;
        private View mOptionEdit;
        private View mOptionAddRecipient;
        private View mOptionRemove;
        private TextView mPriceView;
        private TextView mDisclaimerView;
        private ViewProductAmount mViewAmount;

        /**
         * Debounces changed events, so on multiple command executions only one finally selected quantity is sent
         */
        private Runnable mDelayQuantityChanged = new Runnable()
        {
            @Override
            public void run()
            {
                // Runs at most once per burst of stepper clicks and reads the amount at the moment
                // it fires, i.e. the last value the user chose.
                LoggerFactory.getLogger(getClass()).debug("quantity changed to {}", mViewAmount.getAmount());

                // A null callback or a parent that refuses quantity changes drops the event
                // silently, and the buttons stay as they are.
                if (mProjectActionCallback != null && mParent.canChangeQuantity()) {
                    mProjectActionCallback.onQuantityChange(mModelProject, mViewAmount.getAmount());
                    // The buttons stay disabled and the wait indicator shows until unlockButtons
                    // and hideWait run in the second posted block of setProject.
                    lockButtons();
                    showWait();
                }
            }
        };

        @Override
        public void setProject(DTO project) throws InterruptedException
        {
            // Cancellation flag shared by both posted blocks: once set, any block that has not yet
            // run returns without touching the views.
            final AtomicBoolean ab = new AtomicBoolean(false);
            try {

                isLoaded();

                post(() -> {
                    // Locks on the ShoppingCartOptions instance, the same monitor as the second
                    // block, so the two UI updates never interleave.
                    synchronized (this) {
                        if (ab.get()) {
                            return;
                        }

                        setTextLine1(null);
                        setTextLine2(null);

                        // The stepper appears only if the model allows quantities; otherwise its
                        // layout, added as GONE in optionQuantity, stays hidden.
                        if (mModelProject.isQuantityAllowed()) {
                            mOptionQuantityChange.setVisibility(View.VISIBLE);
                        } else {
                            mOptionQuantityChange.setVisibility(View.GONE);
                        }

                        mOptionRemove.setVisibility(View.VISIBLE);
                        mOptionEdit.setVisibility(View.VISIBLE);

                        // Postcards get "add recipient" in place of "duplicate"; every other type
                        // gets the reverse, so exactly one of the two is visible.
                        if (mModelProject.getType() == PhotoworldProjectType.POSTCARD) {
                            mOptionAddRecipient.setVisibility(View.VISIBLE);
                            mOptionDuplicate.setVisibility(View.GONE);
                        } else {
                            mOptionAddRecipient.setVisibility(View.GONE);
                            mOptionDuplicate.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Checked between steps so an interrupted load stops early; the catch sets the
                // flag and rethrows the exception to the caller.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                // Second block, find and fill extra data

                String displayName = project.get(DTDisplayName.class, "");
                // An empty display name, which is also the default when the field is missing,
                // falls back to the localized "unnamed project" title.
                String title = displayName.isEmpty()
                        ? getContext().getString(R.string.as_title_project_unnamed) : displayName;

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                String description = ViewProject.getProjectDescription(getContext(), project);
                // The product-details disclaimer is parsed from HTML with CustomTagHandler into a
                // Spanned that the disclaimer view shows as styled text.
                Spanned spanned = WDYHtml.fromHtml(PriceDisclaimer.getPriceDisclaimer(getContext(), PriceDisclaimer.DisclaimerType.PRODUCT_DETAILS, false), 63, null, new CustomTagHandler());
                String priceString = Formatter
                        .formatMoney(getContext(), mModelProject
                                .getTotalPriceMoney());

                post(() -> {
                    synchronized (this) {
                        if (ab.get()) {
                            return;
                        }

                        setTextLine2(title);
                        setTextLine1(description);

                        mDisclaimerView.setText(spanned);
                        // Loads the stored quantity into the stepper before unlockButtons, which
                        // needs the current amount to decide which buttons to enable.
                        mViewAmount.setAmount(mModelProject.getQuantity());
                        mPriceView.setText(priceString);

                        unlockButtons();
                        hideWait();
                    }
                });

            } catch (InterruptedException e) {
                // Set before rethrowing so that posted blocks still queued see the cancellation
                // and skip their view updates.
                ab.set(true);
                throw e;
            }

        }

        @Override
        protected void fillTextLine3Layout(LinearLayout textLayout)
        {
            mPriceView = new TextView(getContext());
            mPriceView.setText("");
            // Tablets use the medium text style and other screens the small one; the disclaimer
            // and the stepper text follow the same rule.
            mPriceView.setTextAppearance(getContext(), UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium : R.style.TextAppearance_Small);
            textLayout.addView(mPriceView);

            mDisclaimerView = new TextView(getContext());
            mDisclaimerView.setText("");
            mDisclaimerView.setTextAppearance(getContext(), UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium : R.style.TextAppearance_Small);
            mDisclaimerView.setTextColor(getContext().getResources().getColor(R.color.dialog_description_color));
            mDisclaimerView.setTextSize(UIProperties.pix(14, 12));
            mDisclaimerView.setPadding(UIProperties.GetPadding(), 0, 0, 0);
            // Delegates to the abstract onClickShipmentPriceDisclaimer of the enclosing view, so
            // each subclass decides what a disclaimer click does.
            mDisclaimerView.setOnClickListener(ViewProductDetails.this::onClickShipmentPriceDisclaimer);
            textLayout.addView(mDisclaimerView);

            textLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void createOptions()
        {
            // The quantity option is built first because it creates mViewAmount, which
            // lockButtons, unlockButtons and setProject use.
            mOptionQuantityChange = optionQuantity(decreaseAmountAction(), increaseAmountAction());

            mOptionEdit = option(R.string.open, view -> {

                // Cancels a pending quantity change so it cannot reach the callback after the
                // project has been opened for editing and the view closed; the other actions do
                // the same.
                getHandler().removeCallbacks(mDelayQuantityChanged);

                mProjectActionCallback.onOrderEdit(mModelProject);

                // close view
                parentCloseView();

            }, null);

            mOptionAddRecipient = option(

                    getContext().getString(R.string.add_recipient).replace("\n", " "), view -> {

                        getHandler().removeCallbacks(mDelayQuantityChanged);

                        mProjectActionCallback.onAddRecipient(mModelProject);

                        // close view
                        parentCloseView();

                    }, null);

            mOptionRemove = option(R.string.delete, view -> {

                getHandler().removeCallbacks(mDelayQuantityChanged);

                mProjectActionCallback.onOrderRemove(mModelProject);

                // close view
                parentCloseView();

            }, null);

            mOptionDuplicate = option(R.string.duplicate_project, view -> {
                getHandler().removeCallbacks(mDelayQuantityChanged);
                mProjectActionCallback.onProjectDuplicate(mModelProject);
                parentCloseView();
            }, null);


        }

        private View optionQuantity(View.OnClickListener onClickDecrease,
                                    View.OnClickListener onClickIncrease)
        {
            // Inflated without a parent; the posted block below adds it to mOptionsLayout.
            ViewGroup optionLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.project_details_option_quantity, null);

            synchronized (optionLayout) {

                final TextView cur_layout_text = (TextView) optionLayout.findViewById(R.id.option_text);
                final View cur_layout_plus = optionLayout.findViewById(R.id.plus_button);
                final View cur_layout_minus = optionLayout.findViewById(R.id.minus_button);
                // The stepper starts at 0; the real quantity is set by setProject's second posted
                // block.
                mViewAmount = new ViewProductAmount(cur_layout_text, cur_layout_minus, cur_layout_plus, 0);

                // Attaching and wiring happen in a posted block, so the layout is returned before
                // it is in the hierarchy. It starts GONE until setProject's first block sets its
                // visibility.
                post(() -> {
                    synchronized (optionLayout) {
                        optionLayout.setVisibility(View.GONE);
                        mOptionsLayout.addView(optionLayout);

                        cur_layout_plus.setOnClickListener(onClickIncrease);
                        cur_layout_minus.setOnClickListener(onClickDecrease);

                        cur_layout_text.setTextAppearance(getContext(), UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium : R.style.TextAppearance_Small);

                    }
                });

                return optionLayout;
            }
        }

        private class ViewProductAmount
        {
            private TextView mTextView;
            private View mButtonDecrease, mButtonIncrease;
            /**
             * Local value the user is choosing; it is sent to the callback only through the
             * debounced runnable.
             */
            private int mAmount = 0;

            ViewProductAmount(TextView textView, View buttonDecrease, View buttonIncrease, int initialValue)
            {
                mTextView = textView;
                mButtonIncrease = buttonIncrease;
                mButtonDecrease = buttonDecrease;

                // Redundant with setAmount, which assigns again and also renders the text.
                mAmount = initialValue;
                this.setAmount(initialValue);
            }

            void setButtonIncreaseEnabled(boolean flag)
            {
                mButtonIncrease.setEnabled(flag);

                if (flag) {
                    mButtonIncrease.setAlpha(1.0f);
                } else {
                    // Disabled buttons are dimmed to 30% opacity as well as made unclickable.
                    mButtonIncrease.setAlpha(0.3f);
                }
            }

            void setButtonDecreaseEnabled(boolean flag)
            {
                mButtonDecrease.setEnabled(flag);

                if (flag) {
                    mButtonDecrease.setAlpha(1.0f);
                } else {
                    mButtonDecrease.setAlpha(0.3f);
                }
            }

            public int getAmount()
            {
                return mAmount;
            }

            public void setAmount(int amount)
            {
                mAmount = amount;
                // Renders the amount with a multiplication sign, for example 3 shows as "3×".
                mTextView.setText(mAmount + "×");
            }

        }

        private View.OnClickListener decreaseAmountAction()
        {
            // Each step goes through mDebounceLock.tryLocked. With minimum 1 and amount 2, a click
            // sets 1 and re-enables plus; a further click computes 0 < 1, keeps 1 and disables
            // minus.
            return view -> mDebounceLock.tryLocked(() -> {
                                                       final int minimum = mModelProject.getMinimumQuantity();

                                                       final int newCount = mViewAmount.getAmount() - 1;
                                                       if (newCount >= minimum) {
                                                           mViewAmount.setAmount(newCount);
                                                           mViewAmount.setButtonIncreaseEnabled(true);
                                                       } else {
                                                           mViewAmount.setButtonDecreaseEnabled(false);
                                                       }

                                                       // Scheduled even when the amount did not change at
                                                       // the limit, so a click there still restarts the
                                                       // timer.
                                                       delayQuantityChangedEvent();
                                                   }
            );
        }

        private View.OnClickListener increaseAmountAction()
        {
            // Mirrors the decrease path. With maximum 5 and amount 4, a click sets 5 and
            // re-enables minus; the next click computes 6 > 5, keeps 5 and disables plus.
            return view -> mDebounceLock.tryLocked(() -> {
                                                       final int maximum = mModelProject.getMaximumQuantity();

                                                       final int newCount = mViewAmount.getAmount() + 1;
                                                       if (newCount <= maximum) {
                                                           mViewAmount.setAmount(newCount);
                                                           mViewAmount.setButtonDecreaseEnabled(true);
                                                       } else {
                                                           mViewAmount.setButtonIncreaseEnabled(false);
                                                       }

                                                       delayQuantityChangedEvent();
                                                   }
            );
        }

        private void delayQuantityChangedEvent()
        {
            // Removing before posting restarts the timer. Clicks 100 ms apart at 0, 100 and 200 ms
            // yield one event at 450 ms with the final amount.
            getHandler().removeCallbacks(mDelayQuantityChanged);
            getHandler().postDelayed(mDelayQuantityChanged, 250);
        }

        /**
         * Disable the quantity buttons while an executed command is running
         */
        private void lockButtons()
        {
            // mViewAmount exists only after optionQuantity has run, so the null check lets this be
            // called earlier without failing.
            if (mViewAmount != null) {
                mViewAmount.setButtonIncreaseEnabled(false);
                mViewAmount.setButtonDecreaseEnabled(false);
            }

        }

        /**
         * After a command is executed reactivate the buttons and check for minimum/maximum project amount
         */
        private void unlockButtons()
        {
            // Limits come from the model on each call, so they follow the current project and not
            // the values seen when the buttons were created.
            int minimum = mModelProject.getMinimumQuantity();
            int maximum = mModelProject.getMaximumQuantity();
            int amount = mViewAmount.getAmount();

            // Minus is enabled only strictly above the minimum and plus only strictly below the
            // maximum. With minimum 1, maximum 5 and amount 1, minus is disabled and plus enabled.
            if (amount > minimum) {
                mViewAmount.setButtonDecreaseEnabled(true);
            } else {
                mViewAmount.setButtonDecreaseEnabled(false);
            }

            if (amount < maximum) {
                mViewAmount.setButtonIncreaseEnabled(true);
            } else {
                mViewAmount.setButtonIncreaseEnabled(false);
            }

        }
    }
}
