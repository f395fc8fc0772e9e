/* Stand-in of the host platform: hands out the module's services; a service is a plain class with a no-arg constructor. */
package kd.hr.hbp.common.util;

public class DomainFactory {
    public static <T> T getInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no service " + type.getName(), e);
        }
    }
}
