/*
 * Holds the descriptive fields of a workflow template; each text field starts as "" so a getter
 * returns null only after a setter was given null.
 */
package com.calvetro.workflow;

import java.util.ArrayList;
import java.util.List;

/** Name, description, author, reference, categories and tags of a workflow template. */
public class WorkflowMetadata {

	private String name = "";
	private String desc = "";
	private String author = "";
	private String ref = "";
	private final List<String> categories = new ArrayList<String>();
	private final List<String> tags = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	/**
	 * Categories and tags keep insertion order and accept duplicates; nothing checks for null.
	 */
	public void addCategory(String category) {
		categories.add(category);
	}

	/**
	 * Returns the stored list itself, so changes a caller makes show in this metadata.
	 */
	public List<String> getCategories() {
		return categories;
	}

	/** Tags group the workflows by target, e.g. "Transcriptome" or "Genomes". */
	public void addTag(String tag) {
		tags.add(tag);
	}

	public List<String> getTags() {
		return tags;
	}
}
