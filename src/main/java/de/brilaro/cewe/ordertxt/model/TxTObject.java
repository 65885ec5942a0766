/*
 * Base for objects placed on a page. It holds lengths as unit scalars, a source file or file
 * splits, optional text, a unique id tag, a reference to another object's tag, and named
 * properties. asOrderPositionPart turns this state into an OrderPositionPart: lengths become
 * thousandths of a millimetre, rotation is normalised, and split sizes are summed. TxTDocument
 * then assigns part ids and resolves the reference tag to a part id. setFitMethod and addProperty
 * maintain the property list that becomes the part's properties.
 */
package de.brilaro.cewe.ordertxt.model;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.xtci.enums.OrderPartType;
import de.brilaro.cewe.xtci.model.OrderPositionPart;
import de.brilaro.cewe.xtci.model.OrderPositionProperties;
import de.brilaro.cewe.xtci.model.OrderPositionProperty;
import de.brilaro.cewe.xtci.model.Split;
import de.brilaro.cewe.xtci.model.Splits;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class TxTObject
   {
      private Scalar<Scalar.UnitLength> x;
      private Scalar<Scalar.UnitLength> y;
      private int z;
      private Scalar<Scalar.UnitLength> width;
      private Scalar<Scalar.UnitLength> height;
      private int rotation;
      private File file;

      private String text;
      /**
       * Copied to the part's uniqueIdTag so that other objects can point at this one through
       * refObject.
       */
      private Integer uniqueId;
      /**
       * Holds another object's uniqueId, not a part id. TxTDocument replaces it with the matching
       * part's orderPartId.
       */
      private Integer refObject;

      private Splits splits;

      /**
       * Group-less properties, converted onto the part only when the list is non-empty.
       */
      private List<TxTProperty> properties = new ArrayList<>();


      public Scalar<Scalar.UnitLength> getX()
         {
            return x;
         }

      public void setX(Scalar<Scalar.UnitLength> x)
         {
            this.x = x;
         }

      public Scalar<Scalar.UnitLength> getY()
         {
            return y;
         }

      public void setY(Scalar<Scalar.UnitLength> y)
         {
            this.y = y;
         }

      public int getZ()
         {
            return z;
         }

      public void setZ(int z)
         {
            this.z = z;
         }

      public Scalar<Scalar.UnitLength> getWidth()
         {
            return width;
         }

      public void setWidth(Scalar<Scalar.UnitLength> width)
         {
            this.width = width;
         }

      public Scalar<Scalar.UnitLength> getHeight()
         {
            return height;
         }

      public void setHeight(Scalar<Scalar.UnitLength> height)
         {
            this.height = height;
         }

      public int getRotation()
         {
            return rotation;
         }

      public void setRotation(int rotation)
         {
            this.rotation = rotation;
         }

      public File getFile()
         {
            return file;
         }

      public void setFile(File file)
         {
            this.file = file;
         }

      /**
       * getFile() must be non-null. The absolute path is written unconditionally, and without
       * splits the file length is written as well.
       */
      public OrderPositionPart asOrderPositionPart()
         {
            OrderPositionPart orderPositionPart = new OrderPositionPart();

            orderPositionPart.setPositionZ(getZ());

            // With splits, the file size is the sum of all split sizes instead of the file's own
            // length. For example, splits of 1000 and 2500 bytes give 3500.
            if (splits != null)
               {
                  long size = 0;
                  for (Split split : splits.getSplits())
                     {
                        size += split.getFilesize();
                     }
                  orderPositionPart.setFilesize((int)(size));
               }
            else
               {
                  orderPositionPart.setFilesize((int)(getFile().length()));
               }

            orderPositionPart.setType(getXTCIType().getId());

            orderPositionPart.setFilename(getFile().getAbsolutePath());

            // Unset lengths are skipped and keep the part's defaults; set lengths go through
            // convertTo1000OfAmm.
            if (getX() != null)
               {
                  orderPositionPart.setPositionX(convertTo1000OfAmm(getX()));
               }
            if (getY() != null)
               {
                  orderPositionPart.setPositionY(convertTo1000OfAmm(getY()));
               }
            if (getWidth() != null)
               {
                  orderPositionPart.setWidth(convertTo1000OfAmm(getWidth()));
               }
            if (getHeight() != null)
               {
                  orderPositionPart.setHeight(convertTo1000OfAmm(getHeight()));
               }
            orderPositionPart.setPositionZ(getZ());
            orderPositionPart.setRotation(fixOrientation(getRotation()));

            if (uniqueId != null)
               {
                  orderPositionPart.setUniqueIdTag(uniqueId);
               }
            if (refObject != null)
               {
                  orderPositionPart.setReferenceOrderPartId(refObject);
               }
            if (text != null)
               {
                  orderPositionPart.setText(text);
               }
            if (splits != null)
               {
                  orderPositionPart.setSplits(splits);
               }
            if (properties.size() > 0)
               {
                  OrderPositionProperties orderPositionProperties = new OrderPositionProperties();

                  ArrayList<OrderPositionProperty> convertedProperties = new ArrayList<>();

                  for (TxTProperty property : properties)
                     {
                        convertedProperties.add(property.asOrderPositionProperty());
                     }

                  orderPositionProperties.setProperties(convertedProperties);

                  orderPositionPart.setProperties(orderPositionProperties);
               }

            return orderPositionPart;
         }

      /**
       * The part type is derived from the file alone, and asOrderPositionPart writes its id.
       */
      public OrderPartType getXTCIType()
         {
            return OrderPartType.determineType(getFile());
         }

      public void setSplits(Splits splits)
         {
            this.splits = splits;
         }

      public Splits getSplits()
         {
            return splits;
         }

      private int fixOrientation(float rotation)
         {
            // order position supports only positive rotations => convert to [0;360[
            int r = (int)rotation % 360;
            // Java's % keeps the sign of the dividend, so negatives need this shift. -90 % 360 is
            // -90, which becomes 270, while 450 becomes 90 without it.
            if (r < 0)
               {
                  r += 360;
               }
            return r;
         }

      /**
       * Reads the length in tenths of a millimetre and multiplies by 100. For example, 12.3456 mm
       * is 123.456 tenths, which gives 12345.6, truncated to 12345.
       */
      private int convertTo1000OfAmm(Scalar<Scalar.UnitLength> size)
         {
            return (int)(size.getAs(Scalar.UnitLength.TenthsOfAMillimeter).doubleValue() * 100.0);
         }

      public String getText()
         {
            return text;
         }

      public void setText(String text)
         {
            this.text = UtilText.sanitize(text);
         }

      public Integer getUniqueId()
         {
            return uniqueId;
         }

      public void setUniqueId(Integer uniqueId)
         {
            this.uniqueId = uniqueId;
            Log.d(getClass(), toString() + ".setUniqueId(" + uniqueId + ")");
         }

      public Integer getRefObject()
         {
            return refObject;
         }

      public void setRefObject(Integer refObject)
         {
            this.refObject = refObject;
            Log.d(getClass(), toString() + ".setRefObject(" + refObject + ")");
         }

      /**
       * add a property with name and value to this object
       */
      public void addProperty(String name, String value)
         {
            // Appends without checking for an existing name, so a name can occur twice; only
            // setFitMethod removes entries.
            TxTProperty property = new TxTProperty(null, name, value);
            properties.add(property);
         }

      /**
       * Fit modes for content whose aspect ratio differs from its box. Each mode carries the value
       * stored under the fitmethod property.
       */
      public enum FitMethod
         {
            FIT_INSIDE("keepratio"), STRETCH("ignoreratio"), BORDER("expand");

            private String mXtciName;

            FitMethod(String mXtciName)
               {
                  this.mXtciName = mXtciName;
               }

            public String getXtciName()
               {
                  return mXtciName;
               }

            static String getXtciPropertyName()
               {
                  return "fitmethod";
               }
         }

      /**
       * Defines how the content should be displayed, if the original object has another aspect ratio. If set to
       * <code>null</code>, the default will be used.
       */
      public void setFitMethod(FitMethod fitMethod)
         {
            // Remove old
            Collections.removeIf(properties, txTProperty -> txTProperty.getName().equals(FitMethod.getXtciPropertyName()));

            // Add new
            if (fitMethod != null)
               {
                  // Because the old entries are removed before adding, repeated calls replace the
                  // fitmethod entry rather than accumulate it. Passing null leaves no entry.
                  addProperty(FitMethod.getXtciPropertyName(), fitMethod.getXtciName());
               }
         }
   }
