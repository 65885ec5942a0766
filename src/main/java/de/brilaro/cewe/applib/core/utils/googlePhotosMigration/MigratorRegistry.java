package de.brilaro.cewe.applib.core.utils.googlePhotosMigration;

import de.brilaro.cewe.project.CWProjectPPM;

import java.util.ArrayList;

/**
 * A single shared registry that maps project classes to their migrators.
 */
public class MigratorRegistry {
    private static MigratorRegistry migratorRegistry = new MigratorRegistry();
    ArrayList<Entry> migrators = new ArrayList<>();

    static {
        migratorRegistry.addMigrator(CWProjectPPM.class, new PPMMigrator());
    }

    public static synchronized MigratorRegistry migratorRegistry() {
        return migratorRegistry;
    }

    /**
     * Entries are searched in insertion order and adding is not synchronized.
     */
    public void addMigrator(Class clas, GooglePhotosMigration.ProjectMigrator migrator) {
        migrators.add(new Entry(clas, migrator));
    }

    /**
     * Get a migrator for the given project type.
     *
     * @param clas class of the instance you want a migrator for.
     * @return The migrator, or null if one doesn't exist for that class.
     */
    public GooglePhotosMigration.ProjectMigrator getMigrator(Class clas) {
        for (Entry entry: migrators) {
            // Matches subclasses too, so the first registered supertype wins over a more specific
            // entry added later.
            if (entry.clas.isAssignableFrom(clas)) {
                return entry.migrator;
            }
        }
        return null;
    }

    static class Entry {
        Class clas;
        GooglePhotosMigration.ProjectMigrator migrator;

        public Entry(Class clas, GooglePhotosMigration.ProjectMigrator migrator) {
            this.clas = clas;
            this.migrator = migrator;
        }
    }
}
