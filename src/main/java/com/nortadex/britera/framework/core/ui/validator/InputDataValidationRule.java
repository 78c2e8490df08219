/*
 * A rule over an input: isValid tests it, and performValidation also reports the result.
 */
package com.nortadex.britera.framework.core.ui.validator;

public interface InputDataValidationRule<I> {
  boolean isValid(I inputData);
  void performValidation(I inputData);
}
