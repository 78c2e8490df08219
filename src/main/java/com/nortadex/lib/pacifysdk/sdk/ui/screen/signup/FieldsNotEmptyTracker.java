/*
 * Combines the text of several EditTexts into one stream that says whether all of them are
 * non-blank, and passes each result to a consumer supplied by the caller. trackTextChanges builds
 * one not-blank stream per field, merges them with combineLatest and keeps the subscription in a
 * CompositeDisposable.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.widget.EditText;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.nortadex.britera.framework.core.func.Consumer;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

final class FieldsNotEmptyTracker {
    private final List<EditText> trackedFields;
    private final CompositeDisposable rxAccumulator;

    FieldsNotEmptyTracker(List<EditText> trackedFields) {
        this.trackedFields = trackedFields;
        this.rxAccumulator = new CompositeDisposable();
    }

    final void trackTextChanges(final Consumer<Boolean> onTextChangesDo) {
        // RxTextView.textChanges emits the current text on subscribe, so combineLatest can emit as
        // soon as every field has reported.
        List<Observable<Boolean>> rxFields = new ArrayList<>();
        for (EditText editText : trackedFields) {
            rxFields.add(
                    RxTextView.textChanges(editText).map(new Function<CharSequence, Boolean>() {
                        @Override
                        public Boolean apply(CharSequence text) throws Exception {
                            // Whitespace-only text counts as empty, so "  " maps to false.
                            return StringUtils.isNotBlank(text);
                        }
                    })
            );
        }

        rxAccumulator.add(
                Observable.combineLatest(rxFields, new Function<Object[], Boolean>() {
                    @Override
                    public Boolean apply(Object[] results) throws Exception {
                        // ANDs the flags of all fields; for flags true, false, true the result is
                        // false. With an empty field list, combineLatest completes without
                        // emitting, so the consumer is never called.
                        Boolean allNotEmpty = true;
                        for (Object result : results) {
                            allNotEmpty &= (Boolean) result;
                        }
                        return allNotEmpty;
                    }
                }).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean allFilled) throws Exception {
                        onTextChangesDo.accept(allFilled);
                    }
                })
        );
    }
}
