/*
 * Holds the id strings of the input configuration view and of the command that shows it.
 */
package com.calvetro.denovoseq;

public class DeNovoSeqUI {
	public final static String INPUT_CONFIGURATION_VIEW_ID="com.calvetro.denovoseq.InputConfiguration";
	public final static String INPUT_CONFIGURATION_VIEW_SHOW_COMMAND_ID="com.calvetro.denovoseq.command.show.inputconfiguration";
	

}
