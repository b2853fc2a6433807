// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// The base of parameter lists, structures and tables: one row of values, read and written by
// field, with text converted by the field's type.
package com.sap.conn.jco;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;

public class JCoRecord {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter COMPACT_TIME = DateTimeFormatter.ofPattern("HHmmss");
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    final JCoMetaData metaData;
    private Object[] values;

    JCoRecord(JCoMetaData metaData) {
        this.metaData = metaData;
        values = newRow();
    }

    /** The values of the current row; unset fields hold null. */
    Object[] row() {
        return values;
    }

    Object[] newRow() {
        Object[] row = new Object[metaData.getFieldCount()];
        for (int i = 0; i < row.length; i++) {
            if (metaData.getType(i) == JCoMetaData.TYPE_STRUCTURE) {
                row[i] = new JCoStructure(metaData.getLayout(i));
            } else if (metaData.getType(i) == JCoMetaData.TYPE_TABLE) {
                row[i] = new JCoTable(metaData.getLayout(i));
            }
        }
        return row;
    }

    /** A new row holding the values of source, nested records copied too. */
    Object[] copyRow(Object[] source) {
        Object[] row = newRow();
        for (int i = 0; i < row.length; i++) {
            if (row[i] instanceof JCoRecord) {
                ((JCoRecord) row[i]).copyFrom((JCoRecord) source[i]);
            } else {
                row[i] = source[i];
            }
        }
        return row;
    }

    void copyFrom(JCoRecord other) {
        values = copyRow(other.row());
    }

    public JCoMetaData getMetaData() {
        return metaData;
    }

    public int getFieldCount() {
        return metaData.getFieldCount();
    }

    public JCoFieldIterator getFieldIterator() {
        return new JCoFieldIterator(this);
    }

    public Object getValue(String name) {
        return row()[metaData.indexOf(name)];
    }

    public String getString(String name) {
        return getString(metaData.indexOf(name));
    }

    /** Dates as yyyy-MM-dd, times as HH:mm:ss, decimals as plain text, bytes as hex; unset fields as their initial value. */
    public String getString(int index) {
        Object value = row()[index];
        if (value == null) {
            switch (metaData.getType(index)) {
            case JCoMetaData.TYPE_DATE:
                return "0000-00-00";
            case JCoMetaData.TYPE_TIME:
                return "00:00:00";
            case JCoMetaData.TYPE_CHAR:
            case JCoMetaData.TYPE_STRING:
            case JCoMetaData.TYPE_BYTE:
            case JCoMetaData.TYPE_XSTRING:
                return "";
            default:
                return "0";
            }
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof LocalTime) {
            return TIME.format((LocalTime) value);
        }
        if (value instanceof byte[]) {
            return HEX.formatHex((byte[]) value);
        }
        return value.toString();
    }

    public JCoTable getTable(String name) {
        return (JCoTable) getValue(name);
    }

    public JCoStructure getStructure(String name) {
        return (JCoStructure) getValue(name);
    }

    /** A record is copied into a structure or table field (its own record is left as it is); text is converted by the field's type. */
    public void setValue(String name, Object value) {
        int index = metaData.indexOf(name);
        Object[] row = row();
        if (value instanceof JCoRecord) {
            if (value != row[index]) {
                ((JCoRecord) row[index]).copyFrom((JCoRecord) value);
            }
        } else {
            row[index] = value instanceof String ? convert(metaData.getType(index), (String) value) : value;
        }
    }

    private static Object convert(int type, String text) {
        try {
            switch (type) {
            case JCoMetaData.TYPE_INT:
            case JCoMetaData.TYPE_INT1:
            case JCoMetaData.TYPE_INT2:
                return Integer.valueOf(text.trim());
            case JCoMetaData.TYPE_FLOAT:
                return Double.valueOf(text.trim());
            case JCoMetaData.TYPE_BCD:
            case JCoMetaData.TYPE_DECF16:
            case JCoMetaData.TYPE_DECF34:
                return new BigDecimal(text.trim());
            case JCoMetaData.TYPE_DATE:
                return LocalDate.parse(text, text.length() == 8 ? DateTimeFormatter.BASIC_ISO_DATE : DateTimeFormatter.ISO_LOCAL_DATE);
            case JCoMetaData.TYPE_TIME:
                return LocalTime.parse(text, text.length() == 6 ? COMPACT_TIME : TIME);
            case JCoMetaData.TYPE_BYTE:
            case JCoMetaData.TYPE_XSTRING:
                return HEX.parseHex(text);
            case JCoMetaData.TYPE_STRUCTURE:
            case JCoMetaData.TYPE_TABLE:
                throw new IllegalArgumentException("a record is needed");
            default:
                return text;
            }
        } catch (RuntimeException e) {
            throw new JCoRuntimeException("Cannot convert '" + text + "' to " + JCoMetaData.TYPE_NAMES[type] + ": " + e.getMessage());
        }
    }
}
