package com.calvetro.workflow;

/**
 * The tracking protocol of a generated script. Every tracked command (BashHelper.command_withTrack,
 * the batchers, command_background_withTrack) appends one START line before and one END line
 * after it to the file {@link #TRACK_FILE_NAME} in the job's output folder, tab separated:
 * <pre>epoch-seconds  script-id  command-id  START|END  exit-code ("" for START)  description  tracked input</pre>
 * The command id is "main" for command_withTrack and the per-item id for batched commands. A
 * failed command does not stop the script; its END line holds its exit code.
 */
public class Tracking {

	/** Name of the bash variable that holds the id of the running script (set in the preamble). */
	public static final String SCRIPT_ID_VARNAME = "SCRIPT_ID";

	/** File, in the job's output folder, that the tracking lines are appended to. */
	public static final String TRACK_FILE_NAME = ".tracking";

	/** Preamble functions that write the tracking lines. */
	static String functions() {
		return "hlp_trackStart(){ printf '%s\\t%s\\t%s\\tSTART\\t\\t%s\\t%s\\n' \"$(date +%s)\" \"${" + SCRIPT_ID_VARNAME
				+ "}\" \"$1\" \"$2\" \"${*:3}\" >> \"${outputFolder}/" + TRACK_FILE_NAME + "\"; }\n"
				+ "hlp_trackEnd(){ local rc=$1; shift; printf '%s\\t%s\\t%s\\tEND\\t%s\\t%s\\t%s\\n' \"$(date +%s)\" \"${"
				+ SCRIPT_ID_VARNAME + "}\" \"$1\" \"$rc\" \"$2\" \"${*:3}\" >> \"${outputFolder}/" + TRACK_FILE_NAME
				+ "\"; return $rc; }\n";
	}
}
