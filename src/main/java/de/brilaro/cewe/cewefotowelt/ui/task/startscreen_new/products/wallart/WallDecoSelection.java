/*
 * Holds the choices made so far for a wall deco product: material, aspect, size, wall holder, one
 * chosen article id and the paper. Values are read and replaced through plain getters and setters.
 * clone copies all six fields into a new instance, and equals compares all six.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.wallart;

import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticlePaper;
import de.brilaro.core.lang.Objects;

public class WallDecoSelection
{


    /**
     * The fields are package-private, so code in this package can read and write them without
     * going through the setters.
     */
    ArticleCategory material;
    ArticleCategory aspect;
    ArticleCategory size;
    AddonCategory wallholder; // wandhalter
    Integer articleId;  // wahl eines artikels
    ArticlePaper paper;

    /**
     * Starts a selection with only the material set; the other five fields stay null until they
     * are set.
     */
    public WallDecoSelection(ArticleCategory material)
    {
        this.material = material;
    }

    public WallDecoSelection(ArticleCategory material, ArticleCategory aspect, ArticleCategory size, AddonCategory wallholder, Integer articleId, ArticlePaper paper)
    {
        this.material = material;
        this.aspect = aspect;
        this.size = size;
        this.wallholder = wallholder;
        this.articleId = articleId;
        this.paper = paper;
    }


    public ArticleCategory getAspect()
    {
        return aspect;
    }

    public void setAspect(ArticleCategory aspect)
    {
        this.aspect = aspect;
    }

    public ArticleCategory getSize()
    {
        return size;
    }

    public void setSize(ArticleCategory size)
    {
        this.size = size;
    }

    public AddonCategory getWallholder()
    {
        return wallholder;
    }

    public void setWallholder(AddonCategory wallholder)
    {
        this.wallholder = wallholder;
    }

    public ArticleCategory getMaterial()
    {
        return material;
    }

    public void setMaterial(ArticleCategory material)
    {
        this.material = material;
    }


    public Integer getArticleId()
    {
        return articleId;
    }

    public void setArticleId(Integer articleId)
    {
        this.articleId = articleId;
    }

    public ArticlePaper getPaper()
    {
        return paper;
    }

    public void setPaper(ArticlePaper paper)
    {
        this.paper = paper;
    }

    /**
     * Builds the copy through the six-argument constructor instead of super.clone, so no Cloneable
     * is involved. The field values are shared with the original, not copied.
     */
    @Override
    public WallDecoSelection clone()
    {
        return new WallDecoSelection(this.material, this.aspect, this.size, this.wallholder, this.articleId, this.paper);

    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        WallDecoSelection that = (WallDecoSelection) o;

        // Every field counts, so two selections that differ only in article id or paper are not
        // equal.
        return Objects.equals(material, that.material)
                && Objects.equals(aspect, that.aspect)
                && Objects.equals(size, that.size)
                && Objects.equals(wallholder, that.wallholder)
                && Objects.equals(articleId, that.articleId)
                && Objects.equals(paper, that.paper);
    }
}
