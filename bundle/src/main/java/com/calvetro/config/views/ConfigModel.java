/*
 * Represents a project as a name plus an ordered list of ConfigLibrary entries and renders the
 * whole configuration as text. The list is created on the first addLibrary. toString writes the
 * project-name line, a blank line, and then each library's tagged block in insertion order.
 */
package com.calvetro.config.views;

import java.util.ArrayList;
import java.util.List;

public class ConfigModel {

    private String projectName;
    /**
     * Null until the first addLibrary, so getLibraries can return null.
     */
    private List<ConfigLibrary> listLibraries;

    public ConfigModel(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void addLibrary(ConfigLibrary library) {
        if (listLibraries == null) {
            listLibraries = new ArrayList<ConfigLibrary>();
        }
        listLibraries.add(library);
    }

    /**
     * Removes by position and does nothing when there are no libraries yet; an index outside the
     * list throws IndexOutOfBoundsException.
     */
    public void deleteLibrary(int libraryIndex) {
        if (listLibraries != null) {
            listLibraries.remove(libraryIndex);
        }
    }

    public List<ConfigLibrary> getLibraries() {
        return listLibraries;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(ConfigUtils.TAG_PROJECT_NAME + projectName);
        builder.append("\n\n");
        if (listLibraries != null) {
            for (ConfigLibrary cl : listLibraries) {
                builder.append(cl.toString());
            }
        }
        return builder.toString();
    }

    public int getLibraryCount() {
        if (listLibraries == null) {
            return 0;
        }
        return listLibraries.size();
    }

    /**
     * Sums the per-library file counts; returns 0 when no library has been added.
     */
    public int getFileCount() {
        int fileCounter = 0;
        if (listLibraries == null) {
            return fileCounter;
        }
        for (ConfigLibrary configLibrary : listLibraries) {
            fileCounter += configLibrary.getFileCount();
        }
        return fileCounter;
    }


}
