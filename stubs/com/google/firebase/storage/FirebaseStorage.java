// Stand-in for the Firebase Storage client, which is not served here: a small working replacement
// in which each object's URL is the path of its file (relative paths start at the working folder),
// the same path that Glide loads the picture from.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(url);
    }
}
