package com.calvetro.workflow.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.ui.menus.JobsToolBox;

/**
 * The jobs an application offers: each entry binds a job id (the JOB_ID that workflow templates
 * name as task) to its display name and job class. The subclass fills {@link #jobsItems} in
 * {@link #initCatalog()}, which the workflow manager calls once.
 */
public abstract class JobsCatalog {

	/** The toolbox of each application, by toolbox id. */
	public static Map<String, JobsToolBox> toolboxPerApp = new HashMap<String, JobsToolBox>();

	/** The id of the toolbox shown when none is named. */
	public static String defaultToolBoxId;

	/** One catalog entry. */
	public static class JobCatalogItem {
		private final JobsCatalog catalog;
		private final String name;
		private final String id;
		private final String className;

		public JobCatalogItem(JobsCatalog catalog, String name, String id, String className) {
			this.catalog = catalog;
			this.name = name;
			this.id = id;
			this.className = className;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public String getClassName() {
			return className;
		}

		/**
		 * A new job of the entry's class, loaded through the catalog's class loader: with the
		 * paired flag through its (boolean) constructor, else through its no-argument one.
		 */
		public WorkflowJob createJob(Boolean paired) {
			try {
				Class<?> jobClass = Class.forName(className, true, catalog.classLoader);
				if (paired != null) {
					return (WorkflowJob) jobClass.getConstructor(boolean.class).newInstance(paired);
				}
				return (WorkflowJob) jobClass.getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create job " + id + " (" + className + ")", e);
			}
		}
	}

	/** The entries in the order they were added. */
	public final List<JobCatalogItem> jobsItems = new ArrayList<JobCatalogItem>();

	private final ClassLoader classLoader;

	public JobsCatalog(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/** Fills {@link #jobsItems}. */
	protected abstract void initCatalog();

	/** The first entry with the job id, or null. */
	public JobCatalogItem getItem(String jobId) {
		for (JobCatalogItem item : jobsItems) {
			if (item.getId().equals(jobId)) {
				return item;
			}
		}
		return null;
	}

	/** A new job for the job id (see JobCatalogItem.createJob); null when the id is unknown. */
	public WorkflowJob createJob(String jobId, Boolean paired) {
		JobCatalogItem item = getItem(jobId);
		return item == null ? null : item.createJob(paired);
	}
}
