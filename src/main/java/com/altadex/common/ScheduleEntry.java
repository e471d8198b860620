/*
 * Models a recurring trigger: a start time, optional day-of-month, month and year lists, a
 * seven-bit weekday mask, a duration in milliseconds and a calendar node. toCronExpression turns
 * these fields into a space-separated cron string, and the *AsString methods render the same
 * fields for display, falling back to the localized "all" string when a list is null or empty.
 * setDuration turns year-to-second offsets into milliseconds by Calendar arithmetic from a fixed
 * base date. The getDuration* and getStop* methods rebuild that end time to read the offsets back.
 * getCopy copies the lists element by element, while injectValues shares them with the source
 * entry.
 */
package com.altadex.common;

import android.content.Context;

import com.app.foxapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleEntry
{
   /**
    * Values returned by getDayMode, which never returns DAYMODE_NONE.
    */
   public static final int DAYMODE_NONE = 0;
   public static final int DAYMODE_WEEKDAYS = 1;
   public static final int DAYMODE_DAYSOFMONTH = 2;

   /**
    * Days 1 to 7 starting at Sunday, the same numbering java.util.Calendar uses for DAY_OF_WEEK.
    */
   public static final int SUNDAY = 1;
   public static final int MONDAY = 2;
   public static final int TUESDAY = 3;
   public static final int WEDNESDAY = 4;
   public static final int THURSDAY = 5;
   public static final int FRIDAY = 6;
   public static final int SATURDAY = 7;
   
   /**
    * Values for weekdaysFlag; the constructor starts the flag at WEEKDAY_EVERY, which is 0.
    */
   public static final int WEEKDAY_FIRST = 1;
   public static final int WEEKDAY_SECOND = 2;
   public static final int WEEKDAY_THIRD = 3;
   public static final int WEEKDAY_FORTH = 4;
   public static final int WEEKDAY_FIFTH = 5;
   public static final int WEEKDAY_LAST = 6;
   public static final int WEEKDAY_EVERY = 0;
   

   /**
    * Millisecond lengths: 60 × 1000, 60 × 60000 and 24 × 3600000; SECONDS, MINUTES and HOURS are
    * the unit counts between them.
    */
   public static final long ONE_MINUTE = 60000L;
   public static final long ONE_HOUR = 3600000L;
   public static final long ONE_DAY = 86400000L;
   public static final long ONE_SECOND = 1000L;
   public static final long SECONDS = 60L;
   public static final long MINUTES = 60L;
   public static final long HOURS = 24L;
   
   private int id;
   /**
    * year, month and day only pass through their getters and setters; toCronExpression, getCopy
    * and injectValues leave them out.
    */
   private int year;
   private int month;
   private int day;
   private int hour;
   private int min;
   private int sec;
   /**
    * A null days list means no day-of-month restriction: hasAllDays treats it as every day, yet
    * hasDay returns false for it.
    */
   private List<Integer> days = null;
   /**
    * Null months and years lists make hasMonth and hasYear return true for any value.
    */
   private List<Integer> months = null;
   private List<Integer> years = null;
   /**
    * Bit weekday-1 is set for each allowed day 1..7, so 127 (all seven low bits) means every day.
    */
   private int weekdays;
/**
 * Only the node's id and name are read here.
 */
private FoxCalendar calendarNode = null;
	/**
	 * When false, getCalendarString and getCalendarNameString prefix their result with "!".
	 */
	private boolean executeOnDaysInCal = false;
	
   private int weekdaysFlag;        //0 every week, 1 first week, 2 ..., 3, 4, 5, 6 last week
   /**
    * Milliseconds; setDuration derives it from two Calendar times, and the getDuration* and
    * getStop* methods read it back.
    */
   private long duration;


   /**
    * With these defaults toCronExpression gives "0 0 12 * * ?": noon, every weekday, no day, month
    * or year lists.
    */
   public ScheduleEntry()
   {
	   days = null;
	   months = null;
	   years = null;
	   // Non-null from the start, so getCalendarString takes the id branch, with the "!" prefix
	   // because executeOnDaysInCal starts false.
	   calendarNode = new FoxCalendar(null, null);
      hour = 12;
      min = 0;
      sec = 0;
      duration = 0;
      weekdays = 127;
      weekdaysFlag = 0;
   }
   
	// Converts a list of weekday numbers like "1,2,3" (1 = Monday) into weekday names
	public static String getWeekdaysAsString(String weekdays, Context c)
	{
		// A string equal to the localized "all" resource is returned unchanged. Anything else must
		// be comma-separated integers, or Integer.parseInt throws NumberFormatException; an empty
		// string throws as well.
		if (!weekdays.equals(c.getResources().getString(R.string.all)))
		{
			String[] weekdaysAry = weekdays.split(",");
			StringBuffer result = new StringBuffer();
			
			// Example: "1,3" becomes the daymo string, a comma and the daywe string; a number
			// outside 1..7 adds an empty name but keeps its comma.
			result.append(integerToWeekdayString(Integer.parseInt(weekdaysAry[0]), c)); 
			for (int i = 1; i < weekdaysAry.length; i++)
			{
				result.append(",");
				result.append(integerToWeekdayString(Integer.parseInt(weekdaysAry[i]), c));
			}
			
			weekdays = result.toString();
		}
		
		return weekdays;		
	}
	
	/**
	 * Maps 1..7 to the daymo through daysu resources in that order; any other value yields an
	 * empty string.
	 */
	private static String integerToWeekdayString(int day, Context c)
	{
		String weekDay = "";
		
		switch (day)
		{
			case 1:
				weekDay  = c.getResources().getString(R.string.daymo);
				break;
			case 2:
				weekDay  = c.getResources().getString(R.string.daytu);
				break;
			case 3:
				weekDay  = c.getResources().getString(R.string.daywe);
				break;
			case 4:
				weekDay  = c.getResources().getString(R.string.dayth);
				break;
			case 5:
				weekDay  = c.getResources().getString(R.string.dayfr);
				break;
			case 6:
				weekDay  = c.getResources().getString(R.string.daysa);
				break;
			case 7:
				weekDay  = c.getResources().getString(R.string.daysu);
				break;
		}
		
		return weekDay;
	}


	/**
    * Not implemented.
    * @param fromDate the start of the time frame
    * @param toDate the end of the time frame
    * @return always null
    */
   public List<TimeEntry> getTimeEntries(Date fromDate, Date toDate)
   {
      return null;
   }

   /**
    * Returns the CRON expression of this trigger
    * @return this triggers CRON expression as string
    */
   public String toCronExpression()
   {
      // Fields are written as seconds, minutes, hours, day of month, month, day of week and
      // optional years, each followed by one space except the last.
      StringBuffer sb = new StringBuffer();
      sb.append(this.sec);
      sb.append(" ");
      sb.append(this.min);
      sb.append(" ");
      sb.append(this.hour);
      sb.append(" ");
      // Day-of-month field is "*" only with no day restriction and the full weekday mask; with a
      // partial mask it becomes "?", so that the weekday field decides.
      if (this.hasAllDays())
      {
         if( weekdays == 127)
         {
            sb.append("* ");
         }
         else
         {
            sb.append("? ");
         }
      }
      else
      {
         // Days are written in stored order, e.g. [1, 15] gives "1,15 ". An empty non-null list
         // writes nothing before the space.
         boolean first = true;
         for (int dm : days)
         {
            if (first)
            {
               first = false;
            }
            else
            {
               sb.append(",");
            }
            sb.append(dm);
         }
         sb.append(" ");
      }
      
      // Same rule for months: a null list, or one holding all of 1..12, gives "*".
      if (hasAllMonths())
      {
         sb.append("* ");
      }
      else
      {
         boolean first = true;
         for (int m : months)
         {
            if (first)
            {
               first = false;
            }
            else
            {
               sb.append(",");
            }
            sb.append(m);
         }
         sb.append(" ");
      }
      
      // Lists set bits as numbers 1..7, e.g. mask 5 (binary 101) gives "1,3", so mask 5 with no
      // day list yields "0 0 12 ? * 1,3". With the full mask both branches write "?".
      if (this.weekdays != 127)
      {
         boolean first = true;
         for (int weekday = 1; weekday <= 7; weekday++)
         {
            boolean add = hasWeekday(weekday);
            if (add) 
            {
               if (first)
               {
                  first = false;
               }
               else
               {
                  sb.append(",");
               }
               sb.append(weekday);
            }
         }
      }
      else if( !hasAllDays() )
         sb.append("?");
      else
         sb.append("?");
      
      // Years become a seventh field, after a space, only when the list has entries.
      if( years != null && !years.isEmpty() )
      {
         sb.append(" ");
         boolean first = true;
         for (int y : years)
         {
            if (first)
            {
               first = false;
            }
            else
            {
               sb.append(",");
            }
            sb.append(y);
         }
      }
      
      return sb.toString();
   }

   public String getCalendarString()
   {
	   // Example: id "7" gives "7" when executeOnDaysInCal is true and "!7" otherwise; a null node
	   // gives "none".
	   return calendarNode != null ? (executeOnDaysInCal ? calendarNode.id : "!"+calendarNode.id) : "none";
   }
   
   public boolean getExecuteOnDaysInCal()
   {
	   return executeOnDaysInCal;
   }
   
 public String getCalendarNameString(Context c)
 {
	   // Needs a non-null node. Only a null name falls back to the localized "none" string.
	   return calendarNode.name != null ? (executeOnDaysInCal ? calendarNode.name : "!"+calendarNode.name) : c.getResources().getString(R.string.none);
 }
   
   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }
   
   
   public int getYear()
   {
       return year;
   }
 
   public void setYear(int year)
   {
       this.year = year;
   }
 
   public int getMonth()
   {
       return month;
   }

   public void setMonth(int month)
   {
       this.month = month;
   }
   
   public int getDay()
   {
       return day;
   }
   
   public void setDay(int day)
   {
       this.day = day;
   }
   
   public int getHour()
   {
      return hour;
   }

   public void setHour(int hour)
   {
      this.hour = hour;
   }

   public int getMin()
   {
      return min;
   }

   public void setMin(int min)
   {
      this.min = min;
   }

   public int getSec()
   {
      return sec;
   }

   public void setSec(int sec)
   {
      this.sec = sec;
   }
   
   public long getDuration()
   {
      return duration;
   }

   public void setDuration(long duration)
   {
      this.duration = duration;
   }

   public int getWeekdays()
   {
      return weekdays;
   }
   
   public void setWeekdays(int weekdays)
   {
      this.weekdays = weekdays;
   }
   
   public boolean hasWeekday(int weekday)
   {
      boolean result = false;
      // Numbers outside 1..7 return false. Example with mask 5 (binary 101): weekday 3 tests bit 4
      // and is true, while weekday 2 tests bit 2 and is false.
      if (weekday > 0 && weekday <= 7)
      {
         int bit = 1;
         bit <<= (weekday - 1);
         if ((this.weekdays & bit) > 0)
         {
            result = true;
         }
      }
      return result;
   }

   public boolean hasDay(int day)
   { 
	   // Null counts as no days here, although hasAllDays counts it as all days.
	   return days!=null? days.contains((Integer)day):false;
   }
   
   public boolean hasMonth(int month)
   {
	   // Null allows every month, unlike hasDay.
	   return months!=null? months.contains((Integer)month):true;
   }
   
   public boolean hasYear(int year)
   {
	   return years!=null? years.contains((Integer)year):true;
   }
   
   /**
    * True for a null list or one holding every value 1..31, duplicates allowed. It returns false
    * at the first missing day, so an empty list gives false.
    */
   public boolean hasAllDays()
   {
		boolean all = true;
		if (days != null)
		{
			for (int i=1; i <= 31; i++)
			{
				if (!days.contains(i))
					return false;
			}
		}
		
	   return all;
   }
   
   public boolean hasAllWeekdays()
   {
	   // Only the exact value 127 counts; any bit above the low seven makes it false.
	   return weekdays == 127 ? true : false;
   }
   
   public boolean hasAllMonths()
   {
	   boolean all = true;
		if (months != null)
		{
			for (int i=1; i <= 12; i++)
			{
				if (!months.contains(i))
					return false;
			}
		}
	   
	   return all;
   }

   /**
    * Appends 1..31 without clearing, so days already present end up twice; removeDay then removes
    * only one copy.
    */
   public void setAllDays()
   {
	   if (days == null)
		   days = new ArrayList<Integer>();
	   
		for (int i=1; i <= 31; i++)
		{
		   days.add(i);
		}
   }
   
   /**
    * Leaves an empty list, not null: hasAllDays becomes false, toCronExpression writes an empty
    * day field, and getDaysAsString still shows "all".
    */
   public void removeAllDays()
   {
	   days = new ArrayList<Integer>();
   }
   
   /**
    * Like setAllDays, appends 1..12 to whatever the list already holds.
    */
   public void setAllMonths()
   {
	   if (months == null)
		   months = new ArrayList<Integer>();
	   
		for (int i=1; i <= 12; i++)
		{
			months.add(i);
		}
   }

   /**
    * Empty rather than null, so hasMonth then returns false for every month.
    */
   public void removeAllMonths()
   {
	   months = new ArrayList<Integer>();
   }
   
   
   /**
    * Sets bit weekday-1. There is no range check, so only 1..7 reach the bits that hasWeekday
    * reads.
    */
   public void addWeekday(int weekday)
   {
   	int bit = 1;
   	bit <<= (weekday - 1);
   	weekdays |= bit;
   }
   
   /**
    * Clears bit weekday-1; clearing all seven leaves 0, which getWeekdaysAsString still renders as
    * "all".
    */
   public void removeWeekday(int weekday)
   {
   	int bit = 1;
   	bit <<= (weekday - 1);
   	weekdays &= ~bit;
   }


   /**
    * Days-of-month mode needs the full weekday mask and a non-null days list, even an empty one;
    * every other case, including null days, reports weekday mode.
    */
   public int getDayMode()
   {
	   	if(getWeekdays() == 127 && getDays() != null)
	   		return DAYMODE_DAYSOFMONTH;
	   	else
	   		return DAYMODE_WEEKDAYS;
   }
   

   public int getWeekdaysFlag()
   {
      return weekdaysFlag;
   }

   public void setWeekdaysFlag(int weekdaysFlag)
   {
      this.weekdaysFlag = weekdaysFlag;
   }

   public List<Integer> getDays()
   {
      return days;
   }

   public void setDays(List<Integer> days)
   {
      // Keeps the caller's list object itself, so the caller's later changes show up here; null
      // restores the no-restriction state.
      this.days = days;
   }
   
   
   public String getDurationAsString(Context c)
   {
      // Whole seconds only: the millisecond remainder is dropped, so 500 ms shows as "none".
      int dur = (int)(this.getDuration()/1000);
      String result = null;
      if (dur == 0)
      {
         result = c.getResources().getString(R.string.none);
      }
      else
      {
         int hrs = 0, min = 0;
         // Comparisons are strict: 3725 s gives 1h, then 125 s gives 2m, leaving 5 s, so the
         // result is "1h 2m 5s". Exactly 3600 s skips the hour step and shows "60m", and exactly
         // 60 s shows "60s".
         if (dur > 3600)
         {
            hrs = dur / 3600;
            dur -= (hrs * 3600);
         }
         if (dur > 60)
         {
            min = dur / 60 ;
            dur -= (min * 60);
         }
         // A negative duration passes none of the checks below and yields an empty string.
         StringBuffer sb = new StringBuffer();
         if (hrs > 0)
         {
            sb.append(hrs);
            sb.append("h");
            if (min > 0)
            {
               sb.append(" ");
            }
         }
         if (min > 0)
         {
            sb.append(min);
            sb.append("m");
            if (dur > 0)
            {
               sb.append(" ");
            }
         }
         if (dur > 0)
         {
            sb.append(dur);
            sb.append("s");
         }
         result = sb.toString();
      }
      return result;
   }
   
   /**
    * Comma-joined in list order, unsorted; a null or empty list gives the localized "all" string.
    */
   public String getDaysAsString(Context c)
   {
      StringBuffer sb = null;
      if (this.days != null)
      {
         for (int i : this.days)
         {
            if (sb == null)
            {
               sb = new StringBuffer();
               sb.append(i);
            }
            else
            {
            	sb.append(",");
               sb.append(i);
            }
            
            
         }
      }
      return sb != null ? sb.toString() : c.getResources().getString(R.string.all);
   }
   
   /**
    * Returns weekday numbers, e.g. "1,3" for mask 5, the form the static getWeekdaysAsString turns
    * into names. Both the full mask and mask 0 give "all".
    */
   public String getWeekdaysAsString(Context c)
   {
       StringBuffer sb = null;
	   if (this.weekdays != 127)
       {
           boolean first = true;
           for (int i=1;i<=7; i++)
           {
        	   boolean add = this.hasWeekday(i);
        	   if (add)
        	   {
               if (sb == null )
               {
                  sb = new StringBuffer();
               }
               if (first)
               {
                  first = false;
               }
               else
               {
                  sb.append(",");
               }
               sb.append(i);
        	   }
           }
       }
       return sb != null ? sb.toString() : c.getResources().getString(R.string.all);
   }
   
   /**
    * Same join and "all" fallback as getDaysAsString, applied to months.
    */
   public String getMonthsAsString(Context c)
   {
      StringBuffer sb = null;
      if (this.months != null)
      {
         for (int i : this.months)
         {
            if (sb == null)
            {
               sb = new StringBuffer();
               sb.append(i);
            }
            else
            {
            	sb.append(",");
               sb.append(i);
            }
         }
      }
      return sb != null ? sb.toString() : c.getResources().getString(R.string.all);
   }
   
   public String getYearsAsString(Context c)
   {
      StringBuffer sb = null;
      if (this.years != null)
      {
         for (int i : this.years)
         {
            if (sb == null)
            {
               sb = new StringBuffer();
               sb.append(i);
            }
            else
            {
            	sb.append(",");
               sb.append(i);
            }
         }
      }
      return sb != null ? sb.toString() : c.getResources().getString(R.string.all);
   }
   
   /**
    * Creates the list on first use; duplicates are not checked, so adding a day twice stores it
    * twice.
    */
   public void addDay(int day)
   {
      if (this.days == null)
      {
			this.days = new ArrayList<Integer>();
      }
      this.days.add((Integer)day);
   }
   
   public void removeDay(int day)
   {
   	if (this.days != null)
   	{
   		// The Integer cast selects List.remove(Object), which removes the value rather than the
   		// element at that index, and only its first occurrence.
   		this.days.remove((Integer)day);
   	}
   }

   public List<Integer> getMonths()
   {
      return months;
   }

   public void setMonths(List<Integer> months)
   {
      this.months = months;
   }
   
   public void addMonth(int month)
   {
      if (this.months == null)
      {
			this.months = new ArrayList<Integer>();
      }
      this.months.add((Integer)month);
   }
   
   public void removeMonth(int month)
   {
   	if (this.months != null)
   	{
   		this.months.remove((Integer)month);
   	}
   }

   
   public List<Integer> getYears()
   {
      return years;
   }

   public void setYears(List<Integer> years)
   {
      this.years = years;
   }

   /**
    * Empty rather than null, so hasYear then returns false for every year, while toCronExpression
    * omits the year field.
    */
   public void clearYears()
   {
      this.years = new ArrayList<Integer>();
   }
   
   public void addYear(int year)
   {
      if (this.years == null)
      {
			this.years = new ArrayList<Integer>();
      }
      this.years.add((Integer)year);
   }
   
   public void removeYear(int year)
   {
   	if (this.years != null)
   	{
   		this.years.remove((Integer)year);
   	}
   }

	/**
	 * Tells whether the offsets give an end no earlier than the start. Example: with start
	 * 12:00:00, offsets 0,0,0,1,30,0 end 90 minutes later, so the result is true, while a -1 hour
	 * offset gives false.
	 */
	public boolean checkDuration(int year, int month, int day, int hour, int min, int sec)
	{
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		// Base is year 2000, month index 1 and day 1, at the entry's own start time; Calendar
		// months count from 0.
		startCal.set(2000, 1, 1, getHour(), getMin(), getSec());
		// month+1 and day+1 map a zero offset back onto the base, so all-zero offsets end exactly
		// at the start. Calendar is lenient by default, so overflow rolls over: 75 minutes moves
		// into the next hour.
		endCal.set(year + 2000, month+1, day+1, getHour()+hour, getMin()+min, getSec()+sec);
		
		return (endCal.getTimeInMillis() - startCal.getTimeInMillis()) >= 0 ? true : false;
	}
	
	/**
	 * Stores the span built as in checkDuration, keeping negative spans as they are. A month
	 * offset of 1 moves from month index 1 to 2, which is 29 days because 2000 is a leap year.
	 */
	public void setDuration(int year, int month, int day, int hour, int min, int sec)
	{
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		startCal.set(2000, 1, 1, getHour(), getMin(), getSec());
		endCal.set(year + 2000, month+1, day+1, getHour()+hour, getMin()+min, getSec()+sec);
		duration = endCal.getTimeInMillis() - startCal.getTimeInMillis();
	}
	
	/**
	 * Rebuilds the end time from the same base, adding whole seconds first and then the
	 * millisecond remainder. It reports how far one field moved past its base value, or 0 when it
	 * lies below it.
	 */
	public int getDurationYear()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 1, 1, getHour(), getMin(), getSec());
		// Seconds are added as an int, which holds spans of up to about 68 years.
		cal.add(Calendar.SECOND, (int)(duration/1000));
		cal.setTimeInMillis(cal.getTimeInMillis()+(duration%1000));

		return cal.get(Calendar.YEAR)>=2000? (cal.get(Calendar.YEAR)-2000):0;
	}
	
	public int getDurationMonth()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 1, 1, getHour(), getMin(), getSec());
		cal.add(Calendar.SECOND, (int)(duration/1000));
		cal.setTimeInMillis(cal.getTimeInMillis()+(duration%1000));

		// Example: the 29-day span from a month offset of 1 ends at month index 2, so this gives 1
		// and getDurationDay gives 0.
		return cal.get(Calendar.MONTH)>=1 ?(cal.get(Calendar.MONTH)-1): 0;
	}
	
	public int getDurationDay()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 1, 1, getHour(), getMin(), getSec());
		cal.add(Calendar.SECOND, (int)(duration/1000));
		cal.setTimeInMillis(cal.getTimeInMillis()+(duration%1000));

		// Day offsets count from the base day 1.
		return cal.get(Calendar.DATE)>=1? (cal.get(Calendar.DATE)-1): 0;
	}
	
	public int getDurationHour()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 1, 1, getHour(), getMin(), getSec());
		cal.add(Calendar.SECOND, (int)(duration/1000));
		cal.setTimeInMillis(cal.getTimeInMillis()+(duration%1000));

		// Example: start 12:00:00 with 5,400,000 ms ends at 13:30:00, giving hour 1 here, minute
		// 30 and second 0.
		return cal.get(Calendar.HOUR_OF_DAY)>=getHour()? cal.get(Calendar.HOUR_OF_DAY)-getHour(): 0;
	}
	
	public int getDurationMin()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 1, 1, getHour(), getMin(), getSec());
		cal.add(Calendar.SECOND, (int)(duration/1000));
		cal.setTimeInMillis(cal.getTimeInMillis()+(duration%1000));

		return cal.get(Calendar.MINUTE)>=getMin()? cal.get(Calendar.MINUTE)-getMin(): 0;
	}
	
	public int getDurationSec()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 1, 1, getHour(), getMin(), getSec());
		cal.add(Calendar.SECOND, (int)(duration/1000));
		cal.setTimeInMillis(cal.getTimeInMillis()+(duration%1000));

		return cal.get(Calendar.SECOND)>=getSec()? cal.get(Calendar.SECOND)-getSec(): 0;
	}
	
	/**
	 * Time of day once the duration has passed; start 23:30 with one hour gives hour 0 because the
	 * day rolls over.
	 */
	public int getStopHour()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 1, 1, getHour(), getMin(), getSec());
		cal.add(Calendar.SECOND, (int)(duration/1000));
		cal.setTimeInMillis(cal.getTimeInMillis()+(duration%1000));
		
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	
	public int getStopMin()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 1, 1, getHour(), getMin(), getSec());
		cal.add(Calendar.SECOND, (int)(duration/1000));
		cal.setTimeInMillis(cal.getTimeInMillis()+(duration%1000));

		return cal.get(Calendar.MINUTE);
	}
	
	public int getStopSec()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 1, 1, getHour(), getMin(), getSec());
		cal.add(Calendar.SECOND, (int)(duration/1000));
		cal.setTimeInMillis(cal.getTimeInMillis()+(duration%1000));

		return cal.get(Calendar.SECOND);
	}
	
	
	/**
	 * Lists are copied element by element, so later edits to either entry's lists stay separate.
	 * The calendar node is shared, and year, month and day stay 0 in the copy.
	 */
	public ScheduleEntry getCopy()
	{
		ScheduleEntry se = new ScheduleEntry();
		
		se.id = this.id;
		se.hour = this.hour;
		se.min = this.min;
		se.sec = this.sec;
		se.duration = this.duration;
		se.weekdays = this.weekdays;
		se.weekdaysFlag = this.weekdaysFlag;
		if (this.days!=null)
		{
			se.days = new ArrayList<Integer>();
			for (int x : this.days)
			{
				se.days.add(x);
			}
		}
		if (this.months!=null)
		{
			se.months= new ArrayList<Integer>();
			for (int x : this.months)
			{
				se.months.add(x);
			}
		}
		if (this.years!=null)
		{
			se.years= new ArrayList<Integer>();
			for (int x : this.years)
			{
				se.years.add(x);
			}
		}
		
		// With a null node, the copy keeps the node its own constructor created, and
		// executeOnDaysInCal stays false.
		if (this.calendarNode!=null)
		{
			se.calendarNode= this.calendarNode;
			se.executeOnDaysInCal = this.executeOnDaysInCal;
		}

		return se;
	}
	
	
	/**
	 * Unlike getCopy, this assigns the list references directly, so both entries share days,
	 * months and years and addDay on one changes the other. year, month and day are left
	 * untouched.
	 */
	public void injectValues(ScheduleEntry se)
	{
		this.id = se.id;
		this.hour = se.hour;
		this.min = se.min;
		this.sec = se.sec;
		this.duration = se.duration;
		this.weekdays =se.weekdays;
		this.weekdaysFlag = se.weekdaysFlag;
		this.days = se.days;
		this.months= se.months;
		this.years= se.years;
		this.calendarNode= se.calendarNode;
		this.executeOnDaysInCal = se.executeOnDaysInCal;
	}

   @Override
   public String toString()
   {
      // Unpadded debug text such as "12:0:0, dur=0, wd=127, days=null, ..."; days prints only its
      // size, while months and years print their contents.
      StringBuilder sb = new StringBuilder();
      sb.append(this.hour);
      sb.append(":");
      sb.append(this.min);
      sb.append(":");
      sb.append(this.sec);
      sb.append(", dur=");
      sb.append(this.duration);
      sb.append(", wd=");
      sb.append(this.weekdays);
      sb.append(", days=");
      // Null values are appended as the text "null".
      sb.append(this.days!=null ? Integer.valueOf(this.days.size()) : (Integer)null);
      sb.append(", months=");
      sb.append(this.months!=null ? this.months : (Integer)null);
      sb.append(", years=");
      sb.append(this.years!=null ? this.years : (Integer)null);
      sb.append(", cal=");
      sb.append(this.calendarNode!=null ? this.calendarNode.name : (String)null);
      return sb.toString();
   }

   /**
    * Start and end pair; getTimeEntries is the only member typed with it.
    */
   class TimeEntry
   {
      Date startTime;
      Date endTime;
   }

public FoxCalendar getCalendarNode() {
	return calendarNode;
}

/**
 * Null is accepted; getCalendarString then returns "none", while getCalendarNameString requires a
 * non-null node.
 */
public void setCalendarNode(FoxCalendar calendarNode) {
	this.calendarNode = calendarNode;
}

/**
 * Reads the same field as getExecuteOnDaysInCal.
 */
public boolean isExecuteOnDaysInCal() {
	return executeOnDaysInCal;
}

public void setExecuteOnDaysInCal(boolean executeOnDaysInCal) {
	this.executeOnDaysInCal = executeOnDaysInCal;
}
}
