/*
 * Supplies a seven-row, three-column nutrition table as string resource ids. Rows follow the
 * declaration order of the Infos constants, and the columns are three products. getResIdFor takes
 * the column from its first argument and the row from its second, then returns the matching field
 * of that Infos constant. Units are a shared string except for the Energy row, and
 * getResIdColumnName gives each column's heading.
 */
package de.brilaro.applib.eventbox.ui;

import de.brilaro.cewe.applib.eventbox.R;

public class NutritionalDataEaster implements ITableData {
    @Override
    public int getRowCount() {
        // Seven rows, one per Infos constant, in declaration order from Energy to Salt.
        return Infos.values().length;
    }

    @Override
    public int getResIdFor(int featureIndex, int productIndex) {
        // featureIndex is the column and productIndex the row, e.g. getResIdFor(1, 0) returns
        // Energy's second product resource via getResIdBueno. A column above 2 throws
        // NullPointerException; a row outside 0 to 6 throws ArrayIndexOutOfBoundsException from
        // values().
        switch (featureIndex) {
            case 0:
                return Infos.values()[productIndex].getResIdMinis();
            case 1:
                return Infos.values()[productIndex].getResIdBueno();
            case 2:
                return Infos.values()[productIndex].getResIdBons();
            default:
                throw new NullPointerException("No nutrition-info available for this index: " + featureIndex + "," + productIndex);
        }
    }

    @Override
    public int getResIdRowName(int row) {
        // The row index selects the Infos constant by declaration order; an index out of range
        // throws ArrayIndexOutOfBoundsException.
        return Infos.values()[row].getTitleId();
    }

    @Override
    public int getResIdUnit(int row) {
        // Energy gets its own unit string; every other row shares the generic unit.
        if(Infos.values()[row] == Infos.Energy)
            return R.string.nutritional_info_unit_energy;
        return R.string.nutritional_info_unit;
    }

    @Override
    public int getColumnCount() {
        // Must match the three cases handled by getResIdFor and getResIdColumnName.
        return 3; // the three products
    }

    @Override
    public String getId() {
        // Returns the same id as NutritionalDataValentine.
        return "ferreroNutritions";
    }


    @Override
    public int getResIdColumnName(int featureIndex) {
        // The heading order here must line up with the product order used in getResIdFor.
        switch (featureIndex) {
            case 0:
                return R.string.pip_eventbox_kinder_schokolade_mini;
            case 1:
                return R.string.pip_eventbox_kinder_bueno_mini;
            case 2:
                return R.string.pip_eventbox_kinder_schoko_bons;
            default:
                throw new NullPointerException("No nutrition-info available for this column: " + featureIndex);
        }
    }

    /**
     * Each constant holds a row title followed by three product resource ids in column order 0, 1,
     * 2.
     */
    private enum Infos {
        Energy(de.brilaro.cewe.applib.core.R.string.nutritional_info_energy, de.brilaro.cewe.applib.core.R.string.nutritional_info_km_energy, de.brilaro.cewe.applib.core.R.string.nutritional_info_kb_energy, de.brilaro.cewe.applib.core.R.string.nutritional_info_ks_energy),
        Fat(de.brilaro.cewe.applib.core.R.string.nutritional_info_fat, de.brilaro.cewe.applib.core.R.string.nutritional_info_km_fat, de.brilaro.cewe.applib.core.R.string.nutritional_info_kb_fat, de.brilaro.cewe.applib.core.R.string.nutritional_info_ks_fat),
        Saturated(de.brilaro.cewe.applib.core.R.string.nutritional_info_saturates, de.brilaro.cewe.applib.core.R.string.nutritional_info_km_saturates, de.brilaro.cewe.applib.core.R.string.nutritional_info_kb_saturates, de.brilaro.cewe.applib.core.R.string.nutritional_info_ks_saturates),
        Carbohydrates(de.brilaro.cewe.applib.core.R.string.nutritional_info_carbo, de.brilaro.cewe.applib.core.R.string.nutritional_info_km_carbo, de.brilaro.cewe.applib.core.R.string.nutritional_info_kb_carbo, de.brilaro.cewe.applib.core.R.string.nutritional_info_ks_carbo),
        Sugar(de.brilaro.cewe.applib.core.R.string.nutritional_info_sugar, de.brilaro.cewe.applib.core.R.string.nutritional_info_km_sugar, de.brilaro.cewe.applib.core.R.string.nutritional_info_kb_sugar, de.brilaro.cewe.applib.core.R.string.nutritional_info_ks_sugar),
        Protein(de.brilaro.cewe.applib.core.R.string.nutritional_info_protein, de.brilaro.cewe.applib.core.R.string.nutritional_info_km_protein, de.brilaro.cewe.applib.core.R.string.nutritional_info_kb_protein, de.brilaro.cewe.applib.core.R.string.nutritional_info_ks_protein),
        Salt(de.brilaro.cewe.applib.core.R.string.nutritional_info_salt, de.brilaro.cewe.applib.core.R.string.nutritional_info_km_salt, de.brilaro.cewe.applib.core.R.string.nutritional_info_kb_salt, de.brilaro.cewe.applib.core.R.string.nutritional_info_ks_salt);

        private int mStringId;
        private int mResKuesschen;
        private int mResRocher;
        private int mResRaffaello;

        /**
         * The arguments are stored in mResKuesschen, mResRocher and mResRaffaello and read back by
         * getResIdMinis, getResIdBueno and getResIdBons in that order.
         */
        Infos(int stringId, int resKuesschen, int resRocher, int resRaffaello) {
            mStringId = stringId;
            mResKuesschen = resKuesschen;
            mResRocher = resRocher;
            mResRaffaello = resRaffaello;
        }

        public int getTitleId() {
            return mStringId;
        }

        public int getResIdMinis() {
            return mResKuesschen;
        }

        public int getResIdBueno() {
            return mResRocher;
        }

        public int getResIdBons() {
            return mResRaffaello;
        }
    }
}
