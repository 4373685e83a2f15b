package libs.epixx.rogue.creatures;

import java.util.Vector;

import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Curses;
import libs.epixx.rogue.knowledge.Diseases;
import libs.epixx.rogue.knowledge.Poisons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
   Provides storage support for effects associated with creatures.
   An effects list is associated with each creature.
*/
public class Effects implements Extensible
{
/**
   The first index of magic related effects.
*/
public static final int FIRST_MAGIC=1;

/**
   The last index of magic related effects.
*/
public static final int LAST_MAGIC=13;

/**
   The first index of curse related effects.
*/
public static final int FIRST_CURSE=14;

/**
   The last index of curse related effects.
*/
public static final int LAST_CURSE=23;

/**
   The first index of poison related effects.
*/
public static final int FIRST_POISON=24;

/**
   The last index of poison related effects.
*/
public static final int LAST_POISON=34;

/**
   The first index of disease related effects.
*/
public static final int FIRST_DISEASE=35;

/**
   The last index of disease related effects.
*/
public static final int LAST_DISEASE=43;

/**
   The first index of status related effects.
*/
public static final int FIRST_STATUS=44;

/**
   The last index of status related effects.
*/
public static final int LAST_STATUS=68;

/**
   The first index of damage related effects.
*/
public static final int FIRST_DAMAGE=69;

/**
   The last index of damage related effects.
*/
public static final int LAST_DAMAGE=72;

/** 
    Used to specify a DIVINE_GRACE effect.
*/
public static final int DIVINE_GRACE=1;

/** 
    Used to specify a DIVINE_MIGHT effect.
*/
public static final int DIVINE_MIGHT=2;

/** 
    Used to specify a DIVINE_REACH effect.
*/
public static final int DIVINE_REACH=3;

/** 
    Used to specify a DIVINE_SHIELD effect.
*/
public static final int DIVINE_SHIELD=4;

/** 
    Used to specify a RENEWING_TOUCH effect.
*/
public static final int RENEWING_TOUCH=5;

/** 
    Used to specify an AMPLIFY_MAGIC effect.
*/
public static final int AMPLIFY_MAGIC=6;

/** 
    Used to specify an ENLARGE_ORB effect.
*/
public static final int ENLARGE_ORB=7;

/** 
    Used to specify an ILLUMINATION effect: increases your light
    radius and your search radius. 
*/
public static final int ILLUMINATION=8;

/** 
    Used to specify an MAGE_ARMOUR effect. The bonus is applied to
    your resistances. 
*/
public static final int MAGE_ARMOUR=9;

/** 
    Used to specify a MIRROR_IMAGE effect.
*/
public static final int MIRROR_IMAGE=10;

/** 
    Used to specify a CAPTURE_SOUL effect.
*/
public static final int CAPTURE_SOUL=11;

/** 
    Used to specify a DEMONIC_VISAGE effect.
*/
public static final int DEMONIC_VISAGE=12;

/** 
    Used to specify a ENSLAVE_DAEMON effect.
*/
public static final int ENSLAVE_DAEMON=13;

/** 
    Used to specify a CURSE_OF_AGONY effect.
*/
public static final int CURSE_OF_AGONY=14;

/** 
    Used to specify a CURSE_OF_ENVY effect.
*/
public static final int CURSE_OF_ENVY=15;

/** 
    Used to specify a CURSE_OF_GLUTTONY effect.
*/
public static final int CURSE_OF_GLUTTONY=16;

/** 
    Used to specify a CURSE_OF_GREED effect.
*/
public static final int CURSE_OF_GREED=17;

/** 
    Used to specify a CURSE_OF_HUNGER effect.
*/
public static final int CURSE_OF_HUNGER=18;

/** 
    Used to specify a CURSE_OF_LUST effect.
*/
public static final int CURSE_OF_LUST=19;

/** 
    Used to specify a CURSE_OF_PRIDE effect.
*/
public static final int CURSE_OF_PRIDE=20;

/** 
    Used to specify a CURSE_OF_SLOTH effect.
*/
public static final int CURSE_OF_SLOTH=21;

/** 
    Used to specify a CURSE_OF_THIRST effect.
*/
public static final int CURSE_OF_THIRST=22;

/** 
    Used to specify a CURSE_OF_WRATH effect.
*/
public static final int CURSE_OF_WRATH=23;

/** 
    Used to specify a BLINDING_POISON effect: victim suffers a
    penalty to melee, ranged and spell hit ratings.
*/
public static final int BLINDING_POISON=24;

/** 
    Used to specify a CHARMING_POISON effect.
*/
public static final int CHARMING_POISON=25;

/** 
    Used to specify a CONFUSING_POISON effect: victim suffers a
    penalty to melee, ranged and spell hit ratings.
*/
public static final int CONFUSING_POISON=26;

/** 
    Used to specify a DEADLY_POISON effect.
*/
public static final int DEADLY_POISON=27;

/** 
    Used to specify a DEAFENING_POISON effect: victim suffers a
    penalty to spell hit rating.
*/
public static final int DEAFENING_POISON=28;

/** 
    Used to specify a DRAINING_POISON effect: victim loses energy
    regeneration depending on the power level.
*/
public static final int DRAINING_POISON=29;

/** 
    Used to specify a LEECHING_POISON effect: victim loses health
    regeneration depending on the power level. 
*/
public static final int LEECHING_POISON=30;

/** 
    Used to specify a PARALYTIC_POISON effect.
*/
public static final int PARALYTIC_POISON=31;

/** 
    Used to specify a SILENCING_POISON effect: victim suffers a
    penalty to spell hit rating.
*/
public static final int SILENCING_POISON=32;

/** 
    Used to specify a SLEEPING_POISON effect.
*/
public static final int SLEEPING_POISON=33;

/** 
    Used to specify a SLOWING_POISON effect: victim gains a penalty to
    his parry/dodge/block ratings and may miss turns. 
*/
public static final int SLOWING_POISON=34;

/** 
    Used to specify a ACHING_MUSCLE disease.
*/
public static final int ACHING_MUSCLE=35;

/** 
    Used to specify a BLOODY_FLUX disease.
*/
public static final int BLOODY_FLUX=36;

/** 
    Used to specify a BONE_PLAGUE disease.
*/
public static final int BONE_PLAGUE=37;

/** 
    Used to specify a BURNING_LUNG disease.
*/
public static final int BURNING_LUNG=38;

/** 
    Used to specify a DUNGEON_FEVER disease.
*/
public static final int DUNGEON_FEVER=39;

/** 
    Used to specify an ITCHING_GROIN disease.
*/
public static final int ITCHING_GROIN=40;

/** 
    Used to specify a PUTRID_BREATH disease.
*/
public static final int PUTRID_BREATH=41;

/** 
    Used to specify a SWOLLEN_JOINT disease.
*/
public static final int SWOLLEN_JOINT=42;

/** 
    Used to specify a ROTTING_FLESH disease.
*/
public static final int ROTTING_FLESH=43;

/** 
    Used to specify an AFRAID effect.
*/
public static final int AFRAID=44;

/** 
    Used to specify an ASLEEP effect: victims miss their turns.
*/
public static final int ASLEEP=45;

/** 
    Used to specify a BLINDED effect.
*/
public static final int BLINDED=46;

/** 
    Used to specify a CHARMED effect.
*/
public static final int CHARMED=47;

/** 
    Used to specify a CHILLED effect.
*/
public static final int CHILLED=48;

/** 
    Used to specify a CONFUSED effect.
*/
public static final int CONFUSED=49;

/** 
    Used to specify a DEAFENED effect.
*/
public static final int DEAFENED=50;

/** 
    Used to specify an ENERGISED effect.
*/
public static final int ENERGISED=51;

/** 
    Used to specify an ENVIOUS effect.
*/
public static final int ENVIOUS=52;

/** 
    Used to specify a FRENZIED effect.
*/
public static final int FRENZIED=53;

/** 
    Used to specify a GREEDY effect.
*/
public static final int GREEDY=54;

/** 
    Used to specify a HASTENED effect: victims may act twice.
*/
public static final int HASTENED=55;

/** 
    Used to specify an INSIGHTFUL effect.
*/
public static final int INSIGHTFUL=56;

/** 
    Used to specify an INVISIBLE effect.
*/
public static final int INVISIBLE=57;

/** 
    Used to specify a LEVITATED effect.
*/
public static final int LEVITATED=58;

/** 
    Used to specify a LUSTFUL effect.
*/
public static final int LUSTFUL=59;

/** 
    Used to specify an ON_FIRE effect.
*/
public static final int ON_FIRE=60;

/** 
    Used to specify a PARALYSED effect: victims miss their turns.
*/
public static final int PARALYSED=61;

/** 
    Used to specify a POLYMORPHED effect.
*/
public static final int POLYMORPHED=62;

/** 
    Used to specify a RECKLESS effect.
*/
public static final int RECKLESS=63;

/** 
    Used to specify a SHOCKED effect: victims miss their turns.
*/
public static final int SHOCKED=64;

/** 
    Used to specify a SILENCED effect.
*/
public static final int SILENCED=65;

/** 
    Used to specify a SLOWED effect: victims may miss turns.
*/
public static final int SLOWED=66;

/** 
    Used to specify a STUNNED effect: victims miss their turns.
*/
public static final int STUNNED=67;

/** 
    Used to specify a VITALISED effect.
*/
public static final int VITALISED=68;

/** 
    Used to specify a STRENGTH_DAMAGE effect: reduces victim's
    strength characteristic. 
*/
public static final int STRENGTH_DAMAGE=69;

/** 
    Used to specify a AGILITY_DAMAGE effect: reduces victim's
    agility characteristic. 
*/
public static final int AGILITY_DAMAGE=70;

/** 
    Used to specify a STAMINA_DAMAGE effect: reduces victim's
    stamina characteristic. 
*/
public static final int STAMINA_DAMAGE=71;

/** 
    Used to specify a CHARISMA_DAMAGE effect: reduces victim's
    charisma characteristic. 
*/
public static final int CHARISMA_DAMAGE=72;

/**
 * Each row's index is the effect constant it names, so rows must stay in the same order as the
 * constants. Row 0 is a filler because the constants start at 1. Magic, curse, poison and disease
 * rows have three columns: name, upper case and lower case. Status and damage rows carry a fourth,
 * third-person phrase that addStatusEffect reads as column 3, so a new status row needs all four.
 */
private static final String [][] NAMES={
{"Undefined", "Undefined", "undefined"},
// magic effects
{Spells.getName(8), 
 Spells.getUpperCaseName(8), 
 Spells.getLowerCaseName(8)}, 
{Spells.getName(16), 
 Spells.getUpperCaseName(16),
 Spells.getLowerCaseName(16)
}, 
{Spells.getName(32),
 Spells.getUpperCaseName(32), 
 Spells.getLowerCaseName(32)}, 
{Amulets.getSpellName(1), 
 Amulets.getUpperCaseSpellName(1),
 Amulets.getLowerCaseSpellName(1)}, 
{Spells.getName(256), 
 Spells.getUpperCaseName(256), 
 Spells.getLowerCaseName(256)}, 
{Spells.getName(1024), 
 Spells.getUpperCaseName(1024),
 Spells.getLowerCaseName(1024)}, 
{Spells.getName(4096),
 Spells.getUpperCaseName(4096), 
 Spells.getLowerCaseName(4096)
}, 
{Spells.getName(32768), 
 Spells.getUpperCaseName(32768),
 Spells.getLowerCaseName(32768)
}, 
{Spells.getName(65536),
 Spells.getUpperCaseName(65536), 
 Spells.getLowerCaseName(65536)
}, 
{Spells.getName(131072),
 Spells.getUpperCaseName(131072), 
 Spells.getLowerCaseName(131072)
}, 
{Spells.getName(4194304),
 Spells.getUpperCaseName(4194304),
 Spells.getLowerCaseName(4194304)
}, 
{Spells.getName(8388608), 
 Spells.getUpperCaseName(8388608),
 Spells.getLowerCaseName(8388608)}, 
{Spells.getName(16777216), 
 Spells.getUpperCaseName(16777216),
 Spells.getLowerCaseName(16777216)}, 
// curse effects
{Curses.getName(1),
 Curses.getUpperCaseName(1), 
 Curses.getLowerCaseName(1)}, 
{Curses.getName(2),
 Curses.getUpperCaseName(2), 
 Curses.getLowerCaseName(2)
}, 
{Curses.getName(4),
 Curses.getUpperCaseName(4), 
 Curses.getLowerCaseName(4)}, 
{Curses.getName(8),
 Curses.getUpperCaseName(8), 
 Curses.getLowerCaseName(8)
}, 
{Curses.getName(16),
 Curses.getUpperCaseName(16), 
 Curses.getLowerCaseName(16)
}, 
{Curses.getName(32),
 Curses.getUpperCaseName(32), 
 Curses.getLowerCaseName(32)
}, 
{Curses.getName(64),
 Curses.getUpperCaseName(64), 
 Curses.getLowerCaseName(64)
}, 
{Curses.getName(128),
 Curses.getUpperCaseName(128), 
 Curses.getLowerCaseName(128)
}, 
{Curses.getName(256),
 Curses.getUpperCaseName(256), 
 Curses.getLowerCaseName(256)
}, 
{Curses.getName(512),
 Curses.getUpperCaseName(512), 
 Curses.getLowerCaseName(512)
}, 
// poison effects
{Poisons.getName(1),
 Poisons.getUpperCaseName(1), 
 Poisons.getLowerCaseName(1)}, 
{Poisons.getName(2),
 Poisons.getUpperCaseName(2), 
 Poisons.getLowerCaseName(2)}, 
{Poisons.getName(4),
 Poisons.getUpperCaseName(4), 
 Poisons.getLowerCaseName(4)}, 
{Poisons.getName(8),
 Poisons.getUpperCaseName(8), 
 Poisons.getLowerCaseName(8)
}, 
{Poisons.getName(16),
 Poisons.getUpperCaseName(16), 
 Poisons.getLowerCaseName(16)}, 
{Poisons.getName(32),
 Poisons.getUpperCaseName(32), 
 Poisons.getLowerCaseName(32)}, 
{Poisons.getName(64),
 Poisons.getUpperCaseName(64), 
 Poisons.getLowerCaseName(64)}, 
{Poisons.getName(128),
 Poisons.getUpperCaseName(128), 
 Poisons.getLowerCaseName(128)}, 
{Poisons.getName(256),
 Poisons.getUpperCaseName(256), 
 Poisons.getLowerCaseName(256)}, 
{Poisons.getName(512),
 Poisons.getUpperCaseName(512), 
 Poisons.getLowerCaseName(512)}, 
{Poisons.getName(1024),
 Poisons.getUpperCaseName(1024), 
 Poisons.getLowerCaseName(1024)}, 
// disease effects
{Diseases.getName(1), 
 Diseases.getUpperCaseName(1),
 Diseases.getLowerCaseName(1)}, 
{Diseases.getName(2),
 Diseases.getUpperCaseName(2),
 Diseases.getLowerCaseName(2)}, 
{Diseases.getName(4),
 Diseases.getUpperCaseName(4),
 Diseases.getLowerCaseName(4)}, 
{Diseases.getName(8),
 Diseases.getUpperCaseName(8),
 Diseases.getLowerCaseName(8)}, 
{Diseases.getName(16),
 Diseases.getUpperCaseName(16),
 Diseases.getLowerCaseName(16)}, 
{Diseases.getName(32),
 Diseases.getUpperCaseName(32),
 Diseases.getLowerCaseName(32)}, 
{Diseases.getName(64),
 Diseases.getUpperCaseName(64),
 Diseases.getLowerCaseName(64)
}, 
{Diseases.getName(128),
 Diseases.getUpperCaseName(128),
 Diseases.getLowerCaseName(128)}, 
{Diseases.getName(256),
 Diseases.getUpperCaseName(256),
 Diseases.getLowerCaseName(256)}, 
// status effects
{"Afraid", "feel afraid", "afraid", "becomes afraid"}, 
{"Asleep", "fall asleep", "asleep", "falls asleep"}, 
{"Blinded", "are blinded", "blinded", "is blinded"}, 
{"Charmed", "are charmed", "charmed", "is charmed"}, 
{"Chilled", "are chilled", "chilled", "is chilled"}, 
{"Confused", "are confused", "confused", "is confused"}, 
{"Deafened", "are deafened", "deafened", "is deafened"}, 
{"Energised", "feel energised", "energised", "becomes energised"}, 
{"Envious", "feel envious", "envious", "becomes envious"},
{"Frenzied", "feel frenzied", "frenzied", "becomes frenzied"}, 
{"Greedy", "feel greedy", "greedy", "becomes greedy"}, 
{"Hastened", "feel hastened", "hastened", "becomes hastened"}, 
{"Insightful", "feel insightful", "insightful", "becomes insightful"}, 
{"Invisible", "turn invisible", "invisible", "turns invisible"}, 
{"Levitated", "start to levitate", "levitated", "starts to levitate"}, 
{"Lustful", "feel lustful", "lustful", "becomes lustful"}, 
{"On fire", "are set on fire", "on fire", "is set on fire"}, 
{"Paralysed", "are paralysed", "paralysed", "is paralysed"}, 
{"Polymorphed", "are polymorphed", "polymorphed", "is polymorphed"}, 
{"Reckless", "feel reckless", "reckless", "becomes reckless"}, 
{"Shocked", "are shocked", "shocked", "is shocked"}, 
{"Silenced", "are silenced", "silenced", "is silenced"}, 
{"Slowed", "feel slowed", "slowed", "is slowed"}, 
{"Stunned", "are stunned", "stunned", "is stunned"}, 
{"Vitalised", "feel vitalised", "vitalised", "is vitalised"}, 
// damage effects
{"-1 Strength", "-1 Strength", "-1 strength", "becomes weaker"}, 
{"-1 Agility", "-1 Agility", "-1 agility", "becomes clumsier"}, 
{"-1 Stamina", "-1 Stamina", "-1 stamina", "becomes feebler"}, 
{"-1 Charisma", "-1 Charisma", "-1 charisma", "becomes uglier"}
};

/**
    The total number of effect entries. 
*/
public static final int ENTRIES=NAMES.length;

private Vector effects;
private Creature creature;

/**
    Constructs an effects list.
    @param creature the creature who the effects belong to
*/
public Effects( Creature creature)
{
  effects = new Vector();
  this.creature = creature;
}

/**
    Copy constructor, effects are deep copied but the creature is
    shallow copied.
    @param effects the object to copy from
*/
public Effects( Effects effects)
{
  this.effects = new Vector();
  for( int i=0; i < effects.effects.size(); i++)
    this.effects.add( new Effect( (Effect) (effects.effects.elementAt(i))));
  creature = effects.creature;
}

/**
    Constructs an effects list from an XML node.
    @param node the node representing the effects list
    @param creature the creature to associate the list with
*/
public Effects( XMLNode node, Creature creature)
{
  // The creature must be set before parsing because each Effect is built with it.
  this.creature = creature;
  fromXMLNode( node);
}

/**
    Returns a String representation of the effects list.
    @return a String representation of the effects list
*/
public String toString()
{
  String text;
  int i;
  
  text="Effects:\n";
  for( i=0; i < effects.size(); i++)
    text += "  " + effects.elementAt( i) + "\n";
  return text;
}

/**
    Returns an XMLTree representation of the effects list.
    @return an XMLTree representation of the effects list
*/  
public XMLTree toXMLTree()
{
  XMLTree tree;
  XMLTree effect_tree;
  int i;

  // Effects are written in list order. Reloading keeps insertion order, and the "most recently
  // added" finders depend on that order.
  tree = new XMLTree("<effects/>\n");
  for( i=0; i < effects.size(); i++)
  {
    effect_tree = ((Effect) (effects.elementAt( i))).toXMLTree();
    tree.getRoot().addChild( new XMLNode( effect_tree.getRoot()));
  }
  return tree;
}

/**
    Initialises the effects list from an XMLNode tree.
    @param node the XMLNode to create the effects list from
*/
public void fromXMLNode( XMLNode node)
{
  XMLNode effect;
  int index, total;

  // The list is always replaced. A null node leaves it empty. The loop walks the sibling chain for
  // countChildren steps, so the count and the chain must agree.
  effects = new Vector();
  if( node != null)
  {
    // get effects
    effect = node.getChild();
    total = node.countChildren();
    for( index=0; index < total; 
         index++, effect=effect.getNext())
      effects.add( new Effect( effect, creature));
  }
}

/**
    Retrieves the effect index for a given name.
    @param name the effect's name
    @return the effect index
*/
public static int getEffectByName( String name)
{
  // Only column 0 is compared, and the match is case sensitive. "Undefined" returns 0, and a null
  // or unknown name returns -1.
  if( name != null)
    for( int i=0; i < NAMES.length; i++)
      if( name.compareTo( NAMES[i][0]) == 0)
        return i;
  return -1;
}

/**
    Retrieves the effect's name by index.
    @param effect the index of the effect
    @return the effect's name
*/
public static String getEffectName( int effect)
{
  // An index outside the table returns null instead of throwing. The upper- and lower-case getters
  // behave the same way.
  if( effect >= 0 && effect < NAMES.length)
    return NAMES[effect][0];
  return null;
}

/**
    Retrieves the effect's uppercase name by index.
    @param effect the index of the effect
    @return the effect's uppercase name
*/
public static String getUpperCaseName( int effect)
{
  if( effect >= 0 && effect < NAMES.length)
    return NAMES[effect][1];
  return null;
}

/**
    Retrieves the effect's lowercase name by index.
    @param effect the index of the effect
    @return the effect's lowercase name
*/
public static String getLowerCaseName( int effect)
{
  if( effect >= 0 && effect < NAMES.length)
    return NAMES[effect][2];
  return null;
}

/**
    Determines if the given effect is a buff effect.
    @param effect the effect index
    @return true if the effect is a buff effect
*/
public static boolean isBuffEffect( int effect)
{
  // The whole magic range counts as buffs, plus six status effects. POLYMORPHED is magic but not a
  // buff, so up to 19 types can count.
  return (effect >= FIRST_MAGIC && effect <= LAST_MAGIC) || effect == ENERGISED ||
         effect == HASTENED || effect == INSIGHTFUL || effect == INVISIBLE ||
         effect == LEVITATED || effect == VITALISED;
}

/**
    Determines if the given effect is a magic effect.
    @param effect the effect index
    @return true if the effect is a magic effect
*/
public static boolean isMagicEffect( int effect)
{
  // This set overlaps the status range, so an effect can be both magic and status.
  return (effect >= FIRST_MAGIC && effect <= LAST_MAGIC) || effect == INVISIBLE || 
         effect == LEVITATED || effect == POLYMORPHED;
}

/**
    Determines if the given effect is a magic effect.
    @param effect the effect
    @return true if the effect is a magic effect
*/
public static boolean isMagicEffect( Effect effect)
{
  return isMagicEffect( effect.getType());
}

/**
    Determines if the given effect is a curse effect.
    @param effect the effect index
    @return true if the effect is a curse effect
*/
public static boolean isCurseEffect( int effect)
{
  return effect >= FIRST_CURSE && effect <= LAST_CURSE;
}

/**
    Determines if the given effect is a curse effect.
    @param effect the effect
    @return true if the effect is a curse effect
*/
public static boolean isCurseEffect( Effect effect)
{
  return isCurseEffect( effect.getType());
}

/**
    Determines if the given effect is a poison effect.
    @param effect the effect index
    @return true if the effect is a poison effect
*/
public static boolean isPoisonEffect( int effect)
{
  return effect >= FIRST_POISON && effect <= LAST_POISON;
}

/**
    Determines if the given effect is a poison effect.
    @param effect the effect
    @return true if the effect is a poison effect
*/
public static boolean isPoisonEffect( Effect effect)
{
  return isPoisonEffect( effect.getType());
}

/**
    Determines if the given effect is a disease effect.
    @param effect the effect index
    @return true if the effect is a disease effect
*/
public static boolean isDiseaseEffect( int effect)
{
  return effect >= FIRST_DISEASE && effect <= LAST_DISEASE;
}

/**
    Determines if the given effect is a disease effect.
    @param effect the effect
    @return true if the effect is a disease effect
*/
public static boolean isDiseaseEffect( Effect effect)
{
  return isDiseaseEffect( effect.getType());
}

/**
    Determines if the given effect is a status effect.
    @param effect the effect index
    @return true if the effect is a status effect
*/
public static boolean isStatusEffect( int effect)
{
  return effect >= FIRST_STATUS && effect <= LAST_STATUS;
}

/**
    Determines if the given effect is a damage effect.
    @param effect the effect index
    @return true if the effect is a damage effect
*/
public static boolean isDamageEffect( int effect)
{
  return effect >= FIRST_DAMAGE && effect <= LAST_DAMAGE;
}

/**
    Determines if the given effect is a damage effect.
    @param effect the effect
    @return true if the effect is a damage effect
*/
public static boolean isDamageEffect( Effect effect)
{
  return isDamageEffect( effect.getType());
}

/**
    Determines if the given effect is a slowing effect.
    @param effect the effect index
    @return true if the effect is a slowing effect
*/
public static boolean isSlowEffect( int effect)
{
  // Slowing spans poisons and statuses. PARALYTIC_POISON slows here and is not treated like
  // PARALYSED.
  return effect == PARALYTIC_POISON || effect == SLOWING_POISON ||
         effect == CHILLED || effect == SLOWED;
}

/**
    Determines if the given effect is a slowing effect.
    @param effect the effect
    @return true if the effect is a slowing effect
*/
public static boolean isSlowEffect( Effect effect)
{
  return isSlowEffect( effect.getType());
}

/**
    Determines if the given effect is a mental effect.
    @param effect the effect index
    @return true if the effect is a mental effect
*/
public static boolean isMentalEffect( int effect)
{
  // This is the subset of statuses whose duration the talent in addStatusEffect halves.
  return effect == CHARMED || effect == ENVIOUS ||
         effect == AFRAID || effect == FRENZIED ||
         effect == GREEDY || effect == LUSTFUL ||
         effect == RECKLESS;
}

/**
    Determines if the given effect is a mental effect.
    @param effect the effect
    @return true if the effect is a mental effect
*/
public static boolean isMentalEffect( Effect effect)
{
  return isMentalEffect( effect.getType());
}

/**
    Retrieves the remove message for an effect that is about to be removed.
    @param creature the creature affected
    @param effect the removed effect
    @return a removal message
*/
public static String getRemoveString( Creature creature, int effect)
{
  // The index must lie within NAMES. Index 0 falls into none of the ranges and yields null.
  // Messages use the lower-case column, and the damage types use fixed wording instead of the
  // table.
  String text = NAMES[effect][2];

  if( (effect >= FIRST_MAGIC && effect <= LAST_MAGIC) ||
      (effect >= FIRST_CURSE && effect <= LAST_CURSE) ||
      (effect >= FIRST_POISON && effect <= LAST_POISON) ||
      (effect >= FIRST_DISEASE && effect <= LAST_DISEASE))
  {
    if( creature == Singletons.player)
      return "You are no longer affected by " +
             text + ".";
    else
      return creature.getName() +
             " is no longer affected by " +
             text + ".";
  }
  else
  if( effect >= FIRST_STATUS && effect <= LAST_STATUS)
  {
    if( creature == Singletons.player)
      return "You are no longer " + text + ".";
    else
      return creature.getName() + 
             " is no longer " + text + ".";
  }
  else
  if( effect >= FIRST_DAMAGE && effect <= LAST_DAMAGE)
  {
    switch( effect)
    {
      case STRENGTH_DAMAGE :
        if( creature == Singletons.player)
          return "You feel stronger.";
        else
          return creature.getName() +
                 " seems stronger.";
      case AGILITY_DAMAGE :
        if( creature == Singletons.player)
          return "You feel nimbler.";
        else
          return creature.getName() +
                 " seems nimbler.";
      case STAMINA_DAMAGE :
        if( creature == Singletons.player)
          return "You feel tougher.";
        else
          return creature.getName() +
                 " seems tougher.";
      case CHARISMA_DAMAGE :
        if( creature == Singletons.player)
          return "You feel prettier.";
        else
          return creature.getName() +
                 " seems prettier.";
    }
  }
  return null;
}

/**
    Retrieves the creature the effects are associated with.
    @return the creature
*/
public Creature getCreature()
{
  return creature;
}

/**
    Retrieves the number of effects.
    @return the number of effects
*/
public int getEffectCount()
{
  return effects.size();
}

/**
    Determines if the creature will get an additional strike
    this turn because of hastening.
    @return true if hastening grants an additional strike
*/
public boolean canActTwice()
{
  int i;

  // Any HASTENED entry grants the extra action on a 2D6 roll of 8 or more. That is 15 of the 36
  // outcomes, about 42%. Status effects are merged, so there is at most one entry and one roll.
  for( i=0; i < effects.size(); i++)
    if( ((Effect) effects.elementAt( i)).getType() == HASTENED)
      if( Dice.roll("2D6") >= 8)
        return true;
  return false;
}

/**
    Determines if the creature must miss its turn because of
    sleeping, paralysis, shock, stun or slowing.
    @return true if the creature must skip a turn
*/
public boolean missNextTurn()
{
  int i;
  Effect effect;
  int type;

  // Sleep, paralysis, shock and stun always cost the turn. Each slowing entry gets its own stamina
  // check against 7 plus its power level, so several slowing effects give several chances to fail.
  // Creatures immune to slow never make the check, and the first failure ends the scan.
  for( i=0; i < effects.size(); i++)
  {
    effect = (Effect) effects.elementAt( i);
    type = effect.getType();
    if( type == ASLEEP || type == PARALYSED ||
        type == SHOCKED || type == STUNNED)
      return true;
    else
    if( isSlowEffect( effect.getType()))
      if( !creature.isImmuneToSlow())
        if( Dice.isFailure( 
            Dice.staminaCheck( 
            creature, 7 + effect.getPowerLevel())))
          return true;
  }
  return false;
}

/**
    Finds an effect at a particular index.
    @param index the effect's index
    @return the effect
*/
public Effect getEffect( int index)
{
  if( index >= 0 && index < effects.size())
    return (Effect) effects.elementAt( index);
  return null;
}

/**
    Determines stength modification for current effects.
    @return a +ve or -ve strength modifier
*/
public int getStrength()
{
  int value;

  // Each strength damage entry subtracts 1, and divine might adds 1. For example, three entries
  // with divine might active give -2. Stamina follows the same rule, and agility and charisma use
  // divine grace instead.
  value = -countEffects( STRENGTH_DAMAGE);
  if( findEffect( DIVINE_MIGHT) != null)
    value++;
  return value;
}

/**
    Determines agility modification for current effects.
    @return a +ve or -ve agility modifier
*/
public int getAgility()
{
  int value;

  value = -countEffects( AGILITY_DAMAGE);
  if( findEffect( DIVINE_GRACE) != null)
    value++;
  return value;
}

/**
    Determines stamina modification for current effects.
    @return a +ve or -ve stamina modifier
*/
public int getStamina()
{
  int value;

  value = -countEffects( STAMINA_DAMAGE);
  if( findEffect( DIVINE_MIGHT) != null)
    value++;
  return value;
}

/**
    Determines charisma modification for current effects.
    @return a +ve or -ve charisma modifier
*/
public int getCharisma()
{
  int value;

  value = -countEffects( CHARISMA_DAMAGE);
  if( findEffect( DIVINE_GRACE) != null)
    value++;
  return value;
}

/**
 * Mage armour adds half its power level, rounded down, but never less than 1 while present. Power
 * 5 gives 2, power 1 gives 1, and no mage armour gives 0.
 */
private int getMageArmourResistance()
{
  Effect effect;
  int value;

  if( (effect=findEffect( MAGE_ARMOUR)) != null)
  {
    value = effect.getPowerLevel()/2;
    if( value <= 0)
      return 1;
    else
      return value;
  }
  else
    return 0;
}

/**
    Retrieves the armour rating provided by effect.
    @return the armour rating
*/
public int getPhysicalResistance()
{
  // Divine grace adds 1 to physical, disease and poison resistance, and divine might adds 1 to
  // fire, frost and shock. Mage armour applies to all six.
  if( findEffect( DIVINE_GRACE) != null)
    return getMageArmourResistance() + 1;
  return getMageArmourResistance();
}

/**
    Retrieves the disease resistance provided by current effects.
    @return a +ve disease resistance
*/
public int getDiseaseResistance()
{
  if( findEffect( DIVINE_GRACE) != null)
    return getMageArmourResistance() + 1;
  return getMageArmourResistance();
}

/**
    Retrieves the poison resistance provided by current effects.
    @return a +ve poison resistance
*/
public int getPoisonResistance()
{
  if( findEffect( DIVINE_GRACE) != null)
    return getMageArmourResistance() + 1;
  return getMageArmourResistance();
}

/**
    Retrieves the fire resistance provided by current effects.
    @return a +ve fire resistance
*/
public int getFireResistance()
{
  if( findEffect( DIVINE_MIGHT) != null)
    return getMageArmourResistance() + 1;
  return getMageArmourResistance();
}

/**
    Retrieves the frost resistance provided by current effects.
    @return a +ve frost resistance
*/
public int getFrostResistance()
{
  if( findEffect( DIVINE_MIGHT) != null)
    return getMageArmourResistance() + 1;
  return getMageArmourResistance();
}

/**
    Retrieves the shock resistance provided by current effects.
    @return a +ve shock resistance
*/
public int getShockResistance()
{
  if( findEffect( DIVINE_MIGHT) != null)
    return getMageArmourResistance() + 1;
  return getMageArmourResistance();
}

/**
    Retrieves the light radius provided by effect.
    @return the light radius provided
*/
public int getLightRadius()
{
  // Illumination always adds exactly 1, whatever its power level.
  if( findEffect( ILLUMINATION) != null)
    return 1;
  return 0;
}

/**
    Retrieves the search radius provided by effect.
    @return the search radius 
*/
public int getSearchRadius()
{
  if( findEffect( ILLUMINATION) != null)
    return 1;
  return 0;
}


/**
    Retrieves the critical failure bonus for current effects.
    @return a +ve critical failure bonus
*/
public int getCriticalFailureModifier()
{
  // Any number of curses gives the same +1. The count is not added up.
  int i;

  for( i=0; i < effects.size(); i++)
    if( ((Effect) effects.elementAt( i)).isCurseEffect())
      return 1;
  return 0;
}

/**
    Retrieves the critical success bonus for current effects.
    @return a +ve critical success bonus
*/
public int getCriticalSuccessModifier()
{
  return 0;
}

/**
    Retrieves the health modifier for the creature based on effects.
    @return the health modifier
*/
public int getHealthMultiplier()
{
  return 0;
}

/**
    Retrieves the energy modifier for the creature based on effects.
    @return the energy modifier
*/
public int getEnergyModifier()
{
  return 0;
}

/**
    Retrieves the creature's block modifier from effects.
    @return a block modifier
*/
public int getBlockModifier()
{
  Effect effect;

  // Slowing poison lowers block, dodge and parry by its power level. Level 4 gives -4 on each.
  if( (effect = findEffect( SLOWING_POISON)) != null)
    return -effect.getPowerLevel();
  return 0;
}

/**
    Retrieves the creature's dodge modifier from effects.
    @return a dodge modifier
*/
public int getDodgeModifier()
{
  Effect effect;

  if( (effect = findEffect( SLOWING_POISON)) != null)
    return -effect.getPowerLevel();
  return 0;
}

/**
    Retrieves the creature's parry modifier from effects.
    @return a parry modifier
*/
public int getParryModifier()
{
  Effect effect;

  if( (effect = findEffect( SLOWING_POISON)) != null)
    return -effect.getPowerLevel();
  return 0;
}

/**
    Determines melee hit modifier based on effects.
    @return melee hit modifier
*/
public int getMeleeHitModifier()
{   
  Effect effect;
  int modifier;

  modifier = 0;
  if( (effect=findEffect( BLINDING_POISON)) != null)
    modifier -= effect.getPowerLevel();
  if( (effect=findEffect( CONFUSING_POISON)) != null)
    modifier -= effect.getPowerLevel();
  return modifier;
}

/**
    Determines missile hit modifier based on effects.
    @return missile hit modifier
*/
public int getRangedHitModifier()
{   
  Effect effect;
  int modifier;

  modifier = 0;
  if( (effect=findEffect( BLINDING_POISON)) != null)
    modifier -= effect.getPowerLevel();
  if( (effect=findEffect( CONFUSING_POISON)) != null)
    modifier -= effect.getPowerLevel();
  return modifier;
}

/**
    Determines spell cast modifier based on effects.
    @return spell cast modifier
*/
public int getSpellHitModifier()
{   
  Effect effect;
  int modifier;

  modifier = 0;
  // Blinding and confusing poison stack, each subtracting its own power level. The deafening and
  // silencing penalties are skipped when talent 131072 is known.
  if( (effect=findEffect( BLINDING_POISON)) != null)
    modifier -= effect.getPowerLevel();
  if( (effect=findEffect( CONFUSING_POISON)) != null)
    modifier -= effect.getPowerLevel();
  if( (effect=findEffect( DEAFENING_POISON)) != null)
    if( !creature.isTalentKnown( 131072))
      modifier -= effect.getPowerLevel();
  if( (effect=findEffect( SILENCING_POISON)) != null)
    if( !creature.isTalentKnown( 131072))
      modifier -= effect.getPowerLevel();
  return modifier;
}

/**
    Determines health regen modification from effects.
    @return health regen modifier
*/
public int getHealthRegenModifier()
{
  Effect effect;

  // Leeching poison lowers health regeneration by its power level, and draining poison does the
  // same to energy.
  if( (effect = findEffect( LEECHING_POISON)) != null)
    return -effect.getPowerLevel();
  return 0;
}

/**
    Determines energy regen modification from effects.
    @return energy regen modifier
*/
public int getEnergyRegenModifier()
{
  Effect effect;

  if( (effect = findEffect( DRAINING_POISON)) != null)
    return -effect.getPowerLevel();
  return 0;
}

/**
    Adds a new effect.
    @param type the type of effect
    @param duration the number of power intervals the effect will last
    @param power_level the power of the effect
    @param source the source ID
    @return true if the effect has been added successfully
*/
public boolean addEffect( int type, int duration, int power_level,
                          String source)
{
  // The magic check must exclude status types, because INVISIBLE, LEVITATED and POLYMORPHED count
  // as both magic and status. Without the exclusion they would skip the immunity checks, sounds
  // and log lines in addStatusEffect. Damage types are never magic, so the branches after the
  // first do not overlap.
  if( isMagicEffect( type) && !isStatusEffect( type))
    return addMagicEffect( type, duration, power_level, source);
  else
  if( isCurseEffect( type))
    return addCurseEffect( type, duration, power_level, source);
  else
  if( isPoisonEffect( type))
    return addPoisonEffect( type, duration, power_level, source);
  else
  if( isDiseaseEffect( type))
    return addDiseaseEffect( type, duration, power_level, source);
  else
  if( isStatusEffect( type))
    return addStatusEffect( type, duration, power_level, source);
  else
  if( isDamageEffect( type))
    return addDamageEffect( type, duration, power_level, source);
  else
    return false;
}

/**
    Adds a new magic effect.
    @param type the type of effect
    @param duration the number of power intervals the effect will last
    @param power_level the power of the effect
    @param source the source ID
    @return true if the effect has been added successfully
*/
public boolean addMagicEffect( int type, int duration, int power_level,
                               String source)
{
  Effect effect;

  if( isMagicEffect( type))
  {
    effect = findEffect( type);
    if( effect == null)
    {
      effects.add( new Effect( type, duration, power_level, creature, source));
      // The health bonus is only granted when the effect is first added, not when it is merged.
      // This keeps it paired with the single point removed by removeEffect.
      if( type == Effects.DIVINE_MIGHT)
        creature.adjustHealth( 1, null);
      // The same creature event is raised whether the entry is new or merged.
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
      checkChallenges();
      return true;
    }
    else
    {
      // Merging adds the two durations and keeps the higher power. For example, 10 turns at power
      // 3 plus 5 turns at power 2 gives 15 turns at power 3. A merge still returns false, so
      // callers cannot tell it apart from a rejection by the return value.
      effect.setDuration( effect.getDuration() + duration);
      if( power_level > effect.getPowerLevel())
        effect.setPowerLevel( power_level);
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
    }
  }
  return false;
}

/**
    Adds a new curse effect.
    @param type the type of effect
    @param duration the number of power intervals the effect will last
    @param power_level the power of the effect
    @param source the source ID
    @return true if the effect has been added successfully
*/
public boolean addCurseEffect( int type, int duration, int power_level,
                               String source)
{
  Effect effect;

  if( isCurseEffect( type) && !creature.isImmuneToCurse())
  {
    // The log line is written before the duplicate check, so it also appears when an existing
    // curse is only extended. For a creature other than the player, it is only logged when the
    // source ID is the player's. The same pattern appears in the poison and disease adders.
    if( creature == Singletons.player)
      Singletons.combatLog.println( "You are cursed.");
    else
    if( source != null && source.compareTo( Singletons.player.getID()) == 0)
      Singletons.combatLog.println( creature.getName() + " is cursed.");
    effect = findEffect( type);
    if( effect == null)
    {
      SoundDefines.playGainCurseSound( creature);
      effects.add( new Effect( type, duration, power_level, creature, source));
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
      checkChallenges();
      return true;
    }
    else
    {
      effect.setDuration( effect.getDuration() + duration);
      if( power_level > effect.getPowerLevel())
        effect.setPowerLevel( power_level);
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
    }
  } 
  return false;
}

/**
    Adds a new poison effect.
    @param type the type of effect
    @param duration the number of power intervals the effect will last
    @param power_level the power of the effect
    @param source the source ID
    @return true if the effect has been added successfully
*/
public boolean addPoisonEffect( int type, int duration, int power_level,
                                String source)
{
  Effect effect;

  if( isPoisonEffect( type) && !creature.isImmuneToPoison())
  {
    if( creature == Singletons.player)
      Singletons.combatLog.println( "You are poisoned.");
    else
    if( source != null && source.compareTo( Singletons.player.getID()) == 0)
      Singletons.combatLog.println( creature.getName() + " is poisoned.");
    effect = findEffect( type);
    if( effect == null)
    {
      SoundDefines.playGroanSound( creature);
      effects.add( new Effect( type, duration, power_level, creature, source));
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
      checkChallenges();
      return true;
    }
    else
    {
      effect.setDuration( effect.getDuration() + duration);
      if( power_level > effect.getPowerLevel())
        effect.setPowerLevel( power_level);
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
    }
  } 
  return false;
}

/**
    Adds a new disease effect.
    @param type the type of effect
    @param duration the number of power intervals the effect will last
    @param power_level the power of the effect
    @param source the source ID
    @return true if the effect has been added successfully
*/
public boolean addDiseaseEffect( int type, int duration, int power_level,
                                 String source)
{
  Effect effect;

  if( isDiseaseEffect( type) && !creature.isImmuneToDisease())
  {
    if( creature == Singletons.player)
      Singletons.combatLog.println( "You are diseased.");
    else
    if( source != null && source.compareTo( Singletons.player.getID()) == 0)
      Singletons.combatLog.println( creature.getName() + " is diseased.");
    effect = findEffect( type);
    if( effect == null)
    {
      SoundDefines.playSneezeSound( creature);
      effects.add( new Effect( type, duration, power_level, creature, source));
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
      checkChallenges();
      return true;
    }
    else
    {
      effect.setDuration( effect.getDuration() + duration);
      if( power_level > effect.getPowerLevel())
        effect.setPowerLevel( power_level);
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
    }
  } 
  return false;
}

/**
    Adds a new status effect.
    @param type the type of effect
    @param duration the number of power intervals the effect will last
    @param power_level the power of the effect
    @param source the source ID
    @return true if the effect has been added successfully
*/
public boolean addStatusEffect( int type, int duration, int power_level,
                                String source)
{
  Effect effect;

  if( isStatusEffect( type))
  {
    // the talent halves the duration of mental effects
    if( creature.isTalentKnown( 4194304) &&
        isMentalEffect( type))
      if( duration > 0)
      {
        duration /= 2;
        if( duration == 0)
          return false;
      }

    // Only the types listed here have an immunity check. ENERGISED, ENVIOUS, FRENZIED, GREEDY and
    // the other unlisted statuses are always accepted.
    switch( type)
    {
      case AFRAID :
        if( creature.isImmuneToFear())
          return false;
        break;
      case ASLEEP :
        if( creature.isImmuneToSleep())
          return false;
        break;
      case BLINDED :
        if( creature.isImmuneToBlind())
          return false;
        break;
      case CHARMED :
        if( creature.isImmuneToCharm())
          return false;
        break;
      case CHILLED :
        if( creature.isImmuneToFrost())
          return false;
        break;
      case CONFUSED :
        if( creature.isImmuneToConfusion())
          return false;
        break;
      case DEAFENED :
        if( creature.isImmuneToDeafen())
          return false;
        break;
      case ON_FIRE :
        if( creature.isImmuneToFire())
          return false;
        break;
      case PARALYSED :
        if( creature.isImmuneToParalysis())
          return false;
        break;
      case POLYMORPHED :
        if( creature.isImmuneToPolymorph())
          return false;
        break;
      case SHOCKED :
        if( creature.isImmuneToShock())
          return false;
        break;
      case SILENCED :
        if( creature.isImmuneToSilence())
          return false;
        break;
      case SLOWED :
        if( creature.isImmuneToSlow())
          return false;
        break;
      case STUNNED :
        if( creature.isImmuneToStun())
          return false;
    }

    effect = findEffect( type);
    if( effect == null)
    {
      switch( type)
      {
        case AFRAID :
          SoundDefines.playFearSound( creature);
          break;
        case ASLEEP :
          SoundDefines.playAsleepSound( creature);
          break;
        case BLINDED :
          SoundDefines.playBlindedSound( creature);
          break;
        case CHILLED :
          SoundDefines.playChilledSound( creature);
          break;
        case CONFUSED :
          SoundDefines.playGaspSound( creature);
          break;
        case DEAFENED :
          SoundDefines.playDeafenedSound( creature);
          break;
        case ENERGISED :
          SoundDefines.playEnergisedSound( creature);
          break;
        case HASTENED :
          SoundDefines.playHastenedSound( creature);
          break;
        case INSIGHTFUL :
          SoundDefines.playInsightfulSound( creature);
          break;
        case INVISIBLE :
          SoundDefines.playInvisibleSound( creature);
          break;
        case LEVITATED :
          SoundDefines.playLevitatedSound( creature);
          break;
        case PARALYSED :
          SoundDefines.playParalysedSound( creature);
          break;
        case POLYMORPHED :
          SoundDefines.playPolymorphedSound( creature);
          break;
        case SHOCKED :
          SoundDefines.playShockedSound( creature);
          break;
        case SILENCED :
          SoundDefines.playSilencedSound( creature);
          break;
        case SLOWED :
          SoundDefines.playSlowedSound( creature);
          break;
        case STUNNED :
          SoundDefines.playStunnedSound( creature);
          break;
        case VITALISED :
          SoundDefines.playVitalisedSound( creature);
      }

      // Column 1 reads after "You" (for example, "You fall asleep."), and column 3 reads after
      // another creature's name ("... falls asleep."). Unlike curses and poisons, nothing is
      // logged when an existing status is only extended.
      if( creature == Singletons.player)
        Singletons.combatLog.println( "You " +
                                      NAMES[type][1] + ".");
      else
      if( source != null && source.compareTo( Singletons.player.getID()) == 0)
        Singletons.combatLog.println( creature.getName() + " " +
                                      NAMES[type][3] + ".");
      effects.add( new Effect( type, duration, power_level, creature, source));
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
      // The image depends on the polymorph state, so it is redrawn as soon as the entry is added.
      if( type == Effects.POLYMORPHED)
      {
        creature.redrawImage();
        Singletons.gameAnimation.repaintAll( false);
      }
      checkChallenges();
      return true;
    }
    else
    {
      effect.setDuration( effect.getDuration() + duration);
      if( power_level > effect.getPowerLevel())
        effect.setPowerLevel( power_level);
      creature.processCreatureEvent(
        new CreatureEvent( 18, creature, 0));
    }
  }
  return false;
}

/**
    Adds a new damage effect.
    @param type the type of effect
    @param duration the number of power intervals the effect will last
    @param power_level the power of the effect
    @param source the source ID
    @return true if the effect has been added successfully
*/
public boolean addDamageEffect( int type, int duration, int power_level,
                                String source)
{
  if( isDamageEffect( type))
  {
    // Damage effects are never merged. Each call adds a separate entry, up to five of each type,
    // and the stat getters subtract one per entry. At the cap the call adds nothing and returns
    // false.
    if( countEffects( type) < 5)
    {
      // A zero duration is replaced on a D6 roll of 2 to 6 and kept as given on a 1. The rolled
      // value is (power_level + 3)D6 times 10. For example, power 2 rolls 5D6, giving a duration
      // of 50 to 300.
      if( duration == 0 && Dice.roll("D6") > 1)
        duration = Dice.roll("" + 
                            (power_level + 3)
                            + "D6") * 10;
      SoundDefines.playCoughSound( creature);
      effects.add( new Effect( type, duration, power_level, creature, source));
      creature.processCreatureEvent( 
        new CreatureEvent( 18, creature, 0));
      switch( type)
      {
        case STRENGTH_DAMAGE :
          if( creature == Singletons.player)
            Singletons.combatLog.println( "You feel weaker.");
          else
          if( source != null && source.compareTo( Singletons.player.getID()) == 0)
            Singletons.combatLog.println( creature.getName() + " seems weakened.");
          break;
        case AGILITY_DAMAGE :
          if( creature == Singletons.player)
            Singletons.combatLog.println( "You feel clumsier.");
          else
          if( source != null && source.compareTo( Singletons.player.getID()) == 0)
            Singletons.combatLog.println( creature.getName() + " seems clumsier.");
          break;
        case STAMINA_DAMAGE :
          if( creature == Singletons.player)
            Singletons.combatLog.println( "You feel feebler.");
          else
          if( source != null && source.compareTo( Singletons.player.getID()) == 0)
            Singletons.combatLog.println( creature.getName() + " seems weaker.");
          // Each stamina damage entry costs one point of health. Both removal paths give that
          // point back, so the health change and the entry must always be added and removed
          // together.
          creature.adjustHealth( -1, source);
          if( creature.getHealth() <= 0)
            if( creature == Singletons.player)
              Singletons.player.setCauseOfDeath(
                Singletons.getPronounString( 0, true) +
                " died of stamina damage.");
          break;
        case CHARISMA_DAMAGE :
          if( creature == Singletons.player)
            Singletons.combatLog.println( "You feel uglier.");
          else
          if( source != null && source.compareTo( Singletons.player.getID()) == 0)
            Singletons.combatLog.println( creature.getName() + " seems uglier.");
          break;
      }
      checkChallenges();
      return true;
    }
  } 
  return false;
}

/**
    Removes a damage effect.
    @param effect the effect to remove
    @return true if the effect was removed
*/
public boolean removeDamageEffect( Effect effect)
{
  String source;

  // Only damage effects are removed here. Any other entry, or one not in this list, is left alone
  // and false is returned.
  if( effect != null && effects.contains( effect))
  {
    if( isDamageEffect( effect.getType()))
    {
      effects.remove( effect);
      creature.processCreatureEvent( 
        new CreatureEvent( 18, creature, 0));
      source = effect.getSource();
      switch( effect.getType())
      {
        case STRENGTH_DAMAGE :
          if( creature == Singletons.player)
            Singletons.combatLog.println( "You feel stronger.");
          else
          if( source != null && source.compareTo( Singletons.player.getID()) == 0)
            Singletons.combatLog.println( creature.getName() + " seems stronger.");
          break;
        case AGILITY_DAMAGE :
          if( creature == Singletons.player)
            Singletons.combatLog.println( "You feel nimbler.");
          else
          if( source != null && source.compareTo( Singletons.player.getID()) == 0)
            Singletons.combatLog.println( creature.getName() + " seems nimbler.");
          break;
        case STAMINA_DAMAGE :
          // This path removes the entry itself and does not go through removeEffect. It therefore
          // restores the stamina health point here, and removeEffect's restore does not also run.
          creature.adjustHealth( 1, null);
          if( creature == Singletons.player)
            Singletons.combatLog.println( "You feel tougher.");
          else
          if( source != null && source.compareTo( Singletons.player.getID()) == 0)
            Singletons.combatLog.println( creature.getName() + " seems tougher.");
          break;
        case CHARISMA_DAMAGE :
          if( creature == Singletons.player)
            Singletons.combatLog.println( "You feel prettier.");
          else
          if( source != null && source.compareTo( Singletons.player.getID()) == 0)
            Singletons.combatLog.println( creature.getName() + " seems prettier.");
          break;
      }
      return true;
    }
  }
  return false;  
}

/**
    Removes an effect.
    @param index ID of effect to be removed
    @return the effect just removed
*/
public Effect removeEffect( int index)
{
  Effect effect;

  if( index >= 0 && index < effects.size())
  {
    effect = (Effect) effects.elementAt( index);
    // This delegates so that removal by index runs the same wear-off side effects.
    removeEffect( effect);
    return effect;
  }
  return null;
}

/**
    Removes an effect.
    @param effect the effect to remove
*/
public void removeEffect( Effect effect)
{
  int type;

  if( effect != null && effects.contains( effect))
  {
    type = effect.getType();
    switch( type)
    {
      // The health point granted when divine might was first added is taken back here, and that
      // can drop the creature to zero or below.
      case DIVINE_MIGHT :
        creature.adjustHealth( -1, 
                               null);
        if( creature.getHealth() <= 0)
          if( creature == Singletons.player)
            Singletons.player.setCauseOfDeath( 
              Singletons.getPronounString( 0, true) +
              " just died when divine might wore off.");
        break;
      // When a mirror image effect ends, the creature that carries the effect is killed outright.
      case MIRROR_IMAGE :
        creature.killInstantly( null);
        break;
    }

    // The entry is removed before the event is fired and before the polymorph redraw, so both see
    // the list without it.
    effects.remove( effect);
    // This matches the point taken by addDamageEffect for each stamina damage entry.
    if( type == STAMINA_DAMAGE)
      creature.adjustHealth( 1, null);
    creature.processCreatureEvent(
      new CreatureEvent( 18, creature, 0));
    // This redraw runs after the entry is gone, so the image reverts.
    if( effect.getType() == Effects.POLYMORPHED)
    {
      creature.redrawImage();
      SoundDefines.playPolymorphedSound( creature);
      Singletons.gameAnimation.repaintAll( false);
    }
  }
}

/**
    Searches the creature's effects for the specified effect.
    @param type the effect
    @return the effect found or null if not found
*/
public Effect findEffect( int type)
{
  Effect effect;
  int i, max;

  // Types other than damage are merged when added, so they have at most one entry. For damage
  // types, this returns the oldest entry.
  max = effects.size();
  for( i=0; i < max; i++)
  {
    effect = (Effect) effects.elementAt( i);
    if( effect.getType() == type)
      return effect;
  }
  return null;  
}

/**
    Searches the creature's effects to find the most recently added
    magic effect.
    @return the effect found or null if not found
*/
public Effect findMagicEffect()
{
  Effect effect;
  int i;

  // The scan runs backwards so the most recently added match is returned. Magic here also covers
  // INVISIBLE, LEVITATED and POLYMORPHED.
  for( i=effects.size()-1; i >= 0; i--)
  {
    effect = (Effect) effects.elementAt( i);
    if( isMagicEffect( effect.getType()))
      return effect;
  }
  return null;  
}

/**
    Searches the creature's effects to find the most recently added
    curse effect.
    @return the curse effect found or null if not found
*/
public Effect findCurseEffect()
{
  Effect effect;
  int i;

  for( i=effects.size()-1; i >= 0; i--)
  {
    effect = (Effect) effects.elementAt( i);
    if( isCurseEffect( effect.getType()))
      return effect;
  }
  return null;  
}

/**
    Searches the creature's effects to find the most recently added
    poison effect.
    @return the poison effect found or null if not found
*/
public Effect findPoisonEffect()
{
  Effect effect;
  int i;

  for( i=effects.size()-1; i >= 0; i--)
  {
    effect = (Effect) effects.elementAt( i);
    if( isPoisonEffect( effect.getType()))
      return effect;
  }
  return null;  
}

/**
    Searches the creature's effects to find the most recently added
    disease effect.
    @return the disease effect found or null if not found
*/
public Effect findDiseaseEffect()
{
  Effect effect;
  int i;

  for( i=effects.size()-1; i >= 0; i--)
  {
    effect = (Effect) effects.elementAt( i);
    if( isDiseaseEffect( effect.getType()))
      return effect;
  }
  return null;  
}

/**
    Searches the creature's effects to find the most recently added
    damage effect.
    @return the damage effect found or null if not found
*/
public Effect findDamageEffect()
{
  Effect effect;
  int i;

  for( i=effects.size()-1; i >= 0; i--)
  {
    effect = (Effect) effects.elementAt( i);
    if( isDamageEffect( effect.getType()))
      return effect;
  }
  return null;  
}

/**
    Counts the number of effects with the specified type.
    @param type the effect
    @return the number of effects of that type
*/
public int countEffects( int type)
{
  int count;
  int i;

  count = 0;
  for( i=0; i < effects.size(); i++)
    if( ((Effect) effects.elementAt( i)).getType() == type)
      count++;
  return count;
}

/**
    Counts the number of buff effects.
    @return the number of buffs effects
*/
public int countBuffEffects()
{
  int count;
  int i;

  count = 0;
  for( i=0; i < effects.size(); i++)
    if( ((Effect) effects.elementAt( i)).isBuffEffect())
      count++;
  return count;
}

/**
    Counts the number of curse effects.
    @return the number of curse effects
*/
public int countCurseEffects()
{
  int count;
  int i;

  count = 0;
  for( i=0; i < effects.size(); i++)
    if( ((Effect) effects.elementAt( i)).isCurseEffect())
      count++;
  return count;
}

/**
    Counts the number of poison effects.
    @return the number of poison effects
*/
public int countPoisonEffects()
{
  int count;
  int i;

  count = 0;
  for( i=0; i < effects.size(); i++)
    if( ((Effect) effects.elementAt( i)).isPoisonEffect())
      count++;
  return count;
}

/**
    Counts the number of disease effects.
    @return the number of disease effects
*/
public int countDiseaseEffects()
{
  int count;
  int i;

  count = 0;
  for( i=0; i < effects.size(); i++)
    if( ((Effect) effects.elementAt( i)).isDiseaseEffect())
      count++;
  return count;
}

/**
    Unlocks the player's effect related challenges once their
    conditions are met.
*/
private void checkChallenges()
{
  // Challenges are only checked for the player, and each is skipped once unlocked. The first needs
  // five of every damage type, the cap addDamageEffect allows. Curses merge by type, so ten curse
  // entries means all ten curse types at once.
  if( creature == Singletons.player)
  {
    if( !Singletons.keyConfig.getChallenge( 524288))
      if( countEffects( STRENGTH_DAMAGE) == 5 &&
          countEffects( AGILITY_DAMAGE) == 5 &&
          countEffects( STAMINA_DAMAGE) == 5 &&
          countEffects( CHARISMA_DAMAGE) == 5)
        Singletons.keyConfig.setChallenge( 524288,
                                           true);
    if( !Singletons.keyConfig.getChallenge( 268435456))
      if( countCurseEffects() >= 10)
        Singletons.keyConfig.setChallenge( 268435456,
                                           true);
    if( !Singletons.keyConfig.getChallenge( 536870912))
      if( countBuffEffects() >= 12)
        Singletons.keyConfig.setChallenge( 536870912,
                                           true);
  }
}

/**
   Adjusts the duration of an effect.
   @param effect effect whose duration is to be adjusted
   @param duration adjustment amount (+ve or -ve)
   @return true if the effect wore off
*/
public boolean adjustDuration( Effect effect, int duration)
{
  // Reaching zero or below removes the effect through removeEffect, so its wear-off side effects
  // run. A null effect changes nothing and returns false.
  if( effect != null)
  {
    duration = effect.getDuration() + duration;
    if( duration <= 0)
    {
      removeEffect( effect);
      return true;
    }
    effect.setDuration( duration);
  }
  return false;
}

/**
    Processes the effects, removing any that have expired.
*/
public void processEffects()
{
  Effect effect;
  int i;

  // The scan runs from the end so that removing an entry does not shift the ones still to be
  // visited. removeEffect runs the same side effects as any other removal.
  for( i=effects.size()-1; i >= 0; i--)
  {
    effect = (Effect) effects.elementAt( i);
    if( effect.processEffect())
      removeEffect( effect);
  }
}
}
