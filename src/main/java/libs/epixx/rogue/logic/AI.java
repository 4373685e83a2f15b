package libs.epixx.rogue.logic;

import java.awt.Rectangle;
import java.util.Vector;

import libs.epixx.gfx.AnimationEvent;
import libs.epixx.rogue.creatures.Boss;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Blood;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Lever;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Shroom;
import libs.epixx.rogue.dungeons.Spawner;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Trigger;
import libs.epixx.rogue.dungeons.Usable;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Food;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Potions;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.util.Debugger;

/**
    This class provides artificial intelligence for non-player creatures.
    Artificial intelligence is a quite complex system with numerous factors
    to take into account.
    The first factors taken into account are dictated by mental states of
    a creature. That is because no matter what the creature sees, hears
    or touches, if it is confused or afraid or charmed or frenzied, it
    behaves accordingly. Then a creature goes through the list of actions
    in a sub-method called "observe". This method looks at factors such as
    its current health, hunger and thirst status, destination (if any), 
    spells known and enemy locations (if any). It also looks for new 
    destinations with what it sees (mushrooms on the ground or dead 
    creatures, for instance). Then if it's finally decided that the 
    creature has no new destination set, it looks for items to equip
    if applicable, moves to a random location, casts buff spells, and
    so on. When the method "observe" returns a list of Decisions, 
    the main method then has to pick a decision and turn it into 
    an action. For instance, a Decision to "cast spell" at location x,y
    will result in casting spell code to be triggered.

    For the purposes of speeding up debugging, you can turn off most
    of the animations that have to do with movement, combat and other
    creature actions by setting "skipAllAnimations" to true;
*/
public class AI
{

 /**
    This variable controls whether or not the game will skip the animations
    that deal with creature movement, along with some of the spell effects. 
*/
 public static boolean skipAllAnimations = false;

 /**
    Set at random on each observation; when true, creatures can see
    invisible enemies.
 */
 private static boolean ignoreInvisibility = false;


 /**
    Check to see if a creature has a melee weapon equipped as a primary weapon.
    
    @param  creature A Creature object.
    @return true if the creature has a melee weapon equipped as a primary
            weapon, false otherwise.
 */
 public static boolean hasMeleeWeaponEquipped (Creature creature)
 {
  if (creature==null) return (false);
  Item mainHandItem = creature.getMainHandItem ();
  if ((mainHandItem!=null) && (mainHandItem instanceof Weapon))
  {
   Weapon weap = (Weapon)mainHandItem;
   if (weap.isMelee ()) return (true);
  }
  return (false);
 }


 /**
    Check to see if a creature has a ranged weapon equipped along with
    correct type of arrows.
    
    @param  creature A Creature object.
    @return true if the creature has a ranged weapon equipped as a primary
            weapon, and if arrows match, false otherwise.
 */
 public static boolean hasRangedWeaponEquipped (Creature creature)
 {
  if (creature==null) return (false);
  Item mainHandItem = creature.getMainHandItem ();
  // A slowed weapon counts as not equipped; canRearmWeapon covers that case.
  Item offhandItem = creature.getOffhandItem ();
  if ((mainHandItem!=null) && (mainHandItem instanceof Weapon)
  && (offhandItem!=null) && (offhandItem instanceof Arrow))
  {
   Weapon weap = (Weapon)mainHandItem;
   Arrow arrow = (Arrow)offhandItem;
   if (weap.arrowsMatch (arrow) && !weap.isSlowed ()) return (true);
  }
  return (false);
 }


 /**
    Check to see if a creature knows any spells that can inflict 
    damage.
    
    @param  creature A Creature object.
    @param  target A Creature object, usually the target of the creature's aggression.
    @return If the creature knows any damage spells that can be cast against
            target, returns true, false otherwise.
 */
 public static boolean isDamageSpellKnown (Creature creature, Creature target)
 {
  if ((creature==null) || (target==null) || (creature.getEnergy ()<=0)) return (false);
  int distX = Math.abs (creature.getX ()-target.getX ());
  int distY = Math.abs (creature.getY ()-target.getY ());
  // Keep these conditions in step with getRandomDamageSpell. castAt asks that method for the
  // actual spell; when it finds none, it gets 0 and rests.
  if (
        (creature.isSpellKnown (4) && (Spells.isHostileAgainst (4, target)))
     || (creature.isSpellKnown (512) && (target.isUndead ()))
     || (creature.isSpellKnown (2048))
     || (creature.isSpellKnown (8192))
     || (creature.isSpellKnown (16384))
     || ((creature.isSpellKnown (1048576)) && (target.isDaemon ()))
     || (creature.isSpellKnown (2097152))
     || ((creature.isSpellKnown (16777216)) && (target.isDaemon ()))
     // Needs a soul gem in the creature's inventory.
     || ((creature.isSpellKnown (67108864)) && (creature.getItemArray ().contains ("Soul Gem")))
     || (creature.isSpellKnown (268435456))
     || (creature.isSpellKnown (536870912))
     // Distance dependent spells.
     || (((distX>=4) || (distY>=4)) && (creature.isSpellKnown (131072)))
     || (((distX<=2) && (distY<=2)) && (creature.isSpellKnown (33554432)))
     || (((distX>=4) || (distY>=4)) && (creature.isSpellKnown (134217728)))
  ) return (true);
  return (false);
 }


 /**
    Look for any damage spells known by the creature that can be cast at
    target.

    @param  creature A Creature object.
    @param  target A Creature object usually the subject of creature's aggression.
    @param  excludedSpell A spell, or combined spell flags, that must not be picked.
    @return An integer number representing a known damage spell that can be cast at
            at the target creature, or 0 if there is none.
 */
 public static int getRandomDamageSpell (Creature creature, Creature target, int excludedSpell)
 {
  if ((creature==null) || (target==null)) return (0);
  Vector<Integer> spellList = new Vector<Integer> ();
  int distX = Math.abs (creature.getX ()-target.getX ());
  int distY = Math.abs (creature.getY ()-target.getY ());

  if ((creature.isSpellKnown (4)) && (Spells.isHostileAgainst (4, target))) spellList.add (new Integer (4));
  if (creature.isSpellKnown (512) && (target.isUndead ())) spellList.add (new Integer (512));
  if (creature.isSpellKnown (2048)) spellList.add (new Integer (2048));
  if (creature.isSpellKnown (8192)) spellList.add (new Integer (8192));
  if (creature.isSpellKnown (16384)) spellList.add (new Integer (16384));
  if ((creature.isSpellKnown (1048576)) && (target.isDaemon ())) spellList.add (new Integer (1048576));
  if (creature.isSpellKnown (2097152)) spellList.add (new Integer (2097152));
  if ((creature.isSpellKnown (16777216)) && (target.isDaemon ())) spellList.add (new Integer (16777216));
  // Needs a soul gem in the creature's inventory.
  if (creature.isSpellKnown (67108864) && (creature.getItemArray ().contains ("Soul Gem"))) spellList.add (new Integer (67108864));
  if (creature.isSpellKnown (268435456)) spellList.add (new Integer (268435456));
  if (creature.isSpellKnown (536870912)) spellList.add (new Integer (536870912));
  // Distance dependent spells, unless excluded.
  if (((distX>=4) || (distY>=4)) && ((excludedSpell & 131072)==0) && (creature.isSpellKnown (131072))) spellList.add (new Integer (131072));
  if (((distX<=2) && (distY<=2)) && (((excludedSpell & 33554432)==0) && (creature.isSpellKnown (33554432)))) spellList.add (new Integer (33554432));
  if ((((distX>=4) || (distY>=4)) && (((excludedSpell & 134217728)==0) && (creature.isSpellKnown (134217728))))) spellList.add (new Integer (134217728));
  if (spellList.size ()>0) return (spellList.elementAt ((int)(Math.random ()*spellList.size ())));
  return (0);
 }


 /**
    Check to see if a creature knows any spells that can heal the targeted
    creature or remove status effects.
    
    @param  creature A Creature object.
    @param  target A Creature object, usually the friend of the casting creature.
    @return If the creature knows any healing or help spells that can be cast against
            target, returns true, false otherwise.
 */
 public static boolean isHealSpellKnown (Creature creature, Creature target)
 {
  if ((creature==null) || (target==null) || (creature.getEnergy ()<=0)) return (false);
  // Only the creature itself or a friend qualifies, and illusions never heal.
  if (((creature!=target) && (!creature.isFriend (target))) || (creature.isIllusion ())) return (false);
  // Check for various heal and help spells with friendly targets.
  if ((creature.isSpellKnown (1) && target.isDiseased ())
  || (creature.isSpellKnown (2) && target.isPoisoned ())
  || (creature.isSpellKnown (4) && (!Spells.isHostileAgainst (4, target)))
  || (creature.isSpellKnown (64) && (target.getHealth () < target.getMaxHealth ()))
  || (creature.isSpellKnown (128) && (target.getHealth () < target.getMaxHealth ()))
  || ((creature.isSpellKnown (256)) && target.getHealth () < target.getMaxHealth () && (!target.isAffectedBy (5)))
  || (creature.isSpellKnown (262144) && (target.isCursed ()))) return (true);
  return (false);
 }


 /**
    Look for any spells that can heal the targeted creature or remove 
    status effects.

    @param  creature A Creature object.
    @param  target A Creature object, usually the friend of the casting creature.
    @return An integer number representing a known heal spell that can be cast at
            at the target creature, or 0 if there is none.
 */
 public static int getRandomHealSpell (Creature creature, Creature target)
 {
  if ((creature==null) || (target==null)) return (0);
  Vector<Integer> spellList = new Vector<Integer> ();
  if ((creature.isSpellKnown (1)) && (target.isDiseased ())) spellList.add (new Integer (1));
  if ((creature.isSpellKnown (2)) && (target.isPoisoned ())) spellList.add (new Integer (2));
  if ((creature.isSpellKnown (4)) && (!Spells.isHostileAgainst (4, target))) spellList.add (new Integer (4));
  if ((creature.isSpellKnown (64)) && (target.getHealth () < target.getMaxHealth ())) spellList.add (new Integer (64));
  if ((creature.isSpellKnown (128)) && (target.getHealth () < target.getMaxHealth ())) spellList.add (new Integer (128));
  if ((creature.isSpellKnown (256)) && (target.getHealth () < target.getMaxHealth ())) spellList.add (new Integer (256));
  if ((creature.isSpellKnown (262144)) && (target.isCursed ())) spellList.add (new Integer (262144));
  if (spellList.size ()>0) return (spellList.elementAt ((int)(Math.random ()*spellList.size ())));
  return (0);
 }


 /**
    Check to see if a creature knows any spells that can buff up the
    targeted creature.

    @param  creature A Creature object.
    @param  target A Creature object, usually the friend of the casting creature.
    @return If the creature knows any buffing spells that can be cast against
            target, returns true, false otherwise.
 */
 public static boolean isBuffSpellKnown (Creature creature, Creature target)
 {
  if ((creature==null) || (target==null)) return (false);
  // There is no energy check here, unlike the heal and damage checks.
  if (((creature!=target) && (!creature.isFriend (target))) || (creature.isIllusion ())) return (false);
  // Check for various buffing spells with friendly targets.
  if ((creature.isSpellKnown (8) && !target.isAffectedBy (1))
  || (creature.isSpellKnown (16) && (!target.isAffectedBy (2)))
  || (creature.isSpellKnown (32) && (!target.isAffectedBy (3)) && (target.isCaster ()))
  || (creature.isSpellKnown (1024) && (!target.isAffectedBy (6)) && 
     (target.isCaster ()))
  || (creature.isSpellKnown (4096) && (!target.isAffectedBy (7)) &&
     (target.isCaster ()))
  || (creature.isSpellKnown (32768) && (!target.isAffectedBy (8)))
  || (creature.isSpellKnown (65536) && (!target.isAffectedBy (9)))
  || (creature.isSpellKnown (8388608) && (!target.isAffectedBy (12)) && 
     (!target.isDaemon ()) && (!target.isUndead ()) && (!target.isMonster ()))) return (true);
  return (false);
 }


 /**
    Look for any buffing spells that can enhance the targeted creature.

    @param  creature A Creature object.
    @param  target A Creature object, usually the friend of the casting creature.
    @return An integer number representing a known buffing spell that can be cast at
            at the target creature, or 0 if there is none.
 */
 public static int getRandomBuffSpell (Creature creature, Creature target)
 {
  if ((creature==null) || (target==null)) return (0);
  Vector<Integer> spellList = new Vector<Integer> ();
  if ((creature.isSpellKnown (8)) && (!target.isAffectedBy (1))) spellList.add (new Integer (8));
  if ((creature.isSpellKnown (16)) && (!target.isAffectedBy (2))) spellList.add (new Integer (16));
  if ((creature.isSpellKnown (32)) && (!target.isAffectedBy (3)) && (target.isCaster ())) 
   spellList.add (new Integer (32));
  if ((creature.isSpellKnown (1024)) && (!target.isAffectedBy (6)) && (target.isCaster ())) 
   spellList.add (new Integer (1024));
  if ((creature.isSpellKnown (4096)) && (!target.isAffectedBy (7)) && (target.isCaster ())) 
   spellList.add (new Integer (4096));
  if ((creature.isSpellKnown (32768)) && (!target.isAffectedBy (8))) spellList.add (new Integer (32768));
  if ((creature.isSpellKnown (65536)) && (!target.isAffectedBy (9))) spellList.add (new Integer (65536));
  if ((creature.isSpellKnown (8388608)) && (!target.isAffectedBy (12)) && (!target.isDaemon ()) &&
     (!target.isUndead ()) && (!target.isMonster ())) spellList.add (new Integer (8388608));
  if (spellList.size ()>0) return (spellList.elementAt ((int)(Math.random ()*spellList.size ())));
  return (0);
 }


 /**
    Check if a creature can obtain line of sight of another creature.
    This method takes into account factors such as whether or
    not the target is visible, whether or not the source creature is able
    to see in the dark, whether or not the target is close enough,
    and whether or not there's something blocking the path of sight.

    @param  area An Area object within which creatures reside.
    @param  src A Creature object.
    @param  target A Creature object.
    @return true if creature can see target, false otherwise.
 */
 public static boolean canSee (Area area, Creature src, Creature target)
 {
  if ((area==null) || (src==null) || (target==null)) return (false);
  if (src.isBlinded ()) return (false);
  if ((target.isInvisible ()) && (!((ignoreInvisibility) && (target.isEnemy (src))))) return (false);
  int dx = target.getX ()-src.getX ();
  int dy = target.getY ()-src.getY ();

  // Invisible targets are seen only as enemies while invisibility is ignored.
  if ((!target.isInvisible ()) || ((ignoreInvisibility) && (target.isEnemy (src))))
  {
   // Beasts see into shadowed tiles; others only if the target is within 2 tiles.
   if ((src.isBeast ()) || (area.getShadowTile (target.getX (), target.getY ())!=1) || (Math.abs (dx)<=2) && (Math.abs (dy)<=2))
   {
    // A line of sight is needed in either direction.
    if ((area.lineOfSight (src.getX (), src.getY (), target.getX (), target.getY (), 1))
    || (area.lineOfSight (target.getX (), target.getY (), src.getX (), src.getY (), 1))) return (true);
   }
  }
  return (false);
 }


 /**
    Check if a creature can see a specific location.

    @param  area An Area object within which creatures reside.
    @param  src A Creature object.
    @param  x X position of target location.
    @param  y Y position of target location.
    @return true if creature can see target location, false otherwise.
 */
 public static boolean canSee (Area area, Creature src, int x, int y)
 {
  if ((area==null) || (src==null)) return (false);
  if (src.isBlinded ()) return (false);
  int dx = x-src.getX ();
  int dy = y-src.getY ();

  // Beasts see into shadowed tiles; others only if the location is within 2 tiles.
  if ((src.isBeast ()) || (Math.abs (dx)<=2) && (Math.abs (dy)<=2) || (area.getShadowTile (x, y)!=1))
  {
   // A line of sight is needed in either direction.
   if ((area.lineOfSight (src.getX (), src.getY (), x, y, 1))
   || (area.lineOfSight (x, y, src.getX (), src.getY (), 1))) return (true);
  }
  return (false);
 }


 /**
    Check if a creature can obtain line of sight of a target that is about to be moved.

    @param  area An Area object within which creatures reside.
    @param  src A Creature object.
    @param  target A Creature object.
    @param  dx Direction of next move as dX value.
    @param  dy Direction of next move as dY value.
    @return true if creature can see target before or after target is moved, false otherwise.
 */
 public static boolean canSeeBeforeOrAfterMove (Area area, Creature src, Creature target, int dx, int dy)
 {
  if ((area==null) || (src==null) || (target==null)) return (false);
  if (src.isBlinded ()) return (false);
  if ((target.isInvisible ()) && (!((ignoreInvisibility) && (target.isEnemy (src))))) return (false);
  // Beasts see into shadowed tiles.
  if ((src.isBeast ()) || (area.getShadowTile (target.getX (), target.getY ())!=1))
  {
   if ((area.lineOfSight (src.getX (), src.getY (), target.getX (), target.getY (), 1))
   || (area.lineOfSight (target.getX (), target.getY (), src.getX (), src.getY (), 1))) return (true);
  }
  // Check after move as well...
  if ((src.isBeast ()) || (area.getShadowTile (target.getX ()+dx, target.getY ()+dy)!=1))
  {
   if ((area.lineOfSight (src.getX (), src.getY (), target.getX ()+dx, target.getY ()+dy, 1))
   || (area.lineOfSight (target.getX ()+dx, target.getY ()+dy, src.getX (), src.getY (), 1))) return (true);
  }
  return (false);
 }


 /**
    Check whether or not creature can flee in the opposite direction of
    the target creature. 
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object.
    @param  target A Creature object, usually the subject of creature's aggression.
    @return true if the creature can flee target, false otherwise.
 */
 public static boolean canFlee (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  int refX = creature.getX ();
  int refY = creature.getY ();
  // Get a location away from the target in the opposite direction.
  if ((area.getRunAwayLocation (refX, refY, refX-target.getX (), refY-target.getY (), false)!=null)
  && ((creature.isFast ()) || (!target.isFast ()))) return (true);
  return (false);
 }


 /**
    Determine if a creature can rest to recuperate. The creature has to
    have its energy below maximum and must not be at the worst hunger
    or thirst level. Alternatively, the creature's health has to be
    below maximum and hunger and thirst levels have to be moderate for
    the creature to recuperate by resting.
    
    @param  creature A Creature object.
    @return true if creature can rest, false otherwise.
 */
 public static boolean canRest (Creature creature)
 {
  if (creature==null) return (false);
  int hungerLev = creature.getHungerLevel ();
  int thirstLev = creature.getThirstLevel ();
  // Energy below maximum allows rest unless hunger or thirst level is 7. Missing health needs both
  // levels at 3 or 4, with at least one of them at 4. So hunger 4 with thirst 3 rests, while
  // hunger 3 with thirst 3 does not.
  if (((creature.getEnergy ()<creature.getMaxEnergy ()) && (hungerLev!=7) && (thirstLev!=7))
  || ((creature.getHealth ()<creature.getMaxHealth ()) && ((hungerLev==4) || (thirstLev==4))
  && ((hungerLev==3) || (hungerLev==4)) && ((thirstLev==3) || (thirstLev==4)))) return (true);
  return (false);
 }


 /**
    Check if creature can cast at target creature. Creature needs to be a caster,
    have at least 1 energy, be able to cast, be adjacent to the target unless
    it has a talent or effect allowing otherwise, and have line of sight
    to a target within 8 tiles.
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object.
    @param  target A Creature object, usually the subject of creature's aggression.
    @return true if creature can cast at target, false otherwise.
 */
 public static boolean canCastAt (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  int dx = Math.abs (target.getX ()-creature.getX ());
  int dy = Math.abs (target.getY ()-creature.getY ());
  if (!creature.isCaster ()) return (false);
  if (creature.getEnergy ()<=0) return (false);
  if ((!creature.isTalentKnown (131072)) && ((creature.isSilenced ()) || (creature.isPolymorphed ()))) return (false);
  // Casting beyond adjacent tiles needs talent 65536 or effect 3. The 8 tile limit is checked
  // after line of sight.
  if ((!(dx<=1) || !(dy<=1)) && (!creature.isTalentKnown (65536)) && (!creature.isAffectedBy (3))) return (false);
  if (!canSee (area, creature, target)) return (false);
  if ((dx>8) || (dy>8)) return (false);
  return (true);
 }


 /**
    Check if creature is able to shoot at target with a ranged weapon.
    
    @param  area An Area object within which creatures reside.
    @param  creature A ranged Creature object that has at least one ranged weapon equipped.
    @param  target A Creature object, usually the subject of creature's aggression.
    @return true if creature can shoot at target, false otherwise.
 */
 public static boolean canShootAt (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  int dx = Math.abs (target.getX ()-creature.getX ());
  int dy = Math.abs (target.getY ()-creature.getY ());
  // Target must be visible, creature must have a ranged
  // weapon equipped, and target must be within 8 tiles.
  if (!canSee (area, creature, target)) return (false);
  if (!hasRangedWeaponEquipped (creature)) return (false);
  if ((dx>8) || (dy>8)) return (false);
  return (true);
 }


 /**
    Check if creature is able to throw a thrown weapon at target creature.
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object that has at least one thrown weapon.
    @param  target A Creature object, usually the subject of creature's aggression.
    @return true if creature can throw at target, false otherwise.
 */
 public static boolean canThrowAt (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  int dx = Math.abs (target.getX ()-creature.getX ());
  int dy = Math.abs (target.getY ()-creature.getY ());
  // Target must be visible, creature must have thrown weapons, 
  // and target must be within 5 tiles but not adjacent.
  if (!canSee (area, creature, target)) return (false);
  if (!creature.getItemArray ().containsThrownWeapons ()) return (false);
  if ((dx>5) || (dy>5)) return (false);
  // The range is 2 to 5 tiles on the larger axis: (1, 2) is allowed, while (1, 1) and (6, 0) are
  // not.
  if ((dx<=1) && (dy<=1)) return (false);
  return (true);
 }


 /**
    Check if creature is able to zap a wand at target creature.
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object that has at least one wand.
    @param  target A Creature object, usually the subject of creature's aggression.
    @return true if creature can zap at target, false otherwise.
 */
 public static boolean canZapWandAt (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  if (!creature.isTalentKnown (4096)) return (false);
  int dx = Math.abs (target.getX ()-creature.getX ());
  int dy = Math.abs (target.getY ()-creature.getY ());
  // Creature must have a charged wand, target must be visible, not adjacent,
  // and within 8 tiles.
  Item wand = creature.getItemArray ().getFirstItemByType ("wand");
  if ((wand==null) || (!(wand instanceof Wand))) return (false);
  if ((dx<=1) && (dy<=1)) return (false);
  if (((Wand)wand).getCharges ()<=0) return (false);
  if (!canSee (area, creature, target)) return (false);
  if ((dx>8) || (dy>8)) return (false);
  // Some wand effects are not zapped.
  if (((Wand)wand).getEffect ()==4) return (false);
  if (((Wand)wand).getEffect ()==524288) return (false);
  return (true);
 }


 /**
    Check if creature is able to cast a scroll at target creature.
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object that has at least one scroll.
    @param  target A Creature object.
    @return true if creature can cast a scroll at target, false otherwise.
 */
 public static boolean canCastScrollAt (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  if (!creature.isTalentKnown (4096)) return (false);
  int dx = Math.abs (target.getX ()-creature.getX ());
  int dy = Math.abs (target.getY ()-creature.getY ());
  // Creature must have a scroll and be able to speak, target must be visible,
  // not adjacent, and within 8 tiles.
  Item scroll = creature.getItemArray ().getFirstItemByType ("scroll");
  if ((scroll==null) || (!(scroll instanceof Scroll))) return (false);
  if ((dx<=1) && (dy<=1)) return (false);
  if ((creature.isSilenced ()) || (creature.isPolymorphed ())) return (false);
  if (!canSee (area, creature, target)) return (false);
  if ((dx>8) || (dy>8)) return (false);
  int effectIndex = ((Scroll)scroll).getEffect ();
  // These two effects return true as soon as the shared checks pass, whether the target is a
  // friend or a foe.
  if (effectIndex==262144) return (true);
  if (effectIndex==131072) return (true);
  // Dead targets take the hostile branch, which is where effect 4 on a dead Human is accepted.
  if ((!target.isEnemy (creature)) && (!target.isDead ()))
  // Target is a friend. Look for beneficial spell scrolls.
  {
   if (((effectIndex==256) && (target.getEffects ().findMagicEffect ()!=null) && (!Scrolls.isHostileAgainst (256, target)))
   || ((effectIndex==2048) && (creature==target))
   || ((effectIndex==8192) && (creature==target))
   || ((effectIndex==16384) && (creature==target))) return (true);
  }
  else
  // Target is a hostile or dead. Look for offensive spell scrolls.
  {
   if (((effectIndex==4) && (target.isDead () && (target instanceof Human)))
   || ((effectIndex==8) && (!creature.isDaemon ()) && (target.isDaemon ()))
   || ((effectIndex==16) && (target.isCursed ()))
   || ((effectIndex==128) && (target.getHealth ()>creature.getHealth ()))
   || ((effectIndex==256) && (Scrolls.isHostileAgainst (256, target)))
   || ((effectIndex==32768) && (!target.isAffectedBy (62)))
   || ((effectIndex==524288) && (!creature.isUndead ()) && (target.isUndead ())))
    return (true);
  }
  return (false);
 }


 /**
    Check if creature is able to drink a potion.
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object.
    @param  target A Creature object, usually the subject of creature's aggression.
    @return true if creature can drink a potion, false otherwise.
 */
 public static boolean canDrinkPotion (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  int dx = Math.abs (target.getX ()-creature.getX ());
  int dy = Math.abs (target.getY ()-creature.getY ());
  boolean curePotionKnown = creature.getItemArray ().contains (Potions.getName (1));
  boolean healPotionKnown = creature.getItemArray ().contains (Potions.getName (1024));
  boolean energyPotionKnown = creature.getItemArray ().contains (Potions.getName (256));
  boolean speedPotionKnown = creature.getItemArray ().contains (Potions.getName (2097152));
  Item potion = creature.getItemArray ().getFirstItemByType ("potion");
  // Helpful potions are only drunk when the target is not close on both axes.
  if ((dx>1) && (dy>1))
  {
   if (((creature.isPoisoned ()) || (creature.isDiseased ())) && (curePotionKnown)) return (true);
   if ((creature.getHealth ()<creature.getMaxHealth ()) && (healPotionKnown)) return (true);
   if ((creature.getEnergy ()<creature.getMaxEnergy ()) && (energyPotionKnown)) return (true); 
   if ((!creature.isFast ()) && (speedPotionKnown)) return (true);
  }
  // Only the first carried potion is checked here. Any effect bit inside 0xec0fa makes the
  // creature drink it at any distance. drinkPotion tests the same mask before showing text.
  if ((potion!=null) && (potion instanceof Potion))
   if ((((Potion)potion).getEffect () & 0xec0fa) > 0) return (true);
  return (false);
 }


 /**
    Check if creature is able to cast a blink spell at a target whose
    shortest path is more than 4 and no more than 8 steps long, landing
    next to the target on a visible location.
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object.
    @param  target A Creature object, usually the subject of creature's aggression.
    @return true if creature can blink towards target, false otherwise.
 */
 public static boolean canBlinkAt (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  if (creature.getEnergy ()<=0) return (false);
  if (!creature.isTalentKnown (65536)) return (false);
  if (!creature.isSpellKnown (33554432)) return (false);
  if (!canSee (area, creature, target)) return (false);
  Vector shortestEnemyPath = area.getShortestPath (creature.getX (), creature.getY (), target.getX (), target.getY ());
  // Node 0 is the creature's own tile, so 5 to 8 nodes mean 4 to 7 moves. Node size-2 is one step
  // short of the target.
  if ((shortestEnemyPath!=null) && (shortestEnemyPath.size ()>4) && (shortestEnemyPath.size ()<=8))
  {
   // The blink point is the last step before the target and must be visible.
   Location blinkPoint = (Location)(shortestEnemyPath.elementAt (shortestEnemyPath.size ()-2));
   if ((blinkPoint!=null) && (canSee (area, creature, blinkPoint.x, blinkPoint.y))) return (true);
  }
  return (false);
 }


 /**
    Check if creature is able to charge towards a target whose shortest
    path has 3 or 4 nodes.
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object.
    @param  target A Creature object, usually the subject of creature's aggression.
    @return true if creature can charge towards target, false otherwise.
 */
 public static boolean canChargeAt (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  if (creature.getEnergy ()<=0) return (false);
  if (!creature.isTalentKnown (64)) return (false);
  if (!canSee (area, creature, target)) return (false);
  Vector shortestEnemyPath = area.getShortestPath (creature.getX (), creature.getY (), target.getX (), target.getY ());
  // 3 or 4 nodes are 2 or 3 moves, closer than the 5 node minimum of canBlinkAt.
  if ((shortestEnemyPath!=null) && ((shortestEnemyPath.size ()==3) || (shortestEnemyPath.size ()==4)))
   return (true);
  return (false);
 }


 /**
    Check if creature is able to perform a quick shot at target. Creature must 
    have quick shot talent, use a ranged weapon that is not slow, be within
    3 tiles of the target, and be able to flee.
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object.
    @param  target A Creature object, usually the subject of creature's aggression.
    @return true if creature can fire a quick shot, false otherwise.
 */
 public static boolean canQuickShotAt (Area area, Creature creature, Creature target)
 {
  if ((area==null) || (creature==null) || (target==null)) return (false);
  if ((creature.isQuickMoving ()) || (creature.isQuickShooting ())) return (false);
  if (creature.getEnergy ()<=0) return (false);
  if (!creature.isTalentKnown (4)) return (false);
  int dx = Math.abs (target.getX ()-creature.getX ());
  int dy = Math.abs (target.getY ()-creature.getY ());
  if ((dx>3) || (dy>3)) return (false);
  if (!canSee (area, creature, target)) return (false);
  // The creature moves first and shoots on the next turn.
  if ((!hasRangedWeaponEquipped (creature)) || (((Weapon)creature.getMainHandItem ()).isSlow ())) return (false);
  if (!canFlee (area, creature, target)) return (false);
  return (true);
 }


 /**
    Check if creature is able to move silently, that is, it is not hidden
    and none of its enemies has line of sight to it, or it is already hidden.
    
    @param  area An Area object within which creatures reside.
    @param  creature A Creature object.
    @return true if creature can move silently, false otherwise.
 */
 public static boolean canMoveSilently (Area area, Creature creature)
 {
  if ((area==null) || (creature==null)) return (false);
  // Player's friends never move silently.
  if ((creature.isFriend (Singletons.player)) || (!creature.isTalentKnown (2048)) || (creature.getEnergy ()<=0)) return (false);
  boolean enemyInView = false;
  if (!creature.isHidden ())
  {
   int enemyCount = creature.getEnemyCount ();
   for (int e=0; e<enemyCount; e++)
   {
    Creature foe = area.getCreature (creature.getEnemy (e));
    // Line of sight is tried in both directions, as in canSee, but without the shadow and
    // blindness checks.
    if ((foe!=null) && ((area.lineOfSight (creature.getX (), creature.getY (), foe.getX (), foe.getY (), 1)) 
    || (area.lineOfSight (foe.getX (), foe.getY (), creature.getX (), creature.getY (), 1))))
    {
     enemyInView = true;
     break;
    }
   }
  }
  return (!enemyInView);
 }


 /**
    Check if creature carries a melee weapon it could equip.
    
    @param  creature A Creature object.
    @return true if creature can equip a melee weapon, false otherwise.
 */
 public static boolean canEquipMeleeWeapon (Creature creature)
 {
  if ((creature==null) || (!creature.getItemArray ().containsMeleeWeapons ())) return (false);
  return (true);
 }


 /**
    Check if creature carries a ranged weapon it could equip.
    
    @param  creature A Creature object.
    @return true if creature can equip a ranged weapon, false otherwise.
 */
 public static boolean canEquipRangedWeapon (Creature creature)
 {
  if ((creature==null) || (!creature.getItemArray ().containsRangedWeapons ())) return (false);
  return (true);
 }


 /**
    Check if a ranged creature using its secondary weapon set can switch
    back to the primary set, which holds a ranged weapon with matching
    arrows or bolts in the inventory.
    
    @param  creature A Creature object.
    @return true if creature can equip primary weapon, false otherwise.
 */
 public static boolean canEquipPrimaryWeapon (Creature creature)
 {
  if (creature==null) return (false);
  if ((!creature.isRanged ()) || (!creature.getEquipment ().isSecondaryWeaponSet ())) return (false);
  Item weaponInSlot = creature.getEquipment ().getItem (0);
  if ((weaponInSlot==null) || (!(weaponInSlot instanceof Weapon))) return (false);
  if (!((Weapon)weaponInSlot).isRanged ()) return (false);
  if ((((Weapon)weaponInSlot).usesArrows ()) && (creature.getItemArray ().containsArrows ())) return (true);
  if ((((Weapon)weaponInSlot).usesBolts ()) && (creature.getItemArray ().containsBolts ())) return (true);
  return (false);
 }


 /**
    Check if a ranged creature can switch to its secondary weapon set.
    
    @param  creature A Creature object.
    @return true if creature can swap to secondary weapon, false otherwise.
 */
 public static boolean canEquipSecondaryWeapon (Creature creature)
 {
  if (creature==null) return (false);
  // Creature must be ranged, use the primary set and have no usable ranged weapon equipped.
  if ((creature.isRanged ()) && (!creature.getEquipment ().isSecondaryWeaponSet ())
  && (!hasRangedWeaponEquipped (creature))) return (true);
  return (false);
 }


 /**
    Check if creature can equip some items from its own inventory (weapons,
    shields, helmet, armour, amulet and rings).
    
    @param  creature A Creature object.
    @return true if creature can equip some items from its own inventory, false otherwise.
 */
 public static boolean canEquipItems (Creature creature)
 {
  if ((creature==null) || (!creature.isHumanoid ())) return (false);
  ItemArray itemArray = creature.getItemArray ();
  // No main hand item.
  if ((creature.getMainHandItem ()==null) && ((itemArray.containsMeleeWeapons ()) || (itemArray.containsRangedWeapons ()))) return (true);
  Item mainWeapon = creature.getMainHandItem ();
  Item offhandItem = creature.getOffhandItem ();
  boolean mainWeaponIsSmall = false;
  boolean mainWeaponIsTwoHanded = false;
  if ((mainWeapon!=null) && (mainWeapon instanceof Weapon))
  {
   mainWeaponIsSmall = ((Weapon)mainWeapon).isSmall ();
   mainWeaponIsTwoHanded = ((Weapon)mainWeapon).isTwoHanded ();
  }
  if ((creature.isTalentKnown (512)) && (!mainWeaponIsTwoHanded) && (offhandItem==null) && (itemArray.containsLargeMeleeWeapons ())) return (true);
  if ((creature.isTalentKnown (128) || (creature.isTalentKnown (256))) && (mainWeaponIsSmall) && (itemArray.containsMediumMeleeWeapons ())) return (true);
  if (creature.isTalentKnown (524288))
  {
   if ((mainWeaponIsTwoHanded) && (itemArray.containsSmallMeleeWeapons ())) return (true);
   if ((mainWeaponIsSmall) && (offhandItem==null) && (itemArray.containsSmallMeleeWeapons ())) return (true);
  }
  if ((creature.isTalentKnown (1024) || (creature.isMelee ())) && (!mainWeaponIsTwoHanded) && (offhandItem==null) && (itemArray.containsShields ())) return (true);
  // Empty helmet slot.
  if ((creature.getEquippedItem (4)==null) && (itemArray.containsHelmets ())) return (true);
  // Empty armour slot.
  if ((creature.getEquippedItem (5)==null) && (itemArray.containsArmours ())) return (true);
  // Empty amulet slot.
  if (creature.getEquippedItem (6)==null)
  {
   Amulet amul = (Amulet)itemArray.getFirstAmulet (true);
   // An amulet with any bit of 0x84042 in its effect is never chosen. equipItem uses the same
   // mask, so the two must change together.
   if ((amul!=null) && ((amul.getEffect () & 0x84042) == 0)) return (true);
  }
  // Empty first ring slot.
  if (creature.getEquippedItem (7)==null)
  {
   Ring ring = (Ring)itemArray.getFirstRing (true);
   if ((ring!=null) && ((ring.getEffect () & 0x202900) == 0)) return (true);
  }
  // Empty second ring slot.
  if (creature.getEquippedItem (8)==null)
  {
   // Both ring slots ask for the same first ring, so the second slot sees the same candidate as
   // the first.
   Ring ring = (Ring)itemArray.getFirstRing (true);
   if ((ring!=null) && ((ring.getEffect () & 0x202900) == 0)) return (true);
  }
  return (false);
 }


 /**
    Check if creature can equip arrows or bolts for its ranged weapon
    while its offhand is empty.
    
    @param  creature A Creature object.
    @return true if creature can equip some arrows.
 */
 public static boolean canEquipArrows (Creature creature)
 {
  if (creature==null) return (false);
  Item wpn = creature.getMainHandItem ();
  Item arrow = creature.getOffhandItem ();
  if ((wpn==null) || !(wpn instanceof Weapon) || (arrow!=null)) return (false);
  if (!((Weapon)wpn).isRanged ()) return (false);
  if ((((Weapon)wpn).usesArrows ()) && (creature.getItemArray ().containsArrows ())) return (true);
  if ((((Weapon)wpn).usesBolts ()) && (creature.getItemArray ().containsBolts ())) return (true);
  return (false);
 }


 /**
    Check if creature has matching arrows equipped but its weapon is
    slowed, so it has to rearm.

    @param  creature A Creature object.
    @return true if creature can rearm its weapon.
 */
 public static boolean canRearmWeapon (Creature creature)
 {
  if (creature==null) return (false);
  Item wpn = creature.getMainHandItem ();
  Item arrow = creature.getOffhandItem ();
  if ((wpn==null) || !(wpn instanceof Weapon) || ((arrow==null) || !(arrow instanceof Arrow))) return (false);
  if (!((Weapon)wpn).arrowsMatch ((Arrow)arrow)) return (false);
  if (!((Weapon)wpn).isSlowed ()) return (false);
  return (true);
 }


 /**
    Examine the surroundings (or in some cases, current destination of the
    creature) to determine whether or not there are enemies or items to loot
    or corpses to consume near the creature or friends to heal,
    or the creature needs to rest due to low energy or hunger/thirst.

    @param  area An Area object within which creatures reside.
    @param  creature A Creature object.
    @return A vector containing the list of possible decisions with their chances,
            or null if nothing is to be done.
 */
 public static Vector observe (Area area, Creature creature)
 {
  if ((area==null) || (creature==null)) return (null);
  // A fresh 50 percent roll is made for each observation. The flag is static and stays as it is
  // until the next observe call, for every creature. So canSee and canSeeBeforeOrAfterMove calls
  // made later from act also use this roll.
  ignoreInvisibility = (Math.random ()>=0.5);
  Vector actions = new Vector ();

  // Creature's mental state overrides its own self-preservation skills.
  if (!creature.isImmobile ())
  {
   // Mental states are checked in this order and the first match wins: a blinded creature that is
   // also afraid acts confused. Immobile creatures skip all of them.
   if ((creature.isBlinded ()) || (creature.isConfused ()))
   {
    actions.add (new Decision (0, 100));
    return (actions);
   }
   if (creature.isAfraid ())
   {
    actions.add (new Decision (1, 100));
    return (actions);
   }
   if (creature.isCharmed ())
   {
    actions.add (new Decision (2, 100));
    return (actions);
   }
   if (creature.isEnvious ())
   {
    actions.add (new Decision (3, 100));
    return (actions);
   }
   if (creature.isFrenzied ())
   {
    actions.add (new Decision (4, 100));
    return (actions);
   }
   if (creature.isReckless ())
   {
    actions.add (new Decision (5, 100));
    return (actions);
   }
   if (creature.isGreedy ())
   {
    actions.add (new Decision (6, 100));
    return (actions);
   }
   if (creature.isLustful ())
   {
    actions.add (new Decision (7, 100));
    return (actions);
   }
  }

  int refX = creature.getX ();
  int refY = creature.getY ();
  Creature nearestEnemy = null;
  int foodLevel = creature.getHunger ();
  int waterLevel = creature.getThirst ();
  boolean hungry = (Hunger.isFamished (foodLevel) || Hunger.isStarving (foodLevel) || Hunger.isHungry (foodLevel));
  boolean thirsty = (Thirst.isParched (waterLevel) || Thirst.isDehydrated (waterLevel) || Thirst.isThirsty (waterLevel));
  boolean stuck = false;
  Tile dungeonTile = area.getTile (creature.getX (), creature.getY ());
  if (Actions.canSnare (dungeonTile, creature)) stuck = true;
  Debugger.println ("  "+creature+"'s health = "+creature.getHealth ()+", energy = "+creature.getEnergy (), 2);
  Debugger.println ("  "+creature+"'s hunger value = "+foodLevel+", hungry = "+hungry, 2);
  Debugger.println ("  "+creature+"'s thirst value = "+waterLevel+", thirsty = "+thirsty, 2);
  Debugger.println ("  "+creature+" is trapped or snared: "+stuck, 2);
  Debugger.println ("  "+creature+"'s target = "+creature.getTarget (), 2);

  Target assocLocation = creature.getTarget ();
  // Because && binds tighter than ||, a missing target alone starts the scan, even for the
  // player's friends and for creatures without a weapon. The weapon and friendship tests apply
  // only when the target is a location or a dead creature.
  if ((assocLocation==null) || ((!(assocLocation.isCreature ())) || (assocLocation.getCreature ().isDead ())) && (creature.getMainHandItem ()!=null)
  && (!creature.isFriend (Singletons.player)))
  {
   // Sort the visible creatures within aggro radius into friends and enemies.
   Vector creatures = area.getCreaturesWithin (creature.getX (), creature.getY (), creature.getAggroRadius ());
   if (creatures!=null)
   {
    int creatureCount = creatures.size ();
    for (int i=0; i<creatureCount; i++)
    {
     Creature c = (Creature)creatures.elementAt (i);
     if (!canSee (area, creature, c)) continue;
     if ((creature.isHostileTowards (c)) && (!creature.isFriend (c)))
      creature.addEnemy (c);
     else if ((creature.isFriendlyTowards (c)) && (!creature.isEnemy (c)))
     {
      creature.addFriend (c);
      creature.copyEnemiesToFriend (area, c);
     }
    }
   }
   // Try to find the nearest enemy, if one exists.
   nearestEnemy = area.getNearestEnemy (creature);
   // Sometimes invisible enemies are found as well.
   if ((nearestEnemy==null) && (ignoreInvisibility)) nearestEnemy = area.getNearestInvisibleEnemy (creature);
  }
  // A living target creature becomes the creature to deal with.
  // A friend next to the creature makes it rest.
  else
  {
   // This is reached when the target is a living creature, or when it is a location or corpse and
   // the creature has no weapon or is the player's friend.
   if ((assocLocation.isCreature ()) && (!assocLocation.getCreature ().isDead ()))
   {
    // A living target becomes nearestEnemy whether it is a friend or not. A friend within one tile
    // makes the creature rest instead.
    nearestEnemy = assocLocation.getCreature ();
    int distX = Math.abs (creature.getX ()-nearestEnemy.getX ());
    int distY = Math.abs (creature.getY ()-nearestEnemy.getY ());
    if ((creature.isFriend (nearestEnemy)) && ((distX<=1) && (distY<=1)))
    {
     Debugger.println ("  "+creature+" chooses to rest while waiting for master.", 2);
     actions.add (new Decision (8, 100));
     return (actions);
    }
   }
  }

  // If there are no enemies, there are a few things to do, depending on the 
  // state of the creature, such as hunger, thirst, carrying some equipment, 
  // current targeted location, and so on.
  if (nearestEnemy==null)
  {
   if (creature.isImmobile ())
   {
    Debugger.println ("  "+creature+" chooses to rest while being immobile.", 2);
    actions.add (new Decision (8, 100));
    return (actions);
   }
   if (stuck)
   {
    if (creature.getEnergy ()>0)
    {
     Location runAwayTarget = null;
     // Melee creatures head along the path to their target.
     if ((creature.isMelee ()) && (assocLocation!=null))
     {
      Vector path = area.getShortestPath (refX, refY, assocLocation.getX (), assocLocation.getY ());
      if ((path!=null) && (path.size ()>1))
       runAwayTarget = (Location)(path.elementAt (1));
     }
     if (runAwayTarget==null)
     {
      // Look for an adjacent location to move away to.
      runAwayTarget = area.getRandomAdjacentLocation (refX, refY);
     }
     if (runAwayTarget!=null)
     {
      Debugger.println ("  "+creature+" chooses to move away from the trap.", 2);
      actions.add (new Decision (9, runAwayTarget.x-refX, runAwayTarget.y-refY, 100));
      return (actions);
     }
    }
    // A stuck creature that cannot step off drops its target and rests.
    assocLocation = null;
    creature.setTarget (assocLocation);
    Debugger.println ("  "+creature+" chooses to rest while stuck on a trap.", 2);
    actions.add (new Decision (8, 100));
    return (actions);
   }
   // A weaponless creature skips both resting and food seeking and goes on to the target handling
   // below.
   if (creature.getMainHandItem ()==null)
   {
    Debugger.println ("  "+creature+" chooses to keep going after a weapon.", 2);
   }
   else if ((!hungry) && (!thirsty))
   {
    // Rest to recover energy, or health when hunger or thirst level allows it.
    if (((creature.getEnergy ()<creature.getMaxEnergy ()) || (creature.getHealth ()<creature.getMaxHealth ())
    && ((creature.getHungerLevel ()==4) || (creature.getThirstLevel ()==4))) && (!creature.isIllusion ()))
    {
     Debugger.println ("  "+creature+"'s energy or health is below maximum.", 2);
     actions.add (new Decision (8, 100));
     return (actions);
    }
   }
   else
   {
    if (assocLocation!=null)
    {
     if (assocLocation.getX ()==refX && assocLocation.getY ()==refY)
     {
      // At the target location: loot, eat a corpse or mushroom, or eat food items.
      if ((creature.isHumanoid ()) && (area.getTopItem (refX, refY)!=null))
      {
       Debugger.println ("  "+creature+" chooses to loot items.", 2);
       actions.add (new Decision (22, 100));
       assocLocation = null;
       creature.setTarget (assocLocation);
       return (actions);
      }
      if ((area.getDeadCreature (refX, refY)!=null) || ((dungeonTile!=null) && (dungeonTile instanceof Shroom)))
      {
       Debugger.println ("  "+creature+" chooses to eat food.", 2);
       actions.add (new Decision (23, 100));
       return (actions);
      }
      Vector items = area.getItems (refX, refY);
      if ((items!=null) && (items.size ()>0))
      {
       for (int j=0; j<items.size (); j++)
       {
        Item item = (Item)items.elementAt (j);
        if (item instanceof Food)
        {
         Food foodItem = (Food)item;
         if (((hungry) && (foodItem.getHungerRegen ()>0)) || ((thirsty) && (foodItem.getThirstRegen ()>0)))
         {
          Debugger.println ("  "+creature+" chooses to eat items.", 2);
          actions.add (new Decision (23, 100));
          return (actions);
         }
        }
       }
      }
     }
     // This is also reached when standing on the target with nothing to eat or loot. A path of one
     // node then makes the creature rest and drop the target.
     Vector path = area.getShortestPath (refX, refY, assocLocation.getX (), assocLocation.getY ());
     if ((path!=null) && (path.size ()>1))
     {
      Location node = (Location)path.elementAt (1);
      Debugger.println ("  "+creature+" chooses to move towards its target.", 2);
      actions.add (new Decision (9, node.x-refX, node.y-refY, 100));
      return (actions);
     }
     else
     {
      Debugger.println ("  "+creature+" is hungry or thirsty but chooses to rest.", 2);
      actions.add (new Decision (8, 100));
      assocLocation = null;
      creature.setTarget (assocLocation);
      return (actions);
     }
    }
    // Every branch with a target returns above, so this part runs only when there is no target.
    // Setting a target here yields no decision; the code below acts on it.
    if (creature.isHumanoid ())
    {
     // Eat carried food, else go after the nearest food item.
     if (((hungry) && (creature.getItemArray ().containsHungerRegenFood ())) 
     || ((thirsty) && (creature.getItemArray ().containsThirstRegenFood ())))
     {
      Debugger.println ("  "+creature+" chooses to eat food.", 2);
      actions.add (new Decision (23, 100));
      return (actions);
     }
     else
     {
      Item nearestFood = area.getNearestFoodItem (creature);
      if ((nearestFood!=null) && (area.getShortestPath (refX, refY, nearestFood.getX (), nearestFood.getY ())!=null))
      {
       creature.setTarget (new Target (nearestFood.getX (), nearestFood.getY ()));
       Debugger.println ("  "+creature+"'s new target is set to an item at "+nearestFood.getX ()+", "+nearestFood.getY ()+".", 2);
      }
     }
    }
    else if ((creature.isBeast ()) || (creature.isMonster ()))
    {
     Creature nearestDeadCreature = area.getNearestDeadCreature (creature);
     // Go after the nearest reachable corpse.
     if ((nearestDeadCreature!=null) && (area.getShortestPath (refX, refY, nearestDeadCreature.getX (), nearestDeadCreature.getY ())!=null))
     {
      creature.setTarget (new Target (nearestDeadCreature.getX (), nearestDeadCreature.getY ()));
      Debugger.println ("  "+creature+"'s new target is set to a corpse at "+nearestDeadCreature.getX ()+", "+nearestDeadCreature.getY ()+".", 2);
     }
     else if (creature.isBeast ())
     {
      // Beasts also go after mushrooms, else after food items.
      Tile mushroomTile = area.getNearestMushroom (creature);
      if ((mushroomTile!=null) && (area.getShortestPath (refX, refY, mushroomTile.getX (), mushroomTile.getY ())!=null))
      {
       creature.setTarget (new Target (mushroomTile.getX (), mushroomTile.getY ()));
       Debugger.println ("  "+creature+"'s new target is set to a mushroom at "+mushroomTile.getX ()+", "+mushroomTile.getY ()+".", 2);
      }
      else
      {
       Item nearestFood = area.getNearestFoodItem (creature);
       if ((nearestFood!=null) && (area.getShortestPath (refX, refY, nearestFood.getX (), nearestFood.getY ())!=null))
       {
        creature.setTarget (new Target (nearestFood.getX (), nearestFood.getY ()));
        Debugger.println ("  "+creature+"'s new target is set to an item at "+nearestFood.getX ()+", "+nearestFood.getY ()+".", 2);
       }
      }
     }
    }
    // If still no destination, go after the nearest creature it is hostile towards.
    if (creature.getTarget ()==null)
    {
     Creature nearest = area.getNearestCreature (creature);
     if ((nearest!=null) && (creature.isHostileTowards (nearest)) && (!nearest.isFriend (creature)))
     {
      creature.addEnemy (nearest);
      creature.setTarget (new Target (area, nearest.getX (), nearest.getY ()));
      Debugger.println ("  "+creature+"'s new target is set to a creature at "+nearest.getX ()+", "+nearest.getY ()+".", 2);
     }
    }
   }

   // The target is read again because the branches above may have set one. Heal and buff are
   // considered only while a target exists away from the creature's tile.
   assocLocation = creature.getTarget ();
   if ((assocLocation!=null) && ((assocLocation.getX ()!=refX) || (assocLocation.getY ()!=refY)))
   {
    if ((creature.isCaster ()) && (!creature.isIllusion ()))
    {
     boolean healCreature = isHealSpellKnown (creature, creature);
     boolean buffCreature = isBuffSpellKnown (creature, creature);
     Creature healingAlly = creature;

     // If nothing is needed for itself, look for a friend to heal or buff.
     if ((!healCreature) && (!buffCreature))
     {
      int friendCount = creature.getFriendCount ();
      for (int i=0; i<friendCount; i++)
      {
       Creature friend = area.getCreature (creature.getFriend (i));
       // The first friend that is in view, within casting reach and in need of a heal or buff is
       // chosen.
       if ((friend!=null) && (canSee (area, creature, friend)) && (canCastAt (area, creature, friend)))
       {
        if (isHealSpellKnown (creature, friend))
        {
         healCreature = true;
         healingAlly = friend;
        }
        if (isBuffSpellKnown (creature, friend))
        {
         buffCreature = true;
         healingAlly = friend;
        }
        if ((healCreature) || (buffCreature))
         break;
       }
      }
     }

     if ((healCreature) || (buffCreature))
     {
      // healingAlly stays the creature itself unless a friend was picked, which gives 0, 0 for
      // self. When both heal and buff are possible, decide picks heal 61 times in 100 and buff 39
      // times.
      int distX = (healingAlly.getX () - refX);
      int distY = (healingAlly.getY () - refY);
      if ((healCreature) && (buffCreature))
      {
       Debugger.println ("  "+creature+" chooses to heal or buff.", 2);
       actions.add (new Decision (15, distX, distY, 60));
       actions.add (new Decision (16, distX, distY, 40));
       return (actions);
      }
      if (healCreature)
      {
       Debugger.println ("  "+creature+" chooses to heal.", 2);
       actions.add (new Decision (15, distX, distY, 100));
       return (actions);
      }
      Debugger.println ("  "+creature+" chooses to buff.", 2);
      actions.add (new Decision (16, distX, distY, 100));
      return (actions);
     }
    }
   }
   else
   {
    // No target, or the creature stands on it.
    if ((creature.isHumanoid ()) && (area.getTopItem (refX, refY)!=null))
    {
     // With a weapon and not a sentry, a roll of 4 to 6 (half the time) sets a wander target
     // instead of looting, and the method carries on. Otherwise, creatures that are not the
     // player's friends loot and drop their target.
     if ((creature.getMainHandItem ()!=null) && (Dice.roll ("D6")>=4) && !(creature.isSentry ()))
     {
      Debugger.println ("  "+creature+" chooses to wander to a random location.", 2);
      Location randomLoc = area.getRandomLocation (refX, refY, 6);
      if (randomLoc!=null)
      {
       Debugger.println ("  "+creature+"'s target is set to "+randomLoc+".", 2);
       assocLocation = new Target (randomLoc.x, randomLoc.y);
       creature.setTarget (assocLocation);
      }
     }
     else if (!creature.isFriend (Singletons.player))
     {
      Debugger.println ("  "+creature+" chooses to loot items.", 2);
      actions.add (new Decision (22, 100));
      creature.setTarget (null);
      return (actions);
     }
    }
    // This is a fresh roll. A 5 or 6 (a third of the time) equips when possible, and equipping
    // happens always when the main hand is empty. A 4 sets a wander target for non-sentries. Other
    // rolls, and sentries, clear any target.
    int rv = Dice.roll ("D6");
    if ((canEquipItems (creature)) && ((rv>=5) || (creature.getMainHandItem ()==null)))
    {
     Debugger.println ("  "+creature+" chooses to equip items.", 2);
     actions.add (new Decision (19, 100));
     return (actions);
    }
    if ((rv==4) && (!(creature.isSentry ())))
    {
     Debugger.println ("  "+creature+" chooses to wander to a random location.", 2);
     Location randomLoc = area.getRandomLocation (refX, refY, 6);
     if (randomLoc!=null)
     {
      Debugger.println ("  "+creature+"'s target is set to "+randomLoc+".", 2);
      assocLocation = new Target (area, randomLoc.x, randomLoc.y);
      creature.setTarget (assocLocation);
     }
    }
    else if (assocLocation!=null)
    {
     assocLocation = null;
     creature.setTarget (assocLocation);
    }
   }

   if (canMoveSilently (area, creature))
   {
    // A hidden creature rests on rolls of 1 to 5 and moves on a 6. Decision 11 moves with flag
    // 2048, the same value as the talent canMoveSilently requires.
    if ((creature.isHidden ()) && (Dice.roll ("D6")!=6))
    {
     Debugger.println ("  "+creature+" finishes silent move by resting.", 2);
     actions.add (new Decision (8, 100));
     return (actions);
    }
    if (creature.isHidden ())
    {
     Debugger.println ("  "+creature+" finishes silent move by moving a bit.", 2);
    }
    else
    {
     Debugger.println ("  "+creature+" finishes silent move by trying to hide.", 2);
    }
    // Pick a location that's adjacent to the creature, then move.
    Location adjLoc = area.getRandomAdjacentLocation (refX, refY);
    if (adjLoc!=null)
    {
     actions.add (new Decision (11, adjLoc.x-refX, adjLoc.y-refY, 100));
     return (actions);
    }
   }

   if (assocLocation!=null)
   {
    Vector path = area.getShortestPath (refX, refY, assocLocation.getX (), assocLocation.getY ());
    if ((path!=null) && (path.size ()>1))
    {
     Location node = (Location)path.elementAt (1);
     // Only move onto an empty tile or one held by an enemy.
     Creature occupant = area.getCreature (node.x, node.y);
     if ((occupant==null) || (occupant.isEnemy (creature)))
     {
      Debugger.println ("  "+creature+" chooses to move.", 2);
      actions.add (new Decision (9, node.x-refX, node.y-refY, 100));
      return (actions);
     }
    }
   }

   // Nothing else to do: rest.
   Debugger.println ("  "+creature+"'s observations reached the end.", 2);
   actions.add (new Decision (8, 100));
   assocLocation = null;
   creature.setTarget (assocLocation);
   return (actions);
  }

  // There is an enemy to deal with.
  int relativeX = (nearestEnemy.getX () - refX);
  int relativeY = (nearestEnemy.getY () - refY);
  int distX = Math.abs (relativeX);
  int distY = Math.abs (relativeY);
  // realDist is the larger of the two axis distances. An enemy at (+3, -1) is 3 away.
  int realDist = distX;
  if (distY > realDist) realDist = distY;

  if (creature.isImmobile ())
  {
   boolean hasPolearm = false;
   Item mainWeapon = creature.getMainHandItem ();
   if ((mainWeapon!=null) && (mainWeapon instanceof Weapon) && (((Weapon)mainWeapon).isPolearm ())) hasPolearm = true;
   // A polearm reaches enemies up to 2 tiles away.
   if ((hasPolearm) && (realDist<=2) && (canSee (area, creature, nearestEnemy)))
   {
    actions.add (new Decision (9, relativeX, relativeY, 100));
    return (actions);
   }
   // Non-bosses with energy and an enemy 2 to 5 tiles away get a static rock. It is added only
   // when none is carried, so repeated turns do not pile up rocks.
   if ((!(creature instanceof Boss)) && (creature.getEnergy ()>0) && (realDist>=2) && (realDist<=5))
   {
    // Immobile creatures get a static rock to throw.
    if (!creature.getItemArray ().contains ("Rock"))
    {
     Item newRock = Item.createItem ("Rock");
     newRock.setStatic (true);
     creature.getItemArray ().addItem (newRock);
    }
    if ((canThrowAt (area, creature, nearestEnemy)) && (!(nearestEnemy.isFriend (creature))))
    {
     actions.add (new Decision (18, relativeX, relativeY, 100));
     return (actions);
    }
   }
   else
   {
    // This is reached by bosses, by other creatures without energy, and when the enemy is outside
    // 2 to 5 tiles. An adjacent enemy is attacked by moving into it.
    if (realDist==1)
    {
     actions.add (new Decision (9, relativeX, relativeY, 100));
     return (actions);
    }
    if ((creature instanceof Boss) && (((Boss)creature).isGurmur ()) && (!(nearestEnemy.isFriend (creature))))
    {
     if ((realDist<=2) && (canSee (area, creature, nearestEnemy)))
     {
      actions.add (new Decision (9, relativeX, relativeY, 100));
      return (actions);
     }
     // This happens only at full energy. crushTarget spends 1 energy, so a second crush cannot
     // follow straight after unless energy is restored.
     if (creature.getEnergy ()==creature.getMaxEnergy ())
     {
      Debugger.println ("  "+creature+" chooses to crush the enemy.", 2);
      actions.add (new Decision (28, relativeX, relativeY, 100));
      return (actions);
     }
    }
   }
   Debugger.println ("  "+creature+" chooses to rest while being immobile.", 2);
   actions.add (new Decision (8, 100));
   return (actions);
  }

  if (stuck)
  {
   if (creature.getEnergy ()>0)
   {
    Location runAwayTarget = null;
    // Melee creatures head along the path to their target.
    if ((creature.isMelee ()) && (assocLocation!=null))
    {
     Vector path = area.getShortestPath (refX, refY, assocLocation.getX (), assocLocation.getY ());
     if ((path!=null) && (path.size ()>1))
      runAwayTarget = (Location)(path.elementAt (1));
    }
    if (runAwayTarget==null)
    {
     // Look for an adjacent location to move away to.
     runAwayTarget = area.getRandomAdjacentLocation (refX, refY);
    }
    // Without a free tile, a creature with energy carries on with the combat logic while still on
    // the trap. Only a creature without energy rests.
    if (runAwayTarget!=null)
    {
     actions.add (new Decision (9, runAwayTarget.x-refX, runAwayTarget.y-refY, 100));
     Debugger.println ("  "+creature+" chooses to move away from the trap.", 2);
     return (actions);
    }
   }
   else
   {
    Debugger.println ("  "+creature+" chooses to rest while stuck on a trap.", 2);
    actions.add (new Decision (8, 100));
    return (actions);
   }
  }

  // A weapon target set here produces no decision; the creature goes on through the combat options
  // below. Weapons are sought within 12 tiles.
  if ((creature.getMainHandItem ()==null) && (!canEquipSecondaryWeapon (creature)))
  {
   // Equip a carried weapon, or go after the nearest melee weapon.
   if ((canEquipMeleeWeapon (creature)) || (canEquipRangedWeapon (creature)))
   {
    Debugger.println ("  "+creature+" chooses to equip.", 2);
    actions.add (new Decision (19, 100));
    return (actions);
   }
   else
   {
    Debugger.println ("  "+creature+" tries to locate a weapon.", 2);
    Item nearestWeapon = area.getNearestMeleeWeapon (creature, 12);
    if ((nearestWeapon!=null) && (area.getShortestPath (creature.getX (), creature.getY (), nearestWeapon.getX (), nearestWeapon.getY (), true)!=null))
    {
     Debugger.println ("  "+creature+" chooses to go after a weapon.", 2);
     creature.setTarget (new Target (nearestWeapon.getX (), nearestWeapon.getY ()));
    }
   }
  }

  // Only a check whose ability holds rolls the die. A usable wand is zapped on a 6; otherwise a
  // usable scroll is read on a 6; otherwise a drinkable potion is drunk on 5 or 6. With both a
  // wand and a scroll usable, the scroll is read in 5 of 36 turns.
  if ((canZapWandAt (area, creature, nearestEnemy)) && (Dice.roll ("D6")==6))
  {
   actions.add (new Decision (24, relativeX, relativeY, 100));
   return (actions); 
  }
  else if ((canCastScrollAt (area, creature, nearestEnemy)) && (Dice.roll ("D6")==6))
  {
   actions.add (new Decision (25, relativeX, relativeY, 100));
   return (actions); 
  }
  else if ((canDrinkPotion (area, creature, nearestEnemy)) && (Dice.roll ("D6")>=5))
  {
   actions.add (new Decision (26, 0, 0, 100));
   return (actions); 
  }

  boolean damageSpellKnown = isDamageSpellKnown (creature, nearestEnemy);
  boolean healSpellKnown = isHealSpellKnown (creature, creature);
  Creature trackedCreature = creature;

  // If the creature does not need healing itself, look for a friend to heal.
  if (!healSpellKnown)
  {
   int friendCount = creature.getFriendCount ();
   for (int i=0; i<friendCount; i++)
   {
    Creature friend = area.getCreature (creature.getFriend (i));
    // Only a friend in view and within casting reach is considered, and the first one in need is
    // taken.
    if ((friend!=null) && (canSee (area, creature, friend)) && (canCastAt (area, creature, friend)))
    {
     if (isHealSpellKnown (creature, friend))
     {
      healSpellKnown = true;
      trackedCreature = friend;
      break;
     }
    }
   }
  }

  if ((creature.isCaster ()) && ((damageSpellKnown) && (!(nearestEnemy.isFriend (creature))) || (healSpellKnown)))
  {
   if ((canCastAt (area, creature, nearestEnemy) && (damageSpellKnown)) || (healSpellKnown))
   {
    // Ranged casters close to the enemy may flee; the closer the enemy, the likelier.
    if ((realDist<4) && (creature.isRanged ()) && (canFlee (area, creature, nearestEnemy)))
    {
     // Worked values: an enemy 1 tile away gives 75, 2 tiles gives 50, 3 tiles gives 25. A wounded
     // enemy within 2 tiles lowers this by 25, to 50 or 25. The second decision always takes the
     // remainder, so the pair sums to 100 for decide.
     int fleeingChance = ((4-realDist)*25);
     if ((realDist<=2) && (nearestEnemy.getHealth ()<nearestEnemy.getMaxHealth ())) fleeingChance -= 25;
     if (damageSpellKnown)
     {
      Debugger.println ("  "+creature+" chooses to cast or flee.", 2);
      actions.add (new Decision (13, -relativeX, -relativeY, fleeingChance));
      actions.add (new Decision (14, relativeX, relativeY, 100 - fleeingChance));
     } else // Caster flees but can only heal, not damage!
     if (healSpellKnown)
     {
      Debugger.println ("  "+creature+" chooses to heal or flee.", 2);
      actions.add (new Decision (13, -relativeX, -relativeY, fleeingChance));
      actions.add (new Decision (15, 0, 0, 100 - fleeingChance));
     }
     return (actions);
    }

    if (damageSpellKnown)
    {
     if (realDist<=8)
     {
      Debugger.println ("  "+creature+" chooses to cast.", 2);
      actions.add (new Decision (14, relativeX, relativeY, 100));
      return (actions);
     }
    }
    else // Damage spell not known. Check healing spells.
    if ((healSpellKnown) && (!creature.isIllusion ()))
    {
     int rollResult = Dice.roll ("D6");
     // The further the enemy, the likelier the creature heals.
     if (((realDist>4) && (rollResult>=4)) || ((!creature.isMelee ()) && (realDist>2) && (rollResult>=4)) || ((!creature.isMelee ()) && (realDist>1) && (rollResult>=5)) || (rollResult==6))
     {
      int healX = trackedCreature.getX ()-refX;
      int healY = trackedCreature.getY ()-refY;
      Debugger.println ("  "+creature+" chooses to heal.", 2);
      actions.add (new Decision (15, healX, healY, 100));
      return (actions);
     }
    }
   }
   else
   {
    // Cannot cast at the enemy: rest or flee.
    if ((realDist<=8) && (creature.isRanged ()) && (!creature.isBlinded ()) && (!creature.isSilenced ()) && (!creature.isPolymorphed ()))
    {
     if ((realDist>1) && (canRest (creature)) && !(creature.isIllusion ()))
     {
      Debugger.println ("  "+creature+" chooses to rest.", 2);
      actions.add (new Decision (8, 100));
      return (actions);
     }
     else if ((realDist<4) && (canFlee (area, creature, nearestEnemy)))
     {
      Debugger.println ("  "+creature+" chooses to flee.", 2);
      actions.add (new Decision (13, -relativeX, -relativeY, 100));
      return (actions);
     }
    }
   }
  }
  else
  if ((creature.isRanged ()) && (!creature.isCaster ()) && (!(nearestEnemy.isFriend (creature))))
  {
   // A quick shot starts by moving away; the shot follows on the next turn.
   if ((canQuickShotAt (area, creature, nearestEnemy)) && (!creature.canActTwice ()))
   {
    // A quick shot takes two turns. This turn spends 1 energy and flees. The quick moving flag
    // makes canQuickShotAt refuse a second start. The shot is taken once isQuickShooting is set.
    creature.setQuickMoving (true);
    creature.adjustEnergy (-1);
    Debugger.println ("  "+creature+" starts quick shot by fleeing.", 2);
    actions.add (new Decision (13, -relativeX,-relativeY, 100));
    return (actions);
   }

   // Finish a quick shot.
   if (creature.isQuickShooting ())
   {
    // The flag is cleared before the range check, so a failed finish is not repeated next turn.
    creature.setQuickShooting (false);
    if (canShootAt (area, creature, nearestEnemy))
    {
     Debugger.println ("  "+creature+" finishes quick shot by shooting.", 2);
     actions.add (new Decision (17, relativeX, relativeY, 100));
     return (actions);
    }
    else
    {
     Debugger.println ("  "+creature+" finishes quick shot by resting.", 2);
     actions.add (new Decision (8, 100));
     return (actions);
    }
   }

   if (canShootAt (area, creature, nearestEnemy))
   {
    if (realDist<4)
    {
     // Close enemies make the shooter flee or shoot.
     if (canFlee (area, creature, nearestEnemy))
     {
      int fleeingChance = ((4-realDist)*25);
      if ((realDist<=2) && (nearestEnemy.getHealth ()<nearestEnemy.getMaxHealth ())) fleeingChance -= 25;
      Debugger.println ("  "+creature+" chooses to flee or shoot.", 2);
      actions.add (new Decision (13, -relativeX, -relativeY, fleeingChance));
      actions.add (new Decision (17, relativeX, relativeY, 100 - fleeingChance));
      return (actions);
     }
     else if (realDist<=8)
     {
      Debugger.println ("  "+creature+" chooses to shoot.", 2);
      actions.add (new Decision (17, relativeX, relativeY, 100));
      return (actions);
     }
    }
    else if (realDist<=8)
    {
     Debugger.println ("  "+creature+" chooses to shoot.", 2);
     actions.add (new Decision (17, relativeX, relativeY, 100));
     return (actions);
    }
   }
   else
   {
    // Cannot shoot: rearm, equip or swap weapon sets.
    if ((canRearmWeapon (creature)) || (canEquipArrows (creature)))
    {
     Debugger.println ("  "+creature+" chooses to rearm.", 2);
     actions.add (new Decision (20, 100));
     return (actions);
    }
    if ((creature.getEquipment ().isPrimaryWeaponSet ()) && (canEquipRangedWeapon (creature)))
    {
     Debugger.println ("  "+creature+" chooses to equip.", 2);
     actions.add (new Decision (19, 100));
     return (actions);
    }
    if (canEquipSecondaryWeapon (creature))
    {
     Debugger.println ("  "+creature+" chooses to swap weapons.", 2);
     actions.add (new Decision (21, 100));
     return (actions);
    }
    if (canEquipPrimaryWeapon (creature))
    {
     Debugger.println ("  "+creature+" chooses to swap weapons.", 2);
     actions.add (new Decision (21, 100));
     return (actions);
    }
   }
  }
  else if (canMoveSilently (area, creature))
  {
   // Close in silently when adjacent or nearer than the agility modifier;
   // otherwise rest while hidden, or try to hide.
   if ((realDist==1) || (realDist<creature.getAgilityModifier ()))
   {
    Vector path = area.getShortestPath (refX, refY, nearestEnemy.getX (), nearestEnemy.getY (), true);
    if ((path!=null) && (path.size ()>1))
    {
     Debugger.println ("  "+creature+" finishes silent move by moving towards the enemy.", 2);
     Location firstTile = (Location)path.elementAt (1);
     actions.add (new Decision (11, firstTile.x-refX, firstTile.y-refY, 100));
     return (actions);
    }
   }
   else
   {
    if (creature.isHidden ())
    {
     Debugger.println ("  "+creature+" finishes silent move by resting.", 2);
     actions.add (new Decision (8, 100));
     return (actions);
    }
    else
    {
     Debugger.println ("  "+creature+" finishes silent move by trying to hide.", 2);
     Location adjLoc = area.getRandomAdjacentLocation (refX, refY);
     if (adjLoc!=null)
     {
      actions.add (new Decision (11, adjLoc.x-refX, adjLoc.y-refY, 100));
      return (actions);
     }
    }
   }
  }
  else
  {
   // Blink, charge or throw if possible.
   if ((canBlinkAt (area, creature, nearestEnemy)) && !(nearestEnemy.isFriend (creature)))
   {
    Debugger.println ("  "+creature+" chooses to blink at "+relativeX+", "+relativeY+".", 2);
    actions.add (new Decision (27, relativeX, relativeY, 100));
    return (actions);
   }
   else if ((canChargeAt (area, creature, nearestEnemy)) && !(nearestEnemy.isFriend (creature)))
   {
    Debugger.println ("  "+creature+" chooses to charge at "+relativeX+", "+relativeY+".", 2);
    actions.add (new Decision (12, relativeX, relativeY, 100));
    return (actions);
   }
   else if ((canThrowAt (area, creature, nearestEnemy)) && !(nearestEnemy.isFriend (creature)))
   {
    // Without the throwing talent, throw only a quarter of the time.
    if ((creature.isTalentKnown (32)) || (Math.random ()<0.25))
    {
     actions.add (new Decision (18, relativeX, relativeY, 100));
     return (actions);
    }
   }
  }
  Debugger.println ("  "+creature+"'s target "+nearestEnemy+" is at "+relativeX+", "+relativeY+".", 2);
  // If no usable path is found, retry with the alternative path search.
  Vector path = area.getShortestPath (refX, refY, nearestEnemy.getX (), nearestEnemy.getY (), true);
  // A single node is only the creature's own tile, so it counts as no path.
  if ((path==null) || (path.size ()==1))
  {
   path = area.getShortestPath (refX, refY, nearestEnemy.getX (), nearestEnemy.getY (), true, true);
  }
  if ((path!=null) && (path.size ()>1))
  {
   Debugger.println ("  "+creature+"'s path is "+path, 2);
   Location firstTile = (Location)path.elementAt (1);
   // Jump over a visible trap lying straight ahead, if the tile behind it is free.
   if ((area.isVisibleTrapTile (firstTile.x, firstTile.y)) && (area.isPassable (firstTile.x, firstTile.y)) && (area.getCreature (firstTile.x, firstTile.y)==null))
   {
    int relativeDirX = firstTile.x-creature.getX ();
    int relativeDirY = firstTile.y-creature.getY ();
    if (((relativeDirX!=0) && (relativeDirY==0)) || ((relativeDirX==0) && (relativeDirY!=0)))
    {
     // Path node 0 is the creature's own tile. Requiring more than three nodes means the landing
     // tile at node 2 is never the last node, so a jump never lands on the enemy's own tile.
     if (path.size ()>3)
     {
      Location secondTile = (Location)path.elementAt (2);
      relativeDirX = secondTile.x-creature.getX ();
      relativeDirY = secondTile.y-creature.getY ();
      // The landing tile must also lie on an axis through the creature, be passable and be empty.
      if ( (((relativeDirX!=0) && (relativeDirY==0)) || ((relativeDirX==0) && (relativeDirY!=0)))
           && (area.isPassable (secondTile.x, secondTile.y)) && (area.getCreature (secondTile.x, secondTile.y)==null))
      {
       Debugger.println ("  "+creature+" jumps at "+secondTile, 2);
       actions.add (new Decision (10, secondTile.x-refX, secondTile.y-refY, 100));
       return (actions);
      }
     }
    }
   }
   actions.add (new Decision (9, firstTile.x-refX, firstTile.y-refY, 100));
   return (actions);
  }
  else
  {
   // Without a path, the creature steps away from the enemy, but never onto a visible trap.
   Location runAwayTarget = area.getRunAwayLocation (refX, refY, relativeX, relativeY, false);
   if ((runAwayTarget!=null) && (!area.isVisibleTrapTile (runAwayTarget.x, runAwayTarget.y)))
   {
    Debugger.println ("  "+creature+" moves away to "+runAwayTarget, 2);
    actions.add (new Decision (9, runAwayTarget.x-refX, runAwayTarget.y-refY, 100));
    return (actions);
   }
  }

  // null makes decide return -1.
  return (null);
 }


 /**
    Pick one of the observed decisions according to their chances.

    @return The index of the chosen decision, or -1 if there are none.
 */
 public static int decide (Area area, Creature creature, Vector actions)
 {
  if ((actions!=null) && (actions.size ()>0))
  {
   Debugger.println (actions, 2);
   int size = actions.size ();
   if (actions.size ()>1)
   {
    // If there are many Decisions in the Vector, pick one at random based
    // on their probabilities.
    int rv = (int)(Math.random ()*100);
    int tv = 0;
    for (int i=0; i<size; i++)
    {
     int chance = ((Decision)(actions.elementAt (i))).getChance ();
     // rv runs from 0 to 99 and is compared with running totals. With chances 60 and 40, rv from 0
     // to 60 picks the first entry and 61 to 99 picks the second, so the first entry gets 61 of
     // the 100 draws. If the chances sum to less than rv, the loop ends and index 0 is returned.
     if (tv+chance>=rv)
      return (i);
     else
      tv += chance;
    }
   }
   // With a single element, it's pretty easy to decide which one will be done!
   return (0);
  }
  return (-1);
 }


 /**
    Carry out a decision.

    @return true if an animation was started for the action, false otherwise.
 */
 public static boolean act (Area area, Creature creature, Decision action)
 {
  // Returns true only when an animation was started; actions without one return false.
  if ((area==null) || (creature==null) || (action==null)) return (false);
  int refX = creature.getX ();
  int refY = creature.getY ();

  int actionIndex = action.getAction ();
  switch (actionIndex)
  {
   case 0:
   return (beConfused (area, creature));

   case 1:
   return (beAfraid (area, creature));

   case 2:
   return (beCharmed (area, creature));

   case 3:
   return (beEnvious (area, creature));

   case 4:
   return (beFrenzied (area, creature));

   case 5:
   return (beReckless (area, creature));

   case 6:
   return (beGreedy (area, creature));

   case 7:
   return (beLustful (area, creature));

   case 9: // Move.
   {
    int posX = action.getRelativeX ();
    int posY = action.getRelativeY ();
    Creature enemy = area.getCreature (refX+posX, refY+posY);
    if ((enemy!=null) && ((enemy==null) || (enemy.isFriend (creature))))
    {
     Actions.rest (area, creature);
    }
    else
    {
     return (move (area, creature, posX, posY, 0));
    }
   }
   // Fall-through (!).

   case 10: // Jump.
   {
    return (jumpAt (area, creature, action.getRelativeX (), action.getRelativeY ()));
   }

   case 11: // Move silently.
   {
    return (move (area, creature, action.getRelativeX (), action.getRelativeY (), 2048));
   }

   case 12: // Charge.
   {
    return (chargeAt (area, creature, action.getRelativeX (), action.getRelativeY ()));
   }

   case 13: // Run away.
   {
    return (moveAwayFrom (area, creature, action.getRelativeX (), action.getRelativeY (), false));
   }

   case 14: // Cast.
   {
    return (castAt (area, creature, action.getRelativeX (), action.getRelativeY ()));
   }

   case 15: // Heal.
   {
    return (healAt (area, creature, action.getRelativeX (), action.getRelativeY ()));
   }

   case 16: // Buff.
   {
    return (buffAt (area, creature, action.getRelativeX (), action.getRelativeY ()));
   }

   case 17: // Shoot.
   {
    return (shootAt (area, creature, action.getRelativeX (), action.getRelativeY ()));
   }

   case 18: // Throw.
   {
    // If no thrown weapon is returned, throwAt does nothing and no rest is taken.
    return (throwAt (area, creature, action.getRelativeX (), action.getRelativeY (), creature.getItemArray ().getRandomThrownWeapon ()));
   }

   case 19: // Equip.
   {
    if (!equipItem (area, creature))
    {
     Actions.rest (area, creature);
    }
    return (false);
   }

   case 20: // Rearm.
   {
    if (canEquipArrows (creature))
    {
     // If equipping arrows succeeds, the turn is over. Otherwise, including when the weapon is
     // only slowed, the creature rests.
     if (equipArrows (area, creature)) return (false);
    }
    Actions.rest (area, creature);
   }
   return (false);

   case 21: // Swap weapon sets.
   {
    // Swapping weapon sets also spends the turn resting.
    creature.getEquipment ().toggleWeaponSet ();
    Actions.rest (area, creature);
   }
   return (false);

   case 22: // Loot.
   {
    if (!lootItem (area, creature))
    {
     Actions.rest (area, creature);
    }
    return (false);
   }

   case 23: // Eat.
   {
    if (!eatFood (area, creature))
    {
     Actions.rest (area, creature);
    }
    return (false);
   }

   case 24: // Zap wand.
   {
    int posX = action.getRelativeX ();
    int posY = action.getRelativeY ();
    Item wand = creature.getItemArray ().getFirstItemByType ("wand");
    if ((wand!=null) && (wand instanceof Wand) && (((Wand)wand).getCharges ()>0))
    {
     return (zapWandAt (area, creature, posX, posY, (Wand)wand));
    }
    Actions.rest (area, creature);
   }
   return (false);

   case 25: // Cast scroll.
   {
    int posX = action.getRelativeX ();
    int posY = action.getRelativeY ();
    Item scroll = creature.getItemArray ().getFirstItemByType ("scroll");
    if ((scroll!=null) && (scroll instanceof Scroll))
     return (castScrollAt (area, creature, posX, posY, (Scroll)scroll));
    else
    {
     Actions.rest (area, creature);
    }
   }
   return (false);

   case 26: // Drink potion.
   {
    if (!drinkPotion (area, creature))
    {
     Actions.rest (area, creature);
    }
    return (false);
   }

   case 27: // Blink.
   {
    return (blinkAt (area, creature, action.getRelativeX (), action.getRelativeY ()));
   }

   case 28: // Crush.
   {
    return (crushTarget (area, creature, action.getRelativeX (), action.getRelativeY ()));
   }

   default: // Rest, sometimes searching instead.
   {
    // A creature that cannot rest searches on 5 or 6 (a third of the time) and rests otherwise.
    if (!canRest (creature))
    {
     if (Dice.roll ("D6")>=5)
     {
      Actions.search (area, creature, false);
      return (false);
     }
    }
   }
   Actions.rest (area, creature);
   return (false);
  }
 }


 public static boolean beConfused (Area area, Creature creature)
 {
  if ((area!=null) && (creature!=null))
  {
   Effect curse = creature.getEffects ().findEffect (49);
   if (curse!=null)
   {
    int dirX, dirY;
    do
    {
     // Each axis is -1, 0 or 1 with equal odds. (0, 0) is drawn again, which leaves the 8
     // neighbours equally likely. Without effect 49 the creature does nothing and false is
     // returned.
     dirX = (((int)(Math.random ()*3))-1);
     dirY = (((int)(Math.random ()*3))-1);
    } while ((dirX==0) && (dirY==0));
    return (move (area, creature, dirX, dirY, 0, false));
   }
  }
  return (false);
 }


 public static boolean beAfraid (Area area, Creature creature)
 {
  if (area!=null)
  {
   if (creature!=null)
   {
    Effect curse = creature.getEffects ().findEffect (44);
    if (curse!=null)
    {
     Creature sourceCreature = area.getCreature (curse.getSource ());
     SoundDefines.playHorrorSound (creature);
     return (moveAwayFrom (area, creature, sourceCreature));
    }
   }
  }
  return (false);
 }


 public static boolean beCharmed (Area area, Creature creature)
 {
  if (area!=null)
  {
   if (creature!=null)
   {
    Effect curse = creature.getEffects ().findEffect (47);
    // Effect 47 is preferred over 13 when both are present.
    if (curse==null) curse = creature.getEffects ().findEffect (13);
    if (curse!=null)
    {
     Creature sourceCreature = area.getCreature (curse.getSource ());
     // The charmed creature heads for the nearest enemy of the creature that applied the effect.
     Creature enemy = area.getNearestEnemy (sourceCreature);
     SoundDefines.playCharmedSound (creature);
     return (moveTowards (area, creature, enemy));
    }
   }
  }
  return (false);
 }


 public static boolean beEnvious (Area area, Creature creature)
 {
  if (area!=null)
  {
   if (creature!=null)
   {
    Creature enemy = area.getNearestCreatureOfGender (creature, false);
    SoundDefines.playEnviousSound (creature);
    return (moveTowards (area, creature, enemy));
   }
  }
  return (false);
 }


 public static boolean beFrenzied (Area area, Creature creature)
 {
  if (area!=null)
  {
   if (creature!=null)
   {
    Creature enemy = area.getNearestCreature (creature);
    SoundDefines.playFrenziedSound (creature);
    return (moveTowards (area, creature, enemy));
   }
  }
  return (false);
 }


 public static boolean beReckless (Area area, Creature creature)
 {
  if (area!=null)
  {
   if (creature!=null)
   {
    Creature enemy = area.getNearestEnemy (creature);
    SoundDefines.playRecklessSound (creature);
    return (moveTowards (area, creature, enemy));
   }
  }
  return (false);
 }


 public static boolean beGreedy (Area area, Creature creature)
 {
  if (area!=null)
  {
   if (creature!=null)
   {
    // Loot item if possible!
    Item item = area.getTopItem (creature.getX (), creature.getY ());
    if (item!=null)
    {
     // Looting returns false, so no animation is reported for it.
     Actions.lootItem (area, creature, item);
     return (false);
    }
    // Else try to find items.
    Item nearestItem = area.getNearestItem (creature, 6);
    SoundDefines.playGreedySound (creature);
    if (nearestItem!=null)
     return (moveTowards (area, creature, nearestItem));
    else
    {
     // Or go towards the nearest enemy.
     Creature enemy = area.getNearestEnemy (creature);
     return (moveTowards (area, creature, enemy));
    }
   }
  }
  return (false);
 }


 public static boolean beLustful (Area area, Creature creature)
 {
  if (area!=null)
  {
   if (creature!=null)
   {
    Creature enemy = area.getNearestCreatureOfGender (creature, true);
    SoundDefines.playLustfulSound (creature);
    return (moveTowards (area, creature, enemy));
   }
  }
  return (false);
 }


 private static boolean moveTowards (Area area, Creature creature, Item item)
 {
  if (item!=null)
   return (moveTowards (area, creature, item.getLocation ()));
  return (false);
 }


 private static boolean moveTowards (Area area, Creature creature, Creature enemy)
 {
  if (enemy!=null)
   return (moveTowards (area, creature, enemy.getLocation ()));
  return (false);
 }


 private static boolean moveTowards (Area area, Creature creature, Location loc)
 {
  if ((area!=null) && (creature!=null) && (loc!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   Vector path = area.getShortestPath (refX, refY, loc.x, loc.y);
   if ((path!=null) && (path.size ()>1))
   {
    Location node = (Location)path.elementAt (1);
    return (move (area, creature, node.x-refX, node.y-refY, 0));
   }
  }
  return (false);
 }


 private static boolean moveAwayFrom (Area area, Creature creature, Creature enemy)
 {
  return (moveAwayFrom (area, creature, enemy, true));
 }


 private static boolean moveAwayFrom (Area area, Creature creature, Creature enemy, boolean tryCloseDoors)
 {
  if ((area!=null) && (creature!=null) && (enemy!=null))
  {
   int dirX = creature.getX ()-enemy.getX ();
   int dirY = creature.getY ()-enemy.getY ();
   return (moveAwayFrom (area, creature, dirX, dirY, tryCloseDoors));
  }
  return (false);
 }


 private static boolean moveAwayFrom (Area area, Creature creature, int dirX, int dirY)
 {
  return (moveAwayFrom (area, creature, dirX, dirY, true));
 }


 private static boolean moveAwayFrom (Area area, Creature creature, int dirX, int dirY, boolean tryCloseDoors)
 {
  if ((area!=null) && (creature!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   Location candidate = area.getRunAwayLocation (refX, refY, dirX, dirY, tryCloseDoors);
   if (candidate!=null)
    return (move (area, creature, candidate.x-refX, candidate.y-refY, 0));
  }
  return (false);
 }


 private static boolean move (Area area, Creature creature, int dirX, int dirY, int flags)
 {
  return (move (area, creature, dirX, dirY, flags, true));
 }


 private static boolean move (Area area, Creature creature, int dirX, int dirY, int flags, boolean tryCloseDoors)
 {
  // Nothing happens without a player, since the animation decisions measure distance to it.
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   int distX = Math.abs (creature.getX ()-player.getX ());
   int distY = Math.abs (creature.getY ()-player.getY ());
   Item wpn = creature.getMainHandItem ();
   Item offhand = creature.getOffhandItem ();
   int posX = refX+dirX;
   int posY = refY+dirY;
   if (area.getCreature (posX, posY)==null)
   {
    Tile dungeonTile = area.getTile (posX, posY);
    // Use visible traps and triggers instead of walking into them.
    if ((dungeonTile!=null) && (dungeonTile.isVisible ())
    && ((dungeonTile instanceof Trap) || (dungeonTile instanceof Trigger)) && (dungeonTile instanceof Usable)
    && ((((Usable)dungeonTile).getUseDifficulty (creature))!=16))
    {
     Actions.use (area, creature, dirX, dirY);
     return (false);
    }
    // Pull levers.
    if ((dungeonTile!=null) && (dungeonTile instanceof Lever))
    {
     Actions.use (area, creature, dirX, dirY);
     creature.setTarget (null);
     return (false);
    }
   }

   // Pick a special attack depending on weapon, talents and surrounding creatures.
   if ((flags==0) && (creature.getEnergy ()>0) && (wpn!=null))
   {
    Weapon mainWeapon = (Weapon)wpn;
    // Later checks override earlier ones. 256 replaces 128 half the time. 512 replaces any earlier
    // pick whenever its crowd test passes. 1024 replaces an earlier pick half the time. 16
    // replaces everything. The flag values are the same numbers as the talents that enable them.
    // Only a plain move (flags 0) gets a special attack, so a silent move with 2048 never does.
    if ((creature.isTalentKnown (128))
    && ((mainWeapon.isMedium ()) || (mainWeapon.isLarge ())) && (creature.getStrengthModifier ()>0))
    {
     flags = 128;
    }
    if ((creature.isTalentKnown (256))
    && ((mainWeapon.isMedium ()) || (mainWeapon.isLarge ())) && (creature.getStrengthModifier ()>0)
    && ((flags==0) || Math.random ()>=0.5))
    {
     flags = 256;
    }
    if ((creature.isTalentKnown (512))
    && ((mainWeapon.isMedium ()) || (mainWeapon.isLarge ())) && (creature.getStrengthModifier ()>0))
    {
     Vector c = area.getAdjacentCreatures (posX, posY);
     if (c!=null)
     {
      int friendCount = 0;
      int enemyCount = 0;
      for (int i=0; i<c.size (); i++)
      {
       Creature candidate = (Creature)(c.elementAt (i));
       if (candidate.isFriend (creature)) friendCount++;
       if (candidate.isEnemy (creature)) enemyCount++;
      }
      // Needs no friends and more than one enemy around the target tile.
      if ((friendCount==0) && (enemyCount>1)) flags = 512;
     }
    }
    if ((creature.isTalentKnown (1024))
    && ((offhand!=null) && (offhand instanceof Shield)) && ((flags==0) || Math.random ()>=0.5))
    {
     flags = 1024;
    }
    if ((creature.isTalentKnown (16)) && (creature.getAgilityModifier ()>0)
    && (((mainWeapon.isSmall ()) && (offhand!=null) && (offhand instanceof Weapon) && (((Weapon)offhand).isSmall ()))
    || (mainWeapon.isMedium ())))
    {
     flags = 16;
    }
   }

   // Animate only when close to and seen by the player, and not for the player,
   // hidden creatures or player's friends merely moving.
   if ((!skipAllAnimations) && (distX<=6) && (distY<=6) && (canSeeBeforeOrAfterMove (area, player, creature, dirX, dirY))
   && (creature!=player) && ((!creature.isHidden ()) || (area.getCreature (posX, posY)!=null))
   && ((!creature.isFriend (player)) || (area.getCreature (posX, posY)!=null)))
   {
    int mapX = Singletons.gameAnimation.getCenterX ();
    int mapY = Singletons.gameAnimation.getCenterY ();
    int w = Singletons.gameAnimation.getWidth ();
    int h = Singletons.gameAnimation.getHeight ();

    if (area.getCreature (posX, posY)==null)
    {
     // The slide is animated only when the creature really ends up on the target tile. Otherwise
     // nothing is animated and false is returned.
     if ((Actions.move (area, creature, dirX, dirY, flags, tryCloseDoors)) && (creature.getX ()==posX) && (creature.getY ()==posY))
     {
      Singletons.getMoveAnimation ().setData (creature, null, refX, refY, posX, posY);
      // Tile coordinates become screen pixels relative to the animation's centre tile. A tile one
      // column right of the centre gives w/2 + TILE_WIDTH - TILE_WIDTH/2, which is half a tile
      // right of the screen centre.
      int fromX = w/2+(refX-mapX)*ImageDefines.TILE_WIDTH-ImageDefines.TILE_WIDTH/2;
      int fromY = h/2+(refY-mapY)*ImageDefines.TILE_HEIGHT-ImageDefines.TILE_HEIGHT/2;
      int toX = w/2+(posX-mapX)*ImageDefines.TILE_WIDTH-ImageDefines.TILE_WIDTH/2;
      int toY = h/2+(posY-mapY)*ImageDefines.TILE_HEIGHT-ImageDefines.TILE_HEIGHT/2;
      Singletons.getMoveAnimation ().animate (fromX, fromY, toX, toY, 200);

      if (creature.isMonster ())
       Singletons.gameAnimation.repaintAll (false);
      else
      if ((dirX==0) && (dirY!=0))
       Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 3));
      else
       Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
      return (true);
     }
    }
    else if (Actions.move (area, creature, dirX, dirY, flags, tryCloseDoors))
    {
     // Attacking: animate towards the target and back.
     Singletons.getMoveAnimation ().setData (creature, null, refX, refY, refX, refY);
     int fromX = w/2+(refX-mapX)*ImageDefines.TILE_WIDTH-ImageDefines.TILE_WIDTH/2;
     int fromY = h/2+(refY-mapY)*ImageDefines.TILE_HEIGHT-ImageDefines.TILE_HEIGHT/2;
     int toX = w/2+(posX-mapX)*ImageDefines.TILE_WIDTH-ImageDefines.TILE_WIDTH/2;
     int toY = h/2+(posY-mapY)*ImageDefines.TILE_HEIGHT-ImageDefines.TILE_HEIGHT/2;
     // Attack: setData keeps the sprite's tile as both ends, and the animation runs to the target
     // tile and back.
     Singletons.getMoveAnimation ().animate (fromX, fromY, toX, toY, fromX, fromY, 200, 600);

     if (creature.isMonster ())
      Singletons.gameAnimation.repaintAll (false);
     else
     if ((dirX==0) && (dirY!=0))
      Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 3));
     else
      Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
     return (true);
    }
   }
   else if (Actions.move (area, creature, dirX, dirY, flags, tryCloseDoors))
   {
    // Unanimated moves post an AnimationEvent instead and return false.
    Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getMoveAnimation ()));
   }
  }
  return (false);
 }


 private static boolean jumpAt (Area area, Creature creature, int dirX, int dirY)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int distX = Math.abs (creature.getX ()-player.getX ());
   int distY = Math.abs (creature.getY ()-player.getY ());
   // Only for orthogonal directions!
   if (!(((dirX!=0) && (dirY==0)) || ((dirX==0) && (dirY!=0)))) return (false);
   int newDirection = 0;
   // Direction codes: dirX below 0 gives 3, dirX above 0 gives 2, dirY above 0 gives 1, and dirY
   // below 0 keeps 0. For example (0, -2) gives 0 and (2, 0) gives 2.
   if ((dirX==0) && (dirY>0)) newDirection = 1;
   if (dirX<0) newDirection = 3;
   if (dirX>0) newDirection = 2;
   if ((!skipAllAnimations) && (distX<=6) && (distY<=6) && (canSeeBeforeOrAfterMove (area, player, creature, dirX, dirY)) 
   && (creature!=player))
   {
    if (Actions.jumpAt (area, creature, newDirection))
    {
     Singletons.gameAnimation.repaintAll (false);
     Singletons.gameAnimation.startMoveAnimation ();
     return (true);
    }
   }
   else // Don't animate if far from player or if player can't see it or if it's the player.
   {
    if (Actions.jumpAt (area, creature, newDirection, false))
    {
     Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getMoveAnimation ()));
    }
   }
  }
  return (false);
 }


 private static boolean chargeAt (Area area, Creature creature, int dirX, int dirY)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   if ((!skipAllAnimations) && ((canSee (area, player, refX, refY)) || (canSee (area, player, refX+dirX, refY+dirY))) 
   && (creature!=player))
   {
    if (Actions.chargeAt (area, creature, refX+dirX, refY+dirY))
    {
     Singletons.gameAnimation.repaintAll (false);
     Singletons.gameAnimation.startChargeAnimation ();
     return (true);
    }
   }
   else // Don't animate if player can't see it or if it's the player.
   {
    if (Actions.chargeAt (area, creature, refX+dirX, refY+dirY, false))
    {
     Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getMoveAnimation ()));
    }
   }
  }
  return (false);
 }


 private static boolean castAt (Area area, Creature creature, int dirX, int dirY)
 {
  return (castAt (area, creature, dirX, dirY, 0));
 }


 private static boolean castAt (Area area, Creature creature, int dirX, int dirY, int excludedSpell)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   int spellIndexAtPosition = getRandomDamageSpell (creature, area.getCreature (refX+dirX, refY+dirY), excludedSpell);
   if (spellIndexAtPosition>0)
   {
    // Some spells need a suitable location; without one, another spell is picked.
    if (spellIndexAtPosition==131072)
    {
     // The search is centred halfway to the target, with radius 3. Integer division truncates
     // toward zero, so a target at (+6, -3) centres it at (+3, -1).
     Location newT = area.getMirrorImageLocation (refX+dirX/2, refY+dirY/2, 3);
     if (newT==null)
     {
      // Each retry adds the rejected spell to the exclusion mask, and getRandomDamageSpell never
      // offers an excluded distance spell again. So there are at most three retries. When nothing
      // else is left, the retry gets 0 and the turn is spent resting.
      return (castAt (area, creature, dirX, dirY, excludedSpell | 131072));
     }
     else
     {
      dirX = newT.x-refX;
      dirY = newT.y-refY;
     }
    }
    else if (spellIndexAtPosition==33554432)
    {
     Location newT = area.getPlaneShiftLocation (refX, refY, refX+dirX, refY+dirY, 6);
     if (newT==null)
     {
      return (castAt (area, creature, dirX, dirY, excludedSpell | 33554432));
     }
     else
     {
      dirX = newT.x-refX;
      dirY = newT.y-refY;
     }
    }
    else if (spellIndexAtPosition==134217728)
    {
     Location newT = area.getSummonDaemonLocation (refX+dirX/2, refY+dirY/2, 3);
     if (newT==null)
     {
      return (castAt (area, creature, dirX, dirY, excludedSpell | 134217728));
     }
     else
     {
      dirX = newT.x-refX;
      dirY = newT.y-refY;
     }
    }

    if ((!skipAllAnimations) && ((canSee (area, player, refX, refY)) || (canSee (area, player, refX+dirX, refY+dirY))) 
    && (creature!=player))
    {
     if (Actions.castSpellAt (area, creature, refX+dirX, refY+dirY, spellIndexAtPosition))
     {
      Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
      Singletons.gameAnimation.startCastAnimation ();
      return (true);
     }
    }
    else // Don't animate if player can't see it or if it's the player.
    {
     if (Actions.castSpellAt (area, creature, refX+dirX, refY+dirY, spellIndexAtPosition, false))
     {
      Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getCastAnimation ()));
     }
    }
   }
   else
   {
    // Nothing to cast, spend turn resting.
    Actions.rest (area, creature);
   }
  }
  return (false);
 }


 private static boolean blinkAt (Area area, Creature creature, int dirX, int dirY)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   Creature target = area.getCreature (refX+dirX, refY+dirY);
   // Without a creature on the target tile, the turn is spent resting.
   if (target==null)
   {
    Actions.rest (area, creature);
    return (false);
   }

   int spellIndexAtPosition = 33554432;

   // Blink to the last step of the path before the target, if it is visible.
   Vector shortestEnemyPath = area.getShortestPath (creature.getX (), creature.getY (), target.getX (), target.getY ());
   if ((shortestEnemyPath!=null) && (shortestEnemyPath.size ()>4) && (shortestEnemyPath.size ()<=8))
   {
    Location blinkPoint = (Location)(shortestEnemyPath.elementAt (shortestEnemyPath.size ()-2));
    if ((blinkPoint!=null) && (canSee (area, creature, blinkPoint.x, blinkPoint.y)))
    {
     // If the path does not qualify, the spell is cast at the target's own tile.
     dirX = blinkPoint.x-refX;
     dirY = blinkPoint.y-refY;
    }
   }

   if ((!skipAllAnimations) && ((canSee (area, player, refX, refY)) || (canSee (area, player, refX+dirX, refY+dirY))) 
   && (creature!=player))
   {
    if (Actions.castSpellAt (area, creature, refX+dirX, refY+dirY, spellIndexAtPosition))
    {
     Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
     Singletons.gameAnimation.startCastAnimation ();
     return (true);
    }
   }
   else // Don't animate if player can't see it or if it's the player.
   {
    if (Actions.castSpellAt (area, creature, refX+dirX, refY+dirY, spellIndexAtPosition, false))
    {
     Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getCastAnimation ()));
    }
   }
  }
  return (false);
 }


 private static boolean healAt (Area area, Creature creature, int dirX, int dirY)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   // Decisions with 0, 0 aim at the creature itself. An empty tile gives 0, and the turn is spent
   // resting.
   int spellIndexAtPosition = getRandomHealSpell (creature, area.getCreature (creature.getX ()+dirX, creature.getY ()+dirY));
   if (spellIndexAtPosition>0)
   {
    if ((!skipAllAnimations) && ((canSee (area, player, refX, refY)) || (canSee (area, player, refX+dirX, refY+dirY))) 
     && (creature!=player))
    {
     if (Actions.castSpellAt (area, creature, refX+dirX, refY+dirY, spellIndexAtPosition))
     {
      Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
      Singletons.gameAnimation.startCastAnimation ();
      return (true);
     }
    }
    else // Don't animate if player can't see it or if it's the player.
    {
     if (Actions.castSpellAt (area, creature, refX+dirX, refY+dirY, spellIndexAtPosition, false))
     {
      Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getCastAnimation ()));
     }
    }
   }
   else
   {
    // Nothing to cast, spend turn resting.
    Actions.rest (area, creature);
   }
  }
  return (false);
 }


 private static boolean buffAt (Area area, Creature creature, int dirX, int dirY)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   int spellIndexAtPosition = getRandomBuffSpell (creature, area.getCreature (creature.getX ()+dirX, creature.getY ()+dirY));
   if (spellIndexAtPosition>0)
   {
    if ((!skipAllAnimations) && ((canSee (area, player, refX, refY)) || (canSee (area, player, refX+dirX, refY+dirY))) 
     && (creature!=player))
    {
     if (Actions.castSpellAt (area, creature, refX+dirX, refY+dirY, spellIndexAtPosition))
     {
      Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
      Singletons.gameAnimation.startCastAnimation ();
      return (true);
     }
    }
    else // Don't animate if player can't see it or if it's the player.
    {
     if (Actions.castSpellAt (area, creature, refX+dirX, refY+dirY, spellIndexAtPosition, false))
     {
      Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getCastAnimation ()));
     }
    }
   }
   else
   {
    // Nothing to cast, spend turn resting.
    Actions.rest (area, creature);
   }
  }
  return (false);
 }


 private static boolean shootAt (Area area, Creature creature, int dirX, int dirY)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   // Pick a special shot depending on talents and surrounding creatures.
   int flags = 0;
   if (creature.getEnergy ()>0)
   {
    // 1 is taken first. 8 replaces it only when the target is 6 or more tiles away on an axis, so
    // (+7, 0) gives 8 and (+3, +2) keeps 1. 2 overrides both when the tiles around the target hold
    // at least one enemy and no friend.
    if (creature.isTalentKnown (1)) flags = 1;
    if ((creature.isTalentKnown (8)) 
    && ((flags==0) || ((Math.abs (dirX)>=6) || (Math.abs (dirY)>=6))))
    {
     flags = 8;
    }
    if (creature.isTalentKnown (2) && ((Math.abs (dirX)>=1) || (Math.abs (dirY)>=1)))
    {
     Vector c = area.getAdjacentCreatures (refX+dirX, refY+dirY);
     if (c!=null)
     {
      int friendCount = 0;
      int enemyCount = 0;
      for (int i=0; i<c.size (); i++)
      {
       Creature candidate = (Creature)(c.elementAt (i));
       if (candidate.isFriend (creature)) friendCount++;
       if (candidate.isEnemy (creature)) enemyCount++;
      }
      if ((friendCount==0) && (enemyCount>0))
       flags = 2;
     }
    }
   }
   if ((!skipAllAnimations) && ((canSee (area, player, refX, refY)) || (canSee (area, player, refX+dirX, refY+dirY))) 
   && (creature!=player))
   {
    if (Actions.shootAt (area, creature, refX+dirX, refY+dirY, flags))
    {
     Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
     Singletons.gameAnimation.startShootAnimation ();
     return (true);
    }
   }
   else // Don't animate if player can't see it or if it's the player.
   {
    if (Actions.shootAt (area, creature, refX+dirX, refY+dirY, flags, false))
    {
     Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getShootAnimation (0)));
    }
   }
  }
  return (false);
 }


 private static boolean throwAt (Area area, Creature creature, int dirX, int dirY, Item weapon)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (weapon!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   int flags = 0;
   if ((creature.getEnergy ()>0) && (creature.isTalentKnown (32))) flags = 32;

   if ((!skipAllAnimations) && ((canSee (area, player, refX, refY)) || (canSee (area, player, refX+dirX, refY+dirY))) 
   && (creature!=player))
   {
    if (Actions.throwAt (area, creature, refX+dirX, refY+dirY, weapon, flags))
    {
     Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
     Singletons.gameAnimation.startThrowAnimation ();
     return (true);
    }
   }
   else // Don't animate if player can't see it or if it's the player.
   {
    if (Actions.throwAt (area, creature, creature.getX ()+dirX, creature.getY ()+dirY, weapon, flags, false))
    {
     Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getThrowAnimation ()));
    }
   }
  }
  return (false);
 }


 private static boolean equipItem (Area area, Creature creature)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int distX = Math.abs (creature.getX ()-player.getX ());
   int distY = Math.abs (creature.getY ()-player.getY ());
   boolean nearPlayer = ((distX<=6) && (distY<=6));
   ItemArray inventory = creature.getItemArray ();
   Item wpn = creature.getMainHandItem ();
   Item offhand = creature.getOffhandItem ();
   boolean weaponIsSmall = false;
   boolean weaponIsTwoHanded = false;
   if ((wpn!=null) && (wpn instanceof Weapon))
   {
    Weapon weap = (Weapon)wpn;
    weaponIsSmall = weap.isSmall ();
    weaponIsTwoHanded = weap.isTwoHanded ();
   }

   if (wpn==null)
   {
    if ((!creature.isCaster ()) && (creature.isRanged ()) && (creature.getEquipment ().isPrimaryWeaponSet ()) && (inventory.containsRangedWeapons ()))
     return (Actions.equipItem (area, creature, inventory.getFirstRangedWeapon (), false, nearPlayer));
    if ((creature.isTalentKnown (512)) && (!weaponIsTwoHanded) && (inventory.containsLargeMeleeWeapons ()))
     return (Actions.equipItem (area, creature, inventory.getFirstLargeMeleeWeapon (), false, nearPlayer));
    if (((creature.isTalentKnown (128)) || (creature.isTalentKnown (256))) && (inventory.containsMediumMeleeWeapons ()))
     return (Actions.equipItem (area, creature, inventory.getFirstMediumMeleeWeapon (), false, nearPlayer));
    if (inventory.containsMeleeWeapons ())
     return (Actions.equipItem (area, creature, inventory.getFirstMeleeWeapon (), false, nearPlayer));
   }

   // The order sets the priority: large weapon, medium weapon, small weapons, shield, helmet,
   // armour, amulet, then rings. Only the first match is equipped per turn.
   if ((creature.isTalentKnown (512)) && (!weaponIsTwoHanded) && (offhand==null) && (inventory.containsLargeMeleeWeapons ()))
    return (Actions.equipItem (area, creature, inventory.getFirstLargeMeleeWeapon (), false, nearPlayer));
   if (((creature.isTalentKnown (128)) || (creature.isTalentKnown (256))) && (weaponIsSmall) && (inventory.containsMediumMeleeWeapons ()))
    return (Actions.equipItem (area, creature, inventory.getFirstMediumMeleeWeapon (), false, nearPlayer));
   if (creature.isTalentKnown (524288))
   {
    if ((weaponIsTwoHanded) && (inventory.containsSmallMeleeWeapons ()))
     return (Actions.equipItem (area, creature, inventory.getFirstSmallMeleeWeapon (), false, nearPlayer));
    // The fourth argument is true only here and for the second ring slot.
    if ((weaponIsSmall) && (offhand==null) && (inventory.containsSmallMeleeWeapons ()))
     return (Actions.equipItem (area, creature, inventory.getFirstSmallMeleeWeapon (), true, nearPlayer));
   }

   // Going after shield.
   if (creature.isTalentKnown (1024) || (creature.isMelee ()))
   {
    if ((!weaponIsTwoHanded) && (offhand==null) && (inventory.containsShields ()))
    {
     return (Actions.equipItem (area, creature, inventory.getFirstShield (), false, nearPlayer));
    }
   }

   // Going after helmet.
   if (creature.getEquippedItem (4)==null)
   {
    if (inventory.containsHelmets ())
    {
     return (Actions.equipItem (area, creature, inventory.getFirstHelmet (), false, nearPlayer));
    }
   }

   // Going after armour item.
   if (creature.getEquippedItem (5)==null)
   {
    if (inventory.containsArmours ())
    {
     return (Actions.equipItem (area, creature, inventory.getFirstArmour (), false, nearPlayer));
    }
   }

   // Check for amulet slot.
   if (creature.getEquippedItem (6)==null)
   {
    Amulet candidate = (Amulet)inventory.getFirstAmulet (true);
    if ((candidate!=null) && ((candidate.getEffect () & 0x84042) == 0))
     return (Actions.equipItem (area, creature, candidate, false, nearPlayer));
   }

   // Check for ring slots.
   if (creature.getEquippedItem (7)==null)
   {
    Ring candidate = (Ring)inventory.getFirstRing (true);
    if ((candidate!=null) && ((candidate.getEffect () & 0x202900) == 0))
     return (Actions.equipItem (area, creature, candidate, false, nearPlayer));
   }
   if (creature.getEquippedItem (8)==null)
   {
    Ring candidate = (Ring)inventory.getFirstRing (true);
    if ((candidate!=null) && ((candidate.getEffect () & 0x202900) == 0))
     return (Actions.equipItem (area, creature, candidate, true, nearPlayer));
   }
  }
  return (false);
 }


 private static boolean equipArrows (Area area, Creature creature)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int distX = Math.abs (creature.getX ()-player.getX ());
   int distY = Math.abs (creature.getY ()-player.getY ());
   boolean nearPlayer = ((distX<=6) && (distY<=6));
   ItemArray inventory = creature.getItemArray ();
   Item wpn = creature.getMainHandItem ();

   if ((wpn!=null) && (wpn instanceof Weapon))
   {
    Weapon wWeapon = (Weapon)wpn;
    if (wWeapon.isRanged ())
    {
     if ((wWeapon.usesArrows ()) && (inventory.containsArrows ()))
     {
      return (Actions.equipItem (area, creature, inventory.getFirstArrows (), false, nearPlayer));
     }
     else if ((wWeapon.usesBolts ()) && (inventory.containsBolts ()))
     {
      return (Actions.equipItem (area, creature, inventory.getFirstBolts (), false, nearPlayer));
     }
    }
   }
  }
  return (false);
 }


 private static boolean lootItem (Area area, Creature creature)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   // Illusions cannot loot.
   if (creature.isIllusion ()) return (false);

   int distX = Math.abs (creature.getX ()-player.getX ());
   int distY = Math.abs (creature.getY ()-player.getY ());
   boolean nearPlayer = ((distX<=6) && (distY<=6));
   int hungerLev = creature.getHunger ();
   int thirstLev = creature.getThirst ();
   boolean hungry = (Hunger.isFamished (hungerLev) || Hunger.isStarving (hungerLev) || Hunger.isHungry (hungerLev));
   boolean thirsty = (Thirst.isParched (thirstLev) || Thirst.isDehydrated (thirstLev) || Thirst.isThirsty (thirstLev));

   Vector items = area.getItems (creature.getX (), creature.getY ());
   if ((items!=null) && (items.size ()>0))
   {
    // Loot food first if hungry or thirsty.
    if ((hungry) || (thirsty))
    {
     for (int i=0; i<items.size (); i++)
     {
      Item itm = (Item)(items.elementAt (i));
      if (itm instanceof Food)
      {
       Food currentFood = (Food)itm;
       if (((hungry) && (currentFood.getHungerRegen ()>0)) || ((thirsty) && (currentFood.getThirstRegen ()>0)))
       {
        return (Actions.lootItem (area, creature, currentFood, nearPlayer));
       }
      }
     }
    }
    // Then a melee weapon if hands are empty.
    if (creature.getMainHandItem ()==null)
    {
     for (int ii=0; ii<items.size (); ii++)
     {
      Item itm = (Item)(items.elementAt (ii));
      if ((itm instanceof Weapon) && (((Weapon)itm).isMelee ()))
      {
       return (Actions.lootItem (area, creature, itm, nearPlayer));
      }
     }
    }
    // Then anything that fits an empty slot.
    for (int iii=0; iii<items.size (); iii++)
    {
     Item itm = (Item)(items.elementAt (iii));
     if ((creature.getMainHandItem ()==null) && (itm instanceof Weapon))
     {
      return (Actions.lootItem (area, creature, itm, nearPlayer));
     }
     if ((creature.getOffhandItem ()==null) && (((!creature.isRanged ()) && (!creature.isCaster ()) && (itm instanceof Shield)) 
     || ((creature.isRanged ()) && (itm instanceof Arrow))))
     {
      return (Actions.lootItem (area, creature, itm, nearPlayer));
     }
     if ((creature.getEquippedItem (5)==null) && (itm instanceof Armour) && (((Armour)itm).isArmour ()))
     {
      return (Actions.lootItem (area, creature, itm, nearPlayer));
     }
     if ((creature.getEquippedItem (4)==null) && (itm instanceof Armour) && (((Armour)itm).isHelmet ()))
     {
      return (Actions.lootItem (area, creature, itm, nearPlayer));
     }
     if ((creature.getEquippedItem (6)==null) && (itm instanceof Amulet))
     {
      return (Actions.lootItem (area, creature, itm, nearPlayer));
     }
     if (((creature.getEquippedItem (7)==null) || (creature.getEquippedItem (8)==null)) 
     && (itm instanceof Ring))
     {
      return (Actions.lootItem (area, creature, itm, nearPlayer));
     }
    }
    // Otherwise loot a random item.
    return (Actions.lootItem (area, creature, (Item)items.elementAt ((int)(Math.random ()*items.size ())), nearPlayer));
   }
  }
  return (false);
 }


 private static boolean eatFood (Area area, Creature creature)
 {
  if ((area!=null) && (creature!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   int hungerLev = creature.getHunger ();
   int thirstLev = creature.getThirst ();
   boolean hungry = (Hunger.isFamished (hungerLev) || Hunger.isStarving (hungerLev) || Hunger.isHungry (hungerLev));
   boolean thirsty = (Thirst.isParched (thirstLev) || Thirst.isDehydrated (thirstLev) || Thirst.isThirsty (thirstLev));

   // Humanoids consume carried food.
   if (creature.isHumanoid ())
   {
    Item food = null;
    // Hunger is served before thirst. When hungry and carrying hunger food, that food is used even
    // if the creature is also thirsty.
    if (hungry)
    {
     if (creature.getItemArray ().containsHungerRegenFood ())
     {
      food = creature.getItemArray ().getFirstHungerRegenFood ();
      return (Actions.useItem (area, creature, food));
     }
    }
    if (thirsty)
    {
     if (creature.getItemArray ().containsThirstRegenFood ())
     {
      food = creature.getItemArray ().getFirstThirstRegenFood ();
      return (Actions.useItem (area, creature, food));
     }
    }
   }
   else
   {
    // Eat a corpse on the current location.
    Creature corpse = area.getDeadCreature (refX, refY);
    if (corpse!=null)
    {
     area.removeCreature (corpse);
     area.addTile (new Blood (), refX, refY);
     // Eating resets hunger and thirst to level 4, the level canRest accepts for healing by rest.
     creature.setHungerLevel (4);
     creature.setThirstLevel (4);
     Singletons.gameAnimation.showBloodSpatter (refX, refY);
     Singletons.gameAnimation.showCombatText ("$2Nom", refX, refY, 1000);
     return (true);
    }

    // Else a mushroom.
    Tile dinnerTile = area.getTile (refX, refY);
    if (dinnerTile!=null)
    if (dinnerTile instanceof Shroom)
    {
     area.removeTile (dinnerTile);
     creature.setHungerLevel (4);
     creature.setThirstLevel (4);
     Singletons.gameAnimation.showTileExplosion (refX, refY, dinnerTile.getImageIndex ());
     Singletons.gameAnimation.showCombatText ("$2Nom", refX, refY, 1000);
     return (true);
    }

    // Else a food item on the ground.
    Vector items = area.getItems (refX, refY);
    if ((items!=null) && (items.size ()>0))
    {
     for (int i=0; i<items.size (); i++)
     {
      // Any Food item counts here; its regen values are not checked.
      Item dinnerItem = (Item)(items.elementAt (i));
      if (dinnerItem instanceof Food)
      {
       area.removeItem (dinnerItem);
       creature.setHungerLevel (4);
       creature.setThirstLevel (4);
       Singletons.gameAnimation.showCombatText ("$2Nom", refX, refY, 1000);
       return (true);
      }
     }
    }
   }
  }
  return (false);
 }


 private static boolean zapWandAt (Area area, Creature creature, int dirX, int dirY, Wand wand)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (wand!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   if ((!skipAllAnimations) && ((canSee (area, player, refX, refY)) || (canSee (area, player, refX+dirX, refY+dirY))) 
   && (creature!=player))
   {
    if (Actions.zapWandAt (area, creature, wand, refX+dirX, refY+dirY))
    {
     Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
     Singletons.gameAnimation.startCastAnimation ();
     return (true);
    }
   }
   else // Don't animate if player can't see it or if it's the player.
   {
    if (Actions.zapWandAt (area, creature, wand, refX+dirX, refY+dirY, false))
    {
     Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getCastAnimation ()));
    }
   }
  }
  return (false);
 }


 private static boolean castScrollAt (Area area, Creature creature, int dirX, int dirY, Scroll scroll)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (scroll!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();

   // Some scrolls need a suitable landing location.
   if (scroll.getEffect ()==262144)
   {
    Location newLoc = area.getPlaneShiftLocation (refX, refY, refX+dirX, refY+dirY, 6);
    // Without a landing location the original direction is kept, unlike castAt, which picks
    // another spell.
    if (newLoc!=null)
    {
     dirX = newLoc.x-refX;
     dirY = newLoc.y-refY;
    }
   }
   else if (scroll.getEffect ()==131072)
   {
    Location newLoc = area.getSummonDaemonLocation (refX+dirX/2, refY+dirY/2, 3);
    if (newLoc!=null)
    {
     dirX = newLoc.x-refX;
     dirY = newLoc.y-refY;
    }
   }

   if ((!skipAllAnimations) && ((canSee (area, player, refX, refY)) || (canSee (area, player, refX+dirX, refY+dirY))) 
   && (creature!=player))
   {
    if (Actions.castScrollAt (area, creature, scroll, refX+dirX, refY+dirY))
    {
     Singletons.gameAnimation.setRepaint (new Rectangle (refX, refY-1, 1, 2));
     Singletons.gameAnimation.startCastAnimation ();
     return (true);
    }
   }
   else // Don't animate if player can't see it or if it's the player.
   {
    if (Actions.castScrollAt (area, creature, scroll, refX+dirX, refY+dirY, false))
    {
     Singletons.gameAnimation.handleAnimationEvent (new AnimationEvent (2, Singletons.getCastAnimation ()));
    }
   }
  }
  return (false);
 }


 private static boolean drinkPotion (Area area, Creature creature)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int distX = Math.abs (creature.getX ()-player.getX ());
   int distY = Math.abs (creature.getY ()-player.getY ());

   Potion healingItem = null;
   if ((creature.isPoisoned ()) || (creature.isDiseased ()))
   {
    Item pot = creature.getItemArray ().getFirstItem (Potions.getName (1));
    if ((pot!=null) && (pot instanceof Potion)) healingItem = (Potion)pot;
   }
   if (healingItem==null)
   {
    if (creature.getHealth ()<creature.getMaxHealth ())
    {
     Item pot = creature.getItemArray ().getFirstItem (Potions.getName (1024));
     if ((pot!=null) && (pot instanceof Potion)) healingItem = (Potion)pot;
    }
   }
   if (healingItem==null)
   {
    if (creature.getEnergy ()<creature.getMaxEnergy ())
    {
     Item pot = creature.getItemArray ().getFirstItem (Potions.getName (256));
     if ((pot!=null) && (pot instanceof Potion)) healingItem = (Potion)pot;
    }
   }
   if (healingItem==null)
   {
    if (!creature.isFast ())
    {
     Item pot = creature.getItemArray ().getFirstItem (Potions.getName (2097152));
     if ((pot!=null) && (pot instanceof Potion)) healingItem = (Potion)pot;
    }
   }
   if (healingItem==null)
   {
    // Otherwise drink any potion.
    Item pot = creature.getItemArray ().getFirstItemByType ("potion");
    if ((pot!=null) && (pot instanceof Potion)) healingItem = (Potion)pot;
   }
   if (healingItem!=null)
   {
    // The potion is removed only when consume reports success. The turn counts as taken either
    // way.
    if (healingItem.consume (creature))
    {
     creature.getItemArray ().removeItem (healingItem);
    }

    // Text appears only for potions with no bits in 0xec0fa and only within 6 tiles of the player.
    // That is the mask canDrinkPotion treats as drinkable at any distance.
    if ((distX<=6) && (distY<=6) && ((healingItem.getEffect () & 0xec0fa) == 0))
    {
     Singletons.gameAnimation.showCombatText ("$2Gulp", creature.getX (), creature.getY (), 1000);
    }

    return (true);
   }
  }
  return (false);
 }


 private static boolean crushTarget (Area area, Creature creature, int dirX, int dirY)
 {
  Player player = Singletons.player;
  if ((area!=null) && (creature!=null) && (player!=null))
  {
   int refX = creature.getX ();
   int refY = creature.getY ();
   Creature enemy = area.getCreature (refX+dirX, refY+dirY);
   // There is no crush against an empty tile or against the creature itself.
   if ((enemy==null) || (enemy==creature)) return (false);
   // Energy is spent before the roll, even if no spawn point is found later. The method always
   // returns false.
   creature.adjustEnergy (-1);
   int abilityRoll = Dice.roll ("D6");
   int posDistX = Math.abs (dirX);
   int posDistY = Math.abs (dirY);
   // The boulder is only dropped within certain distances; otherwise heal instead.
   if (abilityRoll==1)
   {
    // A roll of 1 keeps the boulder only when the horizontal offset is at most 4 and the vertical
    // offset is 6 to 16. An enemy at (+2, -8) qualifies; one at (+2, -3) turns the roll into 6,
    // and the creature heals instead.
    if ((posDistX>4) || (posDistY<6) || (posDistY>16)) abilityRoll = 6;
   }
   // A roll of 1 drops a boulder when in range, 2 or 3 places a spawner, 4 or 5 summons a lasher,
   // and 6 heals. Out-of-range 1s also heal, so healing has at least a 1 in 6 chance.
   switch (abilityRoll)
   {
    case 1: // Drop a boulder on the enemy.
    Boulder.dropBoulder (area, enemy.getX (), enemy.getY ());
    Singletons.gameAnimation.getParticleEffects ().showSpellEffect (67108864, refX, refY-1, false); // Spell effect on self.
    Singletons.gameAnimation.getParticleEffects ().showSpellEffect (67108864, enemy.getX (), enemy.getY (), false); // Spell effect on target.
    break;

    case 2:
    case 3: // Place a spawner near the player.
    // Dead creatures on the chosen tile are removed before the spawner tile is added there.
    Location spawnPoint = area.getRandomLocationWithin (player.getX (), player.getY (), 2);
    if (spawnPoint!=null)
    {
     Singletons.gameAnimation.getParticleEffects ().showSpellEffect (65536, refX, refY-1, false); // Spell effect on self.
     Singletons.gameAnimation.getParticleEffects ().showSpellEffect (65536, spawnPoint.x, spawnPoint.y, false); // Spell effect on target.
     area.removeAllDeadCreatures (spawnPoint.x, spawnPoint.y, true);
     area.addTile (new Spawner (), spawnPoint.x, spawnPoint.y);
    }
    break;

    case 4:
    case 5: // Summon lasher next to player.
    Location lasherPoint = area.getRandomAdjacentLocation (player.getX (), player.getY ());
    if (lasherPoint!=null)
    {
     Singletons.gameAnimation.getParticleEffects ().showSpellEffect (131072, refX, refY-1, false); // Spell effect on self.
     Singletons.gameAnimation.getParticleEffects ().showSpellEffect (131072, lasherPoint.x, lasherPoint.y, false); // Spell effect on target.
     Actions.spawnLasher (area, null, lasherPoint.x, lasherPoint.y);
    }
    break;

    case 6: // Heal self; the more health is missing, the more dice.
    int healingDice = 1;
    int maxHealth = creature.getMaxHealth ();
    int currHealth = creature.getHealth ();
    // The thresholds use integer arithmetic with the multiplication done first. With 100 max
    // health and 50 current, 50 is below 80 and 60 but not below 40, giving 3D3. Each threshold
    // passed also shows one more corner effect.
    if (currHealth<4*maxHealth/5)
    {
     Singletons.gameAnimation.getParticleEffects ().showSpellEffect (64, refX-1, refY-1, false);
     healingDice = 2;
    }
    if (currHealth<3*maxHealth/5)
    {
     Singletons.gameAnimation.getParticleEffects ().showSpellEffect (64, refX+1, refY-1, false);
     healingDice = 3;
    }
    if (currHealth<2*maxHealth/5)
    {
     Singletons.gameAnimation.getParticleEffects ().showSpellEffect (64, refX-1, refY+1, false);
     healingDice = 4;
    }
    if (currHealth<1*maxHealth/5)
    {
     Singletons.gameAnimation.getParticleEffects ().showSpellEffect (64, refX+1, refY+1, false);
     healingDice = 5;
    }
    int healingAmount = Dice.roll (healingDice+"D3");
    creature.adjustHealth (healingAmount, null);
    Singletons.gameAnimation.getParticleEffects ().showSpellEffect (64, refX, refY, false); // Spell effect on self.
    break;

    default:
    break;
   }
  }
  return (false);
 }

}
