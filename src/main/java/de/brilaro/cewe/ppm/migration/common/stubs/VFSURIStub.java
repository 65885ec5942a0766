package de.brilaro.cewe.ppm.migration.common.stubs;

/**
 * A VFS uniform resource identifier stub just holding the uri string but with additional data validation unlike
 * java.net.URI
 */
public final class VFSURIStub {
   public static final String SCHEME_VFS        = "vfs";
   private static final String SCHEME_VFS_PREFIX = SCHEME_VFS + "://";
   private static final long serialVersionUID = -1596035012696279681L;
   private final String   mURI;

   /**
    * The null check comes first because isVFS calls startsWith, which would otherwise throw
    * NullPointerException instead of the documented IllegalArgumentException.
    */
   public VFSURIStub(String uri) throws IllegalArgumentException {
      if(uri == null) {
         throw new IllegalArgumentException("cannot use null as uri");
      }
      if(!isVFS(uri)) {
         throw new IllegalArgumentException("not a VFS URI " + uri);
      }
      mURI = uri;
   }

   private boolean isVFS(String uri) {
      return uri.startsWith(SCHEME_VFS_PREFIX);
   }

   @Override
   public int hashCode() {
      final int prime  = 31;
      int       result = 1;
      result = prime * result + ((mURI == null) ? 0 : mURI.hashCode());
      return result;
   }
}
