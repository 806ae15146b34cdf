/*
 * Turns a date string into a birthday and derives from it a display text, the days until the next
 * occurrence, an age, a western sign and, for dates with a year, an animal and element from a
 * fixed table. The constructor fixes two formats from the saved or system date pattern: a full one
 * and one with the year removed. parseDate must run first. It chooses a field order by trying
 * regexes in turn, parses the input, normalizes the result and fills the shared fields (calendar,
 * status, years, daysLeft, birthYear, shortDate) that the getters read. Any failure sets status to
 * "No date", which the sign getters check before touching calendar, and each call overwrites the
 * previous result.
 */
package com.galnotec.vid_lite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateInfo {

    /**
     * Text form of the days until the next birthday; it stays "365" until a parse reaches the day
     * count, and a later failed parse leaves the earlier value.
     */
    String daysLeft = "365";
    /**
     * Text returned by a successful parseDate: the date in the display format, or in the year-free
     * format when the input had no year.
     */
    private String formatted = "";
	/**
	 * Holds the parsed birthday after parseDate and is replaced on each call. It ends with the
	 * birth year, or the current year for year-free input, and the sign getters read it, so they
	 * need a prior parse.
	 */
	private Calendar calendar;
    private int currentYear = 0;
    /**
     * Year of birth from the last parse whose input had a year; 0 marks year-free input, and
     * getNextBirthdaySign then returns empty strings.
     */
    private int birthYear = 0;
    /**
     * Age reached on the next birthday, or today when the day count is 0; for year-free input it
     * is -2, or -1 once this year's date has passed.
     */
    public int years;
    public String formatHint = "";
    public String dateHint = "";
    /**
     * "yyyy-MM-dd" or "MM-dd" text of the parsed date, or "No date" after a failure; getters
     * compare against that exact string.
     */
    private String status = "";
    /**
     * The parsed date in the year-free format, even when the input had a year; parseShortDate
     * returns it.
     */
    private String shortDate = "";
    Context context;
	SharedPreferences preferences;
	/**
	 * Pattern that keeps the year, used for dates that carry one.
	 */
	private SimpleDateFormat displayFormat;
	/**
	 * Display pattern with its year part removed, used for year-free output and for shortDate.
	 */
	private SimpleDateFormat parseFormat;
    // 0: the date has no year, 1: the date has a year
    private int dateOrder = -1;


	/**
	 * Reads the pattern saved under "SdfApp". When it is absent or empty, it falls back to the
	 * system "date_format" setting and then to "dd MMM yyyy", and it saves the choice so later
	 * instances skip the lookup.
	 */
	public DateInfo(Context context){
		this.context=context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String displayPattern = preferences.getString("SdfApp", "");
		String parsePattern;
		if (displayPattern == null || displayPattern.contentEquals("")) {
			displayPattern = Settings.System.getString(context.getContentResolver(), "date_format");
			if (displayPattern==null) {
				displayPattern="dd MMM yyyy";
			}
			preferences.edit().putString("SdfApp",displayPattern).apply();
		}
		// Removes the first year field together with a preceding comma, spaces or separators and
		// one following separator: "dd MMM yyyy" becomes "dd MMM", "yyyy-MM-dd" becomes "MM-dd"
		// and "MM/dd/yyyy" becomes "MM/dd".
		parsePattern = displayPattern.replaceFirst("\\,?\\s*[-\\/]*y{2,4}[\\/-]?","");
		// Then drop the first "--" and the first "EEE, " weekday prefix, so the year-free pattern
		// keeps day and month.
		parsePattern=parsePattern.replaceFirst("--","");
		parsePattern=parsePattern.replaceFirst("EEE,\\s","");
		// Both formats use the default locale, so month names follow the device language.
		displayFormat = new SimpleDateFormat(displayPattern,Locale.getDefault());
		parseFormat = new SimpleDateFormat(parsePattern,Locale.getDefault());
	}

    /**
     * Returns the formatted date, or "No date" when nothing fits or a step throws. Regexes run
     * from year-first forms down to bare digits, and the first match decides both the
     * SimpleDateFormat pattern and dateOrder. Input that matches none is read as Unix seconds.
     */
    @SuppressLint("SimpleDateFormat")
    public String parseDate(String input) {
        // Month-first default, kept by the month-first branch and by the day-first branch in a US
        // locale.
        String pattern = "MM-dd-yy";
        Date date;
        try {
            // Dots, slashes and commas all become dashes, so "25.08.1990" and "25/08/1990" are
            // matched as "25-08-1990", which the day-first pattern below takes.
            input = input.replaceAll("[\\.\\/,]", "-");

            // Four-digit year, then month and day. The trailing ".*" lets text such as a time
            // follow, since parse stops after the pattern. The lookahead lets a one-digit day
            // match only at the end of input. A four-digit year is read literally even under "yy",
            // so "1992-11-05" keeps 1992.
            Pattern ptn = Pattern.compile("^((?:19|20)(?:\\d{2}))-(0?[1-9]|1[012])-(0?[1-9](?!\\d|.)|[12][0-9]|3[01])(?!\\d).*$");
            Matcher matcher = ptn.matcher(input);
            if (matcher.matches()) {
                pattern = "yy-MM-dd";
                dateOrder=1;
            } else {

                //1992-22-11
                ptn = Pattern.compile("(19|20)?\\d\\d\\-(0?[1-9]|[12][0-9]|3[01])\\-(0?[1-9]|1[012])$");
                matcher = ptn.matcher(input);

                if (matcher.matches()) {
                    pattern = "yy-dd-MM";
                    dateOrder=1;
                } else {

                    //"0000-01-01"
                    ptn = Pattern.compile("0000-(0?[1-9]|1[012])\\-(0?[1-9]|[12][0-9]|3[01])");
                    matcher = ptn.matcher(input);
                    if (matcher.matches()) {
                        input = input.replaceFirst("0000-", "");
                        pattern = "MM-dd";
                        dateOrder=0;
                    } else {

                        //22-01-2014
                        ptn = Pattern.compile("(0?[1-9]|[12][0-9]|3[01])\\-(0?[1-9]|1[012])\\-(19|20)?\\d\\d");
                        // Ambiguous input such as "05-06-2014" matches here before the month-first
                        // pattern below. That pattern therefore catches only input whose second
                        // field is above 12, as in "01-22-2014".
                        matcher = ptn.matcher(input);

                        if (matcher.matches()) {
                            // In a US locale, day-first-looking input keeps the month-first
                            // default. So "05-06-2014" is 6 May there and 5 June elsewhere. A
                            // first field above 12 can only be a day, as in "22-01-2014".
                            if (!Locale.getDefault().getCountry().toUpperCase().contentEquals("US")
                                    || Integer.parseInt(matcher.group(1)) > 12) {
                                pattern = "dd-MM-yy";
                            }
                            dateOrder=1;
                        } else {


                            //01-22-2014
                            ptn = Pattern.compile("(0?[1-9]|1[012])\\-(0?[1-9]|[12][0-9]|3[01])\\-(19|20)?\\d\\d");
                            matcher = ptn.matcher(input);
                            if (matcher.matches()) {
                                // pattern is still "MM-dd-yy" here.
                                dateOrder=1;
                            } else {

                                //08-25
                                ptn = Pattern.compile("^(0?[1-9]|1[012])\\-(0?[1-9]|[12][0-9]|3[01])$");
                                // A year-free pair with both fields 12 or less, such as "05-08",
                                // lands here as 8 May. Only a first field above 12, such as
                                // "25-08", reaches the day-month pattern below.
                                matcher = ptn.matcher(input);
                                if (matcher.matches()) {
                                    pattern = "MM-dd";
                                    dateOrder=0;
                                } else {

                                    //25-08
                                    ptn = Pattern.compile("^(0?[1-9](?!\\d)|[12][0-9]|3[01])-(0?[1-9]|1[012])$");
                                    matcher = ptn.matcher(input);
                                    if (matcher.matches()) {
                                        pattern = "dd-MM";
                                        dateOrder=0;
                                    } else {

                                        //--08-25
                                        ptn = Pattern.compile("\\-{2}(0?[1-9]|1[012])\\-(0?[1-9]|[12][0-9]|3[01])$");
                                        // Year-free forms with a double-dash placeholder on either
                                        // side, "--08-25" and "25-08--". The dashes stay in the
                                        // pattern so they are consumed as literals.
                                        matcher = ptn.matcher(input);
                                        if (matcher.matches()) {
                                            pattern = "--MM-dd";
                                            dateOrder=0;
                                        } else {

                                            ptn = Pattern.compile("^(0?[1-9]|[12][0-9]|3[01])\\-(0?[1-9]|1[012])\\-{2}$");
                                            matcher = ptn.matcher(input);
                                            if (matcher.matches()) {
                                                pattern = "dd-MM--";
                                                dateOrder=0;
                                            } else {

                                                //19991225
                                                ptn = Pattern.compile("^(19|20)\\d\\d(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])$");
                                                // Eight bare digits are tried year-first, so
                                                // "19991225" is 25 December 1999. "25121999" fails
                                                // the 19/20 prefix and falls to the day-first test.
                                                matcher = ptn.matcher(input);
                                                if (matcher.matches()) {
                                                    pattern = "yyyyMMdd";
                                                    dateOrder=1;
                                                } else {

                                                    //25121999
                                                    ptn = Pattern.compile("^(0[1-9]|[12][0-9]|3[01])(0[1-9]|1[012])(19|20)\\d\\d$");
                                                    matcher = ptn.matcher(input);

                                                    if (matcher.matches()) {
                                                        pattern = "ddMMyyyy";
                                                        dateOrder=1;
                                                    } else {

                                                        //0325
                                                        ptn = Pattern.compile("(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])");
                                                        // Four bare digits are read as month then day, so
                                                        // "0325" is 25 March.
                                                        matcher = ptn.matcher(input);

                                                        if (matcher.matches()) {
                                                            pattern = "MMdd";
                                                            dateOrder=0;
                                                        } else {
                                                            // Anything else is taken as Unix seconds;
                                                            // non-numeric text makes Long.parseLong throw, and
                                                            // the catch turns that into "No date".
                                                            pattern = "unix";
                                                            dateOrder=1;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Seconds times 1000 gives the milliseconds Date expects.
            if (pattern.contentEquals("unix"))
                date = new Date(Long.parseLong(input) * 1000);
            else
                date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(input);

            // calendar first holds the current instant to read this year, then receives the parsed
            // date below.
            calendar = Calendar.getInstance();
            currentYear = calendar.get(Calendar.YEAR);

            Calendar today = Calendar.getInstance(Locale.getDefault());
            // Together with today, this forms the accepted range for dates that carry a year.
            Calendar hundredYearsAgo = Calendar.getInstance();
            hundredYearsAgo.add(Calendar.YEAR,-100);

            // Year-free dates take the current year, so the day count and the sign lookups use
            // this year's occurrence.
            if (dateOrder==0) {
                calendar.setTime(date);
                calendar.set(Calendar.YEAR,currentYear);
                birthYear=0;
            } else {
                calendar.setTime(date);
                // A date in the future or more than 100 years back is treated as a wrong field
                // order, and the year-first and day-first readings are swapped. A two-digit year
                // gets a century near the present, so "22-01-30" read day-first can land in the
                // future, and the retry reads it year-first as day 30 of January.
                if (calendar.after(today)||calendar.before(hundredYearsAgo)) {
                    if (pattern.contentEquals("yy-MM-dd")) {
                        Date date1 = new SimpleDateFormat("dd-MM-yy").parse(input);
                        calendar.setTime(date1);
                        if (calendar.after(today)||calendar.before(hundredYearsAgo)) {
                            // Calendar.setTime(null) throws NullPointerException, and the catch
                            // handles it, so a date still out of range after the swap ends as "No
                            // date". Patterns other than the three named here keep an out-of-range
                            // date.
                            calendar.setTime(null);
                        }
                    }
                    if (pattern.contentEquals("dd-MM-yy")) {
                        Date date1 = new SimpleDateFormat("yy-MM-dd").parse(input);
                        calendar.setTime(date1);
                        if (calendar.after(today)||calendar.before(hundredYearsAgo)) {
                            calendar.setTime(null);
                        }
                    }
                    // Unix seconds have no other reading, so an out-of-range value is rejected
                    // outright.
                    if (pattern.contentEquals("unix")) {
                        calendar.setTime(null);
                    }
                }
                birthYear=calendar.get(Calendar.YEAR);
            }

            // Only hours and minutes are cleared; today keeps its seconds and milliseconds, which
            // the rounding below absorbs.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);

            // Year-free input uses the year-free format for both texts, and years gets the -2
            // marker.
            if (dateOrder==0) {
                formatted=parseFormat.format(calendar.getTime());
                shortDate = formatted;
                this.status=(new SimpleDateFormat("MM-dd",Locale.getDefault())).format(calendar.getTime());
                years=-2;
            } else {
                formatted=displayFormat.format(calendar.getTime());
                shortDate = parseFormat.format(calendar.getTime());
                this.status=(new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())).format(calendar.getTime());
                // Birth year subtracted from this year; the adjustment below turns it into the age
                // at the next birthday.
                years=today.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
            }

            // Moves the birthday into this year to count days. A lenient Calendar turns 29
            // February into 1 March in a year without it.
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            // Both are local midnights (today's with its seconds), so the rounded difference is
            // the number of days, also across a summer-time change. Today 1 March, birthday 10
            // March: 9.
            Long days = Math.round((calendar.getTimeInMillis() - today.getTimeInMillis()) / 86400000d);
            // A negative count means this year's birthday has passed. The count moves to next year
            // and years grows by one. Today 20 March, birthday 10 March: -10 becomes 355 (356
            // across a 29 February), and an age of 34 becomes 35.
            if (days<0) {
                calendar.add(Calendar.YEAR,1);
                days = Math.round((calendar.getTimeInMillis() - today.getTimeInMillis()) / 86400000d);
                years++;
            }
            // Locale.US keeps ASCII digits whatever the device language.
            daysLeft = String.format(Locale.US,"%d",days);
            // Puts the birth year back, or the current year for year-free input, so getCalendar
            // and the sign getters see the birth date rather than the next occurrence.
            int yearToset=currentYear;
            if (birthYear!=0) yearToset=birthYear; 
            calendar.set(Calendar.YEAR, yearToset);

        } catch (Exception ignored) {
            // Reached on an unmatched or unparsable string, non-numeric Unix input or a rejected
            // range. Fields assigned before the failing step keep their new values, and the rest
            // keep values from earlier calls.
            this.status="No date";
            return this.status;
        }
        return formatted;
    }

    /**
     * Runs the full parse for its side effects and returns the year-free text. After a failure
     * shortDate is not reassigned, so this returns its earlier value, which is "" on a fresh
     * instance.
     */
    public String parseShortDate(String s) {
        this.parseDate(s);
        return this.shortDate;
    }

    public String getDaysLeft() {
        return daysLeft;
    }

    /**
     * Passes the birth date with its birth year to chineseZodiac. Year-free or failed input gives
     * four empty strings, while a table hit gives five entries.
     */
    public String[] getNextBirthdaySign() {
        if (birthYear!=0&& !status.contentEquals("No date")) {
            calendar.set(Calendar.YEAR, birthYear);
            return chineseZodiac(calendar.getTime());
        }
        else {
            return new String[]{"", "", "", ""};
        }
    }

    public String getStatus() {
        return status;
    }

    /**
     * Reads day and zero-based month from calendar, so it must follow a parseDate call; for
     * year-free input calendar holds this year's date with the same day and month.
     */
    public String[] getZodiacInfo() {

        if (this.status.contentEquals("No date")) return new String[]{"", "", "", ""};
        else
            return zodiacSign(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH));
    }

    /**
     * Returns the live instance, so changes made by a caller alter what the sign getters read
     * afterwards.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public int getYears() {
        return years;
    }

    /**
     * Returns the drawable id as text, the localized sign name, the localized element name and a
     * short key, all chosen by day of year.
     */
    private String[] zodiacSign(int day, int month) {

        // month is zero-based, so the value is month * 100 + day
        int sign_start = day + 100 * month;

        // Values 21 to 1121 (21 January to 21 December) go through the chain below. Everything
        // else, 1 to 20 January and 22 to 31 December, wraps round the year to the koz branch.
        if ((sign_start<=1121)&&(sign_start>=21)) {

            // Each test is an exclusive upper bound, so a branch runs up to the day before the
            // next bound. 121 is 21 February, so vod covers 21 January to 20 February, and 215 (15
            // March) lands in the ryb branch.
            if(sign_start < 121){

                String signName = context.getString(R.string.zod_vodol);
                String element = context.getString(R.string.air);

                return new String[]{String.valueOf(R.drawable.vod),signName,element,"vod"};}
            else if(sign_start < 221){

                String signName = context.getString(R.string.zod_ryby);
                String element = context.getString(R.string.wat);


                return new String[]{String.valueOf(R.drawable.ryb),signName,element,"ryb"};}
            else if(sign_start < 321){

                String signName = context.getString(R.string.zod_oven);
                String element = context.getString(R.string.fire);


                return new String[]{String.valueOf(R.drawable.ovn),signName,element,"ove"};}
            else if(sign_start < 421){

                String signName = context.getString(R.string.zod_telez);
                String element = context.getString(R.string.erth);


                return new String[]{String.valueOf(R.drawable.tel),signName,element,"tel"};}
            else if(sign_start < 521){

                String signName = context.getString(R.string.zod_bliz);
                String element = context.getString(R.string.air);


                return new String[]{String.valueOf(R.drawable.bli),signName,element,"bli"};}
            else if(sign_start < 623){

                String signName = context.getString(R.string.zod_rak);
                String element = context.getString(R.string.wat);


                return new String[]{String.valueOf(R.drawable.rak),signName,element,"rak"};}
            else if(sign_start < 723){

                String signName = context.getString(R.string.zod_lev);
                String element = context.getString(R.string.fire);


                return new String[]{String.valueOf(R.drawable.lev),signName,element,"lev"};}
            else if(sign_start < 824){

                String signName = context.getString(R.string.zod_deva);
                String element = context.getString(R.string.erth);


                return new String[]{String.valueOf(R.drawable.dev),signName,element,"dev"};}
            else if(sign_start < 924){

                String signName = context.getString(R.string.zod_vesy);
                String element = context.getString(R.string.air);


                return new String[]{String.valueOf(R.drawable.ves),signName,element,"ves"};}
            else if(sign_start < 1022){

                String signName = context.getString(R.string.zod_scorp);
                String element = context.getString(R.string.wat);


                return new String[]{String.valueOf(R.drawable.sco),signName,element,"sco"};}
            else if(sign_start < 1122){

                String signName = context.getString(R.string.zod_strel);
                String element = context.getString(R.string.fire);

                return new String[]{String.valueOf(R.drawable.str),signName,element,"str"};}
            else return new String[]{"","","",""};
        }
        else {

            String signName = context.getString(R.string.zod_kozer);
            String element = context.getString(R.string.erth);


            return new String[]{String.valueOf(R.drawable.koz),signName,element,"koz"};
        }

    }

    /**
     * Finds the table row whose span holds d and looks up the animal and element names as
     * resources through getIdentifier. Each name must therefore exist as a drawable, string or
     * color in the app package. It returns the drawable id, the localized animal, the localized
     * element, the element color id and the animal key.
     */
    private String[] chineseZodiac(Date d) {

        String animal="";
        String element="";
        // Table bounds parse to default-locale midnights, the same form as the d built in
        // parseDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

        try {
            // Both tests are strict, so a row matches from the day after its first date to the day
            // before its second. Rows are tried top to bottom, and the first match wins.
            if(d.after(sdf.parse("1912-02-17")) && d.before(sdf.parse("1913-02-06"))){
                animal="rat"; element="wat"; } else
            if(d.after(sdf.parse("1913-02-05")) && d.before(sdf.parse("1914-01-26"))) {
                animal="ox"; element="wat";} else
            if(d.after(sdf.parse("1914-01-25")) && d.before(sdf.parse("1915-02-14"))) {
                animal="tiger"; element="woo";} else
            if(d.after(sdf.parse("1915-02-13")) && d.before(sdf.parse("1916-02-03"))) {
                animal="rabbit"; element="woo";} else
            if(d.after(sdf.parse("1916-02-02")) && d.before(sdf.parse("1917-01-23"))) {
                animal="dragon"; element="fire";} else
            if(d.after(sdf.parse("1917-01-22")) && d.before(sdf.parse("1918-02-11"))) {
                animal="snake"; element="fire";} else
            if(d.after(sdf.parse("1918-02-10")) && d.before(sdf.parse("1919-02-01"))) {
                animal="horse"; element="erth";} else
            if(d.after(sdf.parse("1919-01-31")) && d.before(sdf.parse("1920-02-20"))) {
                animal="koza"; element="erth";} else
            if(d.after(sdf.parse("1920-02-19")) && d.before(sdf.parse("1921-02-08"))) {
                animal="monkey"; element="metal";} else
            if(d.after(sdf.parse("1921-02-07")) && d.before(sdf.parse("1922-01-28"))) {
                animal="rooster"; element="metal";} else
            if(d.after(sdf.parse("1922-01-27")) && d.before(sdf.parse("1923-02-16"))) {
                animal="dog"; element="wat"; } else
            if(d.after(sdf.parse("1923-02-15")) && d.before(sdf.parse("1924-02-05"))) {
                animal="pig"; element="wat";} else
            if(d.after(sdf.parse("1924-02-04")) && d.before(sdf.parse("1925-01-25"))) {
                animal="rat"; element="woo";} else
            if(d.after(sdf.parse("1925-01-24")) && d.before(sdf.parse("1926-02-13"))) {
                animal="ox"; element="woo";} else
            if(d.after(sdf.parse("1926-02-12")) && d.before(sdf.parse("1927-02-02"))) {
                animal="tiger"; element="fire";} else
            if(d.after(sdf.parse("1927-02-01")) && d.before(sdf.parse("1928-01-23"))) {
                animal="rabbit"; element="fire";} else
            if(d.after(sdf.parse("1928-01-22")) && d.before(sdf.parse("1929-02-10"))) {
                animal="dragon"; element="erth";} else
            if(d.after(sdf.parse("1929-02-09")) && d.before(sdf.parse("1930-01-30"))) {
                animal="snake"; element="erth";} else
            if(d.after(sdf.parse("1930-01-29")) && d.before(sdf.parse("1931-02-17"))) {
                animal="horse"; element="metal";} else
            if(d.after(sdf.parse("1931-02-16")) && d.before(sdf.parse("1932-02-06"))) {
                animal="koza"; element="metal";} else
            if(d.after(sdf.parse("1932-02-05")) && d.before(sdf.parse("1933-01-26"))) {
                animal="monkey"; element="wat";} else
            if(d.after(sdf.parse("1933-01-25")) && d.before(sdf.parse("1934-02-14"))) {
                animal="rooster"; element="wat";} else
            if(d.after(sdf.parse("1934-02-13")) && d.before(sdf.parse("1935-02-04"))) {
                animal="dog"; element="woo";} else
            if(d.after(sdf.parse("1935-02-03")) && d.before(sdf.parse("1936-01-24"))) {
                animal="pig"; element="woo";} else
            if(d.after(sdf.parse("1936-01-23")) && d.before(sdf.parse("1937-02-11"))) {
                animal="rat"; element="fire";} else
            if(d.after(sdf.parse("1937-02-10")) && d.before(sdf.parse("1938-01-31"))) {
                animal="ox"; element="fire";} else
            if(d.after(sdf.parse("1938-01-30")) && d.before(sdf.parse("1939-02-19"))) {
                animal="tiger"; element="erth";} else
            if(d.after(sdf.parse("1939-02-18")) && d.before(sdf.parse("1940-02-08"))) {
                animal="rabbit"; element="erth";} else
            if(d.after(sdf.parse("1940-02-07")) && d.before(sdf.parse("1941-01-27"))) {
                animal="dragon"; element="metal";} else
            if(d.after(sdf.parse("1941-01-26")) && d.before(sdf.parse("1942-02-15"))) {
                animal="snake"; element="metal";} else
            if(d.after(sdf.parse("1942-02-14")) && d.before(sdf.parse("1943-02-05"))) {
                animal="horse"; element="wat";} else
            if(d.after(sdf.parse("1943-02-04")) && d.before(sdf.parse("1944-01-25"))) {
                animal="koza"; element="wat";} else
            if(d.after(sdf.parse("1944-01-24")) && d.before(sdf.parse("1945-02-13"))) {
                animal="monkey"; element="woo";} else
            if(d.after(sdf.parse("1945-02-12")) && d.before(sdf.parse("1946-02-02"))) {
                animal="rooster"; element="woo";} else
            if(d.after(sdf.parse("1946-02-01")) && d.before(sdf.parse("1947-01-22"))) {
                animal="dog"; element="fire";} else
            if(d.after(sdf.parse("1947-01-21")) && d.before(sdf.parse("1948-02-10"))) {
                animal="pig"; element="fire";} else
            if(d.after(sdf.parse("1948-02-09")) && d.before(sdf.parse("1949-01-29"))) {
                animal="rat"; element="erth";} else
            if(d.after(sdf.parse("1949-01-28")) && d.before(sdf.parse("1950-02-17"))) {
                animal="ox"; element="erth";} else
            if(d.after(sdf.parse("1950-02-16")) && d.before(sdf.parse("1951-02-06"))) {
                animal="tiger"; element="metal";} else
            if(d.after(sdf.parse("1951-02-05")) && d.before(sdf.parse("1952-01-27"))) {
                animal="rabbit"; element="metal";} else
            if(d.after(sdf.parse("1952-01-26")) && d.before(sdf.parse("1953-02-14"))) {
                animal="dragon"; element="wat";} else
            if(d.after(sdf.parse("1953-02-13")) && d.before(sdf.parse("1954-02-04"))) {
                animal="snake"; element="wat";} else
            if(d.after(sdf.parse("1954-02-03")) && d.before(sdf.parse("1955-01-24"))) {
                animal="horse"; element="woo";} else
            if(d.after(sdf.parse("1955-01-23")) && d.before(sdf.parse("1956-02-12"))) {
                animal="koza"; element="woo";} else
            if(d.after(sdf.parse("1956-02-11")) && d.before(sdf.parse("1957-01-31"))) {
                animal="monkey"; element="fire";} else
            if(d.after(sdf.parse("1957-1-29")) && d.before(sdf.parse("1958-02-18"))) {
                animal="rooster"; element="fire";} else
            if(d.after(sdf.parse("1958-02-17")) && d.before(sdf.parse("1959-02-08"))) {
                animal="dog"; element="erth";} else
            if(d.after(sdf.parse("1959-02-07")) && d.before(sdf.parse("1960-01-28"))) {
                animal="pig"; element="erth";} else
            if(d.after(sdf.parse("1960-01-27")) && d.before(sdf.parse("1961-02-15"))) {
                animal="rat"; element="metal";} else
            if(d.after(sdf.parse("1961-02-14")) && d.before(sdf.parse("1962-02-05"))) {
                animal="ox"; element="metal";} else
            if(d.after(sdf.parse("1962-02-04")) && d.before(sdf.parse("1963-01-25"))) {
                animal="tiger"; element="wat";} else
            if(d.after(sdf.parse("1963-01-24")) && d.before(sdf.parse("1964-02-13"))) {
                animal="rabbit"; element="wat";} else
            if(d.after(sdf.parse("1964-02-12")) && d.before(sdf.parse("1965-02-02"))) {
                animal="dragon"; element="woo";} else
            if(d.after(sdf.parse("1965-02-01")) && d.before(sdf.parse("1966-01-21"))) {
                animal="snake"; element="woo";} else
            if(d.after(sdf.parse("1966-01-20")) && d.before(sdf.parse("1967-02-09"))) {
                animal="horse"; element="fire";} else
            if(d.after(sdf.parse("1967-02-08")) && d.before(sdf.parse("1968-01-30"))) {
                animal="koza"; element="fire";} else
            if(d.after(sdf.parse("1968-01-29")) && d.before(sdf.parse("1969-02-17"))) {
                animal="monkey"; element="erth";} else
            if(d.after(sdf.parse("1969-02-16")) && d.before(sdf.parse("1970-02-06"))) {
                animal="rooster"; element="erth";} else
            if(d.after(sdf.parse("1970-02-05")) && d.before(sdf.parse("1971-01-27"))) {
                animal="dog"; element="metal";} else
            if(d.after(sdf.parse("1971-01-26")) && d.before(sdf.parse("1972-02-15"))) {
                animal="pig"; element="metal";} else
            if(d.after(sdf.parse("1972-02-14")) && d.before(sdf.parse("1973-02-03"))) {
                animal="rat"; element="wat";} else
            if(d.after(sdf.parse("1973-02-02")) && d.before(sdf.parse("1974-01-23"))) {
                animal="ox"; element="wat";} else
            if(d.after(sdf.parse("1974-01-22")) && d.before(sdf.parse("1975-02-11"))) {
                animal="tiger"; element="woo";} else
            if(d.after(sdf.parse("1975-02-10")) && d.before(sdf.parse("1976-01-31"))) {
                animal="rabbit"; element="woo";} else
            if(d.after(sdf.parse("1976-01-30")) && d.before(sdf.parse("1977-02-18"))) {
                animal="dragon"; element="fire";} else
            if(d.after(sdf.parse("1977-02-17")) && d.before(sdf.parse("1978-02-07"))) {
                animal="snake"; element="fire";} else
            if(d.after(sdf.parse("1978-02-06")) && d.before(sdf.parse("1979-01-28"))) {
                animal="horse"; element="erth";} else
            if(d.after(sdf.parse("1979-01-27")) && d.before(sdf.parse("1980-02-16"))) {
                animal="koza"; element="erth";} else
            if(d.after(sdf.parse("1980-02-15")) && d.before(sdf.parse("1981-02-05"))) {
                animal="monkey"; element="metal";} else
            if(d.after(sdf.parse("1981-02-04")) && d.before(sdf.parse("1982-01-25"))) {
                animal="rooster"; element="metal";} else
            if(d.after(sdf.parse("1982-01-24")) && d.before(sdf.parse("1983-02-13"))) {
                animal="dog"; element="wat";} else
            if(d.after(sdf.parse("1983-02-12")) && d.before(sdf.parse("1984-02-02"))) {
                animal="pig"; element="wat";} else
            if(d.after(sdf.parse("1984-02-01")) && d.before(sdf.parse("1985-02-20"))) {
                animal="rat"; element="woo";} else
            if(d.after(sdf.parse("1985-02-19")) && d.before(sdf.parse("1986-02-09"))) {
                animal="ox"; element="woo";} else
            if(d.after(sdf.parse("1986-02-08")) && d.before(sdf.parse("1987-01-29"))) {
                animal="tiger"; element="fire";} else
            if(d.after(sdf.parse("1987-01-28")) && d.before(sdf.parse("1988-02-17"))) {
                animal="rabbit"; element="fire";} else
            if(d.after(sdf.parse("1988-02-16")) && d.before(sdf.parse("1989-02-06"))) {
                animal="dragon"; element="erth";} else
            if(d.after(sdf.parse("1989-02-05")) && d.before(sdf.parse("1990-01-27"))) {
                animal="snake"; element="erth";} else
            if(d.after(sdf.parse("1990-01-26")) && d.before(sdf.parse("1991-02-15"))) {
                animal="horse"; element="metal";} else
            if(d.after(sdf.parse("1991-02-14")) && d.before(sdf.parse("1992-02-04"))) {
                animal="koza"; element="metal";} else
            if(d.after(sdf.parse("1992-02-03")) && d.before(sdf.parse("1993-01-23"))) {
                animal="monkey"; element="wat";} else
            if(d.after(sdf.parse("1993-01-22")) && d.before(sdf.parse("1994-02-10"))) {
                animal="rooster"; element="wat";} else
            if(d.after(sdf.parse("1994-02-09")) && d.before(sdf.parse("1995-01-31"))) {
                animal="dog"; element="woo";} else
            if(d.after(sdf.parse("1995-01-29")) && d.before(sdf.parse("1996-02-19"))) {
                animal="pig"; element="woo";} else
            if(d.after(sdf.parse("1996-02-18")) && d.before(sdf.parse("1997-02-07"))) {
                animal="rat"; element="fire";} else
            if(d.after(sdf.parse("1997-02-06")) && d.before(sdf.parse("1998-01-28"))) {
                animal="ox"; element="fire";} else
            if(d.after(sdf.parse("1998-01-27")) && d.before(sdf.parse("1999-02-16"))) {
                animal="tiger"; element="erth";} else
            if(d.after(sdf.parse("1999-02-15")) && d.before(sdf.parse("2000-02-05"))) {
                animal="rabbit"; element="erth";} else
            if(d.after(sdf.parse("2000-02-04")) && d.before(sdf.parse("2001-01-24"))) {
                animal="dragon"; element="metal";} else
            if(d.after(sdf.parse("2001-01-23")) && d.before(sdf.parse("2002-02-12"))) {
                animal="snake"; element="metal";} else
            if(d.after(sdf.parse("2002-02-11")) && d.before(sdf.parse("2003-02-01"))) {
                animal="horse"; element="wat";} else
            if(d.after(sdf.parse("2003-01-31")) && d.before(sdf.parse("2004-01-22"))) {
                animal="koza"; element="wat";} else
            if(d.after(sdf.parse("2004-01-21")) && d.before(sdf.parse("2005-02-09"))) {
                animal="monkey"; element="woo";} else
            if(d.after(sdf.parse("2005-02-08")) && d.before(sdf.parse("2006-01-29"))) {
                animal="rooster"; element="woo";} else
            if(d.after(sdf.parse("2006-01-28")) && d.before(sdf.parse("2007-02-18"))) {
                animal="dog"; element="fire";} else
            if(d.after(sdf.parse("2007-02-17")) && d.before(sdf.parse("2008-02-07"))) {
                animal="pig"; element="fire";} else
            if(d.after(sdf.parse("2008-02-06")) && d.before(sdf.parse("2009-01-26"))) {
                animal="rat"; element="erth";} else
            if(d.after(sdf.parse("2009-01-25")) && d.before(sdf.parse("2010-02-14"))) {
                animal="ox"; element="erth";} else
            if(d.after(sdf.parse("2010-02-13")) && d.before(sdf.parse("2011-02-03"))) {
                animal="tiger"; element="metal";} else
            if(d.after(sdf.parse("2011-02-02")) && d.before(sdf.parse("2012-01-23"))) {
                animal="rabbit"; element="metal";} else
            if(d.after(sdf.parse("2012-01-22")) && d.before(sdf.parse("2013-02-10"))) {
                animal="dragon"; element="wat";} else
            if(d.after(sdf.parse("2013-02-09")) && d.before(sdf.parse("2014-01-31"))) {
                animal="snake"; element="wat";} else
            if(d.after(sdf.parse("2014-01-30")) && d.before(sdf.parse("2015-02-19"))) {
                animal="horse"; element="woo";} else
            if(d.after(sdf.parse("2015-02-18")) && d.before(sdf.parse("2016-02-08"))) {
                animal="koza"; element="woo";} else
            if(d.after(sdf.parse("2016-02-07")) && d.before(sdf.parse("2017-01-28"))) {
                animal="monkey"; element="fire";} else
            if(d.after(sdf.parse("2017-01-27")) && d.before(sdf.parse("2018-02-16"))) {
                animal="rooster"; element="fire";} else
            if(d.after(sdf.parse("2018-02-15")) && d.before(sdf.parse("2019-02-05"))) {
                animal="dog"; element="erth";} else
            if(d.after(sdf.parse("2019-02-04")) && d.before(sdf.parse("2020-01-25"))) {
                animal="pig"; element="erth";} else
            if(d.after(sdf.parse("2020-01-24")) && d.before(sdf.parse("2021-02-12"))) {
                animal="rat"; element="metal";} else
            if(d.after(sdf.parse("2021-02-11")) && d.before(sdf.parse("2022-02-01"))) {
                animal="ox"; element="metal";} else
            if(d.after(sdf.parse("2022-01-31")) && d.before(sdf.parse("2023-01-22"))) {
                animal="tiger"; element="wat";} else
            if(d.after(sdf.parse("2023-01-21")) && d.before(sdf.parse("2024-02-10"))) {
                animal="rabbit"; element="wat";} else
            if(d.after(sdf.parse("2024-02-09")) && d.before(sdf.parse("2025-01-29"))) {
                animal="dragon"; element="woo";} else
            if(d.after(sdf.parse("2025-01-28")) && d.before(sdf.parse("2026-02-17"))) {
                animal="snake"; element="woo";} else
            if(d.after(sdf.parse("2026-02-16")) && d.before(sdf.parse("2027-02-05"))) {
                animal="horse"; element="fire";} else
            if(d.after(sdf.parse("2027-02-04")) && d.before(sdf.parse("2028-01-26"))) {
                animal="koza"; element="fire";} else
            if(d.after(sdf.parse("2028-01-25")) && d.before(sdf.parse("2029-02-13"))) {
                animal="monkey"; element="erth";} else
            if(d.after(sdf.parse("2029-02-12")) && d.before(sdf.parse("2030-02-03"))) {
                animal="rooster"; element="erth";} else
            if(d.after(sdf.parse("2030-02-02")) && d.before(sdf.parse("2031-01-23"))) {
                animal="dog"; element="metal";} else
            if(d.after(sdf.parse("2031-01-22")) && d.before(sdf.parse("2032-02-11"))) {
                animal="pig"; element="metal";} else
            if(d.after(sdf.parse("2032-02-10")) && d.before(sdf.parse("2033-01-31"))) {
                animal="rat"; element="wat";} else
            if(d.after(sdf.parse("2033-01-30")) && d.before(sdf.parse("2034-02-19"))) {
                animal="ox"; element="wat";} else
            if(d.after(sdf.parse("2034-02-18")) && d.before(sdf.parse("2035-02-08"))) {
                animal="tiger"; element="woo";} else
            if(d.after(sdf.parse("2035-02-07")) && d.before(sdf.parse("2036-01-28"))) {
                animal="rabbit"; element="woo";} else
            if(d.after(sdf.parse("2036-01-27")) && d.before(sdf.parse("2037-02-15"))) {
                animal="dragon"; element="fire";} else
            if(d.after(sdf.parse("2037-02-14")) && d.before(sdf.parse("2038-02-04"))) {
                animal="snake"; element="fire";} else
            if(d.after(sdf.parse("2038-02-03")) && d.before(sdf.parse("2039-01-24"))) {
                animal="horse"; element="erth";} else
            if(d.after(sdf.parse("2039-01-23")) && d.before(sdf.parse("2040-02-12"))) {
                animal="koza"; element="erth";} else
            if(d.after(sdf.parse("2040-02-11")) && d.before(sdf.parse("2041-01-31"))) {
                animal="monkey"; element="metal";} else
            if(d.after(sdf.parse("2041-01-30")) && d.before(sdf.parse("2042-02-22"))) {
                animal="rooster"; element="metal";} else
            if(d.after(sdf.parse("2042-02-21")) && d.before(sdf.parse("2043-02-10"))) {
                animal="dog"; element="wat";} else
            if(d.after(sdf.parse("2043-02-09")) && d.before(sdf.parse("2044-01-3"))) {
                animal="pig"; element="wat";} else {
                // Dates outside every row leave animal and element empty.
                element="";
                animal="";
            }

            // Resource ids go out as decimal text because the array is String[].
            return new String[]{""+context.getResources().getIdentifier(animal,"drawable", context.getPackageName()),
                    context.getString(context.getResources().getIdentifier(animal,"string", context.getPackageName())),
                    context.getString(context.getResources().getIdentifier(element,"string", context.getPackageName())),
                    ""+context.getResources().getIdentifier(element,"color", context.getPackageName()),animal};
        }
        catch (Exception ex) {
            // Any failed bound parse or resource lookup gives four empty strings, the same result
            // that getNextBirthdaySign and getZodiacInfo return when there is no sign.
            return new String[]{"","","",""};
        }
    }
}
