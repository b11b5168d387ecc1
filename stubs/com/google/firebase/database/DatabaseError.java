// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the stand-in's reads
// do not fail, so nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
}
