/*
 * Serves a game's fixed text and its shared image set by numeric index. The constructor turns each
 * image path into a ResourceLoader entry holding an empty Picture. The inherited loadNext fills
 * these entries one at a time, and getResource hands out the Picture at a position in the path
 * list, whether or not it has loaded yet. getText looks strings up by their position in the text
 * table, except for the about text, where the version placeholder is replaced by
 * PunisherApp.version on each call. Callers depend on both orders, so inserting or removing an
 * entry shifts every later index.
 */
package unnamed;

import com.ixdazo.punisher.PunisherApp;

/**
 * Extends ResourceLoader so the shared progress and release logic works on these images, and adds
 * the text lookup that the level loaders do not have.
 */
public class GameResources extends ResourceLoader
{
    // index of the about text that carries the version number
    public static final int VERSION_INDEX = 30;
    /**
     * Text table read by getText; the trailing numbers give the index each entry answers to. A '|'
     * is a forced line break for TextPanel, and '||' yields an empty line: the first '|' ends the
     * line, and the second starts a line of zero characters that still counts as a line. Entries
     * 31 to 39 are scene names and entries 40 to 48 are scene texts, listed in the same order.
     */
    private static final String[] menuStrings = new String[]
    {
        "Arcade Mode",                              // 0
        "Story Mode",                               // 1
        "View High Scores",                         // 2
        "Options",                                  // 3
        "Instructions",                             // 4
        "Exit Game",                                // 5
        "Resume Game",                              // 6
        "End Game",                                 // 7
		"Reset High Scores",                        // 8
		"About",                                    // 9
		"Wallpapers",                               // 10
		"Return to Main",                           // 11
		"Return to Options",                        // 12
		"Available Wallpapers",                     // 13
		"Holloway",                                 // 14
		"Finale",                                   // 15
		"Congratulations you've unlocked a wallpaper! Go to the Wallpapers menu in the Options menu to install it on your phone.", // 16
/* 17 */ 	"To download your wallpaper:|" +
									"|" +
									"1) Go to your phone's \"Applications\" menu.|" +
									"2) Highlight \"Punisher\".|" +
									"3) Press the \"Options\" button.|" +
									"4) Select \"Web Page\".|" +
									"5) When prompted, enter the code \"92024\".|" + 
									"Alternatively, you can point your phone's browser to " +
									"http://www.wallpapers.example/punisher/",
/* 18 */		"To download your wallpaper:|" +
									"|" +
									"1) Go to your phone's \"Applications\" menu.|" +
									"2) Highlight \"Punisher\".|" +
									"3) Press the \"Options\" button.|" +
									"4) Select \"Web Page\".|" +
									"5) When prompted, enter the code \"90005\".|" + 
									"Alternatively, you can point your phone's browser to " +
									"http://www.wallpapers.example/punisher/",
		"Scores Reset",                              // 19
		"GAME OVER",                                 // 20
		"Final Score",                               // 21
		"Press Left/Right to",                       // 22
		"Arcade High Scores",                        // 23
		"Story High Scores",                         // 24
		"view Arcade scores.",                       // 25
		"view Story scores.",                        // 26
		"Instructions",                              // 27
		"Move the cross-hair with 1, 2, 3, 4, 6, 7, 8, and 9, or use the direction pad.||" + // 28
		"Fire with 5 or Left Softkey.||" +
		"Change weapons with * and #.||" +
		"Right Softkey will pause the game.||" +
		"For Support, Contact Acme Mobile Support at: support@acme.example",
		"About",                                   // 29
		"The Punisher|" +      // 30
		"Version " + "1.0" + "|" +
		"Acme Mobile Team|" +
		"Director of Product Development:|" +
		"Alex Morgan||" +
		"Product Manager:|" +
		"Jamie Reed||" +
		"Producer:|" +
		"Chris Dalton||" +
		"Assistant Producer:|" +
		"Sam Porter||" +
		"Test Lead:|" +
		"Robin Hale||" +
		"Testers:|" +
		"Pat Quinn|" +
		"Dana Brooks|" +
		"Drew Carver|" +
		"Morgan Ellis|" +
		"Taylor Grant|" +
		"Casey Ward||" +
		"Example Studios, Inc.||" +
		"Programming:|" +
		"Jordan Blake|" +
		"Riley Stone||" +
		"Art:|" +
		"Avery Cole||" +
		"Sound:|" +
		"Parker Lane||" +
		"Special Thanks To:|" +
		"Marvel Studios|" +
		"Artisan Entertainment/Lions Gate Films|" +
		"Wind-up Records|" +
		"Kelly Moore|" +
		"Shawn Price|" +
		"M. Dale Hurst|" +
		"Noel Holloway|" +
		"Terry Nolan|" +
		"Logan Pierce",
        "Arms Deal",                                // 31
        "Castle Property",
        "Pier",
        "Nightclub",
        "Apartment",
        "Upstairs Nightclub",
        "Train Overpass",
        "Car Lot",
        "Final Scene",                              // 39
/* 40 */   "As undercover FBI agent, Frank Castle, you've arranged for an illegal "+
		    "arms deal to go down at the docks with a local scumbag by the name of "+
		    "Micky Duka. Posing as a seedy German named Otto Kreig, you arrive at the "+
		    "dock with the Russians and await Micky's arrival. To your surprise, he "+
		    "brings a friend-Bobby Saint, son of the town's underground tycoon, Howard "+
		    "Saint. Suddenly, the deal goes bad and bullets start spraying. Gun down "+
		    "the crazed dealers before they can shoot you down.",
/* 41 */    "Unknown to you, one of the men you killed at the arms deal was Bobby "+ 
		    "Saint, the son of Howard Saint. Enraged, Howard sends enforcers to kill you "+
		    "at the Castle compound. Thankfully, you're not alone; you've got Frank Sr.'s "+
		    "pair of Colt .45's.",
/* 42 */    "Months later, you're enjoying an early retirement (although not early "+
		    "enough) and retreat with your family to your father's estate in Puerto Rico. "+
		    "Unfortunately, Howard Saint doesn't think you're quite retired enough - you're "+
		    "still breathing. Saint sends Bobby's twin brother, John along with his right-hand "+
		    "henchman, Quentin Glass to destroy the Castle family, completely. You must fend "+
		    "off the enforcers before they can extinguish you.",
/* 43 */	"Ambushed by Saint's enforcers, your entire family is killed leaving you as "+
			"the sole survivor. You retreat to recover and plan your return. First step -- "+
			"infiltrate Saint's famous nightspot in search of the folks that need their due "+
			"in punishment.",
/* 44 */	"You rent out a ratty apartment and make sure Saint knows where to find " +
			"you. You even list yourself in the phone book. While building up shop, you encounter " +
			"some of the incumbent flavor with such characters as the gluttonous Mr. " +
			"Bumpo, the helplessly Gen-Xer Spacker Dave and the dried up, drug rehab " +
			"story named Joan. These people are innocent, though and you have nothing "+
			"against them. But when your new friends get messed with by some more of " +
			"Saint's goons, it's time for you to step in.",
/* 45 */	"You need to hit Saint where it hurts financially - his nightclub. Howard " +
			"Saint, although able to maintain 'legal' businesses, truly makes his mark " +
			"in money laundering. The Toro gang, a local mob of Cuban gangsters is " +
			"Saint's main client. Head out for a spin on the town and give those money " +
			"counters something to clean.",
/* 46 */	"You turn the tables on Saint and set up his wife, Livia and best friend " +
			"Quentin in what seems like a sordid love triangle of deceit. Of course, " +
			"upon hearing about this 'affair', Saint kills Quentin then takes Livia " +
			"out; a sightseeing tour of the local transit. Saint 'drops' Livia " +
			"off--right in front of the train! Time to finish business with the " +
			"Toro gang...",
/* 47 */	"It's time to administer the final punishment to Howard Saint. You follow " +
			"him to his car lot outside the Saints & Sinners club. Enforcers are " +
			"crawling all over the place, and the man himself arrives in his limo to " +
			"take matters into his own hands.",
/* 48 */	"You drag Howard's beaten and bloody body to the back of his car and strap " +
			"him to the bumper with your belt. You relate to him the details of your " +
			"punishment as you toss a present into the back seat of the limo. 'I made " +
			"you kill your friend. I made you kill your wife. And now I've killed you'. " +
			"You walk calmly away and without looking back you squeeze the trigger on " +
			"the remote detonator of the present you left behind..."
    };
	
    /**
     * Image list in load order. Position i becomes entries[i] and is what getResource(i) returns,
     * so the 16 paths double as resource indices 0 to 15, from the first skull image to the crate.
     */
    private static final String[] imagePaths = new String[]
    {
		"/res/small-skull.png",
		"/res/fire-flash.png",
        "/res/brown_frames_25.png",
        "/res/brown_frames_18.png",
        "/res/brown_frames_13.png",
		"/res/heart.png",
		"/res/arrows.png",
		//bullet holes
		"/res/bullet_hole1.png",
		"/res/bullet_hole2.png",
		//weapons
		"/res/gun_manual.png",
		"/res/gun_auto.png",
		"/res/gun_shotgun.png",
		//bullets
		"/res/bullet_manual.png",
		"/res/bullet_auto.png",
		"/res/bullet_shotgun.png",
		//crate
		"/res/crate.png"
    };
    
    /**
     * Sets up one unloaded entry per path and reads nothing from the jar, so loaded stays 0 and
     * getProgress reports 0 until loadNext succeeds.
     */
    public GameResources()
    {
        // The base constructor leaves entries null and total at zero, so both must be assigned
        // after this call.
        super();
        // total bounds loadNext and getProgress; with 16 paths, four successful loads report
        // 4*100/16 = 25 percent.
        this.total = imagePaths.length;
        this.entries = new Entry[this.total];
        for( int i = 0; i < this.total; ++i ) {
            // Each Entry constructor creates its own empty Picture, so getResource never returns
            // null, even before loading.
            this.entries[i] = new Entry();
            this.entries[i].name = imagePaths[i];
        }
    }
    
    /**
     * Returns the Picture slot for an image index; whether it holds pixels depends on whether
     * loadNext has reached that index yet. An index outside 0 to 15 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Picture getResource( int index )
    {
        return this.entries[index].picture;
    }
    
    /**
     * This is a plain table lookup for every index except VERSION_INDEX; an index past the end of
     * the table throws ArrayIndexOutOfBoundsException.
     */
    public String getText( int index )
    {
        if( index != VERSION_INDEX )
            return menuStrings[index];
        else {
            String str1 = menuStrings[VERSION_INDEX];
            // Finds the first "1.0", which is the placeholder inside the about text. If the text
            // ever lost it, idx would be -1 and substring would throw.
            int   idx  = str1.indexOf( "1.0" );
            // Keeps everything before the placeholder: the title, a '|' and "Version ".
            String str2 = str1.substring( 0, idx );
            str2 += PunisherApp.version;
            // Skips the three placeholder characters and keeps the rest, so a version string of
            // any length fits; with version "2.5" the text reads "Version 2.5|" followed by the
            // credits.
            String str3 = str1.substring( idx + 3 );
            return str2 + str3;
        }
    }
}
