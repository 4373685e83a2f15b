package libs.epixx.util;

import java.util.Calendar;

/**
 * Produces ids like YYYYMMDD T HHMMSS M nnn, 19 characters in all, where nnn separates ids made in
 * the same second.
 */
public class Identifier {

    // This                                                                         Separators
    public static char TIME_OF_DAY_SEPARATOR = 'T';
    public static char MILLISECOND_SEPARATOR = 'M';

    // Static                                                                       Variables
    private static int    uniquefier = 0;
    /**
     * Holds the last timestamp prefix without the counter, so ids made in the same second can be
     * detected.
     */
    private static String uniqueID = null;

    // String                                                                       Generic
    public static synchronized String createUniqueID() {
        // Get current date and time
        Calendar calendar = Calendar.getInstance();

        // Create the identifier
        String id = (""
                      + formatValue(calendar.get(Calendar.YEAR),         4)
                      + formatValue(calendar.get(Calendar.MONTH) + 1,    2)
                      + formatValue(calendar.get(Calendar.DAY_OF_MONTH), 2)
                      + TIME_OF_DAY_SEPARATOR
                      + formatValue(calendar.get(Calendar.HOUR_OF_DAY),  2)
                      + formatValue(calendar.get(Calendar.MINUTE),       2)
                      + formatValue(calendar.get(Calendar.SECOND),       2)
                      + MILLISECOND_SEPARATOR
                     );

        // Check timestamp against the last one
        if ((uniqueID != null) && (uniqueID.compareTo(id) == 0)) {
            // Increase uniquify number
            ++uniquefier;

            // Wait for a second, if all 1000 numbers have been used
            if (uniquefier == 1000) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                // Retry with a fresh timestamp
                uniquefier = 999;
                return createUniqueID();
            }
        } else {
            // Reset uniquify number
            uniquefier = 0;
        }

        // Store last ID
        uniqueID = id;

        // Return identifier
        return id + formatValue(uniquefier, 3);
    }

    // String                                                                       Specific
    public static String formatValue(int value, int characters) {
        // Parse int to string
        String s = new String("" + value);

        // Format string
        for (int length = s.length(); length < characters; length++) {
            s = ("0" + s);
        }

        // Return formatted string
        return s;
    }

    // String                                                                       Version
    public static String formatVersion(int version) {
        // Version 20 gives "3.0" and 23 gives "3.3". The minor part is only one digit.
        int major = ((version + 10) / 10);
        int minor = version % 10;

        // Return version string from a simple number eg. 3.0 denotes version 20
        return (major + "." + minor);
    }

    // int                                                                          Version
    public static int parseVersion(String version) {
        // Convert version string into a simple number
        return ((10 * Integer.parseInt(version.substring(0, version.indexOf(".")))) - 10
                + Integer.parseInt(version.substring(version.indexOf(".") + 1)));
    }

}
