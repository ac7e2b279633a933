/*
 * Runs DeNovoSeqFilters over every template of the test catalog and lists the names that pass as
 * tags are checked or unchecked in filter groups. selected keeps the catalog's order, so the last
 * assertion compares names by position.
 */
package com.calvetro.workflow.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.calvetro.denovoseq.workflow.manager.DeNovoSeqFilters;
import com.calvetro.denovoseq.workflow.manager.PipelineCatalogTest;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.BasicWorkflowSelectionViewfilters.FiltersGroup;

/** The filters on the templates' tags, toggled as the check boxes toggle them. */
class WorkflowSelectionFiltersTest {

	/**
	 * Loaded anew for each test instance, from the catalog that PipelineCatalogTest builds.
	 */
	private final List<WorkflowTemplate> templates = PipelineCatalogTest.manager().getWorkflowCatalog().getTemplates();

	private List<String> selected(BasicWorkflowSelectionViewfilters filters) {
		List<String> names = new ArrayList<String>();
		for (WorkflowTemplate template : templates) {
			if (filters.select(template)) {
				names.add(template.getMetadata().getName());
			}
		}
		return names;
	}

	@Test
	void checkedTagIsRequiredAndUncheckedTagExcluded() {
		BasicWorkflowSelectionViewfilters filters = new DeNovoSeqFilters();
		// An empty group filters nothing: all 34 templates pass.
		filters.filtersGroups.put("ASSEMBLY", new FiltersGroup(filters));
		assertEquals(34, selected(filters).size());

		// Checking Transcriptome keeps only the 8 templates carrying that tag, which are Oases and
		// SOAPdenovo transcriptome pipelines.
		filters.setTag("ASSEMBLY", "Transcriptome", true);
		List<String> names = selected(filters);
		assertEquals(8, names.size());
		for (String name : names) {
			assertTrue(name.contains("Oases") || name.contains("SOAPdenovo - Transcriptome"), name);
		}

		// Unchecking does not reset the tag: the tag now excludes its templates, giving 34 - 8 =
		// 26 rather than 34 again.
		filters.setTag("ASSEMBLY", "Transcriptome", false);
		assertEquals(26, selected(filters).size());
		for (String name : selected(filters)) {
			assertTrue(!name.contains("Transcriptome"), name);
		}

		// groups combine: paired-end Trimmomatic pipelines that are no transcriptome assembly
		filters.filtersGroups.put(BasicWorkflowSelectionViewfilters.FILTERS_GROUP_READ_LAYOUT_KEY, new FiltersGroup(filters));
		filters.filtersGroups.put(BasicWorkflowSelectionViewfilters.FILTERS_GROUP_PREPROCESSING_KEY, new FiltersGroup(filters));
		filters.setTag(BasicWorkflowSelectionViewfilters.FILTERS_GROUP_READ_LAYOUT_KEY, WorkflowTemplate.TAG_PAIRED_END, true);
		filters.setTag(BasicWorkflowSelectionViewfilters.FILTERS_GROUP_PREPROCESSING_KEY, "Trimmomatic", true);
		// Three groups apply together: paired-end, Trimmomatic, and not Transcriptome. The six
		// names come in catalog order.
		assertEquals(List.of("Preprocessing - PE", "Preprocessing & Assembly SOAPdenovo - Genomes ",
				"Preprocessing & Assembly Velvet - Genomes ", "Preprocessing & Assembly Spades - Genomes ",
				"Preprocessing & Assembly Canu - Genomes ", "Preprocessing & Gap closing"), selected(filters));
	}
}
