/*
 * Renders and drives a spell-casting window with four tabs: three spell schools whose known spells
 * are listed, and a fourth arcane tab that shows the spell of an arcane amulet when one is
 * equipped. Selection state is the current school plus one remembered row per school, and each
 * setter that changes it raises a repaint flag so update redraws the off-screen buffer only when
 * needed. Keyboard moves, mouse events and selectSpell all go through setSchool and setSpell,
 * which also refresh the description text area. Clicks on a spell row are reported to registered
 * MouseInterfaceListeners.
 */
package libs.epixx.rogue.animations;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.ImageManager;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.util.BitDefines;

/**
 * Selection is stored per tab and kept across tab switches, so returning to a school restores its
 * last selected row.
 */
public class CastWindowAnimation extends WindowAnimation
{
	// static window layout data
	private static int contentWidth = 232;
	/**
	 * Layout values are static, so the high-resolution overrides written by the constructor
	 * replace them for every instance and stay in place afterwards; the numbers here are the
	 * low-resolution layout in buffer pixels.
	 */
	private static int contentHeight = 430;
	private static int spellBoxTop = 99;
	private static int spellNameLeft = 40;
	private static int spellNameTop = 122;
	private static int textAreaLeft = 23;
	private static int textAreaTop = 40;
	private static int textAreaWidth = 218;
	private static int textAreaHeight = 80;
	private static int spellSchoolLeft = 0;
	private static int spellSchoolTop = 87;
	private static int spellSchoolWidth = 192;
	private static int spellSchoolHeight = 13;
	/**
	 * Right edges of the four school tabs, compared against raw mouse x in handleMouseEvent.
	 */
	private static int firstSchoolRight = 59;
	private static int secondSchoolRight = 102;
	private static int thirdSchoolRight = 141;
	private static int fourthSchoolRight = 208;
	private static int hotkeyLeft = 198;
	private static int hotkeyTop = 125;
	private static int hotkeyWidth = 66;
	private static int hotkeyHeight = 7;

	// window images
	private BufferedImage buffer;
	private BufferedImage schools;
	private BufferedImage spells;
	private BufferedImage hotkeys;
	/**
	 * Set by each state change and by setRepaint; update redraws the buffer only while it is true
	 * and clears it afterwards.
	 */
	private boolean repaint;

	// window state data
	private int school;
	/**
	 * Selected row per tab, indexed 0..3; a row counts only known spells, so it is an ordinal
	 * among known spells, not a bit position.
	 */
	private int[] indexes;

	// window elements
	private LabelAnimation title;
	private TextAreaAnimation textArea;

	// static methods
	public static final int getWindowWidth()
	{
		if (ImageDefines.isHighResolution())
			return 386;
		else
			return 264;
	}

	public static final int getWindowHeight()
	{
		if (ImageDefines.isHighResolution())
			return 710;
		else
			return 482;
	}

	public static final int getTitleHeight()
	{
		if (ImageDefines.isHighResolution())
			return 30;
		else
			return 20;
	}

	public static final int getWindowMargin()
	{
		if (ImageDefines.isHighResolution())
			return 21;
		else
			return 16;
	}

	/**
	 * Equals margin plus title height in both modes (16 + 20 = 36, 21 + 30 = 51), giving the y
	 * offset at which the content buffer is drawn and from which mouse hits are measured.
	 */
	public static final int getCombinedHeight()
	{
		if (ImageDefines.isHighResolution())
			return 51;
		else
			return 36;
	}

	// index of pressed spell while mouse is still pressed
	private int mousePressIndex = -1;

	// listeners
	private Vector mouseInterfaceListener = new Vector();

	// constructors
	public CastWindowAnimation() throws Exception
	{
		super(ImageDefines.getDefaultWindowPath(), 0, 0, CastWindowAnimation.getWindowWidth(), CastWindowAnimation.getWindowHeight(), "CastWindowAnimation");

		// load images
		this.schools = ImageDefines.loadImage("interface/spellSchools.png");
		this.spells = ImageDefines.loadImage("interface/spellIcons.png");
		this.hotkeys = ImageDefines.loadImage("interface/hotkeys.png");

		// One slot per tab, the last one for the arcane tab; all start at row 0.
		this.indexes = new int[4];

		// Must run before the title and text area are built, since the text area takes its bounds
		// from these fields.
		if (ImageDefines.isHighResolution())
		{
			contentWidth = 344;
			contentHeight = 638;
			spellBoxTop = 147;
			spellNameLeft = 60;
			spellNameTop = 180;
			textAreaLeft = 32;
			textAreaTop = 56;
			firstSchoolRight = 82;
			secondSchoolRight = 142;
			thirdSchoolRight = 192;
			fourthSchoolRight = 281;
			hotkeyLeft = 294;
			hotkeyTop = 184;
			textAreaWidth = 2 * 162;
			textAreaHeight = 60 * 2;
			spellSchoolLeft = 0 * 2;
			spellSchoolTop = 65 * 2;
			spellSchoolWidth = 129 * 2;
			spellSchoolHeight = 9 * 2;
			hotkeyWidth = 49 * 2;
			hotkeyHeight = (7 * 2) - 3;
		}

		// create and add title
		this.title = new LabelAnimation(CastWindowAnimation.getWindowMargin(), 3 * CastWindowAnimation.getWindowMargin() / 4,
			CastWindowAnimation.getWindowWidth() - (2 * CastWindowAnimation.getWindowMargin()), CastWindowAnimation.getTitleHeight());
		this.title.setFont(FontDefines.getDefaultLabelFont());
		this.title.setText("Cast spell:");
		this.title.setVisible(true);
		this.addChild(this.title);

		// create and add text area
		this.textArea = new TextAreaAnimation(null, textAreaLeft, textAreaTop, textAreaWidth, textAreaHeight, null);
		this.textArea.setFont(FontDefines.getDefaultDescFont());
		this.textArea.setColor(ColorDefines.DESC_COLOR);
		this.textArea.setVisible(true);
		this.textArea.setEnabled(false);
		this.textArea.setClickable(false);
		this.addChild(this.textArea);

		// make window clickable
		this.setClickable(true);
	}

	// public methods
	public void update(Graphics g, ImageObserver observer)
	{
		// update superclass
		super.update(g, observer);

		// create buffer?
		if (this.buffer == null)
		{
			// Created lazily on the first update with the content size current at that moment; a
			// fresh buffer forces one full draw.
			this.buffer = ImageManager.createImage(contentWidth, contentHeight);
			this.repaint = true;
		}

		// draw buffer
		if (this.repaint == true)
		{
			// get player
			Player player = Singletons.player;

			// get buffer's graphics context
			Graphics2D bufferGraphics = (Graphics2D)this.buffer.getGraphics();

			// set maximum graphics quality
			ImageManager.setMaxGraphicsQuality(bufferGraphics);

			// clear transparent window
			Composite curComposite = bufferGraphics.getComposite();
			// CLEAR wipes the previous frame to full transparency before the opaque gray fill, and
			// the prior composite is restored so later drawing blends normally.
			bufferGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
			bufferGraphics.fill(new Rectangle2D.Double(0.0, 0.0, this.getWidth(), this.getHeight()));
			bufferGraphics.setComposite(curComposite);

			// prepare content font and clear content
			bufferGraphics.setFont(FontDefines.getDefaultLabelFont());
			bufferGraphics.setColor(ColorDefines.GRAY_FILL_COLOR);
			bufferGraphics.fillRect(0, 0, contentWidth, contentHeight);

			// draw content border
			bufferGraphics.setColor(ColorDefines.GRAY_EDGE_COLOR);
			// Outer one-pixel border around the content area.
			bufferGraphics.drawRect(0, 0, contentWidth - 1, contentHeight - 1);
			// One-pixel rule at spellBoxTop, the top edge of the first spell row. The school strip
			// drawn next comes from a sheet holding one strip per school stacked vertically, so
			// school 2 with a strip height of 13 reads source rows 26 to 39.
			bufferGraphics.fillRect(0, spellBoxTop, contentWidth, 1);

			// draw school image
			bufferGraphics.drawImage(this.schools,
				spellSchoolLeft, spellSchoolTop, spellSchoolLeft + spellSchoolWidth, spellSchoolTop + spellSchoolHeight,
				0, this.school * spellSchoolHeight, spellSchoolWidth, (this.school + 1) * spellSchoolHeight, observer);

			// set default box height
			int boxHeight = ImageDefines.TILE_HEIGHT + 1;

			// draw spells
			if (this.school == 3)
			{
				// get arcane item
				int item = this.getArcaneSpell();
				// getArcaneSpell returns 0 when there is no player, no amulet, or a non-arcane
				// amulet, leaving the arcane tab empty; the row height of TILE_HEIGHT + 1 leaves
				// one pixel for the edge line.
				if (item > 0)
				{
					// get shortcut
					int shortcut = player.getArcaneSpellHotkey();

					// draw name box
					bufferGraphics.setColor(ColorDefines.GREEN_FILL_COLOR);
					bufferGraphics.fillRect(1, spellBoxTop + 1, contentWidth - 2, boxHeight - 1);
					bufferGraphics.setColor(ColorDefines.GREEN_EDGE_COLOR);
					bufferGraphics.drawRect(0, spellBoxTop, contentWidth - 1, boxHeight);

					// draw name
					bufferGraphics.drawString(Amulets.getSpellName(item), spellNameLeft, spellNameTop);

					// draw spell icon if the arcane spell has one
					int xIndex = -1;
					// Maps the arcane effect value to a column in the fourth icon row of the spell
					// sheet (source rows from 3 to 4 tiles); values not listed keep xIndex at -1
					// and draw no icon.
					switch (item)
					{
						case 1: { xIndex = 0; break; }
						case 4: { xIndex = 1; break; }
						case 8: { xIndex = 2; break; }
						case 16: { xIndex = 3; break; }
						case 32: { xIndex = 4; break; }
						case 2048: { xIndex = 5; break; }
						case 4096: { xIndex = 6; break; }
						case 1048576: { xIndex = 7; break; }
					}
					if (xIndex >= 0)
					{
						bufferGraphics.drawImage(this.spells,
							1, spellBoxTop + 1, ImageDefines.TILE_WIDTH + 1, spellBoxTop + 1 + ImageDefines.TILE_HEIGHT,
							xIndex * ImageDefines.TILE_WIDTH, 3 * ImageDefines.TILE_HEIGHT, (xIndex + 1) * ImageDefines.TILE_WIDTH, 4 * ImageDefines.TILE_HEIGHT, observer);
					}

					// draw hotkey
					if (shortcut >= 0)
					{
						// A negative shortcut means no hotkey; the source is the right half of the
						// hotkey sheet (from hotkeyWidth / 2), the same variant used for selected
						// rows below, and sheet row shortcut picks the key.
						bufferGraphics.drawImage(this.hotkeys,
							hotkeyLeft, hotkeyTop, contentWidth - 1, hotkeyTop + hotkeyHeight,
							hotkeyWidth / 2, shortcut * hotkeyHeight, hotkeyWidth, (shortcut + 1) * hotkeyHeight, observer);
					}
				}
			}
			else
			{
				// get player's hotkeys
				int[] hotkeys = new int[6];
				// Hotkey slots 0..5 are read once per redraw so each spell row can check which
				// slots are bound to it.
				for (int i = 0; i < 6; i++)
					hotkeys[i] = player.getHotkeyedSpell(i);

				// draw known spells of school
				int boxCount = 0;
				// Bits school*10 to school*10+9 belong to one school; boxCount advances only on
				// known spells, so rows are packed without gaps. With known bits 1, 4 and 7 in
				// school 0, row 1 shows bit 4.
				for (int i = 0; i < 10; i++)
				{
					// get bit
					int bit = this.school * 10 + i;
					// BITS turns a bit position into its flag value; the icon column below uses i,
					// the bit position within the school, while the screen row uses boxCount.
					int spell = BitDefines.BITS[bit];

					// draw spell
					if (player.isSpellKnown(spell) == true)
					{
						// draw selected spell box differently
						if (this.indexes[this.school] == boxCount)
						{
							// draw selected spell box
							bufferGraphics.setColor(ColorDefines.GREEN_FILL_COLOR);
							// The fill starts one pixel inside and the edge rectangle spans
							// boxHeight, so the green frame lies over the gray rules at the top
							// and bottom of the row.
							bufferGraphics.fillRect(1, spellBoxTop + 1 + (boxCount * boxHeight), contentWidth - 2, boxHeight - 1);
							bufferGraphics.setColor(ColorDefines.GREEN_EDGE_COLOR);
							bufferGraphics.drawRect(0, spellBoxTop + (boxCount * boxHeight), contentWidth - 1, boxHeight);

							// draw name
							bufferGraphics.drawString(Spells.getName(spell), spellNameLeft, spellNameTop + (boxCount * boxHeight));

							// draw spell icon
							bufferGraphics.drawImage(this.spells,
								1, spellBoxTop + 1 + (boxCount * boxHeight), ImageDefines.TILE_WIDTH + 1, spellBoxTop + 1 + (boxCount * boxHeight) + ImageDefines.TILE_HEIGHT,
								i * ImageDefines.TILE_WIDTH, this.school * ImageDefines.TILE_HEIGHT, (i + 1) * ImageDefines.TILE_WIDTH, (this.school + 1) * ImageDefines.TILE_HEIGHT, observer);
						}
						else
						{
							// draw box edge
							bufferGraphics.setColor(ColorDefines.GRAY_EDGE_COLOR);
							// Unselected rows draw only their bottom rule; their top edge is the
							// previous row's rule or the one at spellBoxTop.
							bufferGraphics.fillRect(0, spellBoxTop + ((boxCount + 1) * boxHeight), contentWidth, 1);

							// draw name
							bufferGraphics.drawString(Spells.getName(spell), spellNameLeft, spellNameTop + (boxCount * boxHeight));

							// draw spell icon
							bufferGraphics.drawImage(this.spells,
								1, spellBoxTop + 1 + (boxCount * boxHeight), ImageDefines.TILE_WIDTH + 1, spellBoxTop + 1 + (boxCount * boxHeight) + ImageDefines.TILE_HEIGHT,
								i * ImageDefines.TILE_WIDTH, this.school * ImageDefines.TILE_HEIGHT, (i + 1) * ImageDefines.TILE_WIDTH, (this.school + 1) * ImageDefines.TILE_HEIGHT, observer);
						}

						// draw hotkeys
						for (int j = 0; j < 6; j++)
						{
							// draw hotkey?
							if (hotkeys[j] == spell)
							{
								// compute hotkey position
								int x = hotkeyLeft;
								// Anchors the key image to the bottom of the row; the sheet has
								// one key per row j, with the plain image in the left half and the
								// selected-row variant in the right half.
								int y = spellBoxTop + (boxCount * boxHeight) + (boxHeight - hotkeyHeight);
								int width = hotkeyWidth / 2;
								int height = hotkeyHeight;

								// draw selected hotkey differently
								if (this.indexes[this.school] == boxCount)
								{
									bufferGraphics.drawImage(this.hotkeys,
										x, y, x + width, y + height,
										width, j * height, 2 * width, (j + 1) * height, observer);
								}
								else
								{
									bufferGraphics.drawImage(this.hotkeys,
										x, y, x + width, y + height,
										0, j * height, width, (j + 1) * height, observer);
								}
							}
						}

						// increment box count
						boxCount++;
					}
				}
			}

			// clean up
			bufferGraphics.dispose();
			bufferGraphics = null;

			// clear repaint flag
			this.repaint = false;
		}

		// draw buffer on graphics context
		g.drawImage(this.buffer, CastWindowAnimation.getWindowMargin(), CastWindowAnimation.getCombinedHeight(), observer);
	}

	// getters
	public int getSchool()
	{
		return this.school;
	}

	/**
	 * Returns the stored row even for the arcane tab or a school with no known spells; -1 only for
	 * a school outside 0..3.
	 */
	public int getIndex(int school)
	{
		if ((school >= 0) && (school <= 3))
			return this.indexes[school];
		return -1;
	}

	public int getIndex()
	{
		// get player
		Player player = Singletons.player;

		// match index to selected spell in school
		int index = 0;
		// Only real schools qualify, so the arcane tab yields -1; the result is the bit position,
		// e.g. known bits 11, 15 and 17 with row 1 selected in school 1 return 15.
		if ((player != null) && (this.school >= 0) && (this.school < 3) && (this.indexes[this.school] < this.getKnownSpells(this.school)))
		{
			for (int i = 0; i < 10; i++)
			{
				// compute bit
				int bit = this.school * 10 + i;
				if (player.isSpellKnown(BitDefines.BITS[bit]) == true)
				{
					if (this.indexes[this.school] == index)
						return bit;
					index++;
				}
			}
		}

		return -1;
	}

	/**
	 * The arcane tab counts as one row when an arcane amulet is equipped and zero otherwise; a
	 * missing player gives 0.
	 */
	public int getKnownSpells(int school)
	{
		// get player
		Player player = Singletons.player;

		// count known spells
		if (player != null)
		{
			// check real school
			if ((school >= 0) && (school < 3))
			{
				int count = 0;
				for (int i = 0; i < 10; i++)
				{
					if (player.isSpellKnown(BitDefines.BITS[school * 10 + i]) == true)
						count++;
				}
				return count;
			}

			// we have arcane item
			else if ((school == 3) && (this.getArcaneSpell() > 0))
				return 1;
		}

		return 0;
	}

	public int getSpell()
	{
		// get player
		Player player = Singletons.player;

		// match index to selected spell in school
		int index = 0;
		// Same walk as getIndex, but it returns the flag value BITS[bit], and 0 instead of -1 when
		// nothing matches; this is the value handed to the Spells lookups.
		if ((player != null) && (this.school >= 0) && (this.school < 3) && (this.indexes[this.school] < this.getKnownSpells(this.school)))
		{
			for (int i = 0; i < 10; i++)
			{
				// compute bit
				int bit = this.school * 10 + i;
				if (player.isSpellKnown(BitDefines.BITS[bit]) == true)
				{
					if (this.indexes[this.school] == index)
						return BitDefines.BITS[bit];
					index++;
				}
			}
		}

		return 0;
	}

	/**
	 * Reads the item in equipment slot 6 as an Amulet and returns its effect only when Amulets
	 * classifies that effect as arcane; the result is 0 otherwise.
	 */
	public int getArcaneSpell()
	{
		// get player
		Player player = Singletons.player;

		// check arcane spell item in amulet slot
		if ((player != null) && (player.getEquippedItem(6) != null))
		{
			// get item
			Amulet item = (Amulet)player.getEquippedItem(6);
			if (Amulets.isArcaneItem(item.getEffect()) == true)
				return item.getEffect();
		}

		return 0;
	}

	// setters
	public void setSchool(int school)
	{
		// check arguments
		if ((school >= 0) && (school <= 3))
		{
			// set school
			if (school != this.school)
			{
				// set school
				this.school = school;
				// The text area is refreshed below even when the school did not change, so a
				// repeated call re-reads the current description; a school outside 0..3 changes
				// nothing.
				this.repaint = true;
			}

			// set text
			if (school == 3)
			{
				// get item
				int item = this.getArcaneSpell();

				// set text
				if (item > 0)
					this.textArea.setText(Amulets.getSpellDesc(item));
				else
					this.textArea.setText(null);
			}
			else
			{
				// getSpell reads this.school, which was set just above, so the description matches
				// the new tab's stored row.
				if (this.getKnownSpells(school) > this.indexes[school])
					this.textArea.setText(Spells.getDesc(this.getSpell()));
				else
					this.textArea.setText(null);
			}

			// adjust viewport
			this.textArea.setViewportY(0);
		}
	}

	public void setSpell(int index)
	{
		// update selected spell of selected school
		this.setSpell(this.school, index);
	}

	/**
	 * getSpell inside reads this.school rather than the school argument, so callers must select
	 * the school first for the description to match, as selectSpell does. The arcane tab has one
	 * fixed row, so there the index is ignored and only the tab is selected.
	 */
	public void setSpell(int school, int index)
	{
		// check arguments
		if ((school >= 0) && (school <= 3))
		{
			// check spell school
			if (school == 3)
				this.setSchool(school);
			else
			{
				// get known spells
				int spells = this.getKnownSpells(school);

				// set index
				if ((index >= 0) && (index < spells))
				{
					// set index
					if (index != this.indexes[school])
					{
						this.indexes[school] = index;
						this.repaint = true;
					}

					// update text area
					this.textArea.setText(Spells.getDesc(this.getSpell()));
					this.textArea.setViewportY(0);
				}
				else if ((index < 0) && (spells > 0))
				{
					// A negative index wraps to the last known spell, so with three known spells
					// moving left from row 0 lands on row 2.
					this.indexes[school] = spells - 1;
					this.repaint = true;

					// update text area
					this.textArea.setText(Spells.getDesc(this.getSpell()));
					this.textArea.setViewportY(0);
				}
				else
				{
					// An index at or past the count wraps to row 0 (row 2 plus one with three
					// spells gives 0); with no known spells the row resets to 0 and the
					// description clears.
					this.indexes[school] = 0;
					this.repaint = true;

					// update text area
					if (spells > 0)
						this.textArea.setText(Spells.getDesc(this.getSpell()));
					else
						this.textArea.setText(null);
					this.textArea.setViewportY(0);
				}
			}
		}
	}

	/**
	 * Takes a spell flag, whose bit position divided by 10 gives its school; its ordinal among
	 * that school's known spells becomes the row, and an unknown spell changes nothing. The value
	 * 1073741824 is routed to the arcane tab instead.
	 */
	public void selectSpell(int spell)
	{
		// check spell
		if (spell > 0)
		{
			// handle arcane spell
			if (spell == 1073741824)
				this.setSchool(3);

			else
			{
				// get player
				Player player = Singletons.player;

				// find selected spell
				int index = 0;
				int school = BitDefines.getBit(spell) / 10;
				for (int i = 0; i < 10; i++)
				{
					int bit = school * 10 + i;
					if (player.isSpellKnown(BitDefines.BITS[bit]) == true)
					{
						// found index of spell
						if (spell == BitDefines.BITS[bit])
						{
							// select spell and school
							this.setSchool(school);
							// setSchool must come first because setSpell describes the spell of
							// this.school.
							this.setSpell(school, index);
							return;
						}

						// next index
						index++;
					}
				}
			}
		}
	}

	/**
	 * Setting true forces the next update to redraw the buffer from current player state.
	 */
	public void setRepaint(boolean repaint)
	{
		this.repaint = repaint;
	}

	// movement method
	public void moveCursor(int vertical, int horizontal)
	{
		// Diagonal or zero moves are ignored but the tab sound still plays; vertical steps outside
		// 0..3 are dropped by setSchool, while horizontal steps wrap inside setSpell.
		if ((vertical != 0) && (horizontal == 0))
			this.setSchool(this.school + vertical);
		else if ((vertical == 0) && (horizontal != 0))
			this.setSpell(this.school, this.indexes[this.school] + horizontal);

		// play sound
		SoundDefines.playDefaultTabSound();
	}

	// listener methods
	public void addMouseInterfaceListener(MouseInterfaceListener listener)
	{
		// Duplicates are skipped, so a listener is notified once per event.
		if ((this.mouseInterfaceListener != null) && (this.mouseInterfaceListener.contains(listener) == false))
			this.mouseInterfaceListener.add(listener);
	}

	public void removeMouseInterfaceListener(MouseInterfaceListener listener)
	{
		if (listener != null)
			this.mouseInterfaceListener.remove(listener);
	}

	public void processMouseInterfaceEvent(MouseInterfaceEvent event)
	{
		// Listeners are called in registration order on the calling thread.
		for (int i = 0; i < this.mouseInterfaceListener.size(); i++)
			((MouseInterfaceListener)this.mouseInterfaceListener.elementAt(i)).handleMouseInterfaceEvent(event);
	}

	// event handling
	public void handleMouseEvent(MouseEvent e)
	{
		// define school and spell
		int school = -1;
		// -1 marks no hit; spell is a row number counted from spellBoxTop, not a spell flag.
		int spell = -1;

		// get mouse position
		int x = e.getX();
		int y = e.getY();

		// check for selection of school
		if ((y >= CastWindowAnimation.getCombinedHeight() + spellSchoolTop) && (y < CastWindowAnimation.getCombinedHeight() + spellBoxTop + 1) && (x >= CastWindowAnimation.getWindowMargin()))
		{
			// Tab edges are compared with raw x while the left bound uses the margin, so in low
			// resolution a y in [123, 136) with x from 16 to 58 selects tab 0, and x at 208 or
			// more selects no tab.
			if (x < firstSchoolRight)
				school = 0;
			else if (x < secondSchoolRight)
				school = 1;
			else if (x < thirdSchoolRight)
				school = 2;
			else if (x < fourthSchoolRight)
				school = 3;
		}

		// check for selection of spell name
		if ((x >= CastWindowAnimation.getWindowMargin()) && (x < CastWindowAnimation.getWindowMargin() + contentWidth)
			 && (y >= CastWindowAnimation.getCombinedHeight() + spellBoxTop) && (y <= CastWindowAnimation.getCombinedHeight() + contentHeight))
			spell = (y - (CastWindowAnimation.getCombinedHeight() + spellBoxTop)) / (ImageDefines.TILE_HEIGHT + 1);

		// The row is the offset below the first row divided by TILE_HEIGHT + 1. The first row's
		// top pixel lies in both areas, and on press the tab wins because it is checked first;
		// rows past the known count are rejected in the cases below.
		switch (e.getID())
		{
			// A press on a tab switches it at once; a press on a valid row only records the row,
			// so the click is decided on release.
			case MouseEvent.MOUSE_PRESSED:
			{
				// select school
				if (school >= 0)
				{
					this.setSchool(school);
					SoundDefines.playDefaultTabSound();
				}

				// select spell
				else if ((spell >= 0) && (spell < this.getKnownSpells(this.school)))
					this.mousePressIndex = spell;

				break;
			}

			// A click fires only when the release falls on the same row as the press, sending
			// event type 6 for the left button and 7 for the right; a middle-button release
			// instead sends a synthetic Escape key press to the game animation through
			// handleMiddleButtonPressed.
			case MouseEvent.MOUSE_RELEASED:
			{
				// check for "click" (press and release on the same spell)
				if (spell >= 0)
				{
					if (spell == this.mousePressIndex)
					{
						// left click
						if (e.getButton() == MouseEvent.BUTTON1)
							this.processMouseInterfaceEvent(new MouseInterfaceEvent(6, null, this, null));

						// right click
						else if (e.getButton() == MouseEvent.BUTTON3)
							this.processMouseInterfaceEvent(new MouseInterfaceEvent(7, null, this, null));
					}
				}

				// middle button pressed
				if (e.getButton() == MouseEvent.BUTTON2)
					this.handleMiddleButtonPressed(e);

				// Cleared on every release so a later release cannot match a stale press.
				this.mousePressIndex = -1;
				break;
			}

			// Hovering selects the row under the pointer, which also updates the description.
			case MouseEvent.MOUSE_MOVED:
			{
				// select spell under mouse
				if ((spell >= 0) && (spell < this.getKnownSpells(this.school)))
					this.setSpell(this.school, spell);

				break;
			}

			// Positive rotation steps to the previous tab and any other rotation to the next; at
			// either end setSchool ignores the step, but the sound still plays.
			case MouseEvent.MOUSE_WHEEL:
			{
				// get wheel event
				MouseWheelEvent wheelEvent = (MouseWheelEvent)e;

				// switch school
				if (wheelEvent.getWheelRotation() > 0)
					this.setSchool(this.school - 1);
				else
					this.setSchool(this.school + 1);

				// play sound
				SoundDefines.playDefaultTabSound();
				break;
			}
		}
	}

	// helper methods
	private void handleMiddleButtonPressed(MouseEvent e)
	{
		// send escape key event for current animation
		Singletons.gameAnimation.handleKeyEvent(new KeyEvent((Component)e.getSource(), KeyEvent.KEY_PRESSED,
			e.getWhen(), e.getModifiers(), KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
	}
}
