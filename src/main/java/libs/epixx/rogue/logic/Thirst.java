/*
 * Tracks a thirst counter that falls on each consume call and maps it onto seven bands of 360
 * points, from Parched at 0 up to Drenched ending at 2519. consume lowers a creature's counter by
 * a rate that rings in equipment slots 7 and 8 can double, triple or zero. It costs 1 health
 * whenever the counter is already outside 0 to 2519, where below 0 means dying of thirst and above
 * 2519 means drowning. For the player it also writes a message and, on death, a cause of death.
 */
package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Equipment;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.interfaces.Singletons;

public class Thirst {
	
	public static final int LEVEL_RANGE = 360;
	public static final int MIN_LEVEL = 0;
	public static final int MAX_LEVEL = 6;
	public static final int MIN_VALUE = 0;
	/**
	 * Equals 7 * LEVEL_RANGE - 1, the top of the Drenched band.
	 */
	public static final int MAX_VALUE = 2519;
	
	/**
	 * Indexed by the constants below; index 3, NOT_THIRSTY, has an empty name, and index 7 names
	 * the state outside all bands.
	 */
	public static final String[] THIRST_LEVELS = new String[] {
			"Parched",
			"Dehydrated",
			"Thirsty",
			"",
			"Satiated",
			"Hydrated",
			"Drenched",
			"Dying"
	};
	
	public static final int PARCHED = 0;
	public static final int DEHYDRATED = 1;
	public static final int THIRSTY = 2;
	public static final int NOT_THIRSTY = 3;
	public static final int SATIATED = 4;
	public static final int HYDRATED = 5;
	public static final int DRENCHED = 6;
	public static final int DYING = 7;
	
	/**
	 * Example: a counter of 1000 lies in 720 to 1079, so isThirsty holds and the other band tests
	 * return false.
	 */
	public static boolean isParched(int thirst) {
		return thirst >= 0 && thirst < LEVEL_RANGE; 
	}
	
	public static boolean isDehydrated(int thirst) {
		return thirst >= LEVEL_RANGE && thirst < (2 * LEVEL_RANGE); 
	}
	
	public static boolean isThirsty(int thirst) {
		return thirst >= (2 * LEVEL_RANGE) && thirst < (3 * LEVEL_RANGE); 
	}
	
	public static boolean isNotThirsty(int thirst) {
		return thirst >= (3 * LEVEL_RANGE) && thirst < (4 * LEVEL_RANGE); 
	}
	
	public static boolean isSatiated(int thirst) {
		return thirst >= (4 * LEVEL_RANGE) && thirst < (5 * LEVEL_RANGE); 
	}
	
	public static boolean isHydrated(int thirst) {
		return thirst >= (5 * LEVEL_RANGE) && thirst < (6 * LEVEL_RANGE); 
	}
	
	public static boolean isDrenched(int thirst) {
		return thirst >= (6 * LEVEL_RANGE) && thirst < 2520; 
	}
	
	public static boolean isDying(int thirst) {
		return thirst < 0 || thirst > MAX_VALUE; 
	}
	
	public static void consume(Creature creature) {
		if (creature == null || creature.isUndead() 
                || creature.isIllusion() || creature.isFriend(Singletons.player)
                || creature.isImmobile()) return;
        
        int thirst = creature.getThirst();
        int consumption = 1;
        Equipment equipment = creature.getEquipment();
        if (equipment != null) {
           consumption = getConsumption(getConsumption(consumption, (Ring) equipment.getItem(7), false),
        		 (Ring) equipment.getItem(8), true);
        }
        // A consumption of 0 leaves the counter unchanged; the dying test below uses the value
        // read before this subtraction.
        creature.setThirst(thirst - consumption);
        
        if (isDying(thirst)) {
            if (creature == Singletons.player) {
            	Player player = Singletons.player;
            	if (player.getThirst() > MAX_VALUE) {
            		Singletons.combatLog.println("You feel like drowned to death.");
            	} else {
            		Singletons.combatLog.println("You feel like dying of thirst.");
            	}
                creature.adjustHealth(-1, null);
			if (player.getHealth() <= 0) {
                    		if (player.getThirst() > MAX_VALUE) {
			    player.setCauseOfDeath(Singletons.getPronounString(0, true) + " drank too much and drowned to death.");
			} else {
			    player.setCauseOfDeath(Singletons.getPronounString(0, true) + " drank too little and died of thirst.");
			}
		    }
            }
            else {
            	creature.adjustHealth(-1, null);
            }
        }
	}
	
    /**
     * Starting from 1, an unblessed ring with bit 0x1000 in slot 7 gives 2, and a ring with bit
     * 0x200000 in slot 8 then gives 6. If either ring zeroes the rate, the result is 0, since the
     * second call multiplies 0. The parity is read from the player's statistic 0 whatever creature
     * is consuming.
     */
    private static int getConsumption(int consumption, Ring ring, boolean second) {
        Player player = Singletons.player;
        if (ring == null || player == null) return consumption;
        int property = ring.getEffect();
        if ((property & 0x1000) > 0 && !ring.isBlessed()) {
            consumption = consumption * 2;
        }
        if ((property & 0x200000) > 0) {
            consumption = consumption * 3;
        }
        if ((property & 0x100000) > 0) {
            boolean evenStatistic = player.getStatistic(0) % 2 == 0;
            if (ring.isBlessed() || (evenStatistic && !second) || (!evenStatistic && second)) {
                // A blessed ring always works; otherwise the parity of statistic 0 picks the hand.
                consumption = 0;
            }
        }
        return consumption;
    }

}
