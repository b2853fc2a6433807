// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// The layout of a record: its name and, per field, the name, type code and nested layout.
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

public class JCoMetaData {

    /**
     * These codes are this stub's own numbering, 0 to 15 in TYPE_NAMES order, and need not equal
     * JCo's values.
     */
    public static final int TYPE_CHAR = 0;
    public static final int TYPE_NUM = 1;
    public static final int TYPE_BCD = 2;
    public static final int TYPE_DATE = 3;
    public static final int TYPE_TIME = 4;
    public static final int TYPE_FLOAT = 5;
    public static final int TYPE_INT = 6;
    public static final int TYPE_INT1 = 7;
    public static final int TYPE_INT2 = 8;
    public static final int TYPE_BYTE = 9;
    public static final int TYPE_STRING = 10;
    public static final int TYPE_XSTRING = 11;
    public static final int TYPE_DECF16 = 12;
    public static final int TYPE_DECF34 = 13;
    public static final int TYPE_STRUCTURE = 14;
    public static final int TYPE_TABLE = 15;

    static final String[] TYPE_NAMES = { "CHAR", "NUM", "BCD", "DATE", "TIME", "FLOAT", "INT", "INT1", "INT2",
            "BYTE", "STRING", "XSTRING", "DECF16", "DECF34", "STRUCTURE", "TABLE" };

    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<JCoMetaData> layouts = new ArrayList<JCoMetaData>();

    JCoMetaData(String name) {
        this.name = name;
    }

    JCoMetaData add(String fieldName, int type) {
        return add(fieldName, type, null);
    }

    /** Adds a field; layout is the nested layout of a structure or table field. */
    JCoMetaData add(String fieldName, int type, JCoMetaData layout) {
        names.add(fieldName);
        types.add(type);
        layouts.add(layout);
        return this;
    }

    public String getName() {
        return name;
    }

    public int getFieldCount() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }

    public int getType(int index) {
        return types.get(index);
    }

    public String getTypeAsString(int index) {
        return TYPE_NAMES[getType(index)];
    }

    JCoMetaData getLayout(int index) {
        return layouts.get(index);
    }

    /**
     * JCo's public indexOf gives -1 for an unknown name, while this lookup throws
     * JCoRuntimeException.
     */
    int indexOf(String fieldName) {
        int index = names.indexOf(fieldName);
        if (index < 0) {
            throw new JCoRuntimeException("Field " + fieldName + " does not exist in " + name);
        }
        return index;
    }
}
