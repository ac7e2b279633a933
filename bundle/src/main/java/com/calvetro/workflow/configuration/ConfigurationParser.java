package com.calvetro.workflow.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.calvetro.workflow.ValidationResult;

/**
 * Base of the parsers that read a pipeline configuration made of named blocks and set up an
 * {@link IPipelineConfiguration} from them; the subclass handles the blocks.
 */
public abstract class ConfigurationParser {

	/** A named block of a configuration and its lines. */
	public static class Block {
		public final String name;
		public final List<String> lines = new ArrayList<String>();

		public Block(String name) {
			this.name = name;
		}
	}

	/** Receives the state of the parse. */
	protected abstract void onGetParseState(ValidationResult res);

	/** Handles the blocks by name; returns the number of errors found. */
	protected abstract int onParseBlocks(HashMap<String, Block> allBlocks);

	/** Sets the configuration up from the parsed blocks. */
	public abstract ValidationResult setupExperimentConfiguration(IPipelineConfiguration experimentConfiguration);
}
