/*
 * Keeps a persistent map of named string settings, each held in an Entry that carries either a
 * single value or a list of strings, plus an optional default, description and type name. The
 * outer class exposes the entries as a Map<String,String> and writes them to and reads them from
 * an XML document with an entries root and one entry element per setting. Typed getters on Entry
 * parse the derived value (the value, or the default when the value is null), and typed setters
 * store the text form together with a type name. Copies made by createImmutable mark the map and
 * each entry immutable, so every value change through setValue throws.
 */
package de.brilaro.core.collections;

import de.brilaro.core.codec.binary.Base64;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.text.UtilText;
import de.brilaro.core.xml.dom.XML;
import de.brilaro.core.xml.dom.XMLDocument;
import de.brilaro.core.xml.dom.XMLElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * A class to store a simple persistent map.
 * 
 */
public class TypedMap implements Map<String, String>, Serializable
{

	/**
	 * Holds one setting; value and list exclude each other, since setValue always clears the list
	 * and setStrings nulls the value before storing a copy of its list.
	 */
	public static class Entry implements Serializable, IEntry
	{
		private final String name;
		private String value;
		private String description;
		private String defaultValue;
		private String type;
		private List<String> list;
		/**
		 * When set, setValue throws, and so does every typed setter, setStrings and clearValue,
		 * because each passes through setValue.
		 */
		private boolean immutable;

		public Entry(Entry e)
		{
			// The list is copied into a new ArrayList so the copy and the source never share it;
			// the other fields are strings shared by reference.
			this(e.name, e.value, e.description, e.defaultValue, e.type, e.list == null ? null : new ArrayList<String>(e.list),
					e.immutable);
		}

		public Entry(String name, String value, String description, String defaultValue, String type, List<String> list,
				boolean immutable)
		{
			this.name = name;
			this.value = value;
			this.description = description;
			this.defaultValue = defaultValue;
			this.type = type;
			this.list = list;
			this.immutable = immutable;
		}

		public void setIntegers(List<Integer> value)
		{
			if (value == null)
			{
				setStrings(null);
			}
			else
			{
				List<String> x = new ArrayList<String>(value.size());
				// Null elements are dropped, so [1, null, 3] becomes ["1", "3"].
				for (Integer z : value)
				{
					if (z != null)
						x.add(z.toString());
				}
				setStrings(x);
			}
		}

		public List<Integer> getIntegers()
		{
			List<String> s = getStrings();
			// A single-valued entry has no list, so this returns null rather than an empty list.
			if (s == null)
			{
				return null;
			}
			List<Integer> x = new ArrayList<Integer>(s.size());
			for (int i = 0, l = s.size(); i < l; i++)
			{
				// Unlike getInteger, a list element that is not a number makes parseInt throw
				// NumberFormatException instead of yielding null.
				x.add(Integer.parseInt(s.get(i)));
			}
			return x;
		}

		public void setStrings(List<String> list)
		{
			// set the single value to null
			setValue(null);
			// The list is copied, so later changes to the caller's list do not reach this entry.
			if (list == null)
				this.list = null;
			else
				this.list = new ArrayList<String>(list);
		}

		public List<String> getStrings()
		{
			// Returns the stored list itself, not a copy; a single-valued entry returns null here.
			return list;
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#getBoolean()
		 */
		public Boolean getBoolean()
		{
			return getDerivedValueAsBool();
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#getBoolean(boolean)
		 */
		public boolean getBoolean(boolean defValue)
		{
			Boolean v = getDerivedValueAsBool();
			if (v == null)
				return defValue;
			return v.booleanValue();
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#setBoolean(boolean)
		 */
		public void setBoolean(boolean value)
		{
			setValueAsBool(value);
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#getInteger(int)
		 */
		public int getInteger(int defValue)
		{
			Integer r = getDerivedValueAsInt();
			if (r == null)
				return defValue;
			return r;
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#getInteger()
		 */
		public Integer getInteger()
		{
			return getDerivedValueAsInt();
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#setInteger(int)
		 */
		public void setInteger(int x)
		{
			setValueAsInt(x);
		}

		public void clearValue()
		{
			setStrings(null);
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#getString(java.lang.String)
		 */
		public String getString(String defValue)
		{
			String v = getDerivedValue();
			if (v == null)
				return defValue;
			return v;
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#setString(java.lang.String)
		 */
		public void setString(String value)
		{
			setValueAsString(value);
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#getString()
		 */
		public String getString()
		{
			return getDerivedValue();
		}

		public long getLong(long defValue)
		{
			Long r = getDerivedValueAsLong();
			if (r == null)
				return defValue;
			return r;
		}

		public Long getLong()
		{
			return getDerivedValueAsLong();
		}

		public void setLong(long value)
		{
			setValueAsLong(value);
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#setSerializable(java.io.Serializable)
		 */
		public void setSerializable(Serializable s)
		{
			// A null object clears both value and list instead of serializing.
			if (s == null)
			{
				clearValue();
			}
			else
			{
				try
				{
					ByteArrayOutputStream out = new de.brilaro.core.io.ByteArrayOutputStream();
					ObjectOutputStream o = new ObjectOutputStream(out);
					o.writeObject(s);
					o.close();
					// Java serialization bytes are stored as Base64 text; getSerializable decodes
					// with the same flag value, so the two calls must stay in step.
					this.setValue(Base64.encodeToString(out.toByteArray(), 11));
					setType(Serializable.class);
				}
				catch (IOException e)
				{
					throw new RuntimeException("not expected", e);
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#getSerializable()
		 */
		public Serializable getSerializable() throws IOException, ClassNotFoundException
		{
			// Reads the raw value, not the derived one, so a default is never deserialized;
			// readObject throws ClassNotFoundException when the stored class cannot be loaded.
			String data = getValue();
			if (data == null)
			{
				return null;
			}
			else
			{
			      byte[] dataZ = Base64.decode(data, 11);
			    ByteArrayInputStream bis = new ByteArrayInputStream(dataZ);
			    ObjectInputStream ois = new ObjectInputStream(bis);
			    return (Serializable) ois.readObject();
			}
		}
		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#getDate()
		 */
		public Date getDate()
		{
			return getDerivedValueAsDate();
		}
		/*
		 * (non-Javadoc)
		 * @see de.brilaro.core.collections.IEntry#setDate(java.util.Date)
		 */
		public void setDate(Date d)
		{
			setValueAsDate(d);
		}

		/**
		 * Calculates the derived value.
		 * 
		 * @return
		 */
		public String getDerivedValue()
		{
			// For a list entry the value is null, so this returns the default.
			String v = getValue();
			if (v == null)
				return getDefaultValue();
			return v;
		}

		/**
		 * return the value or null if the default value is to be used.
		 * 
		 * @return
		 */
		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			if (immutable)
				throw new RuntimeException("This instance is immutable.");
			this.value = value;
			// Storing a single value drops any list, keeping the two forms exclusive.
			this.list = null;
		}

		private void setValueAsString(String value)
		{
			setValue(value);
			setType(String.class);
		}

		private void setValueAsDate(Date d)
		{
			// Dates are stored as epoch milliseconds, e.g. new Date(1000) becomes "1000", which
			// getDate reads back through getDerivedValueAsLong.
			setValue(Long.toString(d.getTime()));
			setType(Date.class);
		}

		private void setValueAsInt(int value)
		{
			setValue(Integer.toString(value));
			setType(int.class);
		}

		private void setValueAsLong(long value)
		{
			setValue(Long.toString(value));
			setType(long.class);
		}

		private void setValueAsBool(boolean value)
		{
			setValue(Boolean.toString(value));
			setType(boolean.class);
		}

		public String getTypeName()
		{
			return type;
		}

		public void setTypeName(String type)
		{
			this.type = type;
		}

		public Class<?> getType() throws ClassNotFoundException
		{
		 // Primitive names such as "int" come from int.class.getName() in setType and
		 // Class.forName cannot load them, so int, long and boolean are mapped by hand; any other
		 // name is loaded and may throw ClassNotFoundException.
		 if(getTypeName()==null)
			 return null;
			if ("int".equals(getTypeName()))
				return int.class;
			if ("long".equals(getTypeName()))
				return long.class;
			if ("boolean".equals(getTypeName()))
				return boolean.class;
			return Class.forName(getTypeName());
		}

		/**
		 * Stores Class.getName(), e.g. "java.util.Date" for Date or "int" for int.class, which
		 * getType maps back.
		 */
		public void setType(Class<?> t)
		{
			if (t == null)
				setTypeName(null);
			else
				setTypeName(t.getName());
		}

		public String getDescription()
		{
			return description;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}

		public String getDefaultValue()
		{
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue)
		{
			this.defaultValue = defaultValue;
		}

		public String getName()
		{
			return name;
		}

		private Integer getDerivedValueAsInt()
		{
			// Text that is not an integer, e.g. "12a" or a number beyond int range, yields null
			// rather than an exception.
			if (getDerivedValue() == null)
				return null;

			try
			{
				return Integer.parseInt(getDerivedValue());
			}
			catch (NumberFormatException ex)
			{
				return null;
			}
		}

		private Long getDerivedValueAsLong()
		{
			if (getDerivedValue() == null)
				return null;
			try
			{
				return Long.parseLong(getDerivedValue());
			}
			catch (NumberFormatException ex)
			{
				return null;
			}
		}

		private Date getDerivedValueAsDate()
		{
			if (getDerivedValue() == null)
				return null;
			// Parsing goes through the long form because setDate stores milliseconds; non-numeric
			// text gives null.
			Long r = getDerivedValueAsLong();

			if (r == null)
				return null;
			else
				return new Date(r);
		}

		private Boolean getDerivedValueAsBool()
		{
			String val = getDerivedValue();
			if (val == null)
				return null;
			// Case and surrounding spaces are ignored, so " TRUE " gives true; anything other than
			// 1, 0, true or false gives null, which getBoolean(boolean) turns into the given
			// default.
			val = val.toLowerCase().trim();
			if ("1".equals(val) || "true".equals(val))
				return Boolean.TRUE;
			else if ("0".equals(val) || "false".equals(val))
				return Boolean.FALSE;
			else
				return null;
		}

		@Override
		public int hashCode()
		{
			// Covers the same six fields as equals; the immutable flag is left out of both, so an
			// immutable copy equals its source.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((defaultValue == null) ? 0 : defaultValue.hashCode());
			result = prime * result + ((description == null) ? 0 : description.hashCode());
			result = prime * result + ((list == null) ? 0 : list.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Requires an exact class match, so a subclass instance never equals an Entry.
			if (Entry.class != obj.getClass())
				return false;
			Entry other = (Entry) obj;
			if (defaultValue == null)
			{
				if (other.defaultValue != null)
					return false;
			}
			else if (!defaultValue.equals(other.defaultValue))
				return false;
			if (description == null)
			{
				if (other.description != null)
					return false;
			}
			else if (!description.equals(other.description))
				return false;
			if (list == null)
			{
				if (other.list != null)
					return false;
			}
			else if (!list.equals(other.list))
				return false;
			if (name == null)
			{
				if (other.name != null)
					return false;
			}
			else if (!name.equals(other.name))
				return false;
			if (type == null)
			{
				if (other.type != null)
					return false;
			}
			else if (!type.equals(other.type))
				return false;
			if (value == null)
			{
				if (other.value != null)
					return false;
			}
			else if (!value.equals(other.value))
				return false;
			return true;
		}


	}

	/**
	 * Entries keyed by name; every factory here passes a TreeMap, so iteration and the XML output
	 * follow name order.
	 */
	private Map<String, Entry> entries;
	private boolean immutable;
	/**
	 * File the map was loaded from or created for; set by loadOrCreate and createEmpty(File,
	 * boolean), left null by copy, importData and createEmpty().
	 */
	private File srcFile;
	private boolean canCommit;

	protected TypedMap(Map<String, Entry> entries)
	{
		this.entries = entries;
	}

	public void save(File dstFile, boolean safe) throws IOException
	{
		File tmpFile;
		if (safe)
		{
			// With safe set, data go first to a temporary file in the same directory, named from
			// System.nanoTime(), so an interrupted write leaves the old file in place.
			tmpFile = new File(dstFile.getParentFile(), System.nanoTime() + ".tmp.xml");
		}
		else
		{
			tmpFile = dstFile;
		}
		FileOutputStream fout = new FileOutputStream(tmpFile);
		boolean ok = false;
		try
		{
			save(fout);
			ok = true;
		}
		finally
		{
			// sync forces the bytes to disk before the rename so the renamed file is complete; it
			// sits in finally and runs even after a failed write.
			if (safe)
				fout.getFD().sync();
			fout.close();
			// Only a successful write replaces the target; the target is deleted first because
			// File.renameTo is platform dependent and may not overwrite an existing file.
			if (safe && ok)
			{
				dstFile.delete();
				tmpFile.renameTo(dstFile);
			}
		}
	}

	public void save(OutputStream out) throws IOException
	{
		// Writes a document whose root element is entries, filled by exportData.
		XMLDocument doc = XML.newDocument();
		XMLElement root = doc.createDocumentElement("entries");
		exportData(root);
		XML.write(doc, out);

	}

	public void exportData(XMLElement root)
	{
		// Iterates a snapshot of the values, in the backing map's order.
		Iterator<Entry> it = new ArrayList<Entry>(entries.values()).iterator();
		while (it.hasNext())
		{
			Entry entry = it.next();
			XMLElement el = root.createChildElement("entry");
			el.setAttribute("name", entry.getName());
			// A list entry has a null value here; its strings go into a nested list element with
			// one e child per string, which importInternal reads back.
			el.setAttribute("value", entry.getValue());
			el.setAttribute("type", entry.getTypeName());
			el.setAttribute("default", entry.getDefaultValue());
			el.setAttribute("desc", entry.getDescription());

			if (entry.getStrings() != null)
			{
				XMLElement list = el.createChildElement("list");
				for (String s : entry.getStrings())
				{
					XMLElement e = list.createChildElement("e");
					e.setValue(s);
				}
			}
		}
	}

	/**
	 * Imported entries are mutable and the result is bound to no file.
	 */
	public static TypedMap importData(XMLElement root)
	{
		Map<String, Entry> m = importInternal(root);
		return new TypedMap(m);
	}

	/**
	 * Each child element of the given root becomes a mutable Entry; a name that appears twice
	 * keeps the later element.
	 */
	private static Map<String, Entry> importInternal(XMLElement e)
	{
		Map<String, Entry> m = new TreeMap<String, Entry>();
		for (XMLElement x : e)
		{
			String name = x.getAttribute("name");
			String value = x.getAttribute("value");
			String type = x.getAttribute("type");
			String desc = x.getAttribute("desc");
			String def = x.getAttribute("default");
			List<String> list = null;
			// Without a list child the entry keeps a null list and is single-valued; an empty list
			// element gives an empty, non-null list.
			XMLElement xlist = x.getChildElement("list");
			if (xlist != null)
			{
				list = new ArrayList<String>();
				for (XMLElement le : xlist.getChildElements())
				{
					list.add(le.getValue());
				}
			}

			Entry entry = new Entry(name, value, desc, def, type, list, false);
			m.put(name, entry);
		}
		return m;
	}

	private static Map<String, Entry> read(File src) throws IOException, SAXException, ParserConfigurationException
	{
		FileInputStream fin = new FileInputStream(src);
		try
		{
			return read(fin);
		}
		finally
		{
			fin.close();
		}
	}

	private static Map<String, Entry> read(InputStream in) throws IOException, SAXException,
			ParserConfigurationException
	{
		XMLDocument doc = XML.load(in);
		XMLElement root = doc.getDocumentElement();
		return importInternal(root);

	}

	/**
	 * Always goes through a temporary file and a rename.
	 */
	public void save(File dstFile) throws IOException
	{
		save(dstFile, true);
	}

	public static TypedMap loadOrCreate(File f)
	{
		return loadOrCreate(f, true);
	}

	public static TypedMap loadOrCreate(File f, boolean canCommit)
	{
		// A missing or zero-length file skips parsing and yields an empty map bound to the file.
		if (f.exists() && f.length() != 0)
		{
			try
			{
				FileInputStream fin = new FileInputStream(f);
				try
				{
					TypedMap result = new TypedMap(read(f));
					result.srcFile = f;
					result.canCommit = canCommit;
					return result;
				}
				finally
				{
					fin.close();
				}

			}
			catch (Exception ex)
			{
				// Any failure while reading or parsing is logged as a warning and also yields an
				// empty map bound to the file, so the caller never sees the exception.
				LoggerFactory.getLogger(TypedMap.class).warn("not able to load cwconfig from " + f, ex);
				return createEmpty(f, canCommit);
			}
		}
		else
		{
			return createEmpty(f, canCommit);
		}
	}

	/**
	 * Creates a TypedMap which cannot commit to a persistent layer.
	 * 
	 * @return
	 */
	public static TypedMap createEmpty()
	{
		return new TypedMap(new TreeMap<String, Entry>());
	}

	public static TypedMap createEmpty(File f, boolean canCommit)
	{
		TypedMap m = new TypedMap(new TreeMap<String, Entry>());
		m.srcFile = f;
		m.canCommit = true;
		return m;
	}

	public static TypedMap copy(TypedMap src)
	{
		Map<String, Entry> m = new TreeMap<String, Entry>();
		// Each Entry is cloned through the copy constructor, so edits to the copy do not reach
		// src; srcFile and canCommit are not carried over.
		for (Entry n : src.entries.values())
		{
			m.put(n.getName(), new Entry(n));
		}
		return new TypedMap(m);
	}

	/**
	 * Creates an immutable typed map.
	 * 
	 * @param src
	 * @return
	 */
	public static TypedMap createImmutable(TypedMap src)
	{
		TypedMap c = copy(src);
		c.immutable = true;
		// Entries are flagged one by one because setValue checks the entry's own flag; the map
		// flag only reaches entries that getEntry creates later.
		for (Entry e : c.entries.values())
			e.immutable = true;
		return c;
	}

	/**
	 * {@inheritDoc}
	 */
	public void clear()
	{
		entries.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean containsKey(Object key)
	{
		return entries.containsKey(key);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean containsValue(Object value)
	{
		throw new NotYetImplementedException();
	}

	/**
	 * Live view of the entries as string pairs; removal through its iterator removes from the
	 * backing map.
	 */
	private class MyEntrySet extends AbstractSet<Map.Entry<String, String>>
	{
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Iterator<Map.Entry<String, String>> iterator()
		{
			final Iterator<Map.Entry<String, Entry>> other = entries.entrySet().iterator();
			return new Iterator<Map.Entry<String, String>>()
			{

				/**
				 * {@inheritDoc}
				 */
				public void remove()
				{
					other.remove();
				}

				/**
				 * {@inheritDoc}
				 */
				public Map.Entry<String, String> next()
				{
					return new Map.Entry<String, String>()
					{

						// Advances the shared iterator when this pair is created, so each call to
						// next consumes exactly one backing entry.
						Map.Entry<String, Entry> next = other.next();

						/**
						 * {@inheritDoc}
						 */
						public String setValue(String value)
						{
							// Writing through the pair replaces any list with the single value and
							// returns the previous single value, which is null for a list entry.
							String old = next.getValue().getValue();
							next.getValue().setValue(value);
							return old;
						}

						/**
						 * {@inheritDoc}
						 */
						public String getValue()
						{
							// A list entry is shown as its strings joined with commas inside
							// braces, e.g. [a, b] as {a,b}.
							if (next.getValue().getStrings() != null)
								return "{" + UtilText.join(next.getValue().getStrings(), ",") + "}";
							else
								return next.getValue().getValue();
						}

						/**
						 * {@inheritDoc}
						 */
						public String getKey()
						{
							return next.getKey();
						}

						@Override
						public String toString()
						{
							return next.getKey() + "->" + next.getValue().getValue() + "(" + next.getValue().getStrings()
									+ ")";
						}
					};
				}

				/**
				 * {@inheritDoc}
				 */
				public boolean hasNext()
				{
					return other.hasNext();
				}
			};
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int size()
		{
			return TypedMap.this.size();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<Map.Entry<String, String>> entrySet()
	{
		return new MyEntrySet();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (TypedMap.class != obj.getClass())
			return false;
		TypedMap other = (TypedMap) obj;
		// Equality depends on the entries alone; srcFile, canCommit and the immutable flag are
		// ignored.
		if (entries == null)
		{
			if (other.entries != null)
				return false;
		}
		else if (!entries.equals(other.entries))
			return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public String get(Object key)
	{
		// getEntry inserts an empty entry for a missing key, so get adds that key and returns
		// null; a non-String key throws ClassCastException.
		return getEntry((String) key).getValue();
	}

	/**
	 * {@inheritDoc}
	 */
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entries == null) ? 0 : entries.hashCode());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isEmpty()
	{
		return entries.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<String> keySet()
	{
		return entries.keySet();
	}

	/**
	 * {@inheritDoc}
	 */
	public String put(String key, String value)
	{
		// Creates the entry when missing and returns the value just stored.
		getEntry(key).setValue(value);
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	public void putAll(Map<? extends String, ? extends String> m)
	{
		for (Map.Entry<? extends String, ? extends String> e : m.entrySet())
		{
			put(e.getKey(), e.getValue());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String remove(Object key)
	{
		// Returns the removed entry's single value, which is null for a list entry.
		Entry old = entries.remove(key);
		if (old == null)
			return null;
		else
			return old.getValue();
	}

	/**
	 * {@inheritDoc}
	 */
	public int size()
	{
		return entries.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection<String> values()
	{
		// Builds a fresh list of single values in key order; list entries contribute null, and
		// changes to the result do not reach the map.
		Collection<String> s = new ArrayList<String>(entries.size());
		for (Entry e : entries.values())
		{
			s.add(e.getValue());
		}
		return s;
	}

	public Entry getEntry(String key)
	{
		Entry e = entries.get(key);
		if (e == null)
		{
			// New entries take the map's immutable flag, so on an immutable map such an entry
			// rejects any value.
			e = new Entry(key, null, null, null, null, null, immutable);
			entries.put(key, e);
		}

		return e;
	}

}
