/*
 * Plays particle effects on a map layer, drawing each effect from a fixed pool of 64 reusable
 * particle animations. Effect numbers index an array of particle definitions, each loaded by the
 * constructor from its own XML file. The amulet, scroll, wand and spell methods map an item or
 * spell flag to one or two effect numbers, and all of them end in showEffect. showEffect and
 * showImageExplosion both take a free slot from the pool, place it at the tile's pixel position
 * and start it. The layer also listens to every pooled animation and resets its pivot and angle
 * when it ends, so a reused slot starts unrotated.
 */
package libs.epixx.rogue.animations;

import java.awt.image.BufferedImage;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.AnimationEvent;
import libs.epixx.gfx.AnimationListener;
import libs.epixx.gfx.ImageManager;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.ParticleAnimation;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.util.Debugger;
import libs.epixx.util.FileManager;
import libs.epixx.xml.XMLTree;

public class ParticleEffectLayer extends LayerAnimation implements AnimationListener {
	/**
	 * Size of the animation pool, so at most this many effects can run at once; a request made
	 * while every slot is busy is dropped without error.
	 */
	public static final int ANIMATIONS = 64;
	/**
	 * Number of effect definitions, and so of effect files read at construction: 12 colours times
	 * 9 effect kinds (0 to 107), 8 blood directions (108 to 115) and the melee attack (116) give
	 * 117.
	 */
	public static final int EFFECTS = 117;
	
	/**
	 * Each colour's base value is its column from 0 to 11, and each effect kind adds a stride of
	 * 12, so an index is colour + 12 * kind; for example ORANGE_BLAST_2 is 3 + 12 * 6 = 75.
	 */
	public static final int RED_DISPEL = 0;
	public static final int RED_BUFF_1 = RED_DISPEL + 12;
	public static final int RED_BUFF_2 = RED_BUFF_1 + 12;
	public static final int RED_BURST = RED_BUFF_2 + 12;
	public static final int RED_SWIRL = RED_BURST + 12;
	public static final int RED_BLAST_1 = RED_SWIRL + 12;
	public static final int RED_BLAST_2 = RED_BLAST_1 + 12;
	public static final int RED_BLAST_3 = RED_BLAST_2 + 12;
	public static final int RED_EXPLODE = RED_BLAST_3 + 12;
	
	public static final int GREEN_DISPEL = 1;
	public static final int GREEN_BUFF_1 = GREEN_DISPEL + 12;
	public static final int GREEN_BUFF_2 = GREEN_BUFF_1 + 12;
	public static final int GREEN_BURST = GREEN_BUFF_2 + 12;
	public static final int GREEN_SWIRL = GREEN_BURST + 12;
	public static final int GREEN_BLAST_1 = GREEN_SWIRL + 12;
	public static final int GREEN_BLAST_2 = GREEN_BLAST_1 + 12;
	public static final int GREEN_BLAST_3 = GREEN_BLAST_2 + 12;
	public static final int GREEN_EXPLODE = GREEN_BLAST_3 + 12;
	
	public static final int BLUE_DISPEL = 2;
	public static final int BLUE_BUFF_1 = BLUE_DISPEL + 12;
	public static final int BLUE_BUFF_2 = BLUE_BUFF_1 + 12;
	public static final int BLUE_BURST = BLUE_BUFF_2 + 12;
	public static final int BLUE_SWIRL = BLUE_BURST + 12;
	public static final int BLUE_BLAST_1 = BLUE_SWIRL + 12;
	public static final int BLUE_BLAST_2 = BLUE_BLAST_1 + 12;
	public static final int BLUE_BLAST_3 = BLUE_BLAST_2 + 12;
	public static final int BLUE_EXPLODE = BLUE_BLAST_3 + 12;
	
	public static final int ORANGE_DISPEL = 3;
	public static final int ORANGE_BUFF_1 = ORANGE_DISPEL + 12;
	public static final int ORANGE_BUFF_2 = ORANGE_BUFF_1 + 12;
	public static final int ORANGE_BURST = ORANGE_BUFF_2 + 12;
	public static final int ORANGE_SWIRL = ORANGE_BURST + 12;
	public static final int ORANGE_BLAST_1 = ORANGE_SWIRL + 12;
	public static final int ORANGE_BLAST_2 = ORANGE_BLAST_1 + 12;
	public static final int ORANGE_BLAST_3 = ORANGE_BLAST_2 + 12;
	public static final int ORANGE_EXPLODE = ORANGE_BLAST_3 + 12;
	
	public static final int YELLOW_DISPEL = 4;
	public static final int YELLOW_BUFF_1 = YELLOW_DISPEL + 12;
	public static final int YELLOW_BUFF_2 = YELLOW_BUFF_1 + 12;
	public static final int YELLOW_BURST = YELLOW_BUFF_2 + 12;
	public static final int YELLOW_SWIRL = YELLOW_BURST + 12;
	public static final int YELLOW_BLAST_1 = YELLOW_SWIRL + 12;
	public static final int YELLOW_BLAST_2 = YELLOW_BLAST_1 + 12;
	public static final int YELLOW_BLAST_3 = YELLOW_BLAST_2 + 12;
	public static final int YELLOW_EXPLODE = YELLOW_BLAST_3 + 12;
	
	public static final int MAGENTA_DISPEL = 5;
	public static final int MAGENTA_BUFF_1 = MAGENTA_DISPEL + 12;
	public static final int MAGENTA_BUFF_2 = MAGENTA_BUFF_1 + 12;
	public static final int MAGENTA_BURST = MAGENTA_BUFF_2 + 12;
	public static final int MAGENTA_SWIRL = MAGENTA_BURST + 12;
	public static final int MAGENTA_BLAST_1 = MAGENTA_SWIRL + 12;
	public static final int MAGENTA_BLAST_2 = MAGENTA_BLAST_1 + 12;
	public static final int MAGENTA_BLAST_3 = MAGENTA_BLAST_2 + 12;
	public static final int MAGENTA_EXPLODE = MAGENTA_BLAST_3 + 12;
	
	public static final int BLACK_DISPEL = 6;
	public static final int BLACK_BUFF_1 = BLACK_DISPEL + 12;
	public static final int BLACK_BUFF_2 = BLACK_BUFF_1 + 12;
	public static final int BLACK_BURST = BLACK_BUFF_2 + 12;
	public static final int BLACK_SWIRL = BLACK_BURST + 12;
	public static final int BLACK_BLAST_1 = BLACK_SWIRL + 12;
	public static final int BLACK_BLAST_2 = BLACK_BLAST_1 + 12;
	public static final int BLACK_BLAST_3 = BLACK_BLAST_2 + 12;
	public static final int BLACK_EXPLODE = BLACK_BLAST_3 + 12;
	
	public static final int WHITE_DISPEL = 7;
	public static final int WHITE_BUFF_1 = WHITE_DISPEL + 12;
	public static final int WHITE_BUFF_2 = WHITE_BUFF_1 + 12;
	public static final int WHITE_BURST = WHITE_BUFF_2 + 12;
	public static final int WHITE_SWIRL = WHITE_BURST + 12;
	public static final int WHITE_BLAST_1 = WHITE_SWIRL + 12;
	public static final int WHITE_BLAST_2 = WHITE_BLAST_1 + 12;
	public static final int WHITE_BLAST_3 = WHITE_BLAST_2 + 12;
	public static final int WHITE_EXPLODE = WHITE_BLAST_3 + 12;
	
	public static final int CYAN_DISPEL = 8;
	public static final int CYAN_BUFF_1 = CYAN_DISPEL + 12;
	public static final int CYAN_BUFF_2 = CYAN_BUFF_1 + 12;
	public static final int CYAN_BURST = CYAN_BUFF_2 + 12;
	public static final int CYAN_SWIRL = CYAN_BURST + 12;
	public static final int CYAN_BLAST_1 = CYAN_SWIRL + 12;
	public static final int CYAN_BLAST_2 = CYAN_BLAST_1 + 12;
	public static final int CYAN_BLAST_3 = CYAN_BLAST_2 + 12;
	public static final int CYAN_EXPLODE = CYAN_BLAST_3 + 12;
	
	public static final int TEAL_DISPEL = 9;
	public static final int TEAL_BUFF_1 = TEAL_DISPEL + 12;
	public static final int TEAL_BUFF_2 = TEAL_BUFF_1 + 12;
	public static final int TEAL_BURST = TEAL_BUFF_2 + 12;
	public static final int TEAL_SWIRL = TEAL_BURST + 12;
	public static final int TEAL_BLAST_1 = TEAL_SWIRL + 12;
	public static final int TEAL_BLAST_2 = TEAL_BLAST_1 + 12;
	public static final int TEAL_BLAST_3 = TEAL_BLAST_2 + 12;
	public static final int TEAL_EXPLODE = TEAL_BLAST_3 + 12;
	
	public static final int EARTH_DISPEL = 10;
	public static final int EARTH_BUFF_1 = EARTH_DISPEL + 12;
	public static final int EARTH_BUFF_2 = EARTH_BUFF_1 + 12;
	public static final int EARTH_BURST = EARTH_BUFF_2 + 12;
	public static final int EARTH_SWIRL = EARTH_BURST + 12;
	public static final int EARTH_BLAST_1 = EARTH_SWIRL + 12;
	public static final int EARTH_BLAST_2 = EARTH_BLAST_1 + 12;
	public static final int EARTH_BLAST_3 = EARTH_BLAST_2 + 12;
	public static final int EARTH_EXPLODE = EARTH_BLAST_3 + 12;
	
	public static final int MAGIC_DISPEL = 11;
	public static final int MAGIC_BUFF_1 = MAGIC_DISPEL + 12;
	public static final int MAGIC_BUFF_2 = MAGIC_BUFF_1 + 12;
	public static final int MAGIC_BURST = MAGIC_BUFF_2 + 12;
	public static final int MAGIC_SWIRL = MAGIC_BURST + 12;
	public static final int MAGIC_BLAST_1 = MAGIC_SWIRL + 12;
	public static final int MAGIC_BLAST_2 = MAGIC_BLAST_1 + 12;
	public static final int MAGIC_BLAST_3 = MAGIC_BLAST_2 + 12;
	public static final int MAGIC_EXPLODE = MAGIC_BLAST_3 + 12;
	
	/**
	 * MAGIC_EXPLODE is 11 + 12 * 8 = 107, the last colour effect, so the eight blood spatters take
	 * 108 to 115, one per direction constant below.
	 */
	public static final int BLOOD_SPATTER = MAGIC_EXPLODE + 1;
	
	/**
	 * Comes directly after the eight blood spatter slots, so it is 116, the last valid index below
	 * EFFECTS.
	 */
	public static final int MELEE_ATTACK = BLOOD_SPATTER + 8;
	
	/**
	 * Direction values from 0 to 7 are offsets added to BLOOD_SPATTER; for example BLOOD_SPATTER +
	 * SOUTH is 108 + 5 = 113.
	 */
	public static final int DIRECTIONS = 8;
	public static final int NORTH_WEST = 0;
	public static final int NORTH = 1;
	public static final int NORTH_EAST = 2;
	public static final int EAST = 3;
	public static final int SOUTH_EAST = 4;
	public static final int SOUTH = 5;
	public static final int SOUTH_WEST = 6;
	public static final int WEST = 7;
	
	/**
	 * Pool slots are made once in the constructor and reused; a slot counts as free whenever its
	 * animation is not running.
	 */
	private ParticleAnimation[] animations = new ParticleAnimation[ANIMATIONS];
	/**
	 * Parsed particle definitions, indexed by effect number; showEffect hands the entry for the
	 * requested effect to a pooled animation.
	 */
	private XMLTree[] effectData;
	
	/**
	 * Throws if any of the 117 effect files cannot be read or parsed, so a missing file stops the
	 * layer from being built at all.
	 */
	public ParticleEffectLayer(int width, int height) throws Exception{
		super(0, 0, width, height, "ParticleEffectLayer");
		
		// Every slot gets this layer as listener, so handleAnimationEvent can reset it, and is
		// added as a child so it is drawn with the layer.
		for (int index = 0; index < ANIMATIONS; index++){
			animations[index] = new ParticleAnimation();
			animations[index].addAnimationListener(this);
			animations[index].setDropShadow(true);
			animations[index].setPivot(0, 0);
			addChild(animations[index]);
		}
		
		effectData = new XMLTree[EFFECTS];
		// File names follow the effect index, effect0.xml through effect116.xml, so a new effect
		// needs both its file and a larger EFFECTS.
		for (int index = 0; index < effectData.length; index++) effectData[index] = new XMLTree(FileManager.readFile("effects/effect" + index + ".xml"));
	}
	
	public void showBloodSpatter(int x, int y){
		// Math.random() lies in [0, 1), so the product cast to int always gives a direction from 0
		// to 7.
		showBloodSpatter(x, y, (int)(Math.random() * DIRECTIONS));
	}
	
	public void showBloodSpatter(int x, int y, int direction){
		// A direction outside 0 to 7 shows nothing, instead of reaching into the neighbouring
		// melee or colour effects.
		if (direction >= 0 && direction < DIRECTIONS) showEffect(BLOOD_SPATTER + direction, x, y, 0);
	}
	
	/**
	 * A null amulet or an unlisted effect value shows nothing. Paired effects play on the same
	 * tile, and the second one is started with a delay of 500 so it follows the first.
	 */
	public void showAmuletEffect(Amulet amulet, int x, int y){
		if (amulet != null){
			// cases are the amulet's effect flags
			switch (amulet.getEffect()){
			case 1:
				showEffect(WHITE_BUFF_1, x, y, 0);
				break;
			case 4:
				showEffect(RED_SWIRL, x, y, 0);
				showEffect(ORANGE_BUFF_2, x, y, 500);
				break;
			case 8:
				showEffect(BLUE_BLAST_1, x, y, 0);
				break;
			case 16:
				showEffect(MAGENTA_BLAST_1, x, y, 0);
				break;
			case 32:
				showEffect(MAGIC_EXPLODE, x, y, 0);
				break;
			case 2048:
				showEffect(MAGENTA_BUFF_2, x, y, 0);
				break;
			case 4096:
				showEffect(BLACK_SWIRL, x, y, 0);
				showEffect(BLACK_BUFF_2, x, y, 500);
				break;
			case 1048576:
				showEffect(YELLOW_BLAST_1, x, y, 0);
				break;
			}
		}
	}
	
	/**
	 * A null scroll or an unlisted effect value shows nothing. Each showEffect call takes its own
	 * pool slot, so a two-effect case needs two free slots to play fully.
	 */
	public void showScrollEffect(Scroll scroll, int x, int y){
		if (scroll != null){
			// cases are the scroll's effect flags
			switch (scroll.getEffect()){
			case 1:
				showEffect(RED_SWIRL, x, y, 0);
				break;
			case 2:
				showEffect(MAGENTA_BLAST_1, x, y, 0);
				showEffect(MAGENTA_BURST, x, y, 0);
				break;
			case 4:
				showEffect(BLACK_SWIRL, x, y, 0);
				showEffect(BLACK_BUFF_2, x, y, 500);
				break;
			case 8:
				showEffect(RED_SWIRL, x, y, 0);
				showEffect(ORANGE_BURST, x, y, 250);
				break;
			case 16:
				showEffect(TEAL_BLAST_1, x, y, 0);
				showEffect(TEAL_DISPEL, x, y, 0);
				break;
			case 32:
				showEffect(BLACK_BURST, x, y, 0);
				break;
			case 64:
				showEffect(WHITE_BLAST_1, x, y, 0);
				showEffect(WHITE_BURST, x, y, 0);
				break;
			case 128:
				showEffect(CYAN_BLAST_1, x, y, 0);
				break;
			case 256:
				showEffect(MAGIC_BLAST_1, x, y, 0);
				showEffect(MAGIC_DISPEL, x, y, 0);
				break;
			case 512:
				showEffect(MAGENTA_BLAST_1, x, y, 0);
				break;
			case 1024:
				showEffect(BLUE_BLAST_1, x, y, 0);
				break;
			case 2048:
				showEffect(BLUE_BUFF_1, x, y, 0);
				break;
			case 4096:
				showEffect(CYAN_BLAST_1, x, y, 0);
				showEffect(CYAN_BURST, x, y, 0);
				break;
			case 8192:
				showEffect(WHITE_BUFF_1, x, y, 0);
				break;
			case 16384:
				showEffect(YELLOW_BURST, x, y, 0);
				break;
			case 32768:
				showEffect(EARTH_BUFF_1, x, y, 0);
				break;
			case 65536:
				showEffect(WHITE_BLAST_1, x, y, 0);
				break;
			case 131072:
				showEffect(RED_SWIRL, x, y, 0);
				showEffect(ORANGE_BUFF_2, x, y, 500);
				break;
			case 262144:
				showEffect(CYAN_BLAST_1, x, y, 0);
				break;
			case 524288:
				showEffect(WHITE_SWIRL, x, y, 0);
				showEffect(WHITE_BURST, x, y, 250);
				break;
			}
		}
	}
	
	/**
	 * These overloads all lead to the int form with a delay of 0 unless one is given; a null wand
	 * shows nothing.
	 */
	public void showWandEffect(Wand wand, int x, int y){
		if (wand != null) showWandEffect(wand.getEffect(), x, y, 0);
	}
	
	public void showWandEffect(Wand wand, int x, int y, int delay){
		if (wand != null) showWandEffect(wand.getEffect(), x, y, delay);
	}
	
	public void showWandEffect(int effect, int x, int y){
		showWandEffect(effect, x, y, 0);
	}
	
	/**
	 * The caller's delay goes to every effect in a case, so paired effects start together; values
	 * not listed, such as 64 or 256, show nothing.
	 */
	public void showWandEffect(int effect, int x, int y, int delay){
		// cases are the wand's effect flags
		switch (effect){
		case 1:
			showEffect(BLUE_EXPLODE, x, y, delay);
			break;
		case 2:
			showEffect(ORANGE_BLAST_3, x, y, delay);
			break;
		case 4:
			showEffect(MAGIC_BLAST_1, x, y, delay);
			break;
		case 8:
			showEffect(BLUE_BLAST_3, x, y, delay);
			break;
		case 16:
			showEffect(TEAL_BURST, x, y, delay);
			showEffect(TEAL_BLAST_1, x, y, delay);
			break;
		case 32:
			showEffect(TEAL_BLAST_2, x, y, delay);
			break;
		case 128:
			showEffect(WHITE_BURST, x, y, delay);
			showEffect(WHITE_BLAST_1, x, y, delay);
			break;
		case 512:
			showEffect(BLUE_BLAST_2, x, y, delay);
			break;
		case 1024:
			showEffect(EARTH_EXPLODE, x, y, delay);
			break;
		case 2048:
			showEffect(ORANGE_EXPLODE, x, y, delay);
			break;
		case 4096:
			showEffect(MAGENTA_BLAST_3, x, y, delay);
			break;
		case 8192:
			showEffect(BLACK_BURST, x, y, delay);
			showEffect(BLACK_BLAST_1, x, y, delay);
			break;
		case 16384:
			showEffect(ORANGE_BLAST_2, x, y, delay);
			break;
		case 32768:
			showEffect(GREEN_EXPLODE, x, y, delay);
			break;
		case 65536:
			showEffect(CYAN_BLAST_1, x, y, delay);
			break;
		case 131072:
			showEffect(YELLOW_BLAST_3, x, y, delay);
			break;
		case 262144:
			showEffect(YELLOW_EXPLODE, x, y, delay);
			break;
		case 524288:
			showEffect(MAGIC_BLAST_1, x, y, delay);
			showEffect(MAGIC_BURST, x, y, delay);
			break;
		case 1048576:
			showEffect(MAGIC_BLAST_2, x, y, delay);
			break;
		case 2097152:
			showEffect(YELLOW_BLAST_2, x, y, delay);
			break;
		}
	}
	
	public void showSpellEffect(int spell, int x, int y){
		showSpellEffect(spell, x, y, false);
	}
	
	/**
	 * For some spells axialAlignment picks between the EXPLODE and BLAST_3 effect of the same
	 * colour; for example spell 2048 shows YELLOW_EXPLODE when it is true and YELLOW_BLAST_3 when
	 * it is false. Unlisted spell values show nothing.
	 */
	public void showSpellEffect(int spell, int x, int y, boolean axialAlignment){
		// cases are the spell flags
		switch (spell){
		case 1:
			showEffect(EARTH_BLAST_1, x, y, 0);
			showEffect(EARTH_DISPEL, x, y, 0);
			break;
		case 2:
			showEffect(GREEN_BLAST_1, x, y, 0);
			showEffect(GREEN_DISPEL, x, y, 0);
			break;
		case 4:
			showEffect(MAGIC_BLAST_1, x, y, 0);
			showEffect(MAGIC_DISPEL, x, y, 0);
			break;
		case 8:
			showEffect(MAGENTA_BUFF_2, x, y, 0);
			break;
		case 16:
			showEffect(YELLOW_BUFF_2, x, y, 0);
			break;
		case 32:
			showEffect(CYAN_BUFF_2, x, y, 0);
			break;
		case 64:
			showEffect(WHITE_BUFF_1, x, y, 0);
			break;
		case 128:
			showEffect(WHITE_EXPLODE, x, y, 0);
			break;
		case 256:
			showEffect(WHITE_BUFF_2, x, y, 0);
			break;
		case 512:
			showEffect(WHITE_SWIRL, x, y, 0);
			showEffect(WHITE_BURST, x, y, 250);
			break;
		case 1024:
			showEffect(MAGIC_BUFF_1, x, y, 0);
			break;
		case 2048:
			if (axialAlignment) showEffect(YELLOW_EXPLODE, x, y, 0);
			else showEffect(YELLOW_BLAST_3, x, y, 0);
			break;
		case 4096:
			showEffect(MAGIC_BLAST_1, x, y, 0);
			showEffect(MAGIC_BUFF_2, x, y, 0);
			break;
		case 8192:
			if (axialAlignment) showEffect(ORANGE_EXPLODE, x, y, 0);
			else showEffect(ORANGE_BLAST_3, x, y, 0);
			break;
		case 16384:
			if (axialAlignment) showEffect(BLUE_EXPLODE, x, y, 0);
			else showEffect(BLUE_BLAST_3, x, y, 0);
			break;
		case 32768:
			showEffect(YELLOW_BUFF_1, x, y, 0);
			break;
		case 65536:
			showEffect(CYAN_BUFF_1, x, y, 0);
			break;
		case 131072:
			showEffect(MAGENTA_BUFF_1, x, y, 0);
			break;
		case 262144:
			showEffect(TEAL_BLAST_1, x, y, 0);
			showEffect(TEAL_DISPEL, x, y, 0);
			break;
		case 524288:
			showEffect(MAGENTA_BLAST_1, x, y, 0);
			break;
		case 1048576:
			showEffect(RED_SWIRL, x, y, 0);
			showEffect(ORANGE_BURST, x, y, 250);
			break;
		case 2097152:
			showEffect(TEAL_BUFF_1, x, y, 0);
			break;
		case 4194304:
			showEffect(BLACK_BUFF_1, x, y, 0);
			break;
		case 8388608:
			showEffect(RED_BUFF_1, x, y, 0);
			break;
		case 16777216:
			showEffect(ORANGE_BUFF_1, x, y, 0);
			break;
		case 33554432:
			showEffect(CYAN_BLAST_1, x, y, 0);
			break;
		case 67108864:
			showEffect(BLACK_BLAST_3, x, y, 0);
			break;
		case 134217728:
			showEffect(RED_SWIRL, x, y, 0);
			showEffect(ORANGE_BUFF_2, x, y, 500);
			break;
		case 268435456:
			if (axialAlignment) showEffect(GREEN_EXPLODE, x, y, 0);
			else showEffect(GREEN_BLAST_3, x, y, 0);
			break;
		case 536870912:
			if (axialAlignment) showEffect(EARTH_EXPLODE, x, y, 0);
			else showEffect(EARTH_BLAST_3, x, y, 0);
			break;
		}
	}
	
	public void showMiscastEffect(int x, int y){
		showEffect(MAGIC_BLAST_2, x, y, 0);
		// The miscast sound is played here on its own, apart from the hit sound that showEffect
		// looks up for MAGIC_BLAST_2.
		SoundDefines.playSpellMiscastSound(new Location(x, y));
	}
	
	public void showRefillEffect(int x, int y){
		// Starts with a delay of 500 rather than at once.
		showEffect(BLUE_BURST, x, y, 500);
	}
	
	public void showEffect(int effect, int x, int y, int delay){
		showEffect(effect, x, y, delay, false);
	}
	
	/**
	 * x and y are tile coordinates. The effect is skipped if the index is outside 0 to EFFECTS -
	 * 1, if the delay is negative, if the tile is out of hearing range, or if the pool is full.
	 */
	public void showEffect(int effect, int x, int y, int delay, boolean mute){
		Debugger.println("ParticleEffectLayer.showEffect: effect = " + effect + ", x = " + x + ", y = " + y + ", delay = " + delay, 2);
		// The hearing-range test also limits drawing, so effects on distant tiles are neither seen
		// nor heard.
		if (effect >= 0 && effect < EFFECTS && delay >= 0 && SoundDefines.isWithinHearRange(new Location(x, y))){
			ParticleAnimation animation = getAvailableAnimation();
			if (animation != null){
				// The scale is set again on each use because a pooled animation keeps the scale
				// from its last run.
				if (ImageDefines.isHighResolution()) animation.setScale(1.5);
				else animation.setScale(1);
				try{
					String sound = SoundDefines.getSpellHitSound(new Location(x, y), effect);
					// Muting only drops the sound; the sound lookup above still runs first.
					if (mute) sound = null;
					// Converts tile coordinates to pixels; for example tile (3, 2) starts at 3 *
					// TILE_WIDTH, 2 * TILE_HEIGHT.
					animation.setLocation(x * ImageDefines.TILE_WIDTH, y * ImageDefines.TILE_HEIGHT);
					animation.setData(effectData[effect]);
					// Plays the effect once after the given delay with the chosen sound, which may
					// be null.
					animation.start(1, delay, sound);
				}catch (Exception e){
					// Any failure while setting up or starting the animation is logged, and that
					// one effect is skipped.
					Debugger.println(e, 2);
				}
			}
		}
	}
	
	public void showImageExplosion(BufferedImage image, int x, int y){
		showImageExplosion(image, x, y, 0);
	}
	
	/**
	 * Builds its particle data from the image at run time instead of reading the effect files,
	 * with the same hearing-range and free-slot checks as showEffect.
	 */
	public void showImageExplosion(BufferedImage image, int x, int y, int angle){
		Debugger.println("ParticleEffectLayer.showImageExplosion: image = " + image + ", x = " + x + ", y = " + y + ", angle = " + angle, 2);
		if (image != null && SoundDefines.isWithinHearRange(new Location(x, y))){
			BufferedImage bufferedImage = image;
			ParticleAnimation animation = getAvailableAnimation();
			if (animation != null){
				if (ImageDefines.isHighResolution()){
					// scale the image back to a 32 pixel tile
					bufferedImage = ImageManager.scaleImage(image, 32.0 / ImageDefines.TILE_WIDTH);
					animation.setScale(1.5);
				}else animation.setScale(1);
				try{
					// The particle definition is generated from the image for each call; how the
					// image is used is decided by ParticleAnimation.
					XMLTree xmlTree = ParticleAnimation.createImageExplosion(bufferedImage, 400);
					animation.setLocation(x * ImageDefines.TILE_WIDTH, y * ImageDefines.TILE_HEIGHT);
					// The pivot is moved to the centre only when the angle is not a multiple of
					// 360, so unrotated explosions keep the default corner pivot.
					if (angle % 360 != 0) animation.setPivot(0.5, 0.5);
					animation.setAngle(angle);
					animation.setData(xmlTree);
					animation.start();
				}catch (Exception e){
					Debugger.println(e, 2);
				}
			}
		}
	}
	
	/**
	 * Linear scan that returns the lowest-indexed idle slot, or null when all 64 are running.
	 */
	private ParticleAnimation getAvailableAnimation(){
		for (int index = 0; index < ANIMATIONS; index++){
			if (!animations[index].isRunning()) return animations[index];
		}
		return null;
	}
	
	@Override
	public void handleAnimationEvent(AnimationEvent event){
		// reset pivot and angle once the animation has ended
		if ((event.getID() == 2 || (event.getID() == 4)) && (event.getSource() != null)){
			Animation animation = event.getSource();
			animation.setPivot(0, 0);
			animation.setAngle(0);
		}
	}
}
