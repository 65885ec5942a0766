package de.brilaro.cewe.cmp2.photoEvents.allPhotos;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photoAlbums.allPhotos.AlbumAllPhotosEndpoint;

/**
 * Wrapper around the endpoint listing all photos of an event.
 */
public class EventAllPhotosEndpoint extends AlbumAllPhotosEndpoint {

	/**
	 * Reuses the album listing unchanged; only the path segments passed here make it target an
	 * event instead of an album.
	 */
	public EventAllPhotosEndpoint(API api, APIEndpoint parent, String... path) {
		super(api, parent, path);
	}
}
