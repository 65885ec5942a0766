/*
 * A named group of tags with a message, stored in two forms. The JSON file has "msg" and a "tags"
 * object that maps each tag name to that tag's toJson output. The binary record is the name, the
 * message, an int count, and then each tag's own binary record. The public constructor copies the
 * given list into an unmodifiable one, so later changes to the caller's list do not reach the
 * group. Files are named by the Base64 of the list name, like heads and tags.
 */
package com.brilaro.wiz.root;

import com.brilaro.wiz.Options;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import io.Base64;
import io.Streams;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.None;
import std.Strings;

/**
 * A named, immutable group of tags with a message.
 */

@Deprecated 
public final class TagList {

	private final List<Tag> tags;
	private final String message;
	private final String name;
	
	public TagList(String name,String message,List<Tag> tags){
		this(name,message,tags,true);
	}
	
	private TagList(String name,String message,List<Tag> tags,boolean copy){
		this.name = name;
		this.message = message;
		// With copy set, the list is snapshotted and wrapped unmodifiable. Without it, the given
		// list is kept as is, and the caller must not change it afterwards.
		this.tags = copy?Collections.unmodifiableList(new ArrayList<>(tags)):tags;
	}
	

	/**
	 * Returns true if the other tag list has the same name. This happens if
	 * collections of taglists are checked for containment
	 */
	public boolean equalsByName(Object obj) {
		// Only the names matter; the message and contained tags are ignored. Null names match each
		// other.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TagList other = (TagList) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}


	public static TagList read(File file) throws IOException{
		if (!file.isFile()){
			return null;
		}
		return Streams.readFile(file, in -> {
			try {
				JSONObject json = JSONObject.read(in);
				// The list name comes from the file name. Each tag's name comes from its key in
				// "tags", because Tag.toJson does not store a name.
				String name = Strings.fromModifiedUTF8(Base64.decode(file.getName()));
				String message = json.getString("msg");
				JSONObject tagsJson = json.getJSONObject("tags");
				List<Tag> tags = new ArrayList<>(tagsJson.length());
				for (Object aKeySet : tagsJson.keySet()){
					String key = (String) aKeySet;
					// getJSONObject and Tag.read fail on a malformed entry, and the outer catch
					// turns that into IOException for the whole list.
					tags.add(Tag.read(tagsJson.getJSONObject(key),key));
				}
				
				// The public constructor copies this already unmodifiable list once more.
				return new TagList(name,message,Collections.unmodifiableList(tags));
			} catch (UTFDataFormatException  | IllegalArgumentException |JSONException e){
				throw new IOException(e);
			}
		});
	}
	
	public static TagList read(Options options,DataInput in) throws IOException{
		String name = in.readUTF();
		String message = in.readUTF();
		// The count is a plain 4-byte int, which write(DataOutput) produces from tags.size(). A
		// negative count makes the ArrayList constructor throw IllegalArgumentException.
		int len = in.readInt();
		List<Tag> tags = new ArrayList<>(len);
		for (int i =0;i < len;i++){
			// Each tag is read with the same options, so every hash uses the configured
			// algorithm's size.
			tags.add(Tag.read(options, in));
		}
		
		return new TagList(name,message,tags);
	}
	
	public static TagList read(File dir,String name) throws IOException{
		String localName = Base64.encode(Strings.toModifiedUTF8(name));
		File head = new File(dir,localName);
		return read(head);
	}

	public void write(File file) throws IOException{
		String localName = Base64.encode(Strings.toModifiedUTF8(getName()));
		Streams.writeFile(new File(file,localName), out -> {
			JSONObject json = new JSONObject();
			json.put("msg", getMessage());
			
			JSONObject tagsJson = new JSONObject();
			
			for (Tag tag : getTags()){
				// Tags are keyed by name, so each name appears only once as a key in "tags".
				tagsJson.put(tag.getName(), tag.toJson());
			}
			
			json.put("tags", tagsJson);
			
			json.write(out);
			return None.NIL;
		});
		
	}
	
	
	public void write(DataOutput out) throws IOException{
		out.writeUTF(name);
		out.writeUTF(message);
		// The layout must stay in step with read(Options, DataInput): name, message, count, then
		// each tag's binary record.
		out.writeInt(tags.size());
		for (Tag t : tags){
			t.write(out);
		}
	}
	
	 // same as heads...
	/**
	 * Returns a list of all taglist names
	 */
	public static List<String> getTagLists(File file) throws IOException{
		// Tag list files use the same name encoding, so the head listing also gives their names.
		return Head.getHeads(file);
	}
	
	public String getMessage(){
		return message;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public String getName() {
		return name;
	}
}
