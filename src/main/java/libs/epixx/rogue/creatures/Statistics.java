/*
 * Keeps eight integer counters, indexed by the constants below and serialised as a comma list, and
 * guards them with a hash of that list. Each write first checks the stored checksum against a
 * fresh hash of the current values, then changes the value and stores a new hash. A mismatch or a
 * hashing error calls Singletons.client.buttonPressed(132).
 */
package libs.epixx.rogue.creatures;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.ArrayUtils;
import libs.epixx.util.Debugger;
import libs.epixx.util.SecureHash;

public class Statistics
{
	public static final int STATISTICS = 8;

	public static final int TURNS_PLAYED = 0;
	public static final int REFLEX_SAVES = 1;
	public static final int TRAPS_FOUND = 2;
	public static final int GOLD_SPENT = 3;
	public static final int DUPE_WARNING = 4;
	public static final int GRAVES_CREATED = 5;
	public static final int TIMES_DIED = 6;
	public static final int MAPS_UPLOADED = 7;
	//*************************************************************************


	private int[] statistics = new int[STATISTICS];
	/**
	 * While this is false, createChecksum and verifyChecksum do nothing, so constructors can fill
	 * the array before initialize switches checks on.
	 */
	private boolean initialized;
	private String checksum;
	//*************************************************************************


	public Statistics()
	{
		initialize();
	}
	//*************************************************************************


	public Statistics(String text)
	{
		// Shorter input fills the first entries; for example, "5,2" sets TURNS_PLAYED to 5 and
		// REFLEX_SAVES to 2 and leaves the rest at 0. Input with more than eight values, or a null
		// result from stringToArray, is ignored, and every counter stays 0.
		int[] values = ArrayUtils.stringToArray(text, ',');

		if (values != null && values.length <= STATISTICS)
		{
			for (int i = 0; i < values.length; i++)
			{
				statistics[i] = values[i];
			}
		}

		initialize();
	}
	//*************************************************************************


	public Statistics(Statistics statistics)
	{
		System.arraycopy(statistics.statistics, 0, this.statistics, 0, STATISTICS);
		initialize();
	}
	//*************************************************************************


	@Override
	public String toString()
	{
		return ArrayUtils.arrayToString(statistics, ',');
	}
	//*************************************************************************


	public int get(int index)
	{
		if (index >= 0 && index < STATISTICS)
		{
			return statistics[index];
		}
		// -1 signals an index outside 0..7.
		return -1;
	}
	//*************************************************************************


	public synchronized void set(int index, int value)
	{
		if (index >= 0 && index < STATISTICS)
		{
			// Verifying before the write compares the old values with the old checksum; reversing
			// the order would hash a changed array against an out-of-date checksum and always
			// report a mismatch.
			verifyChecksum();
			statistics[index] = value;
			createChecksum();
		}
	}
	//*************************************************************************


	public synchronized void inc(int index)
	{
		if (index >= 0 && index < STATISTICS)
		{
			verifyChecksum();
			statistics[index]++;
			createChecksum();
		}
	}
	//*************************************************************************


	public synchronized void inc(int index, int amount)
	{
		// Amounts of zero or less are ignored.
		if (index >= 0 && index < STATISTICS && amount > 0)
		{
			verifyChecksum();
			statistics[index] += amount;
			createChecksum();
		}
	}
	//*************************************************************************


	private final synchronized void initialize()
	{
		initialized = true;
		createChecksum();
	}
	//*************************************************************************


	private final synchronized void createChecksum()
	{
		if (initialized)
		{
			try
			{
				checksum = SecureHash.createHash(toString());
			}
			catch (Exception e)
			{
				Debugger.println(e, 3);
				Singletons.client.buttonPressed(132);
			}
		}
	}
	//*************************************************************************


	public final synchronized void verifyChecksum()
	{
		if (initialized)
		{
			try
			{
				// The hash covers the same comma text that toString returns, so any change to the
				// array that bypasses set or inc produces a mismatch on the next check.
				String test = SecureHash.createHash(toString());

				if (test.compareTo(checksum) != 0)
				{
					Singletons.client.buttonPressed(132);
				}
			}
			catch (Exception e)
			{
				Debugger.println(e, 3);
				Singletons.client.buttonPressed(132);
			}
		}
	}
	//*************************************************************************
}
