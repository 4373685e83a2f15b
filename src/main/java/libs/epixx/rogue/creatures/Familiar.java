package libs.epixx.rogue.creatures;

/**
 * Defines an interface for <code>Creature</code> objects associated with an
 * owner. Specifies methods required to work with the entity-component
 * relationship between <code>Familiars</code> and their owners.
 * 
 */
public interface Familiar {

    /**
     * Returns the name of the <code>Creature</code> that owns this
     * <code>Familiar</code>.
     * 
     * @return Name of the <code>Creature</code> that owns this
     *         <code>Familiar</code>.
     */
    public String getOwner();

    /**
     * Assigns the name of the <code>Creature</code> that owns this
     * <code>Familiar</code>.
     * 
     * @param name
     *            name of the <code>Creature</code> that owns this
     *            <code>Familiar</code>.
     */
    public void setOwner(String name);
}
