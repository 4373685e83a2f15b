/*
 * Builds a random dungeon level as a width-by-height int grid, indexed [x][y], where -1 is wall
 * and other values are floor. Every constructor clamps its arguments and stores the result of
 * generateCellMap in array. generateCellMap divides the grid into cells one tile apart and fills a
 * random subset of them with caves from generateMap. It then joins the cells with corridors and
 * passes the grid through a chain of MapUtils feature passes.
 */
package libs.epixx.rogue.dungeons;

public class Dungeon {
    private static final int MIN_WIDTH = 10;
    private static final int MIN_HEIGHT = 10;
    private static final int MIN_THRESHOLD = 10;
    private static final int THRESHOLD = 30;
    private int width, height, entrances;
    private int[][] array;

    public Dungeon(int width, int height, int entrances) {
        this(width, height, entrances, THRESHOLD);
    }

    /**
     * Sizes below 10 are raised to 10, so a 5-by-3 request yields a 10-by-10 map. A threshold
     * below 10 is raised the same way.
     */
    public Dungeon(int width, int height, int entrances, int threshold) {
        if(width < MIN_WIDTH) width = MIN_WIDTH;
        if(height < MIN_HEIGHT) height = MIN_HEIGHT;
        if(threshold < MIN_THRESHOLD) threshold = MIN_THRESHOLD;

        this.width = width;
        this.height = height;
        this.entrances = entrances;

        while((array = generateCellMap(width, height, 1, 1, threshold)) == null);
    }

    public Dungeon(int width, int height, int columns, int rows, int entrances) {
        this(width, height, columns, rows, entrances, THRESHOLD);
    }

    /**
     * Columns and rows below 1 become 1, which keeps the cell-size divisions in generateCellMap
     * from dividing by zero.
     */
    public Dungeon(int width, int height, int columns, int rows, int entrances, int threshold) {
        if(width < MIN_WIDTH) width = MIN_WIDTH;
        if(height < MIN_HEIGHT) height = MIN_HEIGHT;
        if(threshold < MIN_THRESHOLD) threshold = MIN_THRESHOLD;
        if(columns < 1) columns = 1;
        if(rows < 1) rows = 1;

        this.width = width;
        this.height = height;
        this.entrances = entrances;

        while((array = generateCellMap(width, height, columns, rows, threshold)) == null);
    }

    //create a cave-like map of connected regions
    private int[][] generateMap(int width, int height, int threshold) {
        return generateMap(width, height, threshold, 0);
    }

    /**
     * Returns null when no region reaches the threshold, and callers answer that by calling again.
     */
    private int[][] generateMap(int width, int height, int threshold, int floorValue) {
        int[][] array = new int[width][height];
        // The opening loop below runs from 1 to width-2 and height-2, so the outer border stays
        // -1.
        MapUtils.replaceValues(array, 0, -1);

        //randomly open floor cells inside a map filled with walls
        for(int y = 1; y < height - 1; y++) {
            for(int x = 1; x < width - 1; x++) {
                if(Math.random() < 0.5) {
                    array[x][y] = 0;
                }
            }
        }

        MapUtils.smoothenWalls(array, width, height);
        MapUtils.smoothenFloors(array, width, height);

        //now check and erase areas that are too small, identify remaining regions
        int count = 1;

        // Each unlabelled floor cell seeds a flood fill with the current label. A region smaller
        // than threshold turns back into wall and its label is reused. For example, with threshold
        // 30, a 12-cell region found before a 45-cell one is erased, the 45-cell region gets label
        // 1, and count ends at 2.
        for(int y = 1; y < height - 1; y++) {
            for(int x = 1; x < width - 1; x++) {
                if(array[x][y] == 0) {
                    MapUtils.floodFill(array, x, y, count);

                    if(MapUtils.countValues(array, count) < threshold) {
                        MapUtils.replaceValues(array, count, -1);
                    }

                    else {
                        count++;
                    }
                }
            }
        }

        // count-1 regions survived. Label 1 becomes 0, and each pass carves the shortest corridor
        // out of the 0 area and relabels the region at its exit as 0, so the joined area grows one
        // region per pass.
        if(count > 1) {
            //now connect the remaining regions with corridors
            MapUtils.replaceValues(array, 1, 0);

            for(int x = 1; x < count; x++) {
                Corridor corridor = MapUtils.findShortestCorridor(array, 0);

                if(corridor != null) {
                    MapUtils.replaceValues(array, array[corridor.exit.x][corridor.exit.y], 0);
                    MapUtils.carveCorridor(array, corridor);
                }
            }

            if(floorValue != 0) {
                MapUtils.replaceValues(array, 0, floorValue);
            }

            return array;
        }

        else {
            return null;
        }
    }

    /**
     * Cells are separated by one-tile gaps, so cellWidth is (width - (columns-1)) / columns. For
     * example, width 50 and 3 columns give 48/3 = 16, with cells placed at x offsets 0, 17 and 34.
     */
    private int[][] generateCellMap(int width, int height, int columns, int rows, int threshold) {
        int[][] array = new int[width][height];
        MapUtils.replaceValues(array, 0, -1);

        int cellWidth = (width - (columns - 1))/columns;
        int cellHeight = (height - (rows - 1))/rows;
        // Cells narrower than MIN_WIDTH cost columns. For example, width 25 with 3 columns gives
        // 7, so cellWidth becomes 10. Then 3*10+2 = 32 exceeds 25, columns drop to 2, and
        // cellWidth becomes (25-1)/2 = 12.
        if (cellWidth < MIN_WIDTH) {
            cellWidth = MIN_WIDTH;

            while ((columns * cellWidth + (columns - 1)) > width) {
                columns--;
            }

            cellWidth = (width - (columns - 1))/columns;
        }

        if (cellHeight < MIN_HEIGHT) {
            cellHeight = MIN_HEIGHT;

            while ((rows * cellHeight + (rows - 1)) > height) {
                rows--;
            }

            cellHeight = (height - (rows - 1))/rows;
        }

        //randomly place empty cells (no dungeon)
        int count = 0;
        boolean[] isEmpty = new boolean[columns * rows];

        for (int i = 0; i < isEmpty.length; i++) {
            if (Math.random() < 0.15) {
                isEmpty[i] = true;
                count++;
            }
        }

        //make sure at least one cell is not empty
        if (count == isEmpty.length) {
            isEmpty[(int) (Math.random() * isEmpty.length)] = false;
        }

        // count now numbers filled cells, and cell k gets floor value k+1, so cells start with
        // distinct labels before they are joined.
        count = 0;

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (!isEmpty[y * columns + x]) {
                    int[][] cell = null;

                    while ((cell = generateMap(cellWidth, cellHeight, threshold, count + 1)) == null);

                    // The offset x*cellWidth + x adds one gap tile per preceding cell; empty cells
                    // and gaps keep -1.
                    for (int cellY = 0; cellY < cell[0].length; cellY++) {
                        for (int cellX = 0; cellX < cell.length; cellX++) {
                            array[x * cellWidth + x + cellX][y * cellHeight + y + cellY] = cell[cellX][cellY];
                        }
                    }

                    count++;
                }
            }
        }

        if (count > 1) {
            //now connect the remaining regions with corridors
            MapUtils.replaceValues(array, 1, 0);

            for (int x = 1; x < count; x++) {
                Corridor corridor = MapUtils.findShortestCorridor(array, 0);

                if (corridor != null) {
                    MapUtils.replaceValues(array, array[corridor.exit.x][corridor.exit.y], 0);
                    MapUtils.carveCorridor(array, corridor);
                }
            }
        }

        //each step is fed the result of the previous one
        MapUtils.addTorches(array,
                MapUtils.addShrooms(array,
                MapUtils.addStorages(array,
                MapUtils.addTriggers(array,
                MapUtils.addTrainers(array,
                MapUtils.addBoulders(array,
                MapUtils.addGraves(array,
                MapUtils.addTraps(array, MapUtils.addEntrances(array, MapUtils.clearFloors(array), entrances), 3 * threshold), 5 * threshold),
                2 * threshold), 4 * threshold), 5 * threshold), 4 * threshold)));

        // Feature passes run innermost first, from clearFloors to torches. Traps, graves,
        // boulders, trainers, triggers and storages receive 3, 5, 2, 4, 5 and 4 times the
        // threshold.
        return array;
    }

    public String toString() {
        return MapUtils.toString(array, width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getEntrances() {
        return entrances;
    }

    public int[][] getArray() {
        return array;
    }
}
