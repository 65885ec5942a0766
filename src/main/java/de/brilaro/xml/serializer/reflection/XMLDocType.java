/*
 * Captures a DOM DocumentType and renders it back as a DOCTYPE declaration string. createDOCTYPE
 * copies the name and the public and system identifiers, choosing PUBLIC when a public id exists
 * and SYSTEM otherwise. toString returns an empty string when both identifiers are null, which
 * includes the case of a null type.
 */
package de.brilaro.xml.serializer.reflection;

import org.w3c.dom.DocumentType;

public class XMLDocType {
    private String rootElement = null;
    private String id = null;
    private String publicIdentifier = null;
    private String uriReference = null;
    private boolean isPublic;

    private XMLDocType() {
    }

    public static XMLDocType createDOCTYPE(DocumentType type) {
        XMLDocType d = new XMLDocType();
        if(type == null) {
            return d;
        }
        d.rootElement = type.getName();
        d.publicIdentifier = type.getPublicId();
        d.uriReference = type.getSystemId();
        d.isPublic = d.publicIdentifier != null;
        if(d.isPublic) {
            d.id = "PUBLIC";
        } else {
            d.id = "SYSTEM";
        }
        return d;
    }

    @Override
    public String toString() {
        if(uriReference == null && publicIdentifier == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE ");
        sb.append(rootElement);
        sb.append(' ');
        sb.append(id);
        sb.append(' ');
        // Example: name html, public id P and system id S give <!DOCTYPE html PUBLIC "P" "S" >
        // followed by a newline; without a public id the quoted P is left out.
        if(isPublic) {
            sb.append('\"');
            sb.append(publicIdentifier);
            sb.append('\"');
            sb.append(' ');
        }
        sb.append('\"');
        sb.append(uriReference);
        sb.append('\"');
        sb.append(' ');
        sb.append(">\n");
        return sb.toString();
    }
}
