/*
 * Sends diagnostic text to one shared static PrintStream, filtered by a static debug level held
 * between SILENT and ERROR. Callers set the level, may redirect output to a file, and then print;
 * each print method writes "null" for null data. The level, stream, base path and packed flag are
 * class-wide state shared by every caller, and getFullPath prefixes paths with the stored base
 * path.
 */
package libs.epixx.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Debugger {

    /* CONSTANTS */

    // Debug levels
    public static final int                     SILENT                  = 0;
    /**
     * Larger values restrict output further; a message given its own level is shown when the
     * current level is at or below that level.
     */
    public static final int                     FLOOD                   = 1;
    public static final int                     DEBUG                   = 2;
    public static final int                     ERROR                   = 3;
    // Ranges
    public static final int                     FIRST                   = SILENT;
    /**
     * FIRST and LAST mark the valid range, though setDebugLevel checks against SILENT and ERROR
     * directly.
     */
    public static final int                     LAST                    = ERROR;

    /* VARIABLES */

    // this                                                                         Flags
    private static int                          debugLevel;
    /**
     * Only stored and returned here; nothing in this class reads it to change output.
     */
    private static boolean                      packed                  = false;

    // String                                                                       Output
    private static String                       basePath                = null;

    // PrintStream                                                                  Output
    private static PrintStream                  out                     = System.out;

    /* GENERIC */

    // void                                                                         Debug Output
    public static void print(Object data) {
        // Untagged output appears only at ERROR, the highest value setDebugLevel accepts, so at
        // the default SILENT nothing is printed.
        if (debugLevel >= ERROR) {
            // Print data
            if (data != null) {
                out.print(data.toString());
            } else {
                out.print("null");
            }
        }
    }

    public static void print(Object data, int debugLevel) {
        // Prints when debugging is on and the current level is no higher than the message level:
        // at DEBUG, an ERROR message prints but a FLOOD message does not.
        if ((Debugger.debugLevel > SILENT) && (Debugger.debugLevel <= debugLevel)) {
            // Print data
            if (data != null) {
                out.print(data.toString());
            } else {
                out.print("null");
            }
        }
    }

    public static void println(Object data) {
        // Same ERROR-only gate as print(Object), but ends the output with a newline.
        if (debugLevel >= ERROR) {
            // Print data with newline
            if (data != null) {
                out.println(data.toString());
            } else {
                out.println("null");
            }
        }
    }

    public static void println(Object data, int debugLevel) {
        if ((Debugger.debugLevel > SILENT) && (Debugger.debugLevel <= debugLevel)) {
            // Print data with newline
            if (data != null) {
                out.println(data.toString());
            } else {
                out.println("null");
            }
        }
    }

    public static void printStackTrace(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            // Renders the trace into a string so it goes to the configured stream instead of
            // System.err, then passes through println's ERROR-only gate; any failure while
            // rendering is swallowed.
            e.printStackTrace(new PrintWriter(sw));
            println(sw.toString());
        } catch (Exception ignored) {
        }
    }

    public static void printStackTrace(Exception e, int debugLevel) {
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            // Uses print, so no newline is added after the trace text and the level rule of
            // print(Object, int) applies.
            print(sw.toString(), debugLevel);
        } catch (Exception ignored) {
        }
    }

    // int                                                                          Debuglevel
    public static int getDebugLevel() {
        return debugLevel;
    }

    // boolean                                                                      Packed
    public static boolean isPacked() {
        return packed;
    }

    // String                                                                       Basepath
    public static String getBasePath() {
        // A null base path reads as empty, so getFullPath never prefixes "null".
        if (basePath != null) {
            // Return base path
            return basePath;
        }
        // Return empty base path
        return "";
    }

    /**
     * Plain concatenation: base "data/" and path "img.png" give "data/img.png"; with no base path
     * the input comes back unchanged.
     */
    public static String getFullPath(String path) {
        // Return full path
        return (getBasePath() + path);
    }

    // PrintStream                                                                  Outputstream
    public static PrintStream getOutputStream() {
        // Return outputstream
        return out;
    }

    /* SPECIFIC */

    // void                                                                         Debuglevel
    public static void setDebugLevel(int debugLevel) {
        // Set debuglevel
        if ((debugLevel >= SILENT) && (debugLevel <= ERROR)) {
            // Values outside SILENT to ERROR are ignored and the previous level is kept.
            Debugger.debugLevel = debugLevel;
        }
    }

    // void                                                                         Packed
    public static void setPacked(boolean packed) {
        // Set packed status
        Debugger.packed = packed;
    }

    // void                                                                         Basepath
    public static void setBasePath(String basePath) {
        // Set base path, adding a trailing slash if missing
        if ((basePath != null) && (basePath.length() > 0) && (basePath.endsWith("/") == false)) {
            // Correct base path, add trailing slash
            Debugger.basePath = (basePath + "/");
        } else {
            // Null, empty or already slash-terminated values are stored as given; "data" becomes
            // "data/".
            Debugger.basePath = basePath;
        }
    }

    // void                                                                         Outputstream
    public static void setOutputStream(String path) {
        // Close current stream
        closeOutputStream();
        // Create new output stream
        if (path != null) {
            try {
                // If the file cannot be opened the exception is dropped and output stays on
                // System.out, since closeOutputStream already reset it; a null path likewise just
                // reverts to System.out.
                out = new PrintStream(path);
            } catch (Exception e) {
            }
        }
    }

    public static void closeOutputStream() {
        // Reset to the standard stream
        PrintStream outTemp = out;
        // The shared field is switched back before the old stream is closed, and System.out itself
        // is never closed.
        out = System.out;
        // Close previous stream
        if ((outTemp != null) && (outTemp != System.out)) {
            outTemp.close();
        }
    }

}
