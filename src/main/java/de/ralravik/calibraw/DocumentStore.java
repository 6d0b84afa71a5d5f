/*
 * Declares the document operations the app needs over storage addressed by Uris: creating,
 * finding, writing, overwriting, renaming, deleting and copying files inside a folder Uri, opening
 * streams and descriptors, hashing content and importing an incoming stream. Most folder-relative
 * calls take a folder Uri plus a file name or path rather than a document Uri. Errors surface
 * through the checked exceptions each method declares, and NoSuchAlgorithmException appears on the
 * digest-related calls writeFile, copyFile and computeDigest.
 */
package de.ralravik.calibraw;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public interface DocumentStore {
    String getDefaultFolder();

    void createFile(Uri folderUri, String mimeType, String fileName) throws FileNotFoundException;

    /**
     * Returns the document's Uri, unlike createFile, which returns nothing.
     */
    Uri getOrCreateDocument(Uri folderUri, String mimeType, String fileName) throws FileNotFoundException;

    boolean documentExists(Uri folderUri, String mimeType, String fileName) throws FileNotFoundException;

    void writeFile(Uri folderUri, String filePath, String content) throws IOException, NoSuchAlgorithmException;

    void overwrite(Uri uri, String raw) throws IOException;

    void rename(Uri uri, String newName) throws FileNotFoundException;

    void delete(Uri folderUri, String filePath) throws FileNotFoundException;

    void copyFile(Uri sourceFolderUri, String sourceFilePath, String destFilePath) throws IOException, NoSuchAlgorithmException;

    String copyFileToFolder(File src, Uri destFolderUri, String destFileName) throws IOException;

    String buildPath(String basePath, String name) throws IOException;

    ParcelFileDescriptor openFileDescriptor2(Uri docUri) throws FileNotFoundException;

    InputStream openInputStream2(Uri uri) throws FileNotFoundException;

    InputStream openNamedStream(Uri folderUri, String filePath) throws FileNotFoundException;

    /**
     * algorithm is a digest algorithm name, so an unsupported name fails with
     * NoSuchAlgorithmException.
     */
    String computeDigest(Uri folderUri, String algorithm, String filePath) throws NoSuchAlgorithmException;

    /**
     * Yields the new document's Uri and name together as an ImportResult.
     */
    ImportResult importStream(InputStream in, String name, String mime) throws IOException;

    /**
     * Returns a raw ArrayList, so callers must cast its elements.
     */
    ArrayList listFiles2(String path) throws FileNotFoundException;

    String getLatestFolderName() throws IOException;

    String sha256(String s) throws IOException;
}
