/*
 * Postcard project type that stores its document as project.ppm in a data source. load resolves
 * that entry to an id and unmarshals the XML behind it. initEmpty and initNew build a document
 * with PostcardEditor and save it together with the project name and article ids, and
 * applyTemplate rewrites a template copy before naming and saving it. For ordering, the XTCI
 * postprocessor finds positions whose article id is one of the two postcard constants and gives
 * each a shipping address taken from the postcard project itself. It reuses a matching address of
 * the user or creates a new one.
 */
package de.brilaro.cewe.postcard;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.postcard.migration.Migrate_AddSpawnPlane;
import de.brilaro.cewe.postcard.migration.Migrate_SetKeepOutZonesSolid;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.IHtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.text.UtilText;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.shoppingcart.Order;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class CWProjectPostcard extends CWProjectPPM<ProjectDocumentPostcard> {
   /**
    * The two article ids treated as postcards by hasPostcard and ensureShippingAddress.
    */
   public static final int    FPC_52 = 8838;
   public static final int    FPC_53 = 7026;
   public static final String ID     = "cwpostcard";
   private static final boolean DEBUG  = false;

   @Override
   public Optional<ProjectDocumentPostcard> parseModel(DataSourceTransaction tx) {
      try {
         return Optional.some(load(tx));
      } catch (Throwable e) {
         return Optional.none();
      }
   }



   @Override
   protected List<Migration> getProjectMigrations () {
      List<Migration> migrations = new ArrayList<>();

      migrations.add(Migration.create(new Migrate_SetKeepOutZonesSolid(),2015,7,15,20,1,"keep out zones are solid now"));
      migrations.add(Migration.create(new Migrate_AddSpawnPlane(),2015,8,10,16,24,"adding spawn plane on address side"));
      return migrations;
   }

   @Override
   public <E> Optional<E> getAbstraction(Class<E> aClass) {
      if (aClass.equals(PostcardOrderModel.class) || aClass.equals( PostcardOrderTxTModelGenerator.class) || aClass.equals( OrderTxTModelGenerator.class)) {
         return Optional.some((E)new PostcardOrderTxTModelGenerator(getCWResources(), this));
      }
      return Optional.none();
   }

   @Override
   public List<Integer> getArticleIds() {
      return Collections.asList(getModel().get().getArticleIdAsInt());
   }

   @Override
   public Class<ProjectDocumentPostcard> getProjectModelType() {
      return ProjectDocumentPostcard.class;
   }

   @Override
   public XTCIPostprocessor createXTCIPostprocessor() {
      // Returns false and leaves the request untouched when no position is a postcard; otherwise
      // it assigns shipping addresses.
      return new XTCIPostprocessor() {
         @Override
         public boolean modifyDeclaration( XTCIService service, CWWorkspace workspaceId, OrderDeclarationRequest orderDeclarationRequest ) throws Exception {
            if (!hasPostcard(orderDeclarationRequest)) {
               return false;
            }

            ensureShippingAddress(workspaceId, service, orderDeclarationRequest);
            return true;
         }
      };
   }

   /**
    * Checks every position and returns true when at least one carries either postcard article id.
    */
   private boolean hasPostcard(OrderDeclarationRequest req) {
      boolean hasPostcard = false;
      for (OrderPosition pos : req.getOrderPositions()) {
         if (pos.getArtId().intValue() == FPC_53 || pos.getArtId().intValue() == FPC_52) {
            hasPostcard = true;
         }
      }
      return hasPostcard;
   }

   public IBitmap getPreview(GroupId plane) throws IOException {
      // The preview name is built from the group id, and a load error is rethrown as IOException.
      Result<IBitmap, DecErr> res = loadPreviewImage(plane + "_fixme.jpg");
      if (res.isOk()) {
         return res.get();
      }
      throw new IOException(res.getErr().asException());
   }

   /**
    * Handles each postcard position in turn. It loads the project behind the order, requires an
    * order count of exactly 1, and validates that project's address. It then sets the position's
    * shipping address id, so an exception leaves earlier positions already changed.
    */
   private void ensureShippingAddress( CWWorkspace workspace, XTCIService service, OrderDeclarationRequest orderDeclarationRequest ) throws Exception, XTCIServiceException, XTCIException {
      for (OrderPosition pos : orderDeclarationRequest.getOrderPositions()) {
         if (pos.getArtId().intValue() == FPC_53 || pos.getArtId().intValue() == FPC_52) {
            Order order = (Order)pos.getWdyOrderPayload();
            Result<CWProject<?>,DSErr> res = workspace.load(order.getContentId());
            if (res.hasErr()) {
               throw new Exception(res.getErr().asException());
            }
            if (order.getCount() != 1) {
               throw new IllegalArgumentException("order count for postcard must be exact 1 and not " + order.getCount());
            }

            Address shippingAddress = res.get().getAbstraction(PostcardOrderModel.class).get().getShippingAddress();
            checkAddress(shippingAddress);

            Address existingAddress = null;
            for(Address addr : service.getUser().getContent().getAddresses().getAddresses()){
               // Only shipping addresses are compared, and only by their plain address data, so a
               // match is reused regardless of its stored status.
               if (addr.getAddressType() == AddressEnums.Type.Shipping && shippingAddress.equalsJustByPlainAddressData(addr)) {
                  existingAddress = addr;
                  break;
               }
            }

            // Trusted stays when the loaded project is not a CWProjectPostcard, its model is
            // absent, or the stored status is null or empty.
            AddressEnums.Status status = AddressEnums.Status.Trusted; //fallback
            if (res.get() instanceof CWProjectPostcard) {
               Optional<ProjectDocumentPostcard> doc = ((CWProjectPostcard) res.get()).getModel();
               if (doc.isPresent()) {
                  PropertiesAddress pa = doc.get().getProperties(PropertiesAddress.class, UID.ARTWORK_ADDRESS);
                  if (pa.getStatus() != null && !pa.getStatus().isEmpty()) {
                     status = AddressEnums.Status.fromId(pa.getStatus());
                  }
               }
            }
            if (existingAddress == null) {
               // The status read above only matters here, for a newly created address.
               existingAddress = service.addAddress(shippingAddress, AddressEnums.Type.Shipping, status);
            }
            pos.setShippingAddress(existingAddress.getId());
         }
      }
   }

   /**
    * A null address raises IllegalStateException. Blank fields raise IllegalArgumentException,
    * checked in the order city, zip, country, street, and a name needs at least a first or a last
    * name.
    */
   private void checkAddress(Address a) {
      if (a == null) {
         throw new IllegalStateException("cannot continue if shipping address is null");
      }
      if (UtilText.isBlank(a.getCity())) {
         throw new IllegalArgumentException("city is blank");
      }
      if (UtilText.isBlank(a.getZip())) {
         throw new IllegalArgumentException("zip is blank");
      }
      if (UtilText.isBlank(a.getIsoCountry())) {
         throw new IllegalArgumentException("iso is blank");
      }
      if (UtilText.isBlank(a.getStreet())) {
         throw new IllegalArgumentException("street is blank");
      }
      if (UtilText.isBlank(a.getFirstname()) && UtilText.isBlank(a.getLastname())){
         throw new IllegalArgumentException("firstname AND lastname are blank");
      }
   }

   private DTArticles getDTArticles() {
      // Turns each article id into its decimal string, e.g. 8838 becomes "8838".
      String[] strIds = new String[getArticleIds().size()];
      for(int i = 0,l= getArticleIds().size();i<l;i++){
         strIds[i] = ""+getArticleIds().get(i);
      }
      DTArticles.CWArticles ids = DTArticles.CWArticles.create(strIds);
      return new DTArticles(ids);
   }


   public void initEmpty( int postcard, String projectName, Integer creatorId, Integer deployId ) throws Exception, IOException, ProjectDocument.ValidationException, EntityNotFoundException {
      // The model is set before saving, so the save and getDTArticles read the new document.
      setModel(PostcardEditor.create(getCWResources(), postcard,creatorId,deployId).getDocument());

      // Article ids are written only if writing the name succeeded, both inside the one save
      // transaction.
      Result<None, DSErr> ok = save(SafeKind.Auto,tx -> Scrapers.writeProjectName( tx, projectName )
            .ifOk(
                  none -> {
                     return CWProjectIndex.writeProjectArticles(tx,getDTArticles());
                  }
            )
      );
      // Any save error becomes an IOException; the new model stays set even then.
      if (!ok.isOk()) {
         throw new IOException(ok.getErr().asException());
      }
   }

   public void initNew( int postcard, String projectName, String surname, String forname, String street, String state, String[] zip, String[] country, String[] greetings, String[] frontImage ) throws IOException, ProjectDocument.ValidationException, EntityNotFoundException {
      // Same flow as initEmpty, but the document is built from the given address, greeting and
      // image data.
      setModel(PostcardEditor.create(getCWResources(), postcard,surname,forname,street,state,zip,country,greetings,frontImage).getDocument());

      Result<None, DSErr> ok = save(SafeKind.Auto,tx -> Scrapers.writeProjectName( tx,projectName )
                  .ifOk(
                        none -> {
                           return CWProjectIndex.writeProjectArticles(tx,getDTArticles());
                        }
                  )
      );
      if (!ok.isOk()) {
         throw new IOException(ok.getErr().asException());
      }
   }

   @Override
   public XTCIConverter createXTCIConverter() {
      return new OrderTxTConverter();
   }

   @Override
   public XTCIProducer createXTCIProducer() {
      return new OrderTxTProducer();
   }

   /**
    * The project.ppm entry only holds an id; the document data is read from that id.
    */
   public ProjectDocumentPostcard load(DataSourceTransaction tx) throws IOException {
      Result<DTO, DSErr> res = DS.get(tx, Path.create("project.ppm"));
      if (res.hasErr()) {
         throw new IOException(res.getErr().asException());
      }
      Id id = res.get().get(DTId.class).get();
      return parseCEWEData(tx,id);
   }

   private ProjectDocumentPostcard parseCEWEData( DataSourceTransaction tx, Id id ) throws IOException {
      // Errors thrown while parsing are turned into a DSErr, so DS.read returns an error result
      // rather than throwing.
      Result<ProjectDocumentPostcard, DSErr> res = DS.read(tx,id, inputStream -> {
         try{
            Document doc = XMLHelper.load(inputStream);
            ProjectDocumentPostcard projectDocument
                  = new XMLUnmarshaller().unmarshal(doc.getDocumentElement(), ProjectDocumentPostcard.class);
            return Result.ok(projectDocument);
         }catch (Throwable e){
            return Result.err(DSErr.auto(e));
         }
      });
      if (!res.isOk()) {
         throw new IOException(res.getErr().asException());
      }
      return res.get();
   }

   @Override
   public long getMinimumProjectVersion() {
      // Matches the first migration's timestamp written as digits, year first, down to the minute.
      return 201507152001l;
   }

   @Override
   public String getProjectModelKind() {
      return ID;
   }

   /**
    * Makes this copy of a template the user's own: every tagged text area gets the worker's text
    * for its tag (an area without a value keeps the template's text), every image area is handed
    * to the worker to clear, and the project is named and saved.
    */
   public Result<None, DSErr> applyTemplate(TemplateWorker<ProjectDocumentPostcard> worker, String projectName) {
      // Groups and then their sorted areas are visited in order, so the worker sees the areas in
      // that order; all edits change only the in-memory model until the save below.
      for (Group group : getModel().get().getGroups()) {
         for (Area area : group.getSortedAreas()) {
            if (area.getType().equals(AreaType.Html)) {
               AreaHtml html = area.getAbstraction(AreaHtml.class);
               String value = html.getCeweTag() == null ? null : worker.getValue(this, html.getCeweTag());
               if (value != null) {
                  IHtmlTextEditorPPM editor = IHtmlTextEditorPPM.editHTML(html);
                  editor.setText(value);
                  editor.invalidate();
               }
            } else if (area.getType().equals(AreaType.Image)) {
               worker.clearImage(this, area.getAbstraction(AreaImage.class));
            }
         }
      }
      // The name is written in its own transaction first, and the document is saved only if that
      // succeeded. A failed save leaves the new name written.
      Result<None, DSErr> named = getData().execute(DataSource.IsolationLevel.Best, tx -> Scrapers.writeProjectName(tx, projectName));
      return named.ifOk(none -> save(SafeKind.Auto));
   }



}
