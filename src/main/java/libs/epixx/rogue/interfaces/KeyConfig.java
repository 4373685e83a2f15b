package libs.epixx.rogue.interfaces;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Vector;

import libs.epixx.sfx.SoundManager;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Identifier;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class KeyConfig implements Extensible
{
    /**
     * UNDEFINED marks both an unbound key code and "no slot" from getKey; it never matches a key
     * press.
     */
    public static final int UNDEFINED = -1;
    /**
     * Caps the number of stored highscores and the places formatHighscore accepts. Its digit count
     * (2) sets the width of the place number.
     */
    public static final int HIGHSCORES = 99;
    public static final int MAX_VOLUME = 11;
    public static final int KING_SCORE = 1000000000;

    /**
     * Internal class to store the primary/secondary/tertiary key codes for each
     * keyboard action.
     */
    private class Key
    {
        private int primary, secondary, tertiary;

        public Key(int primary, int secondary, int tertiary)
        {
            this.primary = primary;
            this.secondary = secondary;
            this.tertiary = tertiary;
        }

        public Key(Key key)
        {
            this.primary = key.primary;
            this.secondary = key.secondary;
            this.tertiary = key.tertiary;
        }

        public boolean primaryMatches(int keyCode)
        {
            // Requiring a positive code keeps UNDEFINED (-1) slots and a code of 0 from ever
            // matching.
            if(keyCode > 0 && keyCode == this.primary)
                return true;
            else
                return false;
        }

        public boolean secondaryMatches(int keyCode)
        {
            if(keyCode > 0 && keyCode == this.secondary)
                return true;
            else
                return false;
        }

        public boolean tertiaryMatches(int keyCode)
        {
            if(keyCode > 0 && keyCode == this.tertiary)
                return true;
            else
                return false;
        }
    };

    /**
     * Internal class to store a single highscore value.
     */
    private class Score
    {
        private String name;
        private int value;
        private boolean female;

        public Score(String name, int value, boolean female)
        {
            // name must not be null; both callers check it before constructing.
            this.name = new String(name);
            this.value = value;
            this.female = female;
        }

        public Score(Score score)
        {
            this.name = new String(score.name);
            this.value = score.value;
            this.female = score.female;
        }

        public String getScore(int place)
        {
            return formatHighscore(place, this.name, this.value, this.female, false);
        }
    };

    /**
     * A formatting function to standardize the output of highscores.
     */
    public static String formatHighscore(int place, String name, int value, boolean female, boolean starred)
    {
        // place is 0-based and must be below HIGHSCORES; a null name also yields null.
        if(name != null && place >= 0 && place < HIGHSCORES)
        {
            String score;
            // Only a value exactly equal to KING_SCORE is shown as a title; larger values print as
            // plain numbers.
            if(value == KeyConfig.KING_SCORE)
            {
                if(female)
                {
                    if(starred)
                        score = "* The Queen *";
                    else
                        score = "The Queen";
                }
                else
                {
                    if(starred)
                        score = "* The King *";
                    else
                        score = "The King";
                }
            }
            else
                score = "" + value;

            // Calculate proposed string length.
            int digits = ("" + HIGHSCORES).length();
            int length = name.length() + score.length();
            // With digits = 2, the name and score together must be under 35 characters. That
            // leaves at least three dots; longer entries return null.
            if(length < 37 - (digits))
            {
                // We have a winner, so fill the space between the two strings with dots.
                String highscore = Identifier.formatValue(place + 1, digits) + ". " + name + " ";
                // The dot count is 39 - length - digits. For name "Bob" and score "1500", length
                // is 7 and 30 dots are written.
                for(int i = length + digits; i < 39; i++)
                    highscore += ".";
                highscore = highscore + " " + score;

                return highscore;
            }
        }

        return null;
    }

    // An array of all the key codes
    private Key[] keys;

    // Bitfields to indicate which heritages/challenges the player has completed
    private int heritages;
    private int heirlooms;
    private int challenges;
    private int tutorials;

    // Option values
    private int searches;
    private boolean vsort;
    private boolean skipn;

    // Terms of use value
    private String terms;

    // Sound/music volumes that range from 0-10
    private int soundVolume;
    private int musicVolume;

    // Highscores
    private Vector scores;

    // Misc
    private boolean initialized;
    private String checksum;

    /**
     * Generates a default keyboard map with the modifier keys, the numpad and
     * arrow directions and the number and letter shortcuts. Also sets the default
     * sound and music volumes.
     */
    public KeyConfig()
    {
        // Create the keyboard array
        this.keys = new Key[33];
        this.keys[0] = new Key(UNDEFINED, KeyEvent.VK_ALT, UNDEFINED);
        this.keys[1] = new Key(UNDEFINED, KeyEvent.VK_CONTROL, UNDEFINED);
        this.keys[2] = new Key(UNDEFINED, KeyEvent.VK_SHIFT, UNDEFINED);
        this.keys[3] = new Key(UNDEFINED, KeyEvent.VK_ENTER, UNDEFINED);
        this.keys[4] = new Key(UNDEFINED, KeyEvent.VK_NUMPAD8, KeyEvent.VK_UP);
        this.keys[5] = new Key(UNDEFINED, KeyEvent.VK_NUMPAD2, KeyEvent.VK_DOWN);
        this.keys[6] = new Key(UNDEFINED, KeyEvent.VK_NUMPAD6, KeyEvent.VK_RIGHT);
        this.keys[7] = new Key(UNDEFINED, KeyEvent.VK_NUMPAD4, KeyEvent.VK_LEFT);
        this.keys[8] = new Key(UNDEFINED, KeyEvent.VK_NUMPAD9, KeyEvent.VK_PAGE_UP);
        this.keys[9] = new Key(UNDEFINED, KeyEvent.VK_NUMPAD3, KeyEvent.VK_PAGE_DOWN);
        this.keys[10] = new Key(UNDEFINED, KeyEvent.VK_NUMPAD7, KeyEvent.VK_HOME);
        this.keys[11] = new Key(UNDEFINED, KeyEvent.VK_NUMPAD1, KeyEvent.VK_END);
        this.keys[12] = new Key(UNDEFINED, KeyEvent.VK_NUMPAD5, KeyEvent.VK_CLEAR);
        this.keys[13] = new Key(UNDEFINED, KeyEvent.VK_1, UNDEFINED);
        this.keys[14] = new Key(UNDEFINED, KeyEvent.VK_2, UNDEFINED);
        this.keys[15] = new Key(UNDEFINED, KeyEvent.VK_3, UNDEFINED);
        this.keys[16] = new Key(UNDEFINED, KeyEvent.VK_4, UNDEFINED);
        this.keys[17] = new Key(UNDEFINED, KeyEvent.VK_5, UNDEFINED);
        this.keys[18] = new Key(UNDEFINED, KeyEvent.VK_6, UNDEFINED);
        this.keys[19] = new Key(UNDEFINED, KeyEvent.VK_Q, UNDEFINED);
        this.keys[20] = new Key(UNDEFINED, KeyEvent.VK_W, UNDEFINED);
        this.keys[21] = new Key(UNDEFINED, KeyEvent.VK_E, UNDEFINED);
        this.keys[22] = new Key(UNDEFINED, KeyEvent.VK_R, UNDEFINED);
        this.keys[23] = new Key(UNDEFINED, KeyEvent.VK_T, UNDEFINED);
        this.keys[24] = new Key(UNDEFINED, KeyEvent.VK_A, UNDEFINED);
        this.keys[25] = new Key(UNDEFINED, KeyEvent.VK_S, UNDEFINED);
        this.keys[26] = new Key(UNDEFINED, KeyEvent.VK_D, UNDEFINED);
        this.keys[27] = new Key(UNDEFINED, KeyEvent.VK_F, UNDEFINED);
        this.keys[28] = new Key(UNDEFINED, KeyEvent.VK_Z, UNDEFINED);
        this.keys[29] = new Key(UNDEFINED, KeyEvent.VK_X, UNDEFINED);
        this.keys[30] = new Key(UNDEFINED, KeyEvent.VK_C, UNDEFINED);
        this.keys[31] = new Key(UNDEFINED, KeyEvent.VK_V, UNDEFINED);
        this.keys[32] = new Key(UNDEFINED, KeyEvent.VK_G, UNDEFINED);

        // Set the default highscore and option values
        this.searches = 1;
        this.scores = new Vector();

        // Set the default music and sound volume
        this.setSoundVolume(3);
        this.setMusicVolume(2);

        // Initialize the internal checksum calculations
        this.initialize();
    }

    /**
     * Copy constructor works with a deepcopy concept, where each internal array
     * value is cloned rather than referenced.
     */
    public KeyConfig(KeyConfig config)
    {
        // Each Key and Score is copied, so edits to one config do not reach the other; terms is an
        // immutable String and is shared. Volumes are copied directly, so unlike the other
        // constructors this one leaves SoundManager untouched.
        this.keys = new Key[33];
        for(int i = 0; i < 33; i++)
            this.keys[i] = new Key(config.keys[i]);

        this.heritages = config.heritages;
        this.heirlooms = config.heirlooms;
        this.challenges = config.challenges;
        this.tutorials = config.tutorials;

        this.searches = config.searches;
        this.vsort = config.vsort;
        this.skipn = config.skipn;
        this.terms = config.terms;

        this.soundVolume = config.soundVolume;
        this.musicVolume = config.musicVolume;

        this.scores = new Vector();
        int count = config.scores.size();
        for(int i = 0; i < count; i++)
        {
            Score score = (Score)config.scores.elementAt(i);
            this.scores.add(new Score(score));
        }

        // Initialize the internal checksum calculations
        this.initialize();
    }

    /**
     * Creates a player configuration from an XMLNode.
     */
    public KeyConfig(XMLNode node)
    {
        // Extract privileges
        fromXMLNode(node);

        // Initialize the internal checksum calculations
        this.initialize();
    }

    /**
     * Generates a string representation of this object as its XML serialization.
     */
    public String toString()
    {
        return this.toXMLTree().toString();
    }

    /**
     * Serializes this object into an XMLTree.
     */
    public XMLTree toXMLTree()
    {
        // This string is both the save format read by fromXMLNode and the checksum input, so any
        // change here affects both.
        StringBuffer buffer = new StringBuffer(
            "<keyconfig " +
            "terms=\"" + this.terms + "\" " +
            "heritages=\"" + this.heritages + "\" " +
            "heirlooms=\"" + this.heirlooms + "\" " +
            "challenges=\"" + this.challenges + "\" " +
            "tutorials=\"" + this.tutorials + "\" " +
            "searches=\"" + this.searches + "\" " +
            "vsort=\"" + this.vsort + "\" " +
            "skipn=\"" + this.skipn + "\" " +
            "soundvolume=\"" + this.soundVolume + "\" " +
            "musicvolume=\"" + this.musicVolume + "\">\n");

        for(int k = 0; k < 33; k++)
        {
            buffer.append(
                "  <key " +
                "id=\"" + k + "\" " +
                "primary=\"" + this.keys[k].primary + "\" " +
                "secondary=\"" + this.keys[k].secondary + "\" " +
                "tertiary=\"" + this.keys[k].tertiary + "\"/>\n");
        }

        int count = this.scores.size();
        for(int i = 0; i < count; i++)
        {
            Score score = (Score)this.scores.elementAt(i);
            buffer.append(
                "  <score " +
                "name=\"" + score.name + "\" " +
                "value=\"" + score.value + "\" " +
                "female=\"" + score.female + "\"/>\n");
        }

        buffer.append("</keyconfig>\n");

        return new libs.epixx.xml.XMLTree(buffer.toString());
    }

    /**
     * Converts an XMLNode to a KeyConfig object.
     */
    public void fromXMLNode(XMLNode node)
    {
        // Create the highscores array
        this.scores = new Vector();

        // Just in case...
        if(node != null)
        {
            // The rewards attribute also maps to the heritages bitfield
            if(node.getAttribute("rewards") != null)
                this.heritages = node.getIntAttribute("rewards");

            // Extract the heritages bitfields
            if(node.getAttribute("heritages") != null)
                this.heritages = node.getIntAttribute("heritages");

            // Extract the heirlooms bitfields
            if(node.getAttribute("heirlooms") != null)
                this.heirlooms = node.getIntAttribute("heirlooms");

            // Extract the challenges bitfields
            if(node.getAttribute("challenges") != null)
                this.challenges = node.getIntAttribute("challenges");

            // Extract the game tutorials
            if(node.getAttribute("tutorials") != null)
                this.tutorials = node.getIntAttribute("tutorials");

            // Extract the options
            if(node.getAttribute("searches") != null)
                this.searches = node.getIntAttribute("searches");
            else
                this.searches = 1;
            // Absent vsort and skipn keep their current values. searches is the only option reset
            // to a default when its attribute is missing.
            if(node.getAttribute("vsort") != null)
                this.vsort = node.getBooleanAttribute("vsort");
            if(node.getAttribute("skipn") != null)
                this.skipn = node.getBooleanAttribute("skipn");

            // Extract the terms of use
            if(node.getAttribute("terms") != null)
                this.terms = node.getAttribute("terms");

            // Extract the volume settings and set them through local calls
            if(node.getAttribute("soundvolume") != null)
                this.setSoundVolume(node.getIntAttribute("soundvolume"));
            if(node.getAttribute("musicvolume") != null)
                this.setMusicVolume(node.getIntAttribute("musicvolume"));

            // Loop through the keys and highscores
            this.keys = new Key[33];
            int k = 0;
            XMLNode add = node.getChild();
            for(int n = 0, c = node.countChildren(); n < c; n++, add = add.getNext())
            {
                if(add.getName() != null)
                {
                    if(add.getName().compareTo("key") == 0)
                    {
                        int primary = UNDEFINED;
                        int secondary = UNDEFINED;
                        int tertiary = UNDEFINED;

                        if(add.getAttribute("primary") != null)
                            primary = add.getIntAttribute("primary");
                        if(add.getAttribute("secondary") != null)
                            secondary = add.getIntAttribute("secondary");
                        if(add.getAttribute("tertiary") != null)
                            tertiary = add.getIntAttribute("tertiary");

                        if(k < 33)
                            this.keys[k++] = new Key(primary, secondary, tertiary);
                    }
                    else if(add.getName().compareTo("score") == 0)
                    {
                        String name = add.getAttribute("name");
                        // A score needs both a name and a value; entries lacking either are
                        // skipped.
                        if(name != null && add.getAttribute("value") != null)
                        {
                            int value = add.getIntAttribute("value");
                            boolean female = add.getBooleanAttribute("female");
                            this.scores.add(new Score(name, value, female));
                        }
                    }
                }
            }

            // Any key slots not present in the saved data are left unbound
            for(int i = 0; i < 33; i++)
            {
                if(this.keys[i] == null)
                    this.keys[i] = new Key(UNDEFINED, UNDEFINED, UNDEFINED);
            }
        }
    }

    /**
     * Returns the keyboard mapping for a specific key code, or UNDEFINED if
     * no mapping matches.
     */
    public int getKey(int keyCode)
    {
        // Check the primary keys
        for(int k = 0; k < 33; k++)
        {
            // All primaries are searched before any secondary, so a key bound as primary on a
            // later slot wins over the same key bound as secondary on an earlier slot. The result
            // is a slot index from 0 to 32, not a key code.
            if(this.keys[k] != null)
            {
                if(this.keys[k].primaryMatches(keyCode))
                    return k;
            }
        }

        // Check the secondary keys
        for(int k = 0; k < 33; k++)
        {
            if(this.keys[k] != null)
            {
                if(this.keys[k].secondaryMatches(keyCode))
                    return k;
            }
        }

        // Check the tertiary keys
        for(int k = 0; k < 33; k++)
        {
            if(this.keys[k] != null)
            {
                if(this.keys[k].tertiaryMatches(keyCode))
                    return k;
            }
        }

        return UNDEFINED;
    }

    /**
     * Returns the primary equivalent key code for the specified KeyConfig key.
     */
    public int getPrimaryKeyCode(int key)
    {
        if(key >= 0 && key < 33 && this.keys[key] != null)
            return this.keys[key].primary;
        else
            return UNDEFINED;
    }

    /**
     * Returns the secondary equivalent key code for the specified KeyConfig key.
     */
    public int getSecondaryKeyCode(int key)
    {
        if(key >= 0 && key < 33 && this.keys[key] != null)
            return this.keys[key].secondary;
        else
            return UNDEFINED;
    }

    /**
     * Returns the tertiary equivalent key code for the specified KeyConfig key.
     */
    public int getTertiaryKeyCode(int key)
    {
        if(key >= 0 && key < 33 && this.keys[key] != null)
            return this.keys[key].tertiary;
        else
            return UNDEFINED;
    }

    /**
     * Returns the first active (non-undefined) equivalent key code for the specified KeyConfig key,
     * where Primary keys have precedence, then Secondary, then Tertiary.
     */
    public int getKeyCode(int key)
    {
        int value = this.getPrimaryKeyCode(key);
        if(value != UNDEFINED)
            return value;

        value = this.getSecondaryKeyCode(key);
        if(value != UNDEFINED)
            return value;

        value = this.getTertiaryKeyCode(key);
        if(value != UNDEFINED)
            return value;

        return UNDEFINED;
    }

    /**
     * Returns the heritages bitfield.
     */
    public int getHeritages()
    {
        return this.heritages;
    }

    /**
     * Returns the heirlooms bitfield.
     */
    public int getHeirlooms()
    {
        return this.heirlooms;
    }

    /**
     * Returns the challenges bitfield.
     */
    public int getChallenges()
    {
        return this.challenges;
    }

    /**
     * Returns the tutorials bitfield.
     */
    public int getTutorials()
    {
        return this.tutorials;
    }

    /**
     * Checks whether the specified heritage bit is active.
     */
    public boolean getHeritage(int bit)
    {
        if((this.heritages & bit) > 0)
            return true;
        else
            return false;
    }

    /**
     * Checks whether the specified heirloom bit is active.
     */
    public boolean getHeirloom(int bit)
    {
        if((this.heirlooms & bit) > 0)
            return true;
        else
            return false;
    }

    /**
     * Checks whether the specified challenge bit is active.
     */
    public boolean getChallenge(int bit)
    {
        if((this.challenges & bit) > 0)
            return true;
        else
            return false;
    }

    /**
     * Checks whether the specified tutorial bit is active.
     */
    public boolean getTutorial(int bit)
    {
        if((this.tutorials & bit) > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the appropriate search grid value.
     */
    public int getSearches()
    {
        return this.searches;
    }

    /**
     * Checks whether vertical sorting should be applied.
     */
    public boolean isVerticalSort()
    {
        return this.vsort;
    }

    /**
     * Check whether any members with NULL display names should be suppressed.
     */
    public boolean skipNull()
    {
        return this.skipn;
    }

    /**
     * Returns the terms of use identifier.
     */
    public String getTermsOfUse()
    {
        return this.terms;
    }

    /**
     * Returns the number of existing highscores.
     */
    public int getHighscores()
    {
        return this.scores.size();
    }

    /**
     * Returns the highscore for the specified place in the list.
     */
    public String getHighscore(int place)
    {
        // The shown rank is place + 1. A stored entry whose name and score are too long to format
        // also comes back as null.
        if(place >= 0 && place < this.scores.size())
        {
            Score score = (Score)this.scores.elementAt(place);
            return score.getScore(place);
        }
        else
            return null;
    }

    /**
     * Returns the sound volume between 0 and 10.
     */
    public int getSoundVolume()
    {
        return this.soundVolume;
    }

    /**
     * Returns the music volume between 0 and 10.
     */
    public int getMusicVolume()
    {
        return this.musicVolume;
    }

    /**
     * Sets the specified keyboard equivalent to the specified character key code.
     */
    public synchronized void setKey(int key, int keyCode)
    {
        // Verification must come before the change, because the stored hash still describes the
        // old state. The createChecksum call afterwards then hashes the new state. Every setter
        // follows this verify, change, rehash order. A mismatch only notifies the client; the
        // change below still runs.
        this.verifyChecksum();
        // Only the primary binding can be changed here. A keyCode of 0 is ignored, while UNDEFINED
        // is accepted and clears the primary, so the secondary then takes over in getKey and
        // getKeyCode.
        if(key >= 0 && key < 33 && keyCode != 0)
            this.keys[key].primary = keyCode;
        this.createChecksum();
    }

    /**
     * Sets the heritages bitfield.
     */
    public synchronized void setHeritages(int heritages)
    {
        this.verifyChecksum();
        this.heritages = heritages;
        this.createChecksum();
    }

    /**
     * Sets the heirlooms bitfield.
     */
    public synchronized void setHeirlooms(int heirlooms)
    {
        this.verifyChecksum();
        this.heirlooms = heirlooms;
        this.createChecksum();
    }

    /**
     * Sets the challenges bitfield.
     */
    public synchronized void setChallenges(int challenges)
    {
        this.verifyChecksum();
        this.challenges = challenges;
        this.createChecksum();
    }

    /**
     * Sets the tutorials bitfield.
     */
    public synchronized void setTutorials(int tutorials)
    {
        this.verifyChecksum();
        this.tutorials = tutorials;
        this.createChecksum();
    }

    /**
     * Sets the search panel grid.
     */
    public synchronized void setSearches(int value)
    {
        // Values outside 1 to 6 return without verifying or rehashing.
        if(value >= 1 && value <= 6)
        {
            this.verifyChecksum();
            this.searches = value;
            this.createChecksum();
        }
    }

    /**
     * Enables or disables the use of vertical sorting.
     */
    public synchronized void setVerticalSort(boolean value)
    {
        this.verifyChecksum();
        this.vsort = value;
        this.createChecksum();
    }

    /**
     * Sets the terms of use value.
     */
    public synchronized void setTermsOfUse(String value)
    {
        this.verifyChecksum();
        this.terms = value;
        this.createChecksum();
    }

    /**
     * Enables or disables the suppression of null-name members.
     */
    public synchronized void setSkipNull(boolean value)
    {
        this.verifyChecksum();
        this.skipn = value;
        this.createChecksum();
    }

    /**
     * Sets the specified heritage bit to either true or false. If the previous state
     * was altered, displays the gained heritage message on the combatlog.
     */
    public synchronized void setHeritage(int bit, boolean flag)
    {
        this.verifyChecksum();
        // Only a real change of the bit does anything. Setting a bit that is already set, or
        // clearing one that is clear, changes nothing and sends no message.
        if((flag && ((this.heritages & bit) == 0)) || (!flag && ((this.heritages & bit) > 0)))
        {
            boolean gained = false;
            if(flag && (this.heritages & bit) == 0)
                gained = true;

            // Ensure that we are setting a power of 2
            if(BitDefines.getBit(bit) >= 0)
            {
                if(flag)
                    this.heritages |= bit;
                else
                    this.heritages &= ~bit;
            }

            this.createChecksum();
            if(gained)
            {
                Singletons.combatLog.println("$5You have unlocked a new heritage!");
                Singletons.gameAnimation.showTutorial(536870912);

                Singletons.client.buttonPressed(333);
                SoundManager.playManagedSound("sounds/interface/heritageGained.wav");
            }
        }
    }

    /**
     * Sets the specified heirloom bit to either true or false. If the previous state
     * was altered, displays the gained heritage message on the combatlog.
     */
    public synchronized void setHeirloom(int bit, boolean flag)
    {
        this.verifyChecksum();
        if((flag && ((this.heirlooms & bit) == 0)) || (!flag && ((this.heirlooms & bit) > 0)))
        {
            boolean gained = false;
            if(flag && (this.heirlooms & bit) == 0)
                gained = true;

            // Ensure that we are setting a power of 2
            if(BitDefines.getBit(bit) >= 0)
            {
                if(flag)
                    this.heirlooms |= bit;
                else
                    this.heirlooms &= ~bit;
            }

            this.createChecksum();
            if(gained)
            {
                Singletons.combatLog.println("$5You have unlocked a new heritage!");
                Singletons.gameAnimation.showTutorial(536870912);

                Singletons.client.buttonPressed(333);
                SoundManager.playManagedSound("sounds/interface/heritageGained.wav");
            }
        }
    }

    /**
     * Sets the specified challenge bit to either true or false. If the previous state
     * was altered, displays the completed challenge message on the combatlog.
     */
    public synchronized void setChallenge(int bit, boolean flag)
    {
        this.verifyChecksum();
        if((flag && ((this.challenges & bit) == 0)) || (!flag && ((this.challenges & bit) > 0)))
        {
            boolean completed = false;
            // Bit 0x40000000 never counts as a completed challenge; setting it only sends client
            // code 333 below.
            if(flag && (this.challenges & bit) == 0 && bit != 1073741824)
                completed = true;

            // Ensure that we are setting a power of 2
            if(BitDefines.getBit(bit) >= 0)
            {
                if(flag)
                    this.challenges |= bit;
                else
                    this.challenges &= ~bit;
            }

            // Once every other challenge bit is set, also set the 0x100 challenge.
            if(flag && (this.challenges & 0x3FFFFFFF) == 0x3FFFFEFF)
            {
                // 0x3FFFFEFF is bits 0 to 29 with bit 8 (0x100) clear; bits 30 and 31 are ignored.
                // Once 0x100 is set the masked value becomes 0x3FFFFFFF, so this fires only while
                // 0x100 is still clear. On that call the challenge message can print twice, once
                // here and once below.
                this.challenges |= 0x100;
                Singletons.combatLog.println("$5You have completed a challenge!");
                SoundManager.playManagedSound("sounds/interface/heritageGained.wav");
            }

            this.createChecksum();
            if(completed)
            {
                Singletons.combatLog.println("$5You have completed a challenge!");

                Singletons.client.buttonPressed(333);
                SoundManager.playManagedSound("sounds/interface/heritageGained.wav");
            }
            else if(bit == 1073741824)
            {
                Singletons.client.buttonPressed(333);
            }
        }
    }

    /**
     * Sets the specified tutorial bit to either true or false. If a new tutorial
     * bit was gained, notifies the client.
     */
    public synchronized void setTutorial(int bit, boolean flag)
    {
        this.verifyChecksum();
        if((flag && ((this.tutorials & bit) == 0)) || (!flag && ((this.tutorials & bit) > 0)))
        {
            boolean gained = false;
            if(flag && (this.tutorials & bit) == 0)
                gained = true;

            // Ensure that we are setting a power of 2
            if(BitDefines.getBit(bit) >= 0)
            {
                if(flag)
                    this.tutorials |= bit;
                else
                    this.tutorials &= ~bit;
            }

            // This must run before setHeritage below, because setHeritage starts with
            // verifyChecksum and would otherwise find the hash out of date.
            this.createChecksum();
            if(gained)
            {
                // Unlock a heritage once all 30 tutorial bits are set
                if((this.tutorials & 0x3FFFFFFF) == 0x3FFFFFFF)
                    this.setHeritage(256, true);

                Singletons.client.buttonPressed(444);
            }
        }
    }

    /**
     * Sets the sound volume to a level between 0 and 10. Values outside that
     * range are ignored.
     */
    public synchronized void setSoundVolume(int volume)
    {
        this.verifyChecksum();
        // Accepts 0 to 10, which is below MAX_VOLUME. The level is passed to SoundManager as a
        // fraction of 10, so 3 becomes 0.3. Out-of-range values leave the volume unchanged but
        // still rehash.
        if(volume >= 0 && volume < MAX_VOLUME)
        {
            this.soundVolume = volume;
            if(this.soundVolume > 0)
                SoundManager.setSoundVolume((double)volume / (MAX_VOLUME - 1));
            else
                SoundManager.setSoundVolume(0.0);
        }
        this.createChecksum();
    }

    /**
     * Sets the music volume to a level between 0 and 10. Values outside that
     * range are ignored.
     */
    public synchronized void setMusicVolume(int volume)
    {
        this.verifyChecksum();
        // Same rule as the sound volume: 0 to 10 only, sent as a fraction of 10, so 2 becomes 0.2.
        if(volume >= 0 && volume < MAX_VOLUME)
        {
            this.musicVolume = volume;
            if(this.musicVolume > 0)
                SoundManager.setMusicVolume((double)volume / (MAX_VOLUME - 1));
            else
                SoundManager.setMusicVolume(0.0);
        }
        this.createChecksum();
    }

    /**
     * Adds a new highscore in sorted order. Scores of KING_SCORE or more are
     * placed first. Returns whether the score was added.
     */
    public synchronized boolean addHighscore(String name, int value, boolean female)
    {
        this.verifyChecksum();
        if(name != null)
        {
            int count = this.scores.size();
            int place = 0;
            // Scores at or above KING_SCORE skip the search and go to place 0. Smaller ones go
            // after every existing score that is greater or equal, so ties keep arrival order.
            // Example: with [500, 300, 300, 100], a new 300 gets place 3, just before the 100.
            // This relies on the list already being in descending order; loaded scores keep file
            // order.
            if(value < KING_SCORE)
            {
                place = count;
                for(int i = count - 1; i >= 0; i--)
                {
                    Score score = (Score)this.scores.elementAt(i);
                    if(score.value >= value)
                        break;
                    else
                        place = i;
                }
            }

            // If we want to insert the score in the middle of the array,
            // then we need to truncate the end of the array. Otherwise,
            // append to the end if there is still room.
            if(place < this.scores.size())
            {
                // Inserting can grow the list to HIGHSCORES + 1 entries, so the last one is
                // dropped to keep at most 99.
                this.scores.add(place, new Score(name, value, female));
                if(this.scores.size() > HIGHSCORES)
                    this.scores.remove(this.scores.size() - 1);
                this.createChecksum();

                return true;
            }
            else if(this.scores.size() < HIGHSCORES)
            {
                // A score that would land past the end is kept only while fewer than 99 are
                // stored. With a full list it is rejected and false is returned.
                this.scores.add(new Score(name, value, female));
                this.createChecksum();

                return true;
            }
        }
        // The hash is rebuilt even though nothing was added, which leaves it matching the
        // unchanged state.
        this.createChecksum();

        return false;
    }

    /**
     * Clears the highscores.
     */
    public synchronized void clearHighscores()
    {
        this.verifyChecksum();
        this.scores.removeAllElements();
        this.createChecksum();
    }

    /**
     * Generates a new KeyEvent for the specified key. A copy of the modifiers are
     * passed.
     */
    public KeyEvent createKeyPressedEvent(Component source, int modifiers, int key)
    {
        // A null source is refused here, since an AWT event cannot be built without one. Slots
        // with no binding give null rather than an event. The code comes from getKeyCode, so the
        // primary wins over the secondary and tertiary.
        if(source != null && key >= 0 && key < 33)
        {
            int code = this.getKeyCode(key);
            if(code != KeyConfig.UNDEFINED)
                return new KeyEvent(source, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
        }
        return null;
    }

    /**
     * Generates a new KeyEvent for the specified key. A copy of the modifiers are
     * passed.
     */
    public KeyEvent createKeyReleasedEvent(Component source, int modifiers, int key)
    {
        if(source != null && key >= 0 && key < 33)
        {
            int code = this.getKeyCode(key);
            if(code != KeyConfig.UNDEFINED)
                return new KeyEvent(source, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED);
        }
        return null;
    }

    /**
     * Marks the KeyConfig as initialized and creates the checksum.
     */
    protected final synchronized void initialize()
    {
        this.initialized = true;
        // Hashes the fully built state; setters called earlier in a constructor skipped both
        // verifying and hashing.
        this.createChecksum();
    }

    /**
     * Generates a checksum.
     */
    protected final synchronized void createChecksum()
    {
        // Before initialize() runs this does nothing, which lets the constructors call setters
        // while fields are still being filled in.
        if(this.initialized)
        {
            try
            {
                // The hash covers the whole XML serialization, so every field written by
                // toXMLTree, scores included, is covered. A field left out of toXMLTree can change
                // without verifyChecksum noticing.
                this.checksum = libs.epixx.util.SecureHash.createHash(this.toXMLTree().toString());
            }
            catch(Exception e)
            {
                // A hashing failure is reported to the client with the same code as a checksum
                // mismatch.
                libs.epixx.util.Debugger.println(e, 3);
                Singletons.client.buttonPressed(133);
            }
        }
    }

    /**
     * Verifies the checksum. If the data has been tampered with, then the client
     * is notified and null is returned.
     */
    public final synchronized XMLTree verifyChecksum()
    {
        // Returns the serialized tree only when its hash matches the stored one. An uninitialized
        // object, a mismatch or a hashing failure all return null, and the last two also send
        // client code 133.
        if(this.initialized)
        {
            try
            {
                // Create a tree representing the current object
                XMLTree tree = this.toXMLTree();

                // Check the checksum
                String file = libs.epixx.util.SecureHash.createHash(tree.toString());
                if(file.compareTo(this.checksum) == 0)
                    return tree;
                else
                {
                    Singletons.client.buttonPressed(133);
                    return null;
                }
            }
            catch(Exception e)
            {
                libs.epixx.util.Debugger.println(e, 3);
                Singletons.client.buttonPressed(133);
                return null;
            }
        }
        else
            return null;
    }
}
