/*
 * Renders a hover tooltip for an item: name, status lines, viewable rows, enchant and poison lines
 * and a cost label are drawn into a cached image, while a child text area shows the description.
 * The anchor point and pivot mode are stored apart from the real bounds. The location, size and
 * item setters re-run setPivot(int), which sizes the tip from the item's content and the current
 * inventory modes, places it around the anchor and marks it for redraw. update repaints the cache
 * only when the size changed or a redraw is pending. show and hide play a scale keyframe, and the
 * component turns invisible when a shrink ends at zero scale.
 */
package libs.epixx.rogue.animations;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.ImageManager;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.mutators.ScaleKeyFrame;
import libs.epixx.gfx.mutators.ScaleMutator;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Coin;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Poisonable;
import libs.epixx.rogue.equipment.Tome;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.rogue.knowledge.Poisons;

public class LootTipAnimation extends Animation implements MutatorListener {
	/**
	 * Pivot values choose which point of the tip sits at the anchor (x, y); setPivot treats any
	 * other value like PIVOT_CENTER.
	 */
	public static final int PIVOT_CENTER = 0;
	public static final int PIVOT_NORTH_WEST = 1;
	public static final int PIVOT_NORTH_EAST = 2;
	public static final int PIVOT_SOUTH_WEST = 3;
	public static final int PIVOT_SOUTH_EAST = 4;
	
	/**
	 * Offscreen image holding the last rendering; it is reallocated only when the component size
	 * changes and repainted only when a redraw is pending.
	 */
	private BufferedImage buffer;
	private BufferedImage dollar;
	/**
	 * Set at the end of every setPivot(int) call and cleared once update has repainted the buffer.
	 */
	private boolean redraw;
	private Item item;
	/**
	 * Anchor point; the component's actual bounds are derived from it by setPivot according to
	 * pivot.
	 */
	private int x;
	private int y;
	/**
	 * Recomputed from the item content in setPivot, starting from the minimum sizes.
	 */
	private int width;
	private int height;
	private int pivot;
	private TextAreaAnimation textArea;
	private ScaleMutator lootTipScaler;

	/**
	 * Layout metrics come in two sizes; the high-resolution values are about 1.5 times the low
	 * ones, e.g. 360 against 240 pixels here.
	 */
	private static final int getMinimumWidth() {
		return ImageDefines.isHighResolution() ? 360 : 240;
	}

	private static final int getMinimumHeight() {
		return ImageDefines.isHighResolution() ? 120 : 80;
	}
	
	private static final int getTitleOffset() {
		return ImageDefines.isHighResolution() ? 30 : 20;
	}
	
	private static final int getTextHeight() {
		return ImageDefines.isHighResolution() ? 24 : 16;
	}

	private static final int getTextMargin() {
		return ImageDefines.isHighResolution() ? 12 : 8;
	}

	private static final int getTextOffset() {
		return ImageDefines.isHighResolution() ? 57 : 38;
	}
	
	private static final int getStatusOffset() {
		return ImageDefines.isHighResolution() ? 9 : 6;
	}

	private static final int getEnchantOffset() {
		return ImageDefines.isHighResolution() ? 6 : 4;
	}

	/**
	 * Room for three text lines: 48 pixels at low resolution, 72 at high.
	 */
	private static final int getDescHeight() {
		return 3 * getTextHeight();
	}

	private static final int getCostOffset() {
		return ImageDefines.isHighResolution() ? 13 : 8;
	}

	/**
	 * How far the dollar image is raised above the cost text baseline so that it lines up with the
	 * digits.
	 */
	private static final int getDollarOffset() {
		return ImageDefines.isHighResolution() ? 19 : 12;
	}
	
	public LootTipAnimation(int x, int y, int pivot) throws Exception {
		this(x, y, pivot, "LootTipAnimation");
	}

	public LootTipAnimation(int x, int y, int pivot, String name) throws Exception {
		super(name);
		
		this.x = x;
		this.y = y;
		width = getMinimumWidth();
		height = getMinimumHeight();
		dollar = ImageDefines.loadImage("interface/dollarSign.png");
		lootTipScaler = new ScaleMutator(this, this);
		// The text area's starting position is provisional; setPivot moves it to sit just above
		// the bottom margin once an item is set.
		textArea = new TextAreaAnimation(null, getTextMargin(), 3 * getTitleOffset(), (width - 2 * getTextMargin()), getDescHeight(), null);
		textArea.setFont(FontDefines.getDefaultDescFont());
		textArea.setColor(ColorDefines.DESC_COLOR);
		textArea.setVisible(true);
		textArea.setEnabled(true);
		addChild(textArea);
		// The double overload is the superclass pivot used for scaling; the int overload is this
		// class's anchor mode and must run after textArea exists, because it repositions it.
		setPivot(0.5, 0.5);
		setPivot(pivot);
	}

	public void update(Graphics g, ImageObserver observer) {
		// Repaint only when the size changed or setPivot asked for it; otherwise the cached buffer
		// is drawn as is.
		if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight() || redraw) {
			if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
				buffer = ImageManager.createImage(getWidth(), getHeight());
			}
			
			Graphics2D g2 = (Graphics2D) buffer.getGraphics();
			
			ImageManager.setMaxGraphicsQuality(g2);
			
			Composite composite = g2.getComposite();

			// Clearing with CLEAR wipes the previous pixels, alpha included, so a reused buffer
			// starts fully transparent; the saved composite is restored before the fill.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
			g2.fill(new Rectangle2D.Double(0.0, 0.0, getWidth(), getHeight()));
			g2.setComposite(composite);
			g2.setColor(ColorDefines.LOOT_TIP_FILL_COLOR);
			g2.fillRect(0, 0, width, height);
			g2.setColor(ColorDefines.LOOT_TIP_BORDER_COLOR);
			// Border inset by one pixel: a width of 240 gives a rectangle spanning x 1 to 238.
			g2.drawRect(1, 1, width - 3, height - 3);

			// Local copy so the whole pass draws a single item even if the field is reassigned
			// meanwhile.
			Item item = this.item;
			
			if (item != null) {
				g2.setFont(FontDefines.getDefaultLabelFont());
				g2.setColor(ColorDefines.ORANGE_TEXT_COLOR);
				g2.drawString(item.getName(), getTextMargin(), getTitleOffset());
				g2.setFont(FontDefines.getDefaultLootTipFont());
				g2.setColor(ColorDefines.WHITE_TEXT_COLOR);
				
				int rows = item.getViewableRowCount();
				// Vertical cursor: each drawn line advances it by one text height. setPivot builds
				// the tip height from a matching series of increments, so a change here needs the
				// same change there.
				int y = getTextOffset();
				
				if (!item.isIdentified()) {
					g2.drawString("Unidentified", getTextMargin(), y);
					y += getTextHeight();
					// A status line gets an extra small gap when viewable rows follow it.
					if (rows > 0) {
						y += getEnchantOffset();
					}
				}
				if (item instanceof Armour) {
					if (((Armour) item).isShirt() && Singletons.player.isShirtEnchantable() == false) {
						g2.drawString("Cannot be enchanted", getTextMargin(), y);
						y += getTextHeight();
						if (rows > 0) {
							y += getEnchantOffset();
						}
					}
				}
				if (item instanceof Tome) {
					if (Singletons.player.isSpellKnown(((Tome) item).getSpell())) {
						g2.setFont(FontDefines.getDefaultEnchantFont());
						g2.setColor(ColorDefines.ENCHANT_TEXT_COLOR);
						
						g2.drawString("Already known", getTextMargin(), y);
						y += getTextHeight();
						if (rows > 0) {
							y += getEnchantOffset();
						}
					}
				}
				
				for (int i = 0; i < rows; ++i) {
					String row = item.getViewableRow(i);
					
					// Null rows are skipped without advancing the cursor.
					if (row != null) {
						g2.drawString(row, getTextMargin(), y);
						y += getTextHeight();
					}
				}

				if (item instanceof Enchantable) {
					y += getEnchantOffset();					
					g2.setFont(FontDefines.getDefaultEnchantFont());
					g2.setColor(ColorDefines.ENCHANT_TEXT_COLOR);
					
					int enchant = ((Enchantable) item).getEnchant();
					
					for (int i = 0, n = Enchants.getEnchantCount(enchant); i < n; ++i) {
						g2.drawString(Enchants.getLootTipName(enchant, i, item), getTextMargin(), y);
						y += getTextHeight();
					}
				}
					
				if (item instanceof Poisonable) {
					y += getEnchantOffset();					
					g2.setFont(FontDefines.getDefaultEnchantFont());
					g2.setColor(ColorDefines.POISON_TEXT_COLOR);
					
					int poison = ((Poisonable) item).getPoison();
					int potency = ((Poisonable) item).getPotency();
					// Only the first poison line carries the potency, e.g. "name (3)"; later lines
					// show the bare name.
					boolean potent = true;
					
					for (int i = 0, n = Poisons.getPoisonCount(poison); i < n; ++i) {
						if (potent) {
							g2.drawString(Poisons.getLootTipName(poison, i) + " (" + potency + ")", getTextMargin(), y);
							potent = false;
						} else {
							g2.drawString(Poisons.getLootTipName(poison, i), getTextMargin(), y);
						}
						y += getTextHeight();
					}
				}

				if (!(item instanceof Coin)) {
					// Draw the status cost...
					g2.setFont(FontDefines.getDefaultEnchantFont());
					g2.setColor(ColorDefines.GOLD_COLOR);

					// A service label appears only when that service costs more than zero. Outside
					// those modes, identified non-static items show their trade price and
					// unidentified ones show "$?". Every label built here contains a '$'.
					String cost = null;
					
					// Town inventory modes: 15 repair, 16 identify, 17 enchant; game inventory mode 7 identify
					if (Singletons.townAnimation.getInventoryMode() == 15) {
						int repairCost = item.getRepairCost();
						
						if (repairCost > 0) {
							cost = "Repair:$" + repairCost;
						}
					} else if (Singletons.townAnimation.getInventoryMode() == 16 || Singletons.gameAnimation.getInventoryMode() == 7) {
						int identifyCost = item.getIdentifyCost();
						
						if (identifyCost > 0) {
							cost = "Identify:$" + identifyCost;
						}
					} else if (Singletons.townAnimation.getInventoryMode() == 17) {
						int enchantCost = item.getEnchantCost();
						
						if (enchantCost > 0) {
							cost = "Enchant:$" + enchantCost;
						}
					} else {
						if (item.isIdentified()) {
							if (item.isStatic() == false) {
								cost = "$" + item.getTradeCost();
							}
						} else {
							cost = "$?";
						}
					}
					// The '$' character is replaced by the dollar image, and the whole label is
					// right-aligned to the text margin.
					if (cost != null) {
						int dWidth = dollar.getWidth();
						int dHeight = dollar.getHeight();
						int dBase = getDollarOffset();
						int index = cost.indexOf('$');

						// Bare price such as "$?": the image comes first, then the rest, starting
						// at getWidth() - margin - dWidth - subWidth.
						if (index == 0) {
							String subStr = cost.substring(1);
							int subWidth = FontManager.getStringWidth(FontDefines.getDefaultEnchantFont(), subStr);						
							int dPosX = getWidth() - getTextMargin() - dWidth - subWidth;
							int dPosY = getHeight() - getCostOffset();		
	
							g2.drawImage(dollar, dPosX, dPosY - dBase, observer);
							g2.drawString(subStr, dPosX + dWidth, dPosY);
						} else {
							// A prefixed label such as "Repair:$12" splits into "Repair:" and
							// "12", drawn as prefix, image and amount; their widths add up to the
							// distance from dPosX to the right margin.
							String subStr1 = cost.substring(0, index);
							String subStr2 = cost.substring(index + 1);
							int subWidth1 = FontManager.getStringWidth(FontDefines.getDefaultEnchantFont(), subStr1);						
							int subWidth2 = FontManager.getStringWidth(FontDefines.getDefaultEnchantFont(), subStr2);						
							int dPosX = getWidth() - getTextMargin() - subWidth1 - dWidth - subWidth2;
							int dPosY = getHeight() - getCostOffset();		
	
							g2.drawString(subStr1, dPosX, dPosY);
							g2.drawImage(dollar, dPosX + subWidth1, dPosY - dBase, observer);
							g2.drawString(subStr2, dPosX + subWidth1 + dWidth, dPosY);
						}
					}
				}
			}
			g2.dispose();
			redraw = false;
		}	
		g.drawImage(buffer, 0, 0, observer);
	}

	public Item getItem() {
		return item;
	}
	
	public int getPivot() {
		return pivot;
	}
	
	/**
	 * Only a different reference triggers a relayout; if the same item's contents change, call
	 * refresh instead.
	 */
	public void setItem(Item item) {
		if (item != this.item) {
			this.item = item;
			setPivot(pivot);
		}
	}
	
	public void setX(int x) {
		this.x = x;
		setPivot(pivot);
	}
	
	public void setY(int y) {
		this.y = y;
		setPivot(pivot);
	}
	
	public void setWidth(int width) {
		if (width >= getMinimumWidth()) {
			this.width = width;
		} else {
			this.width = getMinimumWidth();
		}
		setPivot(pivot);
	}

	public void setHeight(int height) {
		if (height >= getMinimumHeight()) {
			this.height = height;
		} else {
			this.height = getMinimumHeight();
		}
		setPivot(pivot);
	}

	public void setSize(int width, int height) {
		if (width >= getMinimumWidth()) {
			this.width = width;
		} else {
			this.width = getMinimumWidth();
		}
		if (height >= getMinimumHeight()) {
			this.height = height;
		} else {
			this.height = getMinimumHeight();
		}
		setPivot(pivot);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		setPivot(pivot);
	}
	
	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		setPivot(pivot);
	}

	/**
	 * Recomputes the size from the item, repositions the description area and derives the bounds
	 * from the anchor. Within this class it is the only place that sets redraw.
	 */
	public void setPivot(int pivot) {
		this.pivot = pivot;

		Item item = this.item;
		// Width starts at the minimum and grows to fit the name plus two margins: a 300-pixel name
		// at low resolution gives 316.
		int width = getMinimumWidth();
		int height = getMinimumHeight();
		int s;

		if (item != null) {
			if (item.getName() != null) {
				s = FontManager.getStringWidth(FontDefines.getDefaultLabelFont(), item.getName());
	
				if (s + 2 * getTextMargin() > width) {
					width = s + 2 * getTextMargin();
				}
			}
			
			int rows = item.getViewableRowCount();
			boolean power = true;
			int priceOffset = 0;
			
			// When the current inventory mode charges for a service, the cost needs its own row.
			// power becomes false, so no row is subtracted, and priceOffset lifts the description
			// by one text height.
			if (Singletons.townAnimation.getInventoryMode() == 15 && item.getRepairCost() > 0	||
				Singletons.townAnimation.getInventoryMode() == 16 && item.getIdentifyCost() > 0	||
				Singletons.townAnimation.getInventoryMode() == 17 && item.getEnchantCost() > 0	||
				Singletons.gameAnimation.getInventoryMode() == 7 && item.getIdentifyCost() > 0) {
				power = false;
				priceOffset = getTextHeight();
			}

			// Low-resolution example with four rows and no service cost: 38 + 3*16 + 6 + 48 + 8 =
			// 148. That exceeds the 80 minimum, so the height becomes 148.
			int total = getTextOffset() + (rows - (power ? 1 : 0)) * getTextHeight() + getStatusOffset() + getDescHeight() + getTextMargin();

			if (item instanceof Enchantable) {
				int enchant = ((Enchantable) item).getEnchant();
				int count = Enchants.getEnchantCount(enchant);

				if (enchant > 0 && count > 0) {
					total += getEnchantOffset() + count * getTextHeight();
				}
			}
				
			if (item instanceof Poisonable) {
				int poison = ((Poisonable) item).getPoison();
				int count = Poisons.getPoisonCount(poison);

				if (poison > 0 && count > 0) {
					total += getEnchantOffset() + count * getTextHeight();
				}
			}
			
			if (!item.isIdentified()) {
				total += getTextHeight();
				if (rows > 0) {
					total += getEnchantOffset();
				}
			}
			if (item instanceof Armour) {
				if (((Armour) item).isShirt() && Singletons.player.isShirtEnchantable() == false) {
					total += getTextHeight();
					if (rows > 0) {
						total += getEnchantOffset();
					}
				}
			}
			if (item instanceof Tome) {
				if (Singletons.player.isSpellKnown(((Tome) item).getSpell())) {
					total += getTextHeight();
					if (rows > 0) {
						total += getEnchantOffset();
					}
				}
			}
			if (total > height) {
				height = total;
			}
			// The description is pinned to the bottom: with height 148 and no price offset, its
			// top is at 148 - 48 - 8 = 92.
			textArea.setBounds(getTextMargin(), height - getDescHeight() - getTextMargin() - priceOffset, width - 2 * getTextMargin(), getDescHeight());
			textArea.setText(item.getDesc());
		} else {
			textArea.setText(null);
		}
		this.width = width;
		this.height = height;
		
		// Center is the default. With x 100 and width 240, s is -20 when centered, 100 for the
		// west pivots and -140 for the east ones.
		s = x - width / 2;
		int t = y - height / 2;
		
		switch(pivot) {
			default:
			case PIVOT_CENTER:
				break;	
			case PIVOT_NORTH_WEST:
				s = x;
				t = y;
				break;	
			case PIVOT_NORTH_EAST:
				s = x - width;
				t = y;
				break;	
			case PIVOT_SOUTH_WEST:
				s = x;
				t = y - height;
				break;	
			case PIVOT_SOUTH_EAST:
				s = x - width;
				t = y - height;
				break;	
		}
		
		super.setBounds(s, t, width, height);
		// A tip without an item keeps its bounds but is drawn fully transparent.
		if (item == null) {
			setOpacity(0.0);
		} else {
			setOpacity(1.0);
		}
		redraw = true;
	}

	public void refresh() {
		setPivot(pivot);
	}

	/**
	 * Restarts the scale-up from the current scale if an earlier transition left it below one;
	 * otherwise it grows from zero.
	 */
	public void show()  {
		lootTipScaler.stop();
		lootTipScaler.clearKeyFrames();
		
		if (getScaleX() < 1.0) {
			// We are already in the process of showing...
			lootTipScaler.addKeyFrame(new ScaleKeyFrame(150L, getScaleX(), 1.0));
		} else {
			// The loot tip is assumed to be totally hidden...
			lootTipScaler.addKeyFrame(new ScaleKeyFrame(150L, 0.0, 1.0));
		}
		lootTipScaler.start();
		setVisible(true);
	}

	/**
	 * Shrinks from the current scale to zero. setItem(null) then clears the description and sets
	 * the opacity to zero through setPivot.
	 */
	public void hide()  {
		lootTipScaler.stop();
		lootTipScaler.clearKeyFrames();
		
		if (getScaleX() < 1.0) {
			// We are already in the process of hiding...
			lootTipScaler.addKeyFrame(new ScaleKeyFrame(150L, getScaleX(), 0.0));
		} else {
			// The loot tip is assumed to be totally visible...
			lootTipScaler.addKeyFrame(new ScaleKeyFrame(150L, 1.0, 0.0));
		}
		lootTipScaler.start();
		setItem(null);
	}

// MutatorListener implementation
	public void handleMutatorEvent(MutatorEvent event) {
		// Only event ID 4 from the scaler, with the scale at exactly zero, hides the component, so
		// a finished show leaves it visible.
		if (event.getID() == 4) {
			if (event.getSource() == lootTipScaler) {
				if (getScaleX() == 0.0) {
					setVisible(false);
				}
			}
		}
	}

	/**
	 * Input is ignored; the tip only displays.
	 */
	public void handleKeyEvent(KeyEvent event) {
	}

	public void handleMouseEvent(MouseEvent event) {
	}

	public void handleFocusEvent(FocusEvent event) {
	}
}
