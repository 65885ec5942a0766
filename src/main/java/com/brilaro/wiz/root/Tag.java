/*
 * Binds a name to one commit hash and a message. It is stored either as a JSON file whose name is
 * the Base64 of the tag name and whose body has "commit" in hex and "msg", or as a binary record
 * of name, hash bytes and message. The JSON reader and toJson are package-visible so that TagList
 * can embed tags as JSON objects keyed by name. Tag files use the same naming scheme as heads,
 * which is why listing them delegates to Head.getHeads.
 */
package com.brilaro.wiz.root;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.Options;

import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;

import io.Base16;
import io.Base64;
import io.Files;
import io.Streams;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.List;

import std.None;
import std.Strings;

/**
 * A tag is a simple mapping of a string to exactly one commit and a message.
 * Tags are immutable.
 */
public final class Tag {

	private final Hash commit;
	private final String name;
	private final String message;
	
	public Tag(String name,Hash commit,String message){
		this.commit = commit;
		this.name = name;
		this.message = message;
	}
	
	/**
	 * Equals by comparing the names only. This happens if lists of tags are stored and check for containment.
	 */
	public boolean equalsByName(Object obj) {
		// Only the names are compared; commit and message are ignored. Two tags with null names
		// count as equal. Because this method is separate from equals, collection lookups use it
		// only when it is called explicitly.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Tag other = (Tag) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public static Tag read(File dir,String tagName) throws IOException{
		String localName = Base64.encode(Strings.toModifiedUTF8(tagName));
		return read(new File(dir,localName));
	}
	
	/**
	 * The tag is read before deletion so its content can be returned. If no regular file exists,
	 * read yields null.
	 */
	public static Tag remove(File dir,String tagName) throws IOException{
		String localName = Base64.encode(Strings.toModifiedUTF8(tagName));
		File head = new File(dir,localName);
		Tag t = read(head);
		Files.delete(head);
		return t;
	}
	
	
	public static Tag read(File head) throws IOException{
		if (!head.isFile()){
			return null;
		}
		return Streams.readFile(head, in -> {
			try {
				JSONObject json = JSONObject.read(in);
				// The name comes from the file name. Inside a TagList it comes from the JSON key
				// instead, which is why read(JSONObject, String) takes it as a parameter.
				String name = Strings.fromModifiedUTF8(Base64.decode(head.getName()));
				Tag tag = read(json, name);
				return tag;
			} catch (UTFDataFormatException  | IllegalArgumentException |JSONException e){
				throw new IOException(e);
			}
		});
	}
	
	/**
	 * Both file-based reads and TagList call this. A missing "commit" or a non-hex value surfaces
	 * here, and the file readers wrap it as IOException.
	 */
	static Tag read(JSONObject json,String name) throws UTFDataFormatException{
		Hash commit = new Hash(Base16.decode(json.getString("commit")));
		String message = json.getString("msg");
		return new Tag(name,commit,message);
	}
	
	public void write(DataOutput out) throws IOException{
		out.writeUTF(name);
		// Raw hash bytes sit between the two strings with no length. read(Options, DataInput)
		// depends on this exact order and on the algorithm's hash size.
		Streams.writeBytes(out, commit);
		out.writeUTF(message);
	}
	
	public static Tag read(Options options,DataInput in) throws IOException{
		String name = in.readUTF();
		// The hash size comes from the options, as in Head. A different algorithm on reading would
		// shift the message bytes.
		byte data[] = new byte[options.getHashAlgorithm().getSize()];
		in.readFully(data);
		String message = in.readUTF();
		return new Tag(name,new Hash(data),message);
	}
	
	public void write(File file) throws IOException{
		String localName = Base64.encode(Strings.toModifiedUTF8(getName()));
		// The callback must return a value, so it returns None.NIL. Unlike Head.write, no fsync
		// option is passed here.
		Streams.writeFile(new File(file,localName), out -> {
			toJson().write(out);
			return None.NIL;
		});
		
	}
	
	/**
	 * JSON form of this tag, also used by the deprecated TagList implementation
	 */
	JSONObject toJson(){
		JSONObject json = new JSONObject();
		json.put("commit", Base16.encode(commit));
		json.put("msg", getMessage());
		return json;
	}
	
	/**
	 * returns a list of all tag names
	 */
	public static List<String> getTags(File file) throws IOException{
		// Tag files use Head's file-name encoding, so the listing behaves the same, including
		// skipping dot-names and undecodable names.
		return Head.getHeads(file); //same as heads...
	}
	
	public String getMessage(){
		return message;
	}

	
	
	public Hash getCommit() {
		return commit;
	}

	public String getName() {
		return name;
	}
}
