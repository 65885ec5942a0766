/*
 * Provides a nutrition table of seven rows and three product columns, every cell being a string
 * resource id. Rows are the Infos constants in declaration order. getResIdFor picks a product
 * field by its first argument and an Infos constant by its second. Row titles come from the same
 * constants, units are one shared string except for Energy, and getResIdColumnName names the three
 * products in the same column order.
 */
package de.brilaro.applib.eventbox.ui;

import de.brilaro.cewe.applib.eventbox.R;

public class NutritionalDataValentine implements ITableData {
    @Override
    public int getRowCount() {
        // One row per Infos constant, seven in total, ordered from Energy to Salt.
        return Infos.values().length;
    }

    @Override
    public int getResIdFor(int featureIndex, int productIndex) {
        // The first argument chooses the column and the second the row, e.g. getResIdFor(2, 6)
        // returns Salt's third product resource via getResIdRaffaello. Columns outside 0 to 2
        // throw NullPointerException; rows outside 0 to 6 fail with
        // ArrayIndexOutOfBoundsException.
        switch (featureIndex) {
            case 0:
                return Infos.values()[productIndex].getResIdKuesschen();
            case 1:
                return Infos.values()[productIndex].getResIdRocher();
            case 2:
                return Infos.values()[productIndex].getResIdRaffaello();
            default:
                throw new NullPointerException("No nutrition-info available for this index: " + featureIndex + "," + productIndex);
        }
    }

    @Override
    public int getResIdRowName(int row) {
        // Indexes the Infos constants by declaration order, so row 0 is Energy and row 6 is Salt.
        return Infos.values()[row].getTitleId();
    }

    @Override
    public int getResIdUnit(int row) {
        // Only the Energy row has a separate unit; the other six rows return the generic unit
        // string.
        if(Infos.values()[row] == Infos.Energy)
            return R.string.nutritional_info_unit_energy;
        return R.string.nutritional_info_unit;
    }

    @Override
    public int getColumnCount() {
        // Kept in step with the three cases of getResIdFor and getResIdColumnName.
        return 3; // the three products
    }

    @Override
    public String getId() {
        // Identical to the id returned by NutritionalDataEaster.
        return "ferreroNutritions";
    }


    @Override
    public int getResIdColumnName(int featureIndex) {
        // Heading 0, 1 and 2 name the products whose values getResIdFor returns for the same
        // column index.
        switch (featureIndex) {
            case 0:
                return R.string.pip_eventbox_ferrero_kuesschen;
            case 1:
                return R.string.pip_eventbox_ferrero_rocher;
            case 2:
                return R.string.pip_eventbox_raffaello;
            default:
                throw new NullPointerException("No nutrition-info available for this column: " + featureIndex);
        }
    }

    /**
     * Every constant stores a row title and then the resources of the three products in column
     * order.
     */
    private enum Infos {
        Energy(de.brilaro.cewe.applib.core.R.string.nutritional_info_energy, de.brilaro.cewe.applib.core.R.string.nutritional_info_fk_energy, de.brilaro.cewe.applib.core.R.string.nutritional_info_fr_energy, de.brilaro.cewe.applib.core.R.string.nutritional_info_r_energy),
        Fat(de.brilaro.cewe.applib.core.R.string.nutritional_info_fat, de.brilaro.cewe.applib.core.R.string.nutritional_info_fk_fat, de.brilaro.cewe.applib.core.R.string.nutritional_info_fr_fat, de.brilaro.cewe.applib.core.R.string.nutritional_info_r_fat),
        Saturated(de.brilaro.cewe.applib.core.R.string.nutritional_info_saturates, de.brilaro.cewe.applib.core.R.string.nutritional_info_fk_saturates, de.brilaro.cewe.applib.core.R.string.nutritional_info_fr_saturates, de.brilaro.cewe.applib.core.R.string.nutritional_info_r_saturates),
        Carbohydrates(de.brilaro.cewe.applib.core.R.string.nutritional_info_carbo, de.brilaro.cewe.applib.core.R.string.nutritional_info_fk_carbo, de.brilaro.cewe.applib.core.R.string.nutritional_info_fr_carbo, de.brilaro.cewe.applib.core.R.string.nutritional_info_r_carbo),
        Sugar(de.brilaro.cewe.applib.core.R.string.nutritional_info_sugar, de.brilaro.cewe.applib.core.R.string.nutritional_info_fk_sugar, de.brilaro.cewe.applib.core.R.string.nutritional_info_fr_sugar, de.brilaro.cewe.applib.core.R.string.nutritional_info_r_sugar),
        Protein(de.brilaro.cewe.applib.core.R.string.nutritional_info_protein, de.brilaro.cewe.applib.core.R.string.nutritional_info_fk_protein, de.brilaro.cewe.applib.core.R.string.nutritional_info_fr_protein, de.brilaro.cewe.applib.core.R.string.nutritional_info_r_protein),
        Salt(de.brilaro.cewe.applib.core.R.string.nutritional_info_salt, de.brilaro.cewe.applib.core.R.string.nutritional_info_fk_salt, de.brilaro.cewe.applib.core.R.string.nutritional_info_fr_salt, de.brilaro.cewe.applib.core.R.string.nutritional_info_r_salt);

        private int mStringId;
        private int mResKuesschen;
        private int mResRocher;
        private int mResRaffaello;

        /**
         * The product arguments are kept in mResKuesschen, mResRocher and mResRaffaello, which
         * back columns 0, 1 and 2.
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

        public int getResIdKuesschen() {
            return mResKuesschen;
        }

        public int getResIdRocher() {
            return mResRocher;
        }

        public int getResIdRaffaello() {
            return mResRaffaello;
        }

    }
}
