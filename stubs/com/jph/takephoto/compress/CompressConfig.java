/*
 * Replacement for the TakePhoto library, which is not served: how TakePhoto compresses a picked
 * image. With pixel compression its longer side is scaled down to maxPixel; with quality compression
 * it is re-encoded as JPEG at falling quality until it is at most maxSize bytes.
 */
package com.jph.takephoto.compress;

public class CompressConfig {
    public final int maxPixel;
    public final int maxSize;
    public final boolean enableQualityCompress;
    public final boolean enablePixelCompress;

    private CompressConfig(Builder builder) {
        maxPixel = builder.maxPixel;
        maxSize = builder.maxSize;
        enableQualityCompress = builder.enableQualityCompress;
        enablePixelCompress = builder.enablePixelCompress;
    }

    public static class Builder {
        private int maxPixel = 1200;
        private int maxSize = 100 * 1024;
        private boolean enableQualityCompress = true;
        private boolean enablePixelCompress = true;

        public Builder setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder enableQualityCompress(boolean enable) {
            enableQualityCompress = enable;
            return this;
        }

        public Builder enablePixelCompress(boolean enable) {
            enablePixelCompress = enable;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(this);
        }
    }
}
