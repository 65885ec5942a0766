/*
 * Exposes the AllPhotosEndpoint behaviour unchanged, nested under one album;
 * PhotoAlbumsEndpoint.allPhotos passes the album id and "allPhotos" as path segments.
 */
package de.brilaro.cewe.cmp2.photoAlbums.allPhotos;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photos.all.AllPhotosEndpoint;

/**
 * Used inside PhotoAlbumsEndpoint for `/allPhotos` - part of endpoint
 */
public class AlbumAllPhotosEndpoint extends AllPhotosEndpoint {

    public AlbumAllPhotosEndpoint(API api, APIEndpoint parent, String... basePath) {
        super(api, parent, basePath);
    }

}
