/*
 * Holds one name/value pair of an XML element and formats it as name="value" text. Static helpers
 * build attribute strings for concatenating into a start tag, and convert a Vector to and from one
 * comma-separated value.
 */
package libs.epixx.xml;

import java.util.Vector;

public class XMLAttribute
{
	// Separator of the elements of a vector attribute value; never part of an identifier
	private static final String SEPARATOR = ",";

	private String name;
	private String value;

	public XMLAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public XMLAttribute(XMLAttribute src)
	{
		this(src.name, src.value);
	}

	public String getName() { return name; }

	public String getValue() { return value; }

	public void setName(String name) { this.name = name; }

	// Returns name="value" with the value entity-escaped
	@Override
	public String toString()
	{
		// String.valueOf turns a null value into the text null, so the result is name="null"
		// rather than an exception.
		return name + "=\"" + XMLTree.addEntities(String.valueOf(value)) + "\"";
	}

	// Each static form returns ' name="value"' with one leading space
	public static String toString(String name, String value)
	{
		return " " + new XMLAttribute(name, value);
	}

	public static String toString(String name, int value)
	{
		return toString(name, String.valueOf(value));
	}

	public static String toString(String name, boolean value)
	{
		return toString(name, String.valueOf(value));
	}

	public static String vectorToString(Vector vector)
	{
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < vector.size(); i++)
		{
			if (i > 0)
				ret.append(SEPARATOR);
			ret.append(vector.elementAt(i));
		}
		return ret.toString();
	}

	public static Vector stringToVector(String string)
	{
		Vector ret = new Vector();
		// Null and empty input both give an empty Vector, so an empty Vector survives the round
		// trip through vectorToString's empty string.
		if (string != null && string.length() > 0)
		{
			// Limit -1 keeps trailing empty parts, so "a,,b," gives four elements: a, an empty
			// string, b, an empty string.
			String[] parts = string.split(SEPARATOR, -1);
			for (int i = 0; i < parts.length; i++)
				ret.add(parts[i]);
		}
		return ret;
	}
}
