package de.brilaro.android.sourcemanager;

import com.brilaro.wdg.bitmap.BitmapLookAndFeel;

import de.brilaro.android.views.IBitmapInfoProvider;

import java.util.ArrayList;
import java.util.List;

import std.Err;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Supplies error info for bitmaps that failed to decode. For a SloppyDecErr or Failed result, a
 * background task reports the first decoder error to the optional OnFail callback, then looks up
 * an error handler through SM. The returned task completes with an IBitmapInfo that shows that
 * handler's icon. Calling onClickInfo runs the handler, passes a successful fix's new id to OnFix
 * and asks SimilarFailsProvider for ids with similar failures. Any other state, or a failed
 * handler lookup, yields an empty Optional. The three callbacks are set through setters and may
 * stay null.
 */
public class BmpInfoProvider_Err implements IBitmapInfoProvider {
    private final ContextProvider mContextProvider;
    private OnFail mOnFail;
    private OnFix mOnFix;
    private SimilarFailsProvider mSimilarFailsProvider;
    /**
     * A single settings object per provider, passed to every handler lookup.
     */
    private ErrHandlerSettings mErrHandlerSettings = new ErrHandlerSettings();

    public BmpInfoProvider_Err(ContextProvider cxp) {
        mContextProvider = cxp;
    }

    public void setOnFail(OnFail onFail) {
        mOnFail = onFail;
    }

    public void setOnFix(OnFix onFix) {
        mOnFix = onFix;
    }

    public void setSimilarFailsProvider(SimilarFailsProvider similarFailsProvider) {
        mSimilarFailsProvider = similarFailsProvider;
    }

    @Override
    public Task<Optional<IBitmapInfo>> getInfo(BitmapLookAndFeel.AdvancedBitmapResult aRes, Id id) {
        // Only these two states lead to a handler lookup; any other state returns a task that is
        // already completed with none.
        if (aRes.getState() == BitmapLookAndFeel.BitmapResultState.SloppyDecErr
                || aRes.getState() == BitmapLookAndFeel.BitmapResultState.Failed) {
            // This task is completed later from the lookup callback, so getInfo returns before the
            // background work has finished.
            Task.SettableTask<Optional<IBitmapInfo>> done = Task.SettableTask.create();

            Task.create(Exec.inBackground(), () -> {
                if (mOnFail != null) {
                    // Only the first decoder error is used, both for the callback and for the
                    // handler lookup.
                    mOnFail.onFail(id, aRes.getDecoderError().get(0));
                }
                SM.getErrHandler(mContextProvider, id, aRes.getDecoderError().get(0), mErrHandlerSettings)
                        .whenDone(Exec.inLimitedBackground(), rErrHandler -> {
                            // A failed handler lookup throws here; done is then completed with an
                            // empty Optional so callers of getInfo do not keep waiting.
                            try {
                                rErrHandler.assertOk();
                            } catch (Throwable t) {
                                done.set(Result.ok(Optional.none()));
                                return Result.none();
                            }
                            done.set(Result.ok(Optional.some(new IBitmapInfo() {
                                @Override
                                public int getIcoResId() {
                                    // Delegates to the handler captured when the lookup succeeded.
                                    return rErrHandler.get().getIcoResId();
                                }

                                @Override
                                public Task<Optional<DTO>> onClickInfo() {
                                    // A new task for each click, completed by whichever of
                                    // onFailed or onSuccessful the handler calls.
                                    Task.SettableTask<Optional<DTO>> resTaskDone = Task.SettableTask.create();
                                    rErrHandler.get().handleError(new IErrorHandler.OnHandleErrorListener() {
                                        @Override
                                        public void onStart(Id id) {
                                            // ignore
                                        }

                                        @Override
                                        public void onFailed(Id id, Err err) {
                                            // Fails the click task with the handler's error, so
                                            // the caller of onClickInfo sees why the fix did not
                                            // work.
                                            resTaskDone.set(AsyncErr.failed(err));
                                        }

                                        @Override
                                        public void onSuccessful(Id id, DTO info) {
                                            // pass the fix to the listener
                                            if (mOnFix != null) {
                                                // The new id is read from the DTId in the returned
                                                // DTO, and get() assumes that value is present.
                                                mOnFix.onFix(id, info.get(DTId.class).get());
                                            }
                                            resTaskDone.set(Result.ok(Optional.some(info)));
                                        }

                                        @Override
                                        public List<Id> getSimilarFails(Id id, Err err) {
                                            if (mSimilarFailsProvider != null) {
                                                return mSimilarFailsProvider.getSimilarFails(id, err);
                                            } else {
                                                // Without a provider no similar failures are
                                                // reported: an empty list is returned, not null.
                                                return new ArrayList<>();
                                            }
                                        }

                                        @Override
                                        public List<ErrHandlerBuilder.ButtonData> getAdditionalSearchDialogButtons(Id id, Err err) {
                                            // No extra search dialog buttons are offered.
                                            return new ArrayList<>();
                                        }
                                    });
                                    return resTaskDone;
                                }
                            })));
                            return Result.none();
                        });
                return Result.none();
            });
            return done;
        } else {
            return Task.create(Result.ok(Optional.none()));
        }
    }

    public interface OnFix {
        void onFix(Id id, Id newId);
    }

    public interface OnFail {
        void onFail(Id id, Err e);
    }

    public interface SimilarFailsProvider {
        List<Id> getSimilarFails(Id id, Err err);
    }
}
