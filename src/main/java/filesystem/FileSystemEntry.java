package filesystem;

/**
 * One entry of a file listing: its path, its long-format description line (as "ls -l" gives it),
 * its size in bytes and whether it is a folder.
 */
public class FileSystemEntry {
    private String path;
    private final String description;
    private final long size;
    private final boolean directory;
    private final long modifiedTime;

    public FileSystemEntry(String path, String description, long size, boolean directory, long modifiedTime) {
        this.path = path;
        this.description = description;
        this.size = size;
        this.directory = directory;
        this.modifiedTime = modifiedTime;
    }

    public String getPath() {
        return path;
    }

    public String path() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public long getSize() {
        return size;
    }

    public long size() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
