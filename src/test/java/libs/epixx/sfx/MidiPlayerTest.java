/*
 * Reads a sparse tune into a MidiPlayer and checks that toString() writes it back indented by two
 * spaces per level, with every track and note attribute present. It then reads that output again
 * and expects identical text, so a second round trip changes nothing. The null element between the
 * two tracks must keep its place.
 */
package libs.epixx.sfx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import libs.epixx.xml.XMLTree;

public class MidiPlayerTest {
	@Test
	public void tuneReadFromXmlIsWrittenBackEqual() throws Exception {
		// a sparse tune: missing track and note attributes are written back with their defaults
		String tune = "<player tempo=\"150\" volume=\"90\" transpose=\"12\">\n"
			+ "<track instrument=\"5\" reverb=\"40\" muted=\"true\" hidden=\"3,4\">\n"
			+ "<note value=\"36\" offset=\"2\" length=\"2\" volume=\"100\" balance=\"10\"/><note value=\"38\"/>\n"
			+ "</track>\n<null/>\n<track instrument=\"32\" volume=\"80\"><note value=\"12\" length=\"8\"/></track>\n</player>\n";
		// The defaults shown here are effects 0, pitchbend 8192, track volume 100, balance 64,
		// muted false and hidden empty for tracks, and offset 0, length 4, volume 64 and balance
		// 64 for notes. Given values such as the second track's volume 80 are kept.
		String written = "<player tempo=\"150\" volume=\"90\" transpose=\"12\">\n"
			+ "  <track instrument=\"5\" damper=\"0\" reverb=\"40\" tremolo=\"0\" chorus=\"0\" celeste=\"0\" phaser=\"0\" pitchbend=\"8192\" volume=\"100\" balance=\"64\" muted=\"true\" hidden=\"3,4\">\n"
			+ "    <note value=\"36\" offset=\"2\" length=\"2\" volume=\"100\" balance=\"10\"/>\n"
			+ "    <note value=\"38\" offset=\"0\" length=\"4\" volume=\"64\" balance=\"64\"/>\n"
			+ "  </track>\n"
			+ "  <null/>\n"
			+ "  <track instrument=\"32\" damper=\"0\" reverb=\"0\" tremolo=\"0\" chorus=\"0\" celeste=\"0\" phaser=\"0\" pitchbend=\"8192\" volume=\"80\" balance=\"64\" muted=\"false\" hidden=\"\">\n"
			+ "    <note value=\"12\" offset=\"0\" length=\"8\" volume=\"64\" balance=\"64\"/>\n"
			+ "  </track>\n"
			+ "</player>\n";
		MidiPlayer player = new MidiPlayer(3);
		try {
			player.fromXMLNode(new XMLTree(tune).getRoot());
			assertEquals(written, player.toString());
			player.fromXMLNode(new XMLTree(written).getRoot());
			assertEquals(written, player.toString());
		} finally {
			player.close();
		}
	}
}
