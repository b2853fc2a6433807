/*
 * Holds a null-or-empty test and two splitters; split hands one-character separators to
 * splitByWChar and handles longer ones itself, and both keep empty pieces, including a trailing
 * one.
 */
package oz.sap.jco;

import java.util.ArrayList;

/**
 ***********************************************
 * String Utility
 ***********************************************
 */

public class OZStringUtil {

    /**
     * Checks if the String is Null or Empty
     *
     * @param	str			[in] String to check
     * @return	Boolean
     */
    public static boolean isNullOrEmpty(String str) {
        if( str == null || "".equals(str)) {
            return true;
        }
        return false;
    }


    /**
     * A null main string or an empty separator gives an empty array. For a multi-character
     * separator, an empty main string gives one empty piece, while the one-character path gives
     * none. "a::b::" split on "::" gives "a", "b", "".
     */
    public static String[] split(String strMain, String strSrc) {
        if(strMain == null) {
            return new String[0];
        }

        if(strSrc.length() < 1) {
            return new String[0];
        }
        else if(strSrc.length() < 2) {
            return splitByWChar(strSrc.charAt(0), strMain);
        }
        else {
            ArrayList vResult = new ArrayList();
            if(strMain.length() < 1) {
                return new String[]{""};
            }

            int nPrev_Offset = 0;
            int nNext_Offset = 0;

            nNext_Offset = strMain.indexOf(strSrc, nPrev_Offset);
            while( nNext_Offset > -1 ) {
                vResult.add(strMain.substring(nPrev_Offset, nNext_Offset));
                nPrev_Offset = nNext_Offset + strSrc.length();
                nNext_Offset = strMain.indexOf(strSrc, nPrev_Offset);
            }
            if(nPrev_Offset <= strMain.length()) {
                vResult.add(strMain.substring(nPrev_Offset, strMain.length()));
            }
            return  (String[])vResult.toArray(new String[0]);
        }
    }


    /**
     * The separator is an int character code passed to indexOf, so "a,,b" with ',' gives "a", "",
     * "b".
     */
    public static String[] splitByWChar(final int nSrc, String strMain) {
        ArrayList vResult = new ArrayList();
        if(strMain.length() < 1) {
            return new String[0];
        }

        int nPrev_Offset = 0;
        int nNext_Offset = 0;
        nNext_Offset = strMain.indexOf(nSrc, nPrev_Offset);
        while( nNext_Offset > -1 ) {
            vResult.add(strMain.substring(nPrev_Offset, nNext_Offset));
            nPrev_Offset = nNext_Offset + 1;
            nNext_Offset = strMain.indexOf(nSrc, nPrev_Offset);
        }
        if(nPrev_Offset <= strMain.length()) {
            vResult.add(strMain.substring(nPrev_Offset, strMain.length()));
        }
        return  (String[])vResult.toArray(new String[0]);
    }
}
