package libs.epixx.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Relative paths are resolved through Debugger.getFullPath. With absolute set to true, a path is
 * used exactly as given. Failures are reported as null or false, never as exceptions.
 */
public class FileManager {

    /* CONSTANTS */

    // int                                                                          Buffer size
    private static final int BUFFER_SIZE = 65536;

    /* VARIABLES */

    // long                                                                         Flags
    public static long       bytesDownloaded = 0;
    /**
     * Progress counters, reset at the start of each downloadFile or extractZip call, so other code
     * can poll them while a transfer runs.
     */
    public static long       bytesExtracted  = 0;

    /* GENERIC */

    // String                                                                       Read
    public static String readFile(String path) {
        // Read from file
        return FileManager.readFile(path, false);
    }

    /**
     * Returns null on any failure, including a missing classpath resource, because the null stream
     * fails inside the try.
     */
    public static String readFile(String path, boolean absolute) {
        StringBuffer fileContent = new StringBuffer();

        try {
            BufferedReader fs = null;

            // Absolute path or resource?
            if (absolute == true) {
                // Open the file and read the contents
                fs = new BufferedReader(new FileReader(new File(path)));
            } else {
                // A relative path reads from disk when not packed or when the file exists on disk.
                // Otherwise it falls back to a classpath resource rooted at "/".
                if ((Debugger.isPacked() == false) || (fileExists(path) == true)) {
                    // Open the file and read the contents
                    fs = new BufferedReader(new FileReader(new File(Debugger.getFullPath(path))));
                } else {
                    // Read resource and get the contents
                    fs = new BufferedReader(new InputStreamReader(FileManager.class.getResourceAsStream("/" + path)));
                }
            }

            // Read the file
            String fileString = null;
            while ((fileString = fs.readLine()) != null) {
                // Update content buffer
                fileContent.append(fileString);
                // Every line, including the last, gets the platform separator. Input "a\nb" comes
                // back as "a" + sep + "b" + sep, and CRLF or LF input is normalised to sep.
                fileContent.append(System.getProperty("line.separator"));
            }

            // Close the file
            fs.close();
        } catch (Exception e) {
            return null;
        }

        // Return StringBuffer as a String
        return fileContent.toString();
    }

    public static byte[] readBinaryFile(String path) {
        // Read from file
        return readBinaryFile(path, false);
    }

    /**
     * Same disk-or-resource choice as readFile, except that absolute=true always reads from disk.
     * Returns null on any exception.
     */
    public static byte[] readBinaryFile(String path, boolean absolute) {
        try {
            DataInputStream os = null;

            // Absolute path?
            if ((absolute == true) || (Debugger.isPacked() == false) || (fileExists(path) == true)) {
                File f = null;

                // Absolute path or resource?
                if (absolute == true) {
                    // Open file
                    f =  new File(path);
                } else {
                    // Open file
                    f =  new File(Debugger.getFullPath(path));
                }

                // Get file size
                int size = (int)f.length();

                if (size <= Integer.MAX_VALUE) {
                    // Create array
                    byte[] buf = new byte[size];

                    // Open file
                    os = new DataInputStream(new FileInputStream(f));

                    // Read file into array
                    int progress = 0;
                    // A single read may return fewer bytes than asked, so the loop continues until
                    // size bytes are in. If the file shrinks meanwhile, the loop breaks and the
                    // tail of buf stays zero.
                    while (progress < size) {
                        // Check for new data
                        int read = os.read(buf, progress, size - progress);
                        if (read < 0) {
                            break;
                        }
                        // Update position
                        progress += read;
                    }

                    // Close file
                    os.close();

                    // Return array
                    return buf;
                }

                return null;
            } else {
                // Read resource
                InputStream is = FileManager.class.getResourceAsStream("/" + path);

                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                // A resource has no known length up front, so its bytes are collected one at a
                // time.
                int b = is.read();

                // Read data
                while (b >= 0) {
                    ostream.write(b);
                    b = is.read();
                }

                // Convert data to bytearray
                byte[] buf = ostream.toByteArray();

                // Close streams
                is.close();
                ostream.close();

                // Return array
                return buf;
            }
        } catch (Exception e) {
            return null;
        }
    }

    // boolean                                                                      Write
    public static boolean writeFile(String path, String str) {
        // Write to file
        return FileManager.writeFile(path, str, false);
    }

    /**
     * Overwrites any existing file. Returns false on any exception.
     */
    public static boolean writeFile(String path, String str, boolean absolute) {
        try {
            BufferedWriter fs = null;

            // Absolute path or resource?
            if (absolute == true) {
                // Open the file
                fs = new BufferedWriter(new FileWriter(new File(path)));
            } else {
                // Open the file
                fs = new BufferedWriter(new FileWriter(new File(Debugger.getFullPath(path))));
            }

            // Write string to file
            fs.write(str);

            // Close the file
            fs.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean writeBinaryFile(String path, byte[] bytes) {
        // Write to file
        return writeBinaryFile(path, bytes, false);
    }

    public static boolean writeBinaryFile(String path, byte[] bytes, boolean absolute) {
        try {
            DataOutputStream os = null;

            // Absolute path or resource?
            if (absolute == true) {
                // Open file
                os = new DataOutputStream(new FileOutputStream(new File(path)));
            } else {
                // Open file
                os = new DataOutputStream(new FileOutputStream(new File(Debugger.getFullPath(path))));
            }

            // Write array to file
            os.write(bytes, 0, bytes.length);

            // Close file
            os.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // boolean                                                                      Append
    public static boolean appendFile(String path, String str) {
        // Append to file
        return FileManager.appendFile(path, str, false);
    }

    /**
     * The true flag on FileWriter appends to an existing file or creates a new one.
     */
    public static boolean appendFile(String path, String str, boolean absolute) {
        try {
            BufferedWriter fs = null;

            // Absolute path or resource?
            if (absolute == true) {
                // Open the file for append
                fs = new BufferedWriter(new FileWriter(new File(path), true));
            } else {
                // Open the file for append
                fs = new BufferedWriter(new FileWriter(new File(Debugger.getFullPath(path)), true));
            }

            // Append string to file
            fs.write(str);

            // Close the file
            fs.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean appendBinaryFile(String path, byte[] bytes) {
        // Append to file
        return appendBinaryFile(path, bytes, false);
    }

    public static boolean appendBinaryFile(String path, byte[] bytes, boolean absolute) {
        try {
            DataOutputStream os = null;

            // Absolute path or resource?
            if (absolute == true) {
                // Open file for append
                os = new DataOutputStream(new FileOutputStream(new File(path), true));
            } else {
                // Open file for append
                os = new DataOutputStream(new FileOutputStream(new File(Debugger.getFullPath(path)), true));
            }

            // Write array to file
            os.write(bytes, 0, bytes.length);

            // Close file
            os.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // boolean                                                                      Delete
    public static boolean deleteFile(String path) {
        // Delete file
        return deleteFile(path, false);
    }

    /**
     * Returns File.delete's result, so a missing file or a non-empty directory gives false.
     */
    public static boolean deleteFile(String path, boolean absolute) {
        // Delete file
        if (absolute == true) {
            // Delete file
            return new File(path).delete();
        }

        // Delete file
        return new File(Debugger.getFullPath(path)).delete();
    }

    // boolean                                                                      Rename
    public static boolean renameFile(String path, String newPath) {
        // Rename file
        return renameFile(path, newPath, false);
    }

    /**
     * Both paths are resolved the same way, so a relative rename stays under the same base.
     */
    public static boolean renameFile(String path, String newPath, boolean absolute) {
        // Rename file
        if (absolute == true) {
            // Rename file
            return new File(path).renameTo(new File(newPath));
        }

        // Rename file
        return new File(Debugger.getFullPath(path)).renameTo(new File(Debugger.getFullPath(newPath)));
    }

    // boolean                                                                      Copy
    public static boolean copyFile(String path, String copyPath) {
        // Copy file
        return copyFile(path, copyPath, false);
    }

    /**
     * The destination is truncated or created. Both paths are resolved relative unless absolute is
     * true.
     */
    public static boolean copyFile(String path, String copyPath, boolean absolute) {
        try {
            InputStream  i = null;
            OutputStream o = null;

            // Absolute path or resource?
            if (absolute == true) {
                // Open streams for copying
                i = new FileInputStream(new File(path));
                o = new FileOutputStream(new File(copyPath));
            } else {
                // Open streams for copying
                i = new FileInputStream(new File(Debugger.getFullPath(path)));
                o = new FileOutputStream(new File(Debugger.getFullPath(copyPath)));
            }

                                                      // Create buffer for data
                                                      // Copy file data
            byte[] buf = new byte[BUFFER_SIZE];
            int    length = 0;

                                                      // Check for data
                                                      // Get data from source into buffer
                                                      // Write data from buffer to destination
            while ((length = i.read(buf)) > 0) {
                o.write(buf, 0, length);
            }

            // Close streams
            i.close();
            o.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // boolean                                                                      File exists
    public static boolean fileExists(String path) {
        // File exists?
        return FileManager.fileExists(path, false);
    }

    public static boolean fileExists(String path, boolean absolute) {
        // Return existance of file
        if (absolute == true) {
            // Return file status
            return new File(path).exists();
        }

        // Return file status
        return new File(Debugger.getFullPath(path)).exists();
    }

    // Vector                                                                       List files
    public static Vector listFiles(String path) {
        // Open file
        File f = new File(Debugger.getFullPath(path));

                                                      // Check for valid file
                                                      // Get a list of all files in the current directory
                                                      // Check list
        if ((f != null) && (f.isDirectory() == true)) {
            File[] files = f.listFiles();

            // Check list
            if (files != null) {
                // Create list
                Vector list = new Vector();

                                                      // Add all names to the list
                for (int i = 0; i < files.length; i++) {

                    if (files[i].isDirectory() == false) {
                        list.add(new String(files[i].getName()));
                    }

                }

                // Sort list
                Collections.sort(list);

                // Return list
                return list;
            }

        }

        return null;
    }

    /**
     * Returns file paths relative to path, such as "sub/inner/x.txt". Returns null if path is not
     * a listable directory.
     */
    public static Vector listAllFiles(String path) {
        // Get directories, including base path
        Vector directories = listDirectories(path);
        Vector files = listFiles(path);

        // Check lists, return null if lists are invalid
        if ((directories != null) && (files != null)) {
            // Scan all directories
            for (int i = 0; i < directories.size(); i++) {
                // name is already relative to path, so listing path + "/" + name reaches the
                // nested level.
                String name = (String)directories.elementAt(i);

                // Get full path
                String dir = path + "/" + name;

                // Get files
                Vector f = listFiles(dir);

                // Get directories
                Vector d = listDirectories(dir);

                // Merge lists
                if (f != null) {
                    for (int index = 0; index < f.size(); index++) {
                        files.add(new String(name  + "/" + (String)f.elementAt(index)));
                    }
                }

                if (d != null) {
                    for (int index = 0; index < d.size(); index++) {
                        directories.add(new String(name  + "/" + (String)d.elementAt(index)));
                    }
                }

            }

            // Return list
            return files;
        }

        // Return null
        return null;
    }

    /**
     * Returns directory names unsorted, excluding "." and "..". Returns null if path is not a
     * listable directory.
     */
    public static Vector listDirectories(String path) {
        // Open file
        File f = new File(Debugger.getFullPath(path));

                                                      // Check for valid file
                                                      // Get a list of all files in the current directory
                                                      // Check list
        if ((f != null) && (f.isDirectory() == true)) {
            File[] files = f.listFiles();

            // Check list
            if (files != null) {
                                                      // Create list
                Vector list = new Vector();

                                                      // Add all names to the list
                for (int i = 0; i < files.length; i++) {

                    if ((files[i].isDirectory() == true) && (files[i].getName().compareTo(".") != 0) && (files[i].getName().compareTo("..") != 0)) {
                        list.add(new String(files[i].getName()));
                    }

                }

                // Return list
                return list;
            }

        }

        return null;
    }

    // long                                                                         Filesize
    public static long getFileSize(String path) {
        // Open file
        File file = new File(Debugger.getFullPath(path));

                                                  // Check if file exists
                                                  // Return file size
        if (file.exists()) {
            return file.length();
        }

        // A missing file gives 0, the same as an empty file.
        return 0;
    }

    // long                                                                         Combined size of files
    public static long getCombinedSize(String path, Vector files) {
        long   size = 0;
        File   f = null;
        String prefix;

        // Names are relative to path. A missing entry adds 0 because File.length returns 0 for it.
        if (((prefix = Debugger.getFullPath(path)) != null) && (files != null)) {
            int count = files.size();

            for (int i = 0; i < count; i++) {
                f = new File(prefix + "/" + (String)files.elementAt(i));
                if (f != null) {
                    size += f.length();
                }

            }

        }

        return size;
    }

    // boolean                                                                      Create directory
    public static boolean createDirectory(String path) {
        // Create directory
        return new File(Debugger.getFullPath(path)).mkdirs();
    }

    // boolean                                                                      Delete directory
    public static boolean deleteDirectory(String path) {
        // Delete directory including the root
        return deleteDirectory(path, true);
    }

    /**
     * Depth-first. Subdirectories are always removed with their roots, and the walk stops at the
     * first failed delete, leaving the rest in place. A path that is not a directory returns
     * false.
     */
    public static boolean deleteDirectory(String path, boolean deleteRoot) {
        // Open directory
        File f = new File(Debugger.getFullPath(path));

        // Delete directory and children
        if (f != null) {
            // Delete subdirectories
            File[] files = f.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        if ((deleteDirectory(path + "/" + files[i].getName() + "/")) == false) {
                            return false;
                        }
                    } else if ((files[i].delete()) == false) {
                        return false;
                    }
                }
                // Delete root, if enabled
                if ((deleteRoot == false) || (f.delete())) {
                    return true;
                }
            }
        }

        // Return failure
        return false;
    }

    /* SPECIFIC */

    // String                                                                       http:// read
    public static String readFileFromURL(String path) {
        // Lines are joined without any separator, so "a\nb" comes back as "ab". Returns null on
        // any error.
        if (path != null) {
            try {
                // Open stream to URL
                BufferedReader in = new BufferedReader(new InputStreamReader((new URL(path)).openStream()));

                // Create stringbuffer for reading input
                StringBuffer sb = new StringBuffer();
                String       line = null;

                // Read data from stream
                while ((line = in.readLine()) != null) {
                    // Add data to buffer
                    sb.append(line);
                }

                // Close stream
                in.close();

                // Return data
                return sb.toString();
            } catch (Exception e) {
            }
        }

        return null;
    }

    // boolean                                                                      http:// download
    public static boolean downloadFile(String url, String path, boolean resume) {
        bytesDownloaded = 0;

        // Check for vaild url's
        if ((url != null) && (url.startsWith("http://rapidshare.com") == true)) {
            // On a null result, the url != null check below fails and the call returns false.
            url = getRapidshareURL(url);
        }

        // Download file from url
        if ((url != null) && (path != null)) {
            try {
                // Resume?
                boolean append = resume;
                if (resume == true) {
                    bytesDownloaded = new File(path).length();
                }

                // Open url connection
                URLConnection connection = (new URL(url)).openConnection();

                // Set range header
                if (bytesDownloaded > 0) {
                    // Must be set before getContentType, which opens the connection. For an offset
                    // of 1000, the header is "bytes=1000-".
                    connection.setRequestProperty("Range", "bytes=" + bytesDownloaded + "-");
                }

                // Get filesize
                String ct = connection.getContentType();
                int cl = connection.getContentLength();

                // Check for real data
                if ((ct.startsWith("text/") == true) || (cl == -1)) {
                    return false;
                }

                // Start over if the server sent the whole file
                if ((bytesDownloaded > 0) && (connection instanceof HttpURLConnection) && (((HttpURLConnection)connection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL)) {
                    bytesDownloaded = 0;
                    append = false;
                }

                // Create data buffer
                byte[] data = new byte[BUFFER_SIZE];

                // Open stream to URL
                InputStream      in  = new BufferedInputStream(connection.getInputStream());
                int              count = 0;
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(path), append));

                // Read data from stream and write it local file
                while ((count = in.read(data, 0, BUFFER_SIZE)) >= 0) {
                    out.write(data, 0, count);
                    bytesDownloaded += count;
                }

                // Close streams
                in.close();
                out.close();

                return true;
            } catch (Exception e) {
                // Any exception, including a null content type, ends here and the call returns
                // false.
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns null on any mismatch: no page, no location marker, or not exactly 7 '|' separated
     * fields.
     */
    private static String getRapidshareURL(String url) {
        // Check input
        if (url != null) {
            // Read rapidshare page
            Debugger.println("FileManager.getRapidshareURL: " + url, Debugger.DEBUG);
            String page = FileManager.readFileFromURL(url);
            if (page != null) {
                int i = page.indexOf("location=\"");
                if (i >= 0) {
                    int l = page.indexOf("\";", i);
                    if (l >= 0) {
                        // Parse location
                        String location = page.substring(i + 10, l);
                        Debugger.println("FileManager.getRapidshareURL: " + location, Debugger.DEBUG);
                        if (location != null) {
                            String[] sp = location.split("\\|");
                            if ((sp != null) && (sp.length == 7)) {
                                // Format url
                                String url2 = "http://rs" + sp[1] + ".rapidshare.com/cgi-bin/rsapi.cgi?sub=download&fileid=" + sp[2] + "&filename=" + sp[3] + "&directstart=1";
                                Debugger.println("FileManager.getRapidshareURL: " + url2, Debugger.DEBUG);

                                // Return url
                                return url2;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    // boolean                                                                      Extract zip file
    public static boolean extractZip(String zipFile, String basePath) {
        bytesExtracted = 0;

        // Check data
        if ((zipFile != null) && (basePath != null)) {
            // Create requested directory if it doesn't exist yet
            if (fileExists(basePath) == false) {
                createDirectory(basePath);
            }

            // Test directory again
            if (fileExists(basePath) == false) {
                return false;
            }

            try {
                ZipInputStream  in               = null;
                ZipEntry        entry = null;
                BufferedOutputStream out = null;
                // Create buffer for data
                byte[]          data = new byte[BUFFER_SIZE];
                int             count = 0;

                // Open zip file
                in = new ZipInputStream(new FileInputStream(zipFile));

                // Extract all files and put them in base directory
                // Read an entry from the zip file
                entry = in.getNextEntry();
                while (entry != null) {
                    // Add directories of the entry to path
                    String fullPath = entry.getName();

                    // Skip entries that resolve outside the base directory
                    if ((fullPath != null) && (isInsideDirectory(basePath, fullPath) == false)) {
                        entry = in.getNextEntry();
                        continue;
                    }

                    String normalizedPath = basePath + "/";

                    if (fullPath != null) {
                        // Creates the entry's parent folders. For "a/b/c.txt" this is base/a/b.
                        // Names with no slash, or with a slash only at index 0, use the base
                        // directory itself.
                        if (fullPath.lastIndexOf("/") > 0) {
                            normalizedPath += fullPath.substring(0, fullPath.lastIndexOf("/"));
                        }
                    }

                    // Create path
                    if (fileExists(normalizedPath) == false) {
                        createDirectory(normalizedPath);
                    }

                    // Check for file
                    if (fullPath.endsWith("/") == false) {
                        // Create file
                        int    length = 0;
                        File   f = new File(fullPath);
                        String root = basePath + "/";

                        // Open destination file
                        out = new BufferedOutputStream(new FileOutputStream(Debugger.getFullPath(root + fullPath)));

                        // Read data from zip and write it to file
                        while ((length = in.read(data, 0, BUFFER_SIZE)) >= 0) {
                            out.write(data, 0, length);
                            bytesExtracted += length;
                        }

                        // Close file
                        out.close();
                    }

                    // Next file
                    entry = in.getNextEntry();
                }

                // Close zip file
                in.close();

                return true;
            } catch (Exception e) {
            }

        }

        return false;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. Exceptions propagate
     * to extractZip, which returns false.
     */
    private static boolean isInsideDirectory(String basePath, String name) throws IOException {
        String base = new File(basePath + "/").getCanonicalPath();
        String target = new File(basePath + "/" + name).getCanonicalPath();
        // The trailing separator keeps "/data/base2" from counting as inside "/data/base". A
        // target equal to the base itself is allowed.
        String prefix = base.endsWith(File.separator) ? base : (base + File.separator);
        return (target.equals(base) || target.startsWith(prefix));
    }

}
