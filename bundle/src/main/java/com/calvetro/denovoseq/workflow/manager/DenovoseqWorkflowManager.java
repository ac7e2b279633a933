/*
 * Empty class marked deprecated; it declares no fields or methods.
 */
package com.calvetro.denovoseq.workflow.manager;

@Deprecated
public class DenovoseqWorkflowManager {
}
