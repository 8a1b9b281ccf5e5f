/*
 * Builds a multipart/form-data POST body by hand for Volley: text parts from getParams() first,
 * then file parts from getByteData(), each opened by the per-instance boundary and the whole body
 * closed by the final boundary. Subclasses override getParams() and getByteData() to supply the
 * fields; getBody() calls them each time it is asked. The response is not parsed:
 * parseNetworkResponse passes the raw NetworkResponse through with Volley's cache headers, and
 * deliverResponse gives it to the listener.
 */
package ru.calbero.videos.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request that posts multipart/form-data: getParams() as text parts and getByteData() as
 * file parts. The raw NetworkResponse is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    /**
     * Built from the creation time in milliseconds, so it is fixed for this request and must match
     * the one in getBodyContentType().
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * File parts keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null means no file parts; getBody() then writes only text parts and the closing
        // boundary.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writeText(bos, entry.getKey(), entry.getValue());
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                writeFile(bos, entry.getKey(), entry.getValue());
            }
        }
        // The closing delimiter is written even when there are no parts at all, so the body is
        // then that single line.
        write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        return bos.toByteArray();
    }

    private void writeText(ByteArrayOutputStream out, String name, String value) {
        write(out, TWO_HYPHENS + boundary + LINE_END);
        write(out, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
        write(out, LINE_END);
        // A null value is sent as an empty field rather than the text "null".
        write(out, (value == null ? "" : value) + LINE_END);
    }

    private void writeFile(ByteArrayOutputStream out, String name, DataPart part) {
        write(out, TWO_HYPHENS + boundary + LINE_END);
        write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
        // Every file part is labelled image/png, whatever its bytes are.
        write(out, "Content-Type: image/png" + LINE_END);
        write(out, LINE_END);
        // Raw bytes go in unencoded; only the header lines pass through UTF-8.
        out.write(part.getContent(), 0, part.getContent().length);
        write(out, LINE_END);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Passes the response through whole, so status, headers and body bytes all reach the
        // listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // A null listener is allowed; the response is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * One file part: its file name and bytes, sent as image/png.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
