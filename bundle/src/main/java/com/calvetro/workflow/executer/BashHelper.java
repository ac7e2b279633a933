package com.calvetro.workflow.executer;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Builders of bash text for the jobs' generateCommand. Every builder returns whole lines ending
 * in "\n" (assign returns a bare statement, to be wrapped by st() or used as a body), and appends
 * a missing "\n" to the bodies it is given, so the results can be joined with "+".
 * <p>
 * Tracked commands run in the current shell ({ ...; }), so variables they set stay visible
 * afterwards; around them the tracking functions of the script ({@link Tracking}) append START and
 * END lines to the output folder's tracking file.
 * <p>
 * Batchers loop over the bash array of the list variable at run time. Per item they set _i
 * (0-based), _inputFile and inputFileBaseName (for a FileList also _inputFile1, _inputFile2,
 * inputFile1BaseName, inputFile2BaseName from the "read1,read2" item), then run the pre-command in
 * the main shell and the tracked command in the background; a wait after the loop is the barrier
 * before the next statements.
 */
public class BashHelper {

	private BashHelper() {
	}

	/** An if statement under construction; toString renders it. */
	public static class IfStatement {
		private final String condition;
		private String thenBody = "";
		private String elseBody;

		IfStatement(String condition) {
			this.condition = condition;
		}

		public IfStatement Then(String body) {
			thenBody += body == null ? "" : body;
			return this;
		}

		public IfStatement Else(String body) {
			elseBody = (elseBody == null ? "" : elseBody) + (body == null ? "" : body);
			return this;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("if ").append(condition).append("; then\n").append(body(thenBody));
			if (elseBody != null) {
				sb.append("else\n").append(body(elseBody));
			}
			return sb.append("fi\n").toString();
		}
	}

	public static IfStatement If(String condition) {
		return new IfStatement(condition);
	}

	public static String IF(String condition, String then) {
		return If(condition).Then(then).toString();
	}

	public static String IF(String condition, String then, String otherwise) {
		return If(condition).Then(then).Else(otherwise).toString();
	}

	/** name="value"; the value may hold references, which bash expands. */
	public static String assign(String name, String value) {
		return name + "=\"" + value + "\"";
	}

	/** Appends value to the bash array of var: NAME+=("value"). */
	public static String arrayAdd(JobVariable var, String value) {
		return var.getBashVarName() + "+=(\"" + value + "\")\n";
	}

	/** An expression giving the items of var's array joined by sep. */
	public static String hlpArrAppend(FilesVariable var, String sep) {
		return "$(IFS='" + sep + "'; echo \"${" + var.getBashVarName() + "[*]}\")";
	}

	/** {@link #hlpArrAppend(FilesVariable, String)} joined by spaces. */
	public static String hlpArrAppend(FilesVariable var) {
		return hlpArrAppend(var, " ");
	}

	/** The base name (no folder, no last extension) of the variable's value. */
	public static String getBaseName(JobVariable var) {
		return "$(hlp_baseName \"" + var.$() + "\")";
	}

	/** The base name of the bash variable named bashVarName. */
	public static String getBaseName(String bashVarName) {
		return "$(hlp_baseName \"${" + bashVarName + "}\")";
	}

	/**
	 * Runs cmd in the current shell between a START and an END tracking line naming the tracked
	 * input track and the description desc.
	 */
	public static String command_withTrack(String track, String cmd, String desc) {
		return tracked("main", track, cmd, desc);
	}

	/**
	 * As command_withTrack, but in the background, with the command id held by the bash variable
	 * idVarName; it does not wait.
	 */
	public static String command_background_withTrack(String track, String cmd, String idVarName, String desc) {
		return "{\n" + trackedBody("${" + idVarName + "}", track, cmd, desc) + "} &\n";
	}

	/** for (( v=0; v&lt;limit; step )) over body. */
	public static String forIndex(String var, String limit, String step, String body) {
		return "for (( " + var + "=0; " + var + "<" + limit + "; " + step + " )); do\n" + body(body) + "done\n";
	}

	/** One tracked command per file of files, in parallel, after the per-file preCmd. */
	public static String BatcherParallelSingleton(FilesVariable files, String preCmd, String cmd, String desc) {
		return loop(files, false) + pre(preCmd) + background(cmd, desc) + "done\nwait\n";
	}

	/** One tracked command per pair of files, in parallel, after the per-pair preCmd. */
	public static String BatcherParallelSingleton(FileListVariable files, String preCmd, String desc, String cmd) {
		return loop(files, true) + pre(preCmd) + background(cmd, desc) + "done\nwait\n";
	}

	/**
	 * Untracked loop over the pairs of files: preCmd, cmd and postCmd run per pair. With
	 * inMainShell they run in the main shell one pair after another, so what they set stays for
	 * later statements; otherwise cmd runs in the background and the loop ends with a wait.
	 */
	public static String Batcher_noLog(FileListVariable files, String preCmd, String desc, String cmd,
			String postCmd, boolean inMainShell) {
		String body = inMainShell ? pre(cmd) : "{\n" + body(cmd) + "} &\n";
		return loop(files, true) + pre(preCmd) + body + pre(postCmd) + "done\n" + (inMainShell ? "" : "wait\n");
	}

	private static String loop(JobVariable files, boolean pairs) {
		String name = files.getBashVarName();
		StringBuilder sb = new StringBuilder();
		sb.append("for (( _i=0; _i<${#").append(name).append("[@]}; _i++ )); do\n");
		sb.append("_inputFile=\"${").append(name).append("[$_i]}\"\n");
		if (pairs) {
			sb.append("IFS=, read -r _inputFile1 _inputFile2 <<< \"${_inputFile}\"\n");
			sb.append("inputFile1BaseName=\"$(hlp_baseName \"${_inputFile1}\")\"\n");
			sb.append("inputFile2BaseName=\"$(hlp_baseName \"${_inputFile2}\")\"\n");
			sb.append("inputFileBaseName=\"${inputFile1BaseName}\"\n");
		} else {
			sb.append("inputFileBaseName=\"$(hlp_baseName \"${_inputFile}\")\"\n");
		}
		return sb.toString();
	}

	private static String background(String cmd, String desc) {
		return "{\n" + trackedBody("${_i}_${inputFileBaseName}_${" + Tracking.SCRIPT_ID_VARNAME + "}", "${_inputFile}",
				cmd, desc) + "} &\n";
	}

	private static String tracked(String id, String track, String cmd, String desc) {
		return "hlp_trackStart \"" + id + "\" \"" + desc + "\" \"" + track + "\"\n{\n" + body(cmd) + "}\n"
				+ "hlp_trackEnd $? \"" + id + "\" \"" + desc + "\" \"" + track + "\"\n";
	}

	private static String trackedBody(String id, String track, String cmd, String desc) {
		return "hlp_trackStart \"" + id + "\" \"" + desc + "\" \"" + track + "\"\n" + body(cmd) + "hlp_trackEnd $? \""
				+ id + "\" \"" + desc + "\" \"" + track + "\"\n";
	}

	/** A non-blank text with a final "\n", else "". */
	private static String pre(String text) {
		return text == null || text.trim().isEmpty() ? "" : body(text);
	}

	/** The text with a final "\n"; ":" for a blank text, since bash rejects empty bodies. */
	static String body(String text) {
		if (text == null || text.trim().isEmpty()) {
			return ":\n";
		}
		return text.endsWith("\n") ? text : text + "\n";
	}
}
