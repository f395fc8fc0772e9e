/* Stand-in of the host platform: the result of a SQL query, read row by row. */
package kd.bos.algo;

public interface DataSet extends AutoCloseable {
    boolean hasNext();

    Row next();

    @Override
    void close();
}
