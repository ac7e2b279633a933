package com.calvetro.workflow;

import java.util.ArrayList;
import java.util.List;

import com.calvetro.workflow.variables.JobVariable;

/**
 * Assembles the bash script of a run: a header with the script id ({@link Tracking#SCRIPT_ID_VARNAME})
 * and the helper functions the BashHelper text calls, then one part per job in order. A job's part
 * declares each of its variables (lists as arrays, mapped ones as copies of their sources, see
 * JobVariable.toBashDeclaration), sets outputFolder to the job's JOB_OUTPUT_FOLDER, creates that
 * folder and changes into it, then holds the job's generateCommand text. generateCommandInit and
 * generateCommand run before the declarations are made, so values they fill are declared.
 */
class ScriptGenerator {

	private ScriptGenerator() {
	}

	static String generate(List<? extends WorkflowJob> jobs) {
		StringBuilder script = new StringBuilder();
		script.append("#!/bin/bash\n");
		script.append(Tracking.SCRIPT_ID_VARNAME).append("=\"${").append(Tracking.SCRIPT_ID_VARNAME)
				.append(":-$(date +%Y%m%d%H%M%S)_$$}\"\n");
		script.append(helperFunctions());
		int index = 0;
		for (WorkflowJob job : jobs) {
			job.generateCommandInit();
			StringBuilder text = new StringBuilder();
			job.generateCommand(text);
			script.append("\n# ---- job ").append(++index).append(": ").append(job.getFriendlyName().replace('\n', ' '))
					.append(" (").append(job.getJobDescID()).append(")\n");
			script.append(declarations(job));
			script.append("outputFolder=\"${").append(job.getVariable(WorkflowJob.JOB_OUTPUT_FOLDER).getBashVarName())
					.append("}\"\n");
			script.append("mkdir -p \"${outputFolder}\"\n");
			script.append("cd \"${outputFolder}\" || exit 1\n");
			script.append(text);
			if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
				script.append('\n');
			}
		}
		return script.toString();
	}

	/** The job's variables: those with own values first, then the mapped ones, which may read them. */
	static String declarations(WorkflowJob job) {
		StringBuilder sb = new StringBuilder();
		List<JobVariable> mapped = new ArrayList<JobVariable>();
		for (JobVariable var : job.getVariables()) {
			if (var.getMappedFrom() != null) {
				mapped.add(var);
			} else {
				sb.append(var.toBashDeclaration());
			}
		}
		for (JobVariable var : mapped) {
			sb.append(var.toBashDeclaration());
		}
		return sb.toString();
	}

	/**
	 * hlp_baseName: the name without folder (a trailing "/" is dropped) and without its last
	 * extension. hlp_lncName: the library name two read file base names share (their common
	 * beginning without a trailing read mark such as "_R" and separators), "" when they share none.
	 */
	static String helperFunctions() {
		return "hlp_baseName(){ local b=\"${1%/}\"; b=\"${b##*/}\"; echo \"${b%.*}\"; }\n"
				+ "hlp_lncName(){ local a=\"$1\" b=\"$2\" i=0; while [ $i -lt ${#a} ] && [ \"${a:$i:1}\" == \"${b:$i:1}\" ]; do i=$((i+1)); done;"
				+ " local p=\"${a:0:$i}\"; case \"$p\" in *[_.-][Rr]) p=\"${p%?}\";; esac;"
				+ " while [[ \"$p\" == *[_.-] ]]; do p=\"${p%?}\"; done; echo \"$p\"; }\n"
				+ Tracking.functions();
	}
}
