/*
 * Models a lever tile that can be used, broken, triggered and crushed. It keeps a target cell in
 * tx and ty, with -1 meaning no target; the copy constructor copies that target and XML saves and
 * reloads it as attributes. The broken flag drives most answers: an intact lever blocks movement,
 * reports trigger action 256 and is easy to use, while a broken one is passable, reports 0 and is
 * hard to use. Messages come back as strings, with null where there is nothing to say.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

//##############################################################################
//# 
//# class Lever
//#
//##############################################################################
public class Lever extends Tile
                   implements Usable, Breakable,
                              Triggerable, Crushable
{
    /**
     * Subtype value that makes getBreakDifficulty return 16 even for an intact lever.
     */
    public static final int INDESTRUCTIBLE = 1;
    
    /**
     * Column and row of the trigger target; getTriggerTarget treats a negative value in either as
     * no target.
     */
    private int tx;
    private int ty;
    
//##############################################################################
//# CONSTRUCTORS & RELATED METHODS

    //--------------------------------------------------------------------------
    public Lever()
    {
        super("lever");
        
        setName("lever");
        // Starts blocking movement, which matches what setBroken(false) would set.
        setImpassable(true);
        
        // Passing null sets both coordinates to -1.
        setTriggerTarget(null);
    }
    
    
    //--------------------------------------------------------------------------
    public Lever(Lever src)
    {
        // Tile state comes from super, then the target is copied so the duplicate points at the
        // same cell.
        super(src);
        
        this.tx = src.tx;
        this.ty = src.ty;
    }
    
    
    //--------------------------------------------------------------------------
    public Lever(XMLNode node)
    {
        super("lever");
        
        // Reads the Tile state and the target from the node; missing target attributes leave -1.
        fromXMLNode(node);
    }
    
    
    //--------------------------------------------------------------------------
    public Tile duplicate()
    {
        return new Lever(this);
    }
    
    
//##############################################################################
//# TILE METHODS

    //--------------------------------------------------------------------------
    // Get the subimageindex into the main image based on the 
    // tile's state
    public int getImageIndex()
    {
        // The image index depends only on the broken flag.
        if(isBroken()) return 59;
        else 
            return 58;
    }
    
    
    //--------------------------------------------------------------------------
    public void playEntrySound(Creature creature)
    {
    }
    
    
//##############################################################################
//# XML METHODS

    //--------------------------------------------------------------------------
    public XMLTree toXMLTree()
    {
        XMLTree tree;
        
        // Starts from the Tile tree and adds tx and ty to its root under the names fromXMLNode
        // reads back, so a saved -1 reloads as -1.
        tree = super.toXMLTree();
        
        tree.getRoot().addAttribute("tx", "" + tx);
        tree.getRoot().addAttribute("ty", "" + ty);
        
        return tree;
    }
    
    
    //--------------------------------------------------------------------------
    public void fromXMLNode(XMLNode node)
    {
        // Tile state is read before the null check, which then returns without touching tx and ty.
        super.fromXMLNode(node);
        
        if(node == null) return;
        
        // A missing attribute sets -1, so a node with no target yields a null trigger target.
        if(node.getAttribute("tx") != null) 
            this.tx = node.getIntAttribute("tx");
        else this.tx = -1;
        
        if(node.getAttribute("ty") != null) 
            this.ty = node.getIntAttribute("ty");
        else this.ty = -1;
    }
    
    
//##############################################################################
//# TRIGGERABLE INTERFACE

    //--------------------------------------------------------------------------
    public int getTriggerAction()
    {
        // The action depends only on the broken flag: 256 while intact, 0 once broken.
        if(!isBroken()) return(256);
        return 0;
    }
    
    
    //--------------------------------------------------------------------------
    public Location getTriggerTarget()
    {
        // Both coordinates must be non-negative; each call builds a new Location.
        if(this.tx >= 0 && this.ty >= 0)
            return new Location(tx, ty);
        
        return null;
    }
    
    //------------------------------------------------------------------------------------------
    public void setBroken(boolean flag)
    {
        super.setBroken(flag);
        
        // Breaking makes the tile passable and unbreaking makes it block again. Example:
        // setBroken(true) calls setImpassable(false).
        setImpassable(!flag); // stuck or unstuck
    }
    
    
    //--------------------------------------------------------------------------
    public void setTriggerAction(int action)
    {
    }
    
    
    //--------------------------------------------------------------------------
    public void setTriggerTarget(Location location)
    {
        // Copies the location's x and y; a negative value stored here still reads back as no
        // target.
        if(location != null)
        {
            this.tx = location.x;
            this.ty = location.y;
        }
        else
        {
            // ty is set first so that tx can copy it, leaving both at -1.
            this.ty = -1;
            this.tx = ty;
        }
    }


//##############################################################################
//# ENTERABLE INTERFACE
    
    //--------------------------------------------------------------------------
    public String onEntry()
    {
        // Speaks only when the global player is blinded and the lever is intact; a broken,
        // passable lever gives no message.
        if(Singletons.player.isBlinded() && !isBroken()) 
            return "You bump into something that feels like a lever.";
        
        return null;
    }
    
    
//##############################################################################
//# VISIBLE INTERFACE

    //------------------------------------------------------------------------------------------
    public String onLook()
    {
        // The wording follows the broken flag.
        if(isBroken()) return "You see a broken lever.";
        else 
            return "You see a lever.";
    }

    
//##############################################################################
//# USABLE INTERFACE

    //--------------------------------------------------------------------------
    public Damage getUseDamage()
    {
        return null;
    }


    //--------------------------------------------------------------------------
    public int getUseDifficulty(Creature creature)
    {
        // Using an intact lever costs 2 and a broken one 16, matching the broken-lever text of
        // onUseFailure.
        if(!isBroken()) return 2;
        
        return 16;
    }
    
    
    //--------------------------------------------------------------------------
    public void setUseDifficulty(int difficulty)
    {
        
    }
    
    
    //--------------------------------------------------------------------------
    public String onUseSuccess()
    {
        return "You crank the lever.";
    }
    
    
    //--------------------------------------------------------------------------
    public String onUseFailure()
    {
        return  "You can't seem to figure out a way to use the broken lever.";
    }
    
    
    //--------------------------------------------------------------------------
    public String onUseCriticalFailure()
    {
        return null;
    }
    
    
    //--------------------------------------------------------------------------
    public String onUseCauseOfDeath()
    {
        return null;
    }
    
    
//##############################################################################
//# BREAKABLE INTERFACE

    //------------------------------------------------------------------------------------------
    public Damage getBreakDamage()
    {
        // Each call builds a fresh Damage from the dice string D3.
        return new Damage("D3");
    }


    //------------------------------------------------------------------------------------------
    public int getBreakDifficulty()
    {
        // 16 if the lever is already broken or its subtype is INDESTRUCTIBLE, otherwise 12.
        if(isBroken() || getSubType() == INDESTRUCTIBLE)
            return 16;
     
        return 12;
    }
    
    
    //--------------------------------------------------------------------------
    public void setBreakDifficulty(int difficulty)
    {
        
    }
    
    //------------------------------------------------------------------------------------------
    public String onBreakSuccess()
    {
        // Clears the impassable flag here as well, then plays the break sound before returning the
        // message.
        setImpassable(false);
        
        // Play the SOUND
        SoundDefines.playBreakSound(false);
        
        return "You kick the lever causing it to be stuck for good.";
    }


    //------------------------------------------------------------------------------------------
    public String onBreakFailure()
    {
        return "You kick the lever but it doesn't seem to budge.";
    }


    //------------------------------------------------------------------------------------------
    public String onBreakCriticalFailure()
    {
        // The text is picked by the global player's isFemale.
        if(Singletons.player.isFemale())
            return "You kick the lever but it springs back and throws you on the floor.";
        else
            return "You kick the lever but it revolves back and hits you in the nuts.";
    }


    //------------------------------------------------------------------------------------------
    public String onBreakCauseOfDeath()
    {
        // Picked the same way as in onBreakCriticalFailure.
        if(Singletons.player.isFemale())
            return "She died of a sprained back after being violently jerked by a lever.";
        else
            return "He died of a high-pitched voice after being hit in the nuts by a lever.";
    }

    
//##############################################################################
//# CRUSHABLE INTERFACE

    //--------------------------------------------------------------------------
    public String onCrush(boolean directHit)
    {
        // Only an intact lever gets a crush message; directHit picks between the two wordings, and
        // a broken lever gives null.
        if(!isBroken())
        {
            if(directHit)
                return "The boulder lands on " + getPrefixedName(false) + " and breaks it.";

            return "A boulder falls down on " + getPrefixedName(false) + " and breaks it.";
        }
    
        return null;
    }


    //------------------------------------------------------------------------------------------
    public boolean removeOnCrush()
    {
        // Together with the two answers below, this tells the crushing code that this tile stays
        // in place and breaks, and that the crush does not trigger it.
        return false;
    }
    
    
    //--------------------------------------------------------------------------
    public boolean breakOnCrush()
    {
        return true;
    }
    
    
    //--------------------------------------------------------------------------
    public boolean triggerOnCrush()
    {
        return false;
    }

}


//##################################################################################################
//# END OF FILE
//##################################################################################################
