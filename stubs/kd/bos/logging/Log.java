/* Stand-in of the host platform: a logger; {} placeholders are filled in order. */
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);

    void error(Throwable t);

    void error(String format, Object... args);
}
