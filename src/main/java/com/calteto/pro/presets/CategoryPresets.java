/*
 * Builds two fixed category groups as presets, each from a fresh list of Category objects that all
 * pass zero for both numeric constructor arguments. The songs factory adds entries in blocks and
 * hands them to CategoryGroup in that exact order. The artists factory adds entries in loose
 * order, then sorts the whole list by name, ignoring case, before wrapping it. Both factories are
 * static and keep no state, so they can be called in any order and any number of times, and each
 * call builds a separate list.
 */
package com.calteto.pro.presets;

import com.calteto.pro.data.Category;
import com.calteto.pro.data.CategoryGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Category presets
 *
 */
public class CategoryPresets {
	
	/**
	 * Create a list of popular songs categories
	 * @return the "POPULAR SONGS" category group
	 */
	public static CategoryGroup createPopularSongsGroup() {
		// Each call makes a new ArrayList, so changing the list of one returned group cannot
		// change what a later call returns.
		List<Category> kArrayList = new ArrayList<Category>();
		
		// Entries come in blocks of four per source, and within a block they run by descending
		// number in the name. Nothing sorts this list, so this insertion order is the order the
		// group receives; to show a new entry first, add it at the top of its block.
		kArrayList.add(new Category(0l, "Billboard 2014", 0l));
		kArrayList.add(new Category(0l, "Billboard 2013", 0l));
		kArrayList.add(new Category(0l, "Billboard 2012", 0l));
		kArrayList.add(new Category(0l, "Billboard 2011", 0l));
		
		kArrayList.add(new Category(0l, "C-pop Top 2014", 0l));
		kArrayList.add(new Category(0l, "C-pop Top 2013", 0l));
		kArrayList.add(new Category(0l, "C-pop Top 2012", 0l));
		kArrayList.add(new Category(0l, "C-pop Top 2011", 0l));
		
		kArrayList.add(new Category(0l, "iTunes Top 2014", 0l));
		kArrayList.add(new Category(0l, "iTunes Top 2013", 0l));
		kArrayList.add(new Category(0l, "iTunes Top 2012", 0l));
		kArrayList.add(new Category(0l, "iTunes Top 2011", 0l));
		
		kArrayList.add(new Category(0l, "K-pop Top 2014", 0l));
		kArrayList.add(new Category(0l, "K-pop Top 2013", 0l));
		kArrayList.add(new Category(0l, "K-pop Top 2012", 0l));
		kArrayList.add(new Category(0l, "K-pop Top 2011", 0l));
		
		kArrayList.add(new Category(0l, "MTV Top 2014", 0l));
		kArrayList.add(new Category(0l, "MTV Top 2013", 0l));
		kArrayList.add(new Category(0l, "MTV Top 2012", 0l));
		kArrayList.add(new Category(0l, "MTV Top 2011", 0l));

		// The title is a fixed upper-case literal. The list is passed in as built, unsorted, so
		// the blocks above keep their written order.
		return new CategoryGroup("POPULAR SONGS", kArrayList);
	}
	
	/**
	 * Create a list of popular artists categories, sorted by name
	 * @return the "POPULAR ARTISTS" category group
	 */
	public static CategoryGroup createPopularArtistsGroup() {
		
		// As in the songs factory, each call makes its own list. Entries are added in no
		// particular order because the sort below arranges them anyway.
		List<Category> kArrayList = new ArrayList<Category>();
		
		// Every entry passes zero for both numeric arguments, so entries differ only by name. A
		// repeated name would give two entries that compare equal, and the sort would keep them
		// next to each other in insertion order.
		kArrayList.add(new Category(0l, "Boards of Canada", 0l));
		kArrayList.add(new Category(0l, "Christina Aguilera", 0l));
		kArrayList.add(new Category(0l, "Elvis Presley", 0l));
		kArrayList.add(new Category(0l, "Eminem", 0l));
		kArrayList.add(new Category(0l, "John Lennon", 0l));
		kArrayList.add(new Category(0l, "Katy Perry", 0l));
		kArrayList.add(new Category(0l, "Lil Wayne", 0l));
		kArrayList.add(new Category(0l, "Michael Jackson", 0l));
		kArrayList.add(new Category(0l, "Miley Cyrus", 0l));
		kArrayList.add(new Category(0l, "One Direction", 0l));
		kArrayList.add(new Category(0l, "Rihanna", 0l));
		kArrayList.add(new Category(0l, "Whitney Houston", 0l));
		kArrayList.add(new Category(0l, "Yolanda Adams", 0l));

		kArrayList.add(new Category(0l, "Justin Bieber", 0l));
		kArrayList.add(new Category(0l, "Drake", 0l));
		kArrayList.add(new Category(0l, "Bruno Mars", 0l));
		kArrayList.add(new Category(0l, "Taylor Swift", 0l));
		kArrayList.add(new Category(0l, "Garth Brooks", 0l));
		kArrayList.add(new Category(0l, "Marvin Sapp", 0l));
		kArrayList.add(new Category(0l, "Praise & Worship", 0l));

		kArrayList.add(new Category(0l, "Britney Spears", 0l));
		kArrayList.add(new Category(0l, "Linkin Park", 0l));
		kArrayList.add(new Category(0l, "The White Buffalo", 0l));
		kArrayList.add(new Category(0l, "R. Kelly", 0l));
		kArrayList.add(new Category(0l, "Kanye West", 0l));
		kArrayList.add(new Category(0l, "Bob Marley", 0l));
		kArrayList.add(new Category(0l, "Five Finger Death Punch", 0l));
		kArrayList.add(new Category(0l, "Blake Shelton", 0l));
		kArrayList.add(new Category(0l, "Chris Brown", 0l));
		kArrayList.add(new Category(0l, "Nicki Minaj", 0l));
		kArrayList.add(new Category(0l, "Hillsong", 0l));
		kArrayList.add(new Category(0l, "Jason Aldean", 0l));
		kArrayList.add(new Category(0l, "Celine Dion", 0l));
		kArrayList.add(new Category(0l, "Akon", 0l));
		kArrayList.add(new Category(0l, "Rebecca Malope", 0l));
		// Names with non-ASCII letters, like this one, are compared by char value after case
		// folding, with no locale-aware collation. An accented letter such as one at code 0xEB
		// therefore sorts after every plain ASCII letter (at most 0x7A) at the same position.
		kArrayList.add(new Category(0l, "Tiësto", 0l));
		kArrayList.add(new Category(0l, "Lucky Dube", 0l));
		kArrayList.add(new Category(0l, "Adler", 0l));
		kArrayList.add(new Category(0l, "Shabba Ranks", 0l));
		kArrayList.add(new Category(0l, "Tool", 0l));
		kArrayList.add(new Category(0l, "Usher", 0l));
		kArrayList.add(new Category(0l, "Skrillex", 0l));
		kArrayList.add(new Category(0l, "Lady Gaga", 0l));
		kArrayList.add(new Category(0l, "Adele", 0l));
		kArrayList.add(new Category(0l, "Beyoncé", 0l));
		kArrayList.add(new Category(0l, "Pitbull", 0l));
		kArrayList.add(new Category(0l, "Lorde", 0l));
		kArrayList.add(new Category(0l, "Pearl Jam", 0l));
		kArrayList.add(new Category(0l, "Carrie Underwood", 0l));
		kArrayList.add(new Category(0l, "P!nk", 0l));
		kArrayList.add(new Category(0l, "Alan Jackson", 0l));
		kArrayList.add(new Category(0l, "Pastor Benjamin Dube", 0l));
		kArrayList.add(new Category(0l, "James Blunt", 0l));
		kArrayList.add(new Category(0l, "Crystal Bowersox", 0l));
		kArrayList.add(new Category(0l, "Lauryn Hill", 0l));
		kArrayList.add(new Category(0l, "Rick Ross", 0l));
		kArrayList.add(new Category(0l, "Enrique Iglesias", 0l));
		kArrayList.add(new Category(0l, "The Beatles", 0l));
		// Names that start with a digit end up at the front after sorting, because the digit chars
		// '0' to '9' (48 to 57) are lower than every letter, even after case folding.
		kArrayList.add(new Category(0l, "50 Cent", 0l));
		kArrayList.add(new Category(0l, "Shakira", 0l));
		kArrayList.add(new Category(0l, "The Black Keys", 0l));
		kArrayList.add(new Category(0l, "Al Green", 0l));
		kArrayList.add(new Category(0l, "Maroon 5", 0l));
		kArrayList.add(new Category(0l, "Jay-Z", 0l));
		kArrayList.add(new Category(0l, "T.I.", 0l));
		kArrayList.add(new Category(0l, "Coldplay", 0l));
		kArrayList.add(new Category(0l, "Macklemore", 0l));
		kArrayList.add(new Category(0l, "AWOLNATION", 0l));
		kArrayList.add(new Category(0l, "J. Cole", 0l));
		kArrayList.add(new Category(0l, "Luke Bryan", 0l));
		kArrayList.add(new Category(0l, "Calvin Harris", 0l));
		kArrayList.add(new Category(0l, "Selena Gomez", 0l));
		kArrayList.add(new Category(0l, "Justin Timberlake", 0l));
		kArrayList.add(new Category(0l, "Will.i.am", 0l));
		kArrayList.add(new Category(0l, "Ke$ha", 0l));
		kArrayList.add(new Category(0l, "Fall Out Boy", 0l));
		kArrayList.add(new Category(0l, "Kelly Clarkson", 0l));
		kArrayList.add(new Category(0l, "Passenger", 0l));
		kArrayList.add(new Category(0l, "Alicia Keys", 0l));
		kArrayList.add(new Category(0l, "Mariah Carey", 0l));
		kArrayList.add(new Category(0l, "Avril Lavigne", 0l));
		kArrayList.add(new Category(0l, "Fatin Shidqia", 0l));
		kArrayList.add(new Category(0l, "Agnes Monica", 0l));
		kArrayList.add(new Category(0l, "Charice Pempengco", 0l));
		kArrayList.add(new Category(0l, "Sarah Geronimo", 0l));
		kArrayList.add(new Category(0l, "Anggun", 0l));
		kArrayList.add(new Category(0l, "Nike Ardilla", 0l));
		kArrayList.add(new Category(0l, "Kim Tae-yeon", 0l));
		kArrayList.add(new Category(0l, "Regine Velasquez", 0l));
		kArrayList.add(new Category(0l, "Yui", 0l));
		kArrayList.add(new Category(0l, "Datuk Siti Nurhaliza", 0l));
		kArrayList.add(new Category(0l, "IU", 0l));
		kArrayList.add(new Category(0l, "Ziana Zain", 0l));
		kArrayList.add(new Category(0l, "Tata Young", 0l));
		kArrayList.add(new Category(0l, "Shreya Ghoshal", 0l));
		kArrayList.add(new Category(0l, "Gam", 0l));
		kArrayList.add(new Category(0l, "Boa", 0l));

		kArrayList.add(new Category(0l, "U2", 0l));
		kArrayList.add(new Category(0l, "Paul McCartney", 0l));

		kArrayList.add(new Category(0l, "Exo", 0l));
		kArrayList.add(new Category(0l, "SHINee", 0l));
		kArrayList.add(new Category(0l, "Big Bang", 0l));
		kArrayList.add(new Category(0l, "2NE1", 0l));
		kArrayList.add(new Category(0l, "Infinite", 0l));
		kArrayList.add(new Category(0l, "B.a.p", 0l));
		kArrayList.add(new Category(0l, "Super Junior", 0l));
		kArrayList.add(new Category(0l, "Beast", 0l));
		kArrayList.add(new Category(0l, "Girls' Generation", 0l));
		kArrayList.add(new Category(0l, "2PM", 0l));
		kArrayList.add(new Category(0l, "G-Dragon", 0l));
		kArrayList.add(new Category(0l, "CNBLUE", 0l));
		kArrayList.add(new Category(0l, "SMTOWN", 0l));
		kArrayList.add(new Category(0l, "Miss A", 0l));
		kArrayList.add(new Category(0l, "U-KISS", 0l));
		kArrayList.add(new Category(0l, "A Pink", 0l));
		kArrayList.add(new Category(0l, "Bae Suzy", 0l));
		kArrayList.add(new Category(0l, "T-ara", 0l));

		kArrayList.add(new Category(0l, "Atsuko Maeda", 0l));
		kArrayList.add(new Category(0l, "Utada Hikaru", 0l));
		kArrayList.add(new Category(0l, "Ayumi Hamasaki", 0l));
		kArrayList.add(new Category(0l, "Tsukiko Amano", 0l));
		kArrayList.add(new Category(0l, "Nana Mizuki", 0l));
		kArrayList.add(new Category(0l, "Minami Takahashi", 0l));
		kArrayList.add(new Category(0l, "Kashiwagi Yuki", 0l));
		kArrayList.add(new Category(0l, "Mika Nakashima", 0l));
		kArrayList.add(new Category(0l, "Ono Erena", 0l));

		// sort alphabetically by category name, ignoring case
		Collections.sort(kArrayList, new Comparator<Category>(){
			// compare passes straight to the helper below. Collections.sort is stable, so entries
			// whose names compare equal keep their insertion order.
			@Override
			public int compare(Category lhs, Category rhs) {
				return compareCategories(lhs, rhs);
			}
			// This compares two names while ignoring case. For example, "apple" against "Banana"
			// gives a negative result, because 'a' comes before 'b' after folding. Plain compareTo
			// would put "Banana" first, because 'B' is 66 and 'a' is 97.
			public int compareCategories(final Category lhs, final Category rhs) {
				// compareToIgnoreCase throws NullPointerException if either name is null, and the
				// exception would escape from Collections.sort.
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
			  
		// The group receives the sorted list, so callers see artists in alphabetical order,
		// ignoring case, no matter where an entry was added above.
		return new CategoryGroup("POPULAR ARTISTS", kArrayList);
	}
	
}
