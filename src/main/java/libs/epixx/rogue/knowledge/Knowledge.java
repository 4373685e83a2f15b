package libs.epixx.rogue.knowledge;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;
import libs.epixx.util.SecureHash;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLTree;

/**
 * Base class for all knowledge sets, like the enchantments or poisons the
 * player has learned about.
 *
 */
public abstract class Knowledge
{
  private int known;
  private boolean initialized;
  private String checksum;

  public Knowledge()
  {
    super();
    initialize();
  }

  public Knowledge(final int known)
  {
    super();
    this.known = known;
    initialize();
  }

  public Knowledge(final Knowledge knowledge)
  {
    super();
    this.known = knowledge.known;
    initialize();
  }

  @Override
  public String toString()
  {
    return "known: " + this.known;
  }

  /**
   * @return the flags that describe the knowledge
   */
  public int getKnown()
  {
    return this.known;
  }

  /**
   * Determines whether a certain flag is in the set.
   *
   * @param flag
   * @return true if known, false otherwise
   */
  public boolean isKnown(final int flag)
  {
    return (this.known & flag) > 0;
  }

  /**
   * @return the number of entries that are known
   */
  public int getKnownEntries()
  {
    return BitDefines.countBits(this.known);
  }

  /**
   * @return the number of entries that aren't known yet
   */
  public int getUnknownEntries()
  {
    return this.getEntries() - BitDefines.countBits(this.known);
  }

  /**
   * Replaces all flags of the set.
   *
   * @param known
   */
  public synchronized void setKnown(final int known)
  {
    this.verifyChecksum();
    this.known = known;
    this.createChecksum();
  }

  /**
   * Marks a certain flag In the set.
   *
   * @param flag
   * @param value
   */
  public synchronized void setKnown(final int flag, final boolean value)
  {
    this.verifyChecksum();
    if (value)
    {
      this.known |= flag;
    }
    else
    {
      this.known &= ~flag;
    }
    this.createChecksum();
  }

  /**
   * @return a random flag that isn't marked yet, or 0 if all are marked
   */
  public int getRandomEntry()
  {
    final int index = BitDefines.getRandomZeroBit(this.known, this.getEntries());
    if (index != -1)
    {
      return BitDefines.BITS[index];
    }
    return 0;
  }

  /**
   * Forgets a random known entry.
   *
   * @return true if an entry was forgotten, false otherwise
   */
  public boolean forgetRandomEntry()
  {
    final int index = BitDefines.getRandomBit(this.known, this.getEntries());
    if (index != -1)
    {
      this.setKnown(BitDefines.BITS[index], false);
      return true;
    }
    return false;
  }

  /**
   * Returns the number of possible entries.
   *
   * @return the number of different entries
   */
  public abstract int getEntries();

  protected final synchronized void initialize()
  {
    this.initialized = true;
    this.createChecksum();
  }

  protected final synchronized void createChecksum()
  {
    if (this.initialized)
    {
      try
      {
        this.checksum = SecureHash.createHash(this.getChecksumData().toString());
      }
      catch (final Exception e)
      {
        Debugger.println(e, 3);
        // button 132 is the client's reaction to a checksum failure
        Singletons.client.buttonPressed(132);
      }
    }
  }

  public final synchronized void verifyChecksum()
  {
    if (this.initialized)
    {
      try
      {
        if (SecureHash.createHash(this.getChecksumData().toString()).compareTo(this.checksum) != 0)
        {
          Singletons.client.buttonPressed(132);
        }
      }
      catch (final Exception e)
      {
        Debugger.println(e, 3);
        Singletons.client.buttonPressed(132);
      }
    }
  }

  protected synchronized XMLTree getChecksumData()
  {
    return new XMLTree("<knowledge " + XMLAttribute.toString("known", this.known) + "/>");
  }

}
