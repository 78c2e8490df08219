/*
 * Collects first name, last name, date of birth, phone number and state for one registration page
 * and passes them on as a PageInfoEntity. onCreateView binds the fields and sets word
 * capitalization on the two name fields. It also wires focus listeners so that the date of birth
 * and the state are chosen from dialogs instead of typed. A tap on next runs the checks in
 * validateUserInfo. Only if all of them pass are the fields snapshotted into a PageInfoEntity and
 * handed to goToNextPage.
 */
package io.britera.android.patient.modules.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.DateUtils;
import com.nortadex.britera.framework.core.ui.DatePickerDialog;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.PatientConstants;
import io.britera.android.patient.R;

import java.util.Date;

/**
 * The type argument ties this page to the PageInfoEntity it hands to goToNextPage.
 */
public final class CreateBasicInfoFragment extends BaseRegistrationFragment<CreateBasicInfoFragment.PageInfoEntity> {
    public static final String TAG = CreateBasicInfoFragment.class.getCanonicalName();

    @BindView(R.id.firstNameET)
    EditText firstNameET;
    @BindView(R.id.lastNameET)
    EditText lastNameET;
    @BindView(R.id.dobET)
    EditText dobET;
    @BindView(R.id.phoneNumberET)
    EditText phoneET;
    @BindView(R.id.stateET)
    EditText stateET;
    /**
     * Container that takes focus away from the date and state fields once their dialogs open; see
     * hideSoftKeyboard.
     */
    @BindView(R.id.basic_info_layout)
    ViewGroup layout;

    @Override
    public void obtainDependencies() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_basic_info, container, false);

        // Binding must come before initListeners and the setInputType calls, because those
        // dereference the bound fields, which are null until this runs.
        ButterKnife.bind(this, v);

        initListeners();

        // Replaces the field's input type with the cap-words flag, so the soft keyboard starts
        // each word of a name with a capital letter.
        firstNameET.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameET.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        return v;
    }

    @OnClick(R.id.next_btn)
    public void onNextTap() {
        validatePageStateBeforeMoveToNextStep();
    }

    private void initListeners() {
        // Gaining focus opens the date picker and hides the keyboard, so the date of birth comes
        // from the picker rather than from typing.
        dobET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showDateOfBirthPickerDialog();
                    hideSoftKeyboard(view);
                }
            }
        });

        stateET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The choices come from the R.array.states resource, shown in array order.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Select your state")
                            .setItems(R.array.states, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position of the selected item
                                    String[] states = getResources().getStringArray(R.array.states);
                                    // The field gets the exact display string; PageInfoEntity
                                    // later turns this text into an abbreviation.
                                    stateET.setText(states[which]);
                                }
                            });
                    alertDialog.create().show();
                    hideSoftKeyboard(view);
                }
            }
        });
    }

    private void showDateOfBirthPickerDialog() {
        // Starts the picker on the date already in the field when DateUtils.getDateOfBirth yields
        // one, otherwise on the current time, so an empty field opens at today.
        Date selectedDate = DateUtils.getDateOfBirth(text(dobET)).or(DateUtils.nowTime());

        new DatePickerDialog(getContext(),
                DatePickerDialog.DateComponent.all(), selectedDate, PatientApp.getScreenAppearance(),
                new DatePickerDialog.DatePickerDelegate() {
                    @Override
                    public void onResult(DatePickerDialog.PickedData data) {
                        Date pickedDate = data.toDate();
                        // True only when the picked date is at or before now; a later date is
                        // dropped and the field keeps its old text.
                        boolean afterCurrentDate = pickedDate.compareTo(DateUtils.nowTime()) <= 0;

                        if (afterCurrentDate) {
                            dobET.setText(DateUtils.formatDateOfBirth(pickedDate));
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Hides the soft keyboard for the view's window, then asks the container to take focus. If it
     * does, the field loses focus and its listener can fire again on a later tap.
     */
    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        layout.requestFocus();
    }

    private void validatePageStateBeforeMoveToNextStep() {
        // Nothing is collected unless every check passes, so the entity never carries a value that
        // failed validation.
        if (validateUserInfo()) {
            // collect information entered on this page
            final PageInfoEntity userInfo = new PageInfoEntity(this);
            goToNextPage(userInfo);
        }
    }

    @Override
    public RegistrationPageType getPageType() {
        return RegistrationPageType.CreateBasicInfo;
    }

    private boolean validateUserInfo() {
        // The && chain stops at the first false result, so later checks are skipped; the order is
        // first name, last name, date of birth, phone, state.
        return ensureEditTextNotEmpty(firstNameET, "Please enter your first name.") &&
                ensureEditTextNotEmpty(lastNameET, "Please enter your last name.") &&
                ensureEditTextNotEmpty(dobET, "Please select your date of birth.") &&
                validatePhoneNumber() &&
                ensureEditTextNotEmpty(stateET, "Please select your state.");
    }

    private boolean validatePhoneNumber() {
        // Counts characters only: exactly 10 passes, anything else fails with a toast. An empty
        // field or 9 characters fails, while any 10 characters pass.
        boolean valid = phoneET.getText().length() == 10;

        if (!valid) {
            showToast(R.string.phone_number_validation_msg);
        }

        return valid;
    }

    /**
     * Helps to encapsulate the information entered by the user on this page.
     */
    public static class PageInfoEntity {
        private final String firstName;
        private final String lastName;
        private final String dateOfBirth;
        private final String phoneNumber;
        private final String state;

        /**
         * Reads every value straight from the fragment's views while being built, so the entity is
         * a snapshot taken when next was tapped and later edits do not change it.
         */
        private PageInfoEntity(CreateBasicInfoFragment basicInfoFragment){
            firstName = text(basicInfoFragment.firstNameET);
            lastName = text(basicInfoFragment.lastNameET);
            dateOfBirth = text(basicInfoFragment.dobET);
            phoneNumber = text(basicInfoFragment.phoneET);
            // Stores whatever USA_STATES_ABBREVIATIONS gives back for the chosen state name, not
            // the displayed name itself.
            state = PatientConstants.USA_STATES_ABBREVIATIONS.get(text(basicInfoFragment.stateET));
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getDateOfBirth() {
            return dateOfBirth;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getState() {
            return state;
        }
    }
}
