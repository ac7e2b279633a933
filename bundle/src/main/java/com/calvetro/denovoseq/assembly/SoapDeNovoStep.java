/*
 * Holds only display labels for the five sparse run modes, numbered 0 to 4, ranging from building
 * the graph with edges and preArcs to building preArcs alone.
 */
package com.calvetro.denovoseq.assembly;

public class SoapDeNovoStep {

	public static final String OPTION_SPARSE_RUNMODE_0 = "Build graph & build edge and preArc";
	public static final String OPTION_SPARSE_RUNMODE_1 = "Load graph by prefix & build edge and preArc";
	public static final String OPTION_SPARSE_RUNMODE_2 = "Build graph only";
	public static final String OPTION_SPARSE_RUNMODE_3 = "Build edges only";
	public static final String OPTION_SPARSE_RUNMODE_4 = "Build preArcs only";
	
	
}
