/*
 * Holds a fixed catalogue of nine categories and, for each one, a fixed string in a lookup map.
 * Both tables are built from categoryIds by index, so position i in categoryIds, in categories and
 * among the map's keys names the same category.
 */
package com.calteto.pro.utils;

import com.calteto.pro.data.Category;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines categories within the application.
 */
public class CategoryConstants {
    /**
     * Reordering or dropping an id here changes which name and which map string it is paired with.
     */
    public final static long[] categoryIds = {-10, -11, -12, -13, -14, -15, -16, -17, -18};
    public final static Category[] categories = new Category[]{
            new Category(categoryIds[0], "Top Songs 2014", 0l),
            new Category(categoryIds[1], "Top New Year's Party", 0l),
            new Category(categoryIds[2], "Top Music Videos of 2013", 0l),
            new Category(categoryIds[3], "Top Pop Music", 0l),
            new Category(categoryIds[4], "Top Rap & Hip-Hop", 0l),
            new Category(categoryIds[5], "Top Country", 0l),
            new Category(categoryIds[6], "Top Electronic Music", 0l),
            new Category(categoryIds[7], "Trending", 0l),
            new Category(categoryIds[8], "Top Rock", 0l)
    };
    
    /**
     * Filled by the static block below when the class initializes.
     */
    public static Map<Long, String> playlistIds;
    
    static {
    	Map<Long, String> aMap = new HashMap<Long, String>();
    	aMap.put(categoryIds[0], "PL55713C70BA91BD6E");
    	aMap.put(categoryIds[1], "PLwTBfJVVh8CV0F5SqZKToWmVBKkoDPcwO");
    	aMap.put(categoryIds[2], "PL9tY0BWXOZFs2KfNyQ67wSzo91V6rTV50");
    	aMap.put(categoryIds[3], "PL64FEC62F3D652DB2");
    	aMap.put(categoryIds[4], "PL191437C14EC0BDCB");
    	aMap.put(categoryIds[5], "PLxQoMjK8lCbdiV6wtPDS26bK8XKqEzCjH");
    	aMap.put(categoryIds[6], "PLdtVXYPjiK1YNy1oGAXUTTSmUmI70W3jH");
    	aMap.put(categoryIds[7], "PLbpi6ZahtOH4JebxBuLGNpDetadxairSv");
    	aMap.put(categoryIds[8], "PLB48002B2DB638705");
    	
    	// After wrapping, any put or remove on playlistIds throws UnsupportedOperationException.
    	playlistIds = Collections.unmodifiableMap(aMap);
    }
}
