/*
 * Collects registration details for one main child, entered in three fixed fields, plus any number
 * of extra children, each in its own row view under childrenLayout. Extra rows are read into
 * anotherChildrenEntities on pause and rebuilt from that list on resume, and validation and the
 * page result read the same list. The next button collects the rows and validates every entry. It
 * then either moves on with a PageInfoEntity holding only valid children, shows a toast for the
 * first incomplete entry, or asks whether to skip when nothing was typed. The main date field and
 * each row use the same date picker, which rejects future dates.
 */
package io.britera.android.patient.modules.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.DateUtils;
import com.nortadex.britera.framework.core.func.Consumer;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.ui.DatePickerDialog;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.ui.widget.AnotherChildView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class TellUsAboutYourChildFragment extends BaseRegistrationFragment<TellUsAboutYourChildFragment.PageInfoEntity> {

    @BindView(R.id.tell_us_layout) ViewGroup layout;

    @BindView(R.id.dobET) EditText dobET;
    @BindView(R.id.firstNameET) EditText firstNameET;
    @BindView(R.id.lastNameET) EditText lastNameET;
    @BindView(R.id.children_layout) LinearLayout childrenLayout;

    /**
     * Snapshot of the extra rows' data in row order. It is refreshed by collectChildrenEntities
     * and is the source for rebuilding rows and for validation.
     */
    private List<AnotherChildView.ChildInfo> anotherChildrenEntities = new ArrayList<>();

    @OnClick(R.id.add_another_child)
    /* package */ void onAddAnotherChild() {
        addAnotherChildView();
    }

    @OnClick(R.id.next_btn)
    /* package */ void onHandleNextClick() {
        validateStateBeforeMoveToNextStep();
    }

    @Override
    public RegistrationPageType getPageType() {
        return RegistrationPageType.TellUsAboutYourChild;
    }

    @Override
    public void obtainDependencies() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.tell_us_about_your_child, container, false);
        ButterKnife.bind(this, rootView);

        // The picker opens when the field gains focus. hideSoftKeyboard then moves focus to the
        // outer layout, so dobET loses focus and a later tap on it opens the picker again.
        final View.OnFocusChangeListener dobEtFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the field text does not yield a date, the picker starts at the current
                    // time.
                    Date dobDate = DateUtils.getDateOfBirth(text(dobET)).or(DateUtils.nowTime());

                    showDateOfBirthPickerDialog(dobDate, new Consumer<Date>() {
                        @Override
                        public void accept(Date pickedDate) {
                            dobET.setText(DateUtils.formatDateOfBirth(pickedDate));
                        }
                    });
                    hideSoftKeyboard(v);
                }
            }
        };
        dobET.setOnFocusChangeListener(dobEtFocusChangeListener);
        return rootView;
    }

    private void showDateOfBirthPickerDialog(final Date currentDate, final Consumer<Date> pickedDateConsumer) {
        final DatePickerDialog pickerDialog = new DatePickerDialog(getContext(), DatePickerDialog.DateComponent.all(), currentDate, PatientApp.getScreenAppearance(), new DatePickerDialog.DatePickerDelegate() {
            @Override
            public void onResult(DatePickerDialog.PickedData pickedData) {
                final Date pickedDate = pickedData.toDate();
                // A picked date equal to or before now is passed on. A future date is dropped, and
                // the field keeps its previous value.
                if (pickedDate.compareTo(DateUtils.nowTime()) <= 0) {
                    pickedDateConsumer.accept(pickedDate);
                }
            }

            @Override
            public void onCancel() {}
        });
        pickerDialog.show();
    }

    /**
     * Needs an attached activity, because getActivity supplies the input method service.
     */
    private void hideSoftKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        layout.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        inflateChildrenViewsIfAny();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rows are read before the view can be destroyed, so their entries survive and onResume
        // can rebuild them.
        collectChildrenEntities();
    }

    private void collectChildrenEntities() {
        // The list is cleared first so each pass reflects only the current rows and no entry is
        // counted twice. Views in childrenLayout that are not AnotherChildView are skipped.
        anotherChildrenEntities.clear();
        for (int i = 0; i < childrenLayout.getChildCount(); i++) {
            final View view = childrenLayout.getChildAt(i);
            if (view instanceof AnotherChildView) {
                final AnotherChildView anotherChildView = (AnotherChildView) view;
                anotherChildrenEntities.add(anotherChildView.getChildInfo());
            }
        }
    }

    private void inflateChildrenViewsIfAny() {
        // Rows that survived a pause are dropped first, so each saved child gets one row.
        childrenLayout.removeAllViews();
        for (AnotherChildView.ChildInfo info: anotherChildrenEntities) {
            addChildView(info);
        }
        updateAnotherChildrenLabelVisibility();
    }

    /**
     * Restores one row from saved data and is used only when rebuilding after resume.
     * addAnotherChildView adds a blank row instead.
     */
    private void addChildView(AnotherChildView.ChildInfo childInfo) {
        final AnotherChildView anotherChildView = createAnotherChildView();
        anotherChildView.initFromEntity(childInfo);
        childrenLayout.addView(anotherChildView);
    }


    private void removeChildView(AnotherChildView.ChildInfo childInfo) {
        // Walks backwards so that removing a view does not shift the index of views not yet
        // visited. Every row whose data equals childInfo is removed, not only the first.
        for (int i = childrenLayout.getChildCount() - 1; i >= 0; i--) {
            final View view = childrenLayout.getChildAt(i);
            if (view instanceof AnotherChildView) {
                final AnotherChildView anotherChildView = (AnotherChildView) view;
                if (childInfo.equals(anotherChildView.getChildInfo())) {
                    childrenLayout.removeView(anotherChildView);
                }
            }
        }
        updateAnotherChildrenLabelVisibility();
    }

    private void addAnotherChildView() {
        final AnotherChildView childView = createAnotherChildView();
        childrenLayout.addView(childView);
        updateAnotherChildrenLabelVisibility();
    }

    private AnotherChildView createAnotherChildView() {
        // Inflated against childrenLayout to get its layout params, but not attached. Callers add
        // the view themselves, and attaching it here as well would make their addView fail because
        // the view would already have a parent.
        final AnotherChildView newView = (AnotherChildView) LayoutInflater.from(getActivity()).inflate(
                R.layout.another_child_item_view, childrenLayout, false);
        // The delegate routes each row's delete and date-picking requests back to this fragment.
        newView.setAnotherChildrenViewDelegate(anotherChildrenViewDelegate);
        return newView;
    }

    private void updateAnotherChildrenLabelVisibility() {
        boolean isAnyAnotherChildAdded = false;
        for (int i = 0; i < childrenLayout.getChildCount(); i++) {
            View view = childrenLayout.getChildAt(i);
            if (view instanceof AnotherChildView) {
                isAnyAnotherChildAdded = true;
                break;
            }
        }
    }

    private final AnotherChildView.AnotherChildrenViewDelegate anotherChildrenViewDelegate =
            new AnotherChildView.AnotherChildrenViewDelegate() {
                @Override
                public void onAnotherChildDelete(AnotherChildView.ChildInfo childInfo) {
                    removeChildView(childInfo);
                    updateAnotherChildrenLabelVisibility();
                }

                @Override
                public void onPickDateOfBirth(Date dateOfBirth, final Consumer<Date> pickedDateConsumer) {
                    showDateOfBirthPickerDialog(dateOfBirth, pickedDateConsumer);
                    layout.requestFocus();
                }
            };

    private AnotherChildView.ChildInfo getThisChildInfo() {
        // The date of birth stays an Optional and is absent when the field text does not yield a
        // date.
        final Optional<Date> dateOptional = DateUtils.getDateOfBirth(text(dobET));
        return new AnotherChildView.ChildInfo(text(firstNameET), text(lastNameET), dateOptional);
    }

    private void validateStateBeforeMoveToNextStep() {
        // Rows are read first, because otherwise anotherChildrenEntities holds only what was saved
        // at the last pause.
        collectChildrenEntities();

        final boolean isAtLeastOneChildEntityValid = isAtLeastOneChildEntityValid();

        // Three outcomes. Example: the main child is fully filled and one extra row is blank. One
        // entry is valid, but checking all entries reaches the blank row, shows the first-name
        // toast and stays on the page. If no entry is valid but something was typed, validation
        // runs only to show the missing field and never moves on. With every field empty, the skip
        // alert is shown.
        if (isAtLeastOneChildEntityValid) {
            if (checkIsAllFieldsValid()) {
                moveToNextPage();
            }
        } else if (isStartedEnteringAtLeastOneChildInfo()) {
            checkIsAllFieldsValid();
        } else {
            showMoveFurtherWithoutChildDetailsAlert();
        }
    }

    private boolean isAtLeastOneChildEntityValid() {
        for (AnotherChildView.ChildInfo info : getAllChildrenInfo()) {
            if (info.isValid()) {
                return true;
            }
        }
        return false;
    }

    private boolean isStartedEnteringAtLeastOneChildInfo() {
        for (AnotherChildView.ChildInfo info : getAllChildrenInfo()) {
            if (info.isAtLeastOneFieldEntered()) {
                return true;
            }
        }
        return false;
    }

    private List<AnotherChildView.ChildInfo> getAllChildrenInfo() {
        // The main child comes first, then the extra rows in layout order, so toasts point to the
        // earliest incomplete entry in that order.
        List<AnotherChildView.ChildInfo> allChildrenInfo = new ArrayList<AnotherChildView.ChildInfo>() {{
            add(getThisChildInfo());
            addAll(anotherChildrenEntities);
        }};
        return allChildrenInfo;
    }

    private void moveToNextPage() {
        // Only valid entries go into the result, so after Skip with nothing entered the list is
        // empty.
        final PageInfoEntity pageInfoEntity = new PageInfoEntity(getThisChildInfo(), anotherChildrenEntities);
        goToNextPage(pageInfoEntity);
    }

    private void showMoveFurtherWithoutChildDetailsAlert() {
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.nurces_cant_help_without_basic_data)
                .setPositiveButton("Skip", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveToNextPage();
                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Taps outside the dialog do not dismiss it, so the user leaves through Skip or Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private boolean checkIsAllFieldsValid() {
        // Stops at the first failing entry, so only one toast is shown per click.
        for (AnotherChildView.ChildInfo info : getAllChildrenInfo()) {
            boolean anotherChildValid = validateAnotherChildEntity(info);
            if (!anotherChildValid) {
                return false;
            }
        }
        return true;
    }

    private boolean validateAnotherChildEntity(AnotherChildView.ChildInfo info) {
        // Picks the toast for the first missing field, in the order first name, last name, date of
        // birth. The return value comes from info.isValid alone, not from which toast was shown.
        if (info.getFirstName().isEmpty()) {
            showToast(R.string.enter_child_first_name);
        } else if (info.getLastName().isEmpty()) {
            showToast(R.string.enter_child_last_name);
        } else if (info.getDateOfBirth().isAbsent()) {
            showToast(R.string.enter_child_dob);
        }
        return info.isValid();
    }

    public static final class PageInfoEntity {
        private final List<AnotherChildView.ChildInfo> childrenInfo;

        /**
         * A shared instance whose children list is empty and immutable.
         */
        public static final PageInfoEntity EMPTY = new PageInfoEntity(Collections.<AnotherChildView.ChildInfo>emptyList());

        private PageInfoEntity(List<AnotherChildView.ChildInfo> childrenInfo){
            this.childrenInfo = childrenInfo;
        }

        /**
         * Drops invalid entries and keeps the main child ahead of the extra children. The entries
         * are copied into a new list, so later clearing of anotherChildrenEntities does not change
         * this entity, though the ChildInfo objects themselves are shared.
         */
        private PageInfoEntity(AnotherChildView.ChildInfo mainChildInfo, List<AnotherChildView.ChildInfo> anotherChildrenInfo) {
            this.childrenInfo = new ArrayList<>();
            if (mainChildInfo.isValid()) {
                childrenInfo.add(mainChildInfo);
            }
            for (AnotherChildView.ChildInfo child: anotherChildrenInfo) {
                if (child.isValid()) {
                    childrenInfo.add(child);
                }
            }
        }

        public List<AnotherChildView.ChildInfo> getChildrenInfo() {
            // Callers get a read-only view and cannot change the stored list.
            return Collections.unmodifiableList(childrenInfo);
        }
    }
}
