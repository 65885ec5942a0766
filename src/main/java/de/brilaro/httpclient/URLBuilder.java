/*
 * Assembles URL text in a mutable buffer. Path segments are encoded and placed just before any
 * '?', with '/' kept between them. Query pairs are encoded and appended after '?' or '&'.
 * mHasQuery and mHasFragment are set only from the constructor text and by addQuery, so text added
 * through append is not looked at when choosing between '?' and '&'. toString and the CharSequence
 * methods read the buffer as it is at that moment.
 */
package de.brilaro.httpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import std.Panic;

public class URLBuilder implements CharSequence {
    private final String mEnc = "UTF-8";
    private StringBuilder mUrl;
    private boolean mHasQuery;
    private boolean mHasFragment;


    public URLBuilder() {
        mUrl = new StringBuilder();
    }

    public URLBuilder(String url) {
        mUrl = new StringBuilder(url);
        this.mHasQuery = url.indexOf('?') != -1;
        this.mHasFragment = url.indexOf('#') != -1;

    }

    public URLBuilder addPath(Object... segments) {
        return addPath(true, segments);
    }

    public URLBuilder append(Object obj) {
        if (obj == null) {
            return this;
        }
        mUrl.append(obj.toString());
        return this;
    }

    /**
     * With no '?', a '/' is appended unless the text already ends with one, so an empty builder
     * becomes "/"; otherwise the '/' is inserted right before the '?'.
     */
    public URLBuilder addSeparator() {
        int off = queryBegin();
        if (off == -1) {
            if (!endsWith('/')) {
                mUrl.append('/');
            }
        } else {
            if (mUrl.charAt(off - 1) != '/') {
                mUrl.insert(off, "/");
            }
        }
        return this;
    }

    public URLBuilder removeSeparator() {
        int off = queryBegin();
        if (off == -1) {
            if (endsWith('/')) {
                mUrl.deleteCharAt(mUrl.length() - 1);
            }
        } else {
            if (off > 0 && mUrl.charAt(off - 1) == '/') {
                mUrl.deleteCharAt(off - 1);
            }
        }
        return this;
    }

    public URLBuilder addPath(boolean percentEnc, Object... segments) {
        addSeparator();

        try {
            for (Object obj : segments) {
                if (obj == null) {
                    continue;
                }
                String segment;
                if (percentEnc) {
                    // URLEncoder does form encoding, so its '+' for a space is turned into "%20";
                    // '/' becomes "%2F" inside a segment.
                    segment = URLEncoder.encode(obj.toString(), mEnc).replace("+", "%20");
                } else {
                    segment = obj.toString();
                }
                int off = queryBegin();
                if (off == -1) {
                    mUrl.append(segment);
                    addSeparator();
                } else {
                    mUrl.insert(off, segment);
                    addSeparator();
                }
            }


            return this;
        } catch (UnsupportedEncodingException e) {
            throw new Panic(e);
        }
    }

    private int queryBegin() {
        return mUrl.indexOf("?");
    }

    public URLBuilder addQuery(Object key, Object value) {
        if (mHasFragment) {
            throw new Panic("builder cannot do that: url has already a fragment " + mUrl);
        }

        try {
            String k = URLEncoder.encode(key.toString(), mEnc);
            String v = URLEncoder.encode(value == null ? "" : value.toString(), mEnc);
            removeSeparator();

            if (!mHasQuery) {
                mUrl.append('?');
            } else {
                if (!endsWith('?')) {
                    mUrl.append('&');
                }
            }
            mHasQuery = true;
            mUrl.append(k).append('=').append(v);

            return this;
        } catch (UnsupportedEncodingException e) {
            throw new Panic(e);
        }
    }

    public boolean endsWith(char c) {
        if (mUrl.length() == 0) {
            return false;
        }
        return mUrl.charAt(mUrl.length() - 1) == c;
    }

    @Override
    public String toString() {
        return mUrl.toString();
    }

    public URL buildURL() {
        return URL.parse(this.toString()).assertOk().get();
    }

    @Override
    public int length() {
        return mUrl.length();
    }

    @Override
    public char charAt(int index) {
        return mUrl.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return mUrl.subSequence(start, end);
    }
}
