/*
 * Keeps a set of permission ids in four parallel lists that share one index: ids, English
 * descriptions, Thai descriptions and a scope code. Each add first looks the id up and skips it if
 * present, so an id appears at most once. Every add and remove touches all four lists at the same
 * index, which keeps their lengths equal. Numeric ids are stored as the string
 * StringOperator.fillNumberZero gives for width 3, and lookups convert the same way before
 * searching. contains uses the scope to decide whether an entry counts outside the home location,
 * and containsAll and containsSome build their set checks on it.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.config.Config;
import com.lm.common.dboperator.PermissionOperator;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.List;
import java.util.Vector;

public class Permission {
	/**
	 * Numeric permission codes; every constant here equals the number in its name. These ints are
	 * what callers pass to contains, add, remove and indexOf, and each gets the same width-3
	 * string conversion before it is looked up in ids.
	 */
	public final static int P000 = 0;
	public final static int P001 = 1;
	public final static int P002 = 2;
	public final static int P003 = 3;
	
	public final static int P010 = 10;
	public final static int P011 = 11;
	public final static int P012 = 12;
	public final static int P013 = 13;
	public final static int P015 = 15;
	public final static int P016 = 16;
	public final static int P017 = 17;
	public final static int P018 = 18;
	
	public final static int P020 = 20;
	public final static int P021 = 21;
	public final static int P022 = 22;
	public final static int P023 = 23;
	public final static int P024 = 24;
	public final static int P025 = 25;
	public final static int P026 = 26;
	public final static int P027 = 27;
	
	public final static int P030 = 30;
	public final static int P032 = 32;
	public final static int P033 = 33;
	public final static int P034 = 34;
	public final static int P035 = 35;
	public final static int P036 = 36;
	public final static int P037 = 37;
	public final static int P038 = 38;
	
	public final static int P040 = 40;
	public final static int P042 = 42;
	public final static int P043 = 43;
	public final static int P044 = 44;
	public final static int P045 = 45;
	public final static int P046 = 46;
	public final static int P047 = 47;
	
	public final static int P050 = 50;
	public final static int P051 = 51;
	public final static int P052 = 52;
	public final static int P053 = 53;
	
	public final static int P099 = 99;
	
	public final static int P100 = 100;
	public final static int P101 = 101;
	public final static int P102 = 102;
	public final static int P103 = 103;
	public final static int P104 = 104;
	public final static int P105 = 105;
	public final static int P106 = 106;
	public final static int P107 = 107;
	public final static int P108 = 108;
	
	public final static int P110 = 110;
	public final static int P111 = 111;
	public final static int P112 = 112;
	public final static int P113 = 113;
	public final static int P115 = 115;
	public final static int P116 = 116;
	public final static int P117 = 117;
	public final static int P118 = 118;
	
	public final static int P120 = 120;
	public final static int P121 = 121;
	public final static int P122 = 122;
	public final static int P123 = 123;
	public final static int P125 = 125;
	public final static int P126 = 126;
	public final static int P127 = 127;
	public final static int P128 = 128;
	
	public final static int P130 = 130;
	public final static int P131 = 131;
	public final static int P132 = 132;
	public final static int P133 = 133;
	public final static int P135 = 135;
	public final static int P136 = 136;
	public final static int P137 = 137;
	public final static int P138 = 138;
	
	public final static int P150 = 150;
	public final static int P151 = 151;
	public final static int P152 = 152;
	
	public final static int P160 = 160;
	public final static int P161 = 161;
	public final static int P162 = 162;
	public final static int P163 = 163;
	public final static int P164 = 164;
	public final static int P165 = 165;
	public final static int P166 = 166;
	
	public final static int P170 = 170;
	public final static int P171 = 171;
	
	public final static int P200 = 200;
	public final static int P201 = 201;
	public final static int P202 = 202;
	public final static int P203 = 203;
	public final static int P204 = 204;
	public final static int P205 = 205;
	public final static int P206 = 206;
	
	public final static int P210 = 210;
	public final static int P211 = 211;
	public final static int P212 = 212;
	public final static int P213 = 213;
	
	public final static int P220 = 220;
	public final static int P221 = 221;
	public final static int P222 = 222;
	public final static int P223 = 223;
	public final static int P224 = 224;
	public final static int P225 = 225;
	public final static int P226 = 226;
	public final static int P227 = 227;
	public final static int P228 = 228;
	
	public final static int P300 = 300;
	public final static int P301 = 301;
	public final static int P302 = 302;
	public final static int P303 = 303;
	public final static int P304 = 304;
	public final static int P305 = 305;
	public final static int P306 = 306;
	public final static int P307 = 307;
	public final static int P308 = 308;
	
	public final static int P309 = 309;
	public final static int P310 = 310;
	public final static int P311 = 311;
	public final static int P312 = 312;
	public final static int P313 = 313;
	public final static int P314 = 314;
	public final static int P315 = 315;
	public final static int P316 = 316;
	public final static int P318 = 318;
	public final static int P319 = 319;
	public final static int P320 = 320;
	public final static int P321 = 321;
	public final static int P322 = 322;

	public final static int P330 = 330;
	public final static int P331 = 331;
	public final static int P332 = 332;
	public final static int P333 = 333;
	public final static int P334 = 334;
	public final static int P335 = 335;
	public final static int P336 = 336;
	public final static int P337 = 337;
	public final static int P338 = 338;
	
	public final static int P340 = 340;
	public final static int P341 = 341;
	public final static int P342 = 342;
	public final static int P343 = 343;
	public final static int P344 = 344;
	public final static int P345 = 345;
	public final static int P346 = 346;
	public final static int P347 = 347;
	public final static int P348 = 348;
	public final static int P349 = 349;
	public final static int P350 = 350;
	public final static int P351 = 351;
	public final static int P352 = 352;
	public final static int P353 = 353;
	public final static int P354 = 354;
	public final static int P355 = 355;
	public final static int P356 = 356;

	public final static int P360 = 360;
	public final static int P361 = 361;
	public final static int P362 = 362;
	public final static int P363 = 363;
	public final static int P364 = 364;
	public final static int P365 = 365;
	public final static int P366 = 366;
	public final static int P367 = 367;
	public final static int P368 = 368;
	public final static int P369 = 369;
	public final static int P370 = 370;
	
	public final static int P380 = 380;
	public final static int P381 = 381;
	public final static int P382 = 382;
	public final static int P383 = 383;
	public final static int P384 = 384;
	public final static int P385 = 385;
	public final static int P386 = 386;
	public final static int P387 = 387;
	
	public final static int P400 = 400;
	
	public final static int P500 = 500;
	public final static int P501 = 501;
	public final static int P502 = 502;
	public final static int P503 = 503;
	public final static int P504 = 504;
	public final static int P505 = 505;
	public final static int P506 = 506;
	public final static int P507 = 507;
	public final static int P508 = 508;
	public final static int P509 = 509;
	
	public final static int P510 = 510;
	public final static int P511 = 511;
	public final static int P512 = 512;
	public final static int P513 = 513;
	public final static int P514 = 514;
	public final static int P515 = 515;
	public final static int P516 = 516;
	public final static int P517 = 517;
	public final static int P518 = 518;
	public final static int P519 = 519;
	public final static int P520 = 520;
	public final static int P521 = 521;
	
	public final static int P600 = 600;
	public final static int P601 = 601;
	public final static int P602 = 602;
	public final static int P603 = 603;
	public final static int P604 = 604;
	public final static int P605 = 605;
	public final static int P606 = 606;
	public final static int P607 = 607;
	public final static int P608 = 608;
	public final static int P609 = 609;
	
	public final static int P610 = 610;
	public final static int P611 = 611;
	public final static int P612 = 612;
	public final static int P621 = 621;
	public final static int P622 = 622;
	
	public final static int P630 = 630;
	public final static int P631 = 631;
	public final static int P632 = 632;
	public final static int P633 = 633;
	public final static int P634 = 634;
	
	public final static int P700 = 700;
	public final static int P701 = 701;
	public final static int P702 = 702;
	public final static int P703 = 703;
	
	public final static int P710 = 710;
	public final static int P711 = 711;
	public final static int P712 = 712;
	public final static int P713 = 713;
	public final static int P714 = 714;
	public final static int P715 = 715;
	
	public final static int P720 = 720;
	public final static int P721 = 721;
	public final static int P722 = 722;
	public final static int P723 = 723;
	public final static int P724 = 724;
	public final static int P725 = 725;
	
	public final static int P730 = 730;
	
	
	/**
	 * Entry i of ids belongs with entry i of enDesc, thDesc and scopes. Any code that adds or
	 * removes in one list must do the same in the other three, or descriptions and scopes will
	 * attach to the wrong id.
	 */
	protected List ids = new Vector(); 			//3byte fix length
	protected List enDesc = new Vector();
	protected List thDesc = new Vector();
	/**
	 * Holds a one-character string, or "" for entries added without a scope. Only "h", compared
	 * case-insensitively, limits an entry to the home location, so "a" and "" both count
	 * everywhere in contains.
	 */
	protected List scopes = new Vector(); //a - all, h - home

	public Permission() {
		
	}
	
	/**
	 * A null array gives an empty set. Repeated ids in the array are added once. Every entry gets
	 * empty descriptions and an empty scope, so contains accepts it with either homeLocation
	 * value.
	 */
	public Permission(int[] permid){
		if(permid != null){
			for(int i = 0 ; i < permid.length ; i ++)
				add(permid[i]);
		} 
	}

	/**
	 * A negative id returns false without searching. For example, if id 5 is stored with scope
	 * "h", contains(5, false) is false and contains(5, true) is true. If it is stored with scope
	 * "a" or "", both calls return true.
	 */
	public boolean contains(int permid, boolean homeLocation){
		if(ids != null && permid > -1){
			int index = ids.indexOf(StringOperator.fillNumberZero(String.valueOf(permid), 3));
			if(index != -1) {
				if(scopes.get(index).toString().equalsIgnoreCase("h") && !homeLocation) //must have permission in home location
					return false;
				else 
					return true;
			} else 
				return false;
		} else 
			return false;
	}
	
	/**
	 * The string is parsed as a decimal int and then converted back to the stored width-3 form.
	 * That way "007" and "7" find the same entry. A non-numeric string throws
	 * NumberFormatException.
	 */
	public boolean containIds(String permid, boolean homeLocation){
		int ncodedid;
		ncodedid = Integer.parseInt(permid);
		return contains(ncodedid, homeLocation);
	}
	
	/**
	 * An empty perm returns true. Otherwise every id in perm must pass contains with the same
	 * homeLocation, and the loop stops at the first failure.
	 */
	public boolean containsAll(Permission perm, boolean homeLocation) {
		for(int i = 0 ; i < perm.size() ; i ++)
		if(!containIds(perm.getId(i), homeLocation))
			return false;
		
		return true;
	}
	
	/**
	 * An empty perm returns true, the same as containsAll. Otherwise at least one id in perm must
	 * pass contains. The loop counts every match instead of stopping at the first, but the result
	 * depends only on whether the count is above zero.
	 */
	public boolean containsSome(Permission perm, boolean homeLocation) {
		int c = 0;
		if(perm.ids.size() == 0)
			return true;
		
		for(int i = 0 ; i < perm.size() ; i ++) 
			if(containIds(perm.getId(i), homeLocation))
				c++;
			
		if(c > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Compares ids and scopes only; descriptions are ignored. Each id of perm is searched as its
	 * stored string, and its scope must match the scope at the found index, ignoring case. Because
	 * adds never store an id twice, equal sizes plus every id of perm being found means both sets
	 * hold the same ids.
	 */
	public boolean equal(Permission perm) {
		if(perm.ids != null && ids != null){
			if(perm.ids.size() == ids.size()){
				if(ids.size() == 0)
					return true;
				for(int i = 0 ; i < perm.ids.size() ; i ++) {
					int indx = ids.indexOf(perm.ids.get(i).toString());
					if(indx != -1) {
						if(!scopes.get(indx).toString().equalsIgnoreCase(perm.scopes.get(i).toString()))
							return false;
						continue;
					} else
						return false;
				}
				return true; 
			} else
				return false;
		} else
			return false;
	}
	
	/**
	 * An id that is not present is ignored. Otherwise the same index is removed from all four
	 * lists so they stay aligned.
	 */
	public void remove(int id){
		int index;
		index = ids.indexOf(StringOperator.fillNumberZero(String.valueOf(id), 3));
		if (index > -1){
			ids.remove(index);
			enDesc.remove(index);
			thDesc.remove(index);
			scopes.remove(index);
		}
	}
	
	/**
	 * Used only by the array constructor. It gives the entry empty descriptions and an empty
	 * scope.
	 */
	private void add(int id){
		String sid = StringOperator.fillNumberZero(String.valueOf(id), 3);
		if (ids.indexOf(sid) == -1){
			ids.add(sid);
			enDesc.add("");
			thDesc.add("");
			scopes.add("");
		}
	}
	
	/**
	 * The one text from PermissionOperator.getDescription(id) is stored as both the English and
	 * the Thai description. If the id is already present the call does nothing, so the existing
	 * entry keeps its earlier scope.
	 */
	public void add(int id, char scope){
		String sid = StringOperator.fillNumberZero(String.valueOf(id), 3);
		if (ids.indexOf(sid) == -1){
			ids.add(sid);
			enDesc.add(PermissionOperator.getDescription(id));
			thDesc.add(PermissionOperator.getDescription(id));
			scopes.add(String.valueOf(scope));
		}
	}
	
	/**
	 * Stores the caller's texts and an empty scope. The entry therefore counts in contains whether
	 * or not the caller reports home location.
	 */
	public void add(int id, String enStr, String thStr){
		String sid = StringOperator.fillNumberZero(String.valueOf(id), 3);
		if (ids.indexOf(sid) == -1){
			ids.add(sid);
			enDesc.add(enStr);
			thDesc.add(thStr);
			scopes.add("");
		}
	}
	
	/**
	 * Merges perm into this set. Entries with a scope go through add(int, char), which keeps only
	 * the first scope character and takes the descriptions from PermissionOperator, not from perm.
	 * Entries without a scope keep perm's own texts. Ids already here are left as they are.
	 */
	public void add(Permission perm){
		if(perm != null){
			for(int i = 0 ; i < perm.size() ; i ++)
				if(perm.getScope(i).length() > 0)
					add(Integer.parseInt(perm.getId(i)), perm.getScope(i).charAt(0));
				else
					add(Integer.parseInt(perm.getId(i)), perm.getEnDescription(i), perm.getThDescription(i));
		}
	}
	
	/**
	 * All four lists are emptied together, which keeps them aligned at length zero.
	 */
	public void clear() {
		if(ids != null && enDesc != null && thDesc != null){
			ids.clear();
			enDesc.clear();
			thDesc.clear();
			if(scopes != null)
				scopes.clear();
		}
	}
	
	/**
	 * Searches with StringOperator.getIntegerString(id, 3), so a match depends on it yielding the
	 * same string that fillNumberZero stored. Returns -1 when the id is absent.
	 */
	public int indexOf(int id){
		return ids.indexOf(StringOperator.getIntegerString(id, 3));
	}
	
	/**
	 * Searches the English list first and falls back to the Thai list, using exact, case-sensitive
	 * equals. The first matching index is returned, or -1 if neither list holds the text.
	 */
	public int indexOf(String description) {		//any description 
		int index = -1;
		
		index = enDesc.indexOf(description);
		if(index == -1)
			index = thDesc.indexOf(description);
		
		return index;
	}
	
	/**
	 * Like the other index getters below, this throws for an index outside 0 to size() - 1.
	 */
	public String getId(int index){
		return ids.get(index).toString();
	}
	
	/**
	 * Returns the Thai text when Config.getLanguage() is "th", ignoring case, and the English text
	 * for any other language.
	 */
	public String getDescription(int index){
		if (Config.getLanguage().equalsIgnoreCase("th"))
			return getThDescription(index);
		else
			return getEnDescription(index);
	}
	
	public String getEnDescription(int index){
		return enDesc.get(index).toString();
	}
	
	public String getThDescription(int index){
		return thDesc.get(index).toString();
	}
	
	public String getScope(int index) {
		return scopes.get(index).toString();
	}
	
	public int size(){
		return ids.size();
	}
	
	/**
	 * Prints a header with the count, then one line per entry as id-English(Thai). Scopes are not
	 * included.
	 */
	public String toString(){
		String s = "[Permission size "+size()+"]";
		for(int i = 0 ; i < size() ; i ++)
			s = s + "\n" + ids.get(i)+ "-" + enDesc.get(i)  + "("+thDesc.get(i)+")";
		return s;
	}

}
