package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.xml.XMLNode;

/**
 * A Trainer, like a dark well, is a tile on which actions can
 * be executed to learn some new Talent.
 */
public class Trainer extends Tile implements Usable,
                                             Crushable
{
    /**
     * Sub type index for a training dummy.
     */
    public static final int TRAINING_DUMMY  = 0;
    /**
     * Sub type index for an archery target.
     */
    public static final int ARCHERY_TARGET  = 1;
    /**
     * Sub type index for a dark well.
     */
    public static final int DARK_WELL       = 2;
    /**
     * Sub type index for a magical altar.
     */
    public static final int MAGICAL_ALTAR   = 3;
    /**
     * Sub type index for a camp fire.
     */
    public static final int CAMP_FIRE       = 4;
    /**
     * Number of Trainer sub types.
     */
    public static final int TRAINER_TYPES   = 5;
    
    /**
     * Creates a randomized Trainer.
     */
    public Trainer()
    {
        this((int)(Math.random()*TRAINER_TYPES));
    }
    
    /**
     * @param sub_type the Trainer type to create
     */
    public Trainer(int sub_type)
    {
        super("trainer");
        setImpassable(true);
        setSubType(sub_type);
    }
    
    /**
     * Copy constructor.
     */
    public Trainer(Trainer trainer)
    {
        super(trainer);
    }
    
    /**
     * Constructor which accepts an XMLNode object
     * to create a Tile object based on XML data.
     */
    public Trainer(XMLNode node)
    {
        super("trainer");
        fromXMLNode(node);
    }
    
    public Tile duplicate()
    {
        return new Trainer(this);
    }
    
    public int getImageIndex()
    {
        int broken = 0;
        if (isTriggered())
            broken = 1;
        
        switch (getSubType())
        {
            case TRAINING_DUMMY:
                // there are two images -> broken or not broken
                return 0xF4+broken;
            
            case ARCHERY_TARGET:
                return 0xF6+broken;
            
            case DARK_WELL:
                return 0xF8+broken;
            
            case MAGICAL_ALTAR:
                return 0xFA+broken;
            
            case CAMP_FIRE:
                return 0xFC+broken;
            
            default:
                return -1;
        }
    }
    
    public void playEntrySound(Creature creature)
    {
        // do nothing for now
    }
    
    public void setSubType(int sub_type)
    {
        super.setSubType(sub_type);
        
        switch (sub_type)
        {
            case TRAINING_DUMMY:
                setName("training dummy"); //NON-NLS
                break;
            
            case ARCHERY_TARGET:
                setName("archery target"); //NON-NLS
                break;
            
            case DARK_WELL:
                setName("dark well"); //NON-NLS
                break;
            
            case MAGICAL_ALTAR:
                setName("magical altar"); //NON-NLS
                break;
            
            case CAMP_FIRE:
                setName("camp fire"); //NON-NLS
                break;
        }
    }
    
    public int getLightRadius()
    {
        if (getSubType() == CAMP_FIRE && !isTriggered())
            return 2;
        return 0;
    }
    
    public Damage getUseDamage()
    {
        return null;
    }
    
    public int getUseDifficulty(Creature creature)
    {
        if (isTriggered())
            return 16;
        return 2; // very easy
    }
    
    /**
     * A triggered Trainer counts as broken (or doused)
     * and becomes passable.
     */
    public void setTriggered(boolean triggered)
    {
        super.setTriggered(triggered);
        // a triggered Trainer should be passable
        setImpassable(!triggered);
    }
    
    /**
     * Very easy to use.
     * 
     * @see Usable#setUseDifficulty(int)
     */
    public void setUseDifficulty(int difficulty)
    {
    }
    
    public String onEntry()
    {
        if (Singletons.player.isBlinded())
            return "You bump into something that feels like "+getPrefixedName(false)+"."; //NON-NLS
        
        if (isTriggered())
        {
            // if the camp fire broke, it got doused and is not on fire anymore
            if (getSubType() == CAMP_FIRE)
                return "You see a doused "+getName().toLowerCase()+" here."; //NON-NLS
            return "You see a broken "+getName().toLowerCase()+" here."; //NON-NLS
        }
        return "You see "+getPrefixedName(false)+" here."; //NON-NLS
    }
    
    public String onLook()
    {
        if (isTriggered())
        {
            // if the camp fire broke, it got doused and is not on fire anymore
            if (getSubType() == CAMP_FIRE)
                return "You see a doused "+getName().toLowerCase()+"."; //NON-NLS
            return "You see a broken "+getName().toLowerCase()+"."; //NON-NLS
        }
        return "You see "+getPrefixedName(false)+"."; //NON-NLS
    }
    
    public String onUseSuccess()
    {
        if (Singletons.player != null)
        {
            int sub_type = getSubType();
            Player player = Singletons.player;
            
            if (player.getTalentChoices() > player.getNumberOfKnownTalents())
            {
                player.processCreatureEvent(new CreatureEvent(21,
                                                              player,
                                                              sub_type));
                if (sub_type != DARK_WELL)
                    Singletons.trainer = this;
                else
                    Singletons.trainer = null;
                
                switch (sub_type)
                {
                    case TRAINING_DUMMY:
                        return "You begin to practise with a training dummy."; //NON-NLS
                    
                    case ARCHERY_TARGET:
                        return "You begin to practise with an archery target."; //NON-NLS
                    
                    case DARK_WELL:
                        return "You look into the depths of a dark well."; //NON-NLS
                    
                    case MAGICAL_ALTAR:
                        return "You contemplate your thoughts at a magical altar."; //NON-NLS
                    
                    case CAMP_FIRE:
                        return "You contemplate your thoughts at a camp fire."; //NON-NLS
                }
            } else
            {
                Singletons.trainer = null;
                
                switch (sub_type)
                {
                    case TRAINING_DUMMY:
                        return "You try to practise with a training dummy but you don't feel talented enough."; //NON-NLS
                    
                    case ARCHERY_TARGET:
                        return "You try to practise with an archery target but you don't feel talented enough."; //NON-NLS
                    
                    case DARK_WELL:
                        return "You try to take a look into the depths but you don't feel talented enough."; //NON-NLS
                    
                    case MAGICAL_ALTAR:
                        return "You try to contemplate your thoughts but you don't feel talented enough."; //NON-NLS
                    
                    case CAMP_FIRE:
                        return "You try to contemplate your thoughts but you don't feel talented enough."; //NON-NLS
                }
            }
        }
        return null;
    }
    
    public String onUseFailure()
    {
        switch (getSubType())
        {
            case TRAINING_DUMMY:
                return "There's nothing that this broken training dummy can teach you."; //NON-NLS
            case ARCHERY_TARGET:
                return "There's nothing that this broken archery target can teach you."; //NON-NLS
            case MAGICAL_ALTAR:
                return "There's nothing that this broken magical altar can teach you."; //NON-NLS
            case CAMP_FIRE:
                return "There's nothing that this doused camp fire can teach you."; //NON-NLS
        }
        return null;
    }
    
    public String onUseCriticalFailure()
    {
        return null;
    }
    
    public String onUseCauseOfDeath()
    {
        return null;
    }
    
    /**
     * @return a notice if the Trainer isn't broken yet
     */
    public String onCrush(boolean in_view)
    {
        if (!isBroken())
        {
            if (in_view)
                return "The boulder lands on "+getPrefixedName(false)+" and breaks it."; //NON-NLS
            return "A boulder falls down on "+getPrefixedName(false)+" and breaks it."; //NON-NLS
        }
        return null;
    }
    
    /**
     * @return false because the Trainer just gets triggered
     */
    public boolean breakOnCrush()
    {
        return false;
    }
    
    /**
     * @return false because the Trainer won't be removed
     */
    public boolean removeOnCrush()
    {
        return false;
    }
    
    /**
     * @return true so the Trainer gets triggered
     */
    public boolean triggerOnCrush()
    {
        return true;
    }
}
