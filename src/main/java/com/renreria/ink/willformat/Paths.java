package com.renreria.ink.willformat;

import com.renreria.ink.path.PathUtils;
import com.renreria.ink.serialization.InkDecoder;
import com.renreria.ink.serialization.InkEncoder;
import com.renreria.ink.serialization.InkPathData;
import com.renreria.ink.utils.Logger;
import com.renreria.ink.utils.Utils;
import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Container for one or more WILL Paths.
 */
public class Paths extends Group
{
    private static final Logger logger = new Logger(Paths.class);

    // Creation
    Paths(WillDocument document)
    {
        super(document);
    }

    Paths(WillDocument document, Node n) throws XMLParseException
    {
        super(document, n);
    }

    /**
     *  Creates Paths and sets ink-strokes to it.
     * @param document
     * @param paths - Paths to be set
     * @param version - serializer's version
     * @throws IOException
     * @throws WILLFormatException
     */
    Paths(WillDocument document, LinkedList<InkPathData> paths, int version) throws IOException, WILLFormatException
    {
        super(document);
        setInkPaths(paths, version);
    }

    Paths(WillDocument document, InputStream inputStream) throws IOException, WILLFormatException
    {
        super(document);
        setInputStream(inputStream, ContentType.WILL_PATHS);
    }

    /**
     * Sets list of InkPathData to the paths and scale them by WILL-Document density.
     * @param paths - LinkedList<InkPathData> paths
     * @param version - serializer's version
     * @throws IOException
     */
    private void setInkPaths(LinkedList<InkPathData> paths, int version) throws IOException
    {
        // The temp file is created even for a null or empty list, so the data source always points
        // at a real file in the document's media folder.
        File f = File.createTempFile("strokes", "." + ContentType.WILL_PATHS.getExtension(), document.getMediaFolder());

       // A null or empty list is written as a zero-length file rather than an encoded header.
       if (paths != null && paths.size()>0)
       {
           InkEncoder encoder = new InkEncoder();
           FloatBuffer strokeFloatBuffer = null;

           for (InkPathData path : paths)
           {
               //separately copying of each path's points for safe scaling and encodePath() traversion through position
               strokeFloatBuffer =Utils.reallocNativeFloatBuffer(strokeFloatBuffer,path.getPoints().capacity());
               Utils.copyFloatBuffer(path.getPoints(), strokeFloatBuffer, 0, 0, path.getPoints().capacity());
               ((Buffer) strokeFloatBuffer).position(path.getPoints().position());

               //scaling for Will
               PathUtils.scalePath(strokeFloatBuffer, document.density, path.getSize(), path.getStride(), path.getWidth());

               float width = path.getWidth();
               // A NaN width is passed through unscaled; a real width is scaled like the points,
               // e.g. width 2 at density 1.5 encodes as 3.
               if (!Float.isNaN(width))
               {
                   //scaling for Will
                   width *= document.density;
               }
               encoder.encodePath(version,
                       strokeFloatBuffer,
                       path.getSize(),
                       path.getStride(),
                       width,
                       path.getColor(),
                       path.getTs(),
                       path.getTf(),
                       path.getBlendMode(),
                       path.getPaintIndex(),
                       path.getRandomSeed(),
                       path.hasRandomSeed());
           }
           // Only the used byte count is written, not the whole encoder buffer.
           FileUtils.saveFile(f, encoder.getEncodedData(), 0, encoder.getEncodedDataSizeInBytes());
       }
       else{
           FileUtils.saveFile(f, ByteBuffer.allocate(0), 0, 0);//save empty file.
       }

        WillDocument.DataSource ds = document.createDataSource(paths, version, f);

        setDataSource(ds);
    }

    /**
     * Returns decoded to pathList paths data.
     * WARNING! decoding to pathList can takes a time and a lot of memory if a lot of data presented in input stream!
     * @return LinkedList<InkPathData> - all paths data in the current paths.
     * @throws WILLFormatException
     */
    public LinkedList<InkPathData> getInkPaths() throws WILLFormatException
    {
        // The whole file is decoded on every call into a new list, so edits to the returned paths
        // do not change the stored data.
        LinkedList<InkPathData> pathList = new LinkedList<InkPathData>();

        ByteBuffer buffer=null;
            try
            {
                buffer = FileUtils.loadFile(getDataSource().file);
            } catch (IOException e)
            {
                // Load failures surface as WILLFormatException with the IOException as cause.
                throw new WILLFormatException(e);
            }
            InkDecoder decoder = new InkDecoder(buffer,buffer.limit());


            while(decoder.decodeNextPath())
            {
                // Each path gets its own native buffer, so paths in the list never share point
                // storage.
                FloatBuffer pathBuffer = Utils.createNativeFloatBuffer(decoder.getDecodedPathData(), 0, decoder.getDecodedPathSize());

                InkPathData path = new InkPathData(pathBuffer,
                        decoder.getDecodedPathSize(),
                        decoder.getDecodedPathStride(),
                        decoder.getDecodedPathWidth(),
                        decoder.getDecodedPathIntColor(),
                        decoder.getDecodedPathTs(),
                        decoder.getDecodedPathTf(),
                        decoder.getDecodedBlendMode(),
                        decoder.getDecodedPaintIndex(),
                        decoder.getDecodedRandomSeed(),
                        decoder.getDecodedHasRandomSeed());

                //unscale for Android
                PathUtils.scalePath(path.getPoints(), 1f/document.density, path.getSize(), path.getStride(), path.getWidth());

                //unscale for Android
                if (!Float.isNaN(path.getWidth()))
                {
                    path.setWidth(path.getWidth()/document.density);
                }

                pathList.add(path);
            }

        return pathList;
    }

    /**
     * The stream is copied to a temp file in the media folder, so later reads use the file rather
     * than the stream.
     */
    void setInputStream(InputStream inputStream, ContentType type) throws IOException
    {
        // Create tmp file
        File f = File.createTempFile("image", "." + type.getExtension(), document.getMediaFolder());

        // Write the content
        FileUtils.createFileFromStream(inputStream, f, false);

        WillDocument.DataSource ds = document.createDataSource(inputStream, type, f);

        setDataSource(ds);
    }

    /**
     * Returns null when the backing file no longer exists; each call opens a new stream, which the
     * caller must close.
     */
    public InputStream getInputStream() throws IOException
    {
        // Check if there is file first
        if (FileUtils.fileExists(getDataSource().file))
        {
            return new FileInputStream(getDataSource().file);
        }

        return null;
    }

    @Override
    protected void parseNodeProperties(Node n, ArrayList<Part> contentParts) throws XMLParseException, WILLFormatException
    {
        super.parseNodeProperties(n, contentParts);

        // Get the rel id
        XMLAttributeValue v = XMLUtils.getAttributeValue(n, "r:id", 1, 1, document.density);
        if (v != null)
        {
            setRelId(v.strValue);
        }
    }

    @Override
    protected void setNodeProperties(Document dom, Node n) throws XMLParseException
    {
        super.setNodeProperties(dom, n);

        // Apply the values to the node
        XMLUtils.setAttributeValue(dom, (Element)n, "r:id", getRelId());
    }

    @Override
    public int getType()
    {
        return TYPE_PATHS;
    }
}
