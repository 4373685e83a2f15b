package libs.epixx.rogue.dungeons;

public class Mine
{
	private static final int MIN_THRESHOLD = 10;

	private static final int THRESHOLD = 30;

	//----------------------------------------------------------------------------//

	private int width = 31;

	private int height = 31;

	private int entrances;

	private int[][] array;

	//----------------------------------------------------------------------------//

	public Mine(int entrances)
	{
		this(entrances, THRESHOLD);
	}

	//----------------------------------------------------------------------------//

	public Mine(int entrances, int threshold)
	{
		if(threshold < MIN_THRESHOLD)
		{
			threshold = MIN_THRESHOLD;
		}

		this.entrances = entrances;

		while((array = generateMap(threshold)) == null);
	}

	//----------------------------------------------------------------------------//

	private int[][] generateMap(int threshold)
	{
		int[][] map = new int[width][height];
		MapUtils.replaceValues(map, 0, -1);

		int x = width / 2;
		int y = height / 2;

		map[x][y] = 0;

		for(int threads = width * height / 5; threads > 0; threads--)
		{
			int left = (y        - 1);
			int right = (height - y - 2);
			int up = (width  - x - 2);
			int down = (x        - 1);

			// If there's an existing thread above the current (x, y) reduce
			// the associated counter to zero.
			if(y - 1 > 0 && map[x][y - 1] != -1)
			{
				left = 0;
			}

			// If there's an existing thread below the current (x, y) reduce
			// the associated counter to zero.
			if(y + 1 < height - 1 && map[x][y + 1] != -1)
			{
				right = 0;
			}

			// If there's an existing thread to the right of the current (x, y) reduce
			// the associated counter to zero.
			if(x + 1 < width - 1 && map[x + 1][y] != -1)
			{
				up = 0;
			}

			// If there's an existing thread to the left of the current (x, y) reduce
			// the associated counter to zero.
			if(x - 1 > 0 && map[x - 1][y] != -1)
			{
				down = 0;
			}

			int sum = left + right + up + down;

			if(sum > 0)
			{
				int random = (int)(Math.random() * sum);

				// Model continues in "up" direction.
				if(random < left)
				{
					// If the number of possible threads upwards is greater than
					// a third of the maximum possible threads then bias upwards.
					if(left > height/3 && map[x][y - 1] == -1)
					{
						y--;
						threads--;
						map[x][y] = 0;
					}

					// If the number of possible threads upwards is greater than
					// a fifth of the maximum possible threads then bias upwards.
					if(left > height/5 && map[x][y - 1] == -1)
					{
						y--;
						threads--;
						map[x][y] = 0;
					}

					y--;
				}
				// Model continues in "down" direction.
				else if(random < left + right)
				{
					// If the number of possible threads downwards is greater than
					// a third of the maximum possible threads then bias downwards.
					if(right > height/3 && map[x][y + 1] == -1)
					{
						y++;
						threads--;
						map[x][y] = 0;
					}

					// If the number of possible threads downwards is greater than
					// a fifth of the maximum possible threads then bias downwards.
					if(right > height/5 && map[x][y + 1] == -1)
					{
						y++;
						threads--;
						map[x][y] = 0;
					}

					y++;
				}
				// Model continues in "right" direction.
				else if(random < left + right + up)
				{
					// If the number of possible threads to the right is greater than
					// a third of the maximum possible threads then bias to the right.
					if(up > width/3 && map[x + 1][y] == -1)
					{
						x++;
						threads--;
						map[x][y] = 0;
					}

					// If the number of possible threads to the right is greater than
					// a fifth of the maximum possible threads then bias to the right.
					if(up > width/5 && map[x + 1][y] == -1)
					{
						x++;
						threads--;
						map[x][y] = 0;
					}

					x++;
				}
				// Model continues in "left" direction.
				else
				{
					// If the number of possible threads to the left is greater than
					// a third of the maximum possible threads then bias to the left.
					if(down > width/3 && map[x - 1][y] == -1)
					{
						x--;
						threads--;
						map[x][y] = 0;
					}

					// If the number of possible threads to the left is greater than
					// a fifth of the maximum possible threads then bias to the left.
					if(down > width/5 && map[x - 1][y] == -1)
					{
						x--;
						threads--;
						map[x][y] = 0;
					}

					x--;
				}

				map[x][y] = 0;
			}
			// No more threads can be formed in the adjacent x or y cells.
			// (If any of them can an assignment above occurs) Set the x and y
			// values to thick walls that allow thread formation.
			else
			{
				// Get a random thick wall.
				Location location = MapUtils.getRandomThickWall(map);

				// If a thick wall following criteria is found begin forming
				// threads from it.
				if(location != null && location.x > 0 && location.x < width - 1 && location.y > 0 && location.y < height - 1)
				{
					x = location.x;
					y = location.y;

					map[x][y] = 0;
				}
			}
		}

		// Generate an entrance.
		int side = (int)(Math.random() * 4);
		carveEntrance(map, side, true);

		if(entrances == 2)
		{
			switch(side)
			{
				case 0:
				{
					carveEntrance(map, 1, false);
					break;
				}
				case 1:
				{
					carveEntrance(map, 0, false);
					break;
				}
				case 2:
				{
					carveEntrance(map, 3, false);
					break;
				}
				case 3:
				{
					carveEntrance(map, 2, false);
					break;
				}
			}
		}

		int clear = MapUtils.clearFloors(map);
		MapUtils.replaceValues(map, -2, 0);

		MapUtils.addShrooms(
			map,
			MapUtils.addShrooms(
				map,
				MapUtils.addStorages(
					map,
					MapUtils.addTriggers(
						map,
						MapUtils.addTrainers(
							map,
							MapUtils.addBoulders(
								map,
								MapUtils.addGraves(
									map,
									MapUtils.addTraps(
										map,
										clear,
										threshold * 2
									),
									threshold * 5
								),
								threshold * 2
							),
							threshold * 5
						),
						threshold * 4
					),
					threshold * 5
				)
			)
		);

		return map;
	}

	//----------------------------------------------------------------------------//

	private void carveEntrance(int[][] map, int side, boolean primary)
	{
		boolean corridor = false;

		switch(side)
		{
			case 0:
			{
				corridor = false;

				MapUtils.carveRectangle(map, width/2 - 1, 1, 3, 3, 0);

				if(map[width/2 - 2][1] == -1 && map[width/2 - 2][3] == -1)
				{
					for(int y = 2; y < height/2; y++)
					{
						if(map[width/2 - 5][y] == 0)
						{
							MapUtils.carveCorridor(map, width/2 - 2, 2, width/2 - 5, y);
							corridor = true;
							break;
						}
					}
				}

				if(map[width/2 + 2][1] == -1 && map[width/2 + 2][3] == -1)
				{
					for(int y = 2; y < height/2; y++)
					{
						if(map[width/2 + 5][y] == 0)
						{
							MapUtils.carveCorridor(map, width/2 + 2, 2, width/2 + 5, y);
							corridor = true;
							break;
						}
					}
				}

				if(corridor == false)
				{
					MapUtils.carveCorridor(map, width/2, 4, width/2, height/2);
				}

				if(primary == true)
				{
					map[width/2][2] = -3;
				}
				else
				{
					map[width/2][2] = -4;
				}

				break;
			}
			case 1:
			{
				corridor = false;

				MapUtils.carveRectangle(map, width/2 - 1, height - 4, 3, 3, 0);

				if(map[width/2 - 2][height - 2] == -1 && map[width/2 - 2][height - 4] == -1)
				{
					for(int y = 2; y < height/2; y++)
					{
						if(map[width/2 - 5][height - 1 - y] == 0)
						{
							MapUtils.carveCorridor(map, width/2 - 5, height - 1 - y, width/2 - 2, height - 3);
							corridor = true;
							break;
						}
					}
				}

				if(map[width/2 + 2][height - 2] == -1 && map[width/2 + 2][height - 4] == -1)
				{
					for(int y = 2; y < height/2; y++)
					{
						if(map[width/2 + 5][height - 1 - y] == 0)
						{
							MapUtils.carveCorridor(map, width/2 + 5, height - 1 - y, width/2 + 2, height - 3);
							corridor = true;
							break;
						}
					}
				}

				if(corridor == false)
				{
					MapUtils.carveCorridor(map, width/2, height/2, width/2, height - 5);
				}

				if(primary == true)
				{
					map[width/2][height - 3] = -3;
				}
				else
				{
					map[width/2][height - 3] = -4;
				}

				break;
			}
			case 2:
			{
				corridor = false;

				MapUtils.carveRectangle(map, width - 4, height/2 - 1, 3, 3, 0);

				if(map[width - 2][height/2 - 2] == -1 && map[width - 4][height/2 - 2] == -1)
				{
					for(int x = 2; x < width/2; x++)
					{
						if(map[width - 1 - x][height/2 - 5] == 0)
						{
							MapUtils.carveCorridor(map, width - 1 - x, height/2 - 5, width - 3, height/2 - 2);
							corridor = true;
							break;
						}
					}
				}

				if(map[width - 2][height/2 + 2] == -1 && map[width - 4][height/2 + 2] == -1)
				{
					for(int x = 2; x < width/2; x++)
					{
						if(map[width - 1 - x][height/2 + 5] == 0)
						{
							MapUtils.carveCorridor(map, width - 1 - x, height/2 + 5, width - 3, height/2 + 2);
							corridor = true;
							break;
						}
					}
				}

				if(corridor == false)
				{
					MapUtils.carveCorridor(map, width - 5, height/2, width/2, height/2);
				}

				if(primary == true)
				{
					map[width - 3][height/2] = -3;
				}
				else
				{
					map[width - 3][height/2] = -4;
				}

				break;
			}
			case 3:
			{
				corridor = false;

				MapUtils.carveRectangle(map, 1, height/2 - 1, 3, 3, 0);

				if(map[1][height/2 - 2] == -1 && map[3][height/2 - 2] == -1)
				{
					for(int x = 2; x < width/2; x++)
					{
						if(map[x][height/2 - 5] == 0)
						{
							MapUtils.carveCorridor(map, 2, height/2 - 2, x, height/2 - 5);
							corridor = true;
							break;
						}
					}
				}

				if(map[1][height/2 + 2] == -1 && map[3][height/2 + 2] == -1)
				{
					for(int x = 2; x < width/2; x++)
					{
						if(map[x][height/2 + 5] == 0)
						{
							MapUtils.carveCorridor(map, 2, height/2 + 2, x, height/2 + 5);
							corridor = true;
							break;
						}
					}
				}

				if(corridor == false)
				{
					MapUtils.carveCorridor(map, 4, height/2, width/2, height/2);
				}

				if(primary == true)
				{
					map[2][height/2] = -3;
				}
				else
				{
					map[2][height/2] = -4;
				}

				break;
			}
		}
	}

	//----------------------------------------------------------------------------//

	public String toString()
	{
		return MapUtils.toString(array, width, height);
	}

	//----------------------------------------------------------------------------//

	public int getWidth()
	{
		return width;
	}

	//----------------------------------------------------------------------------//

	public int getHeight()
	{
		return height;
	}

	//----------------------------------------------------------------------------//

	public int getEntrances()
	{
		return entrances;
	}

	//----------------------------------------------------------------------------//

	public int[][] getArray()
	{
		return array;
	}
}
