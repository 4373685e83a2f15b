/*
 * Builds a fixed 31 by 31 integer grid for a lair level. Every cell starts as -1, and a winding
 * tunnel 3 to 5 cells thick is carved along the first index. Several 5x5 blasts then bite into the
 * tunnel's walls, and the values -3 and -4 are written at its two ends. MapUtils next scatters
 * features over the grid, and the whole grid may be rotated. The constructors clamp the threshold
 * and store the result, which the accessors and toString expose; all randomness comes from
 * Math.random, so each instance differs.
 */
package libs.epixx.rogue.dungeons;

//##############################################################################
//#
//# class Lair
//#
//##############################################################################
public class Lair
{
    /**
     * Lowest threshold the constructor accepts; smaller requests are raised to it, so the smallest
     * argument handed to the feature placement below is 2 * 10 = 20.
     */
    private static final int MIN_THRESHOLD = 10;
    private static final int THRESHOLD = 30;
    
    /**
     * Size along the first array index; width and height are both fixed at 31 by the constructor.
     */
    private int width; 
    private int height;
   
    /**
     * Only the value 2 makes generateMap write a second end value at the far end of the tunnel.
     */
    private int entrances;
    
    /**
     * The finished grid, indexed as array[x][y] with x below width and y below height.
     */
    private int[][] array;    
    
//##############################################################################
//# CONSTRUCTORS & RELATED METHODS

    //--------------------------------------------------------------------------
    public Lair(int entrances)
    {
        this(entrances, THRESHOLD);
    }

    
    //--------------------------------------------------------------------------
    // Generate a random lair
    public Lair(int entrances, int threshold)
    {
        this.width = 31;
        this.height = 31;
        
        // Example: a requested threshold of 5 becomes 10, while 40 is kept.
        if(threshold < MIN_THRESHOLD) threshold = MIN_THRESHOLD;
        
        this.entrances = entrances;
        
        while((array = generateMap(threshold)) == null);
    }
    
    
    //--------------------------------------------------------------------------
    // Generate a random map W/ WALLS && FLOORS
    private int[][] generateMap(int threshold)
    {
        int i, j, w;
        int[][] map;
        
        map = new int[width][height];
        
        // The fresh array holds only zeros when this call is made, before any carving writes 0
        // into the cells it opens.
        MapUtils.replaceValues(map, 0, -1);
                
        // w is how many cells each column's slice of the tunnel spans; the branches below keep it
        // between 3 and 5.
        w = 3;
        // offset shifts the tunnel up or down from the middle row and stays within plus or minus
        // height / 4, which is 7.
        int offset = 0;
        
        // After a change, the next column skips the random test and clears the flag, so thickness
        // and drift can each change at most every other column.
        int widthChanged = 0;
        int heightChanged = 0;

        double r;
        
        // Carve a winding tunnel from the left to the right side
        for(j = 1; j < width - 1; j++)
        {
            r = Math.random();
            
            if(widthChanged == 0) 
            {
                if(r < 0.25 && w > 3)
                {
                    w--;
                    widthChanged = 1;
                }
                else if(r >= 0.75 && w < 5)
                {
                    // From w = 3, a widening draw jumps straight to 5 one third of the time;
                    // example: r = 0.8 and a second draw of 0.2 give w = 5.
                    if(Math.random() < 0.33 && w <= 3)
                        w += 2; 
                    else w++;
                    
                    widthChanged = 1;
                }
            }
            else widthChanged = 0;
            
            r = Math.random();
            
            // Drift is allowed only for j from 4 to 26, so columns 1 to 3 keep offset 0 and
            // columns 27 to 29 keep the final offset; the stair placement below relies on both.
            if(heightChanged == 0 && j > 3 && j < width - 4) 
            {
                if(r < 0.25 && offset > -(height / 4))
                {
                    offset--;
                    heightChanged = 1;
                }
                else if(r >= 0.75 && offset < height / 4)
                {
                    offset++;
                    heightChanged = 1;
                }
            }
            else heightChanged = 0;
            
            for(i = 0; i < w; i++)
            {
                // Opens rows 15 + offset - 1 through 15 + offset + w - 2. Example: offset -7 with
                // w 3 opens rows 7 to 9, and offset 7 with w 5 opens rows 21 to 25. Row 15 +
                // offset is always included (i = 1).
                map[j][height / 2 + offset + i - 1] = 0;
            }
        }
        
        // Between 6 and 11 blasts.
        int numExplosions = (int) (Math.random() * 6) + 6;
        int x, y;
        
        for(i = 0; i < numExplosions; i++)
        {
            // Blast columns run from 7 to 21 (width / 4 plus 0 to 14), away from both ends of the
            // tunnel.
            x = (int) (Math.random() * (width / 2)) + (width / 4);
            y = -1;
            
            // Half the time the blast centres on the wall cell just above the topmost open cell of
            // column x, otherwise just below the bottommost one. y stays -1 only for a column with
            // no 0, and explodeWalls rejects that.
            if(Math.random() < 0.5)
            {
                for(j = 0; j < height; j++) 
                {
                    if(map[x][j] == 0)
                    {
                        y = j - 1;
                        break;
                    }
                }
            }
            else
            {
                for(j = height - 1; j >= 0; j--) 
                {
                    if(map[x][j] == 0)
                    {
                        y = j + 1;
                        break;
                    }
                }
            }
            
            explodeWalls(map, x, y);
        }
        
        // Place the stairs: one always, the second only with 2 entrances
        boolean flipped = false;
        
        if(Math.random() < 0.5)
        {
            // Column 2 row 15 is carved because offset is still 0 there. Column 28 row 15 + offset
            // uses the final offset, which the tunnel also covers there. flipped records which of
            // the two orders was chosen.
            map[2][height / 2] = -3;
            if(entrances == 2)
            {
                map[width - 3][height / 2 + offset] = -4;
            }
            flipped = true;
        }
        else
        {
            map[2][height / 2] = -4;
            if(entrances == 2)
            {
                map[width - 3][height / 2 + offset] = -3;
            }
        }
        
        // Runs innermost first: clearFloors, then traps, graves, boulders, trainers, triggers,
        // storages, shrooms and torches. Each call's result becomes the second argument of the
        // next. The numeric arguments scale with threshold; at 30, traps get 60, graves 150 and
        // triggers 120.
        MapUtils.addTorches(map,
            MapUtils.addShrooms(map,
            MapUtils.addStorages(map,
            MapUtils.addTriggers(map,
            MapUtils.addTrainers(map,
            MapUtils.addBoulders(map,
            MapUtils.addGraves(map,
            MapUtils.addTraps(map, MapUtils.clearFloors(map), 2 * threshold),
                5 * threshold),
                2 * threshold),
                5 * threshold),
                4 * threshold),
                5 * threshold)));
        
        // Covers the ten rows at each edge of the second index (y 0 to 9 and their mirrors 30 to
        // 21). Each cell there that is still 0 has a 10% chance of becoming -21.
        for(x = 0; x < width; x++)
        {
            for(y = 0; y < 10; y++)
            {
                if(map[x][y] == 0 && Math.random() < 0.1)
                    map[x][y] = -21;
                if(map[x][height - 1 - y] == 0 && Math.random() < 0.1)
                    map[x][height - 1 - y] = -21;
            }
        }
        
        // Half the time the grid is rotated, with the direction chosen by flipped, that is, by
        // which of -3 and -4 sits at column 2.
        if(Math.random() < 0.5)
        {
            if(flipped) MapUtils.rotateLeft(map);
            else MapUtils.rotateRight(map);
        }
        
        return map;
    }
    
    
    //--------------------------------------------------------------------------
    // The explosion clears a 5x5 area around it, except its corners
    private void explodeWalls(int[][] map, int x, int y)
    {
        // The centre must lie between 3 and 26 on both axes, so cleared cells span 1 to 28 and the
        // outermost row and column are never opened.
        if(map == null || x < 3 || x >= width - 4 || y < 3 || y >= height - 4)
            return;
        
        int dx, dy;
        int ax, ay;
        
        for(dy = y - 2; dy <= y + 2; dy++)
        {
            for(dx = x - 2; dx <= x + 2; dx++)
            {
                ax = Math.abs(dx - x);
                ay = Math.abs(dy - y);
                
                // Skips only the four cells where both distances are 2, clearing 21 of the 25.
                if(!(ax == 2 && ay == 2))
                    map[dx][dy] = 0;
            }
        }
    }
        
    
    //##########################################################################
    //# OBJECT METHODS
    
    //--------------------------------------------------------------------------
    public String toString()
    {
        return MapUtils.toString(array, width, height);
    }
    
    
    //##########################################################################
    //# ACCESSORS
    
    //--------------------------------------------------------------------------
    public int getWidth()
    {
        return width;
    }
    
    
    //--------------------------------------------------------------------------
    public int getHeight()
    {
        return height;
    }
    
    
    //--------------------------------------------------------------------------
    public int getEntrances() 
    {
        return entrances;
    }
    
    
    //--------------------------------------------------------------------------
    public int[][] getArray()
    {
        // Returns the stored array itself, so the caller's writes change this lair's grid.
        return array;
    }
}


//##################################################################################################
//# END OF FILE
//##################################################################################################
