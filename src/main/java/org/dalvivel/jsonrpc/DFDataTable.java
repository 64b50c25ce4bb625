/*
 * Holds a tabular result: column metadata keyed by name, a list of row objects and an optional
 * summary row. The collections are stored and returned as given, so callers share them with the
 * table.
 */
package org.dalvivel.jsonrpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DFDataTable {
    private Map<String, RpcPropertyMeta> mColumns;
    
    private List<RpcObject> mRows;
    private RpcObject mSumRow;
    
    /**
     * Package-private constructor for an empty table with no summary row.
     */
    DFDataTable() {
        this(new HashMap<String, RpcPropertyMeta>(), new ArrayList<RpcObject>(), null);
    }
    public DFDataTable(Map<String, RpcPropertyMeta> columns, List<RpcObject> rows
            , RpcObject sumRow) {
        mColumns = columns;
        mRows = rows;
        mSumRow = sumRow;
    }
    
    public Map<String, RpcPropertyMeta> getColumns() {
        return mColumns;
    }
    public List<RpcObject> getRows() {
        return mRows;
    }
    public RpcObject getSumRow() {
        return mSumRow;
    }
}
