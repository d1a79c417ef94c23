/*
 * Serves local files over HTTP so a player can stream them progressively while they may still be
 * downloading. serve maps the request path straight to a file and MIME type and hands off to
 * serveFile. serveFile parses any byte-range header, answers 206, 200, 304 or 416, and streams the
 * body from the file. Sizes and the ETag come from the declared length set through setFileLength,
 * not from the file on disk, so that length must be set before requests arrive; at its default of
 * 0, every range request gets 416. .mpu files carry a 512-byte prefix that is skipped and left out
 * of every size.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class WebServer extends NanoHTTPD {
    private final String TAG = "WebServer";
    private final String LOCAL_HOST  = "http://localhost";

    private static final String SERVICE_ANGELPLAYER = "applay";

    boolean firstServe;
    // App Port.
    private final int m_nAppPort;
    // Declared file size, which may differ from the size on disk.
    private long m_lFileLength;

    /**
     * The listening port is kept so that getServiceUri can build the local base address from it.
     */
    public WebServer(final int nPort) {
        super(nPort);
        m_nAppPort = nPort;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The request's path is the file's own path.
        String uri = session.getUri();
        return serveFile(uri, session.getHeaders(), new File(uri), MimeType.getMimeType(uri));
    }

    public String getServiceUri(Context context) {
        // Built from the port alone; the context argument isn't read.
        return LOCAL_HOST + ":" +m_nAppPort;
    }

    /**
     * Sets the declared file size, which may differ from the size on disk.
     */
    public void setFileLength(long nFileLength) {
        m_lFileLength = nFileLength;
    }

    /**
     * Returns the declared file size, which may differ from the size on disk.
     */
    public long getFileLength() {
        return m_lFileLength;
    }

    protected Response serveFile(String uri, Map<String, String> header, final File file, String mime) {
        Response res;
        long headerSize = 0;

        try {
            Log.e(TAG, uri);

            // The path/size hash is computed but replaced by a weak ETag from the declared length and modification time.
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());
            etag = "W/\"" + m_lFileLength + "-" + file.lastModified() + "\"";
            boolean bReplaceMimeType = false;

            // .mpu files are served as mp4 with their first 512 bytes skipped.
            if(mime.equals(MimeType.MPU)){
                mime = MimeType.MP4;
                bReplaceMimeType = true;
                headerSize = 512;
            }

            // NanoHTTPD stores header names in lowercase, hence the lowercase keys here and for
            // if-none-match.
            String range = header.get("range");
            long sPos = 0;
            long ePos = -1;
            boolean bRangeRequest = false;

            // Parse the "bytes=start-end" range header.
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    bRangeRequest = true;
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');

                    // A suffix range like "bytes=-500" has its dash at index 0 and skips parsing,
                    // so it is served from offset 0 to the end. An open range like "bytes=100-"
                    // throws on the empty end, which keeps sPos at 100 with ePos at -1, meaning
                    // through the last byte.
                    if (minus > 0) {
                        try {
                            sPos = Long.parseLong(range.substring(0, minus));
                            ePos = Long.parseLong(range.substring(minus+1));
                        } catch (NumberFormatException nfe) {
                            ePos = -1;
                        }
                    }
                }
            }

            long nFileLength;
            // Example: an .mpu file declared as 10512 bytes yields nFileLength 10000.
            if(bReplaceMimeType)
                nFileLength = m_lFileLength - headerSize;
            else
                nFileLength = m_lFileLength;

            // STATUS: 206
            if (range != null && sPos >= 0) { // Have Been request, send only Remaining chunk.
                // Any range header at all, even one not starting with "bytes=", takes this branch;
                // sPos can't be negative here, since the parsed start never contains a dash.
                if (sPos >= nFileLength) {
                    res = createResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    Log.e(TAG, "Response.Status.RANGE_NOT_SATISFIABL");
                    res.addHeader("Content-Range", "bytes 0-0/" + nFileLength);
                    res.addHeader("ETag", etag);
                } else {
                    if (ePos < 0)
                        ePos = nFileLength - 1;

                    // Example: bytes=100-199 on that .mpu file gives nNewLen 100, skips 612 bytes
                    // on disk and reports Content-Range bytes 100-199/10000.
                    long nNewLen = ePos - sPos + 1;
                    if (nNewLen < 0)
                        nNewLen = 0;

                    // Reports the bytes from the start up to the requested end, even if fewer are
                    // on disk yet.
                    final long nDataLen = nNewLen;
                    FileInputStream fis = new FileInputStream(file) {
                        @Override
                        public int available() throws IOException {
                            return (int) nDataLen;
                        }
                    };

                    // When the start is past the bytes on disk, streaming restarts at offset 0.
                    if(sPos > file.length()) {
                        sPos = 0;
                    }

                    // headerSize is added so the .mpu prefix is never sent; for other files it is
                    // 0.
                    fis.skip(sPos + headerSize);

                    res = createResponse(Response.Status.PARTIAL_CONTENT, mime, fis);
                    res.addHeader("Content-Length", "" + nNewLen);
                    res.addHeader("Content-Range", "bytes " + sPos + "-" + ePos + "/" + nFileLength);
                    res.addHeader("ETag", etag);
                    res.addHeader("Connection", "close");
                }
            } else {
                // Only requests without a range header reach this check, which compares the
                // client's value against the weak ETag built above.
                if (etag.equals(header.get("if-none-match"))) {
                    Log.e(TAG, "Response.Status.NOT_MODIFIED");
                    res = createResponse(Response.Status.NOT_MODIFIED, mime, "");
                }
                else {
                    if (ePos < 0) {ePos = nFileLength-1;}

                    long nNewLen = ePos - sPos + 1;
                    if (nNewLen < 0) {nNewLen = 0;}

                    FileInputStream fis = new FileInputStream(file);
                    // sPos is always 0 on this branch, so only the .mpu prefix is skipped.
                    fis.skip(sPos + headerSize);

                    // STATUS: 200 OK
                    res = createResponse(Response.Status.OK, mime, fis);

                    if(bRangeRequest) {
                        res.addHeader("Content-Length", "" + (nFileLength));
                    }
                    else {
                        res.addHeader("Content-Length", "" + nFileLength);
                    }

                    res.addHeader("ETag", etag);
                    res.addHeader("Connection", "close");
                }
            }
        } catch(IOException ioe) {
            Log.e(TAG, "Reading file failed. ");
            // Any IOException, such as the file not existing when it is opened, becomes a 403
            // response.
            res = getForbiddenResponse("Reading file failed.");
        }

        Log.e(TAG, "Res Status / " + res.getStatus());
        Log.e(TAG, "Res Req Method / " + res.getRequestMethod());
        Log.e(TAG, "Res getHeader / Content-Length " + res.getHeader("Content-Length"));
        Log.e(TAG, "Res getHeader / Content-Range " + res.getHeader("Content-Range"));
        Log.e(TAG, "Res getHeader / ETag " + res.getHeader("ETag"));

        return res;
    }

    private Response createResponse(Response.Status status, String mimeType, String message) {
        Response res = new Response(status, mimeType, message);
        // Every response built here, including 416 and 403, carries Accept-Ranges: bytes.
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    private Response createResponse(Response.Status status, String mimeType, InputStream message) {
        Response res = new Response(status, mimeType, message);
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    protected Response getForbiddenResponse(String s) {
        return createResponse(Response.Status.FORBIDDEN, "text/plain", "FORBIDDEN: " + s);
    }
}
