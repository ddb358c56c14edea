// Stand-in for the RongCloud IM kit: the kit's shared context, handed to input providers.
package io.rong.imkit;

public class RongContext {

    private static RongContext instance;

    private RongContext() {
    }

    public static synchronized RongContext getInstance() {
        if (instance == null) {
            instance = new RongContext();
        }
        return instance;
    }
}
