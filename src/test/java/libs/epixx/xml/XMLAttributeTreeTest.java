/*
 * Builds XML from XMLAttribute.toString pieces whose values hold quotes, angle brackets, an
 * ampersand and a non-ASCII letter, adds a child node, then writes the tree out and parses it
 * back. Each value must survive the round trip, and a second write must give the same text. A
 * second test covers an XML declaration, CRLF line breaks inside a tag, a hex character reference
 * and cut-off input.
 */
package libs.epixx.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.Test;

public class XMLAttributeTreeTest {
	@Test
	public void treeWithEscapedAttributesRoundTrips() {
		String text = "say \"hi\" <b> & a=b, caf\u00e9";
		Vector ids = new Vector();
		ids.add("20240101T120000M000");
		ids.add("20240101T120000M001");
		XMLTree tree = new XMLTree("<root" + XMLAttribute.toString("text", text)
			+ XMLAttribute.toString("count", 42) + XMLAttribute.toString("flag", true)
			+ XMLAttribute.toString("ids", XMLAttribute.vectorToString(ids)) + "/>");
		assertNotNull(tree.getRoot());
		XMLNode child = new XMLNode("child");
		child.addAttribute("desc", "1 < 2 & \"3\" > 0");
		tree.getRoot().addChild(child);

		String written = tree.toString();
		XMLTree read = new XMLTree(written);

		XMLNode root = read.getRoot();
		assertNotNull(root);
		assertEquals(text, root.getAttribute("text"));
		assertEquals(42, root.getIntAttribute("count"));
		assertEquals(true, root.getBooleanAttribute("flag"));
		// stringToVector must undo vectorToString exactly, giving back both ids in their order.
		assertEquals(ids, XMLAttribute.stringToVector(root.getAttribute("ids")));
		assertEquals("1 < 2 & \"3\" > 0", root.getChild().getAttribute("desc"));
		assertEquals(written, read.toString());
	}

	@Test(timeout = 5000)
	public void declarationsLineBreaksInTagsHexReferencesAndCutOffText() {
		// The reference &#x41; must be decoded to A inside an attribute.
		XMLNode root = new XMLTree("<?xml version=\"1.0\"?>\r\n<a\r\n x=\"1\"\r\n y=\"&#x41;\" />").getRoot();
		assertEquals("a", root.getName());
		assertEquals("A", root.getAttribute("y"));
		// This line has no assertion. The test's timeout catches a parser that never stops on an
		// unclosed tag.
		new XMLTree("<a><b></b"); // a cut-off file ends the parse
	}
}
