/*
 * Runs simple selects over tables kept in a wiz stage's current tree. A chain such as
 * select().from(table).where(column).is(value) builds a Statement: or() adds alternatives to the
 * same statement, and and() starts a new statement that also requires the earlier one. query then
 * reads each live blob under the table folder as JSON, wraps it in a Row keyed by the blob's name,
 * and maps the rows that match.
 */
package com.brilaro.wiz.relational;

import com.brilaro.wiz.BlobWriter;
import com.brilaro.wiz.NamePath;
import com.brilaro.wiz.pack.UnionStage;
import com.brilaro.wiz.tree.MergeTree;

import de.brilaro.core.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import std.Function;
import std.datasource.abstractions.dao.Path;

/**
 * A relational view of a wiz transaction: a table is the folder "/db/<table>" of the tree, a row
 * is a JSON object stored there under its primary key. Statements select the rows of a table
 * whose columns match.
 */
public final class WizDBTransaction {
    private final UnionStage stage;

    private WizDBTransaction(UnionStage stage) {
        this.stage = stage;
    }

    public static WizDBTransaction create(UnionStage stage) throws IOException {
        return new WizDBTransaction(stage);
    }

    public Select select() {
        return new Select();
    }

    /**
     * Maps each row that the statement selects.
     */
    public <R> List<R> query(Statement statement, Function<R, Row> mapper) throws IOException {
        List<R> res = new ArrayList<>();
        // The table is the node at path db/<table> in the stage's current tree; a missing, deleted
        // or non-folder node gives an empty list.
        MergeTree.TreeNode table = stage.getCurrentTree().getRoot().getFromTree(NamePath.fromPath(Path.create("db", statement.table)));
        if (!(table instanceof MergeTree.TreeNodeDir) || table.isDeleted()) {
            return res;
        }
        for (MergeTree.TreeNode node : ((MergeTree.TreeNodeDir) table).getChildren()) {
            // Deleted entries and sub folders are skipped, so only live blobs become rows.
            if (node.isDeleted() || !(node instanceof MergeTree.TreeNodeBlob)) {
                continue;
            }
            // Each blob is read back through the stage and parsed as a JSON object, and its name
            // becomes the row's primary key.
            BlobWriter.StreamInfo<JSONObject> json = stage.read(((MergeTree.TreeNodeBlob) node).getBlob(), JSONObject::read);
            Row row = new Row(node.getName().toString(), json.getValue());
            if (statement.matches(row)) {
                res.add(mapper.apply(row));
            }
        }
        return res;
    }

    public final class Select {
        public Table from(String table) {
            return new Table(table);
        }
    }

    public final class Table {
        private final String name;

        Table(String name) {
            this.name = name;
        }

        public Condition where(String column) {
            // where and all each start with a fresh, empty condition list; a statement from all()
            // never gets a condition, so it matches every row.
            return new Condition(new Statement(name, new ArrayList<>(), null), column);
        }

        public Statement all() {
            return new Statement(name, new ArrayList<>(), null);
        }
    }

    /**
     * A row matches when it meets any of the statement's conditions (or there are none), and the
     * statement that and() was called on.
     */
    public final class Statement {
        private final String table;
        private final List<std.Function<Boolean, Row>> anyOf;
        private final Statement before;

        Statement(String table, List<std.Function<Boolean, Row>> anyOf, Statement before) {
            this.table = table;
            this.anyOf = anyOf;
            this.before = before;
        }

        public Condition or(String column) {
            return new Condition(this, column);
        }

        public Condition and(String column) {
            // and() makes this statement the before of a new one, so
            // where("a").is(1).or("b").is(2).and("c").is(3) matches rows with (a = 1 or b = 2) and
            // c = 3.
            return new Condition(new Statement(table, new ArrayList<>(), this), column);
        }

        boolean matches(Row row) {
            // The chain is checked from the last and() back to the first by recursing on before.
            if (before != null && !before.matches(row)) {
                return false;
            }
            if (anyOf.isEmpty()) {
                return true;
            }
            for (std.Function<Boolean, Row> condition : anyOf) {
                if (condition.apply(row)) {
                    return true;
                }
            }
            return false;
        }
    }

    public final class Condition {
        private final Statement statement;
        private final String column;

        Condition(Statement statement, String column) {
            this.statement = statement;
            this.column = column;
        }

        public Statement is(Object value) {
            // The value is compared by its String.valueOf form against the column's optString, so
            // is(5) matches only where that reads "5"; a row without the column never matches.
            statement.anyOf.add(row -> row.values.has(column) && String.valueOf(value).equals(row.values.optString(column)));
            // Returns the same statement, so a following or() adds another alternative to it.
            return statement;
        }

        public Statement isInRange(long min, long max) {
            statement.anyOf.add(row -> {
                if (!row.values.has(column)) {
                    return false;
                }
                // Bounds are inclusive, so isInRange(1, 10) accepts 1 and 10; text that
                // Long.parseLong rejects throws NumberFormatException out of query.
                long v = Long.parseLong(row.values.optString(column));
                return v >= min && v <= max;
            });
            return statement;
        }
    }

    /**
     * One row: its primary key and its columns.
     */
    public static final class Row {
        private final String primaryKey;
        private final JSONObject values;

        Row(String primaryKey, JSONObject values) {
            this.primaryKey = primaryKey;
            this.values = values;
        }

        public String getPrimaryKey() {
            return primaryKey;
        }

        public String getString(String column) {
            // Column "id" falls back to the primary key only when the JSON has no "id" of its own.
            return column.equals("id") && !values.has(column) ? primaryKey : values.optString(column);
        }
    }
}
