// Stand-in for the Firebase Storage client (see FirebaseStorage): one object, by the path of its file.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Copies the object's bytes into the file now; the task reports the result afterwards. */
    public FileDownloadTask getFile(File destination) {
        try {
            Files.copy(new File(path).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(null);
        } catch (IOException e) {
            return new FileDownloadTask(e);
        }
    }
}
