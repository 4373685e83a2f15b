package libs.epixx.util;

import java.util.Vector;
import java.util.regex.Pattern;

public class ArrayUtils {

    /**
     * Returns {0, 1, ..., size-1}, so size 4 gives {0, 1, 2, 3}. A size of zero or less gives
     * null, not an empty array.
     */
    public static int[] getSequentialArray(int size) {
        // Create array
        if (size > 0) {
            int[] intArray = new int[size];

            // Init array
            for (int i = 0; i < size; i++) {
                intArray[i] = i;
            }

            // Return array
            return intArray;

        }

        // Return null
        return null;
    }

    /**
     * A random permutation of 0..size-1, so every index appears exactly once. A size below 1 gives
     * null.
     */
    public static int[] getRandomizedArray(int size) {
        // Create and randomize array
        if (size > 0) {
            int[] intArray = getSequentialArray(size);

            // Randomize array
            ArrayUtils.randomize(intArray);

            // Return array
            return intArray;

        }

        // Return null
        return null;
    }

    public static void randomize(int[] intArray) {
        // Check array, do nothing if array is not valid
        if ((intArray != null) && (intArray.length > 1)) {
            // Randomize array
            for (int i = 0; i < intArray.length; i++) {
                // Picks only from the not-yet-placed range i..length-1. This is what makes every
                // order equally likely; picking from the whole array would bias the result.
                int destinationIndex = (int) ((Math.random() * (intArray.length - i)) + i);
                int temp = intArray[i];
                intArray[i] = intArray[destinationIndex];
                intArray[destinationIndex] = temp;
            }

        }
    }

    /**
     * Shuffles in place, so the caller's Vector ends up with the same elements in a new order. A
     * null or empty Vector is left untouched.
     */
    public static void randomizeObjects(Vector array) {
        // Check array, do nothing if array is not valid
        if ((array != null) && (array.size() > 0)) {
            // Create randomized array
            int[] randomArray = getRandomizedArray(array.size());

            // Add elements into temp array
            Vector temp = new Vector();
            for (int i = 0; i < randomArray.length; i++) {
                // The permutation has no repeats, so each element is copied exactly once.
                temp.add(array.elementAt(randomArray[i]));
            }

            // Copy elements back into original array
            array.removeAllElements();
            for (int i = 0; i < randomArray.length; i++) {
                array.add(temp.elementAt(i));
            }

        }
    }

    /**
     * The separator goes only between values, so {1, 2, 3} with ',' gives "1,2,3". A null or empty
     * array gives null.
     */
    public static String arrayToString(int[] intArray, char separator) {
        if ((intArray != null) && (intArray.length > 0)) {
            // Create string
            StringBuffer sb = new StringBuffer();

            // Add integers to string
            sb.append(intArray[0]);
            for (int i = 1; i < intArray.length; i++) {
                sb.append(separator);
                sb.append(intArray[i]);
            }

            // Return string
            return sb.toString();

        }

        // Return null
        return null;
    }

    public static int[] stringToArray(String str, char separator) {
        if (str != null) {
            // Split string into integer strings
            String[] stringArray = str.split(Pattern.quote("" + separator));
            if ((stringArray != null) && (stringArray.length > 0)) {
                // Create array
                int[] intArray = new int[stringArray.length];

                // Convert string to integer
                for (int i = 0; i < stringArray.length; i++) {
                    // An unparsable field, including an empty one between two separators, becomes
                    // Integer.MIN_VALUE and cannot be told apart from a real MIN_VALUE. An empty
                    // input string gives one such entry.
                    try {
                        intArray[i] = Integer.parseInt(stringArray[i]);
                    } catch (Exception e) {
                        // Not an integer
                        intArray[i] = Integer.MIN_VALUE;
                    }
                }

                // Return integer array
                return intArray;

            }
        }

        // Return null
        return null;
    }

}
