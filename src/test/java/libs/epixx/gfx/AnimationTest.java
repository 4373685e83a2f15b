/*
 * Checks the child list of Animation using LayerAnimation nodes. It covers lookup by index, where
 * negative indexes count from the end, lookup by name beside unnamed children, removal from the
 * end, and swapping by object and by index.
 */
package libs.epixx.gfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import libs.epixx.gfx.animations.LayerAnimation;

public class AnimationTest {
	/**
	 * Every node gets the same bounds; only its name varies, and it may be null.
	 */
	private static Animation layer(String name) throws Exception {
		return new LayerAnimation(0, 0, 10, 10, name);
	}

	@Test
	public void childrenAreFoundFromTheEndAndByNameBesideUnnamedOnes() throws Exception {
		Animation parent = layer("parent"), a = layer(null), b = layer("b");
		parent.addChild(a);
		assertSame(a, parent.getLastChild());
		// With a single child, -1 is that child and -2 is past the start, which gives null.
		assertNull(parent.getChild(-2));
		parent.addChild(b);
		assertSame(a, parent.getChild(-2));
		assertNull(parent.getChild(-3));
		assertSame(b, parent.findChild("b"));
		assertSame(b, parent.removeLastChild());
		assertSame(a, parent.removeLastChild());
		assertEquals(0, parent.countChildren());
	}

	@Test
	public void swappingChildrenSwapsTheFirstOneAndAPairOfTwo() throws Exception {
		Animation parent = layer("parent"), a = layer("a"), b = layer("b"), c = layer("c");
		parent.addChild(a);
		parent.addChild(b);
		parent.swapChildren(a, b);
		assertSame(b, parent.getChild(0));
		assertSame(a, parent.getChild(1));
		assertSame(a, b.getPrev());

		parent.addChild(c);
		// Swaps the first and last positions: [b, a, c] becomes [c, a, b], and the middle child
		// stays where it is.
		parent.swapChildren(0, 2);
		assertSame(c, parent.getChild(0));
		assertSame(a, parent.getChild(1));
		assertSame(b, parent.getChild(2));
		assertEquals(3, parent.countChildren());
	}
}
