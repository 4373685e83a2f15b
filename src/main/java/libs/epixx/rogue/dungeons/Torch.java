package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * This class describes a wall mounted Torch.
 */
public class Torch extends Tile implements Usable
{
    /**
     * Owned per torch; the copy constructor builds a new Light from the source's light, and
     * toXMLTree and fromXMLNode save and load it as a child node.
     */
    private Light light;
    
    /**
     * Creates and initializes a Light Source.
     * 
     * @param direction
     */
    public Torch(int direction)
    {
        super("torch");
        setName("wall torch"); //NON-NLS
        // The light must exist before setDirection runs, because setDirection calls setLocation,
        // which moves the light.
        light = new Light();
        setClosed(true);
        setImpassable(true);
        // Values outside 0 to 3 are ignored, leaving the subtype as the Tile constructor set it.
        setDirection(direction);
    }
    
    /**
     * Copy constructor.
     */
    public Torch(Torch torch)
    {
        super(torch);
        light = new Light(torch.light);
    }
    
    /**
     * Constructor which accepts an XMLNode object
     * to create a Torch object based on XML data.
     */
    public Torch(XMLNode node)
    {
        super("torch");
        fromXMLNode(node);
    }
    
    public XMLTree toXMLTree()
    {
        XMLTree tree = super.toXMLTree();
        // The light's tree is added as a child of this tile's root, which is where fromXMLNode
        // looks for it with getChild.
        XMLTree light_tree = light.toSuperXMLTree();
        if (light_tree != null && light_tree.getRoot() != null)
            tree.getRoot().addChild(new XMLNode(light_tree.getRoot()));
        return tree;
    }
    
    public void fromXMLNode(XMLNode node)
    {
        super.fromXMLNode(node);
        // With a null node no Light is created here, so light stays unset after the XML
        // constructor.
        if (node != null)
        {
            // A saved torch without a light child gets a default Light.
            if (node.getChild() != null)
                light = new Light(node.getChild());
            else
                light = new Light();
        }
    }
    
    public Tile duplicate()
    {
        return new Torch(this);
    }
    
    public int getImageIndex()
    {
        // Each direction has its own pair of image indices, and a radius above zero picks the lit
        // one; for example, subtype 2 gives 284 when lit and 276 when unlit.
        switch (getSubType())
        {
            case 0:
                if (light.getLightRadius() > 0)
                    return 280;
                return 272;
            case 1:
                if (light.getLightRadius() > 0)
                    return 282;
                return 274;
            case 2:
                if (light.getLightRadius() > 0)
                    return 284;
                return 276;
            case 3:
                if (light.getLightRadius() > 0)
                    return 286;
                return 278;
        }
        // Reached only for a subtype outside 0 to 3.
        return -1;
    }
    
    public void playEntrySound(Creature creature)
    {
        // do nothing for now
    }
    
    public void setLocation(int x, int y)
    {
        // If either coordinate is negative, neither the tile nor the light moves.
        if (x >= 0 && y >= 0)
        {
            super.setLocation(x, y);
            
            int light_x = x;
            int light_y = y;
            
            // set the light location
            switch (getSubType())
            {
                case 0:
                    light_y--;
                    break;
                case 1:
                    light_y++;
                    break;
                case 2:
                    light_x++;
                    break;
                case 3:
                    light_x--;
                    break;
            }
            // If the offset goes below zero, the light stays on the torch's own tile; for example,
            // a direction 0 torch at (5, 0) gives light_y -1, so the light is placed at (5, 0).
            if (light_x >= 0 && light_y >= 0)
                light.setLocation(light_x, light_y);
            else
                light.setLocation(x, y);
        }
    }
    
    public Light getLight()
    {
        return light;
    }
    
    public int getDirection()
    {
        return getSubType();
    }
    
    public void setLightRadius(int light_rad)
    {
        if (light != null)
        {
            light.setLightRadius(light_rad);
        }
    }
    
    /**
     * Sets the direction to which the torch will be
     * mounted. The direction is an integer between
     * 0 and 3.
     * @param direction
     */
    public void setDirection(int direction)
    {
        if (direction >= 0 && direction < 4)
        {
            setSubType(direction);
            
            int x = getX();
            int y = getY();
            // Sets the location again so that the light's offset follows the new direction.
            setLocation(x,y);
        }
    }
    
    public String onEntry()
    {
        return null;
    }
    
    public String onLook()
    {
        if (light.getLightRadius() > 0)
            return "You see a lit wall torch."; //NON-NLS
        return "You see an unlit wall torch."; //NON-NLS
    }
    
    public Damage getUseDamage()
    {
        return null;
    }
    
    public int getUseDifficulty(Creature creature)
    {
        // Returns the same value for every creature, since setUseDifficulty ignores its argument.
        return 2; // very easy
    }
    
    /**
     * Very easy to use.
     * 
     * @see Usable#setUseDifficulty(int)
     */
    public void setUseDifficulty(int difficulty)
    {
    }
    
    public String onUseSuccess()
    {
        // Using the torch toggles it: a lit torch is put out, and an unlit one is lit with radius
        // 2.
        if (light.getLightRadius() > 0)
        {
            light.setLightRadius(0);
            
            SoundDefines.playDouseTorchSound();
            
            return "You douse the wall torch."; //NON-NLS
        }
        light.setLightRadius(2);
        
        // The triggered flag makes the experience reward happen only on the first lighting; later
        // relights give nothing.
        if (!isTriggered())
        {
            setTriggered(true);
            Singletons.player.gainExperience(1);
        }
        SoundDefines.playLightTorchSound();
        Singletons.player.setChallenge(16, false);
        return "You light the wall torch."; //NON-NLS
    }
    
    public String onUseFailure()
    {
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
}
