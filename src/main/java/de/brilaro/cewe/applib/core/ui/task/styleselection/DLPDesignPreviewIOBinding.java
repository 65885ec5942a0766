package de.brilaro.cewe.applib.core.ui.task.styleselection;

import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.http_utils.Header;
import de.brilaro.uni_image.IOBinding;
import de.brilaro.uni_image.impl.HttpIOBinding;

import org.slf4j.LoggerFactory;

/**
 * This class is capable to answer to uris which consist of a plain numeric designElementId.
 */
public class DLPDesignPreviewIOBinding extends HttpIOBinding {

	/**
	 * Only read to build preview urls; the binding never changes it after construction.
	 */
	private DLCManager.DLP dlp;

	public DLPDesignPreviewIOBinding(DLCManager.DLP dlp) {
		this.dlp = dlp;
	}

	@Override
	public boolean canHandle(String uri) {
		try {
			Integer.parseInt(uri);
		} catch (NumberFormatException e) {
			LoggerFactory.getLogger(DLPDesignPreviewIOBinding.class).error("Unable to parse designElementId", e);
			return false;
		}
		return true;
	}

	@Override
	protected String makeCacheKey(IOBinding.UriAndHeaders uriAndHeaders) {
		// The first header carries the designElementId, so all sizes of one element share one
		// cache key rather than one key per preview url.
		if (uriAndHeaders.headers !=null&&uriAndHeaders.headers.length>0) {
			return "dlp|"+uriAndHeaders.headers[0].value;
		}
		return "dlp|"+uriAndHeaders.uri;
	}

	@Override
	public IOBinding.UriAndHeaders adaptUriForSize(String inUri, int width, int height, Header... inheaders) {
		try {
			// The larger side decides the bucket; a size of 0 means no size was requested and
			// falls back to 800.
			int size = Math.max(width, height);
			if (size == 0) {
				size = 800;
			}
			//we want to reduce the cache entries so that we have to choose from a set of "buckets"
			size += 99;
			size = (size / 100) * 100;


			// A header given by a caller takes precedence over the uri as the id source.
			int designElementId =
					Integer.parseInt(inheaders.length > 0 ? inheaders[0].value : inUri);

			//calculate thumbnail uri
			String uri = dlp.getDesignPreviewUrl(new DLCManager.DLP.DesignPreviewUrlByDesignElementId(designElementId, size));
			return new IOBinding.UriAndHeaders(uri, new Header("designElementId", "" + designElementId));
		} catch (Throwable e) {
			LoggerFactory.getLogger(DLPDesignPreviewIOBinding.class).error("Unable to build design preview url.", e);
			return null;
		}
	}
}
