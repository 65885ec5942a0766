package de.brilaro.cewe.applib.core.sources;

import com.brilaro.wiz.connector.datasource.WIZDataSource;

import de.brilaro.android.sourcemanager.BaseSource;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.resources.CWResourcesFactory;

/**
 * Hidden source over the resource files of the resource database (the wiz data source "cw"), so
 * that ids of that data source resolve through the source manager's pool.
 */
public class SourceCWResources extends BaseSource<WIZDataSource> {

    public static final String ID = "SourceCWResources";

    private final CWResourcesFactory mFactory;

    public SourceCWResources(CWResourcesFactory factory) {
        super(factory.getResources().getId(), R.string.todo_placeholder, R.drawable.empty, R.string.todo_placeholder);
        mFactory = factory;
    }

    @Override
    protected WIZDataSource createDataSource() {
        return mFactory.getResources();
    }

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
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }
}
