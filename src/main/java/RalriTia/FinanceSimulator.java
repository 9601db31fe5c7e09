/*
 * Builds a synthetic price series for a symbol. It first lists timestamps from start to end,
 * spaced monthly, weekly, or daily and intraday inside trading hours. It then fills a five-column
 * RanTable, seeded by the symbol, with one row per timestamp, and the getters read its columns. A
 * string symbol is hashed to an int seed, so the same name always gives the same series.
 */
package RalriTia;

import java.util.Date;
import java.util.Vector;

public class FinanceSimulator
{
	private Date[] timeStamps;
	private RanTable randomTable;

	public FinanceSimulator(String symbol, Date startTime, Date endTime, int resolution)
	{
		this(hashString(symbol), startTime, endTime, resolution);
	}

	public FinanceSimulator(String symbol, double startTime, double endTime, int resolution)
	{
		this(hashString(symbol), startTime, endTime, resolution);
	}

	/**
	 * Starts from the length and mixes in each character with shifts and xor; null hashes to 0.
	 */
	private static int hashString(String s)
	{
		if (s == null)
			return 0;

		long currentHash = s.length();
		for (int i = 0; i < s.length(); ++i)
			currentHash = (currentHash << 5) ^ (currentHash >> 27) ^ ((int)s.charAt(i) & 65535);
		return (int)currentHash;
	}

	public FinanceSimulator(int symbol, Date startTime, Date endTime, int resolution)
	{
		this(symbol, Chart.CTime(startTime), Chart.CTime(endTime), resolution);
	}

	public FinanceSimulator(int symbol, double startTime, double endTime, int resolution)
	{
		// Times are whole seconds, with 86400 per day.
		long start = (long)startTime;
		long end = (long)endTime;

		Vector data = new Vector();
		if (resolution >= 30 * 86400)
		{
			// starts on first day of months
			DateCursor tm = new DateCursor(start - (start % 86400));
			// A start that is not on the 1st of a month moves to the 1st of the next month.
			if (tm.getDay() != 1)
			{
				tm = new DateCursor(tm.getYear(), tm.getMonth(), 1);
				tm.addDate(0, 1, 0);				
			}

			// add data until passed end
			int monthIncrement = resolution / (30 * 86400);
			long t;
			while ((t = tm.toEpochSeconds()) <= end)
			{
				data.addElement(new Long(t));
				tm.addDate(0, monthIncrement, 0);
			}
		}
		else if (resolution >= 7 * 86400)
		{
			// weekly
			int timeStep = resolution - (resolution % (7 * 86400));

			// start on first day of weeks
			long t = start - (start % 86400);
			// Steps forward a day at a time until getChartWeekDay gives 1, the day after Sunday's
			// 0 used in nextTradingTime.
			while (Chart.getChartWeekDay(t) != 1)
				t += 86400;

			// add data until passed end
			while (t <= end)
			{
				data.addElement(new Long(t));
				t += timeStep;
			}
		}
		else
		{
			// daily
			if (resolution >= 86400)
			{
				// min 1 day
				resolution = resolution - (resolution % 86400);
				// Midnight alignment lets nextTradingTime lift each day to 9:30.
				start -= (start % 86400);
			}

			// add data until passed end
			long t = nextTradingTime(start);
			while (t <= end)
			{
				data.addElement(new Long(t));
				// Example: a resolution of 3600 from 15:30 gives 16:30, which is past 16:00, so
				// the next point is 9:30 on the next trading day.
				t = nextTradingTime(t + resolution);
			}
		}

		timeStamps = new Date[data.size()];
		for (int i = 0; i < timeStamps.length; ++i)
			timeStamps[i] = Chart.NTime(((Long)data.elementAt(i)).longValue());

		// The table has five columns and one row per timestamp; columns 0 to 3 are read as high,
		// low, open and close, and column 4 as volume.
		randomTable = new RanTable(symbol, 5, data.size());
		randomTable.setHLOCCols(0, 1000, -20, 20);
		randomTable.setCol(4, 500000, 2500000);
	}

	public Date[] getTimeStamps()
	{
		return timeStamps;
	}

	public double[] getHighData()
	{
		return randomTable.getCol(0);
	}

	public double[] getLowData()
	{
		return randomTable.getCol(1);
	}

	public double[] getOpenData()
	{
		return randomTable.getCol(2);
	}

	public double[] getCloseData()
	{
		return randomTable.getCol(3);
	}

	public double[] getVolData()
	{
		return randomTable.getCol(4);
	}

	private long nextTradingTime(long timeStamp)
	{
		long todayTime = timeStamp % 86400;
		if (todayTime < 34200)
			//working day, but before 9:30am
			timeStamp += (34200 - todayTime); // 9:30am
		else if (todayTime > 57600)
			//working day, but after 4pm
			timeStamp += (120600 - todayTime); // 9:30am on next day

		// adjust to next working day if it is Saturday or Sunday
		int weekDay = Chart.getChartWeekDay(timeStamp);
		// A Friday after 16:00 first moves to Saturday 9:30 and then, through this check, to
		// Monday 9:30. A time of exactly 16:00 is not moved.
		if (weekDay == 0)
			//Sunday
			timeStamp += 86400;
		else if (weekDay == 6)
			//Saturday
			timeStamp += 172800;

		return timeStamp;
	}
}
