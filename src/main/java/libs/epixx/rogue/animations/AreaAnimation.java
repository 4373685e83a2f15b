/*
 * Draws a tile-based area centered on the tile (cx, cy), using an off-screen map buffer for
 * terrain, items and creatures and a second buffer for fog, blackout and lighting. Work is driven
 * by the pending tile rectangle `repaint`: setArea, setEditable and repaintAll set it, and update
 * redraws only that region into mapBuffer through render, rebuilds fogBuffer, and then clears it.
 * Between redraws, update just paints the two cached buffers. Editable mode shows every tile and
 * skips fog and blindness. Subclasses supply child animations and the init and exit hooks.
 */
package libs.epixx.rogue.animations;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.ImageManager;
import libs.epixx.rogue.creatures.Boss;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Gate;
import libs.epixx.rogue.dungeons.Moveable;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.interfaces.Singletons;

public abstract class AreaAnimation extends Animation
{
	/**
	 * When null, update paints the whole component in the overlay colour and draws nothing else.
	 */
	protected Area                area;
	
	/**
	 * Column of the tile shown at the view center; setCenterLocation keeps it within 0 and the
	 * area width minus one.
	 */
	protected int                 cx;
	
	protected int                 cy;
	
	/**
	 * Pixel offset of the area's top-left tile inside the component, recomputed at the start of
	 * every update; update and render declare locals with the same names that shadow this field
	 * and dy.
	 */
	protected int                 dx;
	
	protected int                 dy;
	
	/**
	 * Holds the whole area in pixels and persists between frames, so only the pending rectangle
	 * has to be cleared and redrawn.
	 */
	protected BufferedImage       mapBuffer;
	
	/**
	 * Sized to the component rather than the area, because it also blacks out the margins around
	 * the map.
	 */
	protected BufferedImage       fogBuffer;
	
	/**
	 * setArea never replaces this sheet or lightset; only tileset, overset and floorset follow the
	 * area.
	 */
	protected BufferedImage       fogset   = ImageDefines.loadImage( "interface/defaultFogset.png" );
	
	protected BufferedImage       tileset  = ImageDefines.loadImage( "interface/defaultTileset.png" );
	
	protected BufferedImage       overset  = ImageDefines.loadImage( "interface/dungeonTileset.png" );
	
	protected BufferedImage       floorset = ImageDefines.loadImage( "interface/dungeonFloorset.png" );
	
	/**
	 * Frames sit side by side in one row, and a tile's shadow value selects the column.
	 */
	protected BufferedImage       lightset = ImageDefines.loadImage( "interface/defaultLightset.png" );
	
	/** Tile region still to be redrawn into the map buffer, or null if nothing is pending */
	protected Rectangle           repaint;
	
	/**
	 * When true, every tile is drawn whether known or not, and no fog, blackout or blindness
	 * overlay is applied.
	 */
	private boolean               editable;
	
	/**
	 * w and h are the component's pixel size; a pivot of 0.5, 0.5 centers the scaling done by
	 * zoomIn and zoomOut.
	 */
	public AreaAnimation( int w, int h, String s ) throws Exception
	{
		super( s );
		setSize( w, h );
		setFocusable( true );
		setPivot( 0.5, 0.5 );
	}
	
	public abstract Vector getChildAnimations();
	
	public abstract void initAnimation();
	
	public abstract void exitAnimation();
	
	@Override
	public void update( Graphics g, ImageObserver o )
	{
		if ( area != null )
		{
			// Records whether the map buffer was redrawn, so the pending rectangle is only cleared
			// after render has actually used it.
			boolean drawn = false;
			dx = getDisplayX();
			dy = getDisplayY();
			
			int maxX = area.getTotalWidth();
			int maxY = area.getTotalHeight();
			// Pixel size of the whole area; for example, 40 by 30 tiles of 32 pixels gives 1280 by
			// 960.
			int w = maxX * ImageDefines.TILE_WIDTH;
			int h = maxY * ImageDefines.TILE_HEIGHT;
			
			if ( repaint != null )
			{
				if ( mapBuffer == null || mapBuffer.getWidth() != w || mapBuffer.getHeight() != h )
				{
					// A freshly created buffer receives only the pending rectangle, so a full
					// repaint must be pending whenever the area size changes.
					mapBuffer = ImageManager.createImage( w, h );
				}
				Graphics2D gc = ( Graphics2D ) mapBuffer.getGraphics();
				// Only the pending rectangle, converted from tiles to pixels, is cleared;
				// everything outside it keeps what earlier frames drew.
				ImageManager.clearGraphicsSurface( gc, repaint.x * ImageDefines.TILE_WIDTH, repaint.y * ImageDefines.TILE_HEIGHT, repaint.width * ImageDefines.TILE_WIDTH, repaint.height * ImageDefines.TILE_HEIGHT );
				ImageManager.setMaxGraphicsQuality( gc );
				render( gc, null );
				drawn = true;
				gc.dispose();
			}
			g.setColor( ColorDefines.OVERLAY_COLOR );
			Player player = Singletons.player;
			// With no player, or a blinded one, the map image is withheld and the area's rectangle
			// is filled solid instead, unless editing.
			if ( !editable && ( player == null || player.isBlinded() ) )
			{
				g.fillRect( dx, dy, w, h );
			}
			else
			{
				g.drawImage( mapBuffer, dx, dy, o );
			}
			
			// The fog layer is rebuilt only while a repaint is pending; otherwise the cached
			// fogBuffer from an earlier frame is drawn again.
			if ( repaint != null )
			{
				if ( fogBuffer == null || fogBuffer.getWidth() != getWidth() || fogBuffer.getHeight() != getHeight() )
				{
					fogBuffer = ImageManager.createImage( getWidth(), getHeight() );
				}
				if ( !editable )
				{
					Graphics2D gc = ( Graphics2D ) fogBuffer.getGraphics();
					ImageManager.clearGraphicsSurface( gc, 0, 0, getWidth(), getHeight() );
					ImageManager.setMaxGraphicsQuality( gc );
					gc.setColor( ColorDefines.OVERLAY_COLOR );
					// Fills the margins between the map and the component edges in the order left,
					// top, right, bottom, with branches sized so strips do not overlap; for
					// example, with dx = 100 the left strip covers x 0 to 99 over the full height.
					if ( dx > 0 )
					{
						gc.fillRect( 0, 0, dx, getHeight() );
					}
					if ( dy > 0 )
					{
						if ( dx > 0 )
						{
							gc.fillRect( dx, 0, getWidth() - dx, dy );
						}
						else
						{
							gc.fillRect( 0, 0, getWidth(), dy );
						}
					}
					if ( dx + w < getWidth() )
					{
						if ( dy > 0 )
						{
							gc.fillRect( dx + w, dy, getWidth() - ( dx + w ), getHeight() - dy );
						}
						else
						{
							gc.fillRect( dx + w, 0, getWidth() - ( dx + w ), getHeight() );
						}
					}
					if ( dy + h < getHeight() )
					{
						if ( dx > 0 )
						{
							if ( dx + w < getWidth() )
							{
								gc.fillRect( dx, dy + h, w, getHeight() - ( dy + h ) );
							}
							else
							{
								gc.fillRect( dx, dy + h, getWidth() - dx, getHeight() - ( dy + h ) );
							}
						}
						else
						{
							if ( dx + w < getWidth() )
							{
								gc.fillRect( 0, dy + h, dx + w, getHeight() - ( dy + h ) );
							}
							else
							{
								gc.fillRect( 0, dy + h, getWidth(), getHeight() - ( dy + h ) );
							}
						}
					}
					// A blinded or missing player gets margins only, because update already filled
					// the map rectangle.
					if ( player != null && !player.isBlinded() )
					{
						for ( int y = 0; y < maxY; y++ )
						{
							for ( int x = 0; x < maxX; x++ )
							{
								// Pixel position of tile (x, y) in component coordinates, since
								// fogBuffer spans the whole component rather than the area.
								int dx = x * ImageDefines.TILE_WIDTH + this.dx;
								int dy = y * ImageDefines.TILE_HEIGHT + this.dy;
								int value = area.getShadowTile( x, y );
								if ( area.isKnown( x, y ) )
								{
									// Known tiles that have a positive shadow value and a wall
									// index other than -1 get lightset frame `value`; value 3, for
									// instance, takes the fourth frame in the row.
									if ( value > 0 && area.getWallTile( x, y ) != -1 )
									{
										gc.drawImage( lightset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, value * ImageDefines.TILE_WIDTH, 0, ( value + 1 ) * ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT, o );
									}
								}
								else if ( area.getWallTile( x, y ) != -1 )
								{
									// Unknown tiles are blacked out unless their wall index is -1.
									gc.fillRect( dx, dy, ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT );
								}
							}
						}
					}
					gc.dispose();
				}
			}
			if ( !editable )
			{
				// Drawn at the origin because this buffer already contains the map offset and the
				// margins.
				g.drawImage( fogBuffer, 0, 0, o );
			}
			if ( repaint != null && drawn )
			{
				repaint = null;
			}
		}
		else
		{
			g.setColor( ColorDefines.OVERLAY_COLOR );
			g.fillRect( 0, 0, getWidth(), getHeight() );
		}
	}
	
	/**
	 * Bounds-checks the index and skips null entries, so callers can ask for any slot without
	 * checking the list first.
	 */
	protected void drawItem( Vector v, int i, int x, int y, Graphics gc, ImageObserver o )
	{
		if ( v != null && i >= 0 && i < v.size() )
		{
			Item item = ( Item ) v.elementAt( i );
			if ( item != null )
			{
				if ( item.isStackable() )
				{
					Stackable stack = ( Stackable ) item;
					int numImages = stack.getSmallImages();
					// A stack shows the frame for its count, clamped to the last available frame;
					// a count of 5 with 3 frames uses offset 2, the third frame.
					int offset = stack.getItemCount() - 1;
					if ( offset >= numImages )
					{
						offset = numImages - 1;
					}
					gc.drawImage( item.getSmallImage(), x, y, x + ImageDefines.TILE_WIDTH, y + ImageDefines.TILE_HEIGHT, offset * ImageDefines.TILE_WIDTH, 0, ( offset + 1 ) * ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT, o );
				}
				else
				{
					gc.drawImage( item.getSmallImage(), x, y, o );
				}
			}
		}
	}
	
	/**
	 * Paints the pending rectangle in three steps: terrain, fog and tile objects for each tile,
	 * then the boss once, then items and creatures for each tile. Because every tile's terrain is
	 * finished first, sprites larger than one tile are not overwritten by their neighbours'
	 * terrain. Callers must ensure that area and repaint are both non-null.
	 */
	protected void render( Graphics gc, ImageObserver o )
	{
		int maxX = area.getTotalWidth();
		int maxY = area.getTotalHeight();
		
		gc.setColor( ColorDefines.OVERLAY_COLOR );
		for ( int y = repaint.y; y < repaint.y + repaint.height; ++y )
		{
			for ( int x = repaint.x; x < repaint.x + repaint.width; ++x )
			{
				// Tiles of the pending rectangle that lie outside the area are skipped, so an
				// oversized rectangle does no harm.
				if ( x >= 0 && x < maxX && y >= 0 && y < maxY )
				{
					int dx = x * ImageDefines.TILE_WIDTH;
					int dy = y * ImageDefines.TILE_HEIGHT;
					// Adds 0, 64, 128 or 192 depending on the parity of x and y; x = 3, y = 2 adds
					// 64. The tests below use value % 64, which for non-negative fog indices gives
					// the same result as the raw index, so the offset only shifts which fogset
					// cell is drawn.
					int value = area.getFogOfWarTile( x, y ) + ( x % 2 * 64 + y % 2 * 128 );
					
					// Unknown tiles are still drawn when their fog index modulo 64 lies between 1
					// and 46, so the terrain shows beneath the fog frame drawn at the end.
					if ( editable || area.isKnown( x, y ) || value % 64 > 0 && value % 64 < 47 )
					{
						int value2 = area.getWallTile( x, y );
						int value4 = area.getOverlayTile( x, y );
						// Applies the same parity offset to the wall index; a wall of -1 becomes
						// 63 or 127 at odd positions, and both fail the modulo 64 test below, so
						// -1 is never drawn.
						value2 += ( x % 2 * 64 + y % 2 * 128 );
						if ( value2 > 0 && value2 % 64 <= 47 )
						{
							if ( value4 > 47 )
							{
								// Sheets are 16 cells wide, so index % 16 is the column and index
								// / 16 the row; index 37 is column 5, row 2. An overlay index
								// above 47 replaces the wall image with a floorset cell.
								gc.drawImage( floorset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, ( value4 % 16 ) * ImageDefines.TILE_WIDTH, ( value4 / 16 ) * ImageDefines.TILE_HEIGHT, ( ( value4 % 16 ) + 1 ) * ImageDefines.TILE_WIDTH, ( ( value4 / 16 ) + 1 ) * ImageDefines.TILE_HEIGHT, o );
							}
							else if ( area.isOverlay( x, y ) )
							{
								gc.drawImage( overset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, ( value2 % 16 ) * ImageDefines.TILE_WIDTH, ( value2 / 16 ) * ImageDefines.TILE_HEIGHT, ( ( value2 % 16 ) + 1 ) * ImageDefines.TILE_WIDTH, ( ( value2 / 16 ) + 1 ) * ImageDefines.TILE_HEIGHT, o );
							}
							else
							{
								gc.drawImage( tileset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, ( value2 % 16 ) * ImageDefines.TILE_WIDTH, ( value2 / 16 ) * ImageDefines.TILE_HEIGHT, ( ( value2 % 16 ) + 1 ) * ImageDefines.TILE_WIDTH, ( ( value2 / 16 ) + 1 ) * ImageDefines.TILE_HEIGHT, o );
							}
						}
						// Overlay indices from 1 to 46 are drawn over the wall image instead of
						// replacing it.
						if ( value4 > 0 && value4 < 47 )
						{
							gc.drawImage( floorset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, ( value4 % 16 ) * ImageDefines.TILE_WIDTH, ( value4 / 16 ) * ImageDefines.TILE_HEIGHT, ( ( value4 % 16 ) + 1 ) * ImageDefines.TILE_WIDTH, ( ( value4 / 16 ) + 1 ) * ImageDefines.TILE_HEIGHT, o );
						}
						Tile tile = area.getTile( x, y );
						if ( tile != null )
						{
							// For boulders and gates, the decal and blood tiles are drawn first so
							// the object is layered above them.
							if ( tile instanceof Boulder || tile instanceof Gate )
							{
								Tile decalTile = area.getDecalTile( x, y );
								if ( decalTile != null )
								{
									value2 = decalTile.getImageIndex();
									gc.drawImage( tileset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, ( value2 % 16 ) * ImageDefines.TILE_WIDTH, ( value2 / 16 ) * ImageDefines.TILE_HEIGHT, ( ( value2 % 16 ) + 1 ) * ImageDefines.TILE_WIDTH, ( ( value2 / 16 ) + 1 ) * ImageDefines.TILE_HEIGHT, o );
								}
								Tile bloodTile = area.getBloodTile( x, y );
								if ( bloodTile != null )
								{
									value2 = bloodTile.getImageIndex();
									gc.drawImage( tileset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, ( value2 % 16 ) * ImageDefines.TILE_WIDTH, ( value2 / 16 ) * ImageDefines.TILE_HEIGHT, ( ( value2 % 16 ) + 1 ) * ImageDefines.TILE_WIDTH, ( ( value2 / 16 ) + 1 ) * ImageDefines.TILE_HEIGHT, o );
								}
							}
							value2 = tile.getImageIndex();
							// A negative image index means the tile has no picture; isOverlay
							// selects overset or tileset, just as it does for walls.
							if ( value2 >= 0 )
							{
								if ( area.isOverlay( x, y ) )
								{
									gc.drawImage( overset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, ( value2 % 16 ) * ImageDefines.TILE_WIDTH, ( value2 / 16 ) * ImageDefines.TILE_HEIGHT, ( ( value2 % 16 ) + 1 ) * ImageDefines.TILE_WIDTH, ( ( value2 / 16 ) + 1 ) * ImageDefines.TILE_HEIGHT, o );
								}
								else
								{
									gc.drawImage( tileset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, ( value2 % 16 ) * ImageDefines.TILE_WIDTH, ( value2 / 16 ) * ImageDefines.TILE_HEIGHT, ( ( value2 % 16 ) + 1 ) * ImageDefines.TILE_WIDTH, ( ( value2 / 16 ) + 1 ) * ImageDefines.TILE_HEIGHT, o );
								}
							}
						}
						// The fog frame is drawn last so it covers everything on the tile, and its
						// cell includes the parity offset; fog index 5 at x = 1, y = 0 becomes 69,
						// which is column 5, row 4.
						if ( !editable && value % 64 > 0 && value % 64 < 47 )
						{
							gc.drawImage( fogset, dx, dy, dx + ImageDefines.TILE_WIDTH, dy + ImageDefines.TILE_HEIGHT, ( value % 16 ) * ImageDefines.TILE_WIDTH, ( value / 16 ) * ImageDefines.TILE_HEIGHT, ( ( value % 16 ) + 1 ) * ImageDefines.TILE_WIDTH, ( ( value / 16 ) + 1 ) * ImageDefines.TILE_HEIGHT, o );
						}
					}
				}
			}
		}
		// The boss is drawn once, anchored at its top-left tile (position minus center), rather
		// than during the per-tile passes. It is skipped while moving, while its tile has shadow
		// value 1, or when its bounds miss the pending rectangle; that overlap test includes
		// touching edges.
		Boss boss = area.getBoss();
		if ( boss != null && !boss.isMoving() )
		{
			int bx1 = boss.getX() - boss.getCenterX();
			int by1 = boss.getY() - boss.getCenterY();
			int bx2 = bx1 + boss.getWidth();
			int by2 = by1 + boss.getHeight();
			int x1 = repaint.x;
			int y1 = repaint.y;
			int x2 = repaint.x + repaint.width;
			int y2 = repaint.y + repaint.height;
			
			if ( area.getShadowTile( boss.getX(), boss.getY() ) != 1 && bx1 <= x2 && x1 <= bx2 && by1 <= y2 && y1 <= by2 )
			{
				BufferedImage image = boss.getImage();
				if ( image != null )
				{
					gc.drawImage( image, bx1 * ImageDefines.TILE_WIDTH, by1 * ImageDefines.TILE_HEIGHT, o );
				}
			}
		}
		
		for ( int y = repaint.y; y < repaint.y + repaint.height; ++y )
		{
			for ( int x = repaint.x; x < repaint.x + repaint.width; ++x )
			{
				if ( x >= 0 && x < maxX && y >= 0 && y < maxY )
				{
					int dx = x * ImageDefines.TILE_WIDTH;
					int dy = y * ImageDefines.TILE_HEIGHT;
					if ( editable || area.isKnown( x, y ) )
					{
						Tile tile = area.getTile( x, y );
						int shadow = area.getShadowTile( x, y );
						// Items and creatures stay hidden on tiles with shadow value 1 or those
						// holding a Moveable, except in editable mode.
						if ( editable || shadow != 1 && ( tile == null || !( tile instanceof Moveable ) ) )
						{
							Vector items = area.getItems( x, y );
							if ( items != null )
							{
								// Items are spread a quarter tile around the tile origin, in
								// patterns for one to eight items; from nine on, only the first
								// nine are drawn.
								int xoffs = ImageDefines.TILE_WIDTH / 4;
								int yoffs = ImageDefines.TILE_WIDTH / 4;
								switch ( items.size() )
								{
									case 0:
										break;
									case 1:
										drawItem( items, 0, dx, dy, gc, o );
										break;
									case 2:
										drawItem( items, 0, dx - xoffs, dy, gc, o );
										drawItem( items, 1, dx + xoffs, dy, gc, o );
										break;
									case 3:
										drawItem( items, 0, dx, dy - yoffs, gc, o );
										drawItem( items, 1, dx - xoffs, dy + yoffs, gc, o );
										drawItem( items, 2, dx + xoffs, dy + yoffs, gc, o );
										break;
									case 4:
										drawItem( items, 0, dx - xoffs, dy - yoffs, gc, o );
										drawItem( items, 1, dx + xoffs, dy - yoffs, gc, o );
										drawItem( items, 2, dx - xoffs, dy + yoffs, gc, o );
										drawItem( items, 3, dx + xoffs, dy + yoffs, gc, o );
										break;
									case 5:
										drawItem( items, 0, dx - xoffs, dy - yoffs, gc, o );
										drawItem( items, 1, dx + xoffs, dy - yoffs, gc, o );
										drawItem( items, 2, dx - xoffs, dy + yoffs, gc, o );
										drawItem( items, 3, dx + xoffs, dy + yoffs, gc, o );
										drawItem( items, 4, dx, dy, gc, o );
										break;
									case 6:
										drawItem( items, 0, dx - xoffs, dy - yoffs, gc, o );
										drawItem( items, 1, dx + xoffs, dy - yoffs, gc, o );
										drawItem( items, 2, dx, dy - yoffs, gc, o );
										drawItem( items, 3, dx - xoffs, dy + yoffs, gc, o );
										drawItem( items, 4, dx + xoffs, dy + yoffs, gc, o );
										drawItem( items, 5, dx, dy + yoffs, gc, o );
										break;
									case 7:
										drawItem( items, 0, dx - xoffs, dy - yoffs, gc, o );
										drawItem( items, 1, dx + xoffs, dy - yoffs, gc, o );
										drawItem( items, 2, dx, dy - yoffs, gc, o );
										drawItem( items, 3, dx - xoffs, dy + yoffs, gc, o );
										drawItem( items, 4, dx + xoffs, dy + yoffs, gc, o );
										drawItem( items, 5, dx, dy + yoffs, gc, o );
										drawItem( items, 6, dx, dy, gc, o );
										break;
									case 8:
										drawItem( items, 0, dx - xoffs, dy - yoffs, gc, o );
										drawItem( items, 1, dx + xoffs, dy - yoffs, gc, o );
										drawItem( items, 2, dx, dy - yoffs, gc, o );
										drawItem( items, 3, dx - xoffs, dy + yoffs, gc, o );
										drawItem( items, 4, dx + xoffs, dy + yoffs, gc, o );
										drawItem( items, 5, dx, dy + yoffs, gc, o );
										drawItem( items, 6, dx - xoffs, dy, gc, o );
										drawItem( items, 7, dx + xoffs, dy, gc, o );
										break;
									default:
										drawItem( items, 0, dx - xoffs, dy - yoffs, gc, o );
										drawItem( items, 1, dx + xoffs, dy - yoffs, gc, o );
										drawItem( items, 2, dx, dy - yoffs, gc, o );
										drawItem( items, 3, dx - xoffs, dy + yoffs, gc, o );
										drawItem( items, 4, dx + xoffs, dy + yoffs, gc, o );
										drawItem( items, 5, dx, dy + yoffs, gc, o );
										drawItem( items, 6, dx - xoffs, dy, gc, o );
										drawItem( items, 7, dx + xoffs, dy, gc, o );
										drawItem( items, 8, dx, dy, gc, o );
										break;
								}
							}
							Creature dead = area.getDeadCreature( x, y );
							if ( dead != null && !( dead instanceof Boss ) )
							{
								BufferedImage image = dead.getImage();
								if ( image != null )
								{
									// Sprites are centered horizontally and bottom-aligned on
									// their tile; a 48 by 64 image on 32-pixel tiles is drawn at
									// dx - 8, dy - 32.
									gc.drawImage( image, dx - ( image.getWidth() - ImageDefines.TILE_WIDTH ) / 2, dy - ( image.getHeight() - ImageDefines.TILE_HEIGHT ), o );
								}
							}
							Creature creature = area.getCreature( x, y, true );
							// Bosses and moving creatures are left out here; invisible creatures
							// are hidden unless they are the player.
							if ( creature != null && !( creature instanceof Boss ) && !creature.isMoving() && ( !creature.isInvisible() || creature == Singletons.player ) )
							{
								BufferedImage image = creature.getImage();
								if ( image != null )
								{
									gc.drawImage( image, dx - ( image.getWidth() - ImageDefines.TILE_WIDTH ) / 2, dy - ( image.getHeight() - ImageDefines.TILE_HEIGHT ), o );
								}
							}
						}
					}
					// This runs whether or not the tile is known, so outside editable mode every
					// tile with wall index -1 is painted solid in the overlay colour.
					if ( !editable && area.getWallTile( x, y ) == -1 )
					{
						gc.fillRect( dx, dy, ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT );
					}
				}
			}
		}
	}
	
	/**
	 * Gets the Area attribute of the AreaAnimation object.
	 *
	 * @return the Area value
	 */
	public Area getArea()
	{
		return area;
	}
	
	/**
	 * Gets the CenterX attribute of the AreaAnimation object.
	 *
	 * @return the CenterX value
	 */
	public int getCenterX()
	{
		return cx;
	}
	
	/**
	 * Gets the CenterY attribute of the AreaAnimation object.
	 *
	 * @return the CenterY value
	 */
	public int getCenterY()
	{
		return cy;
	}
	
	/**
	 * Gets the DisplayX attribute of the AreaAnimation object.
	 *
	 * @return the DisplayX value
	 */
	public int getDisplayX()
	{
		// Offset that puts tile cx at the horizontal center of the component; width 800, 32-pixel
		// tiles and cx = 10 give 768 / 2 - 320 = 64.
		return ( getWidth() - ImageDefines.TILE_WIDTH ) / 2 - cx * ImageDefines.TILE_WIDTH;
	}
	
	/**
	 * Gets the DisplayY attribute of the AreaAnimation object.
	 *
	 * @return the DisplayY value
	 */
	public int getDisplayY()
	{
		return ( getHeight() - ImageDefines.TILE_HEIGHT ) / 2 - cy * ImageDefines.TILE_HEIGHT;
	}
	
	/**
	 * Gets the TotalWidth attribute of the AreaAnimation object.
	 *
	 * @return the TotalWidth value
	 */
	public int getTotalWidth()
	{
		// Returns 0 without an area, so repaintAll(true) then produces an empty rectangle.
		if ( area != null )
		{
			return area.getTotalWidth();
		}
		return 0;
	}
	
	/**
	 * Gets the TotalHeight attribute of the AreaAnimation object.
	 *
	 * @return the TotalHeight value
	 */
	public int getTotalHeight()
	{
		if ( area != null )
		{
			return area.getTotalHeight();
		}
		return 0;
	}
	
	/**
	 * Gets the Editable attribute of the AreaAnimation object.
	 *
	 * @return the Editable value
	 */
	public boolean isEditable()
	{
		return editable;
	}
	
	/**
	 * Sets the Area attribute of the AreaAnimation object.
	 *
	 * @param a
	 *            The new Area value
	 */
	public void setArea( Area a )
	{
		// Each sheet named by the area is loaded, falling back to its default when the name is
		// null or loading returns null. Shadows are rebuilt before the full repaint so the first
		// redraw uses them, and a full repaint is scheduled even for a null area.
		area = a;
		if ( area != null )
		{
			if ( area.getTileset() != null )
			{
				BufferedImage image = ImageDefines.loadImage( area.getTileset() );
				if ( image != null )
				{
					tileset = image;
				}
				else
				{
					tileset = ImageDefines.loadImage( "interface/defaultTileset.png" );
				}
			}
			else
			{
				tileset = ImageDefines.loadImage( "interface/defaultTileset.png" );
			}
			if ( area.getOverset() != null )
			{
				BufferedImage image = ImageDefines.loadImage( area.getOverset() );
				if ( image != null )
				{
					overset = image;
				}
				else
				{
					overset = ImageDefines.loadImage( "interface/dungeonTileset.png" );
				}
			}
			else
			{
				overset = ImageDefines.loadImage( "interface/dungeonTileset.png" );
			}
			
			if ( area.getFloorset() != null )
			{
				BufferedImage image = ImageDefines.loadImage( area.getFloorset() );
				if ( image != null )
				{
					floorset = image;
				}
				else
				{
					floorset = ImageDefines.loadImage( "interface/dungeonFloorset.png" );
				}
			}
			else
			{
				floorset = ImageDefines.loadImage( "interface/dungeonFloorset.png" );
			}
			
			area.createShadows();
		}
		repaintAll( true );
	}
	
	/**
	 * Sets the CenterLocation attribute of the AreaAnimation object.
	 *
	 * @param x
	 *            The new CenterLocation value
	 * @param y
	 *            The new CenterLocation value
	 */
	public void setCenterLocation( int x, int y )
	{
		// Out-of-range coordinates are clamped to the area's edges. Nothing changes without an
		// area, and no repaint is scheduled, so callers request one separately.
		if ( area != null )
		{
			if ( x < 0 )
			{
				cx = 0;
			}
			else if ( x < area.getTotalWidth() )
			{
				cx = x;
			}
			else
			{
				cx = area.getTotalWidth() - 1;
			}
			if ( y < 0 )
			{
				cy = 0;
			}
			else if ( y < area.getTotalHeight() )
			{
				cy = y;
			}
			else
			{
				cy = area.getTotalHeight() - 1;
			}
		}
	}
	
	/**
	 * Sets the Repaint attribute of the AreaAnimation object.
	 *
	 * @param rect
	 *            The new Repaint value
	 */
	public void setRepaint( Rectangle rect )
	{
		// Replaces any pending rectangle instead of merging with it, so an earlier region that has
		// not yet been drawn is lost.
		repaint = rect;
	}
	
	/**
	 * Marks the whole area for redrawing, or only the tiles around the center that fit the view.
	 *
	 * @param all
	 *            true to redraw the whole area
	 */
	public void repaintAll( boolean all )
	{
		// A full repaint covers the whole area, while a partial one covers the tiles visible
		// around the center plus two spare tiles on each side.
		if ( all )
		{
			repaint = new Rectangle( 0, 0, getTotalWidth(), getTotalHeight() );
		}
		else
		{
			int w = getWidth();
			int h = getHeight();
			// Half the view width in tiles plus a margin of two; with width 800 and 32-pixel tiles
			// that is 768 / 64 + 2 = 14, so cx = 5 gives x1 = -9, which is clamped to 0, and x2 =
			// 19.
			int x1 = cx - ( ( w - ImageDefines.TILE_WIDTH ) / ( ImageDefines.TILE_WIDTH * 2 ) + 2 );
			int x2 = cx + ( ( w - ImageDefines.TILE_WIDTH ) / ( ImageDefines.TILE_WIDTH * 2 ) + 2 );
			int y1 = cy - ( ( h - ImageDefines.TILE_HEIGHT ) / ( ImageDefines.TILE_HEIGHT * 2 ) + 2 );
			int y2 = cy + ( ( h - ImageDefines.TILE_HEIGHT ) / ( ImageDefines.TILE_HEIGHT * 2 ) + 2 );
			
			int areax = getTotalWidth();
			int areay = getTotalHeight();
			
			if ( x1 < 0 )
			{
				x1 = 0;
			}
			if ( x2 > areax )
			{
				x2 = areax;
			}
			if ( y1 < 0 )
			{
				y1 = 0;
			}
			if ( y2 > areay )
			{
				y2 = areay;
			}
			repaint = new Rectangle( x1, y1, x2 - x1, y2 - y1 );
		}
	}
	
	/**
	 * Sets the Editable attribute of the AreaAnimation object.
	 *
	 * @param b
	 *            The new Editable value
	 */
	public void setEditable( boolean b )
	{
		// Only an actual change triggers the full repaint, because the fog and visibility rules
		// both depend on this flag.
		if ( b != editable )
		{
			editable = b;
			repaintAll( true );
		}
	}
	
	public void zoomIn()
	{
		// Steps of 0.125, read from the X scale only; starting from 1.0 the scale reaches at most
		// 1.5.
		if ( getScaleX() < 1.5 )
		{
			setScale( getScaleX() + .125 );
		}
	}
	
	public void zoomOut()
	{
		// Zooming out stops at 1.0, so the view is never scaled below full size by this method.
		if ( getScaleX() > 1 )
		{
			setScale( getScaleX() - .125 );
		}
	}
}
