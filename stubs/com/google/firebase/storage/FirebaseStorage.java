// Stand-in for Firebase's com.google.firebase.storage.FirebaseStorage: a store of uploaded objects
// kept as files under a temporary folder of this machine; their download URLs are file: Uris.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage(Files.createTempDirectory("firebase-storage").toFile());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot create the storage folder", e);
            }
        }
        return instance;
    }

    /** For tests: deletes all stored objects. */
    public static synchronized void reset() {
        if (instance != null) {
            delete(instance.folder);
        }
        instance = null;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    File fileFor(String path) {
        return new File(folder, path);
    }
}
