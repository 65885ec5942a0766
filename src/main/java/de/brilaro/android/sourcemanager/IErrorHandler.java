/*
 * Contract between a built handler and its caller: the handler supplies an icon resource and runs
 * its flow on handleError, reporting start, success with a DTO, or failure through the listener.
 */
package de.brilaro.android.sourcemanager;

import java.util.List;

import std.Err;
import std.datasource.DTO;
import std.datasource.abstractions.dao.Id;

public interface IErrorHandler{
    int getIcoResId();

    void handleError(OnHandleErrorListener onHandleErrorListener);

    interface OnHandleErrorListener {
        void onFailed(Id id, Err err);

        void onSuccessful(Id id, DTO dto);

        void onStart(Id id);

        List<ErrHandlerBuilder.ButtonData> getAdditionalSearchDialogButtons(Id id, Err err);

        List<Id> getSimilarFails(Id id, Err err);
    }
}
