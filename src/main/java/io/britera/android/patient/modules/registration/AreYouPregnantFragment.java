/*
 * Registration page that asks whether the user is pregnant and, if so, for the baby's due date.
 * Yes reveals the due-date views. No clears them and advances at once with the empty entity. Next
 * advances with the entered date, or with the empty entity when the views are hidden. The due-date
 * field is filled only from a date picker, which opens when the field gains focus.
 * isPregnantBoxViewsVisible decides which entity Next sends, and it is reapplied to the views on
 * resume.
 */
package io.britera.android.patient.modules.registration;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.DateUtils;
import com.nortadex.britera.framework.core.ui.DatePickerDialog;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class AreYouPregnantFragment extends BaseRegistrationFragment<AreYouPregnantFragment.PageInfoEntity> {

    /**
     * Result handed to the registration navigator. A null due date means not pregnant, and hasData
     * tells whether a non-blank date was captured.
     */
    public static final class PageInfoEntity {

        public static final PageInfoEntity EMPTY = new PageInfoEntity(null);

        private final String babyDueDate;

        private PageInfoEntity(final String babyDueDate) {
            this.babyDueDate = babyDueDate;
        }

        public String getBabyDueDate() {
            return babyDueDate;
        }

        public boolean hasData() {
            return StringUtils.isNotBlank(babyDueDate);
        }
    }

    @BindView(R.id.pregnant_info_layout)
    ViewGroup layout;

    @BindView(R.id.due_date)
    EditText dueDateView;

    @BindViews({ R.id.congratulations, R.id.when_is_your_baby_due, R.id.due_date_box })
    List<View> dueDateRelatedViews;

    /**
     * Whether the due-date views are shown. The flag lives as long as the fragment instance, so it
     * survives view recreation and lets onResume restore the views.
     */
    private boolean isPregnantBoxViewsVisible;

    private Unbinder unbinder;

    @OnClick(R.id.yes_pregnant)
    void onHandleYesPregnant() {
        setPregnantBoxViewsVisible(true);
    }

    @OnClick(R.id.no_pregnant)
    void onHandleNoPregnant() {
        setPregnantBoxViewsVisible(false);
        goToNextPage(PageInfoEntity.EMPTY);
    }

    @OnClick(R.id.next_btn)
    void onHandleNext() {
        if (isPregnantBoxViewsVisible) {
            // An empty date keeps the user on this page with a toast. The value sent on is the
            // formatted text exactly as shown in the field.
            if (ensureEditTextNotEmpty(dueDateView, "Please fill \"Due Date\" field.")) {
                goToNextPage(new PageInfoEntity(text(dueDateView)));
            }
        } else {
            goToNextPage(PageInfoEntity.EMPTY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final @Nullable ViewGroup container,
            final @Nullable Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.are_you_pregnant_page, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The picker opens on focus rather than on click, so the first tap opens it. The keyboard
        // is then hidden and focus moves to the layout, so a later tap can focus the field and
        // open the picker again.
        dueDateView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    showDateOfBirthPickerDialog();
                    hideSoftKeyboard(v);
                }
            }
        });
        return view;
    }

    private void showDateOfBirthPickerDialog() {
        // The date handed to the picker is the field's current text, parsed with the same
        // date-of-birth format used to write it. When parsing yields nothing, as with an empty
        // field, the current time is used instead.
        final Date minDate = DateUtils.getDateOfBirth(text(dueDateView)).or(DateUtils.nowTime());
        final DatePickerDialog dialog = new DatePickerDialog(getContext(), DatePickerDialog.DateComponent.all(), minDate, PatientApp.getScreenAppearance(), new DatePickerDialog.DatePickerDelegate() {
            @Override
            public void onResult(final DatePickerDialog.PickedData data) {
                final Date date = data.toDate();
                // Dates before the start of today are dropped without any message, and the field
                // keeps its old text. Picking yesterday changes nothing, while picking today is
                // accepted.
                if (date.compareTo(DateUtils.beginningOfTheCurrentDay()) >= 0)
                    dueDateView.setText(DateUtils.formatDateOfBirth(date));
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
        dialog.show();
    }

    private void hideSoftKeyboard(View v) {
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Moving focus to the layout takes it off the field, so the next touch on the field
        // refocuses it.
        layout.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored flag to the views, which come back in their layout state after the
        // view is recreated. A hidden state also clears the date.
        setPregnantBoxViewsVisible(isPregnantBoxViewsVisible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second onDestroyView harmless, because unbind refuses to
        // run twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void obtainDependencies() {
        // do nothing
    }

    @Override
    public RegistrationPageType getPageType() {
        return RegistrationPageType.AreYouPregnant;
    }

    /**
     * Hiding always clears the field, so a date entered before choosing No is not carried forward.
     */
    private void setPregnantBoxViewsVisible(final boolean visible) {
        isPregnantBoxViewsVisible = visible;

        if (!visible) {
            dueDateView.setText("");
        }

        for (final View v : dueDateRelatedViews) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
