/*
 * Renders one editable family-member row with first name, last name, date of birth and a delete
 * button, and keeps a ChildInfo in step with it. Text watchers copy each name edit into the
 * current ChildInfo. Focusing the date field hides the keyboard and hands picking to a delegate,
 * whose callback writes the chosen date into both the entity and the field. Deletion is forwarded
 * to the delegate with the current ChildInfo. initFromEntity swaps in another ChildInfo, and
 * getChildInfo returns whichever one the view is editing.
 */
package io.britera.android.patient.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortadex.britera.framework.core.DateUtils;
import com.nortadex.britera.framework.core.func.Consumer;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;

import io.britera.android.patient.R;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public final class AnotherChildView extends FrameLayout {

    /**
     * Callbacks the hosting screen supplies; this view neither removes rows nor shows a picker
     * itself.
     */
    public interface AnotherChildrenViewDelegate {

        void onAnotherChildDelete(final ChildInfo childInfo);

        void onPickDateOfBirth(Date basisDate, final Consumer<Date> onDateOfBirthPicked);
    }

    @BindView(R.id.family_member_first_name)      EditText familyMemberFirstNameView;
    @BindView(R.id.family_member_delete_button)   View deleteButtonView;
    @BindView(R.id.family_member_last_name)       EditText familyMemberLastNameView;
    @BindView(R.id.family_member_date_of_birth)   EditText familyMemberDateOfBirthView;

    /**
     * No-op default, so a delete click or date focus before setAnotherChildrenViewDelegate does
     * nothing instead of failing on null.
     */
    private AnotherChildrenViewDelegate anotherChildrenViewDelegate = new AnotherChildrenViewDelegate() {
        @Override
        public void onAnotherChildDelete(ChildInfo childInfo) {

        }

        @Override
        public void onPickDateOfBirth(Date basisDate, Consumer<Date> onDateOfBirthPicked) {

        }
    };

    /**
     * Blank entity used until initFromEntity replaces it; anything typed before that lands here.
     */
    private ChildInfo childInfo = new ChildInfo();

    public AnotherChildView(Context context) {
        this(context, null);
    }

    public AnotherChildView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnotherChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the row into this FrameLayout itself, so binding can use this view as the
        // search root.
        inflate(context, R.layout.basic_info_family_member, this);
        ButterKnife.bind(this);

        // Listeners need the bound fields, so this comes after bind.
        initListeners();
    }

    public void initFromEntity(ChildInfo childInfo) {
        // Assigned before the setText calls because each setText fires the text watchers, which
        // then write the same names into this new entity rather than the old one.
        this.childInfo = childInfo;
        familyMemberFirstNameView.setText(childInfo.getFirstName());
        familyMemberLastNameView.setText(childInfo.getLastName());
        if (childInfo.getDateOfBirth().isPresent()) {
            updateDateOfBirthField(childInfo.getDateOfBirth().get());
        }
    }

    private void updateDateOfBirthField(Date dateOfBirth) {
        familyMemberDateOfBirthView.setText(DateUtils.formatDateOfBirth(dateOfBirth));
    }

    public ChildInfo getChildInfo() {
        return childInfo;
    }

    public void setAnotherChildrenViewDelegate(AnotherChildrenViewDelegate anotherChildrenViewDelegate) {
        // Rejects null with this message, so the listeners can call the delegate without a null
        // check.
        this.anotherChildrenViewDelegate = Preconditions.checkNotNull(anotherChildrenViewDelegate,
                "You have to pass NOT NULL delegate.");
    }

    private void initListeners() {
        familyMemberFirstNameView.addTextChangedListener(onTextChangesWatcher(new Consumer<String>() {
            @Override
            public void accept(String familyMemberFirstName) {
                childInfo.setFirstName(familyMemberFirstName);
            }
        }));
        deleteButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                anotherChildrenViewDelegate.onAnotherChildDelete(childInfo);
            }
        });
        familyMemberLastNameView.addTextChangedListener(onTextChangesWatcher(new Consumer<String>() {
            @Override
            public void accept(String familyMemberLastName) {
                childInfo.setLastName(familyMemberLastName);
            }
        }));
        // The date field is driven by focus, not typing; its text changes only through
        // updateDateOfBirthField.
        familyMemberDateOfBirthView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideSoftKeyboard(v);
                    // The picker starts from the stored date, or from the current time when none
                    // has been chosen yet.
                    Date basisDate = childInfo.getDateOfBirth().or(DateUtils.nowTime());
                    anotherChildrenViewDelegate.onPickDateOfBirth(basisDate, new Consumer<Date>() {
                        @Override
                        public void accept(Date dateOfBirth) {
                            // Runs each time the delegate reports a pick; updating both keeps the
                            // entity and the field in agreement.
                            childInfo.setDateOfBirth(dateOfBirth);
                            updateDateOfBirthField(dateOfBirth);
                        }
                    });
                }
            }
        });
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Adapts TextWatcher to one callback that receives the full text after every change; the
     * before and during hooks are ignored.
     */
    private static TextWatcher onTextChangesWatcher(final Consumer<String> doAction) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doAction.accept(s.toString());
            }
        };
    }

    /**
     * Form data for one row. Equality rests only on a per-instance id, so two entries with
     * identical names and dates are still unequal and collections treat each instance as distinct.
     */
    public static final class ChildInfo {

        /**
         * Shared by all instances; each construction takes the next value, so the first three
         * ChildInfo objects get ids 0, 1 and 2.
         */
        private static int internalInstancesCounter = 0;

        private final int instanceId = internalInstancesCounter++;

        private String firstName;
        private String lastName;
        private Optional<Date> dateOfBirth;

        ChildInfo() {
            this("", "", Optional.<Date>absent());
        }

        public ChildInfo(String firstName, String lastName, Optional<Date> dateOfBirth) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.dateOfBirth = dateOfBirth;
        }

        public String getFirstName() {
            // A null name reads as "", which isValid and isAtLeastOneFieldEntered rely on.
            return StringUtils.defaultString(firstName);
        }

        public String getLastName() {
            return StringUtils.defaultString(lastName);
        }

        public Optional<Date> getDateOfBirth() {
            return dateOfBirth;
        }

        /**
         * The setters are package-private, so outside this package the entity is changed only
         * through this view.
         */
        void setDateOfBirth(Date dateOfBirth) {
            this.dateOfBirth = Optional.of(dateOfBirth);
        }

        void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        void setLastName(String lastName) {
            this.lastName = lastName;
        }

        /**
         * All three fields are required: first "Ann", last "" and no date gives false.
         */
        public boolean isValid() {
            return !getFirstName().isEmpty() && !getLastName().isEmpty() && getDateOfBirth().isPresent();
        }

        /**
         * Any single field counts: the same "Ann", "" and no date gives true, while a fresh
         * ChildInfo() gives false.
         */
        public boolean isAtLeastOneFieldEntered() {
            return (!getFirstName().isEmpty()) || (!getLastName().isEmpty()) || getDateOfBirth().isPresent();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null || getClass() != other.getClass()) return false;

            ChildInfo that = (ChildInfo) other;

            return instanceId == that.instanceId;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since both depend only on instanceId.
            return Integer.valueOf(instanceId).hashCode();
        }
    }
}
