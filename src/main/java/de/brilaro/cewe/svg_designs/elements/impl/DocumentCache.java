/*
 * A process-wide map from each document's file path to its Document, bounded to 256 entries by
 * evicting one entry after any insert that exceeds the limit.
 */
package de.brilaro.cewe.svg_designs.elements.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import std.datasource.abstractions.dao.Path;

public class DocumentCache {
    private static final int maxSize = 256;
    private static HashMap<Path, Document> cache = new HashMap<>();

    public static synchronized Document getDoc(Path p) {
        return cache.get(p);
    }

    public static synchronized void putDoc(Document d) {
        cache.put(d.getFilePath(), d);
        if(cache.size() > maxSize) {
            Iterator<Map.Entry<Path, Document>> i = cache.entrySet().iterator();
            // Skips rm entries past the first, then removes the entry reached; rm may select the
            // document just put.
            i.next();
            // evict a randomly chosen entry
            int rm = (int)(Math.random()*(double)cache.size());
            for(int c = 0; c < rm; c++) { i.next(); }
            i.remove();
        }
    }
}
