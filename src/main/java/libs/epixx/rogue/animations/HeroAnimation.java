/*
 * Draws a hero portrait by stacking sprite-sheet cells into the given width and height: the back
 * of the cloak from the cloak sheet, the body from the hero sheet, the front of the cloak, then
 * the hair on top. The constructor loads both sheets, and each frame the five indices plus the
 * gender flag choose the source cells. The setters keep each index inside its sheet's grid, so
 * update never reads past the sheets. Input handlers do nothing.
 */
package libs.epixx.rogue.animations;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.rogue.defines.ImageDefines;

/**
 * GUI animation that shows hero graphics. The hero is composed of base, hair
 * and cloak layers.
 */
public class HeroAnimation extends Animation {
	/**
	 * image holds body and hair cells, and cloaks holds cloak cells, each cell being one component
	 * width by one component height.
	 */
	private BufferedImage image, cloaks;
	private boolean female;
	private int baseColor, hairStyle, hairColor, cloakStyle, cloakColor;

	public HeroAnimation(int x, int y, int w, int h) throws Exception {
		super("HeroAnimation");
		this.image = ImageDefines.loadImage("creatures/heroCreate.png");
		this.cloaks = ImageDefines.loadImage("creatures/heroCloaks.png");
		this.setSize(w, h);
		this.setLocation(x, y);
	}

	public boolean isMale() {
		return !this.female;
	}

	public boolean isFemale() {
		return this.female;
	}

	public int getBaseColor() {
		return this.baseColor;
	}

	public int getHairStyle() {
		return this.hairStyle;
	}

	public int getHairColor() {
		return this.hairColor;
	}

	public int getCloakStyle() {
		return this.cloakStyle;
	}

	public int getCloakColor() {
		return this.cloakColor;
	}

	public void setMale(boolean b) {
		this.female = !b;
	}

	public void setFemale(boolean b) {
		this.female = b;
	}

	/**
	 * Out-of-range values are silently ignored, so the previous valid index stays; the bounds
	 * match the sheet grid, e.g. 8 body colors per gender.
	 */
	public void setBaseColor(int i) {
		if (i >= 0 && i < 8) {
			this.baseColor = i;
		}
	}

	public void setHairStyle(int i) {
		if (i >= 0 && i < 8) {
			this.hairStyle = i;
		}
	}

	public void setHairColor(int i) {
		if (i >= 0 && i < 4) {
			this.hairColor = i;
		}
	}

	public void setCloakStyle(int i) {
		if (i >= 0 && i < 6) {
			this.cloakStyle = i;
		}
	}

	public void setCloakColor(int i) {
		if (i >= 0 && i < 7) {
			this.cloakColor = i;
		}
	}

	/**
	 * Cloak style 0 draws no cloak. Style 1 draws the full back part, style 4 the right half plus
	 * front column 0, style 5 the left half plus front column 1, style 2 only front column 0, and
	 * style 3 only front column 1.
	 */
	@Override
	public void update(Graphics g, ImageObserver o) {
		int width = this.getWidth();
		int height = this.getHeight();
		int gender = 0;
		if (this.female) {
			gender = 1;
		}
		// Cloak back parts sit in column 2 of the cloak sheet, with one row per cloak color.
		int startX = 2 * width;
		int startY = this.cloakColor * height;
		if (this.cloakStyle == 1) {
			g.drawImage(this.cloaks, 0, 0, width, height, startX, startY, startX + width, startY + height, null);
		} else if (this.cloakStyle == 4) {
			g.drawImage(this.cloaks, width / 2, 0, width, height, startX + width / 2, startY, startX + width, startY + height, null);
		} else if (this.cloakStyle == 5) {
			g.drawImage(this.cloaks, 0, 0, width / 2, height, startX, startY, startX + width / 2, startY + height, null);
		}
		// Female cells follow the 8 male cells in the same row; e.g. female, baseColor 3, width 32
		// gives startX = (3 + 8) * 32 = 352, read from row 4.
		startX = (this.baseColor + 8 * gender) * width;
		startY = 4 * height;
		g.drawImage(this.image, 0, 0, width, height, startX, startY, startX + width, startY + height, o);
		// Front cloak layers are drawn after the body so they cover it, but before the hair.
		if ((this.cloakStyle == 2) || (this.cloakStyle == 4)) {
			startX = 0 * width;
			g.drawImage(this.cloaks, 0, 0, width, height, startX, this.cloakColor * height, startX + width, (this.cloakColor * height) + height, null);
		}
		if ((this.cloakStyle == 3) || (this.cloakStyle == 5)) {
			startX = 1 * width;
			g.drawImage(this.cloaks, 0, 0, width, height, startX, this.cloakColor * height, startX + width, (this.cloakColor * height) + height, null);
		}
		startX = (this.hairStyle + 8 * gender) * width;
		// Hair colors count upward from row 3, so hairColor 0 reads row 3 and hairColor 3 reads
		// row 0.
		startY = (3 - this.hairColor) * height;
		g.drawImage(this.image, 0, 0, width, height, startX, startY, startX + width, startY + height, o);
	}

	@Override
	public void handleKeyEvent(KeyEvent e) {
	}

	@Override
	public void handleMouseEvent(MouseEvent e) {
	}

	@Override
	public void handleFocusEvent(FocusEvent e) {
	}
}
