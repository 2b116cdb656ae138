/*
 * Static helpers for random codes and file renaming. Also gives current epoch milliseconds and
 * converts between milliseconds and "dd/MM/yyyy, HH:mm" text. It counts the days left in a 180-day
 * window from a given text date.
 */
package com.dorvivia.booksmountain;

import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * 36 characters: ten digits and the 26 uppercase letters.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789QWERTYUIOPASDFGHJKLZXCVBNM";
    /**
     * Each character is drawn independently from the 36 allowed; a size of 0 returns an empty
     * string.
     */
    public static String getRandomString(final int sizeOfRandomString)
    {
        final Random random = new Random();
        final StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for(int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }
    /**
     * filepath names a directory; the rename is attempted only when that directory and the old
     * file inside it both exist.
     */
    public static void changeFileName(String filepath,String oldname,String newname){
        File file = new File(filepath);
        if (file.exists()) {
            File from = new File(file, oldname);
            File to = new File(file, newname);
            if(from.exists()){
                from.renameTo(to);
            }
        }
    }
    public static long getCurrentTimeInLong(){
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30")).getTimeInMillis();
    }

    public static String getCurrentTimeInString(){
        return String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30")).getTimeInMillis());
    }

    /**
     * Formats in the device's default time zone, to minute precision.
     */
    public static String convertMilisecondTimeToDate(Long date){
        String pattern = "dd/MM/yyyy, HH:mm";
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return simpleDateFormat.format(calendar.getTime());
    }
    /**
     * Uses the same pattern as convertMilisecondTimeToDate, so that method's output parses back
     * with seconds dropped.
     */
    public static long convertSomeDayToMilisecond(String date){
        SimpleDateFormat sdf =  new SimpleDateFormat("dd/MM/yyyy, HH:mm");
        Date mDate = null;
        try {
            mDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate.getTime();
    }
    /**
     * delta is now minus the parsed time. TimeUnit truncates toward zero, so 10.9 elapsed days
     * count as 10 and give 170. The result goes negative after 180 days and is above 180 for a
     * future date.
     */
    public static Long calculateDayaRemaining(String date){
        long currentDate=Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30")).getTimeInMillis();
        SimpleDateFormat sdf =  new SimpleDateFormat("dd/MM/yyyy, HH:mm");
        Date mDate = null;
        try {
            mDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.v("TIME",String.valueOf(mDate.getTime()));
        Long delta = currentDate-mDate.getTime();
        Long days = TimeUnit.DAYS.convert(delta, TimeUnit.MILLISECONDS);
        // Validity lasts 180 days from the given date
        Long validRemaining = 180L-days;
        return validRemaining;
    }
}
