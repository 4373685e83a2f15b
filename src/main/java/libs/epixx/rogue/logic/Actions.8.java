package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Beast;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Equipment;
import libs.epixx.rogue.creatures.Familiar;
import libs.epixx.rogue.creatures.Monster;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.creatures.Undead;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Snareable;
import libs.epixx.rogue.dungeons.Spawnable;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Triggerable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.util.Debugger;

public class Actions {

  public static void die(Area area, Creature creature){
    if (area != null && creature != null && !creature.isDeadened()){
      Actions.revealHiddenCreature(creature);
      
      //handle rings of familiar worn by the creature
      Actions.checkRingOfFamiliar(area, creature, creature.getEquippedItem(7), null);
      Actions.checkRingOfFamiliar(area, creature, creature.getEquippedItem(8), null);

      //destroy the rings on the owner that are bound to this familiar
      if (creature instanceof Familiar){
        Creature owner = area.getCreature(((Familiar)creature).getOwner());
        
        if (owner != null){
          if (owner.getEquippedItem(7) != null){
            Ring ring = (Ring)owner.getEquippedItem(7);
            
            if (ring != null && (ring.getEffect() & 0x100) > 0 && ring.getOwner() != null &&  creature.getID().compareTo(ring.getOwner()) == 0){
              owner.removeItem(ring);
              Singletons.gameAnimation.getParticleEffects().showSpellEffect(4, owner.getX(), owner.getY(), false);

              if (owner == Singletons.player){
                Singletons.combatLog.println(ring.getTheName(true) + " worn on your main hand is destroyed.");
              }
            }
          }
          
          if (owner.getEquippedItem(8) != null){
            Ring ring = (Ring)owner.getEquippedItem(8);
            
            if (ring != null && (ring.getEffect() & 0x100) > 0 && ring.getOwner() != null && creature.getID().compareTo(ring.getOwner()) == 0){
              owner.removeItem(ring);
              Singletons.gameAnimation.getParticleEffects().showSpellEffect(4, owner.getX(), owner.getY(), false);
              
              if (owner == Singletons.player){
                Singletons.combatLog.println(ring.getTheName(true) + " worn on your offhand is destroyed.");
              }
            }
          }
        }
      }
      
      //kill the creature
      int x = creature.getX();
      int y = creature.getY();
      
      //copy all enemies to friends
      if (creature.getEnemyCount() > 0 && creature.getFriendCount() > 0){
        for (int i = 0; i < creature.getFriendCount(); i++){
          creature.copyEnemiesToFriend(area, area.getCreature(creature.getFriend(i)));
        }
      }
      
      //remove all friendships/enemyships
      creature.removeAllFriends(area);
      creature.removeAllEnemies(area);

      if (creature.isIllusion()){
        area.removeCreature(creature);

        if (area.lineOfSight(x, y, Singletons.player.getX(), Singletons.player.getY(), 1) || 
          area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), x, y, 1)){
          Singletons.combatLog.println(creature.getName() + " vanishes.");
        }
      }else{
        Tile tile = area.getTile(x, y);
        
        if (tile != null && tile instanceof Snareable && ((Snareable)tile).requiresSwimCheck()){
          area.removeCreature(creature);
          
          //check if player can see it
          if (area.lineOfSight(x, y, Singletons.player.getX(), Singletons.player.getY(), 1) || 
            area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), x, y, 1)){
            if (creature != Singletons.player){
              Singletons.combatLog.println(creature.getName() + " dies and sinks in the water.");
            }
            
            SoundDefines.playWaterPitSound();
          }
        }else{
          if (creature.isAffectedBy(11)){
            if (Dice.roll("D6") >= 5){
              Actions.checkWaterAndAddItem(area, Item.createItem("Black Soul Gem"), x, y);
            }else{
              Actions.checkWaterAndAddItem(area, Item.createItem("Soul Gem"), x, y);
            }
          }
          
          Effect effect = creature.getEffects().findEffect(62);
          
          if (effect != null){
            creature.getEffects().removeEffect(effect);
          }
          
          //drop any items in pack and from equipment
          ItemArray itemArray = creature.getItemArray();
          
          for (int i = itemArray.getItemCount() - 1; i >= 0; i--){
            if (itemArray.getItem(i) != null && !itemArray.getItem(i).isStatic()){
              Actions.checkWaterAndAddItem(area, itemArray.removeItem(i), x, y);
            }
          }
          
          Equipment equipment = creature.getEquipment();
          
          for (int i = 0; i < 9; i++){
            if (equipment.getItem(i) != null && !equipment.getItem(i).isStatic()){
              Actions.checkWaterAndAddItem(area, equipment.removeItem(i), x, y);
            }
          }
          
          //drop any merchandise
          ItemArray merchandise = creature.getMerchandise();
          
          if (merchandise != null){
            for (int i = merchandise.getItemCount() - 1; i >= 0; i--){
              Item item = merchandise.getItem(i);
              
              if (item != null && !item.isStatic()){
                item.setTradable(false);
                
                if (!(item instanceof Stackable)){
                  item.setIdentified(false);
                }
                
                merchandise.removeItem(item);
                Actions.checkWaterAndAddItem(area, item, x, y);
              }
            }
          }

          //a cultist spawns a lasher instead of dying normally
          String unmodifiedName = creature.getUnmodifiedName();
          
          if (unmodifiedName != null && unmodifiedName.compareTo("Cultist") == 0){
            area.removeCreature(creature);
            Singletons.gameAnimation.showBloodSpatter(x, y);
            Actions.spawnLasher(area, creature, x, y);
            return;
          }

          //mark as deadened, therefore not in creature memory
          creature.setDeadened(true);
          
          if (creature != Singletons.player && (area.lineOfSight(x, y, Singletons.player.getX(), Singletons.player.getY(), 1) || area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), x, y, 1))){
            Singletons.combatLog.println(creature.getName() + " dies.");
 
            //redraw animation now
            Singletons.gameAnimation.repaintAll(false);
          }
        }
      }
        
      //handle finishing encounters and challenges for named creatures
      if (creature != Singletons.player){
        Player player = Singletons.player;
        String name = creature.getUnmodifiedName();
        
        if (name != null){
          if (name.compareTo("Dark prince") == 0){
            //set win condition
            SoundDefines.playUseStairsSound();
            player.setEncounter(8, true);
            Singletons.client.buttonPressed(202);
            Singletons.combatLog.println("$1Prince Altren yells: What?!? This can't be! Noooo...");
            player.setEncounterModifier(0);
          }else if (name.compareTo("Altren") == 0){
            player.setEncounter(4, true);

            //spawn the dark prince in its place
            Creature prince = Creature.createNamedCreature("Dark prince");
            
            if (prince != null){
              prince.addEnemy(player);
              area.addCreature(prince, creature.getX(), creature.getY());            
              Singletons.combatLog.println("$1Prince Altren yells: Hahaha! You have finally set me free!");
            //set win condition
            }else{
              SoundDefines.playUseStairsSound();
              player.setEncounter(8, true);
              Singletons.client.buttonPressed(202);
              Singletons.combatLog.println("$1Prince Altren yells: What?!? This can't be! Noooo...");
              player.setEncounterModifier(0);
            }
          }else if (name.compareTo("Gifin-Gif") == 0){
            SoundDefines.playUseStairsSound();
            player.setEncounter(32, true);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Gareth") == 0){
            SoundDefines.playUseStairsSound();
            player.setEncounter(128, true);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Altara") == 0){
            SoundDefines.playUseStairsSound();
            player.setEncounter(512, true);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Gyffendal") == 0){
            player.setEncounter(2048, true);
            
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Ryan") == 0){
            SoundDefines.playUseStairsSound();
            player.setEncounter(8192, true);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);            
          }else if (name.compareTo("Logar") == 0){
            player.setEncounter(32768, true);
            
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Satyr'Dae") == 0){
            player.setEncounter(131072, true);
            
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
          }else if (name.compareTo("Dawid") == 0){
            player.setEncounter(524288, true);
            
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);            
          }else if (name.compareTo("Gurmur") == 0){
            player.setEncounter(2097152, true);
 
            SoundDefines.playUseStairsSound();
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);
            
            //unlock the heirloom
            if (!Singletons.keyConfig.getHeirloom(512)){
              Singletons.keyConfig.setHeirloom(512, true);
            }
          }else if (player.randomSpawned() && (name.compareTo("Infernal") == 0 || name.compareTo("Papalob") == 0 || name.compareTo("Bandit leader") == 0 || 
                    name.compareTo("Undead captain") == 0 || name.compareTo("Dread wolf") == 0 || name.compareTo("Orc boss") == 0)){
            //bosses of random spawns
            SoundDefines.playUseStairsSound();
            player.setEncounter(1, false);
            Singletons.client.buttonPressed(202);
            player.setEncounterModifier(0);

            if (name.compareTo("Dread wolf") == 0){
              //unlock the heirloom
              if (!Singletons.keyConfig.getHeirloom(1024)){
                Singletons.keyConfig.setHeirloom(1024, true);
              }
            }
          }else if (creature instanceof Undead){
            if (name.compareTo("Arnold") == 0){
              player.setEncounter(4194304, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Bruce") == 0){
              player.setEncounter(8388608, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Dolph") == 0){
              player.setEncounter(16777216, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Jason") == 0){
              player.setEncounter(33554432, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Jeanne") == 0){
              player.setEncounter(67108864, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Lyman") == 0){
              player.setEncounter(134217728, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Norris") == 0){
              player.setEncounter(268435456, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Randy") == 0){
              player.setEncounter(536870912, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }else if (name.compareTo("Sylvie") == 0){
              player.setEncounter(1073741824, true);
              if (!player.isFinalPhaseThree() && !player.isFinalPhaseFour()){
                player.setChallenge(4, false);
              }
            }
            
            //complete the challenge once no ghosts are left alive
            if ((player.isFinalPhaseThree() || player.isFinalPhaseFour()) && Singletons.player.isGhostBuster()){
              int total = area.getCreatureCount();
              boolean allGhostsDead = true;
              
              for (int i = 0; i < total; i++){
                Creature temp = area.getCreature(i);
                
                if (!temp.isDead() && temp.getName() != null && temp.getName().startsWith("Ghost of")){
                  allGhostsDead = false;
                  break;
                }
              }
              
              if (allGhostsDead){
                Singletons.keyConfig.setChallenge(16, true);
              }
              
              return;
            }
          }
        }
      }
    }
  }
  
  public static void revealHiddenCreature(Creature creature){
    if (creature != null && creature.isHidden()){
      if (creature == Singletons.player){
        Singletons.combatLog.println("You are no longer hidden.");
      }
    
      creature.setHidden(false);
      creature.redrawImage();
    }
  }
  
  //handle free search actions
  private static void handleFreeActions(Area area, Creature creature){
    if (area != null && creature != null){
      int limit = 0;
      
      //one extra search for the talent and one for the ring
      if (creature.isTalentKnown(1048576)){
        limit++;
      }
      
      if (creature.getEquipment().isEquipped(Rings.getName(524288))){
        limit++;
      }
      
      for (int i = 0; i < limit; i++){
        Actions.search(area, creature, true);
      }
    }
  }

  public static void handleTileEntry(Area area, Creature creature, int actionX, int actionY){
    Tile tile = area.getTile(actionX, actionY);

    if (tile != null){
      //play the entry sound only near the player
      int screenX = Math.abs(actionX - Singletons.player.getX());
      int screenY = Math.abs(actionY - Singletons.player.getY());
      
      if (screenX <= 6 && screenY <= 6){
        tile.playEntrySound(creature);
      }
      
      if (Actions.canSnare(tile, creature)){
        Snareable support = (Snareable)tile;

        Actions.revealHiddenCreature(creature);
        
        if (Actions.canBeFound(creature, tile)){ 
          tile.setHidden(false);
          
          //entering water removes this effect
          if (support.requiresSwimCheck()){
            Effects effects = creature.getEffects();
            Effect effect = effects.findEffect(60);
            
            if (effect != null){
              if (creature == Singletons.player){            
                Singletons.combatLog.println(Effects.getRemoveString(creature, 60));
              }
              
              effects.removeEffect(effect);
            }
          }
          
          //apply random damage to the creature for tile
          if (support.getSnareDamage() != null && !support.requiresSwimCheck()){
            Damage.applyDamageEffects(area, null, creature, Actions.getRandomDamage(creature, support.getSnareDamage()));

            //handle dislocation on tile entry      
            if (support.getSnareDamage().teleports()){
              Location location = area.getRandomLocation();
              
              if (location != null){
                if (creature == Singletons.player){
                  Singletons.combatLog.println("You feel that you have been dislocated.");
                }
                
                creature.setLocation(location.x, location.y);
                Actions.handleTileEntry(area, creature, location.x, location.y);
              }else if (creature == Singletons.player){
                Singletons.combatLog.println("You feel that the universe just farted.");
              }
            }
          }

          //set the cause of death if the player was killed
          if (creature.getHealth() <= 0 && creature == Singletons.player){
            Singletons.player.setCauseOfDeath(support.onMoveOutCauseOfDeath());
          }
        }
      }

      if (tile instanceof Triggerable && !creature.isLevitated()){
        tile.setHidden(false);

        Actions.revealHiddenCreature(creature);

        Triggerable triggerable = (Triggerable)tile;
        int triggerAction = triggerable.getTriggerAction();
        
        if ((triggerAction & 0x2000) > 0){
          area.removeTile(tile);
          Singletons.gameAnimation.showTileExplosion(actionX, actionY, tile.getImageIndex());
        }
        
        if (!tile.isTriggerable() || !tile.isTriggered()){
          //generate boulder if boulder attack
          if ((triggerAction & 0x10000) > 0){
            Boulder.dropBoulder(area, actionX, actionY);
          }
         
          if ((triggerAction & 0x80000) > 0){
            Actions.handleAlarmTrigger(area, creature);
          }
          
          Actions.handleTriggerActions(area, creature, triggerable);
          tile.setTriggered(true);
        }
      }
      
      if (tile instanceof Spawnable){
        Spawnable spawnable = (Spawnable)tile;
      
        spawnable.handleTileEntry();
      }
    }
  }
  
  public static void handleEndOfTurn(Area area){
    Debugger.println("-----------------------\nActions.handleEndOfTurn\n-----------------------\n", 2);
    
    if (area != null){
      //handle spawnpoints on tiles
      int total = area.getTileCount();
      
      for (int i = 0; i < total; i++){
        Tile tile = area.getTile(i);

        if (tile instanceof Spawnable){
          Spawnable spawnable = (Spawnable)tile;
        
          spawnable.handleEndOfTurn();
        }
      }
    }
  }
  
  public static void handleLevitationEnded(Area area, Creature creature){
    if (area != null && creature != null){
      int x = creature.getX();
      int y = creature.getY();
      
      Tile tile = area.getTile(x, y);

      if (tile != null && creature == Singletons.player){
        Singletons.combatLog.println("You land on " + tile.getPrefixedName(false) + ".");
      }
      
      Actions.handleTileEntry(area, creature, x, y);
    }
  }
  
  public static void checkWaterAndAddItem(Area area, Item item, int locX, int locY){
    Actions.checkWaterAndAddItem(area, item, locX, locY, null);
  }
  
  public static void checkWaterAndAddItem(Area area, Item item, int locX, int locY, Creature creature){
    if (area != null && item != null && !item.isStatic()){
      Tile tile = area.getTile(locX, locY);
      
      if (tile instanceof Snareable && ((Snareable)tile).requiresSwimCheck()){
        //only show if it can be seen
        Player player = Singletons.player;
        
        if (area.lineOfSight(player.getX(), player.getY(), locX, locY, 1) || area.lineOfSight(locX, locY, player.getX(), player.getY(), 1)){
          SoundDefines.playWaterPitSound();
          Singletons.combatLog.println(item.getTheName(true) + " sinks in the water.");
        }
      }else{
        if (creature != null){
          SoundDefines.playDropItemSound(creature);
        }

        area.addItem(item, locX, locY);
      }
    }
  }
  
  public static void checkSpiderWeb(Area area, Creature creature, Snareable snareTile){
    if (area != null && creature != null && snareTile != null && snareTile instanceof Trap && ((Trap)snareTile).getSubType() == 2){
      Location location = area.getRandomAdjacentLocation(creature.getX(), creature.getY());
      
      if (location == null){
        location = area.getRandomLocation();
      }
      
      if (location != null){
        Creature spider = null;
        int diceRoll = Dice.roll("2D6");
        
        SoundDefines.playSpawnSpiderSound();
        
        if (diceRoll - creature.getCriticalFailureModifier() <= 2){
          spider = new Monster("Mamalob");
        }else{
          spider = new Beast("Spider");
        }
        
        creature.addEnemy(spider);
        area.addCreature(spider, location.x, location.y);
        
        if (creature == Singletons.player){
          Singletons.combatLog.println(spider.getPrefixedName(true)+ " descends down from the ceiling.");
        }
      }
    }
  }
  
}
