/*
 * Gate tile that opens and closes by toggling impassability, and that resolves the creature
 * beneath it when it closes during play. setClosed and outside setImpassable calls both run the
 * override. The override plays a sound; when the gate closes in an area with a player, it lets an
 * ethereal creature through, moves a creature aside after a reflex save, or kills it. The square
 * is then cleared of corpses and items. None of this happens while the editor is shown.
 */
package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.xml.XMLNode;

public class Gate extends Tile {
    public Gate() {
        super("gate");
        setName("gate");
        setClosable(true); //this tile can change passable state (open&close)
    }

    /**
     * Calls the base setter directly, so building a gate already closed plays no sound and harms
     * nothing on its square.
     */
    public Gate(boolean impassable) {
        super("gate");
        setName("gate");
        setClosable(true); //this tile can change passable state (open&close)
        super.setImpassable(impassable);
    }

    public Gate(Gate gate) {
        super(gate);
    }

    public Gate(XMLNode node) {
        super("gate");
        fromXMLNode(node);
    }

    public Tile duplicate() {
        return new Gate(this);
    }

    public int getImageIndex() {
        return (isImpassable() ? 56 : 57);
    }

    public void playEntrySound(Creature creature) { }

    public void setClosed(boolean closed) {
        setImpassable(closed);
    }

    public void setImpassable(boolean impassable) {
        super.setImpassable(impassable);

        // While the editor is shown, only the flag changes.
        if(!Singletons.editorAnimation.isEditorShown()) {
            if(impassable) SoundDefines.playCloseGateSound();
            else SoundDefines.playOpenGateSound();

            // Opening only plays a sound; the crushing checks need a game animation, an area and a
            // player.
            if(impassable && Singletons.gameAnimation != null) {
                Area area = Singletons.gameAnimation.getArea();

                if(area != null && Singletons.player != null) {
                    int x = getX();
                    int y = getY();
                    Player player = Singletons.player;
                    Creature creature = area.getCreature(x, y);

                    if(creature != null) {
                        // Ethereal creatures are unharmed and stay put. For creatures other than
                        // the player, messages print only when the player has line of sight to the
                        // gate.
                        if(creature.isEthereal()) {
                            if(creature == player) {
                                Singletons.combatLog.println("A gate falls down on you but it just passes through.");
                            }

                            else if(area.lineOfSight(player.getX(), player.getY(), x, y, 1)) {
                                Singletons.combatLog.println("A gate falls down on " + creature.getPrefixedName(false) + " but it just passes through " + creature.getTheName(false) + ".");
                            }
                        }

                        else {
                            // Escape needs three things: the creature is not immobile, it passes a
                            // reflex check against 7, and the area offers an adjacent location.
                            // Failing any one kills it instantly.
                            int reflexCheck = Dice.reflexCheck(creature, 7);
                            Location location = area.getRandomAdjacentLocation(x, y);

                            if(!creature.isImmobile() && Dice.isSuccess(reflexCheck) && location != null) {
                                if(creature == player) {
                                    Singletons.combatLog.println("A gate falls down on you but you step aside before being mangled.");
                                    player.incStatistic(1);
                                    Singletons.gameAnimation.showCombatText("$0Reflex save", x, y);
                                }

                                else if(area.lineOfSight(player.getX(), player.getY(), x, y, 1)) {
                                    Singletons.combatLog.println("A gate falls down on " + creature.getPrefixedName(false) + " but " + creature.getTheName(false) + " steps aside before being mangled.");
                                }

                                // The moved creature is handled as entering the new square, so
                                // that square's own entry effects apply.
                                creature.setLocation(location.x, location.y);
                                Actions.handleTileEntry(area, creature, location.x, location.y);
                            }

                            else {
                                if(creature == player) {
                                    Singletons.combatLog.println("A gate falls down and mangles you.");
                                    Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of too many extra breathing holes caused by a falling gate.");

                                    if(Singletons.keyConfig.getHeritage(8192) && player.isTalentKnown(2097152)) {
                                        Singletons.keyConfig.setChallenge(262144, true);
                                    }
                                }

                                else if(area.lineOfSight(player.getX(), player.getY(), x, y, 1)) {
                                    Singletons.combatLog.println("A gate falls down and mangles " + creature.getPrefixedName(false) + ".");
                                }

                                creature.killInstantly(null);

                                // Undead victims leave no blood tile.
                                if(!creature.isUndead()) {
                                    Singletons.gameAnimation.showBloodSpatter(x, y);
                                    area.addTile(new Blood(), x, y); //add blood splatter to floor
                                }
                            }
                        }
                    }

                    // Runs on every in-game closing, even with no creature present, so items in
                    // the gateway are removed, together with any corpse left by the kill above.
                    area.removeAllDeadCreatures(x, y);
                    area.removeAllItems(x, y);
                }
            }
        }
    }

    /**
     * Returns text only for a closed gate met by a blinded player.
     */
    public String onEntry() {
        if(!isImpassable() || !Singletons.player.isBlinded()) return null;
        else return "You bump into something that feels like a gate.";
    }

    public String onLook() {
        return (isImpassable() ? "You see a closed gate." : "You see a gate.");
    }
}
