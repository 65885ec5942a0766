/*
 * Holds a print order description made of pages, document supplements, an optional metafile,
 * thumbnail and predefined project, plus grouped properties, and converts it into an
 * OrderPosition. asOrderPosition walks the pages in list order and turns each page's supplements,
 * page size, background, crop, spot PDF and objects into OrderPositionParts with ids counted up
 * from 0. It then appends the document supplements, metafile and thumbnail, and finally rewrites
 * object references from unique id tags to those part ids. setPages and setPageCount must be
 * called before asOrderPosition. asOrderPositionCalculation builds a reduced position from the
 * same state without those preconditions.
 */
package de.brilaro.cewe.ordertxt.model;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.OrderPositionParts;
import de.brilaro.cewe.xtci.model.OrderPositionProperty;
import de.brilaro.core.text.UtilText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.LoggerFactory;

/**
 * The root model type for our descriptions.
 */
public class TxTDocument
   {

      /**
       * Document-level properties keyed by group and name. Only setProperty adds to this list, so
       * each group/name pair appears at most once, and asOrderPosition copies every entry onto the
       * result.
       */
      private List<TxTProperty> properties = new ArrayList<>();
      private int articleId;
      private int quantity;
      private List<TxTPage> pages;
      private List<TxTSupplement> supplements;
      private String title;
      private TxTMetafile metafile;
      private String form;
      private TxTThumbnail thumbnail;
      /**
       * Only passed through to OrderPosition.setUnitsPerMM. Part sizes and positions are converted
       * to thousandths of a millimetre regardless of this value, so changing it does not rescale
       * them.
       */
      private int unitsPerMM = 1000;
      private TxtPredefinedProject predefinedProject;

      public TxTMetafile getMetafile()
         {
            return metafile;
         }

      public void setMetafile(TxTMetafile metafile)
         {
            this.metafile = metafile;
         }

      public int getQuantity()
         {
            return quantity;
         }

      public void setQuantity(int quantity)
         {
            this.quantity = quantity;
         }

      public int getArticleId()
         {
            return articleId;
         }

      public void setArticleId(int articleId)
         {
            this.articleId = articleId;
         }

      public List<TxTPage> getPages()
         {
            return pages;
         }

      public void setPages(List<TxTPage> pages)
         {
            this.pages = pages;
         }

      public String getTitle()
         {
            return title;
         }

      public void setTitle(String title)
         {
            this.title = UtilText.sanitize(title);
         }

      public List<TxTSupplement> getSupplements()
         {
            return supplements;
         }

      public void setSupplements(List<TxTSupplement> supplements)
         {
            this.supplements = supplements;
         }

      /**
       * Linear search returning the first property whose group and name both match, or null.
       * Groups match when both are null or both hold the same int value, so a null group never
       * matches group 0. The name must be non-null, because name.equals is called on it.
       */
      public synchronized TxTProperty findProperty(Integer group, String name)
         {
            for (TxTProperty txTProperty : properties)
               {
                  if (((group == null && txTProperty.getPropertyGroup() == null) || (group != null && txTProperty.getPropertyGroup() != null && group.intValue() == txTProperty.getPropertyGroup().intValue()))
                     && name.equals(txTProperty.getName()))
                     {
                        return txTProperty;
                     }
               }
            return null;
         }

      /**
       * Associates a property to the given group and sets its key and value. If already existent, the value will be
       * replaced.
       */
      public synchronized void setProperty(Integer key, String name, String value)
         {
            // Lookup and insert run under the same monitor as findProperty, so two concurrent
            // calls with the same group and name cannot both append an entry.
            TxTProperty prop = findProperty(key, name);
            if (prop != null)
               {
                  prop.setValue(value);
               }
            else
               {
                  prop = new TxTProperty(key, name, value);
                  properties.add(prop);
               }
         }

      public TxtPredefinedProject getPredefinedProject()
         {
            return predefinedProject;
         }

      public void setPredefinedProject(TxtPredefinedProject predefinedProject)
         {
            this.predefinedProject = predefinedProject;
         }

      /**
       * Full conversion with archive off, optimize on and lab montage on; it has the same
       * preconditions as the three-argument variant.
       */
      public OrderPosition asOrderPosition()
         {
            return asOrderPosition(false, true, true);
         }

      /**
       * Builds a reduced order position carrying only article id, quantity and three kinds of
       * parts: page supplements, content objects that have an article id, and document
       * supplements. Unlike asOrderPosition it needs no pages or page count, and adds no
       * properties, title, page sizes, backgrounds, metafile or thumbnail.
       */
      public OrderPosition asOrderPositionCalculation()
         {
            final OrderPosition orderPosition = new OrderPosition();
            orderPosition.setArtId(getArticleId());
            orderPosition.setQuantity(getQuantity());

            // Running counter for orderPartId. Each added part takes the current value and
            // increments it, so the ids are 0, 1, 2... in list order.
            int partId = 0;
            if (getPages() != null)
               {
                  for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++)
                     {
                        final TxTPage txTPage = pages.get(pageIndex);
                        if (txTPage.getSupplements() != null)
                           {
                              // For all supplements add a supplement part
                              for (TxTSupplement txTSupplement : txTPage.getSupplements())
                                 {
                                    OrderPositionPart part = txTSupplement.asOrderPositionPart();
                                    part.setOrderPartId(partId);
                                    partId++;
                                    // The parts container is created lazily on the first part, so
                                    // a document with no qualifying part returns an order position
                                    // whose getParts() is null.
                                    if (orderPosition.getParts() == null)
                                       {
                                          orderPosition.setParts(new OrderPositionParts());
                                       }
                                    // Initialize orderPosition.getParts().getParts()
                                    if (orderPosition.getParts().getParts() == null)
                                       {
                                          orderPosition.getParts().setParts(new ArrayList<OrderPositionPart>());
                                       }
                                    orderPosition.getParts().getParts().add(part);
                                 }
                           }
                        if (txTPage.getObjects() != null)
                           {
                              // For all content objects add a content part
                              for (TxTObject obj : txTPage.getObjects())
                                 {
                                    if (obj instanceof TxTContent)
                                       {
                                          TxTContent content = (TxTContent)obj;
                                          // Only content objects that name their own article id
                                          // become parts; all other page objects are ignored in
                                          // this variant.
                                          if (content.getArticleId() != null)
                                             {
                                                OrderPositionPart part = obj.asOrderPositionPart();
                                                // Position, z-index, file, rotation and size fields
                                                // are cleared, so none of the placement or file data
                                                // produced by obj.asOrderPositionPart() reaches the
                                                // result.
                                                part.setPositionX(null);
                                                part.setPositionY(null);
                                                part.setPositionZ(null);
                                                part.setFilesize(null);
                                                part.setFilename(null);
                                                part.setRotation(null);
                                                part.setWidth(null);
                                                part.setHeight(null);

                                                part.setOrderPartId(partId);
                                                partId++;
                                                if (orderPosition.getParts() == null)
                                                   {
                                                      orderPosition.setParts(new OrderPositionParts());
                                                   }
                                                // Initialize orderPosition.getParts().getParts()
                                                if (orderPosition.getParts().getParts() == null)
                                                   {
                                                      orderPosition.getParts().setParts(new ArrayList<OrderPositionPart>());
                                                   }
                                                orderPosition.getParts().getParts().add(part);
                                             }
                                       }
                                 }
                           }
                     }
               }

            // Document-level supplements come after every page's parts, so their ids are higher
            // than any page part id.
            if (getSupplements() != null)
               {
                  for (TxTSupplement supplement : getSupplements())
                     {

                        final OrderPositionPart supplementPart = supplement.asOrderPositionPart();
                        supplementPart.setOrderPartId(partId);
                        partId++;
                        if (orderPosition.getParts() == null)
                           {
                              orderPosition.setParts(new OrderPositionParts());
                           }
                        // Initialize orderPosition.getParts().getParts()
                        if (orderPosition.getParts().getParts() == null)
                           {
                              orderPosition.getParts().setParts(new ArrayList<OrderPositionPart>());
                           }
                        orderPosition.getParts().getParts().add(supplementPart);

                     }
               }

            // fix references
            if (orderPosition.getParts() != null && orderPosition.getParts().getParts() != null)
               {
                  // Second pass: a part whose referenceOrderPartId still holds another object's
                  // unique id is rewritten to the orderPartId of the first part with that
                  // uniqueIdTag and the same page position. For example, if the part tagged 7
                  // received id 4, a part referencing 7 now references 4. This pass must run after
                  // all ids are assigned, because a reference may point to a later part.
                  for (OrderPositionPart part : orderPosition.getParts().getParts())
                     {
                        if (part.getReferenceOrderPartId() != null)
                           {
                              // find uniqueIdTag and replace with orderId
                              boolean fixed = false;
                              Iterator<OrderPositionPart> iterator = orderPosition.getParts().getParts().iterator();
                              while (iterator.hasNext())
                                 {
                                    OrderPositionPart part2 = iterator.next();
                                    // Page positions are compared null-safely, because parts in
                                    // this variant carry no page position.
                                    if (part2.getUniqueIdTag() != null && part.getReferenceOrderPartId().equals(part2.getUniqueIdTag()) && Objects.equals(part2.getPositionPage(), part.getPositionPage()))
                                       {
                                          part.setReferenceOrderPartId(part2.getOrderPartId());
                                          fixed = true;
                                          break;
                                       }
                                 }
                              // An unresolved reference aborts the whole conversion rather than
                              // leaving a tag where a part id is expected.
                              if (!fixed)
                                 {
                                    throw new RuntimeException("referenced order part not found: " + part.getReferenceOrderPartId() + "  part: " + part.toString());
                                 }
                           }
                     }
               }
            return orderPosition;
         }

      // used for further validation
      private int pageCount;

      /**
       * Must be called with a non-zero value before asOrderPosition, because the default 0 makes
       * it throw. A negative value leaves the page count of the result null.
       */
      public void setPageCount(int pageCount)
         {
            this.pageCount = pageCount;
         }

      /**
       * Converts the whole document. It copies the properties and header fields, emits the parts
       * page by page, then the document supplements, metafile and thumbnail. It adds the
       * predefined project property and finally resolves references. Every page needs a width, a
       * height and a non-null object list.
       */
      public OrderPosition asOrderPosition(boolean archive, boolean optimize, boolean labmontage)
         {
            // sanity check
            if (pages == null)
               {
                  throw new RuntimeException("you have not set any pages yet");
               }

            final OrderPosition orderPosition = new OrderPosition();

            // initProperties is only called when there is at least one document property.
            if (!properties.isEmpty())
               {
                  orderPosition.initProperties();
                  for (TxTProperty p : properties)
                     {
                        orderPosition.getProperties().getProperties().add(p.asOrderPositionProperty());
                     }
               }
            orderPosition.setArtId(getArticleId());
            orderPosition.setArchive(archive);
            orderPosition.setOptimize(optimize);
            orderPosition.setLabMontage(labmontage);
            orderPosition.setUnitsPerMM(unitsPerMM);
            orderPosition.setQuantity(getQuantity());

            orderPosition.setBleedDifference(3);
            // Page count cases: 0 throws, 24 sets 24 pages, and -1 sets the page count to null.
            if (pageCount == 0)
               {
                  throw new RuntimeException("pageCount has not been set");
               }
            else if (pageCount > 0)
               {
                  orderPosition.setPages(pageCount);
               }
            else
               {
                  orderPosition.setPages(null);
               }
            // clampTitle cuts titles to their first 255 characters.
            orderPosition.setTitle(clampTitle(getTitle()));
            orderPosition.setForm(getForm());

            int partId = 0;
            if (getPages() != null)
               {
                  // Because pages was checked non-null above, the parts list is always created
                  // here. The later adds for document supplements, metafile and thumbnail rely on
                  // this without their own null checks.
                  orderPosition.setParts(new OrderPositionParts());
                  orderPosition.getParts().setParts(new ArrayList<OrderPositionPart>());
                  for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++)
                     {
                        final TxTPage txTPage = pages.get(pageIndex);

                        // Within a page, the order is: supplements, page size, background, page
                        // crop, spot PDF, then objects.
                        if (txTPage.getSupplements() != null)
                           {
                              // For all supplements add a supplement part
                              for (TxTSupplement txTSupplement : txTPage.getSupplements())
                                 {
                                    OrderPositionPart part = txTSupplement.asOrderPositionPart();
                                    part.setOrderPartId(partId);
                                    partId++;
                                    if (orderPosition.getParts() == null)
                                       {
                                          orderPosition.setParts(new OrderPositionParts());
                                       }
                                    // Initialize orderPosition.getParts().getParts()
                                    if (orderPosition.getParts().getParts() == null)
                                       {
                                          orderPosition.getParts().setParts(new ArrayList<OrderPositionPart>());
                                       }
                                    orderPosition.getParts().getParts().add(part);
                                 }
                           }

                        final TxTBackground txTBackground = txTPage.getBackground();
                        final TxTPagecrop pagecrop = txTPage.getPagecrop();
                        final TxtSpotPdf spotpdfCrop = txTPage.getSpotPdf();

                        // Width and height are required even when the page-size part is suppressed
                        // below.
                        if (txTPage.getWidth() == null || txTPage.getHeight() == null)
                           {
                              throw new RuntimeException("you have to set the width and height of a page");
                           }

                        // Unless the page opts out, a pagesize part is emitted. The sizes are read
                        // in tenths of a millimetre and multiplied by 100, giving thousandths. For
                        // example, 210 mm is 2100 tenths, which becomes 210000. The int cast
                        // truncates any fraction.
                        if (!txTPage.isRemovePageSizeFromDocument())
                           {
                              // force page size
                              OrderPositionPart size = new OrderPositionPart();
                              size.setOrderPartId(partId);
                              size.setType("pagesize");
                              size.setWidth((int)(txTPage.getWidth().getAs(Scalar.UnitLength.TenthsOfAMillimeter).doubleValue() * 100.0));
                              size.setHeight((int)(txTPage.getHeight().getAs(Scalar.UnitLength.TenthsOfAMillimeter).doubleValue() * 100.0));
                              size.setPositionPage(txTPage.getPosition());
                              orderPosition.getParts().getParts().add(size);
                              partId++;
                           }

                        if (txTBackground != null)
                           {

                              final OrderPositionPart background = txTBackground.asOrderPositionPart();
                              LoggerFactory.getLogger(getClass()).info(background.getRotation() + "");
                              // Page-level parts take their page position from the TxTPage, and
                              // reference resolution compares this value.
                              background.setPositionPage(txTPage.getPosition()); // TODO make hunk objects aware of
                              // being on this page ..
                              background.setOrderPartId(partId);
                              partId++;
                              orderPosition.getParts().getParts().add(background);
                           }

                        if (pagecrop != null)
                           {

                              final OrderPositionPart background = pagecrop.asOrderPositionPart();
                              background.setPositionPage(txTPage.getPosition()); // TODO make hunk objects aware of
                              // being on this page ..
                              background.setOrderPartId(partId);
                              partId++;
                              orderPosition.getParts().getParts().add(background);
                           }
                        if (spotpdfCrop != null)
                           {

                              final OrderPositionPart spotPdfBleedCrop = spotpdfCrop.asOrderPositionPart();
                              spotPdfBleedCrop.setPositionPage(txTPage.getPosition()); // TODO make hunk objects aware of
                              // being on this page ..
                              spotPdfBleedCrop.setOrderPartId(partId);
                              partId++;
                              orderPosition.getParts().getParts().add(spotPdfBleedCrop);
                           }

                        // Objects keep their list order, each gets the page position, and
                        // getObjects() must be non-null here.
                        for (TxTObject obj : txTPage.getObjects())
                           {
                              final OrderPositionPart asOrderPositionPart = obj.asOrderPositionPart();
                              asOrderPositionPart.setPositionPage(txTPage.getPosition()); // TODO make hunk objects aware of
                              // being on this page ..
                              asOrderPositionPart.setOrderPartId(partId);
                              partId++;
                              orderPosition.getParts().getParts().add(asOrderPositionPart);
                              // All content objects of the document must share one content id. The
                              // first one sets it, and a later one with a different id throws. For
                              // example, ids A, A pass, but A followed by B fails.
                              if (obj instanceof TxTContent)
                                 {
                                    TxTContent c = (TxTContent)obj;
                                    if (orderPosition.getContentId() != null && (!orderPosition.getContentId().equals(c.getContentId())))
                                       {
                                          throw new RuntimeException("Found two different content-id.");
                                       }
                                    else
                                       {
                                          orderPosition.setContentId(c.getContentId());
                                       }

                                 }
                           }
                     }
               }

            // Document supplements, then the metafile, then the thumbnail follow all page parts.
            if (getSupplements() != null)
               {
                  for (TxTSupplement supplement : getSupplements())
                     {

                        final OrderPositionPart supplementPart = supplement.asOrderPositionPart();
                        supplementPart.setOrderPartId(partId);
                        partId++;
                        orderPosition.getParts().getParts().add(supplementPart);

                     }
               }

            if (getMetafile() != null)
               {
                  OrderPositionPart asOrderPositionPart = getMetafile().asOrderPositionPart();
                  asOrderPositionPart.setOrderPartId(partId);
                  partId++;
                  orderPosition.getParts().getParts().add(asOrderPositionPart);
               }

            if (getThumbnail() != null)
               {
                  // The thumbnail takes the next id after the metafile or supplements as the final
                  // part.
                  OrderPositionPart asOrderPositionPart = getThumbnail().asOrderPositionPart();
                  asOrderPositionPart.setOrderPartId(partId);
                  orderPosition.getParts().getParts().add(asOrderPositionPart);
               }

            // The predefined project becomes one property in group 0, with the project name as
            // name and its style id as value, added after any document properties.
            if (getPredefinedProject() != null)
               {
                  orderPosition.initProperties();
                  OrderPositionProperty prop = new OrderPositionProperty();
                  prop.setGroup(0);
                  prop.setName(getPredefinedProject().getName());
                  prop.setValue(getPredefinedProject().getStyleId());
                  orderPosition.addProperty(prop);
               }
            // fix references
            if (orderPosition.getParts() != null && orderPosition.getParts().getParts() != null)
               {
                  // Same resolution as in asOrderPositionCalculation: each referencing part gets
                  // the orderPartId of the first part carrying its tag at the same page position,
                  // or the conversion throws.
                  for (OrderPositionPart part : orderPosition.getParts().getParts())
                     {
                        if (part.getReferenceOrderPartId() != null)
                           {
                              // find uniqueIdTag and replace with orderId
                              boolean fixed = false;
                              Iterator<OrderPositionPart> iterator = orderPosition.getParts().getParts().iterator();
                              while (iterator.hasNext())
                                 {
                                    OrderPositionPart part2 = iterator.next();
                                    if (part2.getUniqueIdTag() != null && part.getReferenceOrderPartId().equals(part2.getUniqueIdTag()) && part2.getPositionPage().equals(part.getPositionPage()))
                                       {
                                          part.setReferenceOrderPartId(part2.getOrderPartId());
                                          fixed = true;
                                          break;
                                       }
                                 }
                              if (!fixed)
                                 {
                                    throw new RuntimeException("referenced order part not found: " + part.getReferenceOrderPartId());
                                 }
                           }
                     }
               }
            return orderPosition;
         }

      /**
       * Returns null for null, otherwise at most the first 255 chars. For example, a 300-char
       * title keeps chars 0 to 254.
       */
      private String clampTitle(String title)
         {
            if (title == null)
               {
                  return null;
               }

            if (title.length() > 255)
               {
                  title = title.substring(0, 255);
               }
            return title;
         }

      public String getForm()
         {
            return form;
         }

      public void setForm(String form)
         {
            this.form = form;
         }

      public int getUnitsPerMM()
         {
            return unitsPerMM;
         }

      public void setUnitsPerMM(int unitsPerMM)
         {
            this.unitsPerMM = unitsPerMM;
         }

      public TxTThumbnail getThumbnail()
         {
            return thumbnail;
         }

      public void setThumbnail(TxTThumbnail thumbnail)
         {
            this.thumbnail = thumbnail;
         }
   }
