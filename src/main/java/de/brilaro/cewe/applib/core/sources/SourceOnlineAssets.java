/*
 * Wraps a DataSourceOnlineAssets that works through the injected CWClient and is configured with a
 * category id and a product type; the source is online but not visible.
 */
package de.brilaro.cewe.applib.core.sources;

import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

public class SourceOnlineAssets extends BaseSource<DataSourceOnlineAssets> {
    private String mCategoryId;
    private String mProductType;
    private CWClient mClient;


    public SourceOnlineAssets(CWClient client) {
        super("onlineassets", R.string.card_designs, R.drawable.empty, R.string.todo_placeholder);
        mClient = client;
    }

    @Override
    protected DataSourceOnlineAssets createDataSource() {
        // Category id and product type are copied into the data source only here, so the setters
        // must be called before it is created; later calls change only these fields.
        DataSourceOnlineAssets ds = new DataSourceOnlineAssets(mClient);
        ds.setCategoryId(mCategoryId);
        ds.setProductType(mProductType);
        return ds;
    }

    public static final String ID = "SourceOnlineAssets";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getPreferredLocation() {
        return 0;
    }

    @Override
    public boolean hasMetaDataAPI() {
        return false;
    }

    @Override
    public boolean isOnlineSource() {
        return true;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    @Override
    public boolean isVisible() {
        return false;
    }
}
