/*
 * Declares what a key account provider supplies: its name, its number, logo ids chosen by
 * LogoType, and its locale. Each lookup can fail with EntityNotFoundException.
 */
package de.brilaro.cewe.resources;

import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.Locale;

import std.datasource.abstractions.dao.Id;

public interface ServiceProvider {

    enum LogoType {
        Landscape(1),
        Square(2),
        Menubar(3);

        private final int id;

        LogoType(int id) {
            this.id = id;
        }

        /**
         * Compares the value with each constant's id in turn, so any value other than 1, 2 or 3
         * gives null and callers must check for it.
         */
        public static LogoType fromId(int value) {
            if (value == Landscape.id) {
                return Landscape;
            }

            if (value == Square.id) {
                return Square;
            }

            if (value == Menubar.id) {
                return Menubar;
            }

            return null;
        }

        public int getId() {
            return id;
        }
    }


    String getKeyaccountName() throws EntityNotFoundException;

    int getKeyaccount() throws EntityNotFoundException;

    Id getKeyaccountLogo(LogoType type) throws EntityNotFoundException, InterruptedException;

    Id getKeyaccountLogo(LogoType type, boolean logoDefaultImage) throws EntityNotFoundException, InterruptedException;

    Locale getLocale() throws EntityNotFoundException;
}
