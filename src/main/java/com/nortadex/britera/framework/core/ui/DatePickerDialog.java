/*
 * Turns a Date into three spinner selections and turns the selections back into a date.
 * buildDialog works out a year range around both the current and the initial year and fills the
 * day, month and year lists. It preselects the initial date's positions and wires OK, Cancel and
 * cancel events to the delegate. On OK, the spinner positions are turned back into a PickedData
 * whose toDate clamps the day to the picked month. show builds on the constructor's context, while
 * createDialog builds on the activity it is given; each call makes a new dialog.
 */
package com.nortadex.britera.framework.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.wealthfront.magellan.DialogCreator;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date picker with one drop-down list per date component (day, month, year), starting at the
 * given date. OK hands the picked date to the delegate; Cancel, Back or a tap outside tells the
 * delegate it was cancelled. It can be shown on its own (show) or by a screen (as a
 * DialogCreator).
 */
public final class DatePickerDialog implements DialogCreator {

    /**
     * Years offered before and after the current one (and the initial one, if further away).
     */
    private static final int YEARS_BACK = 100;
    private static final int YEARS_AHEAD = 20;

    private final Context context;
    private final DateComponent dateComponent;
    private final Date initialDate;
    private final BriteraAppearance appearance;
    private final DatePickerDelegate delegate;

    public DatePickerDialog(final Context context,
                            final DateComponent dateComponent,
                            final Date initialDate,
                            final BriteraAppearance appearance,
                            final DatePickerDelegate delegate) {
        this.context = Preconditions.checkNotNull(context);
        this.dateComponent = Preconditions.checkNotNull(dateComponent);
        this.initialDate = Preconditions.checkNotNull(initialDate);
        this.appearance = Preconditions.checkNotNull(appearance);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    public void show() {
        // A new dialog each time, so every show starts again at the initial date rather than at
        // the last pick.
        buildDialog(context).show();
    }

    @Override
    public Dialog createDialog(final Activity activity) {
        // Uses the activity passed in rather than the stored context, so the dialog belongs to
        // whichever activity asks for it.
        return buildDialog(activity);
    }

    private Dialog buildDialog(final Context dialogContext) {
        final Calendar initial = Calendar.getInstance();
        initial.setTime(initialDate);
        final int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        final int initialYear = initial.get(Calendar.YEAR);
        // Taking min and max keeps the initial year in the list however far it lies from now: for
        // current year Y and initial year Y-150 the list runs from Y-250 to Y+20.
        final int firstYear = Math.min(nowYear, initialYear) - YEARS_BACK;
        final int lastYear = Math.max(nowYear, initialYear) + YEARS_AHEAD;

        final LinearLayout pickersLayout = new LinearLayout(dialogContext);
        pickersLayout.setOrientation(LinearLayout.HORIZONTAL);

        final List<String> days = new ArrayList<>();
        // Every month offers 31 days; impossible days such as 31 in February are fixed later by
        // PickedData.toDate, not here.
        for (int day = 1; day <= 31; day++) {
            days.add(String.valueOf(day));
        }
        final List<String> months = new ArrayList<>();
        // getMonths may hold a thirteenth entry, so only the first twelve are taken; the names
        // follow the default locale, not LanguageManager's language.
        final String[] monthNames = DateFormatSymbols.getInstance().getMonths();
        for (int month = 0; month < 12; month++) {
            months.add(monthNames[month]);
        }
        final List<String> years = new ArrayList<>();
        for (int year = firstYear; year <= lastYear; year++) {
            years.add(String.valueOf(year));
        }

        // Each list position maps from a value: day minus 1, the 0-based Calendar.MONTH, and year
        // minus firstYear. The OK handler reverses exactly these mappings.
        final Spinner daySpinner = createSpinner(dialogContext, R.id.date_picker_day, days,
                initial.get(Calendar.DAY_OF_MONTH) - 1);
        final Spinner monthSpinner = createSpinner(dialogContext, R.id.date_picker_month, months,
                initial.get(Calendar.MONTH));
        final Spinner yearSpinner = createSpinner(dialogContext, R.id.date_picker_year, years,
                initialYear - firstYear);

        // The day spinner is always built and preselected but only shown when days are picked;
        // without it OK sends day 1.
        if (dateComponent.hasDay()) {
            pickersLayout.addView(daySpinner, weighted());
        }
        pickersLayout.addView(monthSpinner, weighted());
        pickersLayout.addView(yearSpinner, weighted());

        final AlertDialog dialog = new AlertDialog.Builder(dialogContext)
                .setView(pickersLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // Example: with firstYear F, year position 124, month position 3 and day
                        // position 30 give F+124, April, 31, which toDate turns into April 30.
                        delegate.onResult(new PickedData(
                                firstYear + yearSpinner.getSelectedItemPosition(),
                                monthSpinner.getSelectedItemPosition(),
                                dateComponent.hasDay() ? daySpinner.getSelectedItemPosition() + 1 : 1));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // The Cancel button dismisses rather than cancels, so this and the cancel
                        // listener below never both run for one action.
                        delegate.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        // Covers Back and taps outside the dialog, which cancel it without
                        // pressing a button.
                        delegate.onCancel();
                    }
                })
                .create();

        // The buttons take the appearance's button colour once they exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                final int buttonColor = appearance.getButtonBackgroundColor().toPackedInt();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonColor);
            }
        });
        return dialog;
    }

    private static Spinner createSpinner(final Context context,
                                         final int viewId,
                                         final List<String> items,
                                         final int selectedPosition) {
        final Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        spinner.setId(viewId);
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Set before the spinner is shown, so it opens on the initial value.
        spinner.setSelection(selectedPosition);
        return spinner;
    }

    private static LinearLayout.LayoutParams weighted() {
        // Zero width with weight 1 makes the two or three visible spinners share the row equally.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    }

    /**
     * Which components the user picks; the others are fixed (a month-and-year pick is the first
     * day of that month).
     */
    public static final class DateComponent {
        private final boolean hasDay;

        private DateComponent(final boolean hasDay) {
            this.hasDay = hasDay;
        }

        public static DateComponent all() {
            return new DateComponent(true);
        }

        public static DateComponent monthAndYear() {
            return new DateComponent(false);
        }

        /**
         * Package-private, so only the dialog reads which components are picked.
         */
        boolean hasDay() {
            return hasDay;
        }
    }

    public interface DatePickerDelegate {
        void onResult(PickedData pickedData);

        void onCancel();
    }

    /**
     * The picked year, month (0 for January) and day. A day past the end of the month (31 in
     * April) becomes the month's last day.
     */
    public static final class PickedData {
        private final int year;
        private final int month;
        private final int day;

        /**
         * Only the dialog builds results, always with a month of 0..11 and a day of 1..31.
         */
        PickedData(final int year, final int month, final int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Midnight, local time, of the picked day.
         */
        public Date toDate() {
            final Calendar calendar = Calendar.getInstance();
            // Without clear, the current time of day would remain; clearing makes the result
            // midnight.
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            // YEAR and MONTH are set first so getActualMaximum reflects the picked month: day 31
            // in February gives 29 in a leap year and 28 otherwise.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            return calendar.getTime();
        }
    }
}
