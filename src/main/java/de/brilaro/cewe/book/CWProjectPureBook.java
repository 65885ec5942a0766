/*
 * Defines the pure-book project kind: the same book behaviour with its own kind id, plus one
 * migration appended after all inherited ones.
 */
package de.brilaro.cewe.book;

import de.brilaro.cewe.book.migration.pure.Migrate_SetPureDesignStyle;
import de.brilaro.projectmanager.Migration;

import java.util.List;

public class CWProjectPureBook extends CWProjectBook
{
    public static final String ID = "cwpurebook";

    @Override
    protected List<Migration> getProjectMigrations()
    {
        // Appends to the fresh list the parent builds on each call.
        List<Migration> list = super.getProjectMigrations();
        list.add(Migration.create(new Migrate_SetPureDesignStyle(), 2018, 06, 22, 16, 52, "Set migration style for old books"));


        return list;
    }

    @Override
    public String getProjectModelKind()
    {
        return ID;
    }
}
