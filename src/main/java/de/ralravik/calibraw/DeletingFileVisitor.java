/*
 * Removes a directory tree when passed to a file tree walk: each file is deleted as it is visited
 * and each directory only after its entries, so directories are already empty when deleted.
 */
package de.ralravik.calibraw;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public final class DeletingFileVisitor extends SimpleFileVisitor<Path> {
    public DeletingFileVisitor() {
    }

    @Override
    public final FileVisitResult postVisitDirectory(Path directory, IOException failure) throws IOException {
        // A failure while listing the directory is rethrown, which ends the walk before the
        // directory is deleted.
        if (failure != null) {
            throw failure;
        }
        Files.delete(directory);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public final FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
        Files.delete(file);
        return FileVisitResult.CONTINUE;
    }
}
