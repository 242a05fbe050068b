// Stand-in for Firebase's com.google.firebase.storage.StorageMetadata: the content type given with
// an upload.
package com.google.firebase.storage;

/**
 * Only the content type is kept, while the library's metadata holds many more fields.
 */
public class StorageMetadata {

    private final String contentType;

    private StorageMetadata(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public static class Builder {

        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType);
        }
    }
}
