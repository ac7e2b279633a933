package com.calvetro.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calvetro.users.UserManager;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;

/** Test support: fills jobs as a user would, checks and runs the generated bash scripts. */
public final class ScriptCheck {

	private ScriptCheck() {
	}

	/**
	 * Sets every empty required variable, input list and the output folder /out as a user would:
	 * two files for lists (two pairs for a FileList), a file, a folder, the first option of a
	 * selection list.
	 */
	public static <T extends WorkflowJob> T filled(T job) {
		job.setUserManager(new UserManager("u", "p", null));
		for (JobVariable v : job.getVariables()) {
			VariableDescriptor d = v.getDescriptor();
			boolean inputList = d.getRole() == VariableDescriptor.VariableRole.Input && d.isList();
			if (!v.isEmpty() || !d.isRequired && !inputList && !WorkflowJob.JOB_OUTPUT_FOLDER.equals(d.getKey())) {
				continue;
			}
			switch (d.getType()) {
			case Files:
				v.setValue("/data/a.fa\n/data/b.fa\n");
				break;
			case FileList:
				v.setValue("/data/a_1.fq,/data/a_2.fq\n/data/b_1.fq,/data/b_2.fq\n");
				break;
			case Folder:
				v.setValue(WorkflowJob.JOB_OUTPUT_FOLDER.equals(d.getKey()) ? "/out" : "/data");
				break;
			case SelectionList:
				v.setValue(((SelectionListVariableDescriptor) d).getOptions().get(0)[1]);
				break;
			case Strings:
				v.setValue("g1\ng2\n");
				break;
			default:
				v.setValue(d.getType() == VariableDescriptor.VariableType.File ? "/data/in.fa" : "1");
			}
		}
		return job;
	}

	/** Asserts that the script passes bash -n and declares every braced variable its job parts use. */
	public static String checked(String script) {
		assertEquals("", bash(script, null, "-n").trim());
		Set<String> declared = new HashSet<String>(Set.of("HOME", "SCRIPT_ID", "outputFolder"));
		String jobs = script.substring(script.indexOf("# ---- job"));
		String code = jobs.replaceAll("'[^'\\n]*'", "''");
		Matcher m = Pattern.compile("(?:^|[\\s;({])([A-Za-z_]\\w*)\\+?=|\\(\\( *([A-Za-z_]\\w*)=|read (?:-\\w+ )*(\\w+)(?: (\\w+))?",
				Pattern.MULTILINE).matcher(code);
		while (m.find()) {
			for (int g = 1; g <= m.groupCount(); g++) {
				if (m.group(g) != null) {
					declared.add(m.group(g));
				}
			}
		}
		Matcher ref = Pattern.compile("\\$\\{#?([A-Za-z_]\\w*)").matcher(code);
		while (ref.find()) {
			assertTrue(declared.contains(ref.group(1)), "undeclared ${" + ref.group(1) + "} in\n" + script);
		}
		return script;
	}

	/**
	 * Runs the script with HOME=home and stub commands in home/bin that append their name and
	 * arguments to home/calls.log; returns that log. The server's tool paths (under /opt/gpro/,
	 * see Constants) are pointed at home/bin/, and home/bin is first on the PATH.
	 */
	public static String run(String script, Path home, String... tools) throws IOException {
		script = script.replaceAll("/opt/gpro/(?:[\\w.-]+/)*", home.resolve("bin") + "/");
		Path bin = Files.createDirectories(home.resolve("bin"));
		for (String tool : tools) {
			Path stub = bin.resolve(tool);
			Files.writeString(stub, "#!/bin/bash\necho \"" + tool + " $*\" >> \"$HOME/calls.log\"\n");
			stub.toFile().setExecutable(true);
		}
		bash(script, home, "-s");
		Path log = home.resolve("calls.log");
		return Files.exists(log) ? Files.readString(log) : "";
	}

	private static String bash(String script, Path home, String option) {
		try {
			ProcessBuilder pb = new ProcessBuilder("bash", option).redirectErrorStream(true);
			if (home != null) {
				pb.environment().put("HOME", home.toString());
				pb.environment().put("PATH", home.resolve("bin") + ":" + System.getenv("PATH"));
				pb.directory(home.toFile());
			}
			Process p = pb.start();
			p.getOutputStream().write(script.getBytes(StandardCharsets.UTF_8));
			p.getOutputStream().close();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(p.waitFor(60, TimeUnit.SECONDS), "bash timed out");
			return out;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
