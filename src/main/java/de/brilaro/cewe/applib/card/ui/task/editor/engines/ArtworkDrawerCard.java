package de.brilaro.cewe.applib.card.ui.task.editor.engines;

import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.render.ArtworkDrawer;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;

/**
 * The artwork drawer of cards: the common drawer, bound to the card's document and the group it
 * draws (the engine moves it on to the shown group).
 */
public class ArtworkDrawerCard extends ArtworkDrawer {
    private final ProjectDocumentCard mDocument;
    private GroupId mGroupId;

    public ArtworkDrawerCard(IGraphics graphics, CWResources resources, float resFactor, ProjectDocumentCard document, GroupId groupId) {
        super(graphics, resources, resFactor);
        mDocument = document;
        mGroupId = groupId;
    }

    @Override
    public void setProjectGroup(GroupId projectGroup, int index) {
        mGroupId = projectGroup;
    }
}
