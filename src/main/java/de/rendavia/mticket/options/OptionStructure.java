/*
 * Holds one parsed option file: three descriptive strings (vu, instance and language) and an
 * ordered list of option groups. Groups can be added one at a time, added in bulk, or swapped out
 * as a whole list.
 */
package de.rendavia.mticket.options;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OptionStructure {

    private String vu;
    private String instance;
    private String language;
    /**
     * The initial empty list means a structure parsed from "{}" or built with new still returns a
     * non-null list.
     */
    private List<OptionGroup> groups = new ArrayList<>();


    public void addAllOptionGroups(Collection<OptionGroup> optionGroups) {
        // Appends the given groups after the existing ones in iteration order. The group objects
        // themselves are shared, not copied.
        this.groups.addAll(optionGroups);
    }

    public void addOptionGroup(OptionGroup optionGroup) {
        this.groups.add(optionGroup);
    }

    public String getInstance() {
        return instance;
    }

    public String getLanguage() {
        return language;
    }

    public List<OptionGroup> getOptionGroups() {
        return groups;
    }

    public String getVU() {
        return vu;
    }

    public void replaceOptionGroups(List<OptionGroup> groups) {
        // Stores the passed list itself, so later changes to that list show up here.
        this.groups = groups;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    public void setVU(String vu) {
        this.vu = vu;
    }

    @Override
    public String toString() {
        return "OptionStructure{" +
                "vu='" + vu + '\'' +
                ", instance='" + instance + '\'' +
                ", language='" + language + '\'' +
                ", groups=" + groups +
                '}';
    }
}
