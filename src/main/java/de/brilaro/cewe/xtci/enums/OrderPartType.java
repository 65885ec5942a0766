/*
 * Kinds of order part keyed by lowercase string ids, with a lookup by id and a classification of a
 * file by its extension. The extension check covers images, PDF, SVG, a metafile format and video,
 * and rejects the rest by throwing.
 */
package de.brilaro.cewe.xtci.enums;

import com.brilaro.wdg.IGraphics;

import de.brilaro.core.io.UtilFile;

import java.io.File;

public enum OrderPartType {

    PDF         ("pdf"          ),
    SVG         ("svg"          ),
    /**
     * Inside this enum a bare File in an expression means this constant, while File in a type
     * position, such as the determineType parameter, means java.io.File.
     */
    File        ("file"         ),
    Supplement  ("supplement"   ),
    Background  ("bg"           ),
    Video  ("video"           ),
    MetaFile  ("metafile"           ),

    ;
    
    private final String id;

    private OrderPartType(String id){
        this.id = id;
    }
    
    /**
     * Lowercases the name first, so "A.JPG" and "b.jpeg" both give File, and the extension is
     * compared with its leading dot. Supplement and Background are never returned here. PNG always
     * throws, any extension the graphics library knows as video gives Video, and every other
     * extension throws a RuntimeException.
     */
    public static OrderPartType determineType(File file) {
        String ext = UtilFile.getExt(file.getName().toLowerCase());
        if ( ext.equals(".jpg") || ext.equals(".jpeg")) {
            return File;
        } else if (ext.equals(".pdf")) {
            return OrderPartType.PDF;
        } else if (ext.equals(".svg")) {
            return OrderPartType.SVG;
        } else if (ext.equals(".rcwx")) {
            return OrderPartType.MetaFile;
        } else if (ext.equals(".png")) {
            throw new RuntimeException("you should not try to order pngs directly, because cewe cannot produce that. Better hide it in PDF or SVG ("+file+")");
        } else if (IGraphics.IVideoFormat.getByExtension(ext) != null) {
            return OrderPartType.Video;
        } else {
            throw new RuntimeException("unkown file-type: "+file);
        }
       
    }

    /**
     * Exact match on id: "bg" gives Background, while "BG" or null gives null.
     */
    public static OrderPartType getById(String name) {
        for (OrderPartType t : OrderPartType.values()) {
            if (t.id.equals(name)) {
                return t;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }
	
	
}
