// Stand-in for Firebase's com.google.firebase.storage.StorageReference: an object path in the
// stand-in store; putBytes/putFile keep a copy of the bytes, getDownloadUrl gives the copy's file:
// Uri or fails when nothing was uploaded there.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        return upload(bytes, null);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        // The metadata is ignored here and in putFile, so no content type is stored with the
        // object, whereas the library saves it.
        return upload(bytes, null);
    }

    public UploadTask putFile(Uri uri) {
        return putFile(uri, null);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        try {
            InputStream in = "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("No content at " + uri);
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return upload(bytes.toByteArray(), null);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return upload(null, new StorageException("The file to upload could not be read: " + uri, e));
        }
    }

    /**
     * The bytes are written and the task is completed on the calling thread before it is returned,
     * whereas the library uploads in the background and completes later.
     */
    private UploadTask upload(byte[] bytes, StorageException failure) {
        if (failure == null) {
            File file = storage.fileFor(path);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            } catch (IOException e) {
                failure = new StorageException("The object could not be stored at " + path, e);
            }
        }
        UploadTask task = new UploadTask();
        if (failure != null) {
            task.fail(failure);
        } else {
            task.succeed(task.new TaskSnapshot(this, bytes.length));
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        File file = storage.fileFor(path);
        if (path.isEmpty() || !file.isFile()) {
            return Tasks.forException(new StorageException("Object does not exist at location.", null));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
