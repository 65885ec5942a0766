/*
 * Builds a content-addressed store of asset files in an "assets" directory and exposes it through
 * getRoot. importData empties that directory, walks the source tree and writes index.json, which
 * maps each path relative to the source root to an MD5-based id. Loose files are copied under the
 * MD5 of their bytes. A directory without subdirectories is zipped as a whole and stored under the
 * MD5 of its children's names, sizes and bytes. Content whose id is already in the store is not
 * written again, so identical content is kept once.
 */
package de.brilaro.cewe.resources.provider.assetprovider;

import de.brilaro.core.collections.Arrays;
import de.brilaro.core.io.UtilFile;
import de.brilaro.core.io.UtilHash;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.Hex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.LoggerFactory;

import std.datasource.DataSource;

public class ImplAssetProvider implements AssetProvider
{

    private File zipRoot;
    private VFSReadZipResources vfsZip;

    public ImplAssetProvider(File assetDir)
    {
        this.zipRoot = new File(assetDir, "assets");
        // mkdir returns false when the directory already exists, so constructing twice over the
        // same assetDir throws.
        if (!zipRoot.mkdir())
        {
            throw new RuntimeException("failed to create directory for assets");
        }
        vfsZip = new VFSReadZipResources(zipRoot);
    }

    /**
     * Everything in zipRoot is deleted first, so only ids from this import remain. A folder whose
     * name equals an entry of ignoreFolders is skipped at any depth.
     */
    public void importData(File assetsRoot, String... ignoreFolders) throws IOException
    {
        File[] children = zipRoot.listFiles();
        if (children != null)
        {
            for (File ch : children)
            {
                UtilFile.deleteRecursive(ch);
            }
        }

        JSONArray index = new JSONArray();
        importRecursive(assetsRoot, assetsRoot.getPath(), index, ignoreFolders);

        File indexJSON = new File(zipRoot, "index.json");
        InputStream indexIS = null;
        try
        {
            // The index is written only after the whole walk has finished, encoded as UTF-8.
            indexIS = new ByteArrayInputStream(index.toString(1).getBytes("UTF-8"));
            UtilFile.transfer(indexIS, indexJSON);
        }
        finally
        {
            if (indexIS != null)
            {
                indexIS.close();
            }
        }
    }

    private void importRecursive(File root, String rootPath, JSONArray index, String... ignoreFolders) throws IOException
    {
        LoggerFactory.getLogger(this.getClass()).debug("Root is: {}, currentFile is {}", rootPath, root.getPath());

        File[] files = root.listFiles();
        if (files == null)
        {
            return;
        }
        for (File f : files)
        {
            // A directory with subdirectories is walked further, while one holding only files
            // becomes a single zip; files beside subdirectories are indexed one by one, but a leaf
            // directory is indexed as one entry.
            if (f.isDirectory())
            {
                if (Arrays.contains(ignoreFolders, f.getName()))
                {
                    LoggerFactory.getLogger(this.getClass()).warn("folder is ignored due to policy {}", f);
                }
                else if (dirHasSubdirectories(f))
                {
                    importRecursive(f, rootPath, index, ignoreFolders);
                }
                else
                {
                    zipChildren(f, rootPath, index);
                }
            }
            else
            {
                // Any file whose name contains DS_Store is left out of both the index and the
                // store.
                if(!f.getName().contains("DS_Store")){
                    String fileHash = UtilHash.getMD5(f);

                    JSONObject entry = new JSONObject();
                    entry.put("id", fileHash);
                    // The path is what remains after the root path prefix; for example, root
                    // "/a/assets" and file "/a/assets/img/x.png" give "/img/x.png".
                    entry.put("path", f.getPath().substring(rootPath.length()));
                    index.put(entry);

                    // The store is listed again for each file, so the check also sees files copied
                    // earlier in the same walk; an existing hash means identical bytes are already
                    // stored.
                    String[] list = zipRoot.list();
                    if (list != null)
                    {
                        if (!Arrays.contains(list, fileHash))
                        {
                            File toFile = new File(zipRoot, fileHash);
                            FileInputStream fin = new FileInputStream(f);
                            try
                            {
                                UtilFile.transfer(fin, toFile);
                            }
                            finally
                            {
                                fin.close();
                            }
                        }
                    }else{
                      LoggerFactory.getLogger(this.getClass()).debug("file {} duplicated", f.getName());
                    }
                }
            }
        }
    }


    /**
     * Zips every direct child of root into toZip and feeds the names, sizes and uncompressed bytes
     * of those children into md. Children whose name contains the zip name are skipped, so an archive
     * inside root is not included in itself.
     */
    private void zipChildrenGenerateHash(File toZip, File root, MessageDigest md, boolean deleteRootChildrenAfterZip) throws IOException, NoSuchAlgorithmException
    {
        FileOutputStream fos = new FileOutputStream(toZip);
        ZipOutputStream out = new ZipOutputStream(fos);
        out.setLevel(Deflater.BEST_COMPRESSION);

        if (md != null)
        {
            // Resetting drops any earlier input, so the digest covers only this zip's children.
            md.reset();
        }
        try
        {
            byte[] buffer = new byte[1024 * 32];
            File[] children = root.listFiles();
            for (File f : children)
            {
                if (!f.getName().contains(toZip.getName()))
                {
                    ZipEntry entry = new ZipEntry(f.getName());
                    entry.setMethod(ZipEntry.DEFLATED);
                    out.putNextEntry(entry);

                    if (md != null)
                    {
                        // The NUL separators keep each name apart from its size, so different name
                        // and size pairs cannot run together into the same digested bytes.
                        md.update((f.getName() + "\0" + f.length() + "\0").getBytes("UTF-8"));
                    }

                    FileInputStream fi = new FileInputStream(f);
                    try
                    {
                        while (true)
                        {
                            int read = fi.read(buffer);
                            if (-1 == read)
                            {
                                break;
                            }

                            if (md != null)
                            {
                                md.update(buffer, 0, read);
                            }
                            out.write(buffer, 0, read);
                        }
                    }
                    finally
                    {
                        fi.close();
                    }

                    if (deleteRootChildrenAfterZip)
                    {
                        f.delete();
                    }
                }
            }
        }
        finally
        {
            out.closeEntry();
            out.close();
            fos.close();
        }
    }


    private void zipChildren(File root, String rootPath, JSONArray index)
    {
        try
        {
            // The zip is written under the directory name first and renamed to its content hash
            // afterwards. The hash is taken over the child names, sizes and raw bytes, not the zip bytes, so it
            // depends on the order listFiles returns them.
            File zipTarget = new File(zipRoot, root.getName() + ".zip");

            MessageDigest md = MessageDigest.getInstance("MD5");
            zipChildrenGenerateHash(zipTarget, root, md, false);
            // The hex digest serves as both the index id and the stored file name.
            String hash = new String(Hex.encodeHex(md.digest()));

            JSONObject entry = new JSONObject();
            entry.put("id", hash);
            entry.put("path", root.getPath().substring(rootPath.length()));
            index.put(entry);

            // 2nd step: rename
            String[] list = zipRoot.list();
            if (list != null)
            {
                // A matching hash means the same children were already zipped, so the new zip is
                // discarded.
                if (Arrays.contains(list, hash))
                {
                    UtilFile.delete(zipTarget);
                }
                else
                {
                    File target = new File(zipRoot, hash);
                    UtilFile.verifiedRename(zipTarget, target);
                }
            }
            else
            {
                // If the store cannot be listed, the rename is tried anyway.
                File target = new File(zipRoot, hash);
                UtilFile.verifiedRename(zipTarget, target);
            }

        }
        catch (IOException e)
        {
            // Failures are logged and abort the import, since the index entry may already be added
            // while no file exists for it.
            LoggerFactory.getLogger(ImplAssetProvider.class).warn("failed to create zip", e);
            throw new RuntimeException("failed to create zip", e);
        }
        catch (NoSuchAlgorithmException e)
        {
            // Without an MD5 implementation the failure is only logged; the import goes on, and
            // this directory gets no index entry because getInstance fails before the entry is
            // added.
            LoggerFactory.getLogger(ImplAssetProvider.class).warn("failed to create zip", e);
        }
    }

    /**
     * Returns false for a non-directory and true as soon as any child is a directory; an empty
     * directory counts as a leaf and is zipped.
     */
    private boolean dirHasSubdirectories(File root)
    {
        if (root.isDirectory())
        {
            File[] children = root.listFiles();
            for (File f : children)
            {
                if (f.isDirectory())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public DataSource getRoot()
    {
        // Serves the files that importData wrote into zipRoot.
        return vfsZip;
    }
}
