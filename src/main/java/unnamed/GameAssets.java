/*
 * Serves interface text and pictures by index. getText reads the fixed labels array, which has
 * four entries, and getResource reads the entries table, which the constructor builds from names.
 */
package unnamed;

public class GameAssets extends ResourceLoader {
	private static final String[] labels = {
			"Loading...",
			"Legal",
			"(C)2004 Example Games, Example Games Mobile and their respective logos are trademarks "
					+ "and/or registered trademarks of Example Games Corp. All Rights Reserved.||"
					+ "SAMPLE COMICS, THE PUNISHER and all related characters and the "
					+ "distinctive likenesses thereof are trademarks of Sample "
					+ "Comics Licensing, Ltd., and are used with permission. Copyright "
					+ "(C) 2004 Sample Comics Licensing, Ltd. All rights reserved. "
					+ "www.comics.example. Licensed by Sample Comics Licensing, Ltd.||"
					+ "(C) 2004 Demo Media Fund 2 LP, "
					+ "Demo Media Fund 3 LP, and "
					+ "Studio Placeholder Ltd. All Rights Reserved.||PUNISHER character name "
					+ "and likeness:  TM & (C) 2004 Sample Comics Licensing, Ltd.  "
					+ "All Rights Reserved.||Illustration. (C) 2004 - Jane "
					+ "Example", "Back", };

	private static final String[] names = {};

	/**
	 * total and entries are filled from names in order. Each entry gets only its name here, and
	 * its picture is read back later through getResource.
	 */
	public GameAssets() {
		total = names.length;
		entries = new Entry[total];

		for (int i = 0; i < total; i++) {
			entries[i] = new Entry();
			entries[i].name = names[i];
		}
	}

	public Picture getResource(int i) {
		return entries[i].picture;
	}

	public String getText(int i) {
		return labels[i];
	}
}
