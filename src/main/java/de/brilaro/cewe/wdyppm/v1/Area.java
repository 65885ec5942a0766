package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.RectF;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.MarshalledObject;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.UnmarshalledObject;

import java.io.Serializable;

/**
 * Representation of a single area.
 * <p/>
 * <b>Usage:</b><br />
 * Retrieve the delegates via {@link #getAbstraction(Class)} or {@link #getAbstractionOrNull(Class)}.
 */
@Root(name = "area")
public class Area implements Comparable<Area>, UnmarshalledObject, MarshalledObject, Hashable, Serializable
{
  public enum Visibility{
    VISIBLE,
    INVISIBLE
  }

  @Attribute private String id;
  @Attribute private String type;
  @Attribute private int z;

  @Attribute private float left;

  @Attribute private float top;
  @Attribute private float width;
  @Attribute private float height;

  @Attribute private int rotation;
  @Attribute private Visibility visibility = Visibility.VISIBLE;

  @Element(name = "m")
  private InnerElementString markers;
  @Element private Data data;

  private transient SubGroup parentSubGroup;
  private transient Group parentGroup;
  private transient ProjectDocument parentDocument;


  private transient MarkerHelper cacheMarkersHelper;
  private transient ImplMarkers cacheMarkers;

  Area(){

  }

  /**
   * Holds the source area's lock while reading, so the copy is built from one consistent state.
   * The marker cache and the data are copied into new objects, while the parent group and subgroup
   * references are shared with the source.
   */
  public static Area createCopy(Area area){
    synchronized (area){
      Area n = new Area();

      if(area.cacheMarkers != null){
        n.cacheMarkers =  new ImplMarkers(area.cacheMarkers);
      }

      n.height = area.height;
      n.id = area.id;
      n.left = area.left;
      n.rotation = area.rotation;
      n.top = area.top;
      n.type = area.type;
      n.width = area.width;
      n.parentSubGroup = area.parentSubGroup;
      n.parentGroup = area.parentGroup;
      n.visibility = area.visibility;
      n.z = area.z;

      if(area.data!=null){
        n.data = Data.createCopy(area.data);
      }

      return n;
    }
  }

  void setParentSubGroup(SubGroup parentSubGroup){
    this.parentSubGroup = parentSubGroup;
  }

  void setParentGroup(Group parentGroup){
    this.parentGroup = parentGroup;
  }

  public SubGroup getParentSubGroup(){
    return parentSubGroup;
  }

  public Group getParentGroup(){
    return parentGroup;
  }

  /**
   * Returns the data object which holds the type specific content of this area.
   */
  Data getData(){
    return data;
  }

  public ProjectDocument getParentDocument(){
    return parentDocument;
  }

  synchronized void setParentDocument(ProjectDocument parentDocument){
    this.parentDocument = parentDocument;
  }

  public synchronized String getId(){
    return id;
  }

  synchronized void setId(String id){
    this.id = id;
  }

  /**
   * Gets the type of the underlying area.
   * @return null if this area is in an invalid state. Otherwise never null.
   */
  public AreaType getType(){
    return AreaType.fromString(type);
  }

  /**
   * Sets the given type.
   *
   * If the type changed, a new data object will be created. So changing the type of an area can modify all retrieved
   * delegates. ({@link #getAbstractionOrNull(Class)} etc.)
   * @param newType
   */
  public synchronized void setType(AreaType newType){
    // Only a real type change replaces the data with a fresh Data. Setting the same type again
    // keeps the current content, and delegates retrieved earlier stay attached to it.
    if(getType()!=newType){
      if(newType==null){
        throw new IllegalArgumentException("an area must have a type");
      }

      data = new Data();
    }


    // Stored as the constant name because getType looks it up through AreaType.fromString, whose
    // keys are the constant names.
    type = newType.name();
  }

  public synchronized int getZ(){
    return z;
  }

  synchronized void setZ(int z){
    this.z = z;
  }

  /**
   * Brings this area to front, that means it gets a Z value larger than the largest one within its parent subgroup.
   */
  public void bringToFront(){


    // Locks are taken document first, then subgroup, then this area. Other methods that lock both
    // the document and this area take them in the same order.
    ProjectDocument doc = getParentDocument();
    SubGroup subGroup = getParentSubGroup();
    synchronized (doc){
      synchronized (subGroup){
        synchronized (this){

          // Example: if the largest z in the subgroup is 7, this area gets 8.
          int z = ProjectDocument.getLargestZ(subGroup) + 1;

          doc.setZ(id, z);
        }
      }
    }
  }


  public synchronized float getLeft(){
    return left;
  }

  public synchronized void setLeft(float left){
    this.left = left;
  }

  public synchronized float getTop(){
    return top;
  }

  public synchronized void setTop(float top){
    this.top = top;
  }

  public synchronized float getWidth(){
    return width;
  }

  public synchronized void setWidth(float width){
    this.width = width;
  }

  public synchronized float getHeight(){
    return height;
  }

  public synchronized void setHeight(float height){
    this.height = height;
  }

  /**
   * Width and height are taken from the rect's extent, not from right and bottom directly.
   */
  public synchronized void set(RectF rect){
    setLeft(rect.left);
    setTop(rect.top);
    setWidth(rect.width());
    setHeight(rect.height());
  }

  public synchronized void move(float dx, float dy){
    left += dx;
    top += dy;
  }

  /**
   * Rebuilds the rect's right and bottom edges from the size. Example: left 10 and width 5 give
   * right 15.
   */
  public synchronized void get(RectF rect){
    rect.left = getLeft();
    rect.top = getTop();

    rect.right = rect.left + getWidth();
    rect.bottom = rect.top + getHeight();
  }


  public synchronized int getRotation(){
    return rotation;
  }

  public synchronized void setRotation(int rotation){
    this.rotation = rotation;
  }


  /**
   * @return false if this area has no data, otherwise whether the data is empty
   */
  public boolean isEmpty(){
    // An area without data reports false here, not true.
    if(data==null){
      return false;
    }

    // Points the data back to this area before the data is asked about its content.
    data.updateParent(this);
    return data.isEmpty();
  }

  /**
   * Returns true if the interface with the given name is provided by it's delegate, validated
   * by the type attribute
   * @param abstractionName
   * @return false if no cast on the fly is supported.
   */
  public synchronized boolean hasAbstraction(Class<?> abstractionName){
    // A type string that AreaType does not know yields null, and no abstraction is offered then.
    AreaType type = getType();
    if(type==null){
      return false;
    }

    return type.hasAbstraction(abstractionName);
  }

  /**
   * @see #getAbstractionOrNull(Class)
   * @param t
   * @param <E>
   * @return
   */
  public synchronized <E> E getAbstraction(Class<E> t){
    E retval = getAbstractionOrNull(t);
    if(retval==null){
      throw new IllegalArgumentException("abstraction not supported " + t);
    }

    return retval;
  }

  /**
   * Returns the object of the data tree which implements the given class.<br>
   * Use {@link #hasAbstraction(Class)} or {@link #getType()} to determine if this is possible.
   * This is a direct cast on the data object.
   * @param t
   * @param <E>
   * @return
   */
  public synchronized <E> E getAbstractionOrNull(Class<E> t){
    // The type decides whether the cast is allowed. If the type permits it but there is no data,
    // the instance is inconsistent and InternalError is raised.
    if(!hasAbstraction(t)){
      return null;
    }

    if(data==null){
      throw new InternalError("area " + toString() + " has no data");
    }

    data.updateParent(this);
    // Unchecked cast. It relies on Data implementing every abstraction that the area's type
    // declares.
    return (E) data;
  }


  private String toStringHierarchy(){

    // Produces "group.subGroup.id", with "<no group>" or "<no subGroup>" in place of a missing
    // parent. Example: "g1.s2.a3".
    String name = "";
    ProjectDocument parentDocument = getParentDocument();
    synchronized (parentDocument != null ? parentDocument : new Object()) {
      Group parentGroup = getParentGroup();

      synchronized (parentGroup != null ? parentGroup : new Object()) {
        SubGroup parentSubGroup = getParentSubGroup();
        synchronized (parentSubGroup != null ? parentSubGroup : new Object()) {
          synchronized (this) {
            if(parentGroup==null){
              name += "<no group>";
            }
            else {
              name += parentGroup.getId().toString();
            }
            name += ".";

            if(parentSubGroup==null){
              name += "<no subGroup>";
            }
            else {
              name += parentSubGroup.getId().toString();
            }
            name += ".";

            name += id;
          }
        }
      }
    }

    return name;
  }

  @Override
  public String toString(){
    RectF r;
    // Reads the bounds under this area's lock so left, top, width and height come from one state.
    synchronized (this) {
        r = new RectF();
        get(r);
    }

    return toStringHierarchy() + " (" + r + ")";
  }

  @Override
  public int compareTo(Area another){

    // Orders areas by ascending z.
    return z - another.z;
  }

  public synchronized Markers getMarkers(){
    // The marker cache is built lazily from the serialized markers field.
    if(cacheMarkers==null){
      unmarshalComplete();
    }

    return cacheMarkers;
  }

  synchronized ImplMarkers getInternalMarkers(){
    return cacheMarkers;
  }

  synchronized void setInternalMarkers(ImplMarkers markers){
    this.cacheMarkers = markers;
  }

  public synchronized MarkerHelper getMarkerHelper(){
    if(cacheMarkersHelper==null){
      cacheMarkersHelper = new MarkerHelper(getMarkers());
    }
    return cacheMarkersHelper;
  }

  @Override
  public synchronized void unmarshalComplete(){

    // The helper wraps the previous marker object, so it is dropped and rebuilt on demand.
    cacheMarkersHelper = null;
    cacheMarkers = new ImplMarkers(InnerElementString.getString(markers));

    //validate to be entirely sure, that we have some nice value
    setVisibility(visibility);
  }

  @Override
  public synchronized void beforeMarshal(){
    // Writes the marker cache back into the serialized field, so serialization, hash and equals
    // see the current markers. When no cache exists, the loaded field is kept.
    if(cacheMarkers!=null){
      markers = new InnerElementString(cacheMarkers.serialize());
    }

    //validate to be entirely sure, that we have some nice value
    setVisibility(visibility);
  }

  @Override
  public synchronized void hash(HashCalculator calculator) {
    // Runs first so that the markers field hashed below reflects the marker cache.
    beforeMarshal();

    calculator.update(markers);
    calculator.update(height);
    calculator.update(id);
    calculator.update(left);
    calculator.update(rotation);
    calculator.update(top);
    calculator.update(type);
    calculator.update(width);
    calculator.update(z);
    calculator.update(data);
    // Uses the ordinal, so reordering the Visibility constants changes every hash.
    calculator.update(visibility.ordinal());
  }

  /**
   * Hashes only the size and the data of this area, the position and rotation are ignored.
   *
   * The result will most probably be identical if the user moves or rotates the area
   * @param calculator
   */
  public synchronized void hashIntrinsic(HashCalculator calculator) {
    // Position, rotation, z, id, type, markers and visibility are all left out.
    calculator.update(width);
    calculator.update(height);

    calculator.update(data);
  }

  /**
   * Brings this area to the front.
   * @throws de.brilaro.cewe.wdyppm.v1.ProjectDocument.ValidationException
   */
  public void sendToFront() throws ProjectDocument.ValidationException
  {
    ProjectDocument doc = getParentDocument();

    synchronized (doc){
      synchronized (this){
        doc.areaSendToFront(getId());
      }
    }
  }

  /**
   * Sends this area to the back.
   * @throws de.brilaro.cewe.wdyppm.v1.ProjectDocument.ValidationException
   */
  public void sendToBack() throws ProjectDocument.ValidationException
  {
    getParentDocument().areaSendToBack(getId());
  }

  /**
   * Moves this area one step forward.
   * @throws de.brilaro.cewe.wdyppm.v1.ProjectDocument.ValidationException
   */
  public void bringForward() throws ProjectDocument.ValidationException
  {
    getParentDocument().areaBringForward(getId());
  }

  /**
   * Moves this area one step backward.
   * @throws de.brilaro.cewe.wdyppm.v1.ProjectDocument.ValidationException
   */
  public void sendBackward() throws ProjectDocument.ValidationException
  {
    getParentDocument().areaSendBackward(getId());
  }

  /**
   * Adjusts the z value so that this area is in front of the other one.
   * @throws de.brilaro.cewe.wdyppm.v1.ProjectDocument.ValidationException
   */
  public void inFrontOf(Area other) throws ProjectDocument.ValidationException
  {
    getParentDocument().areaInFrontOf(getId(), other.getId());
  }

  /**
   * Adjusts the z value so that this area is behind the other one.
   * @throws de.brilaro.cewe.wdyppm.v1.ProjectDocument.ValidationException
   */
  public void areaBehindOf(Area other) throws ProjectDocument.ValidationException
  {
    getParentDocument().areaBehindOf(getId(), other.getId());
  }

  /**
   * Compares all attributes, the data and the serialized markers of both areas.
   * @param o
   * @return
   */
  @Override
  public boolean equals(Object o){
    if(this==o){
      return true;
    }
    if(o==null || getClass()!=o.getClass()){
      return false;
    }

    // Both areas are synchronised before comparison so their markers are compared in serialized
    // form. Only the other area is locked here.
    beforeMarshal();
    synchronized (o) {

      Area area = (Area) o;

      area.beforeMarshal();

      if(z != area.z){
        return false;
      }
      // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0.
      if(Float.compare(area.left, left) != 0){
        return false;
      }
      if(Float.compare(area.top, top) != 0){
        return false;
      }
      if(Float.compare(area.width, width) != 0){
        return false;
      }
      if(Float.compare(area.height, height) != 0){
        return false;
      }
      if(rotation != area.rotation){
        return false;
      }
      if(id != null ? !id.equals(area.id) : area.id != null){
        return false;
      }
      if(type != null ? !type.equals(area.type) : area.type != null){
        return false;
      }
      if(data != null ? !data.equals(area.data) : area.data != null){
        return false;
      }
      if(visibility != area.visibility){
        return false;
      }
      if(markers!=null ? !markers.equals(area.markers) : area.markers!=null){
        return false;
      }

    }
    return true;

  }

  @Override
  public int hashCode(){
    // Has the side effect of refreshing the serialized markers from the cache.
    beforeMarshal();

    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + z;
    // -0.0f != +0.0f is false, so both zeros hash to 0. Areas that equals treats as equal still
    // get the same hash.
    result = 31 * result + (left != +0.0f ? Float.floatToIntBits(left) : 0);
    result = 31 * result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
    result = 31 * result + (width != +0.0f ? Float.floatToIntBits(width) : 0);
    result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
    result = 31 * result + rotation;
    result = 31 * result + (data != null ? data.hashCode() : 0);
    result = 31 * result + (markers != null ? markers.hashCode() : 0);
    result = 31 * result + visibility.ordinal();

    return result;
  }

  public boolean isVisible(){
    return visibility == Visibility.VISIBLE;
  }

  /**
   * Returns the active visibility. The internal value is never null.
   * @return
   */
  public Visibility getVisibility(){
    return visibility;
  }

  public void setVisibility(Visibility visibility){
    // A null value is replaced by VISIBLE, which keeps the field non-null for isVisible, hashing
    // and equals.
    this.visibility = visibility==null ? Visibility.VISIBLE : visibility;
  }
}
