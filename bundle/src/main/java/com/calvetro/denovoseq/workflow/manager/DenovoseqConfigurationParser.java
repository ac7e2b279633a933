/*
 * Configuration parser whose hooks do nothing: parse state is left untouched, block parsing
 * returns 0 and experiment setup returns null.
 */
package com.calvetro.denovoseq.workflow.manager;

import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.configuration.ConfigurationParser;
import com.calvetro.workflow.configuration.IPipelineConfiguration;

import java.util.HashMap;

public class DenovoseqConfigurationParser extends ConfigurationParser {
	
	@Override
	protected void onGetParseState(ValidationResult res) {
		
	}

	@Override
	protected int onParseBlocks(HashMap<String, Block> allBlocks) {
		return 0;
	}

	@Override
	public ValidationResult setupExperimentConfiguration(IPipelineConfiguration experimentConfiguration) {
		
		return null;
	}
}
