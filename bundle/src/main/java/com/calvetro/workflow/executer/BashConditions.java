package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.JobVariable;

/**
 * Test expressions for {@link BashHelper#If} and {@link BashHelper#IF}, evaluated by bash when the
 * script runs.
 */
public class BashConditions {

	private BashConditions() {
	}

	/** The check box is checked: [ "${V}" == "true" ]. */
	public static String True(JobVariable checked) {
		return "[ \"" + checked.$() + "\" == \"true\" ]";
	}

	/** The check box is not checked (unset counts as not checked). */
	public static String False(JobVariable checked) {
		return "[ \"" + checked.$() + "\" != \"true\" ]";
	}

	/** Both texts are equal; each is quoted. */
	public static String Equal(String a, String b) {
		return "[ \"" + a + "\" == \"" + b + "\" ]";
	}

	/** The reference expands to an empty string. */
	public static String emptyStr(String ref) {
		return "[ -z \"" + ref + "\" ]";
	}

	/** The bash array named arrayName has no items. */
	public static String emptyList(String arrayName) {
		return "[ ${#" + arrayName + "[@]} -eq 0 ]";
	}

	/** No regular file named word; the word is used as given (not quoted again). */
	public static String fileNotExist(String word) {
		return "[ ! -f " + word + " ]";
	}
}
