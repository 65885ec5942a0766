/*
 * Maps a name to one commit hash and stores it in two forms. The first is a JSON file in a
 * directory: the file is named by the Base64 of the name's modified UTF-8 bytes and its body holds
 * only the hex-encoded commit. The second is a binary record on a DataOutput. The file readers
 * return null when no regular file exists, and they turn decode failures into IOException.
 * getHeads lists names by decoding the file names back.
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
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Strings;

/**
 * A head is a name referencing a specific commit hash.
 * It is stored as a file whose name is the Base64 encoded head name.
 */
public final class Head {
	private final Hash commit;
	private final String name;
	
	public Head(String name,Hash commit){
		this.commit = commit; 
		this.name = name;
	}
	
	public static Head read(File dir,String name) throws IOException{
		// The name is stored only in the file name. This lookup and write(Options, File) must
		// encode it the same way, or the file is never found.
		String localName = Base64.encode(Strings.toModifiedUTF8(name));
		File head = new File(dir,localName);
		return read(head);
	}
	
	public static Head read(File head) throws IOException{
		if (!head.isFile()){
			return null;
		}
		return Streams.readFile(head, in -> {
			try {
				JSONObject json = JSONObject.read(in);
				Hash commit = new Hash(Base16.decode(json.getString("commit")));
				// The name is recovered from the file name rather than from the JSON, which
				// carries only "commit".
				String name = Strings.fromModifiedUTF8(Base64.decode(head.getName()));
				
				return new Head(name,commit);
			} catch (UTFDataFormatException  | IllegalArgumentException |JSONException e){
				throw new IOException(e);
			}
		});
	}
	
	public void write(Options options, File dir) throws IOException{
		String localName = Base64.encode(Strings.toModifiedUTF8(getName()));
		File head = new File(dir,localName);
		
		Streams.ByteArrayOutputStream data = new Streams.ByteArrayOutputStream();
		JSONObject json = new JSONObject();
		json.put("commit", Base16.encode(commit));
		json.write(data);
		// Only the first size() bytes of the backing array are written, since the array may be
		// longer than its content.
		Streams.writeFile(head, data.getBackingArray(), 0, data.size(), options.isFsync());
		
	}
	
	public void write(DataOutput out) throws IOException{
		// The binary layout is the name, then the raw hash bytes with no length prefix. writeUTF
		// fails for names over 65535 encoded bytes.
		out.writeUTF(name);
		Streams.writeBytes(out, commit);
	}
	
	public static Head read(Options options,DataInput in) throws IOException{
		String name = in.readUTF();
		// The hash length is taken from the configured algorithm. The reader and writer must use
		// the same algorithm, or the bytes misalign.
		byte data[] = new byte[options.getHashAlgorithm().getSize()];
		in.readFully(data);
		return new Head(name,new Hash(data));
	}
	
	public static List<String> getHeads(File dir) throws IOException{
		ArrayList<String> tmp = new ArrayList<>();
		for (File head:Files.listChildren(dir)){
			// Names starting with "." are never reported as heads.
			if (head.getName().startsWith(".")){
				continue;
			}
			
			try {
				tmp.add(Strings.fromModifiedUTF8(Base64.decode(head.getName())));
			} catch (UTFDataFormatException | IllegalArgumentException e) {
				// An undecodable file name is logged and skipped, so one bad entry does not fail
				// the whole listing.
				LoggerFactory.getLogger(Head.class).warn("failed to decode head-name from "+head.getName());
			}
		}
		return tmp;
	}

	public Hash getCommit() {
		return commit;
	}

	public String getName() {
		return name;
	}
}
