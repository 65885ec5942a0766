/*
 * Unchecked exception for failed decoding that can also record the image name and info involved.
 * setInfoInTrace walks a throwable's cause chain and stamps every DecodingException it meets with
 * the given name and info.
 */
package com.brilaro.wdg;

public class DecodingException extends RuntimeException {
    private ImageInfo mImageInfo;
    private String mImageName;

    public DecodingException() {
    }

    public DecodingException(String s) {
        super(s);
    }

    public DecodingException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public DecodingException(Throwable throwable) {
        super(throwable);
    }

    public void setImageInfo(ImageInfo info) {
        mImageInfo = info;
    }

    public void setImageName(String name) {
        mImageName = name;
    }

    public String getImageName() {
        return mImageName;
    }

    public static void setInfoInTrace(Throwable t, ImageInfo imageInfo, String name) {
        Throwable next=t;
        while(next != null){
            if(next instanceof DecodingException){
                DecodingException e = (DecodingException)next;
                e.setImageName(name);
                e.setImageInfo(imageInfo);

            }

            Throwable last = next;
            next = next.getCause();
            // A throwable whose getCause returns itself would otherwise keep the loop running
            // forever.
            if(next == last){
                next = null;
            }
        }
    }
}
