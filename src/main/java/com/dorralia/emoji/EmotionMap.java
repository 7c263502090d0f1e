/*
 * Holds one shared lookup table from bracketed text tokens, such as "[em_1]", to drawable resource
 * ids for emotion images. The static initializer fills the table once, when the class is first
 * loaded, so code reading emotionIcons sees every entry from that point. The class itself never
 * removes or changes entries, but the field is public and not final, so other code can still add
 * to it or reassign it. A lookup with get returns null for a token that has no entry.
 */
package com.dorralia.emoji;

import com.dorralia.R;

import java.util.Hashtable;
import java.util.Map;

/**
 * 表情图片的map
 */
public class EmotionMap {
	 /**
	  * Hashtable synchronizes each get and put, so single calls from different threads do not
	  * corrupt it. It rejects null keys and values with a NullPointerException, so a lookup with a
	  * null token throws instead of returning null.
	  */
	 public static Map<String, Integer> emotionIcons =
			 new Hashtable<String, Integer>();
	 
	 static {
		 // Tokens [em_1] through [em_75] map in order to emotion1 through emotion75, and the
		 // number inside the token matches the drawable's suffix, so [em_12] resolves to
		 // R.drawable.emotion12. Keys are compared as whole strings, so the square brackets must
		 // be part of any lookup.
		 emotionIcons.put("[em_1]", R.drawable.emotion1);
		 emotionIcons.put("[em_2]", R.drawable.emotion2);
		 emotionIcons.put("[em_3]", R.drawable.emotion3);
		 emotionIcons.put("[em_4]", R.drawable.emotion4);
		 emotionIcons.put("[em_5]", R.drawable.emotion5);
		 emotionIcons.put("[em_6]", R.drawable.emotion6);
		 emotionIcons.put("[em_7]", R.drawable.emotion7);
		 emotionIcons.put("[em_8]", R.drawable.emotion8);
		 emotionIcons.put("[em_9]", R.drawable.emotion9);
		 emotionIcons.put("[em_10]", R.drawable.emotion10);
		 emotionIcons.put("[em_11]", R.drawable.emotion11);
		 emotionIcons.put("[em_12]", R.drawable.emotion12);
		 emotionIcons.put("[em_13]", R.drawable.emotion13);
		 emotionIcons.put("[em_14]", R.drawable.emotion14);
		 emotionIcons.put("[em_15]", R.drawable.emotion15);
		 emotionIcons.put("[em_16]", R.drawable.emotion16);
		 emotionIcons.put("[em_17]", R.drawable.emotion17);
		 emotionIcons.put("[em_18]", R.drawable.emotion18);
		 emotionIcons.put("[em_19]", R.drawable.emotion19);
		 emotionIcons.put("[em_20]", R.drawable.emotion20);
		 emotionIcons.put("[em_21]", R.drawable.emotion21);
		 emotionIcons.put("[em_22]", R.drawable.emotion22);
		 emotionIcons.put("[em_23]", R.drawable.emotion23);
		 emotionIcons.put("[em_24]", R.drawable.emotion24);
		 emotionIcons.put("[em_25]", R.drawable.emotion25);
		 emotionIcons.put("[em_26]", R.drawable.emotion26);
		 emotionIcons.put("[em_27]", R.drawable.emotion27);
		 emotionIcons.put("[em_28]", R.drawable.emotion28);
		 emotionIcons.put("[em_29]", R.drawable.emotion29);
		 emotionIcons.put("[em_30]", R.drawable.emotion30);
		 emotionIcons.put("[em_31]", R.drawable.emotion31);
		 emotionIcons.put("[em_32]", R.drawable.emotion32);
		 emotionIcons.put("[em_33]", R.drawable.emotion33);
		 emotionIcons.put("[em_34]", R.drawable.emotion34);
		 emotionIcons.put("[em_35]", R.drawable.emotion35);
		 emotionIcons.put("[em_36]", R.drawable.emotion36);
		 emotionIcons.put("[em_37]", R.drawable.emotion37);
		 emotionIcons.put("[em_38]", R.drawable.emotion38);
		 emotionIcons.put("[em_39]", R.drawable.emotion39);
		 emotionIcons.put("[em_40]", R.drawable.emotion40);
		 emotionIcons.put("[em_41]", R.drawable.emotion41);
		 emotionIcons.put("[em_42]", R.drawable.emotion42);
		 emotionIcons.put("[em_43]", R.drawable.emotion43);
		 emotionIcons.put("[em_44]", R.drawable.emotion44);
		 emotionIcons.put("[em_45]", R.drawable.emotion45);
		 emotionIcons.put("[em_46]", R.drawable.emotion46);
		 emotionIcons.put("[em_47]", R.drawable.emotion47);
		 emotionIcons.put("[em_48]", R.drawable.emotion48);
		 emotionIcons.put("[em_49]", R.drawable.emotion49);
		 emotionIcons.put("[em_50]", R.drawable.emotion50);
		 emotionIcons.put("[em_51]", R.drawable.emotion51);
		 emotionIcons.put("[em_52]", R.drawable.emotion52);
		 emotionIcons.put("[em_53]", R.drawable.emotion53);
		 emotionIcons.put("[em_54]", R.drawable.emotion54);
		 emotionIcons.put("[em_55]", R.drawable.emotion55);
		 emotionIcons.put("[em_56]", R.drawable.emotion56);
		 emotionIcons.put("[em_57]", R.drawable.emotion57);
		 emotionIcons.put("[em_58]", R.drawable.emotion58);
		 emotionIcons.put("[em_59]", R.drawable.emotion59);
		 emotionIcons.put("[em_60]", R.drawable.emotion60);
		 emotionIcons.put("[em_61]", R.drawable.emotion61);
		 emotionIcons.put("[em_62]", R.drawable.emotion62);
		 emotionIcons.put("[em_63]", R.drawable.emotion63);
		 emotionIcons.put("[em_64]", R.drawable.emotion64);
		 emotionIcons.put("[em_65]", R.drawable.emotion65);
		 emotionIcons.put("[em_66]", R.drawable.emotion66);
		 emotionIcons.put("[em_67]", R.drawable.emotion67);
		 emotionIcons.put("[em_68]", R.drawable.emotion68);
		 emotionIcons.put("[em_69]", R.drawable.emotion69);
		 emotionIcons.put("[em_70]", R.drawable.emotion70);
		 emotionIcons.put("[em_71]", R.drawable.emotion71);
		 emotionIcons.put("[em_72]", R.drawable.emotion72);
		 emotionIcons.put("[em_73]", R.drawable.emotion73);
		 emotionIcons.put("[em_74]", R.drawable.emotion74);
		 emotionIcons.put("[em_75]", R.drawable.emotion75);
		 // One token falls outside the numbered run: [em_101] maps to icon_best rather than to an
		 // emotion101 drawable, so tokens 76 to 100 have no entry and get returns null for them.
		 // Putting an existing key again would replace its earlier value, because Hashtable keeps
		 // one value per key.
		 emotionIcons.put("[em_101]", R.drawable.icon_best);
	 }
}
