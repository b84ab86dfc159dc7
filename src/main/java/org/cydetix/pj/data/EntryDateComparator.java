/*
 * Orders Entry objects by creation date, earliest first, or latest first when inverse is true;
 * equal dates compare as 0. Arguments must be Entry instances with non-null dates, or the call
 * throws.
 */
package org.cydetix.pj.data;

import java.util.Comparator;
import java.util.Date;

public class EntryDateComparator implements Comparator{
	private boolean inverse = false;
	public EntryDateComparator(){
		
	}
	public EntryDateComparator(boolean inverse){
		this.inverse = inverse;
	}
	

	public int compare(Object arg0, Object arg1) {
		int result = 0;
		Date date0 = ((Entry)arg0).getCreateDate();
		Date date1 = ((Entry)arg1).getCreateDate();
		
		if(date0.after(date1)){
			result = (inverse)?-1:1;
		}else if(date0.before(date1)){
			result = (inverse)?1:-1;
		}
		return(result);
	}

}
