/*
 * Carries the values a caller supplies to describe a file before uploading it.
 * ProjectFilesEndpoint.post reads them into multipart form fields.
 */
package de.brilaro.cewe.cmp2.projects.files;

public class CMPNewFile {
    private String title;
    private String format;
    private String version;
    private String orderId;
    /**
     * Passed with the stream producer as the size of the uploaded file part.
     */
    private long size;
    private String contentType;

    /**
     * Leaves contentType null, and post then sends "application/octet-stream" as the contentType
     * field.
     */
    public CMPNewFile(String title, String format, String version, String orderId, long size) {
        this.title = title;
        this.format = format;
        this.version = version;
        this.orderId = orderId;
        this.size = size;
    }

    public CMPNewFile(String title, String format, String version, String orderId, long size, String contentType) {
        this.title = title;
        this.format = format;
        this.version = version;
        this.orderId = orderId;
        this.size = size;
        this.contentType = contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getFormat() {
        return format;
    }

    public String getVersion() {
        return version;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getSize() {
        return size;
    }

    public String getContentType() {
        return contentType;
    }
}
