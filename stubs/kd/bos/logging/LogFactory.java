/* Stand-in of the host platform: loggers that write to stderr. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                write("INFO", format, args);
            }

            @Override
            public void error(Throwable t) {
                write("ERROR", String.valueOf(t));
            }

            @Override
            public void error(String format, Object... args) {
                write("ERROR", format, args);
            }

            private void write(String level, String format, Object... args) {
                StringBuilder text = new StringBuilder(String.valueOf(format));
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at >= 0) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    } else if (arg instanceof Throwable) {
                        text.append(' ').append(arg);
                    }
                }
                System.err.println(level + " " + clazz.getSimpleName() + ": " + text);
            }
        };
    }
}
