/*
 * Reads and writes strings by path or id, decoding and encoding blob streams with a named charset,
 * and offers UTF-8 shortcuts. Reads go line by line through a BufferedReader. Writes go through a
 * BufferedWriter that is flushed into the abstraction's stream. A null text deletes the entry
 * instead of writing. readUTF8 on a DataSource uses IsolationLevel.None, while writeUTF8 uses
 * Default.
 */
package std.datasource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import std.None;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;

class DSStatic11Text extends DSStatic10Bytes {
    private static final String UTF8 = "UTF-8";

    public static Result<String, DSErr> readUTF8(DataSourceTransaction tx, Path path) {
        return readText(tx, path, UTF8);
    }

    public static Result<String, DSErr> readUTF8(DataSource ds, Path path) {
        return DS.executeTransaction(ds, DataSource.IsolationLevel.None, tx -> {
            return readText(tx, path, UTF8);
        });
    }

    public static Result<None, DSErr> writeUTF8(DataSourceTransaction tx, Path path, String text) {
        return writeText(tx, path, UTF8, text);
    }

    public static Result<None, DSErr> writeUTF8(DataSource ds, Path path, String text) {
        return DS.executeTransaction(ds, DataSource.IsolationLevel.Default, tx -> {
            return writeText(tx, path, UTF8, text);
        });
    }

    public static Result<String, DSErr> readText(DataSourceTransaction dsTx, Id id, String charset) {
        return dsTx.getAbstraction(DSIdRead.class)
                .flatMap(access -> access.read(id, is -> {
                    // readLine accepts \n, \r and \r\n, and a "\n" is appended after each line, so
                    // "a\r\nb" reads as "a\nb\n". The Id variant keeps this trailing newline.
                    var reader = new BufferedReader(new InputStreamReader(is, charset));
                    var sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    return Result.ok(sb.toString());
                }));
    }

    public static Result<String, DSErr> readText(DataSourceTransaction dsTx, Path path, String charset) {
        return dsTx.getAbstraction(DSPathRead.class)
                .flatMap(access -> access.read(path, is -> {
                    var reader = new BufferedReader(new InputStreamReader(is, charset));
                    var sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        sb.append('\n');
                    }
                    // The path variant removes one final newline, so both "a\nb" and "a\nb\n" read
                    // as "a\nb", and empty input stays empty.
                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n')
                        sb.setLength(sb.length() - 1);
                    return Result.ok(sb.toString());
                }));
    }

    public static Result<None, DSErr> writeText(DataSourceTransaction dsTx, Id id, String charset, String text) {
        // A null text deletes the id through DSIdDelete instead of writing an empty blob.
        if (text == null) {
            return dsTx.getAbstraction(DSIdDelete.class).flatMap(access -> access.delete(id));
        }
        return dsTx.getAbstraction(DSIdWrite.class)
                .flatMap(access -> access.write(id, os -> {
                    var writer = new BufferedWriter(new OutputStreamWriter(os, charset));
                    writer.write(text);
                    // flush moves the buffered characters into os before the callback returns. The
                    // writer is not closed, so os is not closed here either.
                    writer.flush();
                    return Result.none();
                }));
    }

    public static Result<None, DSErr> writeText(DataSourceTransaction dsTx, Path path, String charset, String text) {
        // A null text deletes the path through DSPathDelete.
        if (text == null) {
            return dsTx.getAbstraction(DSPathDelete.class).flatMap(access -> access.delete(path));
        }
        return dsTx.getAbstraction(DSPathWrite.class)
                .flatMap(access -> access.write(path, os -> {
                    var writer = new BufferedWriter(new OutputStreamWriter(os, charset));
                    writer.write(text);
                    writer.flush();
                    return Result.none();
                }));
    }
}
