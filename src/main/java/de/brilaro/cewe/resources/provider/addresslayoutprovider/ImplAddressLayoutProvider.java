/*
 * Serves address layouts, field lists, states and countries by handing every query to one
 * AddressLayout.Cache built over the given data source and base id. updateFromXTCI passes the
 * cache's on-disk timestamp to the XTCI service to get a download URL, then streams the returned
 * zip into the cache together with the timestamp. reset and updateFromXTCI are synchronized
 * against each other, while the read methods are not.
 */
package de.brilaro.cewe.resources.provider.addresslayoutprovider;

import de.brilaro.cewe.resources.address_layouts.AddressLayout;
import de.brilaro.cewe.resources.address_layouts.xml.CountryStates;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.core.net.HTTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

public class ImplAddressLayoutProvider implements AddressLayoutProvider
{
    public static final Id DEFAULT_BASE_PATH = Id.create("cw", "address_layouts");
    private AddressLayout.Cache mLayoutCache;

    public ImplAddressLayoutProvider(DataSource datasource, Id base)
    {
        mLayoutCache = new AddressLayout.Cache(datasource, base);
    }

    @Override
    public Layout getAddressLayout(AddressLayoutProvider.LayoutType type, String countryCode, int version) throws IOException, InterruptedException
    {
        // The cache is keyed by the type's layout id string, not by the enum constant.
        return mLayoutCache.getLayout(type.getLayoutId(), countryCode, version);
    }

    @Override
    public Field.Fields getFields(String countryCode, int version) throws IOException, InterruptedException
    {
        return mLayoutCache.loadFields(countryCode, version);
    }

    @Override
    public List<CountryStates.State> getStates(String country) throws IOException, InterruptedException
    {
        return mLayoutCache.getStates(country);
    }

    @Override
    public CountryStates.Countries getCountries() throws IOException, InterruptedException
    {
        return mLayoutCache.getCountries();
    }

    @Override
    public synchronized void reset()
    {
        mLayoutCache.reset();
    }

    @Override
    public boolean isValid()
    {
        return mLayoutCache.isValid();
    }

    @Override
    public synchronized void updateFromXTCI(XTCIService xtci) throws InterruptedException, IOException
    {
        // A one-element array lets getAddressLayoutsUrl see the current timestamp and possibly
        // replace it; the value left in the array afterwards is stored with the downloaded zip.
        long[] timestampHolder = new long[]{mLayoutCache.getOnDiskTimestamp()};

        try
        {
            final String downloadUrl = xtci.getAddressLayoutsUrl(timestampHolder);
            // With a null URL nothing is downloaded and the cache is left as it is.
            if (downloadUrl != null)
            {
                final InputStream layoutStream = new HTTPClient().streamGet(new URL(downloadUrl));
                if (layoutStream != null)
                {
                    try
                    {
                        mLayoutCache.streamZIPToDisk(layoutStream, timestampHolder[0]);
                    }
                    finally
                    {
                        layoutStream.close();
                    }
                }
            }
        }
        catch (XTCIException e)
        {
            // Both XTCI exception types are wrapped, so callers only see the IOException that the
            // interface declares.
            throw new IOException(e);
        }
        catch (XTCIServiceException e)
        {
            throw new IOException(e);
        }
    }
}
