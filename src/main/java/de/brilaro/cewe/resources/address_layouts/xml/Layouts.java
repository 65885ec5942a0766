package de.brilaro.cewe.resources.address_layouts.xml;

import de.brilaro.core.collections.Arrays;
import de.brilaro.core.log.Log;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import std.Strings;

/**
 * A simple strategy implementation to resolve the correct layout. The general assumption is, that a design style or
 * address deck does only contain a delta, where the deltas are overlayed an there is always a chain which ends
 * on the default layout.
 */
public class Layouts{
  /**
   * Group 1 is the spec between "address-layouts-" and ".xml", for example "de-a4" from
   * "address-layouts-de-a4.xml".
   */
  protected static Pattern sSpecPattern = Pattern.compile(".*address-layouts-([^\\.]+)\\.xml");
  String[] reference;
  String[] spec;
  Map<String,Layout> layouts = new TreeMap<>();

  /**
   * Returns the most specific layout which will be found, first some layout is searched in "this" and then iterate
   * over the given list, which must be in increasing specialization order. Then check all if their layouts
   * specification complies with theirs reference attribute.
   */
  public Layout getLayout(String id,
                          Layouts[] refSearch){
    try{
      return getLayout(id, refSearch, new SearchPath());
    }catch (IllegalStateException e){
      // Builds a list like "a-b:default:" from each searched spec to make the failing chain
      // readable.
      String specs = "";
      for (Layouts l : refSearch){
        specs += Strings.join(l.spec, '-') + ":";
      }
      throw new IllegalStateException("Accessing layout " + id + " with loaded layouts " + specs, e);
    }


  }

  /**
   * Each call adds a (Layouts, id) node to the shared path, so revisiting the same pair means the
   * reference or layoutID chain loops; the exception is rethrown by the public overload with every
   * loaded spec attached.
   */
  private synchronized Layout getLayout(String id,
                                        Layouts[] refSearch,
                                        SearchPath searchPath){
    SearchPath.Node searchNode = new SearchPath.Node(this, id);
    if(searchPath.contains(searchNode)){
      Log.e(getClass(), "!!! BREAKING INFINITE LOOP !!!");
      throw new IllegalStateException("Detected ininite loop");
    }else{
      searchPath.add(searchNode);
    }

    // A hit that carries a layoutID is an alias and is resolved again from refSearch[0], which
    // must therefore be present; only a hit without layoutID is returned as is.
    Layout res = layouts.get(id);
    if(res == null){
      // On a miss the first entry of refSearch whose spec equals this reference continues the
      // search, so the chain walks toward the layouts that declare no further reference.
      if(refSearch != null && reference != null){
        for (Layouts l : refSearch){
          if(l.matchesSpec(reference)){
            return l.getLayout(id, refSearch, searchPath);
          }
        }
      }
      // Null when there is no reference, no refSearch, or no entry matching the reference.
      return null;
    }else if(res.layoutID != null){
      return refSearch[0].getLayout(res.layoutID, refSearch, searchPath);
    }

    return res;
  }

  /**
   * Reads from stream and puts discovered layouts into the internal map. The reference is overwritten if the
   * document declares one.
   *
   * @param stream
   * 		will not be closed
   */
  public synchronized void readFromSteam(InputStream stream)
      throws Exception{
    Document doc = XMLHelper.load(stream);
    XMLUnmarshaller unmarshaller = new XMLUnmarshaller();
    //maybe there is a reference
    String s = doc.getDocumentElement().getAttribute("use");
    if(!s.isEmpty()){
      // A "use" value of "de-a4" becomes the reference {"de","a4"}, which names the file
      // address-layouts-de-a4.xml.
      reference = s.trim().split("-");
    }

    for (Node c = doc.getDocumentElement().getFirstChild(); c != null; c = c.getNextSibling()){
      if(c.getNodeType() != Node.ELEMENT_NODE){
        continue;
      }
      Element e = (Element)c;
      if(e.getTagName().equals("layout")){
        Layout l = unmarshaller.unmarshal(e, Layout.class);
        String id = l.id;
        if(id == null){
          throw new IllegalStateException("found null id");
        }
        // A later layout with the same id replaces the earlier one, also across several streams
        // read into the same object.
        layouts.put(id, l);
      }else if(e.getTagName().equals("useDefault")){
        //implicit default
        reference = new String[]{"default"};
      }
    }

  }

  public void setSpec(String[] spec){
    this.spec = spec;
  }

  /**
   * Returns true if spec and the given array have the same size and every given entry is contained in spec. Order
   * does not matter and a null spec matches only null.
   *
   * @param compare
   * @return true if spec matches the given array without regard to the array order
   */
  public boolean matchesSpec(String[] compare){
    if(spec == null){
      return compare == null;
    }else{
      // A null compare with a non-null spec fails here with a NullPointerException rather than
      // returning false.
      if(spec.length != compare.length){
        return false;
      }

      // Membership is checked only from compare into spec, so duplicates can make unequal sets
      // match, for example {"a","a"} against {"a","b"}.
      for (String c : compare){
        if(!Arrays.contains(spec, c)){
          return false;
        }
      }
    }
    return true;
  }

  public String getReferencedLayoutFile(){
    return getReferencedLayoutFile(reference);
  }

  /**
   * Inverse of specFromFilename: {"de","a4"} gives "address-layouts-de-a4.xml"; null or empty
   * gives null.
   */
  public static String getReferencedLayoutFile(final String[] spec){
    if(spec == null || spec.length == 0){
      return null;
    }

    StringBuilder sb = new StringBuilder();
    sb.append("address-layouts");
    for (String s : spec){
      sb.append("-");
      sb.append(s);
    }

    sb.append(".xml");

    return sb.toString();
  }

  public static String[] specFromFilename(final String filename){
    Matcher m = sSpecPattern.matcher(filename);
    if(m.matches()){
      String spec = m.group(1);
      // The spec part cannot hold a dot, since the pattern excludes it.
      return spec.split("-");
    }
    throw new RuntimeException("unexpected filename pattern " + filename);
  }

  public String[] getReference(){
    return reference;
  }

  public void setReference(String[] reference){
    this.reference = reference;
  }

  /**
   * Records the (Layouts, id) pairs already visited during a single lookup.
   */
  private static class SearchPath{

    static class Node{
      Layouts layouts;
      String name;

      public Node(Layouts layouts,
                  String name){
        this.layouts = layouts;
        this.name = name;
      }

      @Override
      public boolean equals(Object o){
        if(o instanceof Node){
          Node n = (Node)o;
          // Layouts are compared by identity and names by value.
          return n.layouts == layouts && Objects.equals(name, n.name);
        }

        return super.equals(o);
      }
    }

    ArrayList<Node> nodes = new ArrayList<>();

    boolean contains(Node node){
      return nodes.contains(node);
    }

    void add(Node node){
      nodes.add(node);
    }
  }

}
