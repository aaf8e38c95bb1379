package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase, which no registry here serves. The
 * database is the JSON tree, in the form of a Realtime Database export, held by the file that the
 * system property firebase.database.file names; with no property or no file it is empty.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the tree, as the file holds it now. */
    public DatabaseReference getReference() {
        String path = System.getProperty("firebase.database.file");
        if (path == null) {
            return new DatabaseReference(null);
        }
        try (Scanner scanner = new Scanner(new File(path), "UTF-8")) {
            return new DatabaseReference(new JSONObject(scanner.useDelimiter("\\A").next()));
        } catch (FileNotFoundException e) {
            return new DatabaseReference(null);
        } catch (JSONException e) {
            throw new IllegalStateException("Not a JSON database: " + path, e);
        }
    }
}
