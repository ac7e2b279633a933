/*
 * Defines a workflow job that links a pre-built BLAST database on the server into the job's output
 * folder. createInputs fills the required selection list by fetching database names over HTTP from
 * the host in the ssh_host preference, one option per response line. generateCommand turns the
 * chosen entry into a symbolic-link command wrapped with tracking.
 */
package com.calvetro.denovoseq.annotation;

import com.calvetro.utils.PreferenceManager;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

public class BlastImportDatabaseJob extends ISWFJob {
	public final static String JOB_ID = "import_db";
	public final static String JOB_NAME = "Import reference BLAST databases";
	public final static String DB_SELECTION = "DB_SELECTION";

	public BlastImportDatabaseJob() {
		super(JOB_ID, JOB_NAME, true, false);
		jobDesc
				.setDesc("We provide commonly used pre-compiled databases to avoid formatting databases as it may take very long time.\n"
						+ "Select a destination folder at the FTP viewer where database files will be copied.");
	}

	@Override
	protected void createInputs() {
		SelectionListVariableDescriptor optionalVarSelectionList = VariableDescriptor.SelectionList(DB_SELECTION,
				VariableDescriptor.VariableRole.Input);
		optionalVarSelectionList.setVariableName("Select database");
		retrieveDBNames(optionalVarSelectionList);
		optionalVarSelectionList.isRequired=true;
		jobDesc.addVariable(optionalVarSelectionList);

	}

	/**
	 * This runs while inputs are created. A failed or unreachable request only prints a stack
	 * trace and leaves the list without options. The body is decoded with the platform default
	 * charset, since none is given.
	 */
	private void retrieveDBNames(SelectionListVariableDescriptor optionalVarSelectionList) {
		HttpClient httpclient = HttpClients.createDefault();
		HttpGet httpget = new HttpGet("http://"
				+ PreferenceManager.getInstance()
						.get("ssh_host", "dbserver.example") + "//gpro/gpro/blastdblist.php");

		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				try {
					// Read the input stream and add one option per line
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
					String line;
					while ((line = reader.readLine()) != null) {
						// Each line is trimmed before it becomes an option, so trailing spaces or
						// carriage returns in the listing do not reach the command.
						optionalVarSelectionList.addOptionValue(line.trim());
					}
				} finally {
					instream.close(); // Close the stream when you're done
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void createOutputs() {
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {

	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// The trailing * links every file whose name starts with the selection. With prefix home
		// and selection text S, the command is ln -s /home/gpro/db/S* ${outputFolder}.
		String command = "ln -s /"
				+ PreferenceManager.getInstance().get("ssh_home_prefix",
						"home") + "/gpro/db/" + getVariable(DB_SELECTION).$() + "*"
				+ " ${outputFolder}";

		// The selection text is also the first argument to command_withTrack, next to the step
		// label.
		builder.append(BashHelper.command_withTrack(getVariable(DB_SELECTION).$(), command, "Importing Blast Database"));
	}

}
