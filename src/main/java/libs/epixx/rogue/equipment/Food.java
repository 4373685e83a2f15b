/*
 * Models eatable and drinkable items that restore hunger and thirst, have a limited number of
 * portions and can be cooked into fried variants. Restore amounts are stored as regen codes, which
 * consume decodes into a flat bonus plus a dice roll. consume also applies blessing, curse,
 * infection and mushroom side effects, then takes one portion through the checksummed setUseCount.
 * State round-trips through toXMLTree and fromXMLNode, and createFoodList loads the default
 * catalogue from data/foods.xml or builds and saves it when that read returns null.
 */
package libs.epixx.rogue.equipment;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Food extends Item implements Consumable, Cookable {
	/**
	 * consume decodes a regen code as ((code-1)/4)*60 plus ((code-1)%4)+1 six-sided dice times 10,
	 * so code 9 gives 120 + 1D6*10 and code 36 gives 480 + 4D6*10; a code of 0 restores nothing.
	 */
	public static final int REGEN_000_1D6_10 		= 1;
	public static final int REGEN_000_2D6_10 		= 2;
	public static final int REGEN_000_3D6_10 		= 3;
	public static final int REGEN_000_4D6_10 		= 4;
	public static final int REGEN_060_1D6_10 		= 5;
	public static final int REGEN_060_2D6_10 		= 6;
	public static final int REGEN_060_3D6_10 		= 7;
	public static final int REGEN_060_4D6_10 		= 8;
	public static final int REGEN_120_1D6_10 		= 9;
	public static final int REGEN_120_2D6_10 		= 10;
	public static final int REGEN_120_3D6_10 		= 11;
	public static final int REGEN_120_4D6_10 		= 12;
	public static final int REGEN_180_1D6_10 		= 13;
	public static final int REGEN_180_2D6_10 		= 14;
	public static final int REGEN_180_3D6_10 		= 15;
	public static final int REGEN_180_4D6_10 		= 16;
	public static final int REGEN_240_1D6_10 		= 17;
	public static final int REGEN_240_2D6_10 		= 18;
	public static final int REGEN_240_3D6_10 		= 19;
	public static final int REGEN_240_4D6_10 		= 20;
	public static final int REGEN_300_1D6_10 		= 21;
	public static final int REGEN_300_2D6_10 		= 22;
	public static final int REGEN_300_3D6_10 		= 23;
	public static final int REGEN_300_4D6_10 		= 24;
	public static final int REGEN_360_1D6_10 		= 25;
	public static final int REGEN_360_2D6_10 		= 26;
	public static final int REGEN_360_3D6_10 		= 27;
	public static final int REGEN_360_4D6_10 		= 28;
	public static final int REGEN_420_1D6_10 		= 29;
	public static final int REGEN_420_2D6_10 		= 30;
	public static final int REGEN_420_3D6_10 		= 31;
	public static final int REGEN_420_4D6_10 		= 32;
	public static final int REGEN_480_1D6_10 		= 33;
	public static final int REGEN_480_2D6_10 		= 34;
	public static final int REGEN_480_3D6_10 		= 35;
	public static final int REGEN_480_4D6_10 		= 36;

	/**
	 * These flags are read and written through the inherited getProperty and setProperty,
	 * alongside the Item flags.
	 */
	public static final int INFECTIOUS 				= BitDefines.BITS[25];
	public static final int INFECTED 				= BitDefines.BITS[26];
	public static final int MUSHROOM 				= BitDefines.BITS[27];

	/**
	 * Both hold regen codes from the table above; a value of zero skips the matching block in
	 * consume.
	 */
	private int hungerRegen;
	private int thirstRegen;
	/**
	 * useCount is the number of portions left; setUseCount keeps it within 0..maxUseCount, and
	 * consume reports the item as used up when it reaches zero.
	 */
	private int maxUseCount;
	private int useCount;

	/**
	 * A new food has one portion of one and restores nothing until its regen codes are set.
	 */
	public Food() {
		super("food");
		this.hungerRegen = 0;
		this.thirstRegen = 0;
		this.maxUseCount = 1;
		this.useCount = 1;
	}

	public Food(Food food) {
		super(food);
		this.hungerRegen = food.hungerRegen;
		this.thirstRegen = food.thirstRegen;
		this.maxUseCount = food.maxUseCount;
		this.useCount = food.useCount;
	}

	/**
	 * This constructor does not set the four counters before reading the node, so any attribute
	 * the node lacks stays at Java's default of zero; initialize runs after loading.
	 */
	public Food(XMLNode node) {
		super("food");
		fromXMLNode(node);
		initialize();
	}

	/**
	 * The copy keeps the remaining portions and regen codes, and initialize is then run on the
	 * copy.
	 */
	public Item duplicate() {
		Food food = new Food(this);
		food.initialize();
		return food;
	}

	/**
	 * These attribute names must match the ones fromXMLNode reads, or saved items reload without
	 * their counters.
	 */
	public XMLTree toXMLTree() {
		XMLTree tree = super.toXMLTree();
		tree.getRoot().addAttribute("hungerregen", "" + this.hungerRegen);
		tree.getRoot().addAttribute("thirstregen", "" + this.thirstRegen);
		tree.getRoot().addAttribute("maxusecount", "" + this.maxUseCount);
		tree.getRoot().addAttribute("usecount", "" + this.useCount);
		return tree;
	}

	/**
	 * Each attribute is optional, and an absent one leaves the current field value as it is; a
	 * null node is still passed to the superclass.
	 */
	public void fromXMLNode(XMLNode node) {
		super.fromXMLNode(node);
		if(node != null) {
			if(node.getAttribute("hungerregen") != null) {
				this.hungerRegen = node.getIntAttribute("hungerregen");
			}

			if(node.getAttribute("thirstregen") != null) {
				this.thirstRegen = node.getIntAttribute("thirstregen");
			}

			if(node.getAttribute("maxusecount") != null) {
				this.maxUseCount = node.getIntAttribute("maxusecount");
			}

			if(node.getAttribute("usecount") != null) {
				this.useCount = node.getIntAttribute("usecount");
			}
		}
	}

	/**
	 * Only identified items show Fresh for blessed or Rotten for cursed, and blessed is checked
	 * first.
	 */
	public String getName() {
		if(isIdentified()) {
			if(isBlessed())
				return "Fresh " + super.getName();
			else if(isCursed())
				return "Rotten " + super.getName();
		}
		return super.getName();
	}

	/**
	 * Price scales with the portions left, so a base cost of 10 gives 60 with six portions and 40
	 * after two are eaten.
	 */
	public int getBaseCost() {
		return super.getBaseCost() * this.useCount;
	}

	public int getHungerRegen() {
		return this.hungerRegen;
	}

	public int getThirstRegen() {
		return this.thirstRegen;
	}

	public int getMaxUseCount() {
		return this.maxUseCount;
	}

	public int getUseCount() {
		return this.useCount;
	}

	public boolean isInfectious() {
		return getProperty(INFECTIOUS);
	}

	public boolean isInfected() {
		return getProperty(INFECTED);
	}

	public boolean isMushroom() {
		return getProperty(MUSHROOM);
	}

	/**
	 * Uses the unprefixed base name, so the Fresh and Rotten display prefixes do not affect the
	 * match; these names must stay in step with getCookedItem.
	 */
	public boolean isCookable() {
		String name = super.getName();
		if(name.compareTo("Egg") == 0 ||
			name.compareTo("Meat") == 0 ||
			name.compareTo("Blood Cap") == 0)
			return true;
		return false;
	}

	/**
	 * Returns null for any name that isCookable rejects. Otherwise the fried item takes over the
	 * blessing or curse, inspection and identification state, so cooking neither reveals nor hides
	 * these.
	 */
	public Item getCookedItem() {
		String name = super.getName();
		Item item = null;
		if(name.compareTo("Egg") == 0) {
			item = Item.createItem("Fried Egg", true);
		} else if(name.compareTo("Meat") == 0) {
			item = Item.createItem("Fried Meat", true);
		} else if(name.compareTo("Blood Cap") == 0) {
			item = Item.createItem("Fried Cap", true);
		}

		if(item != null) {
			if(isBlessed())
				item.setBlessed(true);
			else if(isCursed())
				item.setCursed(true);
			item.setInspected(isInspected());
			item.setIdentified(isIdentified());
		}
		return item;
	}

	/**
	 * Each setter verifies the stored checksum before the change and rebuilds it afterwards;
	 * writes that bypass these setters, as in the constructors, do not go through that check.
	 */
	public synchronized void setHungerRegen(int hungerRegen) {
		verifyChecksum();
		this.hungerRegen = hungerRegen;
		createChecksum();
	}

	public synchronized void setThirstRegen(int thirstRegen) {
		verifyChecksum();
		this.thirstRegen = thirstRegen;
		createChecksum();
	}

	public synchronized void setMaxUseCount(int maxUseCount) {
		verifyChecksum();
		this.maxUseCount = maxUseCount;
		createChecksum();
	}

	/**
	 * A value outside 0..maxUseCount is ignored without an error, but the checksum is still
	 * rebuilt; setting 7 on a six-portion item leaves the count unchanged.
	 */
	public synchronized void setUseCount(int useCount) {
		verifyChecksum();
		if(useCount >= 0 && useCount <= this.maxUseCount) {
			this.useCount = useCount;
		}
		createChecksum();
	}

	public void setInfectious(boolean infectious) {
		setProperty(INFECTIOUS, infectious);
	}

	public void setInfected(boolean infected) {
		setProperty(INFECTED, infected);
	}

	public void setMushroom(boolean mushroom) {
		setProperty(MUSHROOM, mushroom);
	}

	/**
	 * Only multi-use items show one extra row with the portions left; getViewableRow returns null
	 * for every other case.
	 */
	public int getViewableRowCount() {
		return ((this.maxUseCount>1) ? 1 : 0);
	}

	public String getViewableRow(int row) {
		if(this.maxUseCount>1 && row==0)
			return "Remaining: " + this.useCount + " / " + this.maxUseCount;
		return null;
	}

	/**
	 * Returns true only when this call empties the item, and false when the creature is null, the
	 * item was already empty or portions remain. Messages, sounds and the challenge penalty happen
	 * only for the player, while regen and side effects apply to any creature.
	 */
	public boolean consume(Creature creature) {
		if(creature != null && this.useCount > 0) {
			if(creature == Singletons.player) {
				String name = getName();
				if(isEatable()) {
					SoundDefines.playGulpSound(creature);
					// getName may add a Fresh or Rotten prefix, so a substring test is used here;
					// eating Blood Cap never calls challengeFailed.
					if(name.indexOf("Blood Cap") == -1)
						Singletons.player.challengeFailed(1);
					if(name.compareTo("Food Ration") == 0) {
						if(isInfected())
							Singletons.combatLog.println("You take a bite from the food ration and it tastes strange.");
						else if(isBlessed())
							Singletons.combatLog.println("You take a bite from the food ration and it tastes fresh.");
						else if(isCursed())
							Singletons.combatLog.println("You take a bite from the food ration and it tastes rotten.");
						else
							Singletons.combatLog.println("You take a bite from the food ration.");
					} else {
						if(isInfected())
							Singletons.combatLog.println("You eat " + getPrefixedName(false) + " and it tastes strange.");
						else if(isBlessed())
							Singletons.combatLog.println("You eat " + getPrefixedName(false) + " and it tastes fresh.");
						else if(isCursed())
							Singletons.combatLog.println("You eat " + getPrefixedName(false) + " and it tastes rotten.");
						else
							Singletons.combatLog.println("You eat " + getPrefixedName(false) + ".");

						// Eating raw Meat starts a shirt encounter only for the player, and only
						// when isRedShirt holds, heirloom 2 is not set and equipped slot 5 is
						// empty.
						if(name.compareTo("Meat") == 0 && Singletons.player.isRedShirt() &&
							!Singletons.keyConfig.getHeirloom(2) &&
							Singletons.player.getEquippedItem(5) == null) {
							Singletons.gameAnimation.getArea().handleShirtEncounter(1);
						}
					}
				} else if(isDrinkable()) {
					if(name.indexOf("Blood Cap") == -1)
						Singletons.player.challengeFailed(1);
					if(name.compareTo("Water Flask") == 0) {
						// Pouring the flask over a burning creature douses or weakens the fire
						if(creature.isAffectedBy(60)) {
							SoundDefines.playDouseTorchSound();
							Effect effect = creature.getEffects().findEffect(60);
							int powerLevel = effect.getPowerLevel();
							// Putting out the fire costs one portion more than its power level.
							// With 4 portions against power 2, the effect is removed, 1 portion
							// remains and false is returned.
							if(this.useCount > powerLevel) {
								Singletons.combatLog.println("You pour water on yourself and douse the fire.");
								creature.getEffects().removeEffect(effect);
								setUseCount(this.useCount - (powerLevel + 1));
								// Both fire branches return here, skipping thirst restoration and
								// the usual single-portion decrement.
								return (this.useCount == 0);
							} else {
								// If there are too few portions, all of them go into the fire: 3
								// portions against power 5 leave power 2 and an empty flask, so
								// true is returned.
								Singletons.combatLog.println("You pour water on yourself and weaken the fire.");
								effect.setPowerLevel(powerLevel-this.useCount);
								setUseCount(0);
								return true;
							}
						} else {
							SoundDefines.playDrinkSound(creature);
							if(isInfected())
								Singletons.combatLog.println("You take a sip from the water flask and it tastes strange.");
							else if(isBlessed())
								Singletons.combatLog.println("You take a sip from the water flask and it tastes fresh.");
							else if(isCursed())
								Singletons.combatLog.println("You take a sip from the water flask and it tastes rotten.");
							else
								Singletons.combatLog.println("You take a sip from the water flask.");
						}
					} else {
						SoundDefines.playDrinkSound(creature);
						if(isInfected())
							Singletons.combatLog.println("You drink " + getPrefixedName(false) + " and it tastes strange.");
						else if(isBlessed())
							Singletons.combatLog.println("You drink " + getPrefixedName(false) + " and it tastes fresh.");
						else if(isCursed())
							Singletons.combatLog.println("You drink " + getPrefixedName(false) + " and it tastes rotten.");
						else
							Singletons.combatLog.println("You drink " + getPrefixedName(false) + ".");
					}
				}
			}

			// Set once the hunger block has added the disease, so that the thirst block does not
			// add it again for the same portion.
			int infectedBite = 0;

			// While effect 16 is present, the hunger and thirst blocks below always apply their
			// change, whatever the current level.
			boolean hasEffect16 = false;
			if(creature.getEffects().findEffect(16) != null)
				hasEffect16 = true;

			if(this.hungerRegen > 0) {
				// For Meat, code 14 gives a bonus of (13/4)*60 = 180 and (13%4)+1 = 2 dice, so 180
				// + 2D6*10, which is between 200 and 300.
				int scoreBonus = (((this.hungerRegen - 1) / 4) * 60);
				int scoreInc = scoreBonus + (Dice.roll((((this.hungerRegen - 1) % 4) + 1) + "D6") * 10);
				// A curse turns the same amount into a loss.
				if(isCursed()) {
					scoreInc *= -1;
				}
				// At level 4 or above, the change is skipped entirely, not clamped, if the new
				// value would reach 1800.
				if(hasEffect16 || creature.getHungerLevel() < 4 ||
					creature.getHunger() + scoreInc < 1800) {
					creature.setHunger(creature.getHunger() + scoreInc);
				}

				// The mushroom, infected and blessed outcomes are checked in that order and only
				// one applies, so an infected mushroom gets no disease in this block.
				if(isMushroom()) {
					// Only the player with heritage 1024 set skips the roll; every other creature
					// rolls.
					if(creature != Singletons.player || !Singletons.keyConfig.getHeritage(1024)) {
						// Rolls of 1, 2 and 3 each add a different status effect, 4 and 5 add the
						// same one, and 6 adds nothing; every effect lasts 4D6.
						switch(Dice.roll("D6")) {
						case 1:
							creature.getEffects().addStatusEffect(61, Dice.roll("4D6"), 0, null);
							break;
						case 2:
							creature.getEffects().addStatusEffect(45, Dice.roll("4D6"), 0, null);
							break;
						case 3:
							creature.getEffects().addStatusEffect(46, Dice.roll("4D6"), 0, null);
							break;
						case 4:
						case 5:
							creature.getEffects().addStatusEffect(49, Dice.roll("4D6"), 0, null);
							break;
						}
					}
				} else if(isInfected()) {
					creature.getEffects().addDiseaseEffect(36, Dice.roll("6D6"), 0, null);
					if(creature == Singletons.player)
						Singletons.combatLog.println("You feel a burning stomach ache and your bowel hurts.");
					infectedBite = 1;
				} else if(isBlessed()) {
					// A blessing sets hunger to one below (level+1)*360, so level 2 becomes 1079;
					// at level 7, the level is set to 4 instead.
					int hungerLevel = creature.getHungerLevel();
					if(hungerLevel != 7) {
						creature.setHunger((hungerLevel+1) * 360 - 1);
					} else {
						creature.setHungerLevel(4);
					}
				}
			}

			if(this.thirstRegen > 0) {
				int scoreBonus = (((this.thirstRegen - 1) / 4) * 60);
				// Decoded the same way as hunger: for Water Flask, code 18 gives 240 + 2D6*10.
				int scoreInc = scoreBonus + (Dice.roll((((this.thirstRegen - 1) % 4) + 1) + "D6") * 10);
				if(isCursed()) {
					scoreInc *= -1;
				}
				if(hasEffect16 || creature.getThirstLevel() < 4 ||
					creature.getThirst() + scoreInc < 1800) {
					creature.setThirst(creature.getThirst() + scoreInc);
				}

				// The disease is added here only if the hunger block did not add it, for example
				// for infected drinks or infected mushrooms.
				if(isInfected() && infectedBite == 0) {
					creature.getEffects().addDiseaseEffect(36, Dice.roll("6D6"), 0, null);
					if(creature == Singletons.player)
						Singletons.combatLog.println("You feel a burning stomach ache and your bowel hurts.");
				} else if(isBlessed()) {
					int thirstLevel = creature.getThirstLevel();
					if(thirstLevel != 7) {
						creature.setThirst((thirstLevel+1) * 360 - 1);
					} else {
						creature.setThirstLevel(4);
					}
				}
			}

			// Each call takes one portion, and the item is reported as used up once the count
			// reaches zero.
			setUseCount(this.useCount - 1);
			if(this.useCount == 0) {
				return true;
			}
		}
		return false;
	}


	/**
	 * A tree returned by readData is used as it is. Otherwise the default foods are built, written
	 * back to the same path and returned, so that a later call can read them from the file.
	 */
	public static XMLTree createFoodList() {
		XMLTree tree = Singletons.readData("data/foods.xml");
		if(tree != null)
			return tree;

		// The probability attribute on the root applies to the whole list; each food below also
		// sets its own probability.
		tree = new XMLTree("<list name=\"Food list\" probability=\"4\"/>");

		Food food;

		food = new Food();
		food.setName("Bread");
		food.setLargeImagePath("edibles/bread.png");
		food.setSmallImagePath("edibles/thumbs/bread.png");
		food.setProbability(10);
		food.setSize(1, 1);
		// Property flags are added together; INFECTIOUS marks raw Meat and Egg, and MUSHROOM marks
		// Blood Cap.
		food.setProperties(Item.EATABLE + Item.THROWABLE);
		food.setBaseCost(1);
		food.setHungerRegen(REGEN_120_1D6_10);
		food.setDesc("Tastes a bit dull but keeps the hunger away.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		food = new Food();
		food.setName("Cheese");
		food.setLargeImagePath("edibles/cheese.png");
		food.setSmallImagePath("edibles/thumbs/cheese.png");
		food.setProbability(10);
		food.setSize(1, 1);
		food.setProperties(Item.EATABLE + Item.THROWABLE);
		food.setBaseCost(2);
		food.setHungerRegen(REGEN_120_1D6_10);
		food.setThirstRegen(REGEN_060_1D6_10);
		food.setDesc("This wedge smells like a peasant girl's armpit.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		food = new Food();
		food.setName("Meat");
		food.setLargeImagePath("edibles/meat.png");
		food.setSmallImagePath("edibles/thumbs/meat.png");
		food.setProbability(5);
		food.setSize(1, 1);
		food.setProperties(Item.EATABLE + Item.THROWABLE + INFECTIOUS);
		food.setBaseCost(5);
		food.setHungerRegen(REGEN_180_2D6_10);
		food.setThirstRegen(REGEN_120_1D6_10);
		food.setDesc("Some people have become sick after eating raw meat.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		food = new Food();
		food.setName("Fried Meat");
		food.setLargeImagePath("edibles/friedMeat.png");
		food.setSmallImagePath("edibles/thumbs/friedMeat.png");
		food.setProbability(1);
		food.setSize(1, 1);
		food.setProperties(Item.EATABLE + Item.THROWABLE);
		food.setBaseCost(5);
		food.setHungerRegen(REGEN_180_2D6_10);
		food.setDesc("Fried meat is much safer to eat than raw meat.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		food = new Food();
		food.setName("Egg");
		food.setLargeImagePath("edibles/egg.png");
		food.setSmallImagePath("edibles/thumbs/egg.png");
		food.setProbability(10);
		food.setSize(1, 1);
		food.setProperties(Item.EATABLE + Item.THROWABLE + INFECTIOUS);
		food.setBaseCost(1);
		food.setHungerRegen(REGEN_000_3D6_10);
		food.setThirstRegen(REGEN_000_3D6_10);
		food.setDesc("Some people have become sick after eating a raw egg.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		food = new Food();
		food.setName("Fried Egg");
		food.setLargeImagePath("edibles/friedEgg.png");
		food.setSmallImagePath("edibles/thumbs/friedEgg.png");
		food.setProbability(1);
		food.setSize(1, 1);
		food.setProperties(Item.EATABLE + Item.THROWABLE);
		food.setBaseCost(1);
		food.setHungerRegen(REGEN_000_3D6_10);
		food.setDesc("Fried egg is much safer to eat than a raw egg.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		food = new Food();
		food.setName("Blood Cap");
		food.setLargeImagePath("edibles/bloodCap.png");
		food.setSmallImagePath("edibles/thumbs/bloodCap.png");
		food.setProbability(10);
		food.setSize(1, 1);
		food.setProperties(Item.EATABLE + Item.THROWABLE + MUSHROOM);
		food.setBaseCost(1);
		food.setHungerRegen(REGEN_060_1D6_10);
		food.setThirstRegen(REGEN_060_1D6_10);
		food.setDesc("Blood caps are said to have bad blood in them.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		food = new Food();
		food.setName("Fried Cap");
		food.setLargeImagePath("edibles/friedCap.png");
		food.setSmallImagePath("edibles/thumbs/friedCap.png");
		food.setProbability(1);
		food.setSize(1, 1);
		food.setProperties(Item.EATABLE + Item.THROWABLE);
		food.setHungerRegen(REGEN_060_1D6_10);
		food.setDesc("Frying supposedly removes the bad blood from blood caps.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		food = new Food();
		food.setName("Food Ration");
		food.setLargeImagePath("edibles/foodRation.png");
		food.setSmallImagePath("edibles/thumbs/foodRation.png");
		food.setProbability(10);
		food.setSize(2, 1);
		food.setProperties(Item.EATABLE + Item.THROWABLE);
		food.setBaseCost(10);
		// Food Ration and Water Flask are the only entries with a maximum above one portion, so
		// they are the only ones that show the Remaining row.
		food.setMaxUseCount(6);
		food.setHungerRegen(REGEN_240_2D6_10);
		food.setDesc("A dungeon dweller's food ration is a poor man's feast.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		food = new Food();
		food.setName("Water Flask");
		food.setLargeImagePath("edibles/waterFlask.png");
		food.setSmallImagePath("edibles/thumbs/waterFlask.png");
		food.setProbability(10);
		food.setSize(1, 2);
		food.setProperties(Item.DRINKABLE + Item.THROWABLE);
		food.setBaseCost(10);
		food.setMaxUseCount(6);
		food.setThirstRegen(REGEN_240_2D6_10);
		food.setDesc("Water flask makes well water taste like spring water.");
		tree.getRoot().addChild(food.toXMLTree().getRoot());

		Singletons.writeData("data/foods.xml", tree);

		return tree;
	}
}
