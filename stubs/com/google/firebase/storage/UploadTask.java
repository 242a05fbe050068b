// Stand-in for Firebase's com.google.firebase.storage.UploadTask: the upload started by putBytes or
// putFile; its snapshot gives the stored object's reference and download URL.
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    public class TaskSnapshot {

        private final StorageReference reference;
        private final long bytes;

        TaskSnapshot(StorageReference reference, long bytes) {
            this.reference = reference;
            this.bytes = bytes;
        }

        public StorageReference getStorage() {
            return reference;
        }

        public Uri getDownloadUrl() {
            return reference.getDownloadUrl().getResult();
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
