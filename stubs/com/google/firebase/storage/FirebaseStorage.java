// Stand-in for the Firebase Storage client, which is not served here: a small working replacement
// that serves each object from the folder named by the system property firebase.storage.dir
// (default: the sample's folder in stubs/sample), at the path of the object's URL.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        File folder = new File(System.getProperty("firebase.storage.dir", "stubs/sample/storage"));
        return new StorageReference(folder, Uri.parse(url).getPath());
    }
}
