package com.calvetro.workflow;

import java.util.ArrayList;
import java.util.List;

/** The outcome of checking a configuration: valid when no error was added. */
public class ValidationResult {

	private final List<String> errors = new ArrayList<String>();

	public void addError(String error) {
		errors.add(error);
	}

	public List<String> getErrors() {
		return errors;
	}

	public boolean isValid() {
		return errors.isEmpty();
	}
}
