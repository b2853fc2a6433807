/*
 * Holds a fully built result as a matrix of strings with a column-name array, and exposes it
 * through a forward cursor. The cursor starts before the first row, and next() advances it. Column
 * types arrive as JCo type codes and are mapped once, in the constructor, to SQL type name strings
 * that feed the metadata object. The date and timestamp getters parse the stored strings by hand
 * and report any malformed text as SQLException.
 */
package oz.sap.jco;

import com.sap.conn.jco.JCoMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oz.framework.sap.SAPResultSet;
import oz.uds.ResultSetMetaSkeleton;

public class OZSAPResultSet extends SAPResultSet {

    /**
     * Cursor into values: -1 means before the first row, and values.length or more means past the
     * end.
     */
    private int row;
    private String[][] values;
    private String[] names;
    /**
     * SQL type names derived from the JCo codes; codes without a mapping are stored as an empty
     * string.
     */
    private String[] types;

    public OZSAPResultSet(String name, String[][] values, String[] names, int[] types) {
        row = -1;

        this.values = values;
        this.names = names;

        this.types = setTypes(types);
        this.setName(name);
    }

    /**
     * The index is 0-based into the current row's array. It needs a current row, so it cannot be
     * used at row -1 or past the end.
     */
    public String getString(int columnIndex) {
        return values[row][columnIndex];
    }

    /**
     * Exact, case-sensitive name match where the first match wins. An unknown label gives null
     * rather than an exception.
     */
    public String getString(String columnLabel) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(columnLabel)) {
                return getString(i);
            }
        }
        return null;
    }

    /**
     * Advances first and checks afterwards, so on a 2-row set three calls return true, true, false
     * and leave row at 2.
     */
    public boolean next() {
        row++;
        if(row >= values.length) {
            return false;
        }
        return true;
    }

    public void close() {
        // nothing to do
    }


    /**
     * Values are never flagged as SQL NULL, so this is always false. A missing value shows up only
     * as null from getString.
     */
    public boolean wasNull() {
        return false;
    }

    /**
     * Builds new metadata on each call from the name and type-name arrays.
     */
    public ResultSetMetaData getMetaData() {

        return new ResultSetMetaSkeleton(names, types);
    }

    /**
     * Positions directly on row 0 without the before-first step. Returns false when there are no
     * rows.
     */
    public boolean first() {
        row=0;
        return values.length > 0;
    }

    private String[] setTypes(int[] types) {
        String [] sTypes = new String[types.length];
        for(int i=0; i<types.length; i++) {
            sTypes[i] = getSQLTypeName(types[i]);
        }

        return sTypes;
    }

    /**
     * The three decimal kinds share DECIMAL, and any code not listed gives an empty string.
     */
    private String getSQLTypeName(int type) {
        switch(type) {
            case JCoMetaData.TYPE_CHAR:
                return "CHAR";
            case JCoMetaData.TYPE_DATE:
                return "DATE";

            case JCoMetaData.TYPE_BCD:
            case JCoMetaData.TYPE_DECF16:
            case JCoMetaData.TYPE_DECF34:
                return "DECIMAL";

            case JCoMetaData.TYPE_TIME:
                return "TIME";
            case JCoMetaData.TYPE_BYTE:
                return "BINARY";
            case JCoMetaData.TYPE_NUM:
                return "NUMERIC";
            case JCoMetaData.TYPE_FLOAT:
                return "FLOAT";
            case JCoMetaData.TYPE_INT:
                return "INTEGER";
            case JCoMetaData.TYPE_INT2:
                return "SMALLINT";
            case JCoMetaData.TYPE_INT1:
                return "TINYINT";
            case JCoMetaData.TYPE_STRING:
                return "VARCHAR";
            case JCoMetaData.TYPE_XSTRING:
                return "VARBINARY";

            default:
                return  "";
        }
    }

    /**
     * Expects yyyy-mm-dd style text, parsing the parts before, between and after the first two
     * dashes as year, month and day. Null or empty text returns null, and any parse failure is
     * rethrown as SQLException with the original message.
     */
    public java.sql.Date getDate(String columnLabel) throws SQLException {
        String dateString = getString(columnLabel);

        if (!wasNull()) {
            if ((dateString != null) && (!dateString.equals(""))) {
                try {
                    String s = dateString;
                    int year = 0;
                    int month = 0;
                    int day = 0;
                    int firstDash;
                    int secondDash;

                    if (s == null)
                        throw new IllegalArgumentException();
                    firstDash = s.indexOf('-');
                    secondDash = s.indexOf('-', firstDash + 1);
                    boolean parsable =
                            (firstDash > 0) & (secondDash > 0)
                                    & (secondDash < s.length() - 1);
                    if (parsable) {
                        // The deprecated Date constructor takes the year minus 1900 and a 0-based
                        // month, so a month field "01" becomes 0.
                        year =
                                Integer.parseInt(s.substring(0, firstDash))
                                        - 1900;
                        month =
                                Integer.parseInt(s.substring(
                                        firstDash + 1, secondDash))
                                        - 1;
                        day = Integer.parseInt(s.substring(secondDash + 1));
                    } else {
                        throw new IllegalArgumentException();
                    }
                    // A month field of 0, or a day of 0 or less, gives Date(-1), one millisecond
                    // before the epoch, instead of an exception.
                    if (month < 0 || day <= 0) {
                        return new java.sql.Date(-1);
                    } else {
                        return new java.sql.Date(year, month, day);
                    }
                } catch (Throwable t) {
                    throw new SQLException(t.getMessage ());
                }

            }
        }
        return null;
    }

    /**
     * Expects a date and a time separated by the first space after trimming. The time is hh:mm:ss
     * with an optional fraction of up to nine digits. Null or empty text returns null, and
     * malformed text raises SQLException.
     */
    public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
        String timestampString = getString(columnLabel);

        if (!wasNull()) {
            if ((timestampString != null) && (!timestampString.equals(""))) {

                try {

                    String s = timestampString;
                    final String errorMessage1 = "Timestamp format must be yyyy-mm-dd hh:mm:ss.fffffffff";
                    final String zeros = "000000000";
                    int year = 0;
                    int month = 0;
                    int day = 0;
                    int hour = 0;
                    int minute = 0;
                    int second = 0;
                    int nano = 0;


                    if (s == null)
                        throw new IllegalArgumentException("null string");
                    // Split between date and time
                    s = s.trim();
                    int pos = s.indexOf(' ');
                    String dateString = null;
                    String timeString = null;
                    if (pos > 0) {
                        dateString = s.substring(0, pos);
                        timeString = s.substring(pos + 1);
                    }else{
                        throw new IllegalArgumentException(errorMessage1);
                    }

                    // Parse the date
                    int firstDash = dateString.indexOf('-');
                    int secondDash = dateString.indexOf('-', firstDash + 1);
                    int firstColon = 0;
                    int secondColon = 0;
                    int period = 0;


                    // Parse the time
                    if (timeString != null) {
                        firstColon = timeString.indexOf(':');
                        secondColon = timeString.indexOf(':', firstColon + 1);
                        period = timeString.indexOf('.', secondColon + 1);

                    } else {
                        throw new IllegalArgumentException(errorMessage1);
                    }

                    // Convert the date
                    boolean  parsable =
                            (firstDash > 0) & (secondDash > 0)
                                    & (secondDash < dateString.length() - 1);
                    if (parsable) {
                        year =
                                Integer.parseInt(dateString.substring(0, firstDash))
                                        - 1900;
                        month =
                                Integer.parseInt(dateString.substring(
                                        firstDash + 1, secondDash))
                                        - 1;
                        day = Integer.parseInt(dateString.substring(secondDash + 1));
                    } else {
                        throw new IllegalArgumentException(errorMessage1);
                    }
                    // Same result as in getDate, returned before the time part is checked at all.
                    if (month<0 || day <= 0) {
                        return new java.sql.Timestamp(-1);
                    }

                    // Convert the time
                    parsable =
                            (firstColon > 0) & (secondColon > 0)
                                    & (secondColon < timeString.length() - 1);
                    if (parsable) {
                        hour =
                                Integer.parseInt(timeString.substring(0, firstColon));

                        minute =
                                Integer.parseInt(timeString.substring(
                                        firstColon + 1, secondColon));
                        // A fraction is read only when at least one character follows the period.
                        // A trailing period on its own is rejected in the next branch.
                        if ((period > 0) & (period < timeString.length() - 1)) {
                            second =
                                    Integer.parseInt(timeString.substring(secondColon + 1,
                                            period));

                            String fraction = timeString.substring(period + 1);

                            if (fraction.length() > 9) {
                                throw new IllegalArgumentException(errorMessage1);
                            }
                            if (!Character.isDigit(fraction.charAt(0))) {
                                throw new IllegalArgumentException(errorMessage1);
                            }
                            // Right-pads the fraction to nine digits to get nanoseconds, so ".5"
                            // gives 500000000 and ".000123" gives 123000.
                            nano = Integer.parseInt(fraction + zeros.substring(0, 9-fraction.length()));
                        }else if(period > 0){
                            throw new IllegalArgumentException(errorMessage1);
                        } else {
                            // With no period, everything after the second colon is the seconds
                            // value and nano stays 0.
                            second =
                                    Integer.parseInt(timeString.substring(secondColon + 1));
                        }
                    } else{
                        throw new IllegalArgumentException();
                    }


                    return new java.sql.Timestamp(year, month, day, hour, minute, second, nano);
                } catch (Throwable t) {
                    throw new SQLException(t.getMessage());
                }

            }
        }
        return null;
    }
}
