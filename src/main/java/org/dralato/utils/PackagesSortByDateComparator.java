package org.dralato.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.dralato.model.PkgInfo;

/**
 * Sort by Apps Date desending
 * 
 */

public class PackagesSortByDateComparator implements Comparator<PkgInfo> {
	
	/**
	 * Sort Apps by date at any time
	 */
	public int compare(PkgInfo o1, PkgInfo o2) {
		
	Date d1 = new Date(0);
	Date d2 = new Date(0);
	 // The pattern has no time part, so only the leading "MMM d, yyyy" part of appdate is read;
	 // two apps from the same day compare as equal.
	 SimpleDateFormat d = new SimpleDateFormat("MMM d, yyyy");
	
	 // A date that does not parse is printed and counts as the oldest, 1 January 1970.
	 try {
	 d1 = d.parse(o1.appdate);
	 } catch (ParseException e) {
	 e.printStackTrace();
	 }
	 try {
	 d2 = d.parse(o2.appdate);
	 } catch (ParseException e) {
	 e.printStackTrace();
	 }
	
	 // Returns 1 when o1 is older, so newer dates sort first.
	 return (d1.equals(d2) ? 0 : d1.before(d2) ? 1 : -1);	
	
	}
}
