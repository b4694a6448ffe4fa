package ch.cynotro.util;

public class StringUtil {
	
    /** if is only one character append a 0 at the beginning of the String, if length is different from 1 nothing happens*/
    public static String pad(Object num)
    {
    	// A null num throws. 7 gives "07"; 12 and "" are returned unchanged.
    	return  num.toString().trim().length()==1?"0"+num:num.toString();
    }

    /** cut string at length, if a string is null null will be returned, if length of string is smaller than max length string is returned */
    public static String cutString(String str, int length)
    {
    	String cut = null;
    	if (str == null)
    		cut = null;
    	else
    	{
    		int stringLength = str.length();
    		// A length at or beyond the string's length returns str unchanged; a negative length
    		// throws.
    		if (stringLength>length)
    			cut = str.substring(0, length);
    		else
    			cut = str;
    	}
    	return cut;
    }
}
