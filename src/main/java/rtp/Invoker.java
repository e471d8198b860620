/*
 * Calls operations by name with a variable argument list; InvokerUtil adds a call wrapper that
 * catches exceptions and a helper that always fails.
 */
package rtp;

public interface Invoker {
    
    Object invoke(String name, Object... args) throws Exception;
    
    public static class InvokerUtil {
        
        public static final String getMethodsName = "getMethods";
        
        protected InvokerUtil() {}
        
        /**
         * Any exception is printed and turned into null, so a null return can mean either a
         * failure or a null result.
         */
        public static Object invokeSafely(Invoker invoker, String name, Object... args) {
            try {
                return invoker.invoke(name, args);
            }
            catch (final Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        
        /**
         * Always throws, naming the operation in the message.
         */
        public static Object unsupported(String name) throws Exception {
            throw new Exception("Method '" + name + "' is not supported");
        }
        
    }
    
}
