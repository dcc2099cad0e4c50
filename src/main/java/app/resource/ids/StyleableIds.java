/*
 * Declares public static final fields that each hold a fixed array of int attribute ids, and fills
 * every one of them in a single static initializer that runs once, when the class is first
 * initialized. The class has no methods and keeps no instance state, so other code reads a field
 * directly and picks entries by position, which makes each entry's index part of what callers rely
 * on. Every entry begins either 0x0101 or 0x7f03. Each array is in strictly ascending order, so
 * the 0x0101 entries come first and no id repeats within one array. Several fields hold identical
 * contents but are still separate array objects.
 */
package app.resource.ids;

/* Attribute id arrays used to read styled attributes. */
public final class StyleableIds {
	/**
	 * Each field is final and has no initializer here, so Java requires the static block below to
	 * assign it exactly once. A field added to this list without an assignment, or assigned twice,
	 * fails to compile.
	 */
	public static final int[] resourceIdSet01;
	/**
	 * final fixes only which array the field refers to, not the elements inside it. Every reader
	 * of a field gets the same array object, so a value written into an element is seen by all
	 * later readers of that field.
	 */
	public static final int[] resourceIdSet02;
	public static final int[] resourceIdSet03;
	public static final int[] resourceIdSet04;
	/**
	 * Holds a zero-length array rather than null, so its length is 0 and a loop over it runs no
	 * times without a null check.
	 */
	public static final int[] resourceIdSetEmpty;
	public static final int[] resourceIdSet06;
	public static final int[] resourceIdSet07;
	public static final int[] resourceIdSet08;
	public static final int[] resourceIdSet09;
	/**
	 * Its contents match resourceIdSet159 element for element, but the two are distinct objects,
	 * so == between them is false while java.util.Arrays.equals is true.
	 */
	public static final int[] resourceIdSet10;
	public static final int[] resourceIdSet11;
	public static final int[] resourceIdSet12;
	public static final int[] resourceIdSet13;
	public static final int[] resourceIdSet14;
	public static final int[] resourceIdSet15;
	public static final int[] resourceIdSet16;
	public static final int[] resourceIdSet17;
	public static final int[] resourceIdSet18;
	public static final int[] resourceIdSet19;
	public static final int[] resourceIdSet20;
	public static final int[] resourceIdSet21;
	public static final int[] resourceIdSet22;
	public static final int[] resourceIdSet23;
	public static final int[] resourceIdSet24;
	public static final int[] resourceIdSet25;
	public static final int[] resourceIdSet26;
	public static final int[] resourceIdSetUpper01;
	public static final int[] resourceIdSetUpper02;
	public static final int[] resourceIdSetUpper03;
	public static final int[] resourceIdSetUpper04;
	public static final int[] resourceIdSetUpper05;
	public static final int[] resourceIdSetUpper06;
	public static final int[] resourceIdSetUpper07;
	public static final int[] resourceIdSetUpper08;
	public static final int[] resourceIdSetUpper09;
	public static final int[] resourceIdSetUpper10;
	public static final int[] resourceIdSetUpper11;
	public static final int[] resourceIdSetUpper12;
	public static final int[] resourceIdSetUpper13;
	public static final int[] resourceIdSetUpper14;
	public static final int[] resourceIdSetUpper15;
	public static final int[] resourceIdSetUpper16;
	public static final int[] resourceIdSetUpper17;
	public static final int[] resourceIdSetUpper18;
	public static final int[] resourceIdSetUpper19;
	public static final int[] resourceIdSetUpper20;
	public static final int[] resourceIdSetUpper21;
	public static final int[] resourceIdSetUpper22;
	public static final int[] resourceIdSetUpper23;
	public static final int[] resourceIdSetUpper24;
	public static final int[] resourceIdSetUpper25;
	public static final int[] resourceIdSetUpper26;
	public static final int[] resourceIdSet53;
	public static final int[] resourceIdSet54;
	public static final int[] resourceIdSet55;
	public static final int[] resourceIdSet56;
	public static final int[] resourceIdSet57;
	public static final int[] resourceIdSet58;
	public static final int[] resourceIdSet59;
	public static final int[] resourceIdSet60;
	public static final int[] resourceIdSet61;
	public static final int[] resourceIdSet62;
	public static final int[] resourceIdSet63;
	public static final int[] resourceIdSet64;
	public static final int[] resourceIdSet65;
	public static final int[] resourceIdSet66;
	public static final int[] resourceIdSet67;
	public static final int[] resourceIdSet68;
	public static final int[] resourceIdSet69;
	public static final int[] resourceIdSet70;
	public static final int[] resourceIdSet71;
	public static final int[] resourceIdSet72;
	public static final int[] resourceIdSet73;
	public static final int[] resourceIdSet74;
	public static final int[] resourceIdSet75;
	public static final int[] resourceIdSet76;
	public static final int[] resourceIdSet77;
	public static final int[] resourceIdSet78;
	/**
	 * resourceIdSetUpper27 through resourceIdSetUpper29 are zero-length arrays like
	 * resourceIdSetEmpty, and each is a separate object from it.
	 */
	public static final int[] resourceIdSetUpper27;
	public static final int[] resourceIdSetUpper28;
	public static final int[] resourceIdSetUpper29;
	public static final int[] resourceIdSetUpper30;
	public static final int[] resourceIdSetUpper31;
	public static final int[] resourceIdSetUpper32;
	public static final int[] resourceIdSetUpper33;
	public static final int[] resourceIdSetUpper34;
	public static final int[] resourceIdSetUpper35;
	public static final int[] resourceIdSetUpper36;
	public static final int[] resourceIdSetUpper37;
	public static final int[] resourceIdSetUpper38;
	public static final int[] resourceIdSetUpper39;
	public static final int[] resourceIdSetUpper40;
	public static final int[] resourceIdSetUpper41;
	public static final int[] resourceIdSetUpper42;
	public static final int[] resourceIdSetUpper43;
	public static final int[] resourceIdSetUpper44;
	public static final int[] resourceIdSetUpper45;
	public static final int[] resourceIdSetUpper46;
	public static final int[] resourceIdSetUpper47;
	/**
	 * resourceIdSetUpper48 and resourceIdSetUpper49 receive identical two-element contents in
	 * separate arrays.
	 */
	public static final int[] resourceIdSetUpper48;
	public static final int[] resourceIdSetUpper49;
	public static final int[] resourceIdSetUpper50;
	public static final int[] resourceIdSetUpper51;
	public static final int[] resourceIdSetUpper52;
	public static final int[] resourceIdSet105;
	public static final int[] resourceIdSet106;
	public static final int[] resourceIdSet107;
	public static final int[] resourceIdSet108;
	public static final int[] resourceIdSet109;
	public static final int[] resourceIdSet110;
	public static final int[] resourceIdSet111;
	public static final int[] resourceIdSet112;
	public static final int[] resourceIdSet113;
	public static final int[] resourceIdSet114;
	public static final int[] resourceIdSet115;
	public static final int[] resourceIdSet116;
	public static final int[] resourceIdSet117;
	public static final int[] resourceIdSet118;
	public static final int[] resourceIdSet119;
	public static final int[] resourceIdSet120;
	public static final int[] resourceIdSet121;
	public static final int[] resourceIdSet122;
	public static final int[] resourceIdSet123;
	public static final int[] resourceIdSet124;
	public static final int[] resourceIdSet125;
	public static final int[] resourceIdSet126;
	public static final int[] resourceIdSet127;
	public static final int[] resourceIdSet128;
	public static final int[] resourceIdSet129;
	public static final int[] resourceIdSet130;
	/**
	 * resourceIdSetUpper54, 55, 59 and 61 receive the same eleven ids, and resourceIdSetUpper56,
	 * 58 and 60 receive those ids preceded by the single id of resourceIdSetUpper53.
	 */
	public static final int[] resourceIdSetUpper53;
	public static final int[] resourceIdSetUpper54;
	public static final int[] resourceIdSetUpper55;
	public static final int[] resourceIdSetUpper56;
	public static final int[] resourceIdSetUpper57;
	public static final int[] resourceIdSetUpper58;
	public static final int[] resourceIdSetUpper59;
	public static final int[] resourceIdSetUpper60;
	public static final int[] resourceIdSetUpper61;
	public static final int[] resourceIdSetUpper62;
	public static final int[] resourceIdSetUpper63;
	public static final int[] resourceIdSetUpper64;
	public static final int[] resourceIdSetUpper65;
	public static final int[] resourceIdSetUpper66;
	public static final int[] resourceIdSetUpper67;
	public static final int[] resourceIdSetUpper68;
	public static final int[] resourceIdSetUpper69;
	public static final int[] resourceIdSetUpper70;
	public static final int[] resourceIdSetUpper71;
	public static final int[] resourceIdSetUpper72;
	public static final int[] resourceIdSetUpper73;
	/**
	 * resourceIdSetUpper74 through resourceIdSetUpper78 all receive the same two ids, each in its
	 * own array.
	 */
	public static final int[] resourceIdSetUpper74;
	public static final int[] resourceIdSetUpper75;
	public static final int[] resourceIdSetUpper76;
	public static final int[] resourceIdSetUpper77;
	public static final int[] resourceIdSetUpper78;
	public static final int[] resourceIdSet157;
	public static final int[] resourceIdSet158;
	public static final int[] resourceIdSet159;
	public static final int[] resourceIdSet160;
	public static final int[] resourceIdSet161;
	public static final int[] resourceIdSet162;
	public static final int[] resourceIdSet163;
	public static final int[] resourceIdSet164;
	public static final int[] resourceIdSet165;
	public static final int[] resourceIdSet166;
	public static final int[] resourceIdSet167;
	public static final int[] resourceIdSet168;
	public static final int[] resourceIdSet169;
	public static final int[] resourceIdSet170;
	public static final int[] resourceIdSet171;
	public static final int[] resourceIdSet172;
	public static final int[] resourceIdSet173;
	public static final int[] resourceIdSet174;
	public static final int[] resourceIdSet175;
	public static final int[] resourceIdSet176;
	/**
	 * resourceIdSet177, resourceIdSet178 and resourceIdSet179 are given identical eight-entry
	 * contents.
	 */
	public static final int[] resourceIdSet177;
	public static final int[] resourceIdSet178;
	public static final int[] resourceIdSet179;
	public static final int[] resourceIdSet180;
	public static final int[] resourceIdSet181;
	public static final int[] resourceIdSet182;
	public static final int[] resourceIdSetUpper79;
	public static final int[] resourceIdSetUpper80;
	public static final int[] resourceIdSetUpper81;
	
	static {
		// The statements run top to bottom during class initialization. Each right-hand side is a
		// literal array that reads no other field, so reordering these assignments changes no
		// value. Six ids occupy indices 0 to 5 here, and the last four, 0x7f0302e1 through
		// 0x7f0302ee, also end resourceIdSetUpper33.
		resourceIdSet01 = new int[]{0x7f030218, 0x7f03021c, 0x7f0302e1, 
				0x7f0302e6, 0x7f0302ea, 0x7f0302ee};
		// There are 29 entries, indices 0 to 28. Counting from 0x7f030058 at index 0, 0x7f030184
		// lands at index 12. Inserting an id at its sorted place ahead of it would move it, and
		// every later entry, up by one.
		resourceIdSet02 = new int[]{0x7f030058, 0x7f03005f, 
				0x7f030060, 0x7f0300fa, 0x7f0300fb, 0x7f0300fc, 0x7f0300fd, 
				0x7f0300fe, 0x7f0300ff, 0x7f03014f, 0x7f030163, 0x7f030164, 
				0x7f030184, 0x7f0301f6, 0x7f0301fd, 0x7f030203, 0x7f030204, 
				0x7f030207, 0x7f030217, 0x7f03022b, 0x7f0302ad, 0x7f03030e, 
				0x7f03033f, 0x7f030346, 0x7f030347, 0x7f0303cf, 0x7f0303d3, 
				0x7f030439, 0x7f030445};
		// This single-element array puts 0x010100b3 at index 0, and the same id also opens
		// resourceIdSetUpper21 and resourceIdSetUpper35. The next array's sole id, 0x0101013f, is
		// the first entry of resourceIdSetUpper05.
		resourceIdSet03 = new int[]{0x010100b3};
		resourceIdSet04 = new int[]{0x0101013f};
		// The braces are empty, so this array has length 0 and no index is valid in it.
		resourceIdSetEmpty = new int[]{};
		// Five of these six ids, 0x7f030058, 0x7f03005f, 0x7f0301f6, 0x7f0303d3 and 0x7f030445,
		// also appear in resourceIdSet02. 0x7f0300cd appears only here of the two.
		resourceIdSet06 = new int[]{0x7f030058, 0x7f03005f, 
				0x7f0300cd, 0x7f0301f6, 0x7f0303d3, 0x7f030445};
		resourceIdSet07 = new int[]{0x7f030198, 0x7f03021e};
		resourceIdSet08 = new int[]{0x7f030025, 0x7f030026, 0x7f030027};
		// One 0x0101 id sits at index 0 and is followed by seven 0x7f03 ids at indices 1 to 7, for
		// eight entries in all.
		resourceIdSet09 = new int[]{0x010100f2, 0x7f030090, 
				0x7f030091, 0x7f0302a2, 0x7f0302a3, 0x7f03030a, 0x7f0303a8, 
				0x7f0303aa};
		// These six 0x0101 ids are repeated exactly in resourceIdSet159 further down.
		resourceIdSet10 = new int[]{0x0101011c, 0x01010194, 
				0x01010195, 0x01010196, 0x0101030c, 0x0101030d};
		// 0x01010199 sits at index 1 here but at index 0 in resourceIdSet12 and resourceIdSet160.
		// The position of an id therefore depends on the array it came from and cannot be carried
		// over from one array to another.
		resourceIdSet11 = new int[]{0x010100d0, 0x01010199};
		resourceIdSet12 = new int[]{0x01010199, 0x01010449, 
				0x0101044a, 0x0101044b};
		// Three 0x0101 ids come first, so the first 0x7f03 id, 0x7f030184, is at index 3.
		resourceIdSet13 = new int[]{0x010100d4, 0x0101048f, 
				0x01010540, 0x7f030184, 0x7f030199, 0x7f030298, 0x7f030299, 
				0x7f0303c8};
		resourceIdSet14 = new int[]{0x7f0303c2, 0x7f0303c3, 
				0x7f0303c5, 0x7f0303c6};
		resourceIdSet15 = new int[]{0x7f030293, 0x7f030294};
		resourceIdSet16 = new int[]{0x01010119, 0x7f0303b9, 
				0x7f030437, 0x7f030438};
		resourceIdSet17 = new int[]{0x01010142, 0x7f030433, 
				0x7f030434, 0x7f030435};
		// Every entry begins 0x0101. The first one, 0x01010034, also opens resourceIdSet19,
		// resourceIdSetUpper06, resourceIdSetUpper52, resourceIdSet172 and resourceIdSet174.
		resourceIdSet18 = new int[]{0x01010034, 0x0101016d, 
				0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393};
		// There are 21 entries: 0x01010034 and then twenty 0x7f03 ids. The last four, 0x7f0301dc,
		// 0x7f0301e5, 0x7f030402 and 0x7f030420, are also the last four of resourceIdSet169.
		resourceIdSet19 = new int[]{0x01010034, 0x7f030052, 
				0x7f030053, 0x7f030054, 0x7f030055, 0x7f030056, 0x7f03016f, 
				0x7f030170, 0x7f030171, 0x7f030172, 0x7f030174, 0x7f030175, 
				0x7f030176, 0x7f030177, 0x7f0301c4, 0x7f0301dc, 0x7f0301e5, 
				0x7f030243, 0x7f03029b, 0x7f030402, 0x7f030420};
		// Two 0x0101 ids fill indices 0 and 1, so 0x7f030000 is at index 2. 0x7f03000d is absent
		// from the run, so 0x7f03000e lands at index 15 rather than 16. An index here cannot be
		// worked out from an id's low digits.
		resourceIdSet20 = new int[]{0x01010057, 0x010100ae, 
				0x7f030000, 0x7f030001, 0x7f030002, 0x7f030003, 0x7f030004, 
				0x7f030005, 0x7f030006, 0x7f030007, 0x7f030008, 0x7f030009, 
				0x7f03000a, 0x7f03000b, 0x7f03000c, 0x7f03000e, 0x7f03000f, 
				0x7f030010, 0x7f030011, 0x7f030012, 0x7f030013, 0x7f030014, 
				0x7f030015, 0x7f030016, 0x7f030017, 0x7f030018, 0x7f030019, 
				0x7f03001a, 0x7f03001b, 0x7f03001c, 0x7f03001d, 0x7f03001e, 
				0x7f03001f, 0x7f030020, 0x7f030024, 0x7f030036, 0x7f030037, 
				0x7f030038, 0x7f030039, 0x7f030051, 0x7f030078, 0x7f030089, 
				0x7f03008a, 0x7f03008b, 0x7f03008c, 0x7f03008d, 0x7f030093, 
				0x7f030094, 0x7f0300a0, 0x7f0300a9, 0x7f0300d5, 0x7f0300d6, 
				0x7f0300d7, 0x7f0300d8, 0x7f0300d9, 0x7f0300da, 0x7f0300db, 
				0x7f0300e2, 0x7f0300e3, 0x7f0300ea, 0x7f030109, 0x7f030160, 
				0x7f030161, 0x7f030162, 0x7f030168, 0x7f03016a, 0x7f030179, 
				0x7f03017a, 0x7f03017c, 0x7f03017d, 0x7f03017e, 0x7f030203, 
				0x7f030213, 0x7f03029e, 0x7f03029f, 0x7f0302a0, 0x7f0302a1, 
				0x7f0302a4, 0x7f0302a5, 0x7f0302a6, 0x7f0302a7, 0x7f0302a8, 
				0x7f0302a9, 0x7f0302aa, 0x7f0302ab, 0x7f0302ac, 0x7f030329, 
				0x7f03032a, 0x7f03032b, 0x7f03033e, 0x7f030340, 0x7f030357, 
				0x7f030359, 0x7f03035a, 0x7f03035b, 0x7f030392, 0x7f030393, 
				0x7f030394, 0x7f030395, 0x7f0303b4, 0x7f0303b5, 0x7f0303df, 
				0x7f03040d, 0x7f03040f, 0x7f030410, 0x7f030411, 0x7f030413, 
				0x7f030414, 0x7f030415, 0x7f030416, 0x7f03041b, 0x7f03041c, 
				0x7f030447, 0x7f030448, 0x7f030449, 0x7f03044a, 0x7f030475, 
				0x7f03047e, 0x7f03047f, 0x7f030480, 0x7f030481, 0x7f030482, 
				0x7f030483, 0x7f030484, 0x7f030485, 0x7f030486, 0x7f030487};
		resourceIdSet21 = new int[]{0x7f030214, 0x7f030215, 
				0x7f030401, 0x7f030419, 0x7f030421, 0x7f030422, 0x7f030423};
		resourceIdSet22 = new int[]{0x7f030048, 0x7f0300f7, 
				0x7f030157, 0x7f030159, 0x7f03015c, 0x7f0301ed, 0x7f0301ee, 
				0x7f0301ef, 0x7f030229, 0x7f0303db};
		resourceIdSet23 = new int[]{0x7f030059, 0x7f030063, 
				0x7f030065, 0x7f030205, 0x7f0302e0, 0x7f030314, 0x7f030474};
		// The four ids of resourceIdSet128, namely 0x7f030029, 0x7f03002a, 0x7f03002c and
		// 0x7f030031, all appear both here and in resourceIdSet117, though at different indices.
		// 0x7f03002c, for example, sits at index 3 here and at index 4 there.
		resourceIdSet24 = new int[]{0x7f030028, 0x7f030029, 
				0x7f03002a, 0x7f03002c, 0x7f03002e, 0x7f03002f, 0x7f030030, 
				0x7f030031, 0x7f030032, 0x7f030033};
		resourceIdSet25 = new int[]{0x01010139, 0x7f0301fb, 
				0x7f030218, 0x7f0302eb, 0x7f03039e, 0x7f0303a0, 0x7f030451, 
				0x7f030454, 0x7f030456};
		// 0x7f030320, 0x7f030323 and 0x7f030324 close this array. Together with 0x7f030327 they
		// make up resourceIdSet76 and also appear near the end of resourceIdSetUpper02.
		resourceIdSet26 = new int[]{0x7f030061, 0x7f030184, 
				0x7f0301a5, 0x7f0301a6, 0x7f0301a7, 0x7f0301a8, 0x7f0301a9, 
				0x7f0301fe, 0x7f030320, 0x7f030323, 0x7f030324};
		resourceIdSetUpper01 = new int[]{0x7f030225};
		// Two 0x0101 ids are followed by sixteen 0x7f03 ids. The array ends with 0x7f030398 and
		// 0x7f03039b, the same pair that forms resourceIdSetUpper50 and closes several other
		// arrays.
		resourceIdSetUpper02 = new int[]{0x0101011f, 0x01010440, 
				0x7f030061, 0x7f03006c, 0x7f03006d, 0x7f03006e, 0x7f03006f, 
				0x7f030070, 0x7f030072, 0x7f030073, 0x7f030074, 0x7f0301ec, 
				0x7f030320, 0x7f030323, 0x7f030324, 0x7f030327, 0x7f030398, 
				0x7f03039b};
		resourceIdSetUpper03 = new int[]{0x7f030043};
		resourceIdSetUpper04 = new int[]{0x7f03034b, 0x7f03039d};
		// This has 13 entries: 0x0101013f and 0x01010140, then eleven 0x7f03 ids. The run
		// 0x7f030100 to 0x7f030106 that appears here with gaps is complete in
		// resourceIdSetUpper67.
		resourceIdSetUpper05 = new int[]{0x0101013f, 0x01010140, 
				0x7f030097, 0x7f030098, 0x7f030099, 0x7f03009b, 0x7f03009c, 
				0x7f03009d, 0x7f030100, 0x7f030101, 0x7f030103, 0x7f030104, 
				0x7f030106};
		// Seven 0x0101 ids fill indices 0 to 6, and the 0x7f03 part begins at index 7 with
		// 0x7f0300a3.
		resourceIdSetUpper06 = new int[]{0x01010034, 0x01010095, 
				0x01010098, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5, 
				0x7f0300a3, 0x7f0300a4, 0x7f0300a7, 0x7f0300a8, 0x7f0300aa, 
				0x7f0300ab, 0x7f0300ac, 0x7f0300ae, 0x7f0300af, 0x7f0300b0, 
				0x7f0300b1, 0x7f0300b2, 0x7f0300b3, 0x7f0300b4, 0x7f0300b9, 
				0x7f0300ba, 0x7f0300bb, 0x7f0300bd, 0x7f0300c6, 0x7f0300c7, 
				0x7f0300c8, 0x7f0300c9, 0x7f0300ca, 0x7f0300cb, 0x7f0300cc, 
				0x7f030190, 0x7f0301fc, 0x7f030208, 0x7f03020c, 0x7f030364, 
				0x7f030398, 0x7f03039b, 0x7f0303a5, 0x7f03041d, 0x7f030424};
		resourceIdSetUpper07 = new int[]{0x7f0300a2, 0x7f0300b5, 
				0x7f0300b6, 0x7f0300b7, 0x7f030396, 0x7f0303ab, 0x7f0303ac};
		resourceIdSetUpper08 = new int[]{0x7f030352, 0x7f030353};
		resourceIdSetUpper09 = new int[]{0x7f030219, 0x7f03021b, 
				0x7f03021d};
		resourceIdSetUpper10 = new int[]{0x7f0300c2, 0x7f0300c5};
		resourceIdSetUpper11 = new int[]{0x7f0300c3, 0x7f0302d8, 
				0x7f030397};
		// There are twenty 0x7f03 entries and no 0x0101 entry, so 0x7f0300d1 is at index 0 and
		// 0x7f030446 is at index 19.
		resourceIdSetUpper12 = new int[]{0x7f0300d1, 0x7f0300d2, 
				0x7f030107, 0x7f03019b, 0x7f03019c, 0x7f03019d, 0x7f03019e, 
				0x7f03019f, 0x7f0301a0, 0x7f0301a1, 0x7f0301a4, 0x7f0301e7, 
				0x7f0302e4, 0x7f03038d, 0x7f03038f, 0x7f0303c9, 0x7f030439, 
				0x7f03043b, 0x7f03043c, 0x7f030446};
		resourceIdSetUpper13 = new int[]{0x7f03024c, 0x7f03024d};
		resourceIdSetUpper14 = new int[]{0x010101a5, 0x0101031f, 
				0x01010647, 0x7f030045, 0x7f03023f};
		resourceIdSetUpper15 = new int[]{0x01010107, 0x7f03008e, 
				0x7f030095, 0x7f030096};
		// The run 0x7f030251 to 0x7f03027a is complete here, then continues with 0x7f03027c.
		// 0x7f03027b is absent and appears in resourceIdSetUpper21 instead. The run 0x7f0301c8 to
		// 0x7f0301da lacks 0x7f0301d5, both here and in resourceIdSetUpper17 and
		// resourceIdSetUpper19.
		resourceIdSetUpper16 = new int[]{0x010100c4, 0x010100d0, 
				0x010100dc, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8, 
				0x010100f9, 0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 
				0x01010140, 0x0101031f, 0x01010320, 0x01010321, 0x01010322, 
				0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 
				0x01010328, 0x010103b5, 0x010103b6, 0x010103fa, 0x01010440, 
				0x7f030049, 0x7f030067, 0x7f030068, 0x7f030069, 0x7f03009f, 
				0x7f0300f5, 0x7f03016e, 0x7f0301c8, 0x7f0301c9, 0x7f0301ca, 
				0x7f0301cb, 0x7f0301cc, 0x7f0301cd, 0x7f0301ce, 0x7f0301cf, 
				0x7f0301d0, 0x7f0301d1, 0x7f0301d2, 0x7f0301d3, 0x7f0301d4, 
				0x7f0301d6, 0x7f0301d7, 0x7f0301d8, 0x7f0301d9, 0x7f0301da, 
				0x7f030251, 0x7f030252, 0x7f030253, 0x7f030254, 0x7f030255, 
				0x7f030256, 0x7f030257, 0x7f030258, 0x7f030259, 0x7f03025a, 
				0x7f03025b, 0x7f03025c, 0x7f03025d, 0x7f03025e, 0x7f03025f, 
				0x7f030260, 0x7f030261, 0x7f030262, 0x7f030263, 0x7f030264, 
				0x7f030265, 0x7f030266, 0x7f030267, 0x7f030268, 0x7f030269, 
				0x7f03026a, 0x7f03026b, 0x7f03026c, 0x7f03026d, 0x7f03026e, 
				0x7f03026f, 0x7f030270, 0x7f030271, 0x7f030272, 0x7f030273, 
				0x7f030274, 0x7f030275, 0x7f030276, 0x7f030277, 0x7f030278, 
				0x7f030279, 0x7f03027a, 0x7f03027c, 0x7f03027d, 0x7f030281, 
				0x7f030282, 0x7f030283, 0x7f030284, 0x7f030285, 0x7f030286, 
				0x7f030304, 0x7f030305, 0x7f030331, 0x7f030338, 0x7f03045a, 
				0x7f03045c, 0x7f030476};
		// This shares most of the 0x7f03 ids of resourceIdSetUpper16, but it adds 0x010100d5 to
		// 0x010100d9, 0x010103b3, 0x010103b4, 0x7f0300f2, 0x7f030245 and 0x7f03028e. Shared ids
		// therefore sit at different indices in the two arrays.
		resourceIdSetUpper17 = new int[]{0x010100c4, 0x010100d5, 
				0x010100d6, 0x010100d7, 0x010100d8, 0x010100d9, 0x010100dc, 
				0x0101011f, 0x01010120, 0x0101013f, 0x01010140, 0x010103b3, 
				0x010103b4, 0x01010440, 0x7f030067, 0x7f030068, 0x7f030069, 
				0x7f03009f, 0x7f0300f2, 0x7f0300f5, 0x7f0301c8, 0x7f0301c9, 
				0x7f0301ca, 0x7f0301cb, 0x7f0301cc, 0x7f0301cd, 0x7f0301ce, 
				0x7f0301cf, 0x7f0301d0, 0x7f0301d1, 0x7f0301d2, 0x7f0301d3, 
				0x7f0301d4, 0x7f0301d6, 0x7f0301d7, 0x7f0301d8, 0x7f0301d9, 
				0x7f0301da, 0x7f030245, 0x7f030251, 0x7f030252, 0x7f030253, 
				0x7f030254, 0x7f030255, 0x7f030256, 0x7f030257, 0x7f030258, 
				0x7f030259, 0x7f03025a, 0x7f03025b, 0x7f03025c, 0x7f03025d, 
				0x7f03025e, 0x7f03025f, 0x7f030260, 0x7f030261, 0x7f030262, 
				0x7f030263, 0x7f030264, 0x7f030265, 0x7f030266, 0x7f030267, 
				0x7f030268, 0x7f030269, 0x7f03026a, 0x7f03026b, 0x7f03026c, 
				0x7f03026d, 0x7f03026e, 0x7f03026f, 0x7f030270, 0x7f030271, 
				0x7f030272, 0x7f030273, 0x7f030274, 0x7f030275, 0x7f030276, 
				0x7f030277, 0x7f030278, 0x7f030279, 0x7f03027a, 0x7f03027c, 
				0x7f03027d, 0x7f030281, 0x7f030282, 0x7f030283, 0x7f030284, 
				0x7f030285, 0x7f030286, 0x7f03028e};
		resourceIdSetUpper18 = new int[]{0x7f0300f8, 0x7f03033c};
		// Compared with resourceIdSetUpper16, this array adds 0x010101b5, 0x010101b6 and
		// 0x7f03015f and lacks 0x7f030476. After the two added 0x0101 ids every later entry
		// shifts: 0x0101031f is at index 13 in resourceIdSetUpper16 and at index 15 here.
		resourceIdSetUpper19 = new int[]{0x010100c4, 0x010100d0, 
				0x010100dc, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8, 
				0x010100f9, 0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 
				0x01010140, 0x010101b5, 0x010101b6, 0x0101031f, 0x01010320, 
				0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 
				0x01010326, 0x01010327, 0x01010328, 0x010103b5, 0x010103b6, 
				0x010103fa, 0x01010440, 0x7f030049, 0x7f030067, 0x7f030068, 
				0x7f030069, 0x7f03009f, 0x7f0300f5, 0x7f03015f, 0x7f03016e, 
				0x7f0301c8, 0x7f0301c9, 0x7f0301ca, 0x7f0301cb, 0x7f0301cc, 
				0x7f0301cd, 0x7f0301ce, 0x7f0301cf, 0x7f0301d0, 0x7f0301d1, 
				0x7f0301d2, 0x7f0301d3, 0x7f0301d4, 0x7f0301d6, 0x7f0301d7, 
				0x7f0301d8, 0x7f0301d9, 0x7f0301da, 0x7f030251, 0x7f030252, 
				0x7f030253, 0x7f030254, 0x7f030255, 0x7f030256, 0x7f030257, 
				0x7f030258, 0x7f030259, 0x7f03025a, 0x7f03025b, 0x7f03025c, 
				0x7f03025d, 0x7f03025e, 0x7f03025f, 0x7f030260, 0x7f030261, 
				0x7f030262, 0x7f030263, 0x7f030264, 0x7f030265, 0x7f030266, 
				0x7f030267, 0x7f030268, 0x7f030269, 0x7f03026a, 0x7f03026b, 
				0x7f03026c, 0x7f03026d, 0x7f03026e, 0x7f03026f, 0x7f030270, 
				0x7f030271, 0x7f030272, 0x7f030273, 0x7f030274, 0x7f030275, 
				0x7f030276, 0x7f030277, 0x7f030278, 0x7f030279, 0x7f03027a, 
				0x7f03027c, 0x7f03027d, 0x7f030281, 0x7f030282, 0x7f030283, 
				0x7f030284, 0x7f030285, 0x7f030286, 0x7f030304, 0x7f030305, 
				0x7f030331, 0x7f030338, 0x7f03045a, 0x7f03045c};
		resourceIdSetUpper20 = new int[]{0x7f03023e, 0x7f0303c7};
		// The single id of resourceIdSet03 comes first at index 0. 0x7f03027b, which is absent
		// from the long runs in resourceIdSetUpper16, 17, 19 and 33, appears here at index 4.
		resourceIdSetUpper21 = new int[]{0x010100b3, 0x7f030249, 
				0x7f03024a, 0x7f03024b, 0x7f03027b, 0x7f030288, 0x7f030289};
		// These nine ids run without a gap from 0x7f030116 to 0x7f03011e. resourceIdSetUpper26
		// holds only the first of them.
		resourceIdSetUpper22 = new int[]{0x7f030116, 0x7f030117, 
				0x7f030118, 0x7f030119, 0x7f03011a, 0x7f03011b, 0x7f03011c, 
				0x7f03011d, 0x7f03011e};
		// This is an unbroken run from 0x7f030125 to 0x7f030144, 32 entries, so an entry's index
		// equals its id minus 0x7f030125. For example, 0x7f030130 minus 0x7f030125 is 11, its
		// index. Removing or inserting one id would break that arithmetic for every entry after
		// it.
		resourceIdSetUpper23 = new int[]{0x7f030125, 0x7f030126, 
				0x7f030127, 0x7f030128, 0x7f030129, 0x7f03012a, 0x7f03012b, 
				0x7f03012c, 0x7f03012d, 0x7f03012e, 0x7f03012f, 0x7f030130, 
				0x7f030131, 0x7f030132, 0x7f030133, 0x7f030134, 0x7f030135, 
				0x7f030136, 0x7f030137, 0x7f030138, 0x7f030139, 0x7f03013a, 
				0x7f03013b, 0x7f03013c, 0x7f03013d, 0x7f03013e, 0x7f03013f, 
				0x7f030140, 0x7f030141, 0x7f030142, 0x7f030143, 0x7f030144};
		resourceIdSetUpper24 = new int[]{0x7f030050, 0x7f030148, 
				0x7f030149, 0x7f03014a, 0x7f03014b, 0x7f03014c, 0x7f03014d, 
				0x7f030150, 0x7f030152};
		// These four ids, 0x7f03017f to 0x7f030182, are contiguous, so indices 0 to 3 follow the
		// ids in order.
		resourceIdSetUpper25 = new int[]{0x7f03017f, 0x7f030180, 
				0x7f030181, 0x7f030182};
		resourceIdSetUpper26 = new int[]{0x7f030116};
		resourceIdSet53 = new int[]{0x7f03004e, 0x7f03004f, 
				0x7f030066, 0x7f0300d4, 0x7f030173, 0x7f0301ea, 0x7f0303b3, 
				0x7f030427};
		resourceIdSet54 = new int[]{0x7f0300d0, 0x7f030184, 
				0x7f0301a2, 0x7f0301fc, 0x7f0303a5, 0x7f0303a9};
		resourceIdSet55 = new int[]{0x7f03006a, 0x7f03006b};
		// After 0x7f0301ae the run skips 0x7f0301af to 0x7f0301b1 and resumes at 0x7f0301b2. Those
		// three skipped ids appear in resourceIdSet130.
		resourceIdSet56 = new int[]{0x7f0301ac, 0x7f0301ad, 
				0x7f0301ae, 0x7f0301b2, 0x7f0301b3, 0x7f0301b4, 0x7f0301b5, 
				0x7f0301b6, 0x7f0301b7, 0x7f0301b8, 0x7f0301b9, 0x7f0301ba, 
				0x7f0301bb, 0x7f0301bc, 0x7f0301bd, 0x7f0301be, 0x7f0301bf, 
				0x7f0301c0, 0x7f0301c1};
		// 0x7f030383 is the one id missing from the run 0x7f030380 to 0x7f030387 here, and it
		// appears in resourceIdSet75. 0x7f030384 therefore sits at index 3.
		resourceIdSet57 = new int[]{0x7f030380, 0x7f030381, 
				0x7f030382, 0x7f030384, 0x7f030385, 0x7f030386, 0x7f030387};
		resourceIdSet58 = new int[]{0x7f03003a, 0x7f03003b, 
				0x7f030165, 0x7f030166, 0x7f030167, 0x7f0301c5, 0x7f0301c6, 
				0x7f03023b, 0x7f0302e3, 0x7f0303a1, 0x7f0303a2, 0x7f0303a3};
		resourceIdSet59 = new int[]{0x7f030248, 0x7f03027e, 
				0x7f03027f, 0x7f030280, 0x7f03028a, 0x7f03028b, 0x7f03028c, 
				0x7f03028d, 0x7f03028f, 0x7f030295};
		// There are 17 entries, and the only 0x0101 id, 0x0101000e, is at index 0.
		resourceIdSet60 = new int[]{0x0101000e, 0x7f030061, 
				0x7f030062, 0x7f030075, 0x7f030184, 0x7f030190, 0x7f0301aa, 
				0x7f0301ab, 0x7f0301fc, 0x7f030206, 0x7f0302e2, 0x7f030345, 
				0x7f030364, 0x7f030398, 0x7f03039b, 0x7f0303a5, 0x7f030470};
		// This holds only 0x7f03006a, the first id of the two-element resourceIdSet55 above.
		resourceIdSet61 = new int[]{0x7f03006a};
		resourceIdSet62 = new int[]{0x7f030234, 0x7f03029c};
		resourceIdSet63 = new int[]{0x7f0301dd, 0x7f0301de, 
				0x7f0301df, 0x7f0301e0, 0x7f0301e1, 0x7f0301e2, 0x7f0301e3};
		resourceIdSet64 = new int[]{0x01010532, 0x01010533, 
				0x0101053f, 0x0101056f, 0x01010570, 0x7f0301db, 0x7f0301e4, 
				0x7f0301e5, 0x7f0301e6, 0x7f030461};
		resourceIdSet65 = new int[]{0x01010109, 0x01010200, 
				0x7f0301e8};
		// The next array, resourceIdSet67, repeats this one without 0x010100d0. As a result
		// 0x010100d1 moves from index 2 here to index 1 there.
		resourceIdSet66 = new int[]{0x01010003, 0x010100d0, 
				0x010100d1};
		resourceIdSet67 = new int[]{0x01010003, 0x010100d1};
		resourceIdSet68 = new int[]{0x7f0301eb};
		resourceIdSet69 = new int[]{0x7f0301f0, 0x7f0301f1};
		// All twelve ids begin 0x0101. The following array pairs 0x010101a5 with 0x01010514, so
		// 0x010101a5 occupies index 0 there but is not present here.
		resourceIdSet70 = new int[]{0x0101019d, 0x0101019e, 
				0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 
				0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513};
		resourceIdSet71 = new int[]{0x010101a5, 0x01010514};
		resourceIdSet72 = new int[]{0x7f03003c, 0x7f0300ef, 
				0x7f0300f0, 0x7f03031c, 0x7f030388, 0x7f030389, 0x7f030471};
		// The complete run 0x010100f4 to 0x010100fa fills indices 0 to 6, and seven 0x7f03 ids
		// fill indices 7 to 13.
		resourceIdSet73 = new int[]{0x010100f4, 0x010100f5, 
				0x010100f6, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 
				0x7f03024e, 0x7f03024f, 0x7f030250, 0x7f030287, 0x7f030290, 
				0x7f030291, 0x7f030292};
		resourceIdSet74 = new int[]{0x7f0303b2};
		resourceIdSet75 = new int[]{0x7f030047, 0x7f030088, 
				0x7f030108, 0x7f030145, 0x7f03031e, 0x7f03037f, 0x7f030383, 
				0x7f03038a, 0x7f030478};
		resourceIdSet76 = new int[]{0x7f030320, 0x7f030323, 
				0x7f030324, 0x7f030327};
		// The 0x0101 part here is 0x0101031f through 0x01010328, then 0x010103fa and 0x01010440.
		// resourceIdSet175 holds that same part without 0x0101031f. resourceIdSet78 omits
		// 0x01010320 and 0x01010321 from it.
		resourceIdSet77 = new int[]{0x0101031f, 0x01010320, 
				0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 
				0x01010326, 0x01010327, 0x01010328, 0x010103fa, 0x01010440, 
				0x7f030147, 0x7f0301e9, 0x7f030304, 0x7f030306, 0x7f03045a, 
				0x7f03045c};
		resourceIdSet78 = new int[]{0x0101031f, 0x01010322, 
				0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 
				0x01010328, 0x010103fa, 0x01010440, 0x7f030147, 0x7f0301e9, 
				0x7f030304, 0x7f030306, 0x7f03045a, 0x7f03045c, 0x7f03047a, 
				0x7f03047b, 0x7f03047c, 0x7f03047d};
		// These three zero-length arrays are separate objects from each other and from
		// resourceIdSetEmpty.
		resourceIdSetUpper27 = new int[]{};
		resourceIdSetUpper28 = new int[]{};
		resourceIdSetUpper29 = new int[]{};
		resourceIdSetUpper30 = new int[]{0x7f030147, 0x7f03016e, 
				0x7f0301e9, 0x7f03023c, 0x7f030306, 0x7f030331, 0x7f030333, 
				0x7f030334, 0x7f030335, 0x7f030336, 0x7f0303ad, 0x7f03045a};
		// This differs from resourceIdSet78 only at the end: it carries 0x7f030479 to 0x7f03047c
		// where resourceIdSet78 carries 0x7f03047a to 0x7f03047d.
		resourceIdSetUpper31 = new int[]{0x0101031f, 0x01010322, 
				0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 
				0x01010328, 0x010103fa, 0x01010440, 0x7f030147, 0x7f0301e9, 
				0x7f030304, 0x7f030306, 0x7f03045a, 0x7f03045c, 0x7f030479, 
				0x7f03047a, 0x7f03047b, 0x7f03047c};
		resourceIdSetUpper32 = new int[]{0x7f0301e9, 0x7f030306, 
				0x7f030307, 0x7f030308, 0x7f030316, 0x7f030318, 0x7f030319, 
				0x7f03045e, 0x7f03045f, 0x7f030460};
		// The run 0x7f030251 to 0x7f03026f jumps to 0x7f030271, so 0x7f030270 is absent here,
		// unlike resourceIdSetUpper16. The array closes with the same four ids that end
		// resourceIdSet01.
		resourceIdSetUpper33 = new int[]{0x010100c4, 0x010100f4, 
				0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 
				0x010103b5, 0x010103b6, 0x7f030067, 0x7f030068, 0x7f030069, 
				0x7f03009f, 0x7f0300f5, 0x7f030251, 0x7f030252, 0x7f030253, 
				0x7f030254, 0x7f030255, 0x7f030256, 0x7f030257, 0x7f030258, 
				0x7f030259, 0x7f03025a, 0x7f03025b, 0x7f03025c, 0x7f03025d, 
				0x7f03025e, 0x7f03025f, 0x7f030260, 0x7f030261, 0x7f030262, 
				0x7f030263, 0x7f030264, 0x7f030265, 0x7f030266, 0x7f030267, 
				0x7f030268, 0x7f030269, 0x7f03026a, 0x7f03026b, 0x7f03026c, 
				0x7f03026d, 0x7f03026e, 0x7f03026f, 0x7f030271, 0x7f030272, 
				0x7f030273, 0x7f030274, 0x7f030275, 0x7f030276, 0x7f030277, 
				0x7f030278, 0x7f030279, 0x7f03027a, 0x7f03027c, 0x7f03027d, 
				0x7f030281, 0x7f030282, 0x7f030283, 0x7f030284, 0x7f030285, 
				0x7f030286, 0x7f0302e1, 0x7f0302e6, 0x7f0302ea, 0x7f0302ee};
		resourceIdSetUpper34 = new int[]{0x010100af, 0x010100c4, 
				0x01010126, 0x01010127, 0x01010128, 0x7f030164, 0x7f030169, 
				0x7f0302e7, 0x7f0303a4};
		resourceIdSetUpper35 = new int[]{0x010100b3, 0x010100f4, 
				0x010100f5, 0x01010181};
		resourceIdSetUpper36 = new int[]{0x7f030216, 0x7f03021a};
		resourceIdSetUpper37 = new int[]{0x010102ac, 0x010102ad};
		resourceIdSetUpper38 = new int[]{0x7f0300be, 0x7f030211, 
				0x7f030212};
		// This is an unbroken run from 0x7f0302b0 to 0x7f0302c0, 17 entries with index equal to
		// the id minus 0x7f0302b0. resourceIdSetUpper41 continues it from 0x7f0302c1 to
		// 0x7f0302c5.
		resourceIdSetUpper39 = new int[]{0x7f0302b0, 0x7f0302b1, 
				0x7f0302b2, 0x7f0302b3, 0x7f0302b4, 0x7f0302b5, 0x7f0302b6, 
				0x7f0302b7, 0x7f0302b8, 0x7f0302b9, 0x7f0302ba, 0x7f0302bb, 
				0x7f0302bc, 0x7f0302bd, 0x7f0302be, 0x7f0302bf, 0x7f0302c0};
		// These four contiguous ids, 0x7f03005a to 0x7f03005d, map to indices 0 to 3 in order.
		resourceIdSetUpper40 = new int[]{0x7f03005a, 0x7f03005b, 
				0x7f03005c, 0x7f03005d};
		resourceIdSetUpper41 = new int[]{0x7f0302c1, 0x7f0302c2, 
				0x7f0302c3, 0x7f0302c4, 0x7f0302c5};
		// This single id, 0x01010220, also sits at index 2 of resourceIdSetUpper65.
		resourceIdSetUpper42 = new int[]{0x01010220};
		resourceIdSetUpper43 = new int[]{0x010100d4, 0x010101b7, 
				0x010101b8, 0x010101b9, 0x010101ba, 0x010101e5, 0x7f030061, 
				0x7f030062, 0x7f030110, 0x7f030184, 0x7f030207, 0x7f030209, 
				0x7f03020a, 0x7f03020b, 0x7f03020d, 0x7f03020e, 0x7f030364, 
				0x7f030398, 0x7f03039b, 0x7f0303ca, 0x7f0303cb};
		resourceIdSetUpper44 = new int[]{0x7f0300a1, 0x7f030396, 
				0x7f0303ac};
		resourceIdSetUpper45 = new int[]{0x0101020d, 0x7f030153, 
				0x7f030154, 0x7f030155, 0x7f030156, 0x7f030313, 0x7f030358, 
				0x7f030488, 0x7f030489, 0x7f03048a};
		resourceIdSetUpper46 = new int[]{0x010101b7, 0x010101b8, 
				0x010101b9, 0x010101ba, 0x7f030223, 0x7f03022d, 0x7f03022e, 
				0x7f030235, 0x7f030236, 0x7f03023a};
		resourceIdSetUpper47 = new int[]{0x010101e5, 0x7f03009a, 
				0x7f0300a3, 0x7f0300a5, 0x7f0300a6, 0x7f0300a7, 0x7f030364, 
				0x7f030398, 0x7f03039b, 0x7f0303c4, 0x7f0303ca, 0x7f0303cb};
		// Here and in the next array, 0x7f030472, the sole entry of resourceIdSet166, is at index
		// 1.
		resourceIdSetUpper48 = new int[]{0x7f030095, 0x7f030472};
		resourceIdSetUpper49 = new int[]{0x7f030095, 0x7f030472};
		// These two ids also end resourceIdSetUpper02, resourceIdSetUpper43, resourceIdSetUpper47,
		// resourceIdSetUpper67 and resourceIdSet120.
		resourceIdSetUpper50 = new int[]{0x7f030398, 0x7f03039b};
		// This and the next array differ only at index 0. Both put 0x0101057f at index 1 and
		// 0x7f03029b at index 2.
		resourceIdSetUpper51 = new int[]{0x010104b6, 0x0101057f, 
				0x7f03029b};
		resourceIdSetUpper52 = new int[]{0x01010034, 0x0101057f, 
				0x7f03029b};
		resourceIdSet105 = new int[]{0x7f0300c4, 0x7f03023d};
		resourceIdSet106 = new int[]{0x7f03030d, 0x7f0303d0, 
				0x7f03043a};
		resourceIdSet107 = new int[]{0x7f0302e1};
		// Five of these six ids also appear in resourceIdSet109, but 0x010101e0 does not.
		// resourceIdSet109 instead continues with 0x010101e1 to 0x010101e5.
		resourceIdSet108 = new int[]{0x0101000e, 0x010100d0, 
				0x01010194, 0x010101de, 0x010101df, 0x010101e0};
		// There are 23 entries: thirteen 0x0101 ids at indices 0 to 12, then ten 0x7f03 ids
		// starting with 0x7f03000d at index 13.
		resourceIdSet109 = new int[]{0x01010002, 0x0101000e, 
				0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 
				0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 
				0x0101026f, 0x7f03000d, 0x7f030021, 0x7f030023, 0x7f030046, 
				0x7f0300f9, 0x7f03020d, 0x7f03020e, 0x7f030315, 0x7f03039f, 
				0x7f03044c};
		resourceIdSet110 = new int[]{0x010100ae, 0x0101012c, 
				0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131, 
				0x7f030344, 0x7f0303cd};
		resourceIdSet111 = new int[]{0x7f0302ef, 0x7f0302f0, 
				0x7f0302f1, 0x7f0302f2, 0x7f0302f3, 0x7f0302f4};
		resourceIdSet112 = new int[]{0x7f030049, 0x7f03016e, 
				0x7f030303, 0x7f030305, 0x7f030331, 0x7f03045a};
		resourceIdSet113 = new int[]{0x7f030317, 0x7f03031a};
		resourceIdSet114 = new int[]{0x7f03004c, 0x7f030146, 
				0x7f030245, 0x7f0302f5, 0x7f030304, 0x7f0303a6};
		resourceIdSet115 = new int[]{0x7f030158, 0x7f030246};
		resourceIdSet116 = new int[]{0x7f0303fe, 0x7f0303ff, 
				0x7f030400};
		resourceIdSet117 = new int[]{0x7f030028, 0x7f030029, 
				0x7f03002a, 0x7f03002b, 0x7f03002c, 0x7f03002d, 0x7f030031, 
				0x7f030032, 0x7f030034};
		resourceIdSet118 = new int[]{0x7f030061, 0x7f030184, 
				0x7f030222, 0x7f030227, 0x7f030228, 0x7f03022c, 0x7f030238, 
				0x7f030239, 0x7f03023a, 0x7f030242, 0x7f0302e8};
		resourceIdSet119 = new int[]{0x7f0301f5, 0x7f0302e9};
		// Eight ids here, 0x7f030184, 0x7f030222, 0x7f030227, 0x7f030228, 0x7f03022d, 0x7f03022e,
		// 0x7f03023a and 0x7f0302e8, also appear in resourceIdSet118 or resourceIdSetUpper46, each
		// at different indices.
		resourceIdSet120 = new int[]{0x010100d4, 0x010100dd, 
				0x0101011f, 0x7f030184, 0x7f0301f5, 0x7f030222, 0x7f030224, 
				0x7f030226, 0x7f030227, 0x7f030228, 0x7f03022a, 0x7f03022d, 
				0x7f03022e, 0x7f03022f, 0x7f030230, 0x7f030231, 0x7f030232, 
				0x7f030233, 0x7f030237, 0x7f03023a, 0x7f0302e8, 0x7f030398, 
				0x7f03039b};
		resourceIdSet121 = new int[]{0x7f0300c1, 0x7f0303fd};
		resourceIdSet122 = new int[]{0x7f03016b, 0x7f03016c, 
				0x7f03016d, 0x7f03029a, 0x7f0302dd, 0x7f0302e5, 0x7f030309, 
				0x7f030311, 0x7f03031b, 0x7f03044d, 0x7f03044e, 0x7f03044f};
		resourceIdSet123 = new int[]{0x01010176, 0x010102c9, 
				0x7f03031d};
		resourceIdSet124 = new int[]{0x7f0303c1};
		resourceIdSet125 = new int[]{0x010100dc, 0x0101031f, 
				0x7f030270, 0x7f030304, 0x7f030476};
		resourceIdSet126 = new int[]{0x7f0302d8};
		resourceIdSet127 = new int[]{0x7f0302ec, 0x7f030473};
		resourceIdSet128 = new int[]{0x7f030029, 0x7f03002a, 
				0x7f03002c, 0x7f030031};
		resourceIdSet129 = new int[]{0x7f03031f, 0x7f030326};
		// 0x7f0301af, 0x7f0301b0 and 0x7f0301b1, the ids skipped in resourceIdSet56, sit here at
		// indices 3 to 5.
		resourceIdSet130 = new int[]{0x010100c4, 0x010100eb, 
				0x010100f1, 0x7f0301af, 0x7f0301b0, 0x7f0301b1, 0x7f0301c2, 
				0x7f0301c3, 0x7f030247, 0x7f030361, 0x7f0303b2, 0x7f0303ba};
		resourceIdSetUpper53 = new int[]{0x7f030035};
		// The ids 0x7f03034c to 0x7f030356 are contiguous, so 0x7f030352 is at index 6. In the
		// arrays below that start with 0x7f030035, the same id is at index 7.
		resourceIdSetUpper54 = new int[]{0x7f03034c, 0x7f03034d, 
				0x7f03034e, 0x7f03034f, 0x7f030350, 0x7f030351, 0x7f030352, 
				0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356};
		resourceIdSetUpper55 = new int[]{0x7f03034c, 0x7f03034d, 
				0x7f03034e, 0x7f03034f, 0x7f030350, 0x7f030351, 0x7f030352, 
				0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356};
		resourceIdSetUpper56 = new int[]{0x7f030035, 0x7f03034c, 
				0x7f03034d, 0x7f03034e, 0x7f03034f, 0x7f030350, 0x7f030351, 
				0x7f030352, 0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356};
		// The run 0x7f030362 to 0x7f030371 skips 0x7f030364, so 0x7f030365 is at index 9.
		// resourceIdSetUpper62 carries on from 0x7f030372.
		resourceIdSetUpper57 = new int[]{0x0101011d, 0x7f03003d, 
				0x7f030076, 0x7f030077, 0x7f030296, 0x7f030297, 0x7f030348, 
				0x7f030362, 0x7f030363, 0x7f030365, 0x7f030366, 0x7f030367, 
				0x7f030368, 0x7f030369, 0x7f03036a, 0x7f03036b, 0x7f03036c, 
				0x7f03036d, 0x7f03036e, 0x7f03036f, 0x7f030370, 0x7f030371, 
				0x7f03038b, 0x7f030462};
		resourceIdSetUpper58 = new int[]{0x7f030035, 0x7f03034c, 
				0x7f03034d, 0x7f03034e, 0x7f03034f, 0x7f030350, 0x7f030351, 
				0x7f030352, 0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356};
		resourceIdSetUpper59 = new int[]{0x7f03034c, 0x7f03034d, 
				0x7f03034e, 0x7f03034f, 0x7f030350, 0x7f030351, 0x7f030352, 
				0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356};
		resourceIdSetUpper60 = new int[]{0x7f030035, 0x7f03034c, 
				0x7f03034d, 0x7f03034e, 0x7f03034f, 0x7f030350, 0x7f030351, 
				0x7f030352, 0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356};
		resourceIdSetUpper61 = new int[]{0x7f03034c, 0x7f03034d, 
				0x7f03034e, 0x7f03034f, 0x7f030350, 0x7f030351, 0x7f030352, 
				0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356};
		// After 0x0101011d at index 0, the ids 0x7f030372 to 0x7f03037e are contiguous, so each
		// sits at its id minus 0x7f030371.
		resourceIdSetUpper62 = new int[]{0x0101011d, 0x7f030372, 
				0x7f030373, 0x7f030374, 0x7f030375, 0x7f030376, 0x7f030377, 
				0x7f030378, 0x7f030379, 0x7f03037a, 0x7f03037b, 0x7f03037c, 
				0x7f03037d, 0x7f03037e};
		resourceIdSetUpper63 = new int[]{0x7f03021f};
		resourceIdSetUpper64 = new int[]{0x7f030071};
		resourceIdSetUpper65 = new int[]{0x010100da, 0x0101011f, 
				0x01010220, 0x01010264, 0x7f0300c6, 0x7f0300f1, 0x7f03015a, 
				0x7f0301f2, 0x7f03020f, 0x7f030244, 0x7f030349, 0x7f03034a, 
				0x7f030390, 0x7f030391, 0x7f0303ce, 0x7f0303d7, 0x7f030477};
		// 0x7f030110 is absent between 0x7f03010f and 0x7f030111 here, and it appears in
		// resourceIdSetUpper43. As a result 0x7f030111 is at index 5.
		resourceIdSetUpper66 = new int[]{0x7f03010b, 0x7f03010c, 
				0x7f03010d, 0x7f03010e, 0x7f03010f, 0x7f030111, 0x7f030112, 
				0x7f030113, 0x7f030114, 0x7f030115};
		// The first seven entries are the complete run 0x7f030100 to 0x7f030106. They are followed
		// by 0x7f030398, 0x7f03039b, 0x7f0303ca and 0x7f0303cb at indices 7 to 10.
		resourceIdSetUpper67 = new int[]{0x7f030100, 0x7f030101, 
				0x7f030102, 0x7f030103, 0x7f030104, 0x7f030105, 0x7f030106, 
				0x7f030398, 0x7f03039b, 0x7f0303ca, 0x7f0303cb};
		resourceIdSetUpper68 = new int[]{0x7f030092, 0x7f0300e6, 
				0x7f03038c};
		resourceIdSetUpper69 = new int[]{0x0101000e, 0x01010024, 
				0x01010146, 0x010102de, 0x010102df, 0x7f0301f3, 0x7f0301f4, 
				0x7f030240, 0x7f030241, 0x7f030428, 0x7f030429, 0x7f03042a, 
				0x7f03042b, 0x7f03042c, 0x7f030430, 0x7f030431, 0x7f030432, 
				0x7f030436, 0x7f030451, 0x7f030452, 0x7f030453, 0x7f030455};
		resourceIdSetUpper70 = new int[]{0x7f0300eb, 0x7f0300ec, 
				0x7f0300ed, 0x7f0300ee, 0x7f03017b, 0x7f0303cc};
		resourceIdSetUpper71 = new int[]{0x7f0303af, 0x7f0303b0, 
				0x7f0303b1};
		resourceIdSetUpper72 = new int[]{0x0101011f, 0x7f030022, 
				0x7f03004a, 0x7f03005e, 0x7f030061, 0x7f030062, 0x7f030184, 
				0x7f0302de};
		resourceIdSetUpper73 = new int[]{0x010100b2, 0x01010176, 
				0x0101017b, 0x01010262, 0x7f03033f};
		// These five identical pairs each put 0x7f0303b7 at index 0 and 0x7f0303b8 at index 1.
		resourceIdSetUpper74 = new int[]{0x7f0303b7, 0x7f0303b8};
		resourceIdSetUpper75 = new int[]{0x7f0303b7, 0x7f0303b8};
		resourceIdSetUpper76 = new int[]{0x7f0303b7, 0x7f0303b8};
		resourceIdSetUpper77 = new int[]{0x7f0303b7, 0x7f0303b8};
		resourceIdSetUpper78 = new int[]{0x7f0303b7, 0x7f0303b8};
		resourceIdSet157 = new int[]{0x7f030183, 0x7f030322, 
				0x7f030328, 0x7f03041a, 0x7f030423};
		resourceIdSet158 = new int[]{0x010100d0, 0x7f0300f6};
		// This matches resourceIdSet10 exactly, but it is a separately allocated array.
		resourceIdSet159 = new int[]{0x0101011c, 0x01010194, 
				0x01010195, 0x01010196, 0x0101030c, 0x0101030d};
		resourceIdSet160 = new int[]{0x01010199};
		resourceIdSet161 = new int[]{0x7f03015b};
		resourceIdSet162 = new int[]{0x7f0303d8};
		resourceIdSet163 = new int[]{0x7f0303d9, 0x7f0303da, 
				0x7f0303dc, 0x7f0303e1};
		resourceIdSet164 = new int[]{0x01010124, 0x01010125, 
				0x01010142, 0x7f0303a7, 0x7f0303b6, 0x7f0303dd, 0x7f0303de, 
				0x7f0303e0, 0x7f03042d, 0x7f03042e, 0x7f03042f, 0x7f030450, 
				0x7f030457, 0x7f030458};
		resourceIdSet165 = new int[]{0x7f0303b9};
		resourceIdSet166 = new int[]{0x7f030472};
		resourceIdSet167 = new int[]{0x01010002, 0x010100f2, 
				0x0101014f};
		// The run 0x7f0303e2 to 0x7f0303fc lacks 0x7f0303f9. Index matches the id minus 0x7f0303e2
		// up to index 22, and every entry after that is one lower than that formula gives.
		resourceIdSet168 = new int[]{0x7f0303e2, 0x7f0303e3, 
				0x7f0303e4, 0x7f0303e5, 0x7f0303e6, 0x7f0303e7, 0x7f0303e8, 
				0x7f0303e9, 0x7f0303ea, 0x7f0303eb, 0x7f0303ec, 0x7f0303ed, 
				0x7f0303ee, 0x7f0303ef, 0x7f0303f0, 0x7f0303f1, 0x7f0303f2, 
				0x7f0303f3, 0x7f0303f4, 0x7f0303f5, 0x7f0303f6, 0x7f0303f7, 
				0x7f0303f8, 0x7f0303fa, 0x7f0303fb, 0x7f0303fc};
		resourceIdSet169 = new int[]{0x01010095, 0x01010096, 
				0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161, 
				0x01010162, 0x01010163, 0x01010164, 0x010103ac, 0x01010585, 
				0x7f0301dc, 0x7f0301e5, 0x7f030402, 0x7f030420};
		resourceIdSet170 = new int[]{0x7f03041e};
		// Five 0x0101 ids take indices 0 to 4, so 0x7f03007d, the first 0x7f03 entry, is at index
		// 5.
		resourceIdSet171 = new int[]{0x0101000e, 0x0101009a, 
				0x0101011f, 0x0101013f, 0x01010150, 0x7f03007d, 0x7f03007e, 
				0x7f03007f, 0x7f030080, 0x7f030081, 0x7f030082, 0x7f030083, 
				0x7f030084, 0x7f030085, 0x7f030086, 0x7f030087, 0x7f03011f, 
				0x7f030120, 0x7f030121, 0x7f030122, 0x7f030123, 0x7f030124, 
				0x7f030188, 0x7f030189, 0x7f03018a, 0x7f03018b, 0x7f03018c, 
				0x7f03018d, 0x7f030191, 0x7f030192, 0x7f030193, 0x7f030194, 
				0x7f030195, 0x7f030196, 0x7f030197, 0x7f03019a, 0x7f0301f7, 
				0x7f0301f8, 0x7f0301f9, 0x7f0301fa, 0x7f0301ff, 0x7f030200, 
				0x7f030201, 0x7f030202, 0x7f03032c, 0x7f03032d, 0x7f03032e, 
				0x7f03032f, 0x7f030330, 0x7f030339, 0x7f03033a, 0x7f03033b, 
				0x7f030341, 0x7f030342, 0x7f030343, 0x7f030398, 0x7f03039b, 
				0x7f0303bc, 0x7f0303bd, 0x7f0303be, 0x7f0303bf, 0x7f0303c0, 
				0x7f0303d4, 0x7f0303d5, 0x7f0303d6};
		resourceIdSet172 = new int[]{0x01010034, 0x7f03018e, 
				0x7f03018f};
		resourceIdSet173 = new int[]{0x010100af, 0x01010140, 
				0x7f03008f, 0x7f0300ce, 0x7f0300cf, 0x7f0300fa, 0x7f0300fb, 
				0x7f0300fc, 0x7f0300fd, 0x7f0300fe, 0x7f0300ff, 0x7f0302ad, 
				0x7f0302ae, 0x7f0302df, 0x7f0302e8, 0x7f03030b, 0x7f03030c, 
				0x7f03033f, 0x7f0303cf, 0x7f0303d1, 0x7f0303d2, 0x7f030439, 
				0x7f03043d, 0x7f03043e, 0x7f03043f, 0x7f030440, 0x7f030441, 
				0x7f030442, 0x7f030443, 0x7f030444};
		resourceIdSet174 = new int[]{0x01010034, 0x010100d5, 
				0x010100f6, 0x0101013f, 0x01010140, 0x0101014f, 0x7f030061};
		// Every entry begins 0x0101. These eleven ids repeat, in the same order, the 0x0101 part
		// of resourceIdSet77 after its first id.
		resourceIdSet175 = new int[]{0x01010320, 0x01010321, 
				0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 
				0x01010327, 0x01010328, 0x010103fa, 0x01010440};
		resourceIdSet176 = new int[]{0x010100d0, 0x7f030057, 
				0x7f0300f3, 0x7f0300f4, 0x7f03017b, 0x7f030246, 0x7f030301, 
				0x7f030331, 0x7f0303bb, 0x7f030459, 0x7f03045b};
		// The next two arrays repeat these eight ids exactly, so an index read from one of the
		// three holds for the other two.
		resourceIdSet177 = new int[]{0x7f03003e, 0x7f03003f, 
				0x7f030040, 0x7f030041, 0x7f030042, 0x7f030044, 0x7f03014e, 
				0x7f030151};
		resourceIdSet178 = new int[]{0x7f03003e, 0x7f03003f, 
				0x7f030040, 0x7f030041, 0x7f030042, 0x7f030044, 0x7f03014e, 
				0x7f030151};
		resourceIdSet179 = new int[]{0x7f03003e, 0x7f03003f, 
				0x7f030040, 0x7f030041, 0x7f030042, 0x7f030044, 0x7f03014e, 
				0x7f030151};
		// 0x7f0300f6 opens this array at index 0 and is also the second entry of resourceIdSet158.
		resourceIdSet180 = new int[]{0x7f0300f6, 0x7f03035d, 
				0x7f03035e, 0x7f03035f, 0x7f030360};
		resourceIdSet181 = new int[]{0x01010000, 0x010100da, 
				0x7f030321, 0x7f030325, 0x7f030425};
		resourceIdSet182 = new int[]{0x010100d4, 0x7f030061, 
				0x7f030062};
		// This single id, 0x010100c4, is also the first entry of resourceIdSetUpper16, 17, 19 and
		// 33 and of resourceIdSet130.
		resourceIdSetUpper79 = new int[]{0x010100c4};
		resourceIdSetUpper80 = new int[]{0x010100d0, 0x010100f2, 
				0x010100f3};
		// This is an unbroken run from 0x7f030463 to 0x7f03046f, 13 entries. Each index is the id
		// minus 0x7f030463, so 0x7f03046a is at index 7.
		resourceIdSetUpper81 = new int[]{0x7f030463, 0x7f030464, 
				0x7f030465, 0x7f030466, 0x7f030467, 0x7f030468, 0x7f030469, 
				0x7f03046a, 0x7f03046b, 0x7f03046c, 0x7f03046d, 0x7f03046e, 
				0x7f03046f};
	}
}
