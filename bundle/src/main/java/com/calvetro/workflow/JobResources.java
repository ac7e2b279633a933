/*
 * Reads a bundled job resource as a list of UTF-8 text lines.
 */
package com.calvetro.workflow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Reads the text resources of the jobs shipped in the bundle under resources/jobs/. */
class JobResources {

	private JobResources() {
	}

	static List<String> load(String folder, String resourceName) {
		List<String> lines = new ArrayList<String>();
		try (InputStream in = JobResources.class.getResourceAsStream("/resources/jobs/" + folder + "/" + resourceName)) {
			// A missing resource gives an empty list instead of an error.
			if (in == null) {
				return lines;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			// If a read fails, the stack trace is printed and the lines read so far are still
			// returned.
			e.printStackTrace();
		}
		return lines;
	}
}
