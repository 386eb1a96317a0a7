/*
 * Immutable value describing one stream format, created only within the yt package and compared
 * field by field.
 */
package com.ali.nooreddine.videodownloader.yt;

/**
 * What an itag stands for: the file extension, the video height (-1 for audio only) and whether
 * the stream is a DASH one, carrying video or audio alone.
 */
public class Format {
    private final int itag;
    private final String extension;
    private final int height;
    private final boolean dashContainer;

    /**
     * Package-private, so only classes of the yt package, such as VideoExtractor's table, create
     * formats.
     */
    Format(int itag, String extension, int height, boolean dashContainer) {
        this.itag = itag;
        this.extension = extension;
        this.height = height;
        this.dashContainer = dashContainer;
    }

    public int getItag() {
        return itag;
    }

    public String getExtension() {
        return extension;
    }

    public int getHeight() {
        return height;
    }

    public boolean isDashContainer() {
        return dashContainer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Format other = (Format) o;
        // All four fields must match; extension is compared null-safely, so two null extensions
        // count as equal.
        return itag == other.itag && height == other.height && dashContainer == other.dashContainer
                && (extension != null ? extension.equals(other.extension) : other.extension == null);
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields with the multiplier 31, so equal formats get equal hashes.
        // For example, itag 18, null extension, height 360 and not DASH gives 18*31+0=558,
        // 558*31+360=17658, 17658*31+0=547398.
        int result = itag;
        result = 31 * result + (extension != null ? extension.hashCode() : 0);
        result = 31 * result + height;
        result = 31 * result + (dashContainer ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Format{itag=" + itag + ", extension='" + extension + "', height=" + height
                + ", dashContainer=" + dashContainer + '}';
    }
}
