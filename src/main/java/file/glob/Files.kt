package file.glob

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/**
 * Lists all files matching [glob] in this directory.
 *
 * @param glob A glob pattern to filter files (default is `*` which matches all).
 * @return A list of [Path] objects representing the matching files.
 */
@Throws(IOException::class)
fun Path.listMatching(glob: String = "*"): List<Path> {
    // use closes the stream even if listing throws; entries are collected before closing.
    return Files.newDirectoryStream(this, glob).use { it.toList() }
}
