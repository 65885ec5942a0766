/*
 * Turns a Dropbox share link into local files registered in a given data source, keeping only
 * those that pass the image check. Shared collection links are rewritten to a zip download, which
 * is fetched into the temp directory and unpacked. Other links are treated as a single file: db.tt
 * short links are resolved by following redirects and scraping the resulting page for a direct
 * content link, and dl=0 links are switched to dl=1. Each downloaded file becomes an Id via
 * VFSUnix and is read back as a DTO, and all network reads go through Firebase-instrumented URL
 * connections.
 */
package de.brilaro.android.core.app2.intent.ds;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.brilaro.core.io.UtilFile;
import de.brilaro.core.io.UtilHash;
import de.brilaro.core.io.UtilIO;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.VFSUnix;

class DropboxIntentImporter {

    /**
     * Plain substring test anywhere in the string, so any URI containing "dropbox" or "db.tt"
     * counts, whatever its host.
     */
    static boolean isDropboxUri(String uri) {
        if (uri.contains("dropbox") || uri.contains("db.tt")) {
            return true;
        }
        return false;
    }

    static Result<List<DTO>, DSErr> importDropboxData(DataSource ds, Uri inUri, File tmpDir) {
        String uriStr = inUri.toString();
        List<DTO> downloadedFiles = new ArrayList<>();

        // dropbox folder (collection)
        if (uriStr.contains("dropbox.com/sc")) {
            Uri.Builder ub = inUri.buildUpon();
            ub.authority("dl-web.dropbox.com");
            // Rewrites only a leading /sc segment, e.g. /sc/abc/def becomes
            // /zip_collection/abc/def, while a path such as /scx is left as is.
            ub.encodedPath(inUri.getEncodedPath().replaceFirst("^/sc(?=/|$)", "/zip_collection"));
            String downloadLink = ub.build().toString();
            try {
                InputStream inputStream = openURLInputStream(downloadLink);
                // Named by the MD5 of the download link, so the same collection link always maps
                // to the same zip file in tmpDir.
                File zipFile = new File(tmpDir, UtilHash.getMD5(downloadLink) + ".zip");
                UtilIO.transfer(inputStream, zipFile);
                ZipFile zf = new ZipFile(zipFile);
                try {
                    Enumeration<? extends ZipEntry> entries = zf.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry ze = entries.nextElement();
                        File outFile = new File(tmpDir, ze.getName());
                        // skip entries that would be written outside of the target directory
                        if (!outFile.getCanonicalPath().startsWith(tmpDir.getCanonicalPath() + File.separator)) {
                            // The separator appended to the directory path keeps a sibling like
                            // /tmp/x2 from matching /tmp/x; an entry named ../a.jpg canonicalizes
                            // outside and reaches this skip.
                            continue;
                        }
                        if (ze.isDirectory()) {
                            outFile.mkdirs();
                            continue;
                        }
                        InputStream in = null;
                        // A failed entry is logged and skipped so the rest of the archive is still
                        // extracted.
                        try {
                            in = zf.getInputStream(ze);
                            UtilIO.transfer(in, new FileOutputStream(outFile));
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }

                        // The extracted file becomes an entry of ds and is only added to the
                        // result when both the DTO read and the image check give ok results; other
                        // outcomes are dropped without an error.
                        Id fileId = VFSUnix.createFromFile(ds.getId(), outFile);
                        DS.get(ds, fileId).ifOk(dto -> DataSourceIntentContent.dtoIsImage(ds, fileId).ifOk(ii -> {
                            downloadedFiles.add(dto);
                            return Result.none();
                        }));
                    }
                } finally {
                    zf.close();
                }
                UtilFile.delete(zipFile);
            } catch (IOException e) {
                e.printStackTrace();
                return Result.err(DSErr.auto(e));
            }
        } else // try an image
        {
            // Short links are resolved first; for other links, replace switches every dl=0 to
            // dl=1, e.g. ...?dl=0 becomes ...?dl=1.
            if (uriStr.startsWith("http://db.tt/")) {
                uriStr = getDropboxDownloadLink(uriStr);
            } else if (uriStr.endsWith("dl=0")) {
                uriStr = uriStr.replace("dl=0", "dl=1");
            }
            try {
                // getDropboxDownloadLink returns null when resolution fails, which is raised here
                // as an IOException so the caller gets an error result.
                if (uriStr == null) {
                    throw new IOException("could not resolve download link");
                }
                // The .jpg name is fixed whatever the payload is; the MD5 of the final URL keeps
                // the name stable per link.
                File outFile = new File(tmpDir, UtilHash.getMD5(uriStr) + ".jpg");
                UtilIO.transfer(openURLInputStream(uriStr), outFile);

                Id fileId = VFSUnix.createFromFile(ds.getId(), outFile);
                DS.get(ds, fileId).ifOk(dto -> DataSourceIntentContent.dtoIsImage(ds, fileId).ifOk(ii -> {
                    downloadedFiles.add(dto);
                    return Result.none();
                }));
            } catch (IOException e) {
                e.printStackTrace();
                return Result.err(DSErr.auto(e));
            }
        }
        return Result.ok(downloadedFiles);
    }

    private static InputStream openURLInputStream(String uriStr) throws IOException {
        URL url = new URL(uriStr);

        URLConnection con = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        con.setDoOutput(false);
        con.setDoInput(true);
        InputStream in = con.getInputStream();
        return in;
    }

    //todo use an integrated open source solution
    private static String getDropboxDownloadLink(String uriStr) {
        if (uriStr.startsWith("http://db.tt/")) {
            try {

                URL url = new URL(uriStr);
                URLConnection con = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Reading the headers performs the request, after which getURL reports the address
                // reached through any followed redirects.
                con.getHeaderFields();
                uriStr = con.getURL().toString();
                if (uriStr.endsWith("dl=0")) {
                    return uriStr;
                }
            } catch (MalformedURLException e) {
                // On failure the empty string is passed on, which makes the URL constructor in
                // analyzeDropboxHack throw; that is caught below and null is returned.
                uriStr = "";
                e.printStackTrace();
            } catch (IOException e) {
                uriStr = "";
                e.printStackTrace();
            }
        }
        String res = null;
        try {
            res = analyzeDropboxHack(uriStr);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    private static String analyzeDropboxHack(String uriStr) throws IOException {
        URL url = new URL(uriStr);
        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        try {
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            int count = 0;
            String line;
            while ((line = br.readLine()) != null) {
                System.out.println(line);
                int idx = line.indexOf("https://dl.dropboxusercontent.com/");
                if (idx != -1) {
                    // The first line holding a dropboxusercontent link is skipped and the second
                    // one is taken; the link runs up to the next double quote and &amp; entities
                    // are unescaped.
                    if (count > 0) {
                        String subline = line.substring(idx, line.length());
                        String linkstr = subline.substring(0, subline.indexOf("\""));
                        String res = linkstr.replace("&amp;", "&");
                        isr.close();
                        br.close();
                        return res;
                    }
                    count++;
                }
            }
        } finally {
            in.close();
        }
        // Without a second matching line no link is found, and null goes back to the caller.
        return null;
    }
}
