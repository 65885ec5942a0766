/*
 * Collects scrapers under an index name and freezes them into a definition whose revision is a
 * hash over each scraper's uniqueId. Callers call declare first, then add any number of scrapers,
 * then createDefinition.
 */
package de.brilaro.projectmanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.HashCalculator;
import std.Lang;

public final class WorkspaceIndexBuilder {
    private String mName;
    private List<Scraper<?>> mDefinitions;


    private WorkspaceIndexBuilder(String mName) {
        this.mName = mName;
        mDefinitions = new ArrayList<>();
    }

    public static WorkspaceIndexBuilder declare(String name) {
        return new WorkspaceIndexBuilder(name);
    }

    public WorkspaceIndexBuilder add(Scraper<?> scraper) {
        mDefinitions.add(scraper);
        return this;
    }

    public WorkspaceIndexDefinition createDefinition() {
        // Collections.sort is stable, so scrapers with equal version strings keep their insertion
        // order. Every scraper from Scrapers uses "1", so for those the order of add calls decides
        // the revision hash.
        Collections.sort(mDefinitions, (o1, o2) -> {
            return o1.getVersion().compareTo(o2.getVersion());
        });
        // Copying means later add calls do not change a definition already created. The sort
        // itself does reorder the builder's own list.
        return new WorkspaceIndexDefinition(mName,new ArrayList<>(mDefinitions));
    }

    public static final class WorkspaceIndexDefinition implements Serializable{
        private final List<Scraper<?>> mDefinitions;
        private final String mName;
        private final String mIndexVersion;

        private WorkspaceIndexDefinition(String name, List<Scraper<?>> defs) {
            mDefinitions = defs;
            mName = name;
            HashCalculator hasher = Lang.getHashCalculator();
            for (Scraper<?> next : defs) {
                // Feeds the ids in list order, so two definitions with the same scrapers in a
                // different order get different revisions.
                hasher.update(Scrapers.uniqueId(next));
            }
            mIndexVersion = hasher.getHash();
        }

        public String getRevision(){
            return mIndexVersion;
        }

        public String getId(){
            return mName;
        }

        List<Scraper<?>> getInternalDefinitions() {
            return mDefinitions;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final WorkspaceIndexDefinition that = (WorkspaceIndexDefinition) o;

            // The revision is not compared. JsonScraper does not override equals, so the list
            // comparison below matches JsonScraper elements by identity only.
            if (!mName.equals(that.mName)) return false;
            return mDefinitions.equals(that.mDefinitions);

        }

        @Override
        public int hashCode() {
            int result = mName.hashCode();
            result = 31 * result + mDefinitions.hashCode();
            return result;
        }
    }
}
