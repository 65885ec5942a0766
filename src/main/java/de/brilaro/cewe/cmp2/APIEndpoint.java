package de.brilaro.cewe.cmp2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An endpoint holds the path to the CMP and the calls, which might consist of several paths
 */
public class APIEndpoint {

    /**
     * the api access to access all related values
     */
    protected API api;


    /**
     * the parent endpoint which is one path above this endpoint
     */
    protected APIEndpoint parent;

    /**
     * caches the resolved path
     */
    String[] resolvedPath;


    /**
     * creates an endpoint
     *
     * @param api    the main access to the api properties
     * @param parent null or the parent of this endpoint
     * @param path   the path segments of this endpoint
     */
    public APIEndpoint(API api, APIEndpoint parent, String... path) {
        this.api = api;
        this.parent = parent;
        this.path = path;
    }

    /**
     * the path segments of this endpoint
     */
    protected String[] path;

    /**
     * returns the full path which goes up to the root endpoint
     *
     * @return the parent scoped path
     */
    public Object[] getFullPath() {
        // The result is cached on first use, so changing the path or parent later has no effect.
        if (resolvedPath != null) {
            return resolvedPath;
        }
        APIEndpoint p = this.parent;

        List<String> result = new ArrayList<String>();

        // first add myself path
        List<String> myPseudoParent = new ArrayList<String>(Arrays.asList(this.path));
        Collections.reverse(myPseudoParent);
        for (String part : myPseudoParent) {
            result.add(part);
        }


        while (p != null) {
            List<String> pseudoParent = new ArrayList<String>(Arrays.asList(p.path));
            Collections.reverse(pseudoParent);

            for (String part : pseudoParent) {

                result.add(part);
            }

            p = p.parent;
        }
        Collections.reverse(result);
        this.resolvedPath = result.toArray(new String[0]);
        return this.resolvedPath;
    }

}
