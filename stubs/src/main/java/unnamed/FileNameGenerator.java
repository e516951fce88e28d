package unnamed;

/** Stand-in for the image-loading library's naming of cache files. */
public interface FileNameGenerator {
    String generate(String imageUri);
}
