/*
 * Builds players and KeyConfig objects directly, without a running client. The first test adds one
 * source of score at a time and checks the increase. The second test fills, orders, caps and
 * round-trips the highscore list, including through a saved key configuration with fewer keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.creatures.Statistics;
import libs.epixx.rogue.interfaces.KeyConfig;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.XMLTree;

/**
 * The rules under the death and King screens: what a hero's score counts and
 * how the personal highscores (KeyConfig, saved in confdata) are ordered and kept.
 */
public class HighscoreRulesTest {

	@Test
	public void scoreCountsExperienceTurnsGoldKnowledgeSpellsAndTalents() {
		Singletons.keyConfig = new KeyConfig();
		Player hero = new Player(0);
		int score = hero.getScore();
		hero.gainExperience(10);
		assertEquals(score += 10, hero.getScore());
		// Turns count per whole hundred, so 250 turns add 2.
		hero.incStatistic(Statistics.TURNS_PLAYED, 250); // turns count a point per hundred
		assertEquals(score += 2, hero.getScore());
		hero.incStatistic(Statistics.GOLD_SPENT, 7); // gold spent counts like gold carried
		assertEquals(score += 7, hero.getScore());
		// Each known potion adds 10, each spell 25 and each talent 100.
		hero.setPotionKnown(1, true);
		assertEquals(score += 10, hero.getScore());
		hero.setSpellKnown(1, true);
		assertEquals(score += 25, hero.getScore());
		hero.setTalentKnown(1, true);
		assertEquals(score += 100, hero.getScore());
		hero.setName("Evil Cheater");
		// The cheater's name overrides everything counted so far.
		assertEquals(-666, hero.getScore());
	}

	@Test
	public void highscoresAreSortedWithTheCrownedFirstAndKeptToNinetyNine() {
		KeyConfig config = new KeyConfig();
		assertTrue(config.addHighscore("Conan", 50, false));
		assertTrue(config.addHighscore("Xena", 70, true));
		assertTrue(config.addHighscore("Brak", 50, false));
		// A King score with female set to true is shown as "The Queen" and sorts above every
		// number.
		assertTrue(config.addHighscore("Red", KeyConfig.KING_SCORE, true));
		assertEquals("01. Red ......................... The Queen", config.getHighscore(0));
		assertEquals("02. Xena ............................... 70", config.getHighscore(1));
		// Conan and Brak tie at 50, and the earlier entry stays ahead.
		assertEquals("03. Conan .............................. 50", config.getHighscore(2));
		assertEquals("04. Brak ............................... 50", config.getHighscore(3));
		assertEquals("01. Arthur ....................... The King", KeyConfig.formatHighscore(0, "Arthur", KeyConfig.KING_SCORE, false, false));

		// Together with the four entries already added, this loop fills the list to its cap.
		for (int i = 4; i < KeyConfig.HIGHSCORES; i++)
			assertTrue(config.addHighscore("Hero", 20, false));
		assertFalse(config.addHighscore("Late", 10, false));
		// A new tie sorts below the entries already on the list, so once the list is full it is
		// refused.
		assertFalse(config.addHighscore("Even", 20, false)); // a tie goes below the others, out of the list
		assertEquals(99, config.getHighscores());
		// 30 goes in at the fifth place, below the King and 70, 50 and 50, and the last 20 drops
		// off, so the count stays at 99.
		assertTrue(config.addHighscore("Better", 30, false));
		assertEquals(99, config.getHighscores());
		assertEquals("05. Better ............................. 30", config.getHighscore(4));
		assertEquals("99. Hero ............................... 20", config.getHighscore(98));
		assertNull(config.getHighscore(99));

		KeyConfig saved = new KeyConfig(config.toXMLTree().getRoot()); // as confdata keeps them
		assertEquals(99, saved.getHighscores());
		assertEquals(config.getHighscore(0), saved.getHighscore(0));
		assertEquals(config.getHighscore(98), saved.getHighscore(98));

		String text = saved.toString();
		// Cuts the text just before the second key element and closes the root, so only one key
		// entry is left.
		String oneKey = text.substring(0, text.indexOf("<key ", text.indexOf("<key ") + 1)) + "</keyconfig>"; // as a version with fewer keys saved it
		KeyConfig older = new KeyConfig(new XMLTree(oneKey).getRoot());
		assertEquals(config.getPrimaryKeyCode(0), older.getPrimaryKeyCode(0));
		// Keys absent from the saved data load as UNDEFINED, and saving again reproduces the same
		// text.
		assertEquals(KeyConfig.UNDEFINED, older.getPrimaryKeyCode(32));
		assertEquals(older.toString(), new KeyConfig(older.toXMLTree().getRoot()).toString());
	}
}
