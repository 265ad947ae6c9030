package com.pritenor.video.framework.db;

/**
 * A table to create: its name, an "_id" key column, then the added columns in order.
 */
public class TableEntity {

    private final String mName;
    private final StringBuilder mColumns = new StringBuilder("_id INTEGER PRIMARY KEY AUTOINCREMENT");

    public TableEntity(String name) {
        mName = name;
    }

    public TableEntity addTextColumns(String column) {
        return addColumn(column, "TEXT");
    }

    public TableEntity addIntegerColumns(String column) {
        return addColumn(column, "INTEGER");
    }

    private TableEntity addColumn(String column, String type) {
        mColumns.append(", ").append(column).append(' ').append(type);
        return this;
    }

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + mName + " (" + mColumns + ")";
    }
}
