/*
 * Pairs one stream format with its download url. Both fields are set in the constructor and have
 * getters but no setters. equals and hashCode both use the two fields and treat two nulls as
 * equal, so instances with the same format and url compare equal and hash alike.
 */
package com.ali.nooreddine.videodownloader.yt;

public class YtFile {
    private Format format;
    private String url;

    public YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public Format getFormat() {
        return this.format;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            YtFile other = (YtFile)o;
            if(this.format != null) {
                if(!this.format.equals(other.format)) {
                    return false;
                }
            } else if(other.format != null) {
                return false;
            }

            if(this.url != null) {
                return this.url.equals(other.url);
            } else if(other.url != null) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination, where a null field contributes 0, consistent with
        // the null handling in equals.
        int result = this.format != null?this.format.hashCode():0;
        result = 31 * result + (this.url != null?this.url.hashCode():0);
        return result;
    }

    @Override
    public String toString() {
        return "YtFile{format=" + this.format + ", url=\'" + this.url + '\'' + '}';
    }
}
