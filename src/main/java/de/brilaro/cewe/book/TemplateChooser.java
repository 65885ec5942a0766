package de.brilaro.cewe.book;

import com.brilaro.wdg.Dimension;

import de.brilaro.cewe.book.BookAssistent.PhotoEntry;
import de.brilaro.cewe.book.layout.ImageMeta;
import de.brilaro.cewe.resources.layout.Area;
import de.brilaro.cewe.resources.layout.Layout;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Responsible for choosing templates, according to an optimization problem specification
 */
public class TemplateChooser
{
    public static class TemplateChoice
    {
        /**
         * Shared counter across all choosers; starts at the lowest long so ids are ordered by
         * creation, and the lock keeps ids unique across threads.
         */
        static long lastid = Long.MIN_VALUE;
        public List<PhotoEntry> photoPermutation;
        public Template template;
        public float degreeOfFitness;
        public long id;

        TemplateChoice()
        {
            synchronized (TemplateChoice.class)
            {
                id = lastid++;
            }
        }
    }

    private static final int GP_NUM_RESULTS = 1;
    private Comparator<TemplateChoice> myTemplateComparator = new Comparator<TemplateChoice>()
    {
        @Override
        public int compare(TemplateChoice templateChoice, TemplateChoice t1)
        {
            float f = templateChoice.degreeOfFitness - t1.degreeOfFitness;
            if (f < 0)
            {
                return -1;
            }
            else if (f > 0)
            {
                return 1;
            }
            else
            {
                // Ties on fitness fall back to creation order, so two distinct choices never
                // compare equal and the TreeSet never drops one as a duplicate.
                long l = templateChoice.id - t1.id;
                if (l < 0)
                {
                    return -1;
                }
                else if (l > 0)
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
        }
    };

    private long permutationsChecked = 0;
    private long earlyCuts = 0;
    private long nodesVisited = 0;

    private <X> X TreeSetGet(SortedSet<X> t, int pos)
    {
        Iterator<X> it = t.iterator();
        for (int i = 0; i < pos; ++i)
        {
            it.next();
        }
        return it.next();
    }


    private SortedSet<TemplateChoice> expandTemplateChoice(TemplateChoice node, List<PhotoEntry> photos) throws InterruptedException
    {
        SortedSet<TemplateChoice> possibilities = new TreeSet<>(myTemplateComparator);
        List<PhotoEntry> copy = new ArrayList<>(photos);
        for (PhotoEntry usedAlready : node.photoPermutation)
        {
            copy.remove(usedAlready);
        }
        for (PhotoEntry phEntry : copy)
        {
            if (Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }

            TemplateChoice choice = new TemplateChoice();
            choice.photoPermutation = new ArrayList<>(node.photoPermutation);
            choice.template = node.template;
            // The area is picked by the current permutation length, i.e. the next unfilled image
            // area, so this must run before the photo is appended. A template with fewer image
            // areas than photos makes get throw.
            choice.degreeOfFitness = node.degreeOfFitness + computeDegreeOfFitness(choice.template.getLayout().getImageAreas().get(choice.photoPermutation.size()), phEntry);
            choice.photoPermutation.add(phEntry);


            possibilities.add(choice);
        }

        // naive approach: if two different photos with the same aspect would be placed next, only the better
        // choice is kept, since both would give the same results with this template
        for (int i = 0; i < possibilities.size(); ++i)
        {
            // Index access walks the set from the start each time, so this pass is quadratic in
            // the set size on top of each walk.
            TemplateChoice choice = TreeSetGet(possibilities, i);
            PhotoEntry a = choice.photoPermutation.get(choice.photoPermutation.size() - 1);
            for (int j = i + 1; j < possibilities.size(); ++j)
            {
                choice = TreeSetGet(possibilities,j);
                PhotoEntry b = choice.photoPermutation.get(choice.photoPermutation.size() - 1);
                // Exact float equality: only photos whose aspects compare bit-for-bit equal are
                // merged.
                if (a.getMeta().getArea().aspect() == b.getMeta().getArea().aspect())
                {
                    // Removing shifts later elements down by one, hence the index is stepped back
                    // to revisit the same position. Because the set is ordered by fitness, the
                    // kept choice for each aspect is always the earlier, better one.
                    possibilities.remove(choice);
                    --j;
                }
            }
        }


        return possibilities;
    }

    private void generatePermutations(SortedSet<TemplateChoice> outList, TemplateChoice current, List<PhotoEntry> remain, ProgressCallback<Float> cb) throws InterruptedException
    {
        if (cb != null)
        {
            cb.notifyProgress(0F);
        }
        try
        {
            if (Thread.currentThread().isInterrupted())
            {
                throw new InterruptedException();
            }
            nodesVisited++;

            if (remain == null || remain.size() == 0)
            {
                permutationsChecked++;
                outList.add(current);

                // remove everything bigger than the best from the list
                while (outList.size() > 1)
                {
                    outList.remove(outList.last());
                }

                // we do not need to return, this is the leaf because the argument for recursion is empty
            }
            else
            {
                // keep in mind, that the comparator is not a correct order, because it also breaks ties
                SortedSet<TemplateChoice> childs = expandTemplateChoice(current, remain);

                if (childs.size() == 0)
                {
                    Log.w(getClass(),"No new choices!");
                }

                // now build all permutations
                int k = -1;
                for (TemplateChoice child : childs)
                {
                    k++;
                    // Prunes once the single kept result is no worse than this child, since
                    // fitness only grows down the tree (every added term is positive for positive
                    // weights). Equal fitness is pruned too, so the earlier choice wins ties.
                    if (outList.size() >= GP_NUM_RESULTS && outList.last().degreeOfFitness <= child.degreeOfFitness) // prune this choice!
                    {
                        if (remain.size() > 1)
                        {
                            earlyCuts++;
                        }
                    }
                    else
                    {
                        ArrayList<PhotoEntry> remain2 = new ArrayList<>(remain); // remain copy
                        for (PhotoEntry done : child.photoPermutation)
                        {
                            remain2.remove(done);
                        }

                        // each child gets an equal share of this node's progress interval
                        ProgressCallback<Float> subProg = null;
                        if (cb != null && remain.size() > 0)
                        {
                            // Child k of n covers [k/n, (k+1)/n] of this node's progress, e.g.
                            // child 1 of 4 reports into 0.25..0.5.
                            subProg = ComposedProgress.interval(cb, k * 1f / childs.size(), (k + 1f) / childs.size());
                        }

                        generatePermutations(outList, child, remain2, subProg);
                    }
                }
            }
        }
        finally
        {
            if (cb != null)
            {
                cb.notifyProgress(1F);
            }
        }
    }

    private SortedSet<TemplateChoice> generatePermutations(SortedSet<TemplateChoice> outList, List<PhotoEntry> photos, Template template, ProgressCallback<Float> cb) throws InterruptedException
    {

        TemplateChoice current = new TemplateChoice();
        current.degreeOfFitness = 0;
        current.template = template;
        current.photoPermutation = new ArrayList<>();
        // Each text area adds a flat 1000, pushing text-bearing layouts behind image-only ones
        // unless image fitness differs by more.
        current.degreeOfFitness = template.getLayout().getNumTextAreas() * 1000; // penalty per text area
        generatePermutations(outList, current, photos, cb);

        return outList;
    }

    private float aspectError(float a, float b)
    {
        // symmetric
        if (a < b)
        {
            float t = a;
            a = b;
            b = t;
        }
        // Ratio of larger to smaller, so always at least 1 and the same for either argument order,
        // e.g. 1.5 vs 1.0 gives 1.5. A zero aspect yields infinity.
        return a / b;
    }

    private float computeDegreeOfFitness(Area area, PhotoEntry photo)
    {
        float degreeOfFitness = 0; // lower is better
        // Integer width and height; a zero height gives infinity or NaN here.
        float a = (area.getWidth().intValue() * 1f) / area.getHeight().intValue();
        // exp grows fast with the mismatch: a ratio of 1 gives e, a ratio of 2 gives about 7.39,
        // before weighting.
        float c = (float) Math.exp(aspectError(a, photo.getMeta().getArea().aspect())) * BookAssistent.autoGeneratorConfig.wImageAreaAspect;
        degreeOfFitness += c;

        float d = BookAssistent.autoGeneratorConfig.wInterestingAreaAspect;
        ImageMeta.Area areaOfInterest = photo.getMeta().getAreaOfInterest();
        if (areaOfInterest != null)
        {
            d *= aspectError(a, areaOfInterest.aspect());
            degreeOfFitness += d;
        }
        else
        {
            // when having no interesting aspect, we can assume it is the whole
            degreeOfFitness += d * c;
        }

        return degreeOfFitness;
    }

    private void computeDegreeOfFitness(SortedSet<TemplateChoice> outList, List<PhotoEntry> photos, Template template, ProgressCallback<Float> cb) throws InterruptedException
    {
        generatePermutations(outList, photos, template, cb);
    }

    /**
     * Sorts with the best fitting template at the beginning (front). If the size of the photos is too ill-defined, all templates
     * have the same fitness 0 (therefore the order is unknown)
     *
     * @param templates    the templates to evaluate
     * @param photos       the photos to place
     * @param cb           progress callback, may be null
     * @param numTemplates number of all templates available
     * @return the best choices, best first
     */
    public SortedSet<TemplateChoice> sortTemplatesByDegreeOfFitness(Iterable<Template> templates, List<PhotoEntry> photos, ProgressCallback<Float> cb, int numTemplates) throws InterruptedException
    {
        SortedSet<TemplateChoice> out = new TreeSet<>(myTemplateComparator);

        // we sort the templates, by the layout fitting aspects to the image aspects

        permutationsChecked = 0;
        earlyCuts = 0;
        nodesVisited = 0;
        int count = 0;
        for (Template t : templates)
        {
            ProgressCallback<Float> subProg = null;
            if (cb != null)
            {
                // Each template gets an equal slice of the overall progress; numTemplates must be
                // the real count for progress to reach 1 at the end.
                subProg = ComposedProgress.interval(cb, count * 1f / numTemplates, (count + 1f) / numTemplates);
                subProg.notifyProgress(0F);
            }
            // All templates share one output set, so its single survivor is the best choice across
            // every template.
            computeDegreeOfFitness(out, photos, t, subProg);
            count++;
            if (subProg != null)
            {
                subProg.notifyProgress(1F);
            }
        }

        Log.d(getClass(), "Template eval: " + earlyCuts + " early cuts, " + permutationsChecked + " full evaluations" + "  visited:" + nodesVisited);

        if (out.size() == 0)
        {
            // fall back to the first template with the photos in their given order
            TemplateChoice choice = new TemplateChoice();
            choice.degreeOfFitness = 0;
            // Empty templates makes next() throw NoSuchElementException; photos are kept in their
            // given order.
            choice.template = templates.iterator().next();
            choice.photoPermutation = new ArrayList<>(photos);
            out.add(choice);
        }

        return out;
    }

    private void UniformCostSearch(SortedSet<TemplateChoice> candidates, Iterable<Template> templates, List<PhotoEntry> photos) throws InterruptedException
    {
        // put all templates at the beginning of the list and start the search:
        for (Template t : templates)
        {
            TemplateChoice choice = new TemplateChoice();
            choice.photoPermutation = new ArrayList<>();
            choice.degreeOfFitness = 0;
            choice.template = t;
            candidates.add(choice);
        }

        // no template available, boring
        if (candidates.isEmpty())
        {
            return;
        }

        while (!Thread.currentThread().isInterrupted())
        {
            // Best-first: the lowest fitness is expanded next, and the first complete permutation
            // to reach the front is the answer, as fitness only grows when expanding.
            TemplateChoice c = candidates.first();

            // goal condition
            if (c.photoPermutation.size() == photos.size())
            {
                // we assume that the candidates list has only ordered elements
                return;
            }

            // select best and expand
            candidates.remove(c);
            candidates.addAll(expandTemplateChoice(c, photos));
        }

        // Reached only when the loop stopped on the thread's interrupt flag.
        throw new InterruptedException();
    }

    public static Template chooseTemplateForImageDimensions(List<Template> templates, Dimension imageDim, ProgressCallback<Float> cb) throws InterruptedException
    {
        // use all templates with one image area
        if (templates.isEmpty())
        {
            return null;
        }

        // Templates without exactly one image area are dropped; if none remain, null is returned.
        List<Template> oneImg = new ArrayList<>(templates.size());
        for (Template t : templates)
        {
            Layout l = t.getLayout();
            if (l.getImageAreas() != null && l.getImageAreas().size() == 1)
            {
                oneImg.add(t);
            }
        }

        if (oneImg.isEmpty())
        {
            return null;
        }

        PhotoEntry pe = new PhotoEntry(imageDim);


        // perform the template search

        TemplateChooser chooser = new TemplateChooser();
        SortedSet<TemplateChoice> choices = chooser.sortTemplatesByDegreeOfFitness(oneImg, Arrays.asList(pe), cb, oneImg.size());

        // Never empty here, since the sort adds a fallback choice when nothing was found.
        return choices.first().template;
    }
}
