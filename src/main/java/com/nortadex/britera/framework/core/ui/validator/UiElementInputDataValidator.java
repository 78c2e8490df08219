/*
 * Combines several rules for one view into a single rule, built through Builder or the of()
 * factories and kept in the order added. isValid needs every rule to pass. performValidation
 * reports only the first failing rule, or lets every rule report when all pass.
 * onFocusLostValidate ties performValidation to the view losing focus.
 */
package com.nortadex.britera.framework.core.ui.validator;

import android.view.View;

import com.nortadex.britera.framework.core.func.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public final class UiElementInputDataValidator<Widget extends View> implements InputDataValidationRule<Widget> {

  private final List<InputDataValidationRule<Widget>> rules;

  public static <Widget extends View> UiElementInputDataValidator<Widget> of(
      InputDataValidationRule<Widget> rule
  ) {
    return UiElementInputDataValidator.<Widget>builder().addRule(rule).build();
  }

  public static <Widget extends View> UiElementInputDataValidator<Widget> of(
      InputDataValidationRule<Widget> rule,
      InputDataValidationRule<Widget> anotherRule
  ) {
    return UiElementInputDataValidator.<Widget>builder().addRule(rule).addRule(anotherRule).build();
  }

  @SafeVarargs
  public static <Widget extends View> UiElementInputDataValidator<Widget> of(
      InputDataValidationRule<Widget> rule,
      InputDataValidationRule<Widget> anotherRule,
      InputDataValidationRule<Widget>... anotherRules
  ) {
    // Rules stay in argument order, which decides which failure performValidation reports.
    return UiElementInputDataValidator.<Widget>builder().addRule(rule).addRule(anotherRule).addManyRules(Arrays.asList(anotherRules)).build();
  }

  private UiElementInputDataValidator(Builder<Widget> builder) {
    // The builder's own list is kept rather than copied, so rules added to the same builder after
    // build() also apply to this validator.
    rules = builder.rules;
  }

  public static <T extends View> Builder<T> builder() {
    return new Builder<>();
  }

  @Override
  public void performValidation(final Widget targetWidget) {
    // IterableUtils.find returns the first rule, in insertion order, whose isValid fails, or null
    // when none fails or the list is empty.
    final InputDataValidationRule<? super Widget> foundRule = IterableUtils.find(rules,
        new Predicate<InputDataValidationRule<Widget>>() {
          @Override
          public boolean evaluate(InputDataValidationRule<Widget> rule) {
            return !rule.isValid(targetWidget);
          }
        });
    if (foundRule != null) {
      // Only the first failure reports. A field failing both notEmptyRule and validEmailRule shows
      // just the message of whichever rule was added first.
      foundRule.performValidation(targetWidget);
    } else {
      // When everything passes, each rule runs performValidation, which for the EditText rules
      // clears any earlier error.
      IterableUtils.forEach(rules, new Closure<InputDataValidationRule<Widget>>() {
        @Override
        public void execute(InputDataValidationRule<Widget> rule) {
          rule.performValidation(targetWidget);
        }
      });
    }
  }

  @Override
  public boolean isValid(final Widget targetWidget) {
    // matchesAll yields true for an empty rule list.
    return IterableUtils.matchesAll(rules, new Predicate<InputDataValidationRule<Widget>>() {
      @Override
      public boolean evaluate(InputDataValidationRule<Widget> rule) {
        return rule.isValid(targetWidget);
      }
    });
  }

  public UiElementInputDataValidator<Widget> onFocusLostValidate(final Widget targetWidget) {
    Preconditions.checkNotNull(targetWidget);
    // Replaces any focus listener already set on the widget, since a View holds only one.
    targetWidget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          performValidation(targetWidget);
        }
      }
    });
    // Returned so the call can be chained after of() or build().
    return this;
  }

  public static final class Builder<Widget extends View> {
    private final List<InputDataValidationRule<Widget>> rules = new ArrayList<>();

    private Builder() {
    }

    public Builder<Widget> addRule(InputDataValidationRule<Widget> rule) {
      rules.add(rule);
      return this;
    }

    public Builder<Widget> addManyRules(List<? extends InputDataValidationRule<Widget>> rules) {
      this.rules.addAll(rules);
      return this;
    }

    public UiElementInputDataValidator<Widget> build() {
      return new UiElementInputDataValidator<>(this);
    }
  }
}
