/*
 * Project type for event boxes whose model is kept as XML in project.ppm. parseModel and saveModel
 * convert between that file and ProjectDocumentEventBox through the reflection marshaller. Saving
 * also updates the project's article index when the held model carries an article id. That single
 * id feeds getArticleIds and getDTArticles. Order output uses the order text converter and
 * producer, and getAbstraction exposes the model as EventBoxOrderTxt.
 */
package de.brilaro.cewe.event_box;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.core.text.UtilText;
import de.brilaro.projectmanager.Migration;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

public class CWProjectEventBox extends CWProjectPPM<ProjectDocumentEventBox> {
   public final static String ID = "cweventbox";
   final static Path ppmPath = Path.create("project.ppm");


   @Override
   public Optional<ProjectDocumentEventBox> parseModel(DataSourceTransaction t) {
      // A missing file yields an empty model. Read or parse failures are handed to get() on the
      // read result rather than turned into an empty Optional.
      if (!DS.exists(t, ppmPath).get()) {
         return Optional.none();
      }

      return Optional.some(DS.read(t, ppmPath, io -> {
         try {
            XMLUnmarshaller xmu = new XMLUnmarshaller();
            Document doc = XMLHelper.load(io, false);
            ProjectDocumentEventBox project = xmu.unmarshal(doc.getDocumentElement(), ProjectDocumentEventBox.class);
            return Result.ok(project);
         } catch (Exception e) {
            return Result.err(DSErr.auto(e));
         }
      }).get());

   }

   @Override
   public Result<None, DSErr> saveModel(Optional<ProjectDocumentEventBox> model, DataSourceTransaction t) {
      if (model.isPresent()) {
         try {
            return DS.write(t, ppmPath, (io) -> {
               try {
                  // The article index is written from the currently held model through
                  // getDTArticles, which takes the first entry of getArticleIds. A blank id skips
                  // this step.
                  if (!UtilText.isBlank(getModel().get().getArticleId())) {
                     CWProjectIndex.writeProjectArticles(t, getDTArticles());
                  }
                  // The root element is named EventBox, matching the @Root name that the
                  // unmarshaller reads back.
                  Document doc = XMLHelper.createDocument("EventBox");
                  XMLMarshaller xmm = new XMLMarshaller();
                  xmm.marshal(doc.getDocumentElement(), model.get());
                  XMLHelper.transform(doc, io);
                  return Result.none();
               } catch (Exception e) {
                  return Result.err(DSErr.auto(e));
               }
            });
         } catch (Exception e) {
            return Result.err(DSErr.auto(e));
         }
      } else {
         // An empty model deletes project.ppm. The delete result is not returned; assertOk checks
         // it in place.
         DS.delete(t, ppmPath).assertOk();
      }

      return Result.none();
   }


   @Override
   public Class<ProjectDocumentEventBox> getProjectModelType() {
      return ProjectDocumentEventBox.class;
   }

   @Override
   protected List<Migration> getProjectMigrations() {
      return new ArrayList<>();
   }

   @Override
   public XTCIConverter createXTCIConverter() {
      return new OrderTxTConverter();
   }

   @Override
   public XTCIProducer createXTCIProducer() {
      return new OrderTxTProducer();
   }

   @Override
   public <E> Optional<E> getAbstraction(Class<E> type) {
      // isAssignableFrom also matches any supertype of EventBoxOrderTxt, so asking for
      // Object.class yields a new wrapper as well. A model must be present, since getModel().get()
      // is unwrapped.
      if (type.isAssignableFrom(EventBoxOrderTxt.class)) {
         return (Optional<E>) Optional.some(new EventBoxOrderTxt(getModel().get()));
      }

      return Optional.none();
   }

   protected DTArticles getDTArticles() {
      // Requires a loaded model: with none, getArticleIds is empty and get(0) throws
      // IndexOutOfBoundsException.
      return new DTArticles(DTArticles.CWArticles.create(getArticleIds().get(0).toString()));
   }

   @Override
   public String getProjectModelKind() {
      return ID;
   }

   @Override
   public List<Integer> getArticleIds() {
      // Holds zero or one id, depending on whether a model is loaded.
      List<Integer> ret = new ArrayList<>();
      if (this.getModel().isPresent()) ret.add(this.getModel().get().getArticleIdAsInt());

      return ret;
   }

   @Override
   public XTCIPostprocessor createXTCIPostprocessor() {
      return null;
   }

}
