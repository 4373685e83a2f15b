/*
 * Builds a fixed 31 by 31 maze grid that starts as all -1. A 3x3 room with -3 at its centre is
 * carved near a randomly chosen edge, and with two entrances a room with -4 is carved near the
 * opposite edge. A growing-tree carve spreads from the first room's corners, joining
 * odd-coordinate cells two steps apart until no listed cell can reach an uncarved one. The second
 * room is then opened on one side, MapUtils places features, and a few dead ends are set to -16.
 * The accessors and toString expose the grid held in array.
 */
package libs.epixx.rogue.dungeons;

import java.util.LinkedList;

//##############################################################################
//# 
//# class Maze
//#
//##############################################################################
public class Maze 
{
    /**
     * The threshold is clamped to at least this value and defaults to THRESHOLD.
     */
    private static final int MIN_THRESHOLD = 10;
    private static final int THRESHOLD = 30;
    
    private int width; 
    private int height;
   
    /**
     * Only the value 2 adds the second room marked -4.
     */
    private int entrances;
    
    /**
     * Final grid, indexed as array[x][y].
     */
    private int[][] array;    
    
//##############################################################################
//# CONSTRUCTORS & RELATED METHODS

    //--------------------------------------------------------------------------
    public Maze(int entrances)
    {
        this(entrances, THRESHOLD);
    }

    
    //--------------------------------------------------------------------------
    // Generate a random maze
    public Maze(int entrances, int threshold)
    {
        this.width = 31;
        this.height = 31;
        
        // Example: 4 becomes 10.
        if(threshold < MIN_THRESHOLD) threshold = MIN_THRESHOLD;
        
        this.entrances = entrances;
        
        while((array = generateMap(threshold)) == null);
    }
    
    
    //--------------------------------------------------------------------------
    // Generate a random map W/ WALLS && FLOORS
    private int[][] generateMap(int threshold)
    {
        Location current, target;
        LinkedList list;
        
        int[][] map;
        
        int x, y;
        int ex, ey;
        int i;

        int orientation;
        
        map = new int[width][height];
        
        // The zero-filled array is handed to replaceValues before any room or path writes 0.
        MapUtils.replaceValues(map, 0, -1);

        // Frontier of cells the carve may still grow from; it holds Location objects and is read
        // back with a cast.
        list = new LinkedList();
        
        // Set the stairs/doors -- choosing a side 
        orientation = (int) (Math.random() * 4);
        
        x = 0;
        y = 0;
        ex = 0;
        ey = 0;
        
        switch(orientation)
        {
            case 0: // NORTH-SOUTH
                // The random factor is 0 to 11, so x is an odd value from 3 to 25. The room ends
                // by column 27 and its corners fall on the odd cells the two-step carve uses.
                // Example: 5 gives x = 13.
                x = (int) (Math.random() * ((width / 2) - 4)) * 2 + 3;
                y = 3;
                
                MapUtils.carveRectangle(map, x, y, 3, 3, 0); 
                map[x + 1][y + 1] = -3;                
                
                if(entrances == 2)
                {
                    ex = (int) (Math.random() * ((width / 2) - 4)) * 2 + 3;
                    // height - 6 is 25, so this room spans rows 25 to 27, well clear of the rows 3
                    // to 5 used at the other edge.
                    ey = height - 6;
                    
                    MapUtils.carveRectangle(map, ex, ey, 3, 3, 0); 
                    map[ex + 1][ey + 1] = -4;
                }
                
                break;
                
            case 1: // SOUTH-NORTH
                x = (int) (Math.random() * ((width / 2) - 4)) * 2 + 3;
                y = height - 6;
                
                MapUtils.carveRectangle(map, x, y, 3, 3, 0);
                map[x + 1][y + 1] = -3;                
                
                if(entrances == 2)
                {
                    ex = (int) (Math.random() * ((width / 2) - 4)) * 2 + 3;
                    ey = 3;
                    
                    MapUtils.carveRectangle(map, ex, ey, 3, 3, 0); 
                    map[ex + 1][ey + 1] = -4;
                }
                
                break;
                
            case 2: // EAST-WEST
                // width - 6 is 25, mirroring the row choice of the north and south cases.
                x = width - 6;
                y = (int) (Math.random() * ((height / 2) - 4)) * 2 + 3;
                
                MapUtils.carveRectangle(map, x, y, 3, 3, 0); 
                map[x + 1][y + 1] = -3;                
                
                if(entrances == 2)
                {
                    ex = 3;
                    ey = (int) (Math.random() * ((height / 2) - 4)) * 2 + 3;
                    
                    MapUtils.carveRectangle(map, ex, ey, 3, 3, 0); 
                    map[ex + 1][ey + 1] = -4;
                }
                
                break;
                
            case 3: // WEST-EAST
                x = 3;
                y = (int) (Math.random() * ((height / 2) - 4)) * 2 + 3;
                
                MapUtils.carveRectangle(map, x, y, 3, 3, 0);
                map[x + 1][y + 1] = -3;                
                
                if(entrances == 2)
                {
                    ex = width - 6;
                    ey = (int) (Math.random() * ((height / 2) - 4)) * 2 + 3;
                    
                    MapUtils.carveRectangle(map, ex, ey, 3, 3, 0); 
                    map[ex + 1][ey + 1] = -4;
                }
                
                break;
        }
        
        // Only the first room's four corners are seeded. The exit room's cells are already 0, and
        // targets need -1 cells, so paths never enter it; that is why one of its walls is opened
        // below.
        list.add(new Location(x, y));
        list.add(new Location(x + 2, y));
        list.add(new Location(x + 2, y + 2));
        list.add(new Location(x, y + 2));
        
        // A chosen cell with an uncarved neighbour grows and its target joins the list, while one
        // without is dropped. Each growth turns -1 cells into 0, so the options shrink and the
        // loop ends.
        while(list.size() > 0)
        {
            i = (int) (Math.random() * list.size());
            
            current = (Location) list.get(i);
            target = getTargetLocation(map, current);
            
            if(target != null)
            {
                carvePathTo(map, current, target);
                
                list.add(target);
            }
            else
            {       
                list.remove(i);
            }
        }
        
        // Open one side of the exit room
        if(entrances == 2)
        {
            // The eight choices are wall cells beside the room's four corners: above, right of,
            // below or left of it. Example: case 2 opens (ex + 3, ey), right of the top-right
            // corner.
            i = (int) (Math.random() * 8);
                
            switch(i)
            {
                case 0:
                    map[ex][ey - 1] = 0;
                    break;

                case 1:
                    map[ex + 2][ey - 1] = 0;
                    break;

                case 2:
                    map[ex + 3][ey] = 0;
                    break;

                case 3:
                    map[ex + 3][ey + 2] = 0;
                    break;

                case 4:
                    map[ex + 2][ey + 3] = 0;
                    break;

                case 5:
                    map[ex][ey + 3] = 0;
                    break;

                case 6:
                    map[ex - 1][ey] = 0;
                    break;

                case 7:
                    map[ex - 1][ey + 2] = 0;
                    break;
            }
        }
        
        // Runs innermost first: clearFloors, then traps with threshold, triggers with 5 *
        // threshold, then shrooms. Each call's result is passed as the second argument of the
        // next.
        MapUtils.addShrooms(map,
            MapUtils.addTriggers(map,
            MapUtils.addTraps(map, MapUtils.clearFloors(map), threshold),
                5 * threshold));
        
        // Mark a few random dead ends
        int numDeadEnds = 3 + (int) (Math.random() * 3);
        Location deadEnd = null;
                
        // Three to five attempts are made; a null from getRandomDeadEnd is skipped, so fewer -16
        // cells may appear.
        for(i = 0; i < numDeadEnds; i++)
        {
            deadEnd = MapUtils.getRandomDeadEnd(map); 
            
            if(deadEnd != null)
                map[deadEnd.x][deadEnd.y] = -16;
        }
        
        return map;
    }    
    
    
    //--------------------------------------------------------------------------
    // Get a random uncarved location 2 tiles away from location
    private Location getTargetLocation(int[][] map, Location location)
    {
        // Returns null for a null map or location, which the carve loop treats as no neighbour
        // left.
        if(map == null || location == null)
            return null;
                
        int n, up, down, left, right;
        
        up = down = left = right = 0;
        n = 0;
        
        // A direction counts only if the cell in between and the cell two away are both still -1
        // and the cell two away lies inside the outer border.
        if(location.y - 2 > 0 && map[location.x][location.y - 1] == -1 && 
           map[location.x][location.y - 2] == -1)
        {
            up = 1;
            n++;
        }
        
        if(location.y + 2 < height - 1 && map[location.x][location.y + 1] == -1 && 
           map[location.x][location.y + 2] == -1)
        {
            down = 1;
            n++;
        }
        
        if(location.x + 2 < width - 1 && map[location.x + 1][location.y] == -1 && 
           map[location.x + 2][location.y] == -1)
        {
            right = 1;
            n++;
        }
        
        if(location.x - 2 > 0 && map[location.x - 1][location.y] == -1 && 
           map[location.x - 2][location.y] == -1)
        {
            left = 1;
            n++;
        }
        
        if(n > 0) 
        {
            // Draws an index among the available directions and walks them in N, S, E, W order.
            // Example: with only S and W open, n = 2; a draw of 0 returns S, and a draw of 1 is
            // reduced to 0 at S and returns W.
            n = (int) (Math.random() * n);
            
            if(up != 0)
            {
                if(n == 0) return new Location(location.x, location.y - 2); // N
                n--;
            }
            
            if(down != 0)
            {
                if(n == 0) return new Location(location.x, location.y + 2); // S
                n--;
            }
            
            if(right != 0)
            {
                if(n == 0) return new Location(location.x + 2, location.y); // E
                n--;
            }
            
            if(left != 0)
            {
                if(n == 0) return new Location(location.x - 2, location.y); // W
            }
        }
        
        return null;
    }
    
    
    //--------------------------------------------------------------------------
    // Carve a 2-tile straight path from one location to another
    private void carvePathTo(int[][] map, Location from, Location to)
    {
        // Does nothing unless both ends lie inside the border and share a row or a column.
        if(map == null || from == null || to == null || 
           from.x <= 0 || from.x >= width - 1 || from.y <= 0 || from.y >= height - 1 ||
           to.x <= 0 || to.x >= width - 1 || to.y <= 0 || to.y >= height - 1 || 
           !(from.x == to.x || from.y == to.y))
            return;
        
        int dx, dy;
        
        dx = to.x - from.x;
        dy = to.y - from.y;
                
        // Only an exact step of 2 carves, opening the middle cell and the target; any other
        // distance leaves the map unchanged.
        if(dx == -2) // move west
        {
            map[from.x - 1][from.y] = 0;
            map[from.x - 2][from.y] = 0;
        }
        else if(dx == 2) // move east
        {
            map[from.x + 1][from.y] = 0;
            map[from.x + 2][from.y] = 0;
        }
        else if(dy == -2) // move north
        {
            map[from.x][from.y - 1] = 0;
            map[from.x][from.y - 2] = 0;
        }
        else if(dy == 2) // move south
        {
            map[from.x][from.y + 1] = 0;
            map[from.x][from.y + 2] = 0;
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
        // Returns the stored array itself, so the caller's writes change this maze.
        return array;
    }
}


//##################################################################################################
//# END OF FILE
//##################################################################################################
