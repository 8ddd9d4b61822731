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
		
	Date d1 = null;
	Date d2 = null;
	 // The pattern has no time part, so only the leading "MMM d, yyyy" part of appdate is read;
	 // two apps from the same day compare as equal.
	 SimpleDateFormat d = new SimpleDateFormat("MMM d, yyyy");
	
	 try {
	 d1 = d.parse(o1.appdate);
	 d2 = d.parse(o2.appdate);
	 } catch (ParseException e) {
	 e.printStackTrace();
	 }
	
	 // Returns 1 when o1 is older, so newer dates sort first. If either date failed to parse it is
	 // still null here, and this line throws a NullPointerException.
	 return (d1.equals(d2) ? 0 : d1.before(d2) ? 1 : -1);	
	
	}
}
