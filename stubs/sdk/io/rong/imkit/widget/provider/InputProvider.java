// Stand-in for the RongCloud IM kit: the extra buttons of the chat screen's input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    /** One button of the input bar's extension panel. */
    public abstract static class ExtendProvider {

        protected final RongContext context;

        /**
         * Unlike the kit's, declares no icon, title or click methods.
         */
        public ExtendProvider(RongContext context) {
            this.context = context;
        }
    }
}
