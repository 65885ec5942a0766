package de.brilaro.cewe.applib.core.ui.views.filepicker;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import std.datasource.abstractions.dao.Id;

/**
 * One photo of the {@link PhotoBucket}; equal when the ids are equal. In the bucket's JSON file
 * the id is written as its text form.
 */
public class PhotoBucketElement
{
    @JsonAdapter(IdAdapter.class)
    public final Id mElementId;

    public PhotoBucketElement(final Id elementId)
    {
        mElementId = elementId;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof PhotoBucketElement && mElementId.equals(((PhotoBucketElement) o).mElementId);
    }

    @Override
    public int hashCode()
    {
        return mElementId.hashCode();
    }

    /**
     * Writes an id as its text and parses it back.
     */
    static class IdAdapter extends TypeAdapter<Id>
    {
        @Override
        public void write(JsonWriter out, Id id) throws IOException
        {
            out.value(id.toString());
        }

        @Override
        public Id read(JsonReader in) throws IOException
        {
            String text = in.nextString();
            Id id = Id.parse(text).asNullable();
            if (id == null)
            {
                throw new IOException("no id: " + text);
            }
            return id;
        }
    }
}
