package std.datasource.abstractions.ds;

import java.io.IOException;
import java.io.OutputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

public interface DSPathWrite {

   /**
    * Write to the given path in write-once mode. You should not use this if you want to implement a block persistence manager.
    * Users would use the "Write-Once" Storage instead. If the requested path still exists, the result is filesystem defined.
    * Depending on the implementation the that data is saved only if {@code r} returns successfully.
    *
    * @return the result of {@code r} or an error.
    */
   <Res> Result<Res, DSErr> write(Path path, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> r);

}
