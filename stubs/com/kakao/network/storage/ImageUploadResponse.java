// Stand-in for the Kakao SDK (not served): where an uploaded image can be found.
package com.kakao.network.storage;

public class ImageUploadResponse {
    public static class ImageInfo {
        private final String url;

        public ImageInfo(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final ImageInfo original;

    public ImageUploadResponse(String url) {
        original = new ImageInfo(url);
    }

    public ImageInfo getOriginal() {
        return original;
    }

    @Override
    public String toString() {
        return "ImageUploadResponse{" + original.getUrl() + "}";
    }
}
