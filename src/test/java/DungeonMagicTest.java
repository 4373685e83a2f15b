/*
 * Checks casting, talents and hotkeys, the remaining single key commands, traps and timed effects
 * by pressing keys in a running game and reading the log and the hero's state. One fixture serves
 * the whole class. Before each test, room() gives a fresh 9×9 arena and a hero with full health
 * and energy, no effects and an empty log. Because spells can be fumbled by dice, cast() runs a
 * key sequence and replays it from the same starting state until the fumble message stops
 * appearing. Helpers read the game view's private fields through ClientFixture.field.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.animations.ParticleAnimation;
import libs.epixx.rogue.animations.CastWindowAnimation;
import libs.epixx.rogue.animations.ParticleEffectLayer;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.rogue.logic.AI;

/** Playing in the dungeon: casting (C), talents (X) and hotkeys, the other single keys, traps and effects. */
public class DungeonMagicTest {
	private static DungeonFixture d;
	private Area area;
	private Player hero;

	@BeforeClass
	public static void start() throws Exception {
		d = new DungeonFixture();
	}

	@AfterClass
	public static void stop() throws Exception {
		d.close();
	}

	@Before
	public void room() throws Exception {
		area = d.arena(9, 9);
		hero = d.hero();
		d.run(() -> {
			hero.setStamina(20);
			hero.adjustHealth(hero.getMaxHealth(), null);
			// Effects are removed from index 0 until none are left, so none from an earlier test
			// can skew health or block actions.
			hero.adjustEnergy(hero.getMaxEnergy());
			while (hero.getEffects().getEffectCount() > 0)
				hero.getEffects().removeEffect(0);
		});
		// The log is cleared so that logged() only sees lines from this test.
		d.clearLog();
	}

	/** A giant rat at the offset that can't act. */
	private Creature rat(int dx, int dy) throws Exception {
		Creature rat = d.monster("Giant rat", dx, dy);
		// Paralysed for 50 turns, so the rat neither moves nor fights back while it is the target.
		d.run(() -> rat.getEffects().addStatusEffect(Effects.PARALYSED, 50, 0, null));
		return rat;
	}

	/**
	 * Unlike Runnable, this lets a lambda that presses keys throw the fixture's checked
	 * exceptions.
	 */
	private interface Keys {
		void press() throws Exception;
	}

	/** Casts with the keys, and again from the same start while the dice fumble the cast (two ones: one roll in 36). */
	private void cast(Keys keys) throws Exception {
		CastWindowAnimation window = castWindow();
		// The starting health and tab are recorded so every retry begins from the same state as
		// the first try.
		int health = hero.getHealth(), school = window.getSchool();
		keys.press();
		// Retries at most 5 times, and stops as soon as the last try did not log a fumble.
		for (int i = 0; i < 5 && d.logged("the spell didn't come out right."); i++) {
			d.run(() -> {
				window.setSchool(school);
				// Passing the difference restores the exact starting health: from 12 back to 15,
				// the change is +3.
				hero.adjustHealth(health - hero.getHealth(), null);
				hero.adjustEnergy(hero.getMaxEnergy());
				while (hero.getEffects().getEffectCount() > 0)
					hero.getEffects().removeEffect(0);
			});
			// The fumble line from the failed try is cleared so that only a fresh fumble triggers
			// another retry.
			d.clearLog();
			keys.press();
		}
	}

	private CastWindowAnimation castWindow() throws Exception {
		return (CastWindowAnimation) ClientFixture.field(d.game, "castWindowAnimation");
	}

	@Test
	public void theCastWindowCastsLearnedSpellsOnYourselfAndAtTargets() throws Exception {
		d.run(() -> {
			hero.setSpellKnown(Spells.HEALING_TOUCH, true);
			hero.setSpellKnown(Spells.FLAMING_ORB, true);
			hero.adjustHealth(-10, null);
		});
		int health = hero.getHealth();
		cast(() -> {
			d.key(VK_C);
			// Three Left presses reach tab 0 from any of the four tabs, 0 through 3.
			for (int tab = 0; tab < 3; tab++)
				d.key(VK_LEFT); // from any tab back to the first
			assertEquals(0, castWindow().getSchool()); // Celestial
			// Shift+Enter casts the selected spell on the hero, without asking for a target.
			d.key(VK_SHIFT, VK_ENTER);
		});
		assertTrue(d.lines(), d.logged("You cast healing touch on yourself."));
		assertTrue(hero.getHealth() > health);
		AtomicBoolean started = new AtomicBoolean();
		ParticleEffectLayer effects = d.game.getParticleEffects();
		for (ParticleAnimation effect : (ParticleAnimation[]) ClientFixture.field(effects, "animations"))
			effect.addAnimationListener(e -> started.compareAndSet(false, e.getID() == 1));
		d.run(() -> effects.showEffect(ParticleEffectLayer.WHITE_BUFF_1, hero.getX(), hero.getY(), 0));
		assertTrue("the effect's particle animation started", started.get());

		Creature rat = rat(1, 0);
		cast(() -> {
			d.key(VK_C);
			d.key(VK_RIGHT);
			assertEquals(1, castWindow().getSchool()); // Draconic
			d.key(VK_ENTER);
			assertTrue(d.lines(), d.logged("Select a target to cast flaming orb at and press $7[Enter]$0:"));
			d.key(VK_ENTER);
		});
		assertTrue(d.lines(), d.logged("You cast flaming orb at a giant rat."));
		assertTrue(rat.getHealth() < rat.getMaxHealth());
	}

	@Test
	public void theArcaneTabCastsTheAmuletsSpellWithACooldownAndSilenceStopsCasting() throws Exception {
		Amulet amulet = (Amulet) d.give("Amulet of Evocation");
		d.key(VK_E);
		d.key(VK_ENTER);
		d.key(VK_ESCAPE);
		// Equipping the amulet teaches its spell, which then appears on the Arcane tab.
		assertTrue(d.lines(), d.logged("You learn how to cast elemental orb."));
		Creature rat = rat(2, 0);
		cast(() -> {
			d.key(VK_C);
			for (int tab = 1; tab <= 3; tab++) { // Draconic, Infernal, Arcane
				d.key(VK_RIGHT);
				assertEquals(tab, castWindow().getSchool());
			}
			d.key(VK_ENTER);
			d.key(VK_ENTER);
		});
		assertTrue(d.lines(), d.logged("You cast elemental orb at a giant rat."));
		assertTrue(amulet.getCooldown() > 0);
		d.key(VK_C);
		d.key(VK_ENTER);
		// The refusal message includes the cooldown that the amulet reports at that moment.
		assertTrue(d.lines(), d.logged("The spell is on a cooldown with " + amulet.getCooldown() + " turns remaining."));
		d.run(() -> area.removeCreature(rat));

		d.run(() -> hero.getEffects().addStatusEffect(Effects.SILENCED, 5, 0, null));
		d.key(VK_C);
		assertTrue(d.lines(), d.logged("You can't cast spells while silenced."));
		// Under silence the cast window is never opened.
		assertFalse((Boolean) ClientFixture.field(d.game, "castWindowVisible"));
	}

	@Test
	public void theTalentWindowBindsHotkeysThatUseTheTalent() throws Exception {
		d.give("Mace");
		d.key(VK_E);
		d.key(VK_ENTER); // crushing blow needs a crushing weapon
		d.key(VK_ESCAPE);
		d.run(() -> {
			hero.setTalentKnown(Talents.CRUSHING_BLOW, true);
			hero.setTalentKnown(Talents.DARK_VISION, true);
		});
		// X opens the talent window on Crushing Blow and 1 binds it. Down moves to Dark Vision,
		// which is passive and refused, and a second X closes the window.
		d.key(VK_X);
		d.key(VK_1);
		assertTrue(d.lines(), d.logged("Hotkey 1 is now bound to Crushing Blow."));
		d.key(VK_DOWN);
		d.key(VK_2);
		assertTrue(d.lines(), d.logged("You can't bind a hotkey to a passive talent."));
		d.key(VK_X);

		Creature rat = rat(1, 0);
		d.key(VK_1);
		assertTrue(d.lines(), d.logged("Select a direction to use crushing blow at:"));
		d.key(VK_RIGHT);
		assertTrue(d.lines(), d.logged("a giant rat with"));
		assertTrue(rat.getHealth() < rat.getMaxHealth());
		d.run(() -> area.removeCreature(rat));
	}

	@Test
	public void restSearchJumpLookOrderZoomAndEscape() throws Exception {
		d.run(() -> hero.adjustEnergy(-hero.getMaxEnergy()));
		// The hero rests until energy is no longer 0, for at most 40 turns.
		for (int i = 0; i < 40 && hero.getEnergy() == 0; i++)
			d.key(VK_NUMPAD5);
		assertTrue(d.lines(), d.logged("You rest and feel a bit more energetic."));

		// With the search count at 3, one press of S searches three times, and the test waits for
		// the third log line.
		d.console("/search 3");
		assertTrue(d.lines(), d.logged("Search retries has been set to 3."));
		d.clearLog();
		d.key(VK_S);
		d.app.waitFor(() -> {
			try {
				return d.log(2) != null;
			} catch (Exception e) {
				return false;
			}
		}, "three searches");
		assertEquals("You search your surroundings.", d.log(0));
		assertEquals("You search your surroundings.", d.log(2));
		Trap trap = d.tile(new Trap(Trap.SPIKE_TRAP), -1, 0);
		// Searches up to 30 times until the spike trap is no longer hidden.
		for (int i = 0; i < 30 && trap.isHidden(); i++)
			d.key(VK_S);
		assertTrue(d.lines(), d.logged("You search your surroundings and find a spike trap."));
		// The count goes back to 1 because the fixture carries into the later tests.
		d.console("/search 1");

		int x = hero.getX();
		// Each try puts the hero back in the starting column with full energy, because a short or
		// failed jump leaves them elsewhere and tired. There are at most 40 tries.
		for (int i = 0; i < 40 && !d.logged("You jump over a floor and land on a floor."); i++) { // not short, nor face first
			d.run(() -> {
				hero.setLocation(x, hero.getY());
				hero.adjustEnergy(hero.getMaxEnergy());
			});
			d.key(VK_Q);
			assertTrue(d.lines(), d.logged("to jump at the selected direction."));
			d.key(VK_RIGHT);
		}
		assertTrue(d.lines(), d.logged("You jump over a floor and land on a floor."));

		d.key(VK_V);
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("You see a man looking at himself."));
		d.key(VK_V);
		d.key(VK_ESCAPE);
		assertTrue(d.lines(), d.logged("Action cancelled."));
		assertFalse(d.game.isCursorVisible());

		d.key(VK_Z);
		assertTrue(d.lines(), d.logged("You can't order friends that you don't have."));
		// The dog becomes a friend only so that Z has someone to order.
		Creature dog = d.monster("Dog", 0, 1);
		d.run(() -> hero.addFriend(dog));
		d.key(VK_Z);
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("You order your friends to follow you."));
		d.run(() -> area.removeCreature(dog));

		d.key(VK_CONTROL, VK_ADD);
		// One zoom step in scales the view to 1.125, and one step out returns it to 1.0.
		assertEquals(1.125, d.game.getScaleX(), 0.001);
		d.key(VK_CONTROL, VK_SUBTRACT);
		assertEquals(1.0, d.game.getScaleX(), 0.001);
	}

	@Test
	public void trapsSpringOnTheHeroAndEffectsTickThenWearOff() throws Exception {
		// The trap is placed one step to the right and starts hidden, so stepping there springs it
		// and reveals it.
		Trap spikes = d.tile(new Trap(Trap.SPIKE_TRAP), 1, 0);
		int health = hero.getHealth();
		d.key(VK_RIGHT);
		assertTrue(d.lines(), d.logged("You step on a hidden spike trap."));
		assertTrue(hero.getHealth() < health);
		assertFalse(spikes.isHidden());

		d.tile(new Trap(Trap.BEAR_TRAP), 1, 0);
		d.key(VK_RIGHT);
		assertTrue(d.lines(), d.logged("You step on a hidden bear trap."));
		d.key(VK_Q);
		assertTrue(d.lines(), d.logged("You can't jump while snared."));
		// Removing the tiles under the hero takes away the bear trap and frees the hero for the
		// next steps.
		d.run(() -> area.removeAllTiles(hero.getX(), hero.getY()));

		d.run(() -> {
			hero.adjustHealth(hero.getMaxHealth(), null);
			// Burning lasts 2 turns, so 4 resting turns cover both the damage and the message that
			// it has ended.
			hero.getEffects().addStatusEffect(Effects.ON_FIRE, 2, 1, null);
		});
		assertTrue(hero.isAffectedBy(Effects.ON_FIRE));
		health = hero.getHealth();
		for (int i = 0; i < 4; i++)
			d.key(VK_NUMPAD5);
		assertTrue(d.lines(), d.logged("Fire burns you."));
		assertTrue(d.lines(), d.logged("You are no longer on fire."));
		assertFalse(hero.isAffectedBy(Effects.ON_FIRE));
	}

	@Test
	public void effectsLastTheirTurnsAndThenExpire() throws Exception {
		d.run(() -> hero.getEffects().addStatusEffect(Effects.SILENCED, 3, 0, null));
		assertTrue(d.lines(), d.logged("You are silenced."));
		// Silence lasts 3 turns: it holds before each of the three waits and is gone after the
		// third.
		for (int turn = 1; turn <= 3; turn++) {
			assertTrue("turn " + turn, hero.isSilenced());
			d.key(VK_NUMPAD5);
		}
		assertFalse(hero.isSilenced());
		assertTrue(d.lines(), d.logged("You are no longer silenced."));

		// Effects of four kinds, added through four different calls, each last 2 turns, so three
		// waits must clear all of them.
		int[] effects = { Effects.DEADLY_POISON, Effects.CURSE_OF_HUNGER, Effects.DUNGEON_FEVER, Effects.CHILLED };
		d.run(() -> {
			hero.getEffects().addPoisonEffect(Effects.DEADLY_POISON, 2, 1, null);
			hero.getEffects().addCurseEffect(Effects.CURSE_OF_HUNGER, 2, 0, null);
			hero.getEffects().addDiseaseEffect(Effects.DUNGEON_FEVER, 2, 1, null);
			hero.getEffects().addStatusEffect(Effects.CHILLED, 2, 1, null);
		});
		assertTrue(d.lines(), d.logged("You are poisoned."));
		for (int effect : effects)
			assertTrue("effect " + effect, hero.isAffectedBy(effect));
		for (int turn = 0; turn < 3; turn++)
			d.key(VK_NUMPAD5);
		for (int effect : effects)
			assertFalse("effect " + effect, hero.isAffectedBy(effect));
		assertTrue(d.lines(), d.logged("You are no longer affected by deadly poison."));
		assertTrue(d.lines(), d.logged("You are no longer chilled."));

		d.run(() -> {
			hero.adjustHealth(hero.getMaxHealth(), null); // the poison may have hurt
			hero.getEffects().addDamageEffect(Effects.STAMINA_DAMAGE, 2, 0, null);
		});
		assertEquals(hero.getMaxHealth(), hero.getHealth());
		d.run(() -> hero.getEffects().removeEffect(hero.getEffects().findEffect(Effects.STAMINA_DAMAGE))); // as it wears off
		assertEquals(hero.getMaxHealth(), hero.getHealth()); // the point taken is given back
	}

	@Test
	public void monstersPickAgainWithoutTheSpellsThatFoundNoPlace() throws Exception {
		Creature rat = rat(4, 0);
		d.run(() -> {
			rat.setSpellKnown(Spells.MIRROR_IMAGE, true);
			rat.setSpellKnown(Spells.SUMMON_DAEMON, true);
		});
		// The third argument is a bit mask of spells to skip. Skipping Mirror Image leaves only
		// Summon Daemon, and skipping both with | leaves nothing, which is returned as 0.
		assertEquals(Spells.SUMMON_DAEMON, AI.getRandomDamageSpell(rat, hero, Spells.MIRROR_IMAGE));
		assertEquals(0, AI.getRandomDamageSpell(rat, hero, Spells.MIRROR_IMAGE | Spells.SUMMON_DAEMON));
	}
}
