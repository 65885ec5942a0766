package de.brilaro.cewe.printcreative;

import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Print creative document: one group (Page0, Page1, ...) per print, each print with its own article
 * (its height) and quantity, kept in a print entry per group.
 */
@Root(name = "printCreative")
public class ProjectDocumentCreativePrint extends ProjectDocument {

    @ElementList(entry = "print")
    List<Print> prints;

    /**
     * Article and quantity of the print on one group.
     */
    @Root(name = "print")
    public static class Print {
        @Attribute
        String group;
        @Attribute
        int articleId;
        @Attribute
        int quantity;

        public Print() {
        }

        Print(GroupId group, int articleId, int quantity) {
            this.group = group.name();
            this.articleId = articleId;
            this.quantity = quantity;
        }
    }

    public static ProjectDocumentCreativePrint createEmpty() {
        return new ProjectDocumentCreativePrint();
    }

    public static ProjectDocumentCreativePrint createCopy(ProjectDocumentCreativePrint other) {
        ProjectDocumentCreativePrint ppm = createCopyInternal(other, new ProjectDocumentCreativePrint());
        ppm.prints = new ArrayList<>();
        for (Print p : other.getPrints()) {
            ppm.prints.add(new Print(GroupId.valueOf(p.group), p.articleId, p.quantity));
        }
        return ppm;
    }

    List<Print> getPrints() {
        if (prints == null) {
            prints = new ArrayList<>();
        }
        return prints;
    }

    /**
     * The print entry of the group, or null when the group has none.
     */
    Print getPrint(GroupId group) {
        for (Print p : getPrints()) {
            if (p.group.equals(group.name())) {
                return p;
            }
        }
        return null;
    }

    @Override
    public void hash(HashCalculator calc) {
        super.hash(calc);
        for (Print p : getPrints()) {
            calc.update(p.group);
            calc.update(p.articleId);
            calc.update(p.quantity);
        }
    }

    public void set(ProjectDocumentCreativePrint other) {
        super.set(other);
        prints = other.prints;
    }
}
